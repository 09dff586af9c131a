/*
 * Rasterises a rotating segmented disc into horizontal colour runs. The constructor classifies
 * each pixel of a (2·radius+1) square once: rim and hub pixels get a fixed colour, and the rest
 * store their polar angle. draw rebuilds the runs only when the rotation changes, then passes each
 * one-pixel-tall run to a Fill_neoforge callback offset by the centre. Each segments entry indexes
 * the palette varargs.
 */
package com.obvarex.orecasino.client;

import java.util.Arrays;

/**
 * Converts polar wheel segments into horizontal draw-call runs.
 *
 * <p>The per-pixel geometry is precomputed once per instance. Rasterisation only
 * recalculates the rotation and compresses adjacent pixels with equal colours
 * into spans.</p>
 */
final class RouletteWheelRaster_neoforge {
    private static final double TURN = Math.PI * 2D;
    private final int radius; private final int[] segments; private final int[] palette;
    private final int[] start; private final int[] end; private final int[] fixed;
    /**
     * Runs are stored flat, four ints each: start x, exclusive end x, row offset from centre and
     * colour, and used counts ints, not runs. cachedRotation starts as NaN, which compares unequal
     * to every value, so the first draw always rebuilds.
     */
    private final double[] angles; private int[] runs; private int used; private double cachedRotation = Double.NaN;

    static RouletteWheelRaster_neoforge player(int[] segments) {
        return new RouletteWheelRaster_neoforge(25, 2, 36, 0xFFAC8D59, 0xFFE1C083, segments, 0xFFB84F40, 0xFF17241F, 0xFF559568);
    }
    static RouletteWheelRaster_neoforge spectator(int[] segments) {
        return new RouletteWheelRaster_neoforge(44, 3, 100, 0xFFAD8E58, 0xFFE6C785, segments, 0xFFB64C40, 0xFF17241F, 0xFF4F9867);
    }
    private RouletteWheelRaster_neoforge(int radius, int rim, int hub, int rimColor, int hubColor, int[] segments, int... palette) {
        this.radius = radius; this.segments = segments.clone(); this.palette = palette;
        int dimension = radius * 2 + 1; start = new int[dimension]; end = new int[dimension];
        fixed = new int[dimension * dimension]; angles = new double[dimension * dimension]; runs = new int[dimension * 32];
        int outer = radius * radius; int inner = (radius - rim) * (radius - rim);
        for (int y = 0; y < dimension; y++) {
            // Half-width of the disc on this row: with radius 25 and centreY 7, sqrt(625 − 49) =
            // 24, so the row spans x −24..24.
            int centreY = y - radius; int maxX = (int) Math.sqrt(outer - centreY * centreY);
            start[y] = -maxX; end[y] = maxX;
            for (int x = -maxX; x <= maxX; x++) {
                int distance = x * x + centreY * centreY; int index = y * dimension + radius + x;
                // A zero in fixed marks an angle pixel for colorAt, which relies on the rim and
                // hub colours being non-zero.
                if (distance > inner) fixed[index] = rimColor;
                else if (distance < hub) fixed[index] = hubColor;
                else angles[index] = Math.atan2(centreY, x);
            }
        }
    }
    void draw(int centreX, int centreY, double rotation, Fill_neoforge fill) {
        if (rotation != cachedRotation) { rebuild(rotation); cachedRotation = rotation; }
        for (int run = 0; run < used; run += 4) {
            int y = centreY + runs[run + 2];
            fill.span(centreX + runs[run], y, centreX + runs[run + 1], y + 1, runs[run + 3]);
        }
    }
    private void rebuild(double rotation) {
        used = 0; int dimension = start.length;
        for (int y = 0; y < dimension; y++) {
            int first = start[y]; int firstColor = colorAt(y * dimension + radius + first, rotation);
            for (int x = first + 1; x <= end[y]; x++) {
                int color = colorAt(y * dimension + radius + x, rotation);
                if (color != firstColor) { addRun(first, x, y - radius, firstColor); first = x; firstColor = color; }
            }
            addRun(first, end[y] + 1, y - radius, firstColor);
        }
    }
    private int colorAt(int index, double rotation) {
        if (fixed[index] != 0) return fixed[index];
        double angle = angles[index] - rotation;
        // Wraps into [0, TURN): for −π/2, floor(−0.25) = −1, so TURN is added and the angle
        // becomes 3π/2.
        angle -= Math.floor(angle / TURN) * TURN;
        int segment = (int) (angle * segments.length / TURN);
        // Rounding can make the product land exactly on segments.length, so that index wraps to
        // segment 0.
        if (segment == segments.length) segment = 0;
        return palette[segments[segment]];
    }
    private void addRun(int start, int end, int y, int color) {
        if (used == runs.length) runs = Arrays.copyOf(runs, runs.length * 2);
        runs[used++] = start; runs[used++] = end; runs[used++] = y; runs[used++] = color;
    }
    @FunctionalInterface interface Fill_neoforge { void span(int startX, int startY, int endX, int endY, int color); }
}
