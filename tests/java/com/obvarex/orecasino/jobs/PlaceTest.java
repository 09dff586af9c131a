/*
 * Places every machine kind toward the north and checks that it turns to face the placer, takes
 * its full size with a linked part block, and records the placer as owner. Tall kinds keep their
 * part one block above the anchor. Wide kinds keep it one block west when facing south. A second
 * test shows when placement falls back to compact size.
 */
package com.obvarex.orecasino.jobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Placing a machine. */
class PlaceTest {
	/**
	 * Kinds whose part block sits directly above the anchor.
	 */
	private static final String[] TALL = {"slot_machine", "poker_machine"};
	/**
	 * Kinds whose part block sits one block west of the anchor when facing south.
	 */
	private static final String[] WIDE = {"derby_machine", "roulette_machine", "blackjack_machine", "ore_hunt_machine", "dice_machine",
			"baccarat_machine", "treasure_shuffle_machine"};

	@Test
	void everyMachineFacesThePlacerTakesItsFullSizeWithPartsAndBelongsToThePlacer() {
		Game game = Game.start("place");
		game.run("player Alice");
		int x = 0;
		for (String kind : TALL) {
			game.run("give ore_casino:" + kind + " 1");
			assertTrue(game.run("place ore_casino:" + kind + " " + x + " 64 4 north").contains(kind + "}[facing=south,full_size=true]"), kind);
			assertTrue(game.run("block " + x + " 64 4").contains("OwnerName:\"Alice\""), kind);
			// The Anchor tag packs the anchor into one long: x shifted left 38, plus z shifted
			// left 12, plus y. For x = 4 that is 4·2^38 + 16384 + 64.
			assertTrue(game.run("block " + x + " 65 4").contains("{Anchor:" + (x * (1L << 38) + (4 << 12) + 64) + "L,Machine:\"" + kind + "\",Facing:\"south\"}"), kind);
			// Stepping x by 4 keeps each machine and its part clear of the next one.
			x += 4;
		}
		for (String kind : WIDE) {
			game.run("give ore_casino:" + kind + " 1");
			assertTrue(game.run("place ore_casino:" + kind + " " + x + " 64 4 north").contains(kind + "}[facing=south,full_size=true]"), kind);
			assertTrue(game.run("block " + x + " 64 4").contains("OwnerName:\"Alice\""), kind);
			assertTrue(game.run("block " + (x - 1) + " 64 4").contains("Machine:\"" + kind + "\",Facing:\"south\""), kind);
			x += 4;
		}
	}

	@Test
	void aMachineWithoutRoomOrWithSomeoneInTheWayIsPlacedCompact() {
		Game game = Game.start("place-compact");
		// Stone above 0 64 4 blocks the tall slot machine. The stone at 7 64 4 is west of the dice
		// machine, but that machine faces west when placed toward the east, so it still gets full
		// size.
		String out = game.run("player Alice", "give minecraft:stone 2", "give ore_casino:slot_machine 1", "give ore_casino:dice_machine 2",
				"place minecraft:stone 0 65 4 north", "place ore_casino:slot_machine 0 64 4 north",
				"place minecraft:stone 7 64 4 north", "place ore_casino:dice_machine 8 64 4 east");
		assertTrue(out.contains("slot_machine}[facing=south,full_size=false]"), out);
		assertTrue(out.contains("dice_machine}[facing=west,full_size=true]"), out);
		// Bob stands in block 15 64 4, where the wide part would go, so the machine is placed
		// compact and that block stays air.
		out = game.run("player Bob", "move 15.5 64 4.5", "player Alice", "place ore_casino:dice_machine 16 64 4 north", "block 15 64 4");
		assertTrue(out.contains("dice_machine}[facing=south,full_size=false]") && out.contains("[block] Block{minecraft:air}"), out);
	}
}
