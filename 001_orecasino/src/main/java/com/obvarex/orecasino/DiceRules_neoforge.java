/*
 * Scores one roll against a chosen category, with SEVEN paying 5 times the wager and LOW or HIGH
 * paying 2 times.
 */
package com.obvarex.orecasino;

/** Single-roll Dice rules: bet on the sum of two dice being low, seven or high. */
public final class DiceRules_neoforge {
    public static final int LOW = 0;
    public static final int SEVEN = 1;
    public static final int HIGH = 2;
    public static final int MAX_MULTIPLIER = 5;

    private DiceRules_neoforge() {}

    /**
     * Sums 2 to 6 are LOW, 7 is SEVEN and 8 to 12 are HIGH; faces outside 1..6 throw.
     */
    public static int category(int first, int second) {
        if (first < 1 || first > 6 || second < 1 || second > 6) {
            throw new IllegalArgumentException("Dice must be between one and six");
        }
        int sum = first + second;
        return sum < 7 ? LOW : sum == 7 ? SEVEN : HIGH;
    }

    public static int multiplier(int selection) {
        if (selection < LOW || selection > HIGH) {
            throw new IllegalArgumentException("Invalid dice selection");
        }
        return selection == SEVEN ? MAX_MULTIPLIER : 2;
    }

    /**
     * Checks the selection and the dice, then pays wager times multiplier on a match and 0
     * otherwise: 10 on SEVEN with 3 and 4 returns 50, and multiplyExact throws ArithmeticException
     * on overflow.
     */
    public static int payout(int first, int second, int selection, int wager) {
        if (wager < 0) throw new IllegalArgumentException("Negative wager");
        int multiplier = multiplier(selection);
        return category(first, second) == selection
                ? Math.multiplyExact(wager, multiplier) : 0;
    }
}
