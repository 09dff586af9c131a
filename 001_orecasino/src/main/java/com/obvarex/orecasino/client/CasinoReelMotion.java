package com.obvarex.orecasino.client;

/** Reel spin timing: fixed travel with a constant-deceleration stop. */
final class CasinoReelMotion {
    private CasinoReelMotion() {}

    /** Reel position in symbols at the given elapsed time; later reels stop later. */
    static float position(int symbol, int index, float elapsed, float duration, int symbolCount) {
        int target = Math.floorMod(symbol, symbolCount);
        // Each later reel stops 7 units later. For duration 40, reels 0, 1 and 2 stop at 26, 33
        // and 40.
        float stop = duration - 14 + 7 * index;
        // The check is negated so that a NaN stop also snaps straight to the target.
        if (!(stop > 0) || !Float.isFinite(elapsed) || !Float.isFinite(stop)) return target;
        // Staggered start symbols; whole turns clamped to 1..6.
        int start = Math.floorMod(index * 2, symbolCount);
        int cycles = Math.max(1, Math.min(6, Math.round(stop / symbolCount / 3F)));
        // start + travel is congruent to target, but the result is not reduced modulo symbolCount.
        int travel = cycles * symbolCount + Math.floorMod(target - start, symbolCount);
        float t = Math.max(0, Math.min(1, elapsed / stop));
        // Constant speed until the final brake window, then constant deceleration to rest.
        float brakeWindow = .45F;
        float coast = 1 - brakeWindow;
        float remaining = Math.max(0, 1 - t);
        // At t = 0.55 both branches give 0.55 with speed 1, so both position and speed are
        // continuous. At t = 1 the path is 0.775, which the divisor scales to exactly 1.
        float path = t <= coast ? t : coast + brakeWindow / 2
            - remaining * remaining / (2 * brakeWindow);
        return start + travel * (path / (coast + brakeWindow / 2));
    }
}
