/*
 * Plays one Punto Banco round and prices bets on it. deal shuffles an eight-deck shoe with a
 * caller-supplied index source, deals two cards each in alternating order, applies the natural and
 * third-card rules through total and bankerDraws, and returns an immutable Hand. payout reads that
 * Hand's winner and Banker total to price a Player, Banker or Tie wager. Cards are ints 0 to 51,
 * and every method is static with no shared state.
 */
package com.obvarex.orecasino;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntUnaryOperator;

/** Baccarat dealing, drawing and payout rules. */
public final class BaccaratRules {
    public static final int PLAYER = 0;
    public static final int BANKER = 1;
    public static final int TIE = 2;
    public static final int MAX_MULTIPLIER = 9;

    private BaccaratRules() {
    }

    public static int value(int card) {
        if (card < 0 || card >= 52) {
            throw new IllegalArgumentException("Invalid card");
        }
        // Ranks run 1 to 13, so card 0 is an ace worth 1, and card 9 is rank 10 worth 0, as are
        // all face cards.
        int rank = card % 13 + 1;
        return rank >= 10 ? 0 : rank;
    }

    public static int total(List<Integer> cards) {
        int total = 0;
        for (int card : cards) total = total + value(card);
        // Only the last digit counts: 7 plus 8 is 15, giving 5.
        return total % 10;
    }

    /**
     * Standard Punto Banco third-card tableau. {@code playerThirdValue < 0}
     * means the Player stood on a two-card total.
     */
    public static boolean bankerDraws(int total, int playerThirdValue) {
        if (total < 0 || total > 9 || playerThirdValue < -1 || playerThirdValue > 9) {
            throw new IllegalArgumentException("Invalid baccarat total");
        }
        // The -1 sentinel means the Player stood, and then the Banker draws on 0 to 5 like the
        // Player.
        if (playerThirdValue < 0) return total <= 5;
        return switch (total) {
            case 0, 1, 2 -> true;
            case 3 -> playerThirdValue != 8;
            case 4 -> playerThirdValue >= 2 && playerThirdValue <= 7;
            case 5 -> playerThirdValue >= 4 && playerThirdValue <= 7;
            case 6 -> playerThirdValue == 6 || playerThirdValue == 7;
            default -> false;
        };
    }

    /** Deals from a shuffled eight-deck shoe. The caller supplies indices below the given bound. */
    public static Hand deal(IntUnaryOperator random) {
        List<Integer> shoe = new ArrayList<>(8 * 52);
        for (int i = 0; i < 8 * 52; i++) shoe.add(i % 52);
        // This is a Fisher-Yates shuffle. Each step asks for an index in 0..i, so
        // random.applyAsInt(n) must return a value below n, and an out-of-range index throws.
        for (int i = shoe.size() - 1; i > 0; i--) {
            int j = random.applyAsInt(i + 1);
            if (j < 0 || j > i) throw new IllegalArgumentException("Invalid random index");
            int card = shoe.get(i);
            shoe.set(i, shoe.get(j));
            shoe.set(j, card);
        }

        List<Integer> player = new ArrayList<>(3);
        List<Integer> banker = new ArrayList<>(3);
        player.add(shoe.get(0)); banker.add(shoe.get(1));
        player.add(shoe.get(2)); banker.add(shoe.get(3));
        int index = 4;
        int playerTotal = total(player), bankerTotal = total(banker);
        // A natural 8 or 9 on either side ends the round with no third cards.
        if (playerTotal < 8 && bankerTotal < 8) {
            // third stays -1 when the Player stands on 6 or 7, which bankerDraws reads as "Player
            // stood".
            int third = -1;
            if (playerTotal <= 5) {
                int card = shoe.get(index++);
                player.add(card);
                third = value(card);
            }
            // index is 5 if the Player drew and 4 otherwise, so the Banker takes the next unused
            // card.
            if (bankerDraws(bankerTotal, third)) banker.add(shoe.get(index));
        }
        return new Hand(player, banker);
    }

    public static int payout(Hand hand, int selection, int wager) {
        if (selection < 0 || selection > 2 || wager < 0 || (wager & 1) != 0) {
            throw new IllegalArgumentException("Baccarat requires a valid side and an even wager");
        }
        int winner = hand.winner();
        // On a tie, a Tie bet returns nine times the wager, while Player and Banker bets get their
        // stake back.
        if (winner == TIE) return selection == TIE ? Math.multiplyExact(wager, MAX_MULTIPLIER) : wager;
        if (winner != selection) return 0;
        // A Banker win on a total of 6 returns 1.5x, so a wager of 10 returns 15.
        if (winner == BANKER && hand.bankerTotal() == 6) return wager + wager / 2;
        // Any other win returns double, so 10 returns 20; multiplyExact throws instead of
        // overflowing.
        return Math.multiplyExact(wager, 2);
    }

    public record Hand(List<Integer> player, List<Integer> banker) {
        /**
         * The lists are copied, so later changes to the caller's lists never alter the Hand.
         */
        public Hand {
            player = List.copyOf(player);
            banker = List.copyOf(banker);
        }

        public int playerTotal() { return BaccaratRules.total(player); }
        public int bankerTotal() { return BaccaratRules.total(banker); }
        public int winner() {
            return playerTotal() == bankerTotal() ? TIE : playerTotal() > bankerTotal() ? PLAYER : BANKER;
        }
    }
}
