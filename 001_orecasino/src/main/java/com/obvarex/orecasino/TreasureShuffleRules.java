/*
 * Checks and pays a pick among three chests: a correct pick pays three times the stake and a miss
 * pays nothing.
 */
package com.obvarex.orecasino;

public final class TreasureShuffleRules {
    public static final int CHESTS = 3, MAX_MULTIPLIER = 3;

    private TreasureShuffleRules() {}

    public static boolean validPick(int chest) {
        return chest >= 0 && chest < CHESTS;
    }

    public static int payout(int pick, int treasure, int stake) {
        // Capping the stake at Integer.MAX_VALUE / 3 keeps stake * 3 from overflowing.
        if (!validPick(pick) || !validPick(treasure) || stake <= 0 || stake > Integer.MAX_VALUE / MAX_MULTIPLIER)
            throw new IllegalArgumentException("Invalid Treasure Shuffle round");
        return pick == treasure ? stake * MAX_MULTIPLIER : 0;
    }

    public static boolean validCommitment(int payout, int wager) {
        // A wager of 10 accepts only a payout of 0 or 30.
        return wager > 0 && wager <= Integer.MAX_VALUE / MAX_MULTIPLIER
                && (payout == 0 || payout == wager * MAX_MULTIPLIER);
    }
}
