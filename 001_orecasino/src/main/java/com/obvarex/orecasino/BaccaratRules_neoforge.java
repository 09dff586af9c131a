/*
 * Deals and settles one baccarat round on card indices 0–51. deal shuffles an eight-copy shoe
 * using a caller-supplied index source and draws by the natural and third-card rules in
 * bankerDraws. It returns an immutable Hand_neoforge, whose winner and totals payout then uses to
 * price a wager on one side. Everything is static and no state is kept.
 */
package com.obvarex.orecasino;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntUnaryOperator;

public final class BaccaratRules_neoforge {
    /**
     * PLAYER, BANKER and TIE serve both as winner() results and as payout selections;
     * MAX_MULTIPLIER is the return factor for a winning tie bet.
     */
    public static final int PLAYER = 0, BANKER = 1, TIE = 2, MAX_MULTIPLIER = 9;
    private BaccaratRules_neoforge() {}

    public record Hand_neoforge(List<Integer> player, List<Integer> banker) {
        public Hand_neoforge { player = List.copyOf(player); banker = List.copyOf(banker); }
        public int playerTotal() { return total(player); }
        public int bankerTotal() { return total(banker); }
        /**
         * Equality is tested first, so 7 against 7 is a TIE however many cards each side holds.
         */
        public int winner() { return playerTotal() == bankerTotal() ? TIE : playerTotal() > bankerTotal() ? PLAYER : BANKER; }
    }

    public static int value(int card) {
        if (card < 0 || card >= 52) throw new IllegalArgumentException("Invalid card");
        // Rank runs 1–13 within each block of 13 indices, and ranks 10–13 count 0. For example,
        // card 22 gives 22 % 13 + 1 = 10, so value 0, and card 5 gives 6.
        int rank = card % 13 + 1;
        return rank >= 10 ? 0 : rank;
    }
    public static int total(List<Integer> cards) {
        int total = 0;
        for (int card : cards) total += value(card);
        // Only the last digit counts: a 7 and an 8 make 15 and score 5.
        return total % 10;
    }
    // A playerThirdValue of -1 means the player stood on two cards.
    public static boolean bankerDraws(int total, int playerThirdValue) {
        if (total < 0 || total > 9 || playerThirdValue < -1 || playerThirdValue > 9) {
            throw new IllegalArgumentException("Invalid baccarat total");
        }
        // With no player third card, the banker draws on 0–5 and stands on 6–7.
        if (playerThirdValue == -1) return total <= 5;
        // Otherwise the player's third-card value decides. For example, a banker 4 draws against
        // 2–7 and stands against 0, 1, 8 or 9, while a banker on 7 or more always stands.
        return switch (total) {
            case 0, 1, 2 -> true;
            case 3 -> playerThirdValue != 8;
            case 4 -> playerThirdValue >= 2 && playerThirdValue <= 7;
            case 5 -> playerThirdValue >= 4 && playerThirdValue <= 7;
            case 6 -> playerThirdValue == 6 || playerThirdValue == 7;
            default -> false;
        };
    }

    public static Hand_neoforge deal(IntUnaryOperator random) {
        List<Integer> shoe = new ArrayList<>(416);
        for (int i = 0; i < 416; i++) shoe.add(i % 52);
        for (int i = shoe.size() - 1; i > 0; i--) {
            // This is a Fisher–Yates shuffle from the back: the operator gets the bound i + 1 and
            // must return a slot in 0..i, or the deal throws before any hand exists.
            int j = random.applyAsInt(i + 1);
            if (j < 0 || j > i) throw new IllegalArgumentException("Invalid random index");
            int card = shoe.get(i);
            shoe.set(i, shoe.get(j));
            shoe.set(j, card);
        }
        List<Integer> player = new ArrayList<>(3), banker = new ArrayList<>(3);
        player.add(shoe.get(0)); banker.add(shoe.get(1)); player.add(shoe.get(2)); banker.add(shoe.get(3));
        int playerTotal = total(player), bankerTotal = total(banker), index = 4, third = -1;
        // A natural 8 or 9 on either side ends the round with two cards each.
        if (playerTotal < 8 && bankerTotal < 8) {
            // The player draws on 0–5. third stays -1 when the player stands, which bankerDraws
            // reads as standing, and index moves on so the banker takes slot 5 rather than slot 4.
            if (playerTotal <= 5) { int card = shoe.get(index++); player.add(card); third = value(card); }
            if (bankerDraws(bankerTotal, third)) banker.add(shoe.get(index));
        }
        return new Hand_neoforge(player, banker);
    }

    public static int payout(Hand_neoforge hand, int selection, int wager) {
        // The wager must be even so that wager / 2 is exact in the banker-six case.
        if (selection < PLAYER || selection > TIE || wager < 0 || (wager & 1) != 0) {
            throw new IllegalArgumentException("Baccarat requires a valid side and an even wager");
        }
        int winner = hand.winner();
        // A tie pays 9× on a TIE bet and refunds the stake on side bets; multiplyExact throws on
        // overflow instead of wrapping.
        if (winner == TIE) return selection == TIE ? Math.multiplyExact(wager, MAX_MULTIPLIER) : wager;
        if (winner != selection) return 0;
        // A banker win on six returns 1.5×, so a wager of 10 yields 10 + 5 = 15; every other
        // winning bet returns double.
        if (winner == BANKER && hand.bankerTotal() == 6) return wager + wager / 2;
        return Math.multiplyExact(wager, 2);
    }
}
