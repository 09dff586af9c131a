/*
 * Reads the console's render summary for a machine and checks how it is drawn. A full-size
 * roulette table is drawn with the atlas texture, and its frame changes while the wheel spins. A
 * second client sees the same frame. A compact table is drawn by a mesh with its own colours.
 * Drawn turns each summary line into the measurements the assertions compare.
 */
package com.obvarex.orecasino.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** The machine as the world shows it. */
class RenderTest {
	/**
	 * Groups 1 to 4 capture the x and z extents of the drawing, and group 5 captures the colour
	 * count.
	 */
	private static final Pattern SUMMARY = Pattern.compile("\\[render\\] .*; x (-?[\\d.]+)\\.\\.(-?[\\d.]+), y .*, z (-?[\\d.]+)\\.\\.(-?[\\d.]+); (\\d+) colours");

	/** The console's render summary: the line, the drawing's width and depth, its vertex colours. */
	private record Drawn(String line, double width, double depth, int colours) {
		static Drawn of(String out) {
			Matcher m = SUMMARY.matcher(out);
			assertTrue(m.find(), out);
			// Width and depth are max minus min; for x -0.5..1.5 the width is 2.0.
			return new Drawn(m.group(), Double.parseDouble(m.group(2)) - Double.parseDouble(m.group(1)),
					Double.parseDouble(m.group(4)) - Double.parseDouble(m.group(3)), Integer.parseInt(m.group(5)));
		}
	}

	@Test
	void aFullSizeTableIsDrawnByItsCopperlineRigAndACompactOneByTheBaselineMesh() {
		Game game = Game.openMachine("render", "roulette_machine");
		Drawn idle = Drawn.of(game.run("render 0 64 4"));
		assertTrue(idle.line().contains("entity_solid[ore_casino:textures/block/physical_atlas.png]"), idle.line());
		// A round wheel has width and depth within 0.05 of each other, and five colours or fewer
		// means the atlas supplies the colouring.
		assertTrue(Math.abs(idle.width() - idle.depth()) < 0.05 && idle.colours() <= 5, "a round wheel, coloured by the atlas: " + idle);
		Drawn spinning = Drawn.of(game.run("use 0 64 4", "tick", "press Black", "press Spin", "tick 20", "render 0 64 4"));
		assertNotEquals(idle.line(), spinning.line(), "the wheel turns and the ball runs");
		game.run("player Bob", "move 0.5 64 1.5");
		// Bob draws from another position yet gets the identical line, so both clients show the
		// same published frame.
		assertEquals(spinning.line(), Drawn.of(game.run("render 0 64 4")).line(), "another client draws the same published frame");
		// Stone at 3 64 4 fills the west part's spot, so the next table is placed compact.
		game.run("give minecraft:stone 1", "give ore_casino:roulette_machine 1", "place minecraft:stone 3 64 4 north");
		assertTrue(game.run("place ore_casino:roulette_machine 4 64 4 north").contains("full_size=false"));
		assertTrue(Drawn.of(game.run("render 4 64 4")).colours() > 5, "the baseline mesh paints its own colours");
	}
}
