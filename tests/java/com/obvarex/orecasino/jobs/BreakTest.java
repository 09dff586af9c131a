/*
 * Drives the console through breaking a placed baccarat machine: a machine whose bank holds
 * emeralds makes no mining progress, a non-owner is refused, and an emptied machine broken through
 * its furniture part at -1 64 4 takes both blocks, dropping the machine only when mined with a
 * pickaxe.
 */
package com.obvarex.orecasino.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Who may break a machine, and when; what it drops. */
class BreakTest {
	@Test
	void onlyTheOwnerBreaksAnEmptyMachineAndItsPartsGoWithIt() {
		Game game = Game.start("break");
		game.run("player Alice", "give minecraft:emerald 10", "give minecraft:iron_pickaxe 1", "give ore_casino:baccarat_machine 1",
				"place ore_casino:baccarat_machine 0 64 4 north", "move 0.5 64 1.5", "sneak on", "use 0 64 4", "tick", "press Deposit 16", "close");
		// -1 64 4 is the machine's part block beside 0 64 4, and the 16 deposited emeralds stop
		// the break.
		assertTrue(game.run("break -1 64 4").contains("mining makes no progress"), "it holds items");
		game.run("player Bob", "move 0.5 64 1.5");
		assertTrue(game.run("break 0 64 4").contains("Bob can't break"), "a stranger");
		game.run("player Alice", "use 0 64 4", "tick", "press Withdraw All", "close");
		assertTrue(game.run("break -1 64 4").contains("Alice broke Block{ore_casino:furniture_part}"));
		assertTrue(game.run("block 0 64 4").contains("[block] Block{minecraft:air}"));
		// The pickaxe given at the start is what makes the loot table drop the machine; the
		// by-hand test below expects none.
		assertEquals(1, game.count("ore_casino:baccarat_machine"), "its loot table drops it to a pickaxe");
	}

	@Test
	void withoutAPickaxeTheMachineAndItsPartGoAndNothingDrops() {
		Game game = Game.start("break-by-hand");
		game.run("player Alice", "give ore_casino:baccarat_machine 1", "place ore_casino:baccarat_machine 0 64 4 north", "move 0.5 64 1.5");
		assertTrue(game.run("break 0 64 4").contains("Alice broke Block{ore_casino:baccarat_machine}"));
		assertTrue(game.run("block -1 64 4").contains("[block] Block{minecraft:air}"), "breaking the machine takes its part at once");
		assertEquals(0, game.count("ore_casino:baccarat_machine"));
	}
}
