/*
 * Rasterizes a roulette wheel as one-pixel-high color spans around a center point. The constructor
 * classifies each pixel of the disc once as rim, hub or sector pixel. draw rebuilds a run-length
 * list of same-colored spans only when the rotation changes, then passes each span to the caller's
 * Fill.
 */
package com.obvarex.orecasino.client;

import java.util.Arrays;

final class RouletteWheelRaster {
    private static final double TURN = Math.PI * 2.0;
    private final int radius;
    /**
     * fixed holds rim and hub colors; a zero entry marks a sector pixel, whose color comes from
     * its stored angle.
     */
    private final int[] segments, palette, start, end, fixed;
    /**
     * Each run takes four ints: left x, exclusive right x, y offset from center, and color.
     */
    private int[] runs;
    private final double[] angles;
    private int used;
    /**
     * NaN equals nothing, so the first draw always rebuilds.
     */
    private double cachedRotation = Double.NaN;

    static RouletteWheelRaster player(int[] segments) {
        return new RouletteWheelRaster(25, 2, 36, 0xFFAC8D59, 0xFFE1C083, segments,
                0xFFB84F40, 0xFF17241F, 0xFF559568);
    }

    static RouletteWheelRaster spectator(int[] segments) {
        return new RouletteWheelRaster(44, 3, 100, 0xFFAD8E58, 0xFFE6C785, segments,
                0xFFB64C40, 0xFF17241F, 0xFF4F9867);
    }

    private RouletteWheelRaster(int radius, int rim, int hubSquared, int rimColor, int hubColor, int[] segments,
            int... palette) {
        this.radius = radius; this.segments = segments.clone(); this.palette = palette;
        int side = radius * 2 + 1; start = new int[side]; end = new int[side];
        fixed = new int[side * side]; angles = new double[side * side]; runs = new int[side * 32];
        int innerRim = (radius - rim) * (radius - rim);
        for (int row = 0; row < side; row++) {
            // Half width is the floored chord of the circle; for radius 25 the top row, y = -25,
            // gets half width 0, a single pixel.
            int y = row - radius, halfWidth = (int) Math.sqrt(radius * radius - y * y);
            start[row] = -halfWidth; end[row] = halfWidth;
            for (int x = -halfWidth; x <= halfWidth; x++) {
                int distance = x * x + y * y, index = row * side + radius + x;
                if (distance > innerRim) fixed[index] = rimColor;
                else if (distance < hubSquared) fixed[index] = hubColor;
                else angles[index] = Math.atan2(y, x);
            }
        }
    }

    void draw(int centerX, int centerY, double rotation, Fill fill) {
        if (rotation != cachedRotation) { rebuild(rotation); cachedRotation = rotation; }
        for (int i = 0; i < used; i += 4) {
            int y = centerY + runs[i + 2];
            fill.span(centerX + runs[i], y, centerX + runs[i + 1], y + 1, runs[i + 3]);
        }
    }

    private void rebuild(double rotation) {
        used = 0; int side = start.length;
        for (int row = 0; row < side; row++) {
            int first = start[row], color = colorAt(row * side + radius + first, rotation);
            for (int x = first + 1; x <= end[row]; x++) {
                int next = colorAt(row * side + radius + x, rotation);
                // A color change at x closes the run just before x, so right edges are exclusive.
                if (next != color) { addRun(first, x, row - radius, color); first = x; color = next; }
            }
            addRun(first, end[row] + 1, row - radius, color);
        }
    }

    private int colorAt(int index, double rotation) {
        if (fixed[index] != 0) return fixed[index];
        double angle = angles[index] - rotation;
        // Wraps the angle into [0, TURN), so -0.5 becomes TURN - 0.5.
        angle -= Math.floor(angle / TURN) * TURN;
        int sector = (int) (angle * segments.length / TURN);
        // Rounding can give an angle just below TURN a sector equal to the length, which wraps to
        // sector 0.
        return palette[segments[sector == segments.length ? 0 : sector]];
    }

    private void addRun(int start, int end, int y, int color) {
        // The buffer starts with room for 8 runs per row and doubles when full.
        if (used == runs.length) runs = Arrays.copyOf(runs, runs.length * 2);
        runs[used++] = start; runs[used++] = end; runs[used++] = y; runs[used++] = color;
    }

    @FunctionalInterface interface Fill { void span(int left, int top, int right, int bottom, int color); }
}
