/*
 * Settles a three-chest pick. payout checks the pick, the treasure index and the wager range, then
 * returns three times the wager on a match and 0 otherwise. validCommitment accepts only those two
 * outcomes for a given wager.
 */
package com.obvarex.orecasino;

/** Three-chest Treasure Shuffle: one hidden winner, 3× on the only correct pick. */
public final class TreasureShuffleRules_neoforge {
    public static final int CHESTS = 3, MAX_MULTIPLIER = CHESTS;
    private TreasureShuffleRules_neoforge() {}
    public static boolean validPick(int pick) { return pick >= 0 && pick < CHESTS; }
    public static int payout(int pick, int treasure, int wager) {
        // Capping the wager at Integer.MAX_VALUE / 3 keeps wager * 3 from overflowing.
        if (!validPick(pick) || !validPick(treasure) || wager <= 0 || wager > Integer.MAX_VALUE / MAX_MULTIPLIER) throw new IllegalArgumentException("Invalid Treasure Shuffle round");
        return pick == treasure ? wager * MAX_MULTIPLIER : 0;
    }
    public static boolean validCommitment(int payout, int wager) {
        // For a wager of 10, only a payout of 0 or 30 is accepted.
        return wager > 0 && wager <= Integer.MAX_VALUE / MAX_MULTIPLIER && (payout == 0 || payout == wager * MAX_MULTIPLIER);
    }
}
