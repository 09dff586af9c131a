/*
 * Scenarios built on one setup in which Bob wins 6 emeralds on a 2-emerald bet with a full
 * inventory: the payout stays owed as a claim until a slot frees, the history and rules screens,
 * and Alice watching Bob's round from the same table.
 */
package com.obvarex.orecasino.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Collecting what is owed, the round history, the rules tab and the spectator view. */
class CollectHistoryTest {
	/** Bob wins a treasure shuffle (seed 1) with no room left in his inventory for the payout. */
	private static Game bobWinsWithAFullInventory() {
		Game game = Game.start("collect");
		// 2240 stone fills 35 slots at 64 each and the 2 emeralds fill a 36th; the bet empties the
		// emerald slot and the dice machine given last fills it again, so the payout cannot be
		// handed over.
		game.run("player Alice op", "give minecraft:emerald 200", "give ore_casino:treasure_shuffle_machine 1",
				"place ore_casino:treasure_shuffle_machine 0 64 4 north", "move 0.5 64 1.5", "sneak on", "use 0 64 4", "tick",
				"press Deposit 64", "press Open", "close", "sneak off", "move 3 64 3",
				"player Bob", "seed 1", "move 0.5 64 1.5", "give minecraft:stone 2240", "give minecraft:emerald 2", "use 0 64 4", "tick",
				"press Chest 1", "tick", "press Reveal", "give ore_casino:dice_machine 1");
		return game;
	}

	@Test
	void whatDoesNotFitStaysOwedUntilCollected() {
		Game game = bobWinsWithAFullInventory();
		game.run("tick 34");
		String screen = game.run("screen");
		// Returned 6 on a bet of 2 is the 3x treasure payout, and +4 is the profit.
		assertTrue(screen.contains("Returned 6 (+4)") && screen.contains("You are owed 6 items.") && screen.contains("] Collect"), screen);
		assertEquals(0, game.count("minecraft:emerald"));
		game.run("press Collect");
		assertEquals(0, game.count("minecraft:emerald"), "nothing fits, nothing is dropped");
		// Placing the dice machine frees its slot, so the stack of 6 now fits.
		game.run("place ore_casino:dice_machine 5 64 8 north", "press Collect", "tick");
		assertEquals(6, game.count("minecraft:emerald"));
		assertTrue(game.run("block 0 64 4").contains("Claims:[]"));
		assertFalse(game.run("screen").contains("] Collect"));
	}

	@Test
	void theHistoryListsThePlayersRoundsAndTheRulesTabExplainsTheGame() {
		Game game = bobWinsWithAFullInventory();
		game.run("press History");
		// While the round runs, History leaves the game screen open.
		assertTrue(game.run("screen").contains("[screen] Treasure Shuffle"), "no history while the round runs");
		game.run("tick 34", "press History", "tick");
		String history = game.run("screen");
		// The row reads round 1, bet 2, returned 6, profit +4.
		assertTrue(history.contains("[screen] Round History") && history.contains("1.\n  2\n  6\n  +4"), history);
		game.run("press Done", "tick");
		assertTrue(game.run("screen").contains("no screen is open"));
		game.run("use 0 64 4", "tick", "press Rules", "tick");
		assertTrue(game.run("screen").contains("Finding the treasure pays 3x."));
	}

	@Test
	void aSecondPlayerWatchesATableInUse() {
		Game game = bobWinsWithAFullInventory();
		game.run("player Alice");
		String opened = game.run("use 0 64 4", "tick", "screen");
		assertTrue(opened.contains("[screen] Watching Bob") && opened.contains("Playing..."), opened);
		game.run("player Bob", "tick 34", "close", "player Alice", "tick");
		String ended = game.run("screen");
		// Once Bob closes his screen, the watcher is told he left and sees his last bet and
		// return.
		assertTrue(ended.contains("Bob has left the table.") && ended.contains("Last round: bet 2, returned 6"), ended);
	}
}
