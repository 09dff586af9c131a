/*
 * Tests DiceRules_neoforge. category maps two faces, each 1 to 6, to LOW (totals 2 to 6), SEVEN or
 * HIGH (8 to 12). payout compares that band with the player's selection and multiplies the wager.
 * A face out of range, an unknown selection or a negative wager throws IllegalArgumentException,
 * and a result too large for an int throws ArithmeticException instead of wrapping.
 */
package com.obvarex.orecasino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** Dice bands (low 2-6, seven, high 8-12) and their payouts. */
class DiceRulesTest {
	@Test
	void totalsFallIntoLowSevenAndHighBands() {
		// All 36 face combinations are checked against the band rule on the total.
		for (int first = 1; first <= 6; first++) {
			for (int second = 1; second <= 6; second++) {
				int total = first + second;
				int expected = total <= 6 ? DiceRules_neoforge.LOW : total == 7 ? DiceRules_neoforge.SEVEN : DiceRules_neoforge.HIGH;
				assertEquals(expected, DiceRules_neoforge.category(first, second), first + " + " + second);
			}
		}
		assertThrows(IllegalArgumentException.class, () -> DiceRules_neoforge.category(0, 3), "face 0");
		assertThrows(IllegalArgumentException.class, () -> DiceRules_neoforge.category(3, 7), "face 7");
	}

	@Test
	void lowAndHighPayTwiceAndSevenFiveTimes() {
		// The arguments are the two faces, the selection and the wager, and the result includes
		// the stake: 10 at 2× is 20, and SEVEN at 5× is 50. A band that does not match pays 0.
		assertEquals(20, DiceRules_neoforge.payout(1, 5, DiceRules_neoforge.LOW, 10), "low on 6");
		assertEquals(20, DiceRules_neoforge.payout(2, 6, DiceRules_neoforge.HIGH, 10), "high on 8");
		assertEquals(50, DiceRules_neoforge.payout(3, 4, DiceRules_neoforge.SEVEN, 10), "seven");
		assertEquals(0, DiceRules_neoforge.payout(3, 4, DiceRules_neoforge.LOW, 10), "low loses on 7");
		assertEquals(0, DiceRules_neoforge.payout(3, 4, DiceRules_neoforge.HIGH, 10), "high loses on 7");
		assertEquals(0, DiceRules_neoforge.payout(6, 6, DiceRules_neoforge.SEVEN, 10), "seven loses on 12");
		assertEquals(DiceRules_neoforge.MAX_MULTIPLIER, DiceRules_neoforge.multiplier(DiceRules_neoforge.SEVEN));
		assertThrows(IllegalArgumentException.class, () -> DiceRules_neoforge.payout(3, 4, 3, 10), "unknown selection");
		// A selection of -1 throws even with wager 0, so the selection is checked no matter what
		// the wager is.
		assertThrows(IllegalArgumentException.class, () -> DiceRules_neoforge.payout(3, 4, -1, 0), "unknown selection with no wager");
		assertThrows(IllegalArgumentException.class, () -> DiceRules_neoforge.payout(3, 4, DiceRules_neoforge.SEVEN, -1), "negative wager");
		// MAX_VALUE / 4 × 5 is larger than an int can hold, so the multiplication must fail
		// instead of wrapping.
		assertThrows(ArithmeticException.class, () -> DiceRules_neoforge.payout(3, 4, DiceRules_neoforge.SEVEN, Integer.MAX_VALUE / 4), "overflow");
	}
}
