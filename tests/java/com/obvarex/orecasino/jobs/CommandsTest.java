/*
 * Runs /blockjackpot transfer, unclaim and claim against a dice machine: a transfer is refused
 * while the machine is open, an unclaim while its bank holds the 16 deposited emeralds, claim is
 * not offered to a non-operator, and an operator must be within reach.
 */
package com.obvarex.orecasino.jobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** /blockjackpot claim, transfer and unclaim. */
class CommandsTest {
	@Test
	void machinesChangeHandsByCommand() {
		Game game = Game.start("commands");
		game.run("player Alice", "give minecraft:emerald 20", "give ore_casino:dice_machine 1", "place ore_casino:dice_machine 0 64 4 north",
				"move 0.5 64 1.5", "sneak on", "use 0 64 4", "tick", "press Deposit 16", "press Open", "close", "player Bob", "move 0.5 64 1.5", "player Alice");
		// The table was opened with Open, so it cannot change owner until Close.
		assertTrue(game.run("/blockjackpot transfer 0 64 4 Bob").contains("[chat] You can't do that to this machine."), "open");
		game.run("use 0 64 4", "tick", "press Close", "close");
		assertTrue(game.run("/blockjackpot transfer 0 64 4 Bob").contains("[chat] Machine transferred to Bob."));
		game.run("player Bob");
		assertTrue(game.run("/blockjackpot unclaim 0 64 4").contains("You can't do that"), "the bank holds items");
		game.run("sneak on", "use 0 64 4", "tick", "press Withdraw All", "close");
		assertTrue(game.run("/blockjackpot unclaim 0 64 4").contains("[chat] Machine unclaimed."));
		// Bob is not an operator, so the claim word itself is not offered.
		assertTrue(game.run("/blockjackpot claim 0 64 4").contains("Nothing in this command fits that word"), "claim needs an operator");
		game.run("player Olivia op", "move 30 64 30");
		// Olivia is an operator, but 30 64 30 is far from 0 64 4.
		assertTrue(game.run("/blockjackpot claim 0 64 4").contains("You can't do that"), "out of reach");
		String claimed = game.run("move 0.5 64 1.5", "/blockjackpot claim 0 64 4", "block 0 64 4");
		assertTrue(claimed.contains("[chat] Machine claimed.") && claimed.contains("OwnerName:\"Olivia\""), claimed);
	}
}
