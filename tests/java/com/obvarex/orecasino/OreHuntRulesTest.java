/*
 * Checks OreHuntRules directly on a 16-tile board: how risk maps to a mine count and how the edge
 * is clamped, the chance that the next tile is safe, the payout formula with its rounding and 16x
 * cap, the inputs payout rejects, how board turns a run of draws into a mine bitmask, and which
 * mine and revealed masks valid accepts.
 */
package com.obvarex.orecasino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Ore Hunt (one class in both programs): risk and edge normalisation, paytable, board drawing and validity. */
class OreHuntRulesTest {
	@Test
	void riskAndEdgeAreNormalised() {
		assertEquals(2, OreHuntRules.mines(-1), "risk below 0 is the lowest");
		assertEquals(2, OreHuntRules.mines(0));
		assertEquals(4, OreHuntRules.mines(1));
		assertEquals(6, OreHuntRules.mines(2));
		assertEquals(6, OreHuntRules.mines(3), "risk above 2 is the highest");
		assertEquals(0, OreHuntRules.edge(-5));
		assertEquals(10, OreHuntRules.edge(10));
		assertEquals(25, OreHuntRules.edge(30), "edge capped at 25");
		// With 2 mines and nothing open, 14 of 16 tiles are safe: 14/16 = 87.5 percent.
		assertEquals(87.5, OreHuntRules.nextSafeChance(2, 0), 1e-9, "14 safe of 16");
		// 4 mines leave 12 safe tiles; with 2 open, 10 safe tiles remain among 14 closed ones, and
		// 10/14 = 71.43 percent, written as 1000/14.
		assertEquals(1000.0 / 14, OreHuntRules.nextSafeChance(4, 2), 1e-9, "10 safe of 14 left");
		assertEquals(0.0, OreHuntRules.nextSafeChance(2, 14), 1e-9, "every safe tile open");
	}

	@Test
	void payoutIsTheEdgedFairReturnRoundedDownAndCappedAt16x() {
		assertEquals(10, OreHuntRules.payout(10, 2, 1, 5), "10*95*C(16,1) / (100*C(14,1)) = 10.86");
		assertEquals(18, OreHuntRules.payout(16, 2, 1, 0), "no edge: 16*16/14 = 18.29");
		assertEquals(9, OreHuntRules.payout(4, 4, 3, 5), "4*95*560 / (100*220) = 9.67");
		assertEquals(7, OreHuntRules.payout(8, 2, 2, 40), "edge 40 is read as 25: 8*75*120 / (100*91) = 7.91");
		assertEquals(10, OreHuntRules.payout(8, 2, 2, -10), "negative edge is read as 0: 8*120/91 = 10.55");
		// With nothing revealed the whole wager comes back; the 25 percent edge is not taken,
		// which would have given 7.
		assertEquals(10, OreHuntRules.payout(10, 6, 0, 25), "nothing revealed returns the wager");
		// 16*95*C(16,5)/(100*C(10,5)) = 16*95*4368/25200 = 263.47, above the cap of 16*16 = 256.
		assertEquals(256, OreHuntRules.payout(16, 6, 5, 5), "263.47 capped at 16x");
		assertEquals(160, OreHuntRules.payout(10, 2, 14, 5), "every safe tile open, capped at 16x");
		assertEquals(1024, OreHuntRules.payout(64, 6, 10, 0), "largest wager, every safe tile");
		// C(16,1)/C(1,1) = 16, so the fair return meets the 16x cap exactly.
		assertEquals(16, OreHuntRules.payout(1, 15, 1, 0), "15 mines, one safe tile: 16x");
	}

	@Test
	void payoutRejectsInputsOffTheBoard() {
		// Rows are wager, mines, revealed: wagers 0 and 65 fall outside 1 to 64, 0 and 16 mines
		// fall outside 1 to 15, and 11 or 15 revealed exceed the 10 or 14 safe tiles that 6 or 2
		// mines leave.
		int[][] invalid = {{0, 2, 1}, {65, 2, 1}, {10, 0, 1}, {10, 16, 0}, {10, 2, -1}, {10, 6, 11}, {10, 2, 15}};
		for (int[] input : invalid) {
			assertThrows(IllegalArgumentException.class, () -> OreHuntRules.payout(input[0], input[1], input[2], 5),
					"wager " + input[0] + ", mines " + input[1] + ", revealed " + input[2]);
		}
	}

	@Test
	void boardPlacesExactlyTheMinesAtTheScriptedDraws() {
		List<Integer> bounds = new ArrayList<>();
		int board = OreHuntRules.board(3, bound -> {
			bounds.add(bound);
			return bound - 1;
		});
		// 0x8003 sets bits 15, 0 and 1: each draw of bound-1 takes the last untaken tile, and
		// after the earlier swaps to the front that spot holds tile 0 and then tile 1.
		assertEquals(0x8003, board, "last-tile draws swap tiles 15, 0, 1 to the front");
		assertEquals(List.of(16, 15, 14), bounds, "one draw per mine from the tiles not yet taken");
		assertEquals(0b11, OreHuntRules.board(2, bound -> 0), "first-tile draws take tiles 0 and 1");
		for (int mines = 1; mines < 16; mines++) {
			// Draws of bound/2 pick from the middle of the untaken tiles, so every mine count from
			// 1 to 15 is tried.
			int drawn = OreHuntRules.board(mines, bound -> bound / 2);
			assertEquals(mines, Integer.bitCount(drawn), mines + " mines");
			assertTrue(OreHuntRules.valid(mines, drawn, 0), mines + " mines make a valid board");
		}
		assertThrows(IllegalArgumentException.class, () -> OreHuntRules.board(2, bound -> bound), "draw at the bound");
		assertThrows(IllegalArgumentException.class, () -> OreHuntRules.board(2, bound -> -1), "negative draw");
		assertThrows(IllegalArgumentException.class, () -> OreHuntRules.board(0, bound -> 0), "no mines");
		assertThrows(IllegalArgumentException.class, () -> OreHuntRules.board(16, bound -> 0), "every tile a mine");
	}

	@Test
	void aBoardIsValidOnlyWithTheRightMineCountNoRevealedMineAnd16Cells() {
		assertTrue(OreHuntRules.valid(2, 0b11, 0b1100));
		assertFalse(OreHuntRules.valid(3, 0b11, 0), "wrong mine count");
		assertFalse(OreHuntRules.valid(2, 0b11, 0b10), "a revealed tile is a mine");
		// 0x10001 has two set bits, so the count matches, but bit 16 lies past tile 15.
		assertFalse(OreHuntRules.valid(2, 0x10001, 0), "mine outside the 16 cells");
		assertFalse(OreHuntRules.valid(2, 0b11, 0x10000), "revealed cell outside the 16 cells");
	}
}
