/*
 * Checks TreasureShuffleRules_neoforge: a pick is valid only from 0 to 2, a correct pick pays
 * three times the stake and a miss pays nothing, and a bad pick, a bad treasure position or a bad
 * stake throws IllegalArgumentException.
 */
package com.obvarex.orecasino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Three chests: only 0..2 can be picked, and the treasure chest pays 3x. */
class TreasureShuffleRulesTest {
	@Test
	void onlyTheThreeChestsAreValidPicks() {
		// -1 and 3 sit just outside the valid range, one on each side.
		assertFalse(TreasureShuffleRules_neoforge.validPick(-1), "no chest chosen (-1)");
		assertTrue(TreasureShuffleRules_neoforge.validPick(0));
		assertTrue(TreasureShuffleRules_neoforge.validPick(2));
		assertFalse(TreasureShuffleRules_neoforge.validPick(3));
	}

	@Test
	void theTreasureChestPaysTripleAndInvalidRoundsAreRejected() {
		assertEquals(30, TreasureShuffleRules_neoforge.payout(1, 1, 10), "match pays 3x");
		assertEquals(0, TreasureShuffleRules_neoforge.payout(0, 2, 10), "miss pays nothing");
		// Integer.MAX_VALUE / 3 = 715827882 is the largest stake whose triple, 2147483646, still
		// fits in an int; 715827883 would triple past Integer.MAX_VALUE and must be refused.
		int largest = Integer.MAX_VALUE / 3;
		assertEquals(largest * 3, TreasureShuffleRules_neoforge.payout(2, 2, largest), "largest stake");
		assertThrows(IllegalArgumentException.class, () -> TreasureShuffleRules_neoforge.payout(-1, 0, 10), "no pick");
		assertThrows(IllegalArgumentException.class, () -> TreasureShuffleRules_neoforge.payout(0, 3, 10), "treasure outside the chests");
		assertThrows(IllegalArgumentException.class, () -> TreasureShuffleRules_neoforge.payout(0, 0, 0), "zero stake");
		assertThrows(IllegalArgumentException.class, () -> TreasureShuffleRules_neoforge.payout(0, 0, largest + 1), "stake that would overflow");
	}
}
