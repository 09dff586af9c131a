/*
 * Checks DiceRules against all 36 face pairs and a fixed set of bets. category maps a pair to LOW,
 * SEVEN or HIGH. payout returns the wager times that band's multiplier when the selection matches
 * the band, and 0 otherwise. Bad faces, unknown selections, negative wagers and products that
 * overflow all throw instead of returning a value.
 */
package com.obvarex.orecasino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** Dice bands (low 2-6, seven, high 8-12) and their payouts. */
class DiceRulesTest {
	@Test
	void totalsFallIntoLowSevenAndHighBands() {
		for (int first = 1; first <= 6; first++) {
			for (int second = 1; second <= 6; second++) {
				int total = first + second;
				// The expected band comes from the sum alone, so both orders of each pair must
				// agree: 3 + 4 = 7 gives SEVEN and 6 + 2 = 8 gives HIGH.
				int expected = total <= 6 ? DiceRules.LOW : total == 7 ? DiceRules.SEVEN : DiceRules.HIGH;
				assertEquals(expected, DiceRules.category(first, second), first + " + " + second);
			}
		}
		assertThrows(IllegalArgumentException.class, () -> DiceRules.category(0, 3), "face 0");
		assertThrows(IllegalArgumentException.class, () -> DiceRules.category(3, 7), "face 7");
	}

	@Test
	void lowAndHighPayTwiceAndSevenFiveTimes() {
		assertEquals(20, DiceRules.payout(1, 5, DiceRules.LOW, 10), "low on 6");
		assertEquals(20, DiceRules.payout(2, 6, DiceRules.HIGH, 10), "high on 8");
		assertEquals(50, DiceRules.payout(3, 4, DiceRules.SEVEN, 10), "seven");
		assertEquals(0, DiceRules.payout(3, 4, DiceRules.LOW, 10), "low loses on 7");
		assertEquals(0, DiceRules.payout(3, 4, DiceRules.HIGH, 10), "high loses on 7");
		assertEquals(0, DiceRules.payout(6, 6, DiceRules.SEVEN, 10), "seven loses on 12");
		assertEquals(DiceRules.MAX_MULTIPLIER, DiceRules.multiplier(DiceRules.SEVEN));
		assertThrows(IllegalArgumentException.class, () -> DiceRules.payout(3, 4, 3, 10), "unknown selection");
		// The selection is checked even when the wager is 0, so a zero stake cannot carry an
		// unknown selection through.
		assertThrows(IllegalArgumentException.class, () -> DiceRules.payout(3, 4, -1, 0), "unknown selection with no wager");
		assertThrows(IllegalArgumentException.class, () -> DiceRules.payout(3, 4, DiceRules.SEVEN, -1), "negative wager");
		// Integer.MAX_VALUE / 4 is 536870911, and five times that is past the int range, so the
		// product must throw rather than wrap.
		assertThrows(ArithmeticException.class, () -> DiceRules.payout(3, 4, DiceRules.SEVEN, Integer.MAX_VALUE / 4), "overflow");
	}
}
