package com.obvarex.orecasino.jobs;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 10: the machine as the world shows it. */
class RenderTest {
	@Test
	void theRendererDrawsTheTableFromWhatTheServerLastPublished() {
		Game game = Game.openMachine("render", "slot_machine");
		String idle = game.run("render 0 64 4");
		assertTrue(idle.contains("vertices") && idle.contains("entity_solid[ore_casino:textures/block/physical_atlas.png]"), idle);
		String spinning = game.run("use 0 64 4", "tick", "press Spin", "tick 10", "render 0 64 4");
		assertTrue(spinning.contains("vertices"), spinning);
		assertNotEquals(idle.substring(idle.indexOf("[render]")), spinning.substring(spinning.indexOf("[render]")), "the reels move");
		game.run("player Bob", "move 0.5 64 1.5");
		String seenByBob = game.run("render 0 64 4");
		assertTrue(seenByBob.contains(spinning.substring(spinning.indexOf("[render]"))), "another client draws the same published frame");
	}
}
