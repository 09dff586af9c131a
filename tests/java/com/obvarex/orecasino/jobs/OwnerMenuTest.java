/*
 * Drives an owner through a machine's management screen with console commands and checks the
 * machine's block tags after each step. The first test moves emeralds in and out of the bank,
 * changes the currency and bet limits, resizes the machine and opens it. It then checks which
 * buttons go inactive once the machine is open. The second test checks that the currency cannot
 * change while the bank holds items, and that an operator can claim a machine after it is
 * unclaimed.
 */
package com.obvarex.orecasino.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The owner menu of a machine. */
class OwnerMenuTest {
	@Test
	void theOwnerBanksOpensAndSetsUpTheMachine() {
		Game game = Game.start("owner");
		// With sneak on, using the placed machine opens the management screen instead of a game.
		game.run("player Alice", "give minecraft:emerald 100", "give ore_casino:roulette_machine 1", "place ore_casino:roulette_machine 0 64 4 north",
				"move 0.5 64 1.5", "sneak on");
		assertTrue(game.run("use 0 64 4").contains("screen opened: Machine Management"));
		// The bank goes to 16, then 80, then back to 64, and the inventory falls from 100 to 36,
		// as the next two assertions check.
		game.run("tick", "press Deposit 16", "press Deposit 64", "press Withdraw 16");
		assertEquals(64, game.tagValue("0 64 4", "Bank"));
		assertEquals(36, game.count("minecraft:emerald"));
		// Deposit All moves the remaining 36, so the bank holds all 100.
		game.run("press Deposit All");
		assertEquals(100, game.tagValue("0 64 4", "Bank"));
		game.run("press Withdraw All");
		assertEquals(100, game.count("minecraft:emerald"));
		// With the bank empty again, > can move the currency on to netherite ingot.
		game.run("press >", "tick");
		assertTrue(game.run("block 0 64 4").contains("Currency:\"minecraft:netherite_ingot\""));
		// Buttons can also be pressed by slot number; here 13 and 14 set the minimum bet to 1 and
		// the maximum to 2.
		game.run("press 13", "press 14");
		assertEquals(1, game.tagValue("0 64 4", "MinimumBet"));
		assertEquals(2, game.tagValue("0 64 4", "MaximumBet"));
		// Compact size clears the part block west of the anchor at -1 64 4, and full size puts it
		// back.
		game.run("press Switch to compact size", "tick");
		assertTrue(game.run("block -1 64 4").contains("minecraft:air"));
		game.run("press Switch to full size", "press Open", "tick");
		assertTrue(game.run("block -1 64 4").contains("furniture_part"));
		assertEquals(1, game.tagValue("0 64 4", "Open"));
		String screen = game.run("screen");
		// Once the machine is open, resizing and the currency arrow show as inactive and slot 11
		// offers Close.
		assertTrue(screen.contains("[2] Close the machine to resize (inactive)") && screen.contains("[3] < (inactive)") && screen.contains("[11] Close"), screen);
	}

	@Test
	void theCurrencyStaysWhileTheBankHoldsItemsAndAnOperatorClaimsAnUnownedMachine() {
		Game game = Game.start("owner-claim");
		game.run("player Alice", "give minecraft:emerald 20", "give ore_casino:dice_machine 1", "place ore_casino:dice_machine 0 64 4 north",
				"move 0.5 64 1.5", "sneak on", "use 0 64 4", "tick", "press Deposit 16", "tick");
		assertTrue(game.run("screen").contains("[3] < (inactive)"));
		// Slot 4 is pressed while the bank holds items, and the currency must still be emerald.
		game.run("press 4");
		assertTrue(game.run("block 0 64 4").contains("Currency:\"minecraft:emerald\""));
		game.run("press Withdraw All", "close");
		// The bank is emptied and the screen closed before the console unclaims the machine.
		assertTrue(game.run("/blockjackpot unclaim 0 64 4").contains("[chat] Machine unclaimed."));
		// Olivia is an operator, so the unowned machine offers her a Claim button.
		game.run("player Olivia op", "move 0.5 64 1.5", "sneak on", "use 0 64 4", "tick");
		assertTrue(game.run("screen").contains("] Claim"));
		game.run("press Claim", "tick");
		assertTrue(game.run("block 0 64 4").contains("OwnerName:\"Olivia\""));
	}
}
