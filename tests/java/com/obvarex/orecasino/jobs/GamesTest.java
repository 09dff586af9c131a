/*
 * Plays one round of each machine game through its screen buttons on a machine built by
 * Game.openMachine; settled then checks the returned amount read off the screen against the
 * Payouts tag, the 2-emerald wager against Wagers, one round played, no claim left, and an
 * inventory of 172 less the wager plus the payout.
 */
package com.obvarex.orecasino.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** Each game through its own screen, from the wager to the collected payout. */
class GamesTest {
	/** The screen shows the result; the wager left the inventory and the payout came back into it. */
	private static void settled(Game game, int wager) {
		String screen = game.run("screen");
		// Screens word the result as Returned 6, Returned: 6 or 6 returned; whichever group
		// matched holds the number.
		Matcher returned = Pattern.compile("Returned:? (\\d+)|(\\d+) returned").matcher(screen);
		assertTrue(returned.find(), screen);
		int payout = Integer.parseInt(returned.group(returned.group(1) != null ? 1 : 2));
		assertEquals(wager, game.tagValue("0 64 4", "Wagers"));
		assertEquals(payout, game.tagValue("0 64 4", "Payouts"));
		assertEquals(1, game.tagValue("0 64 4", "RoundsPlayed"));
		// 172 is what openMachine leaves after banking 128 of 300 emeralds.
		assertEquals(172 - wager + payout, game.count("minecraft:emerald"));
		assertTrue(game.run("block 0 64 4").contains("Claims:[]"));
	}

	private static Game play(String kind, String... presses) {
		Game game = Game.openMachine("game-" + kind, kind);
		assertTrue(game.run("use 0 64 4", "tick").contains("screen opened"));
		game.run(presses);
		return game;
	}

	@Test
	void slots() {
		Game game = play("slot_machine", "press Spin", "tick 5", "press +", "tick 40");
		// Pressing + mid-spin must not raise the bet: inventory less payout stays at 172 - 2 =
		// 170.
		assertEquals(170, game.count("minecraft:emerald") - (int) game.tagValue("0 64 4", "Payouts"), "the bet did not change during the spin");
		settled(game, 2);
	}

	@Test
	void minecartDerby() {
		settled(play("derby_machine", "press Chest", "press Race", "tick 140"), 2);
	}

	@Test
	void roulette() {
		settled(play("roulette_machine", "press Black", "press Spin", "tick 65"), 2);
	}

	@Test
	void blackjack() {
		Game game = play("blackjack_machine", "press Deal", "tick 45");
		assertTrue(game.run("screen").contains("] Stand"));
		game.run("press Stand", "tick 120");
		settled(game, 2);
	}

	@Test
	void oreHunt() {
		Game game = play("ore_hunt_machine", "press 2 TNT", "press Start", "tick 12", "press 6", "tick", "press Cash Out", "tick 5");
		// Either ending, cashing out or hitting TNT, settles the round.
		assertTrue(game.run("screen").matches("(?s).*(Cashed out|TNT!).*"));
		settled(game, 2);
	}

	@Test
	void dice() {
		settled(play("dice_machine", "press High (8-12)", "press Roll", "tick 40"), 2);
	}

	@Test
	void baccarat() {
		settled(play("baccarat_machine", "press Player", "press Deal", "tick 80"), 2);
	}

	@Test
	void videoPoker() {
		Game game = Game.start("game-poker");
		// Each Deposit All banks 300 emeralds; the last gift of 172 gives settled the same
		// starting inventory that openMachine leaves.
		game.run("player Alice op", "seed 11", "give minecraft:emerald 300", "give ore_casino:poker_machine 1", "place ore_casino:poker_machine 0 64 4 north",
				"move 0.5 64 1.5", "sneak on", "use 0 64 4", "tick", "press Deposit All", "close", "give minecraft:emerald 300", "use 0 64 4", "tick",
				"press Deposit All", "press Open", "close", "sneak off", "give minecraft:emerald 172", "use 0 64 4", "tick", "press Deal", "tick 26");
		assertTrue(game.run("screen").contains("] Draw"));
		game.run("press 9", "press 10", "tick");
		assertTrue(game.run("screen").contains("] Held"));
		game.run("press Draw", "tick 30");
		settled(game, 2);
	}

	@Test
	void treasureShuffle() {
		Game game = play("treasure_shuffle_machine", "press Reveal");
		// Reveal with no chest chosen starts no round and takes no wager.
		assertEquals(172, game.count("minecraft:emerald"), "no chest picked, nothing taken");
		game.run("press Chest 2", "tick", "press Reveal", "tick 34");
		settled(game, 2);
	}
}
