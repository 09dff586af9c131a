package com.obvarex.orecasino;

/** Pure dice rules: seven pays five times the wager, low and high pay one-to-one. */
public final class DiceRules {
    public static final int LOW = 0;
    public static final int SEVEN = 1;
    public static final int HIGH = 2;
    public static final int MAX_MULTIPLIER = 5;

    private DiceRules() {}

    /**
     * Totals 2..6 are LOW, 7 is SEVEN and 8..12 are HIGH; faces outside 1..6 throw.
     */
    public static int category(int first, int second) {
        if (first < 1 || first > 6 || second < 1 || second > 6) {
            throw new IllegalArgumentException("Dice must be between one and six");
        }
        int total = first + second;
        return total < 7 ? LOW : total == 7 ? SEVEN : HIGH;
    }

    /** Total payout for a winning wager, including the original stake. */
    public static int multiplier(int selection) {
        if (selection < LOW || selection > HIGH) {
            throw new IllegalArgumentException("Invalid dice selection");
        }
        // The stake is included: low and high return 2x (even money), seven returns 5x.
        return selection == SEVEN ? MAX_MULTIPLIER : 2;
    }

    public static int payout(int first, int second, int selection, int wager) {
        if (wager < 0) throw new IllegalArgumentException("Negative wager");
        int multiplier = multiplier(selection);
        // Dice and selection are checked even for a zero wager. An overflowing payout throws
        // ArithmeticException; e.g. wager 10 on SEVEN with 3 and 4 returns 50.
        return category(first, second) == selection ? Math.multiplyExact(wager, multiplier) : 0;
    }
}
