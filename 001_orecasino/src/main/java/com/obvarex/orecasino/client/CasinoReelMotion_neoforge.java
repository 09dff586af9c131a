package com.obvarex.orecasino.client;

final class CasinoReelMotion_neoforge {
    private CasinoReelMotion_neoforge() {
    }

    static float position(int result, int reel, float elapsed, float duration, int size) {
        // floorMod keeps negative results in 0..size-1. size must be positive.
        int finalSymbol = Math.floorMod(result, size);

        // The first reel stops 14 ticks before the end; each later reel stops 7 ticks after the previous one.
        float stop = duration - 14 + reel * 7;
        // With no time to spin, or a non-finite time, the reel shows the final symbol at once.
        if (stop <= 0 || !Float.isFinite(elapsed) || !Float.isFinite(stop)) {
            return finalSymbol;
        }

        int base = Math.floorMod(reel * 2, size);
        // The reel makes between one and six full turns before the landing offset.
        int cycles = Math.max(1, Math.min(6, Math.round(stop / size / 3)));
        // The reel ends on base + symbols, which is congruent to finalSymbol modulo size. Example:
        // size 8, reel 1, result 5 and duration 60 give stop 53, two turns, base 2 and
        // symbols 19, so it ends at 21 ≡ 5.
        int symbols = cycles * size + Math.floorMod(finalSymbol - base, size);
        float fraction = Math.max(0, Math.min(1, elapsed / stop));

        // The final 45% eases out so the reel comes to rest smoothly.
        float brake = .45f;
        float fast = 1 - brake;
        float decelerating = Math.max(0, 1 - fraction);
        // Motion is linear up to 0.55, then a quadratic whose slope matches at the join and falls
        // to zero at 1.
        float distance = fraction <= fast
                ? fraction
                : fast + brake / 2 - decelerating * decelerating / (2 * brake);
        // The full distance is 0.55 + 0.225 = 0.775, so dividing by it lands exactly on base +
        // symbols when fraction is 1.
        return base + symbols * (distance / (fast + brake / 2));
    }
}
