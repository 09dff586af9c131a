/*
 * Builds procedural vertex geometry for nine physical casino machine models. build clears a
 * reusable Mesh, turns elapsed time and duration into a 0-to-1 progress, runs the builder chosen
 * by kind, then adds that game's title. Every builder composes the same few primitives: rotated
 * boxes, flat quads and bitmap glyphs made of tiny boxes. All of them feed Mesh.vertex, so the
 * output is a flat list of colored four-vertex quads. Game state arrives as small ints plus an int
 * array whose meaning depends on kind, and reads past the array's end come back as zero.
 */
package com.obvarex.orecasino.client;

import java.util.Arrays;

/** Procedural geometry for the physical casino machine models. */
public final class CasinoPhysicalMesh {
    /**
     * Ore Hunt board size, a 4 by 4 grid, with tile bits taken from the low 16 bits of the dug and
     * target masks.
     */
    public static final int ORE_TILES = 16;

    private static final float PI = (float) Math.PI;
    private static final float TAU = 2.0F * PI;

    /**
     * Palette entries are 0xRRGGBB with no alpha; Mesh.vertex adds full opacity and shade scales
     * each channel.
     */
    private static final int GOLD = 0xE4BB58;
    private static final int BRASS = 0x9D712D;
    private static final int WOOD = 0x82502C;
    private static final int DARK = 0x252A2C;
    private static final int IVORY = 0xF6EACE;
    private static final int RED = 0xB72F39;
    private static final int GREEN = 0x32A86E;
    private static final int BLUE = 0x376B98;

    /** 3x5 glyphs, top row in the highest bits. */
    private static final int[] DIGITS = {
            0b111_101_101_101_111, 0b010_010_010_010_010,
            0b111_001_111_100_111, 0b111_001_111_001_111,
            0b101_101_111_001_001, 0b111_100_111_001_111,
            0b111_100_111_101_111, 0b111_001_001_001_001,
            0b111_101_111_101_111, 0b111_101_111_001_111
    };

    /**
     * Seven 7x7 slot symbols, one string per row from the top, with '1' marking a filled pixel;
     * the index is the symbol mod 7 and also selects ICON_COLORS.
     */
    private static final String[][] ICONS = {
            {"0001000", "0011100", "0111110", "1111111", "1111111", "0111110", "0011100"},
            {"0000000", "0011110", "0111111", "1111111", "1111110", "0111000", "0000000"},
            {"0000000", "0111110", "1111111", "1101011", "1111111", "0111110", "0000000"},
            {"0011100", "0111110", "1111111", "1110111", "1111111", "0111110", "0011100"},
            {"0000100", "0001100", "0011000", "0011000", "0110000", "1100000", "1000000"},
            {"0001000", "0011100", "0111110", "1111111", "1111111", "0111110", "0011100"},
            {"0011100", "0011100", "1111111", "0011100", "0011100", "0111110", "0100010"}
    };

    private static final int[] ICON_COLORS = {
            0xC8473E, 0xB67B37, 0x68B94E, 0x318B91,
            0xEDBE47, 0xF3C742, 0xC6A151
    };
    /**
     * Body color per derby lane, indexed by lane 0 to 3.
     */
    private static final int[] CART_COLORS = {0xB6BDC0, 0xB67C3D, 0x747A78, 0xBD3C36};
    /**
     * Indexed by rank minus one; "10" is the only two-character rank, and card draws it at reduced
     * size.
     */
    private static final String[] RANKS = {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
    /**
     * 5x5 suit pips indexed by (value / 13) mod 4; suits 1 and 2 are inked red, 0 and 3 dark.
     */
    private static final String[][] SUITS = {
            {"00100", "01110", "11111", "10101", "00100"},
            {"01010", "11111", "11111", "01110", "00100"},
            {"00100", "01110", "11111", "01110", "00100"},
            {"00100", "01110", "10101", "11111", "00100"}
    };
    /**
     * Indexed by top value minus one, these give the front and right faces; dieFace derives the
     * other three as 7 minus these, since opposite faces sum to 7.
     */
    private static final int[] DIE_FRONT = {2, 6, 2, 2, 1, 2};
    private static final int[] DIE_RIGHT = {3, 3, 6, 1, 3, 4};

    public static final float CARD_ASPECT = 0.7F;
    /**
     * Scale on a card's length axis and on the matching axis of its rank and pip pixels; poker
     * cards stand upright, so that axis is y, while table cards lie flat, so it is z.
     */
    private static final float POKER_PLANE_SCALE = 0.47457626F;
    private static final float TABLE_PLANE_SCALE = 1.501377F;

    private CasinoPhysicalMesh() {
    }

    /**
     * Growable vertex buffer reused across builds: positions are packed as x,y,z triples and each
     * vertex has one ARGB color, with only the first count entries valid. Growth replaces both
     * arrays, so hold the Mesh rather than the arrays across build calls.
     */
    public static final class Mesh {
        /**
         * Hard cap, and exceeding it throws with the mesh left partly filled; a box costs 24
         * vertices, so the cap equals 1024 boxes.
         */
        public static final int MAX_VERTICES = 24_576;
        public float[] xyz = new float[12288];
        public int[] colors = new int[4096];
        public int count;

        /**
         * Resets count only; old data is overwritten by later vertices and capacity is kept.
         */
        public void clear() {
            count = 0;
        }

        private void vertex(float x, float y, float z, int rgb) {
            if (count >= MAX_VERTICES) {
                throw new IllegalStateException("Physical casino mesh budget exceeded");
            }
            // Doubles capacity up to the cap: 4096, 8192, 16384, then 24576 rather than 32768.
            if (count >= colors.length) {
                int capacity = Math.min(MAX_VERTICES, colors.length * 2);
                xyz = Arrays.copyOf(xyz, capacity * 3);
                colors = Arrays.copyOf(colors, capacity);
            }
            // Rejects NaN or infinite coordinates, so a bad size or angle throws instead of
            // writing a broken vertex.
            if (!Float.isFinite(x) || !Float.isFinite(y) || !Float.isFinite(z)) {
                throw new IllegalArgumentException("Nonfinite physical vertex");
            }
            int o = count * 3;
            xyz[o] = x;
            xyz[o + 1] = y;
            xyz[o + 2] = z;
            // Forces alpha to 0xFF; palette ints carry none, and shade drops any top byte.
            colors[count++] = 0xFF00_0000 | rgb;
        }

        /** FNV-style hash over the position bits and colors of every vertex. */
        public long signature() {
            // Uses the 64-bit FNV offset basis and prime; mixing in raw float bits makes the hash
            // depend on vertex order and exact bit patterns, so 0.0 and -0.0 differ.
            long hash = 0xcbf29ce484222325L;
            for (int i = 0; i < count; i++) {
                int o = i * 3;
                hash = (hash ^ Float.floatToIntBits(xyz[o])) * 0x100000001b3L;
                hash = (hash ^ Float.floatToIntBits(xyz[o + 1])) * 0x100000001b3L;
                hash = (hash ^ Float.floatToIntBits(xyz[o + 2])) * 0x100000001b3L;
                hash = (hash ^ colors[i]) * 0x100000001b3L;
            }
            return hash;
        }
    }

    /**
     * Maps a machine path to the kind used by build and indexedX; unknown paths give 0, for which
     * build emits nothing.
     */
    public static int kindFor(String path) {
        if ("slot_machine".equals(path)) return 1;
        if ("blackjack_machine".equals(path)) return 2;
        if ("roulette_machine".equals(path)) return 3;
        if ("derby_machine".equals(path)) return 4;
        if ("ore_hunt_machine".equals(path)) return 5;
        if ("dice_machine".equals(path)) return 6;
        if ("baccarat_machine".equals(path)) return 7;
        if ("poker_machine".equals(path)) return 8;
        if ("treasure_shuffle_machine".equals(path)) return 9;
        return 0;
    }

    /**
     * Returns 1 for a non-positive duration or a non-finite age, otherwise age/duration clamped to
     * 0..1; for example, age 10 with duration 40 gives 0.25, and age 50 gives 1.
     */
    public static float progress(float age, int duration) {
        return duration <= 0 ? 1F : clamp(Float.isFinite(age) ? age / duration : 1F);
    }

    public static float clamp(float value) {
        return Math.max(0F, Math.min(1F, value));
    }

    /**
     * Smoothstep 3v² − 2v³ on the clamped input: 0.5 stays 0.5, 0.25 becomes 0.15625, and the
     * slope is zero at both ends, so motions ease in and out.
     */
    private static float smooth(float value) {
        value = clamp(value);
        return value * value * (3F - 2F * value);
    }

    /**
     * Any index outside the array yields 0, so short value arrays act as zero-filled.
     */
    private static int val(int[] values, int i) {
        return i >= 0 && i < values.length ? values[i] : 0;
    }

    /**
     * Reel r settles at progress 0.70 + 0.12r (0.70, 0.82, 0.94), so reels stop in index order.
     * The spin term (1−p)² × TAU × (4+r) is whole turns at p=0 and zero at p=1, leaving −symbol ×
     * TAU/7, which brings facet number symbol to angle 0 at the drum's front.
     */
    public static float reelAngle(int symbol, int reel, float progress) {
        float end = 0.70F + 0.12F * reel;
        float p = clamp(progress / end);
        float inverse = 1F - p;
        return -Math.floorMod(symbol, 7) * TAU / 7F + inverse * inverse * TAU * (4 + reel);
    }

    /**
     * Lane winner mod 4 finishes at 1; the other lanes fall short by their mod-4 distance from it,
     * ending at 0.765, 0.74 or 0.715. With winner 2, lane 3 ends at 0.765 and lane 1 at 0.715. The
     * sin(progress·PI) factor zeroes the wobble at both ends, so start and finish positions are
     * exact.
     */
    public static float racePosition(int lane, int winner, float progress, int sequence) {
        float end = lane == Math.floorMod(winner, 4)
                ? 1F
                : 0.79F - 0.025F * Math.floorMod(lane - winner, 4);
        float wobble = 0.035F * (float) Math.sin(progress * PI * (3 + lane) + sequence * 0.31F)
                * (float) Math.sin(progress * PI);
        return clamp(progress * end + wobble);
    }

    /**
     * Face indices follow box face order: 0 top, 1 bottom, 2 front (−z), 3 back, 4 left (−x), 5
     * right (+x); the top is clamped to 1..6. For value 1 the faces read 1, 6, 2, 5, 4, 3.
     */
    public static int dieFace(int value, int face) {
        int top = Math.max(1, Math.min(6, value));
        int front = DIE_FRONT[top - 1];
        int right = DIE_RIGHT[top - 1];
        return switch (Math.floorMod(face, 6)) {
            case 0 -> top;
            case 1 -> 7 - top;
            case 2 -> front;
            case 3 -> 7 - front;
            case 4 -> 7 - right;
            default -> right;
        };
    }

    /**
     * Items run toward lower x from a per-kind start, for example slot reels at 0.73, 0.50 and
     * 0.27; ore columns repeat every four tiles. Kinds 2 and 7 center the hand on 0.5 with spacing
     * min(0.12, 0.62/count), so three cards sit at 0.62, 0.50 and 0.38, and six are spaced 0.1033
     * apart.
     */
    public static float indexedX(int kind, int index, int count) {
        return switch (kind) {
            case 1 -> 0.73F - 0.23F * index;
            case 4 -> 0.7775F - 0.185F * index;
            case 6 -> 0.62F - 0.24F * index;
            case 8 -> 0.784F - 0.142F * index;
            case 9 -> 0.80F - 0.30F * index;
            case 5 -> 0.76F - Math.floorMod(index, 4) * 0.17333333F;
            case 2, 7 -> 0.5F - (index - (count - 1) * 0.5F)
                    * Math.min(0.12F, 0.62F / Math.max(1, count));
            default -> 0.5F;
        };
    }

    /**
     * Row is index/4 after wrapping to 0..15, giving z 0.75, 0.5767, 0.4033 and 0.23; together
     * with indexedX kind 5 this fills the grid row by row.
     */
    public static float oreZ(int index) {
        return 0.75F - Math.floorMod(index, ORE_TILES) / 4 * 0.17333333F;
    }

    /**
     * Nonzero only in phase 2. With more than six ticks the lid opens over the final six: duration
     * 20 at progress 0.85 is tick 17, three ticks into that window, giving smooth(0.5) = 0.5.
     */
    public static float treasureOpening(int phase, float progress, int duration) {
        if (phase != 2) return 0F;
        if (duration > 6) return smooth((progress * duration - (duration - 6)) / 6F);
        return smooth(progress);
    }

    /**
     * Motion reaches 1 once progress is 0.4 past the delay. In an initial deal each index adds
     * 0.08, scaled so the last card's delay is at most 0.48: with count 4, card 2 waits 0.16 and
     * lands at 0.56; with count 11, card 10 lands at 0.88.
     */
    public static float cardProgress(float progress, int index, int count, boolean initial) {
        float delay = initial ? 0.08F * index * Math.min(1F, 6F / Math.max(1, count - 1)) : 0F;
        return smooth((progress - delay) * 2.5F);
    }

    public static float cardPlaneScale(boolean poker) {
        return poker ? POKER_PLANE_SCALE : TABLE_PLANE_SCALE;
    }

    /**
     * Length is width × scale / 0.7, so a 0.090 table card is about 0.193 long and a 0.108 poker
     * card about 0.0732 tall.
     */
    public static float cardLength(float width, boolean poker) {
        return width * cardPlaneScale(poker) / CARD_ASPECT;
    }

    /**
     * resolved needs a positive sequence and a positive duration, phase or result; otherwise games
     * draw idle poses such as face-down cards, still dice and carts at the start line. Ore ignores
     * resolved. selection is the poker hold mask or the treasure guess.
     */
    public static void build(Mesh out, int kind, int phase, int result, int selection,
                             int[] values, float elapsed, int duration, int sequence) {
        out.clear();
        float p = progress(elapsed, duration);
        boolean resolved = sequence > 0 && (duration > 0 || phase > 0 || result > 0);
        switch (kind) {
            case 1 -> slots(out, values, p, resolved);
            case 2 -> cards(out, values, p, resolved, false, phase, duration);
            case 3 -> roulette(out, val(values, 0), p, resolved, sequence);
            case 4 -> derby(out, val(values, 0), p, resolved, sequence);
            case 5 -> ore(out, phase, val(values, 0), val(values, 1), p);
            case 6 -> dice(out, val(values, 0), val(values, 1), p, resolved);
            case 7 -> cards(out, values, p, resolved, true, phase, duration);
            case 8 -> poker(out, values, selection, p, resolved);
            case 9 -> treasure(out, phase, val(values, 0), selection, p, resolved, duration);
            default -> {
            }
        }
        // Titles go on after the game geometry; front titles stand upright at the given z, while
        // the blackjack and baccarat titles lie flat at height 0.734.
        if (kind == 1) label(out, "JACKPOT", 0.5F, 0.885F, 0.063F, 0.019F, 0.008F, GOLD, true);
        if (kind == 8) label(out, "DRAW POKER", 0.5F, 0.885F, 0.063F, 0.015F, 0.008F, GOLD, true);
        if (kind == 4) label(out, "MINECART DERBY", 0.5F, 0.925F, 0.883F, 0.0105F, 0.0075F, IVORY, true);
        if (kind == 5) label(out, "ORE HUNT", 0.5F, 0.940F, 0.882F, 0.015F, 0.009F, GOLD, true);
        if (kind == 9) label(out, "TREASURE", 0.5F, 0.830F, 0.883F, 0.0105F, 0.009F, GOLD, true);
        if (kind == 2) label(out, "BLACKJACK", 0.5F, 0.734F, 0.220F, 0.012F, 0.012F, GOLD, false);
        if (kind == 7) label(out, "BACCARAT", 0.5F, 0.734F, 0.220F, 0.013F, 0.012F, GOLD, false);
    }

    /**
     * Scales each 8-bit channel with truncation and drops any alpha byte; every factor used here
     * is at most 1, so no channel spills into its neighbor. For example, 0x9D = 157 at factor 0.54
     * becomes 84.
     */
    private static int shade(int rgb, float factor) {
        return ((int) (((rgb >> 16) & 0xFF) * factor) << 16)
                | ((int) (((rgb >> 8) & 0xFF) * factor) << 8)
                | (int) ((rgb & 0xFF) * factor);
    }

    /**
     * Rotates the local offset by pitch about the x axis, then by yaw about the vertical axis,
     * then adds the center; die pips and slot icons repeat this math so they stay attached to
     * their rotated parent.
     */
    private static void point(Mesh mesh, float cx, float cy, float cz, float x, float y, float z,
                              float cosYaw, float sinYaw, float cosPitch, float sinPitch, int color) {
        float y1 = y * cosPitch - z * sinPitch;
        float z1 = y * sinPitch + z * cosPitch;
        mesh.vertex(cx + x * cosYaw + z1 * sinYaw, cy + y1,
                cz - x * sinYaw + z1 * cosYaw, color);
    }

    /**
     * Face indices are 0 +y, 1 −y, 2 −z, 3 +z, 4 −x, 5 +x. Opposite faces list their corners in
     * mirrored order, so each pair winds in opposite senses when seen from one side.
     */
    private static void face(Mesh mesh, float cx, float cy, float cz, float hx, float hy, float hz,
                             int face, float cosYaw, float sinYaw, float cosPitch, float sinPitch, int color) {
        for (int i = 0; i < 4; i++) {
            float x = 0F;
            float y = 0F;
            float z = 0F;
            if (face == 0) {
                x = i < 2 ? -hx : hx;
                y = hy;
                z = i == 0 || i == 3 ? -hz : hz;
            }
            if (face == 1) {
                x = i < 2 ? -hx : hx;
                y = -hy;
                z = i == 0 || i == 3 ? hz : -hz;
            }
            if (face == 2) {
                x = i < 2 ? -hx : hx;
                y = i == 0 || i == 3 ? -hy : hy;
                z = -hz;
            }
            if (face == 3) {
                x = i < 2 ? hx : -hx;
                y = i == 0 || i == 3 ? -hy : hy;
                z = hz;
            }
            if (face == 4) {
                x = -hx;
                y = i == 0 || i == 3 ? -hy : hy;
                z = i < 2 ? hz : -hz;
            }
            if (face == 5) {
                x = hx;
                y = i == 0 || i == 3 ? -hy : hy;
                z = i < 2 ? -hz : hz;
            }
            point(mesh, cx, cy, cz, x, y, z, cosYaw, sinYaw, cosPitch, sinPitch, color);
        }
    }

    private static void box(Mesh mesh, float cx, float cy, float cz, float sx, float sy, float sz, int color) {
        box(mesh, cx, cy, cz, sx, sy, sz, 0F, 0F, color);
    }

    /**
     * Makes 24 vertices. Fixed per-face shading stands in for lighting: top at full brightness,
     * bottom 0.54, z faces 0.88, x faces 0.72.
     */
    private static void box(Mesh mesh, float cx, float cy, float cz, float sx, float sy, float sz,
                            float yaw, float pitch, int color) {
        float cosYaw = (float) Math.cos(yaw);
        float sinYaw = (float) Math.sin(yaw);
        float cosPitch = (float) Math.cos(pitch);
        float sinPitch = (float) Math.sin(pitch);
        for (int f = 0; f < 6; f++) {
            face(mesh, cx, cy, cz, sx / 2F, sy / 2F, sz / 2F, f, cosYaw, sinYaw,
                    cosPitch, sinPitch, shade(color, f == 0 ? 1F : f == 1 ? 0.54F : f < 4 ? 0.88F : 0.72F));
        }
    }

    /**
     * Flat, unshaded, axis-aligned quad of 4 vertices, used for markings lying on a surface.
     */
    private static void top(Mesh mesh, float cx, float y, float cz, float sx, float sz, int color) {
        mesh.vertex(cx - sx / 2F, y, cz - sz / 2F, color);
        mesh.vertex(cx - sx / 2F, y, cz + sz / 2F, color);
        mesh.vertex(cx + sx / 2F, y, cz + sz / 2F, color);
        mesh.vertex(cx + sx / 2F, y, cz - sz / 2F, color);
    }

    /**
     * Like top, but the quad is turned by yaw about the vertical axis using the same rotation as
     * point.
     */
    private static void segment(Mesh mesh, float cx, float y, float cz, float sx, float sz,
                                float yaw, int color) {
        float cosYaw = (float) Math.cos(yaw);
        float sinYaw = (float) Math.sin(yaw);
        for (int i = 0; i < 4; i++) {
            float x = i == 0 || i == 1 ? -sx / 2F : sx / 2F;
            float z = i == 0 || i == 3 ? -sz / 2F : sz / 2F;
            mesh.vertex(cx + x * cosYaw + z * sinYaw, y,
                    cz - x * sinYaw + z * cosYaw, color);
        }
    }

    /**
     * Value wraps mod 10 and bit 14 − 3·row − column holds each pixel. left is the middle column's
     * x. With front, pixels are thin boxes in the x-y plane with row 2 at height top; otherwise
     * they are flat quads at y = top, with row 0 at the lowest z.
     */
    private static void digit(Mesh mesh, int value, float left, float top, float z, float pixel,
                              int color, boolean front) {
        int pattern = DIGITS[Math.floorMod(value, 10)];
        for (int row = 0; row < 5; row++) {
            for (int column = 0; column < 3; column++) {
                if ((pattern & (1 << (14 - row * 3 - column))) == 0) continue;
                if (front) {
                    box(mesh, left + (column - 1) * pixel, top + (2 - row) * pixel, z,
                            pixel * 0.88F, pixel * 0.88F, 0.0012F, color);
                } else {
                    top(mesh, left + (column - 1) * pixel, top, z + (row - 2) * pixel,
                            pixel * 0.88F, pixel * 0.88F, color);
                }
            }
        }
    }

    /**
     * Uses the same 3x5 layout as DIGITS; any other character, including space and lowercase,
     * gives 0 and leaves a blank cell.
     */
    private static int letter(char c) {
        if (c >= '0' && c <= '9') return DIGITS[c - '0'];
        return switch (c) {
            case 'A' -> 0b010_101_111_101_101;
            case 'B' -> 0b110_101_110_101_110;
            case 'C' -> 0b011_100_100_100_011;
            case 'D' -> 0b110_101_101_101_110;
            case 'E' -> 0b111_100_110_100_111;
            case 'F' -> 0b111_100_110_100_100;
            case 'G' -> 0b011_100_101_101_011;
            case 'H' -> 0b101_101_111_101_101;
            case 'I' -> 0b111_010_010_010_111;
            case 'J' -> 0b001_001_001_101_010;
            case 'K' -> 0b101_101_110_101_101;
            case 'L' -> 0b100_100_100_100_111;
            case 'M' -> 0b101_111_111_101_101;
            case 'N' -> 0b101_111_111_111_101;
            case 'O' -> 0b010_101_101_101_010;
            case 'P' -> 0b110_101_110_100_100;
            case 'Q' -> 0b010_101_101_111_011;
            case 'R' -> 0b110_101_110_101_101;
            case 'S' -> 0b011_100_010_001_110;
            case 'T' -> 0b111_010_010_010_010;
            case 'U' -> 0b101_101_101_101_111;
            case 'V' -> 0b101_101_101_101_010;
            case 'W' -> 0b101_101_111_111_101;
            case 'X' -> 0b101_101_010_101_101;
            case 'Y' -> 0b101_101_010_010_010;
            case 'Z' -> 0b111_001_010_100_111;
            default -> 0;
        };
    }

    /**
     * Each character takes four cells, three pixels plus a gap, so the text is 4n − 1 cells wide
     * and centered on centerX. Characters run toward lower x, matching indexedX. pixel sizes cells
     * horizontally and depth sizes them on the other axis. "JACKPOT" at 0.019 spans 27 cells and
     * starts at x 0.7565.
     */
    private static void label(Mesh mesh, String text, float centerX, float top, float z,
                              float pixel, float depth, int color, boolean front) {
        float left = centerX + (text.length() * 4 - 1) * pixel / 2F;
        for (int character = 0; character < text.length(); character++) {
            int pattern = letter(text.charAt(character));
            for (int row = 0; row < 5; row++) {
                for (int column = 0; column < 3; column++) {
                    if ((pattern & (1 << (14 - row * 3 - column))) == 0) continue;
                    float x = left - (character * 4 + column) * pixel;
                    if (front) {
                        box(mesh, x, top + (2 - row) * depth, z, pixel * 0.86F,
                                depth * 0.86F, 0.001F, color);
                    } else {
                        top(mesh, x, top, z + (2 - row) * depth, pixel * 0.86F, depth * 0.86F, color);
                    }
                }
            }
        }
    }

    /**
     * Token made of a square base yawed 45° with a smaller ivory square on top.
     */
    private static void chip(Mesh mesh, float cx, float y, float cz, int color) {
        float yaw = TAU / 8F;
        box(mesh, cx, y, cz, 0.055F, 0.012F, 0.055F, yaw, 0F, color);
        box(mesh, cx, y + 0.0065F, cz, 0.035F, 0.002F, 0.035F, yaw, 0F, IVORY);
    }

    /**
     * Three drums of radius 0.145 around an x-parallel axle at y 0.650, z 0.245. Idle reels rest
     * showing the symbol equal to their index; resolved reels take symbols from values[0..2] and
     * spin with p.
     */
    private static void slots(Mesh mesh, int[] values, float p, boolean resolved) {
        for (int reel = 0; reel < 3; reel++) {
            float cx = indexedX(1, reel, 3);
            float cy = 0.650F;
            float cz = 0.245F;
            float angle = reelAngle(resolved ? val(values, reel) : reel, reel, resolved ? p : 1F);
            for (int facet = 0; facet < 7; facet++) {
                // Angle 0 is the lowest z, which is the drum's front; y and z trace the axle
                // circle by sine and cosine.
                float a = angle + facet * TAU / 7F;
                float cosine = (float) Math.cos(a);
                float sine = (float) Math.sin(a);
                // Only facets on the front half of the drum, with cosine at least 0.05, are built.
                if (cosine < 0.05F) continue;
                float y = cy + 0.145F * sine;
                float z = cz - 0.145F * cosine;
                // Pitched by its own angle so the facet lies tangent to the drum.
                box(mesh, cx, y, z, 0.205F, 0.140F, 0.014F, 0F, a, IVORY);
                icon(mesh, facet, cx, y, z, a);
            }
        }
    }

    /**
     * Each set pixel becomes a thin box, placed along the facet by row and 0.008 outward along its
     * normal, just past the facet's 0.007 half thickness, using point's pitch math. Column 3 is
     * centered and columns run toward lower x. Rows darken 3.5% each, down to 0.79 on the bottom
     * row.
     */
    private static void icon(Mesh mesh, int symbol, float cx, float cy, float cz, float angle) {
        symbol = Math.floorMod(symbol, 7);
        String[] rows = ICONS[symbol];
        int color = ICON_COLORS[symbol];
        float sinAngle = (float) Math.sin(angle);
        float cosAngle = (float) Math.cos(angle);
        float pixel = 0.0145F;
        for (int row = 0; row < 7; row++) {
            for (int column = 0; column < 7; column++) {
                if (rows[row].charAt(column) != '1') continue;
                float localY = (3 - row) * pixel;
                box(mesh, cx - (column - 3) * pixel,
                        cy + localY * cosAngle + 0.008F * sinAngle,
                        cz + localY * sinAngle - 0.008F * cosAngle,
                        pixel * 0.96F, pixel * 0.96F, 0.002F, 0F, angle,
                        shade(color, 1F - row * 0.035F));
            }
        }
    }

    /**
     * Nineteen pockets lie on a ring of radius 0.225: pocket 0 green, odd pockets red, even
     * pockets dark, each with a gold divider offset by half. The wheel turns (1−p)² × 2.5 turns
     * and stops at 0 when p is 1; idle wheels sit at 0 with no ball.
     */
    private static void roulette(Mesh mesh, int winner, float p, boolean resolved, int seed) {
        float inverse = 1F - p;
        float wheel = resolved ? inverse * inverse * TAU * 2.5F : 0F;
        for (int pocket = 0; pocket < 19; pocket++) {
            float a = wheel + pocket * TAU / 19F;
            float half = 0.14881228F;
            float cosine = (float) Math.cos(a);
            float sine = (float) Math.sin(a);
            float radius = 0.225F;
            int color = pocket == 0 ? GREEN : pocket % 2 == 1 ? RED : DARK;
            box(mesh, 0.5F + sine * radius, 0.748F, 0.5F + cosine * radius, 0.062F, 0.018F, 0.090F, a, 0F, color);
            box(mesh, 0.5F + (float) Math.sin(a + half) * 0.235F, 0.760F,
                    0.5F + (float) Math.cos(a + half) * 0.235F, 0.007F, 0.022F, 0.090F, a + half, 0F, GOLD);
        }
        // Hub built from square boxes yawed in PI/8 steps, alternating wood and brass.
        for (int spoke = 0; spoke < 16; spoke++) {
            float yaw = spoke * PI / 8F;
            box(mesh, 0.5F, 0.756F, 0.5F, 0.200F, 0.034F, 0.200F, yaw, 0F,
                    spoke % 2 == 0 ? WOOD : BRASS);
        }
        box(mesh, 0.5F, 0.794F, 0.5F, 0.045F, 0.055F, 0.045F, TAU / 8F, 0F, GOLD);
        if (resolved) {
            // The ball trails the winning pocket's current angle by (1−p)² × 5 turns. At p = 1 its
            // angle and radius 0.225 + 0.030·sin(p·PI) both match the pocket, and midway the
            // radius peaks at 0.255. Height bounces through 13 half-waves, damped by 1−p, and
            // rests at 0.779.
            float target = Math.floorMod(winner, 19) * TAU / 19F + wheel;
            float a = target - inverse * inverse * TAU * 5F;
            float radius = 0.225F + 0.030F * (float) Math.sin(p * PI);
            box(mesh, 0.5F + (float) Math.sin(a) * radius,
                    0.779F + 0.018F * (float) Math.abs(Math.sin(p * PI * 13F)) * inverse,
                    0.5F + (float) Math.cos(a) * radius, 0.031F, 0.031F, 0.031F, 0F, 0F, IVORY);
        }
    }

    /**
     * Lanes sit at x 0.7775, 0.5925, 0.4075 and 0.2225, and carts move along z from 0.200 to 0.790
     * by racePosition; idle carts stay at 0.200. Lanes 1 to 3 add a cargo on top of the shared
     * wheels, body, floor and walls.
     */
    private static void derby(Mesh mesh, int winner, float p, boolean resolved, int seed) {
        int[] colors = CART_COLORS;
        for (int lane = 0; lane < 4; lane++) {
            float cx = indexedX(4, lane, 4);
            float z = 0.200F + 0.590F * (resolved ? racePosition(lane, winner, p, seed) : 0F);
            for (int side = -1; side <= 1; side += 2) {
                box(mesh, cx + side * 0.047F, 0.746F, z, 0.018F, 0.025F, 0.105F, DARK);
            }
            box(mesh, cx, 0.780F, z, 0.130F, 0.055F, 0.115F, colors[lane]);
            box(mesh, cx, 0.810F, z, 0.105F, 0.012F, 0.086F, DARK);
            box(mesh, cx - 0.054F, 0.825F, z, 0.018F, 0.045F, 0.115F, colors[lane]);
            box(mesh, cx + 0.054F, 0.825F, z, 0.018F, 0.045F, 0.115F, colors[lane]);
            box(mesh, cx, 0.825F, z - 0.050F, 0.105F, 0.045F, 0.015F, colors[lane]);
            box(mesh, cx, 0.825F, z + 0.050F, 0.105F, 0.045F, 0.015F, colors[lane]);
            if (lane == 1) {
                box(mesh, cx, 0.845F, z, 0.082F, 0.066F, 0.072F, WOOD);
                box(mesh, cx, 0.847F, z - 0.037F, 0.012F, 0.022F, 0.005F, GOLD);
            }
            if (lane == 2) {
                box(mesh, cx, 0.845F, z, 0.082F, 0.066F, 0.072F, 0x6D7374);
                box(mesh, cx, 0.841F, z - 0.037F, 0.034F, 0.025F, 0.005F, 0xD27B35);
            }
            if (lane == 3) {
                box(mesh, cx, 0.845F, z, 0.082F, 0.066F, 0.072F, RED);
                box(mesh, cx, 0.850F, z - 0.037F, 0.080F, 0.018F, 0.005F, IVORY);
            }
        }
    }

    /**
     * Negative values draw a blue back with three stripes. Otherwise rank = value mod 13 + 1 and
     * suit = (value / 13) mod 4, so 25 is rank 13, "K", of red suit 1. Poker cards stand in the
     * x-y plane with sz as height, while table cards lie flat with sz along z.
     */
    private static void card(Mesh mesh, int value, float cx, float y, float cz, float sx, float sz, boolean poker) {
        boolean back = value < 0;
        int color = back ? BLUE : IVORY;
        if (poker) box(mesh, cx, y, cz, sx, sz, 0.007F, color);
        else box(mesh, cx, y, cz, sx, 0.007F, sz, color);
        if (back) {
            for (int stripe = -1; stripe <= 1; stripe++) {
                if (poker) box(mesh, cx + stripe * sx * 0.21F, y, cz - 0.004F,
                        sx * 0.06F, sz * 0.80F, 0.001F, 0x7AABBF);
                else top(mesh, cx + stripe * sx * 0.21F, y + 0.004F, cz, sx * 0.06F, sz * 0.80F, 0x7AABBF);
            }
            return;
        }
        int rank = Math.floorMod(value, 13) + 1;
        int suit = Math.floorMod(value / 13, 4);
        int ink = suit == 1 || suit == 2 ? RED : DARK;
        float unit = sx * 0.11F;
        // "10" is drawn at 60% cell size to keep it narrow.
        float rankUnit = RANKS[rank - 1].length() > 1 ? unit * 0.60F : unit;
        float rankDepth = rankUnit * cardPlaneScale(poker);
        if (poker) label(mesh, RANKS[rank - 1], cx + sx * 0.20F, y + sz * 0.22F, cz - 0.0045F,
                rankUnit, rankDepth, ink, true);
        else label(mesh, RANKS[rank - 1], cx + sx * 0.20F, y + 0.0045F, cz + sz * 0.22F,
                rankUnit, rankDepth, ink, false);
        float pip = sx * 0.085F;
        float pipDepth = pip * cardPlaneScale(poker);
        for (int row = 0; row < 5; row++) {
            for (int column = 0; column < 5; column++) {
                if (SUITS[suit][row].charAt(column) != '1') continue;
                if (poker) box(mesh, cx - (column - 2) * pip, y - sz * 0.17F + (2 - row) * pipDepth,
                        cz - 0.005F, pip * 0.96F, pipDepth * 0.96F, 0.001F, ink);
                else top(mesh, cx - (column - 2) * pip, y + 0.005F, cz - sz * 0.17F + (2 - row) * pipDepth,
                        pip * 0.96F, pipDepth * 0.96F, ink);
            }
        }
    }

    /**
     * values[0] and values[1] hold the card counts of hands 0 and 1, capped at 11 for blackjack or
     * 3 for baccarat. Cards start at index 4, with eleven or three slots per hand. Each dealt card
     * slides from (0.790, 0.250) to z 0.380 or 0.650, lifting along a 0.025 arc.
     */
    private static void cards(Mesh mesh, int[] values, float p, boolean resolved,
                              boolean baccarat, int detail, int duration) {
        if (!resolved) {
            card(mesh, -2, 0.5F, 0.738F, 0.400F, 0.090F, cardLength(0.090F, false), false);
            card(mesh, -2, 0.5F, 0.739F, 0.590F, 0.090F, cardLength(0.090F, false), false);
            return;
        }
        for (int player = 0; player < 2; player++) {
            int shown = Math.max(0, Math.min(baccarat ? 3 : 11, val(values, player)));
            // In blackjack detail 1, a lone dealer card gets a face-down value −2 appended after
            // it.
            boolean hiddenDealerCard = !baccarat && player == 1 && detail == 1 && shown == 1;
            if (hiddenDealerCard) shown++;
            for (int index = 0; index < shown; index++) {
                int packed = hiddenDealerCard && index == shown - 1
                        ? -2
                        : val(values, (baccarat ? 4 + player * 3 : 4 + player * 11) + index);
                // −1 marks an empty slot and draws nothing; other negative values draw a card
                // back.
                if (packed == -1) continue;
                // An initial deal (duration 40, at most two cards in hand 0, detail not 2)
                // staggers every card; otherwise only a hand's newest card animates under the
                // listed detail and duration pairs, and the rest stay at motion 1.
                boolean initialCard = duration == 40 && val(values, 0) <= 2 && detail != 2;
                boolean newCard = initialCard
                        || (player == 0 && val(values, 0) > 2
                        && (detail == 1 || detail == 3 && duration == 12) && index == shown - 1)
                        || (player == 1 && (detail == 2 || detail == 3 && duration == 14)
                        && shown > 2 && index == shown - 1);
                float motion = newCard ? cardProgress(p, index, shown, initialCard) : 1F;
                if (baccarat) {
                    // Deal order: first cards 1 and 2, second cards 3 and 4, hand 0's third card
                    // 5, and hand 1's third card 6 if hand 0 drew a third, else 5. Card n moves
                    // during ticks 8n to 8n+6, so at duration 48 card 3 moves from p 0.5 to p
                    // 0.625.
                    int sequence = index < 2 ? index * 2 + player + 1
                            : player == 0 ? 5 : val(values, 0) >= 3 ? 6 : 5;
                    motion = duration <= 0 ? 1F : smooth((p * duration - sequence * 8) / 6F);
                }
                float endX = indexedX(baccarat ? 7 : 2, index, shown);
                float x = 0.790F + (endX - 0.790F) * motion;
                float z = 0.250F + ((0.380F + player * 0.270F) - 0.250F) * motion;
                // Each later card sits 0.0008 higher so overlapping cards stack in order.
                card(mesh, packed, x, 0.738F + index * 0.0008F
                        + 0.025F * (float) Math.sin(motion * PI), z, 0.090F, cardLength(0.090F, false), false);
            }
        }
        chip(mesh, 0.200F, 0.737F, 0.540F, RED);
        chip(mesh, 0.800F, 0.737F, 0.540F, BLUE);
    }

    /**
     * held is a bitmask in which bit i keeps card i. When resolved, unheld cards start 0.012 low
     * and rise into place, staggered by 0.07 per card, and held cards get a gold marker beneath
     * them; idle hands show five backs.
     */
    private static void poker(Mesh mesh, int[] values, int held, float p, boolean resolved) {
        for (int card = 0; card < 5; card++) {
            float effective = resolved && (held & (1 << card)) == 0 ? smooth((p - 0.07F * card) * 2.3F) : 1F;
            int value = resolved ? val(values, card) : -2;
            card(mesh, value, indexedX(8, card, 5), 0.650F + (1F - effective) * 0.012F,
                    0.079F, 0.108F, cardLength(0.108F, true), true);
            if (resolved && (held & (1 << card)) != 0) {
                box(mesh, indexedX(8, card, 5), 0.600F, 0.078F, 0.078F, 0.006F, 0.006F, GOLD);
            }
        }
    }

    /**
     * The cube tumbles by (1−p) × (2+index) turns of yaw and 3 turns of pitch, ending unrotated.
     * Pips sit ±0.037 from each face center, using bit % 3 and bit / 3 as the two axes, and 0.066
     * from the cube's center, just outside its 0.065 half size.
     */
    private static void die(Mesh mesh, int face, float cx, float y, float cz, float inverse, int index) {
        float yaw = inverse * TAU * (2 + index);
        float pitch = inverse * TAU * 3F;
        box(mesh, cx, y, cz, 0.130F, 0.130F, 0.130F, yaw, pitch, IVORY);
        float cosPitch = (float) Math.cos(pitch);
        float sinPitch = (float) Math.sin(pitch);
        float cosYaw = (float) Math.cos(yaw);
        float sinYaw = (float) Math.sin(yaw);
        for (int local = 0; local < 6; local++) {
            int value = dieFace(face, local);
            // Layouts: 1 is the center, 2 and 3 are diagonals, 4 is the corners, 5 is corners plus
            // center, and 6 is two lines of three.
            int pattern = value == 1 ? 0b000_010_000
                    : value == 2 ? 0b100_000_001
                    : value == 3 ? 0b100_010_001
                    : value == 4 ? 0b101_000_101
                    : value == 5 ? 0b101_010_101 : 0b101_101_101;
            for (int bit = 0; bit < 9; bit++) {
                if ((pattern & (1 << bit)) == 0) continue;
                float u = (bit % 3 - 1) * 0.037F;
                float v = (bit / 3 - 1) * 0.037F;
                float x = local < 4 ? u : local == 4 ? -0.066F : 0.066F;
                float localY = local == 0 ? 0.066F : local == 1 ? -0.066F : v;
                float localZ = local < 2 ? v : local == 2 ? -0.066F : local == 3 ? 0.066F : u;
                float y1 = localY * cosPitch - localZ * sinPitch;
                float z1 = localY * sinPitch + localZ * cosPitch;
                box(mesh, cx + x * cosYaw + z1 * sinYaw, y + y1, cz - x * sinYaw + z1 * cosYaw,
                        local >= 4 ? 0.002F : 0.016F, local < 2 ? 0.002F : 0.016F,
                        local == 2 || local == 3 ? 0.002F : 0.016F, yaw, pitch, DARK);
            }
        }
    }

    /**
     * Dice sit at x 0.62 and 0.38 and show values[0] and values[1]. Hop and drift scale with 1−p,
     * so resolved dice land on their base spots at p = 1; idle dice use inverse 0 and stay still.
     */
    private static void dice(Mesh mesh, int first, int second, float p, boolean resolved) {
        float inverse = resolved ? 1F - p : 0F;
        for (int die = 0; die < 2; die++) {
            float baseX = indexedX(6, die, 2);
            float cx = baseX + (float) Math.sin(p * PI * 5F + die) * inverse * 0.035F;
            float cz = 0.480F + (float) Math.sin(p * PI * 4F + die) * inverse * 0.090F;
            float y = 0.795F + (float) Math.abs(Math.sin(p * PI * 5F)) * inverse * 0.085F;
            die(mesh, die == 0 ? first : second, cx, y, cz, inverse, die);
        }
        chip(mesh, 0.300F, 0.737F, 0.760F, RED);
        chip(mesh, 0.500F, 0.737F, 0.760F, GREEN);
        chip(mesh, 0.700F, 0.737F, 0.760F, BLUE);
    }

    /**
     * A tile is revealed when its dug bit is set or detail is at least 2. From detail 2, target
     * tiles show a red crystal with a gold nugget. Revealed tiles rise 0.018 by smooth(p) and show
     * a crystal, while the others show only a small grey marker.
     */
    private static void ore(Mesh mesh, int detail, int dug, int target, float p) {
        dug &= 0xFFFF;
        target &= 0xFFFF;
        for (int tile = 0; tile < ORE_TILES; tile++) {
            float cx = indexedX(5, tile, ORE_TILES);
            float cz = oreZ(tile);
            boolean revealed = (dug & (1 << tile)) != 0 || detail >= 2;
            boolean targetVisible = detail >= 2 && (target & (1 << tile)) != 0;
            float lift = revealed ? 0.018F * smooth(p) : 0F;
            box(mesh, cx, 0.743F + lift, cz, 0.145F, 0.030F, 0.145F,
                    revealed ? 0x40765C : 0x495153);
            if (!revealed && !targetVisible) {
                top(mesh, cx, 0.759F, cz, 0.044F, 0.044F, 0x76817B);
                continue;
            }
            int crystal = targetVisible ? 0xB74038 : 0x57CC9D;
            box(mesh, cx, 0.765F + lift, cz, 0.045F, 0.025F, 0.045F, TAU / 8F, 0F, crystal);
            if (targetVisible) box(mesh, cx, 0.784F + lift, cz, 0.013F, 0.014F, 0.013F, GOLD);
        }
    }

    /**
     * Chests sit at x 0.80, 0.50 and 0.20. While shuffling, each circles its base twice with a
     * radius of 0.10·sin(p·PI), phases a third of a turn apart, and returns to its base at the
     * end. Only the chest numbered opened gets a lid angle.
     */
    private static void treasure(Mesh mesh, int detail, int opened, int guess, float p,
                                 boolean resolved, int duration) {
        // Shuffle runs in detail 1, or in detail 2 when duration exceeds six ticks, and stops once
        // p reaches 1.
        boolean moving = resolved && p < 1F && (detail == 1 || detail == 2 && duration > 6);
        for (int chest = 0; chest < 3; chest++) {
            float baseX = indexedX(9, chest, 3);
            float z = 0.490F;
            if (moving) {
                float wave = (float) Math.sin(p * TAU * 2F + chest * TAU / 3F)
                        * (float) Math.sin(p * PI);
                baseX += wave * 0.10F;
                z += (float) Math.cos(p * TAU * 2F + chest * TAU / 3F) * (float) Math.sin(p * PI) * 0.10F;
            }
            box(mesh, baseX, 0.801F, z, 0.185F, 0.085F, 0.140F, WOOD);
            box(mesh, baseX - 0.077F, 0.804F, z, 0.012F, 0.087F, 0.144F, BRASS);
            box(mesh, baseX + 0.077F, 0.804F, z, 0.012F, 0.087F, 0.144F, BRASS);

            float opening = opened == chest ? treasureOpening(detail, p, duration) : 0F;
            float angle = -opening * PI * 0.45F;
            float lidWidth = 0.189F;
            float lidDepth = 0.144F;
            float hingeY = 0.849F;
            float hingeZ = z + 0.071F;
            // The lid center swings on a 0.071 circle about the hinge: closed, it sits at hinge
            // height over the chest center; fully open (0.45·PI), it sits about 0.070 higher and
            // 0.060 toward the hinge.
            float lidY = hingeY + (float) Math.sin(-angle) * 0.071F;
            float lidZ = hingeZ - (float) Math.cos(angle) * 0.071F;
            box(mesh, baseX, lidY, lidZ, lidWidth, 0.035F, lidDepth, 0F, -angle, 0xAA7340);
            box(mesh, baseX, 0.820F, z - 0.073F, 0.024F, 0.033F, 0.009F, GOLD);
            // A gem appears once the lid is past half open.
            if (opening > 0.5F) box(mesh, baseX, 0.844F, z, 0.049F, 0.046F, 0.049F, TAU / 8F, 0F, 0x63D1A2);
            // The guessed chest gets a gold chip that follows its x at a fixed z of 0.720.
            if (resolved && guess == chest) chip(mesh, baseX, 0.736F, 0.720F, GOLD);
        }
    }
}
