/*
 * Tests BaccaratRules_neoforge. value and total score cards, and bankerDraws encodes the
 * third-card tableau. deal draws a Hand_neoforge from a shoe shuffled through a caller-supplied
 * IntUnaryOperator. payout settles a hand for the PLAYER, BANKER or TIE side. shoeStarting scripts
 * that operator so each deal's cards are known in advance, and v turns a point value into a
 * first-suit card so hands read as points.
 */
package com.obvarex.orecasino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.function.IntUnaryOperator;
import org.junit.jupiter.api.Test;

/** Punto Banco card values, third-card tableau, dealing order and payouts. */
class BaccaratRulesTest {
	/** A card worth v points (0 is a ten). */
	private static int v(int points) {
		// Points 1..9 map to cards 0..8 (ace to nine), and 0 maps to card 9, the ten.
		return points == 0 ? 9 : points - 1;
	}

	/**
	 * A shuffle that leaves the shoe's top cards (dealt P, B, P, B, then the third cards) as given:
	 * the shoe starts as card i % 52 at index i, and the swap at index card + 52 * (p + 1) brings
	 * that card to position p; every other draw swaps nothing.
	 */
	private static IntUnaryOperator shoeStarting(int... top) {
		return bound -> {
			int i = bound - 1;
			// For example, in shoeStarting(v(8), ...) the first card is 7, so at bound 60 the
			// index i = 59 = 7 + 52 * 1 matches and the draw returns 0, moving card 7 to the top.
			for (int p = 0; p < top.length; p++) if (i == top[p] + 52 * (p + 1)) return p;
			return i;
		};
	}

	private static BaccaratRules_neoforge.Hand_neoforge hand(List<Integer> player, List<Integer> banker) {
		return new BaccaratRules_neoforge.Hand_neoforge(player, banker);
	}

	@Test
	void cardsCountTheirRankAndTensAndFacesCountZero() {
		// A card scores its rank within the suit, card % 13 + 1, up to nine, and tens and faces
		// score 0; so 13 is an ace again and 45 is the seven of the last suit.
		assertEquals(1, BaccaratRules_neoforge.value(0), "ace");
		assertEquals(9, BaccaratRules_neoforge.value(8), "nine");
		assertEquals(0, BaccaratRules_neoforge.value(9), "ten");
		assertEquals(0, BaccaratRules_neoforge.value(12), "king");
		assertEquals(1, BaccaratRules_neoforge.value(13), "ace of the second suit");
		assertEquals(7, BaccaratRules_neoforge.value(51 - 6), "seven of the last suit");
		assertThrows(IllegalArgumentException.class, () -> BaccaratRules_neoforge.value(52));
		assertThrows(IllegalArgumentException.class, () -> BaccaratRules_neoforge.value(-1));
		// Totals keep only the last digit: 7 + 8 = 15 scores 5.
		assertEquals(5, BaccaratRules_neoforge.total(List.of(v(7), v(8))), "7 + 8 scores 5");
		// Cards 10 and 11 are the jack and queen of the first suit and add nothing to the nine.
		assertEquals(9, BaccaratRules_neoforge.total(List.of(v(9), 10, 11)), "nine with jack and queen");
		assertEquals(0, BaccaratRules_neoforge.total(List.of(v(4), v(6))), "4 + 6 scores 0");
	}

	@Test
	void bankerDrawsByTheThirdCardTableau() {
		// Row = banker total 0..9; column 0 = Player stood, then the Player's third card 0..9.
		String[] table = {
				"YYYYYYYYYYY", "YYYYYYYYYYY", "YYYYYYYYYYY",
				"YYYYYYYYYNY", // 3: draws unless the third card is 8
				"YNNYYYYYYNN", // 4: draws on 2..7
				"YNNNNYYYYNN", // 5: draws on 4..7
				"NNNNNNNYYNN", // 6: stands when the Player stood, draws on 6..7
				"NNNNNNNNNNN", "NNNNNNNNNNN", "NNNNNNNNNNN"};
		for (int total = 0; total <= 9; total++) {
			for (int third = -1; third <= 9; third++) {
				// third = -1 means the Player stood and reads column 0; a third card of 0..9 reads
				// column third + 1.
				boolean expected = table[total].charAt(third + 1) == 'Y';
				assertEquals(expected, BaccaratRules_neoforge.bankerDraws(total, third), "banker " + total + ", player third " + third);
			}
		}
		// Totals above 9 throw, and so do third-card values outside -1..9.
		assertThrows(IllegalArgumentException.class, () -> BaccaratRules_neoforge.bankerDraws(10, -1));
		assertThrows(IllegalArgumentException.class, () -> BaccaratRules_neoforge.bankerDraws(3, -2));
		assertThrows(IllegalArgumentException.class, () -> BaccaratRules_neoforge.bankerDraws(3, 10));
	}

	@Test
	void dealAlternatesFromTheShoeAndDrawsThirdCardsByTheRules() {
		// Cards are dealt P, B, P, B: the player has 8 + 0 = 8 and the banker 1 + 2 = 3. A natural
		// stops the deal, so both v(5) cards stay in the shoe.
		BaccaratRules_neoforge.Hand_neoforge natural = BaccaratRules_neoforge.deal(shoeStarting(v(8), v(1), v(0), v(2), v(5), v(5)));
		assertEquals(List.of(v(8), v(0)), natural.player(), "a natural 8 ends the hand");
		assertEquals(List.of(v(1), v(2)), natural.banker(), "banker 3 does not draw against a natural");

		// The banker has 9 + 0 = 9, so the player's 2 takes no third card.
		BaccaratRules_neoforge.Hand_neoforge bankerNatural = BaccaratRules_neoforge.deal(shoeStarting(v(1), v(9), v(1), v(0), v(5), v(5)));
		assertEquals(List.of(v(1), v(1)), bankerNatural.player(), "player 2 does not draw against a banker natural");
		assertEquals(List.of(v(9), v(0)), bankerNatural.banker());

		// The player has 6 + 0 = 6 and stands. The banker has 2 + 3 = 5, reads column 0 and draws,
		// taking v(4), the fifth card, because no player third card was dealt.
		BaccaratRules_neoforge.Hand_neoforge playerStands = BaccaratRules_neoforge.deal(shoeStarting(v(6), v(2), v(0), v(3), v(4), v(5)));
		assertEquals(List.of(v(6), v(0)), playerStands.player(), "player stands on 6");
		assertEquals(List.of(v(2), v(3), v(4)), playerStands.banker(), "banker 5 takes the next card when the player stood");

		BaccaratRules_neoforge.Hand_neoforge bothStand = BaccaratRules_neoforge.deal(shoeStarting(v(3), v(6), v(4), v(0), v(5), v(5)));
		assertEquals(2, bothStand.player().size(), "player stands on 7");
		assertEquals(2, bothStand.banker().size(), "banker stands on 6 when the player stood");

		// The player has 1 + 1 = 2 and draws v(8). The banker has 1 + 2 = 3 and stands against a
		// third card of 8, so v(5) is never dealt.
		BaccaratRules_neoforge.Hand_neoforge bankerStands = BaccaratRules_neoforge.deal(shoeStarting(v(1), v(1), v(1), v(2), v(8), v(5)));
		assertEquals(List.of(v(1), v(1), v(8)), bankerStands.player(), "player 2 draws");
		assertEquals(List.of(v(1), v(2)), bankerStands.banker(), "banker 3 stands on a third card of 8");

		// The player has 5 + 0 = 5 and draws v(6). The banker has 3 + 3 = 6 and draws against a 6,
		// taking the next card, v(7).
		BaccaratRules_neoforge.Hand_neoforge bothDraw = BaccaratRules_neoforge.deal(shoeStarting(v(5), v(3), v(0), v(3), v(6), v(7)));
		assertEquals(List.of(v(5), v(0), v(6)), bothDraw.player(), "player draws on 5");
		assertEquals(List.of(v(3), v(3), v(7)), bothDraw.banker(), "banker 6 draws the card after the player's third 6");

		// bound -> bound returns one past the allowed range, so deal must reject it rather than
		// index outside the shoe.
		assertThrows(IllegalArgumentException.class, () -> BaccaratRules_neoforge.deal(bound -> bound), "draw outside the shoe");
	}

	@Test
	void payoutsPayEvenMoneyBankerSixAtOneAndAHalfAndRefundPushes() {
		// The player's 4 + 5 = 9 beats the banker's 2 + 3 = 5, and even money returns the 10
		// staked plus 10.
		BaccaratRules_neoforge.Hand_neoforge playerWins = hand(List.of(v(4), v(5)), List.of(v(2), v(3)));
		assertEquals(20, BaccaratRules_neoforge.payout(playerWins, BaccaratRules_neoforge.PLAYER, 10), "player win pays 2x");
		assertEquals(0, BaccaratRules_neoforge.payout(playerWins, BaccaratRules_neoforge.BANKER, 10), "banker bet loses");
		assertEquals(0, BaccaratRules_neoforge.payout(playerWins, BaccaratRules_neoforge.TIE, 10), "tie bet loses");

		BaccaratRules_neoforge.Hand_neoforge bankerSeven = hand(List.of(v(2), v(3)), List.of(v(3), v(4)));
		assertEquals(20, BaccaratRules_neoforge.payout(bankerSeven, BaccaratRules_neoforge.BANKER, 10), "banker win on 7 pays 2x");

		// The banker wins with 1 + 2 + 3 = 6 against 5, which pays 10 * 1.5 = 15 instead of 20.
		BaccaratRules_neoforge.Hand_neoforge bankerSix = hand(List.of(v(2), v(3)), List.of(v(1), v(2), v(3)));
		assertEquals(15, BaccaratRules_neoforge.payout(bankerSix, BaccaratRules_neoforge.BANKER, 10), "banker win on 6 pays 1.5x");
		assertEquals(0, BaccaratRules_neoforge.payout(bankerSix, BaccaratRules_neoforge.PLAYER, 10));

		// Both sides score 4: the TIE bet pays 9 times, and PLAYER and BANKER bets get the stake
		// back.
		BaccaratRules_neoforge.Hand_neoforge tie = hand(List.of(v(1), v(3)), List.of(v(4), v(0)));
		assertEquals(90, BaccaratRules_neoforge.payout(tie, BaccaratRules_neoforge.TIE, 10), "tie bet pays 9x");
		assertEquals(10, BaccaratRules_neoforge.payout(tie, BaccaratRules_neoforge.PLAYER, 10), "tie refunds a player bet");
		assertEquals(10, BaccaratRules_neoforge.payout(tie, BaccaratRules_neoforge.BANKER, 10), "tie refunds a banker bet");

		// An odd wager throws even for a PLAYER bet on a tie, so every payout call requires an
		// even wager.
		assertThrows(IllegalArgumentException.class, () -> BaccaratRules_neoforge.payout(tie, BaccaratRules_neoforge.PLAYER, 7), "odd wager");
		assertThrows(IllegalArgumentException.class, () -> BaccaratRules_neoforge.payout(tie, 3, 10), "unknown side");
		assertThrows(IllegalArgumentException.class, () -> BaccaratRules_neoforge.payout(tie, -1, 10), "unknown side");
		assertThrows(IllegalArgumentException.class, () -> BaccaratRules_neoforge.payout(tie, BaccaratRules_neoforge.TIE, -2), "negative wager");
		// 1 << 29 is 536870912, and times 9 that is far past Integer.MAX_VALUE, so the product
		// must throw.
		assertThrows(ArithmeticException.class, () -> BaccaratRules_neoforge.payout(tie, BaccaratRules_neoforge.TIE, 1 << 29), "overflow is not wrapped");
	}
}
