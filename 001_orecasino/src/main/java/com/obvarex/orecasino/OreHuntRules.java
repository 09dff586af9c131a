/*
 * Pure, stateless rules for a 16-tile mine-reveal game. board places the mines as a random 16-bit
 * mask, and valid checks that mask against a mask of revealed tiles. payout prices a cash-out from
 * the count of safe reveals, using the ratio of binomial counts, a house edge and a 16x cap.
 * nextSafeChance gives the odds that the next pick is safe. mines and edge clamp raw settings into
 * the ranges the other methods accept.
 */
package com.obvarex.orecasino;

import java.util.function.IntUnaryOperator;

public final class OreHuntRules {
	public static final int TILES = 16;
	public static final int MAX_MULTIPLIER = 16;
	public static final int[] MINES = {2, 4, 6};

	private OreHuntRules() {}

	/**
	 * Risk is clamped to 0..2 before indexing MINES, so risk 7 gives 6 mines and risk -1 gives 2.
	 */
	public static int mines(int risk) {
		return MINES[Math.max(0, Math.min(2, risk))];
	}
	/**
	 * payout calls this again on its own edge argument, so an out-of-range edge can never push the
	 * factor (100 - edge) above 100 or below 75.
	 */
	public static int edge(int percent) {
		return Math.max(0, Math.min(25, percent));
	}
	/**
	 * The result stays exact because each step's product is divisible by i. The largest value is
	 * C(16,8) = 12870, well within long.
	 */
	public static long choose(int n, int k) {
		// Because payout requires revealed <= 16 - mines, its denominator choose(16 - mines,
		// revealed) never falls into this zero case.
		if (k < 0 || k > n || n < 0 || n > TILES) return 0;
		long value = 1;
		// Loops only min(k, n-k) times by symmetry, so choose(16,15) runs once and gives 16.
		for (int i = 1; i <= Math.min(k, n - k); i++) value = value * (n - i + 1) / i;
		return value;
	}
	/**
	 * This is the fair payout scaled by (100 - edge)% and capped at 16x the wager. For example,
	 * wager 10, 2 mines, 1 reveal and edge 5 give 10*95*16 / (100*14) = 15200/1400 = 10, rounded
	 * down.
	 */
	public static int payout(int wager, int mines, int revealed, int edge) {
		if (wager < 1 || wager > 64 || mines < 1 || mines >= TILES
			|| revealed < 0 || revealed > TILES - mines)
			throw new IllegalArgumentException("Invalid Ore Hunt paytable input");

		// Zero reveals returns the stake before any division.
		if (revealed == 0) return wager;
		// choose(16,r)/choose(16-m,r) is the inverse of the chance that r picks all miss m mines;
		// the products stay in long, as 64*100*12870 shows.
		long numerator = (long) wager * (100 - edge(edge)) * choose(TILES, revealed);
		long denominator = 100L * choose(TILES - mines, revealed);
		// Example: wager 10, 6 mines, 5 reveals, edge 5 gives 10*95*4368 / (100*252) = 164, and
		// the cap cuts it to 160.
		return (int) Math.min(wager * (long) MAX_MULTIPLIER, numerator / denominator);
	}
	/**
	 * This is a partial Fisher-Yates shuffle, so random.applyAsInt(b) must return 0..b-1. The
	 * result has exactly mines bits set among the low 16.
	 */
	public static int board(int mines, IntUnaryOperator random) {
		if (mines < 1 || mines >= TILES) throw new IllegalArgumentException("Invalid TNT count");
		int[] tiles = new int[TILES];
		for (int i = 0; i < TILES; i++) tiles[i] = i;
		int mask = 0;
		for (int i = 0; i < mines; i++) {
			// j is drawn from i..15, and the swap moves the chosen tile into the done prefix, so
			// no tile is picked twice.
			int j = i + random.applyAsInt(TILES - i);
			if (j < i || j >= TILES) throw new IllegalArgumentException("Random draw out of bounds");
			int tile = tiles[j];
			tiles[j] = tiles[i];
			tiles[i] = tile;
			// Tile indexes are 0..15, so each mine sets a distinct low bit.
			mask |= 1 << tile;
		}
		return mask;
	}
	public static boolean valid(int mines, int board, int reveals) {
		// Both masks must fit in 16 bits, the board must hold exactly mines bits, and no revealed
		// tile may be a mine.
		return (board & ~0xFFFF) == 0 && (reveals & ~0xFFFF) == 0 && Integer.bitCount(board) == mines
			&& (board & reveals) == 0;
	}
	public static double nextSafeChance(int mines, int reveals) {
		// Here reveals is a count, not a mask: remaining safe tiles over remaining hidden tiles,
		// e.g. 2 mines and 0 reveals gives 14*100/16 = 87.5.
		return (TILES - mines - reveals) * 100D / (TILES - reveals);
	}
}
