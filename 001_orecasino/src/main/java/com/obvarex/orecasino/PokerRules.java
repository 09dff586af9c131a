/*
 * Scores five-card draw poker on a 52-card deck, where card c has suit c / 13 and rank c % 13 + 1,
 * with rank 1 the ace. shuffle builds a deck, evaluate sorts a hand into one of the rank
 * constants, and multiplier and payout turn that rank into winnings. A saved round is made of a
 * deck, a next index, the dealt hand and a hold mask. validCheckpoint checks such a round before
 * draw completes it and recoverPayout pays it.
 */
package com.obvarex.orecasino;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntUnaryOperator;

public final class PokerRules {
    public static final int NOTHING = 0, JACKS_OR_BETTER = 1, TWO_PAIR = 2, THREE_OF_A_KIND = 3,
            STRAIGHT = 4, FLUSH = 5, FULL_HOUSE = 6, FOUR_OF_A_KIND = 7, STRAIGHT_FLUSH = 8,
            ROYAL_FLUSH = 9, MAX_MULTIPLIER = 250;
    /**
     * Indexed by the rank constants, so FULL_HOUSE (6) maps to 9 and a wager of 10 pays 90.
     */
    private static final int[] MULTIPLIERS = {0, 1, 2, 3, 4, 6, 9, 25, 50, 250};

    private PokerRules() {}

    public static int multiplier(int rank) {
        if (rank < 0 || rank >= MULTIPLIERS.length) throw new IllegalArgumentException("Invalid poker rank");
        return MULTIPLIERS[rank];
    }

    public static List<Integer> shuffle(IntUnaryOperator random) {
        List<Integer> deck = new ArrayList<>(52);
        for (int i = 0; i < 52; i++) deck.add(i);
        // Fisher-Yates from the top down: the operator gets the bound i + 1 and must return an
        // index in [0, i] to swap with i, or the shuffle throws.
        for (int i = 51; i > 0; i--) {
            int j = random.applyAsInt(i + 1);
            if (j < 0 || j > i) throw new IllegalArgumentException("Invalid random index");
            int value = deck.get(i); deck.set(i, deck.get(j)); deck.set(j, value);
        }
        return deck;
    }

    public static int evaluate(int[] hand) {
        if (hand == null || hand.length != 5) throw new IllegalArgumentException("Poker requires five cards");
        int[] rankCounts = new int[14];
        // One bit per card number catches repeats, and all 52 card bits fit in a long.
        long seen = 0;
        boolean flush = true;
        // Bit rank - 1 is set for each rank present, so a pair sets only one bit.
        int ranks = 0;
        int suit = hand[0] / 13;
        for (int card : hand) {
            if (card < 0 || card >= 52 || (seen & (1L << card)) != 0)
                throw new IllegalArgumentException("Invalid or repeated poker card");
            seen |= 1L << card;
            int rank = card % 13 + 1; rankCounts[rank]++; ranks |= 1 << (rank - 1);
            flush &= card / 13 == suit;
        }
        // ace plus ten through king
        boolean royal = ranks == 0x1e01;
        boolean straight = royal;
        // Tests five consecutive rank bits starting at rank low + 1, where low 8 is nine through
        // king; an ace-high straight comes only from royal.
        for (int low = 0; low <= 8 && !straight; low++) straight = ranks == 0x1f << low;
        if (flush && royal) return ROYAL_FLUSH;
        if (flush && straight) return STRAIGHT_FLUSH;
        int pairs = 0, pairRank = 0; boolean trips = false;
        for (int rank = 1; rank <= 13; rank++) {
            // Returning inside the loop is safe here because no other rank count can matter once
            // four cards share a rank.
            if (rankCounts[rank] == 4) return FOUR_OF_A_KIND;
            if (rankCounts[rank] == 3) trips = true;
            if (rankCounts[rank] == 2) { pairs++; pairRank = rank; }
        }
        if (trips && pairs == 1) return FULL_HOUSE;
        if (flush) return FLUSH;
        if (straight) return STRAIGHT;
        if (trips) return THREE_OF_A_KIND;
        if (pairs == 2) return TWO_PAIR;
        // Only a pair of aces (1) or of jacks, queens or kings (11 to 13) qualifies, so a pair of
        // tens gives NOTHING.
        return pairs == 1 && (pairRank == 1 || pairRank >= 11) ? JACKS_OR_BETTER : NOTHING;
    }

    public static int payout(int[] hand, int wager) {
        if (wager < 0) throw new IllegalArgumentException("Negative wager");
        // multiplyExact throws ArithmeticException instead of wrapping when wager times multiplier
        // overflows.
        return Math.multiplyExact(wager, multiplier(evaluate(hand)));
    }

    public static boolean validCheckpoint(List<Integer> deck, int next, List<Integer> hand, int hold) {
        if (deck == null || deck.size() != 52 || hand == null || hand.size() != 5
                || next != 5 || hold < 0 || hold > 31) return false;
        long seen = 0;
        for (int card : deck) {
            if (card < 0 || card >= 52 || (seen & 1L << card) != 0) return false;
            seen |= 1L << card;
        }
        // The hand must be the deck's first five cards in the same order.
        for (int i = 0; i < 5; i++) if (!deck.get(i).equals(hand.get(i))) return false;
        return true;
    }

    public static int recoverPayout(List<Integer> deck, int next, List<Integer> hand, int hold, int wager) {
        if (wager < 0) throw new IllegalArgumentException("Negative wager");
        // An invalid checkpoint yields the wager itself rather than an evaluated payout.
        return validCheckpoint(deck, next, hand, hold)
                ? payout(draw(deck, next, hand, hold), wager)
                : wager;
    }

    public static int[] draw(List<Integer> deck, int next, List<Integer> hand, int hold) {
        if (!validCheckpoint(deck, next, hand, hold)) throw new IllegalArgumentException("Invalid poker checkpoint");
        int[] result = new int[5];
        // Replacements come from the deck in order, so hold 5 (bits 0 and 2) keeps cards 0 and 2
        // and fills slots 1, 3 and 4 from deck positions 5, 6 and 7.
        for (int i = 0; i < 5; i++) result[i] = (hold & (1 << i)) != 0 ? hand.get(i) : deck.get(next++);
        return result;
    }
}
