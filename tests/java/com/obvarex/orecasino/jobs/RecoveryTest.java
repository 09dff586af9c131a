/*
 * Checks that a round in progress is settled when the player leaves it, either by closing the
 * screen or by walking away. It also checks that the machine's owner, bank and unfinished round
 * survive a save and a restart. Settlement is judged from block tags: RoundsPlayed counts the
 * round and the Round tag is gone.
 */
package com.obvarex.orecasino.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Rounds that are interrupted, and the machine across save and restart. */
class RecoveryTest {
	@Test
	void aRoundLeftMidwayIsSettled() {
		Game game = Game.openMachine("recover-close", "blackjack_machine");
		// Closing the screen mid-round and letting one tick pass is enough to settle the deal.
		game.run("use 0 64 4", "tick", "press Deal", "tick 45", "close", "tick");
		assertEquals(1, game.tagValue("0 64 4", "RoundsPlayed"));
		assertFalse(game.run("block 0 64 4").contains("Round:"));
		game = Game.openMachine("recover-walk", "dice_machine");
		// Moving far from the machine closes the screen and settles the roll.
		game.run("use 0 64 4", "tick", "press Roll", "tick 5", "move 30 64 30", "tick");
		assertTrue(game.run("screen").contains("no screen is open"));
		assertEquals(1, game.tagValue("0 64 4", "RoundsPlayed"));
		assertFalse(game.run("block 0 64 4").contains("Round:"));
	}

	@Test
	void theMachineKeepsItsOwnerBankAndRoundAcrossSaveAndRestart() {
		Game game = Game.openMachine("restart", "blackjack_machine");
		// The diamond is given after the save, so the restart must drop it.
		game.run("use 0 64 4", "tick", "press Deal", "tick 45", "save", "give minecraft:diamond 1");
		String restarted = game.run("restart", "block 0 64 4");
		assertTrue(restarted.contains("OwnerName:\"Alice\"") && restarted.contains("Bank:130") && restarted.contains("Round:"), restarted);
		assertEquals(0, game.count("minecraft:diamond"), "what was not saved is gone");
		game.run("tick");
		String settled = game.run("block 0 64 4");
		assertTrue(settled.contains("RoundsPlayed:1L") && !settled.contains("Round:"), settled);
		long owed = game.tagValue("0 64 4", "Payouts");
		// A payout due while Alice is away is kept as a claim with that Amount.
		if (owed > 0) assertTrue(settled.contains("Amount:" + owed + "}"), "the payout is owed until Alice comes back");
		game.run("use 0 64 4", "tick");
		// Using the machine again pays the claim into the inventory and leaves the Claims list
		// empty.
		assertEquals(170 + owed, game.count("minecraft:emerald"));
		assertTrue(game.run("block 0 64 4").contains("Claims:[]"));
	}
}
