/*
 * Scores Jacks-or-Better video poker for cards encoded as ints 0 to 51, where card / 13 is the
 * suit and card % 13 + 1 the rank, with the ace as 1. shuffle builds a deck from a caller-supplied
 * index source. evaluate ranks five cards, multiplier turns that rank into a factor, and payout
 * applies the factor to the wager. A draw checkpoint (deck, next index, dealt hand, held mask)
 * must pass validCheckpoint before draw replaces the unheld cards, and recoverPayout refunds the
 * wager instead when it fails.
 */
package com.obvarex.orecasino;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntUnaryOperator;

/** Pure 5-card Jacks-or-Better math and deck accounting. */
public final class PokerRules_neoforge {
    public static final int NOTHING = 0, JACKS_OR_BETTER = 1, TWO_PAIR = 2, THREE_OF_A_KIND = 3,
            STRAIGHT = 4, FLUSH = 5, FULL_HOUSE = 6, FOUR_OF_A_KIND = 7,
            STRAIGHT_FLUSH = 8, ROYAL_FLUSH = 9, MAX_MULTIPLIER = 250;
    /**
     * Indexed by the rank constants, so NOTHING pays 0 and ROYAL_FLUSH pays 250, matching
     * MAX_MULTIPLIER.
     */
    private static final int[] MULTIPLIERS = {0, 1, 2, 3, 4, 6, 9, 25, 50, 250};
    private PokerRules_neoforge() {}
    public static int multiplier(int rank) {
        if (rank < 0 || rank >= MULTIPLIERS.length) throw new IllegalArgumentException("Invalid poker rank");
        return MULTIPLIERS[rank];
    }
    public static List<Integer> shuffle(IntUnaryOperator random) {
        List<Integer> deck = new ArrayList<>(52); for (int i = 0; i < 52; i++) deck.add(i);
        for (int i = 51; i > 0; i--) {
            // Fisher-Yates swap: the operator gets the bound i + 1 and must return a value in 0..i
            // (for i = 51, that is 0..51); out-of-range results throw rather than being clamped.
            int j = random.applyAsInt(i + 1);
            if (j < 0 || j > i) throw new IllegalArgumentException("Invalid random index");
            int card = deck.get(i); deck.set(i, deck.get(j)); deck.set(j, card);
        } return deck;
    }
    public static int evaluate(int[] hand) {
        if (hand == null || hand.length != 5) throw new IllegalArgumentException("Poker requires five cards");
        // counts uses indices 1 to 13 only; seen holds one bit per card to catch repeats; mask
        // holds bit rank - 1 for each distinct rank.
        int[] counts = new int[14]; long seen = 0L; int mask = 0, suit = hand[0] / 13; boolean flush = true;
        for (int card : hand) {
            if (card < 0 || card >= 52 || ((seen & (1L << card)) != 0L)) throw new IllegalArgumentException("Invalid or repeated poker card");
            seen |= (1L << card); int rank = card % 13 + 1; counts[rank]++; mask |= 1 << (rank - 1); flush &= card / 13 == suit;
        }
        // Ace-high straight: A, 10, J, Q, K (ace is bit 0)
        boolean royal = mask == 0b1111000000001, straight = royal;
        // Matches five consecutive rank bits, from A-2-3-4-5 at low = 0 up to 9-K at low = 8; any
        // paired hand has fewer than five bits, so it never matches.
        for (int low = 0; low <= 8 && !straight; low++) straight = mask == (0b11111 << low);
        if (flush && royal) return ROYAL_FLUSH;
        if (flush && straight) return STRAIGHT_FLUSH;
        int pairs = 0, highPair = 0; boolean three = false;
        for (int rank = 1; rank <= 13; rank++) {
            // The order of the returns sets hand priority, so four of a kind wins before the full
            // house and flush checks.
            if (counts[rank] == 4) return FOUR_OF_A_KIND; if (counts[rank] == 3) three = true;
            if (counts[rank] == 2) { pairs++; highPair = rank; }
        }
        if (three && pairs == 1) return FULL_HOUSE; if (flush) return FLUSH;
        if (straight) return STRAIGHT; if (three) return THREE_OF_A_KIND;
        if (pairs == 2) return TWO_PAIR;
        // Rank 1 is the ace, so a pair of aces or of jacks through kings qualifies; a pair of tens
        // (rank 10) yields NOTHING.
        return pairs == 1 && (highPair == 1 || highPair >= 11) ? JACKS_OR_BETTER : NOTHING;
    }
    public static int payout(int[] hand, int wager) {
        if (wager < 0) throw new IllegalArgumentException("Negative wager");
        // multiplyExact throws ArithmeticException on overflow instead of wrapping to a wrong
        // payout.
        return Math.multiplyExact(wager, multiplier(evaluate(hand)));
    }
    /** A draw checkpoint is valid when the deck holds each of the 52 cards once, the hand is its first five cards and the next index is 5. */
    public static boolean validCheckpoint(List<Integer> deck, int nextIndex, List<Integer> hand, int heldMask) {
        // Each of the five held-mask bits stands for one hand slot.
        if (deck == null || deck.size() != 52 || hand == null || hand.size() != 5 || nextIndex != 5 || heldMask < 0 || heldMask > 0b11111) return false;
        long seen = 0L; for (int value : deck) { if (value < 0 || value >= 52 || (seen & (1L << value)) != 0L) return false; seen |= 1L << value; }
        for (int i = 0; i < 5; i++) if (!deck.get(i).equals(hand.get(i))) return false;
        return true;
    }
    /** Pays out the drawn hand, or refunds the wager when the checkpoint is invalid. */
    public static int recoverPayout(List<Integer> deck, int nextIndex, List<Integer> hand, int heldMask, int wager) {
        if (wager < 0) throw new IllegalArgumentException("Negative wager");
        // An invalid checkpoint refunds the stake instead of throwing.
        if (!validCheckpoint(deck, nextIndex, hand, heldMask)) return wager;
        return payout(draw(deck, nextIndex, hand, heldMask), wager);
    }
    public static int[] draw(List<Integer> deck, int nextIndex, List<Integer> hand, int heldMask) {
        if (!validCheckpoint(deck, nextIndex, hand, heldMask)) throw new IllegalArgumentException("Invalid poker checkpoint");
        int[] result = new int[5]; int cursor = nextIndex;
        // Bit i keeps hand slot i, and the other slots take deck cards in order from index 5. For
        // mask 0b00101, slots 0 and 2 stay, while slots 1, 3 and 4 get deck[5], deck[6] and
        // deck[7].
        for (int i = 0; i < 5; i++) result[i] = (heldMask & (1 << i)) != 0 ? hand.get(i) : deck.get(cursor++);
        return result;
    }
}
