/*
 * Tests PokerRules_neoforge for Jacks-or-Better video poker on cards numbered 0 to 51. evaluate
 * ranks a hand, multiplier looks the rank up in the paytable, and payout is the wager times that
 * multiplier. shuffle builds the deck from a supplied draw function. draw replaces unheld cards
 * from a next deck index. validCheckpoint checks that a saved deck, hand and hold mask agree, and
 * recoverPayout settles a valid checkpoint or refunds the wager.
 */
package com.obvarex.orecasino;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Jacks-or-Better ranking, paytable, shuffle and draw rules of the video poker machine. */
class PokerRulesTest {
	/** Card of rank 1 (ace) .. 13 (king) in suit 0..3. */
	private static int c(int rank, int suit) {
		// Suit 0 comes first: the ace of suit 0 is 0, and the king of suit 3 is 3 × 13 + 12 = 51.
		return suit * 13 + rank - 1;
	}

	private static int[] hand(int... cards) {
		// Varargs already builds the array, so it is returned as is.
		return cards;
	}

	@Test
	void everyRankIsRecognisedIncludingTheEdgeCases() {
		assertEquals(PokerRules_neoforge.ROYAL_FLUSH, PokerRules_neoforge.evaluate(hand(c(1, 2), c(13, 2), c(12, 2), c(11, 2), c(10, 2))), "A-K-Q-J-10 suited");
		assertEquals(PokerRules_neoforge.STRAIGHT_FLUSH, PokerRules_neoforge.evaluate(hand(c(9, 1), c(10, 1), c(11, 1), c(12, 1), c(13, 1))), "9-K suited");
		// A suited A-2-3-4-5 is a straight flush but not a royal flush, which needs A-K-Q-J-10.
		assertEquals(PokerRules_neoforge.STRAIGHT_FLUSH, PokerRules_neoforge.evaluate(hand(c(1, 0), c(2, 0), c(3, 0), c(4, 0), c(5, 0))), "ace-low suited");
		assertEquals(PokerRules_neoforge.FOUR_OF_A_KIND, PokerRules_neoforge.evaluate(hand(c(7, 0), c(7, 1), c(7, 2), c(7, 3), c(2, 0))), "four sevens");
		assertEquals(PokerRules_neoforge.FULL_HOUSE, PokerRules_neoforge.evaluate(hand(c(3, 0), c(3, 1), c(3, 2), c(9, 0), c(9, 3))), "threes over nines");
		assertEquals(PokerRules_neoforge.FLUSH, PokerRules_neoforge.evaluate(hand(c(2, 3), c(5, 3), c(9, 3), c(11, 3), c(13, 3))), "flush");
		assertEquals(PokerRules_neoforge.STRAIGHT, PokerRules_neoforge.evaluate(hand(c(1, 0), c(10, 1), c(11, 2), c(12, 3), c(13, 0))), "ace-high straight");
		assertEquals(PokerRules_neoforge.STRAIGHT, PokerRules_neoforge.evaluate(hand(c(3, 0), c(1, 1), c(5, 2), c(2, 3), c(4, 0))), "ace-low straight, unsorted");
		assertEquals(PokerRules_neoforge.STRAIGHT, PokerRules_neoforge.evaluate(hand(c(6, 0), c(7, 1), c(8, 2), c(9, 3), c(10, 0))), "6-10 straight");
		// The ace is either high or low, never both, so Q-K-A-2-3 does not count as a straight.
		assertEquals(PokerRules_neoforge.NOTHING, PokerRules_neoforge.evaluate(hand(c(12, 0), c(13, 1), c(1, 2), c(2, 3), c(3, 0))), "Q-K-A-2-3 does not wrap");
		assertEquals(PokerRules_neoforge.THREE_OF_A_KIND, PokerRules_neoforge.evaluate(hand(c(4, 0), c(4, 1), c(4, 2), c(9, 0), c(13, 3))), "three fours");
		assertEquals(PokerRules_neoforge.TWO_PAIR, PokerRules_neoforge.evaluate(hand(c(2, 0), c(2, 1), c(3, 2), c(3, 0), c(13, 3))), "twos and threes");
		assertEquals(PokerRules_neoforge.JACKS_OR_BETTER, PokerRules_neoforge.evaluate(hand(c(11, 0), c(11, 1), c(2, 2), c(5, 0), c(8, 3))), "pair of jacks");
		assertEquals(PokerRules_neoforge.JACKS_OR_BETTER, PokerRules_neoforge.evaluate(hand(c(13, 0), c(13, 1), c(2, 2), c(5, 0), c(8, 3))), "pair of kings");
		assertEquals(PokerRules_neoforge.JACKS_OR_BETTER, PokerRules_neoforge.evaluate(hand(c(1, 0), c(1, 1), c(2, 2), c(5, 0), c(8, 3))), "pair of aces");
		// A pair ranks only from jacks up; a pair of tens is NOTHING.
		assertEquals(PokerRules_neoforge.NOTHING, PokerRules_neoforge.evaluate(hand(c(10, 0), c(10, 1), c(2, 2), c(5, 0), c(8, 3))), "pair of tens is below the threshold");
		assertEquals(PokerRules_neoforge.NOTHING, PokerRules_neoforge.evaluate(hand(c(1, 0), c(3, 1), c(5, 2), c(7, 0), c(9, 3))), "high card");
	}

	@Test
	void handsMustBeFiveDistinctCards() {
		assertThrows(IllegalArgumentException.class, () -> PokerRules_neoforge.evaluate(null), "null hand");
		// A hand must be exactly five cards, all different, each in 0 to 51.
		assertThrows(IllegalArgumentException.class, () -> PokerRules_neoforge.evaluate(hand(0, 1, 2, 3)), "four cards");
		assertThrows(IllegalArgumentException.class, () -> PokerRules_neoforge.evaluate(hand(0, 1, 2, 3, 3)), "repeated card");
		assertThrows(IllegalArgumentException.class, () -> PokerRules_neoforge.evaluate(hand(0, 1, 2, 3, 52)), "card 52");
		assertThrows(IllegalArgumentException.class, () -> PokerRules_neoforge.evaluate(hand(-1, 1, 2, 3, 4)), "card -1");
	}

	@Test
	void payoutMultipliesTheWagerByThePaytable() {
		// Multipliers listed by rank index from NOTHING (0) up to the 250 of ROYAL_FLUSH, which is
		// also MAX_MULTIPLIER. Index 10 and -1 throw.
		int[] expected = {0, 1, 2, 3, 4, 6, 9, 25, 50, 250};
		for (int rank = 0; rank < expected.length; rank++) assertEquals(expected[rank], PokerRules_neoforge.multiplier(rank), "multiplier of rank " + rank);
		assertEquals(PokerRules_neoforge.MAX_MULTIPLIER, PokerRules_neoforge.multiplier(PokerRules_neoforge.ROYAL_FLUSH));
		assertThrows(IllegalArgumentException.class, () -> PokerRules_neoforge.multiplier(-1));
		assertThrows(IllegalArgumentException.class, () -> PokerRules_neoforge.multiplier(10));
		int[] fullHouse = hand(c(3, 0), c(3, 1), c(3, 2), c(9, 0), c(9, 3));
		// 4 × 9 = 36, the 9 being the full-house entry of the paytable.
		assertEquals(36, PokerRules_neoforge.payout(fullHouse, 4), "full house pays 9x");
		assertEquals(0, PokerRules_neoforge.payout(hand(c(10, 0), c(10, 1), c(2, 2), c(5, 0), c(8, 3)), 16), "a losing hand pays nothing");
		assertThrows(IllegalArgumentException.class, () -> PokerRules_neoforge.payout(fullHouse, -2), "negative wager");
		// MAX_VALUE / 2 × 9 overflows an int, so the call throws.
		assertThrows(ArithmeticException.class, () -> PokerRules_neoforge.payout(fullHouse, Integer.MAX_VALUE / 2), "overflow is not wrapped");
	}

	@Test
	void shuffleUsesEachScriptedDrawAsASwapIndexAndRejectsOutOfRangeDraws() {
		List<Integer> bounds = new ArrayList<>();
		// The draw function is called 51 times with bounds 52 down to 2, and each result swaps
		// position bound - 1 with the drawn index. Returning bound - 1 swaps every card with
		// itself, so the deck stays in order.
		List<Integer> unchanged = PokerRules_neoforge.shuffle(bound -> {
			bounds.add(bound);
			return bound - 1;
		});
		for (int i = 0; i < 52; i++) assertEquals(i, unchanged.get(i), "drawing the top index swaps nothing");
		assertEquals(51, bounds.size());
		assertEquals(52, bounds.get(0), "first draw is from all 52 cards");
		assertEquals(2, bounds.get(50), "last draw is from two cards");
		// Always swapping with index 0 rotates the deck: 1, 2, ..., 51, 0.
		List<Integer> rotated = PokerRules_neoforge.shuffle(bound -> 0);
		for (int i = 0; i < 51; i++) assertEquals(i + 1, rotated.get(i), "card at " + i);
		assertEquals(0, rotated.get(51));
		// A draw equal to the bound or below 0 throws instead of being wrapped or clamped.
		assertThrows(IllegalArgumentException.class, () -> PokerRules_neoforge.shuffle(bound -> bound), "draw equal to the bound");
		assertThrows(IllegalArgumentException.class, () -> PokerRules_neoforge.shuffle(bound -> -1), "negative draw");
	}

	@Test
	void drawReplacesUnheldCardsInDeckOrderAndRecoveryRefundsABadCheckpoint() {
		List<Integer> deck = new ArrayList<>();
		for (int i = 0; i < 52; i++) deck.add(i);
		List<Integer> hand = deck.subList(0, 5);
		// The arguments are deck, next index, hand and hold mask, where bit i holds slot i.
		// 0b00101 keeps slots 0 and 2; slots 1, 3 and 4 take deck[5], deck[6] and deck[7] in that
		// order.
		assertArrayEquals(new int[] {0, 5, 2, 6, 7}, PokerRules_neoforge.draw(deck, 5, hand, 0b00101), "slots 0 and 2 held, others from deck[5..]");
		assertArrayEquals(new int[] {0, 1, 2, 3, 4}, PokerRules_neoforge.draw(deck, 5, hand, 0b11111), "all held");
		assertArrayEquals(new int[] {5, 6, 7, 8, 9}, PokerRules_neoforge.draw(deck, 5, hand, 0), "none held");

		// A royal flush on top, all held, settles at 250x on recovery.
		List<Integer> royal = new ArrayList<>(List.of(c(1, 2), c(10, 2), c(11, 2), c(12, 2), c(13, 2)));
		for (int i = 0; i < 52; i++) if (!royal.contains(i)) royal.add(i);
		// Mask 31 holds all five cards, so the payout is 10 × 250.
		assertEquals(2500, PokerRules_neoforge.recoverPayout(royal, 5, royal.subList(0, 5), 31, 10));

		List<Integer> duplicate = new ArrayList<>(deck);
		duplicate.set(51, 0);
		List<Integer> otherHand = List.of(0, 1, 2, 3, 5);
		// The checks below each break one rule: the next index must be 5, the mask must be 0 to
		// 31, the deck must have 52 distinct cards, and the hand must equal the deck's top five.
		assertFalse(PokerRules_neoforge.validCheckpoint(deck, 6, hand, 0), "next index must be 5");
		assertFalse(PokerRules_neoforge.validCheckpoint(deck, 5, hand, 32), "hold mask above 5 bits");
		assertFalse(PokerRules_neoforge.validCheckpoint(deck, 5, hand, -1), "negative hold mask");
		assertFalse(PokerRules_neoforge.validCheckpoint(duplicate, 5, hand, 0), "deck with a repeated card");
		assertFalse(PokerRules_neoforge.validCheckpoint(deck.subList(0, 51), 5, hand, 0), "51-card deck");
		assertFalse(PokerRules_neoforge.validCheckpoint(deck, 5, otherHand, 0), "hand is not the deck's top five");
		// draw throws on a hand that does not match, while recoverPayout returns the wager for the
		// same kind of checkpoint.
		assertThrows(IllegalArgumentException.class, () -> PokerRules_neoforge.draw(deck, 5, otherHand, 0));
		assertEquals(10, PokerRules_neoforge.recoverPayout(royal, 5, otherHand, 31, 10), "invalid checkpoint refunds the wager");
		assertEquals(10, PokerRules_neoforge.recoverPayout(duplicate, 5, hand, 0, 10), "invalid deck refunds the wager");
	}
}
