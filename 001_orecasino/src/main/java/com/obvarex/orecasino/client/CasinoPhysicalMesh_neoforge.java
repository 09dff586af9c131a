/*
 * Generates the 3D geometry for nine casino table games as coloured quads in one reusable
 * Mesh_neoforge. build clears the mesh, turns elapsed and total ticks into a progress fraction p,
 * and dispatches on the kind number from kindFor to a per-game routine, then adds a title for
 * seven of the kinds. Each routine composes boxes, flat top quads and blocky glyph labels, and
 * every shape ends in Mesh_neoforge.vertex, which stores four vertices per quad with lighting
 * baked into the colour. Nothing is kept between calls except the mesh arrays, and public helpers
 * such as reelAngle, racePosition, indexedX and cardLength expose the same layout maths.
 */
package com.obvarex.orecasino.client;

import java.util.Arrays;

/**
 * Builds the animated table objects of the casino machines as one caller-owned, reusable coloured mesh
 * of quads.
 *
 * <p>Mesh coordinates are in block units.
 */
public final class CasinoPhysicalMesh_neoforge {
    /**
     * Number of ore-hunt tiles, laid out by indexedX and oreZ as a 4-by-4 grid; ore keeps only the
     * low 16 bits of its masks, one bit per tile.
     */
    public static final int ORE_TILES = 16;

    /**
     * Float copies of π and 2π so the angle maths stays in float without a cast at every use.
     */
    private static final float PI = (float) Math.PI;
    private static final float TAU = (float) (Math.PI * 2.0D);

    /** Palette shared by the machine objects. */
    private static final int GOLD = 0xE4BB58;
    private static final int BRASS = 0x9D712D;
    private static final int WOOD = 0x82502C;
    private static final int DARK = 0x252A2C;
    private static final int IVORY = 0xF6EACE;
    private static final int RED = 0xB72F39;
    private static final int GREEN = 0x32A86E;
    private static final int BLUE = 0x376B98;

    /** 3x5 digit bitmaps, top row in the highest bits. */
    private static final int[] DIGITS = {
            0x7B6F, 0x2492, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF,
            0x7249, 0x7BEF, 0x7BCF,
    };

    /** Seven-column, seven-row slot symbol pictures. */
    private static final String[][] ICONS = {
            {"0001000", "0011100", "0111110", "1111111", "1111111", "0111110", "0011100"},
            {"0000000", "0011110", "0111111", "1111111", "1111110", "0111000", "0000000"},
            {"0000000", "0111110", "1111111", "1101011", "1111111", "0111110", "0000000"},
            {"0011100", "0111110", "1111111", "1110111", "1111111", "0111110", "0011100"},
            {"0000100", "0001100", "0011000", "0011000", "0110000", "1100000", "1000000"},
            {"0001000", "0011100", "0111110", "1111111", "1111111", "0111110", "0011100"},
            {"0011100", "0011100", "1111111", "0011100", "0011100", "0111110", "0100010"},
    };

    /**
     * One colour per ICONS entry, at the same index; icon darkens each row of a symbol
     * progressively from this base.
     */
    private static final int[] ICON_COLORS = {
            0xC8473E, 0xB67B37, 0x68B94E, 0x318B91, 0xEDBE47,
            0xF3C742, 0xC6A151,
    };
    /**
     * Body colour for each of the four derby carts, indexed by lane.
     */
    private static final int[] CART_COLORS = {0xB6BDC0, 0xB67C3D, 0x747A78, 0xBD3C36};
    /**
     * Rank text indexed by rank minus one; only "10" has two characters, which makes card shrink
     * its glyph cells to 60%.
     */
    private static final String[] RANKS = {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
    /**
     * Five-by-five pip patterns, one per suit index 0 to 3; card draws suits 1 and 2 in RED and
     * the others in DARK.
     */
    private static final String[][] SUITS = {
            {"00100", "01110", "11111", "10101", "00100"},
            {"01010", "11111", "11111", "01110", "00100"},
            {"00100", "01110", "11111", "01110", "00100"},
            {"00100", "01110", "10101", "11111", "00100"},
    };

    /** Front and right face values of a die for each top value. */
    private static final int[] DIE_FRONT = {2, 6, 2, 2, 1, 2};
    /**
     * Both tables are indexed by top value minus one; dieFace derives the back and left faces as 7
     * minus these, so opposite faces always sum to seven.
     */
    private static final int[] DIE_RIGHT = {3, 3, 6, 1, 3, 4};

    /**
     * Width-to-length ratio of a card; cardLength divides by it, so an unscaled card is 1/0.7
     * times as long as it is wide.
     */
    public static final float CARD_ASPECT = 0.7F;
    /**
     * Factor cardPlaneScale applies to poker cards, which stand upright; it multiplies both the
     * card length and the row height of rank glyphs and pips.
     */
    private static final float POKER_PLANE_SCALE = 0.47457626F;
    /**
     * Same factor for cards lying flat on the blackjack and baccarat tables.
     */
    private static final float TABLE_PLANE_SCALE = 1.501377F;

    /**
     * Only static members; never instantiated.
     */
    private CasinoPhysicalMesh_neoforge() {
    }

    /** Growable coloured vertex mesh plus an FNV-1a signature of its contents. */
    public static final class Mesh_neoforge {
        /**
         * Hard cap on vertices per build: 6,144 quads, or 1,024 six-sided boxes; vertex throws
         * once it is reached.
         */
        public static final int MAX_VERTICES = 24_576;

        /**
         * Three floats per vertex, with starting room for 4,096 vertices so it matches colors;
         * vertex replaces both arrays when it grows them, so references taken before a build can
         * point at the old arrays.
         */
        public float[] xyz = new float[3072 * 4];
        public int[] colors = new int[4096];
        /**
         * Number of valid vertices; only the first count entries of colors (and three times that
         * of xyz) hold current data, and each four consecutive vertices form one quad.
         */
        public int count;

        /** Empties the mesh while retaining its arrays. */
        public void clear() {
            // Data beyond count is left in place rather than zeroed, and the arrays keep whatever
            // size earlier builds grew them to.
            count = 0;
        }

        /** Appends one opaque coloured vertex, doubling both parallel arrays when they are full. */
        private void vertex(float x, float y, float z, int rgb) {
            // Checked before growth, so the arrays never exceed MAX_VERTICES entries; the
            // exception leaves the mesh partly built.
            if (count >= MAX_VERTICES) {
                throw new IllegalStateException("Physical casino mesh budget exceeded");
            }
            // Growth doubles from 4,096 to 8,192 and 16,384, then stops at 24,576 instead of
            // 32,768.
            if (count >= colors.length) {
                int newCount = Math.min(MAX_VERTICES, colors.length * 2);
                xyz = Arrays.copyOf(xyz, newCount * 3);
                colors = Arrays.copyOf(colors, newCount);
            }
            // A rejected vertex leaves count unchanged, though the growth above may already have
            // happened.
            if (!Float.isFinite(x) || !Float.isFinite(y) || !Float.isFinite(z)) {
                throw new IllegalArgumentException("Nonfinite physical vertex");
            }
            int base = count * 3;
            xyz[base] = x;
            xyz[base + 1] = y;
            xyz[base + 2] = z;
            // Forces full alpha; callers pass plain 0xRRGGBB values.
            colors[count++] = 0xFF000000 | rgb;
        }

        /** Signature over exact IEEE float bits and emitted colours. */
        public long signature() {
            // 64-bit FNV-1a offset basis and prime, but each step XORs in a whole 32-bit value,
            // sign-extended to long as Java widens int, rather than one byte. Coordinates enter
            // through their exact bit patterns, so a change in vertex order or a last-bit float
            // difference changes the result.
            long hash = 0xCBF29CE484222325L;
            for (int index = 0; index < count; index++) {
                int base = index * 3;
                hash = (hash ^ Float.floatToIntBits(xyz[base])) * 0x100000001B3L;
                hash = (hash ^ Float.floatToIntBits(xyz[base + 1])) * 0x100000001B3L;
                hash = (hash ^ Float.floatToIntBits(xyz[base + 2])) * 0x100000001B3L;
                hash = (hash ^ colors[index]) * 0x100000001B3L;
            }
            return hash;
        }
    }

    /** Maps a machine block path to its table kind, or 0 for anything else. */
    public static int kindFor(String machineId) {
        // Exact, case-sensitive match on the machine path; a null or unknown id fails every test
        // and yields 0, which build treats as nothing to draw.
        if ("slot_machine".equals(machineId)) {
            return 1;
        }
        if ("blackjack_machine".equals(machineId)) {
            return 2;
        }
        if ("roulette_machine".equals(machineId)) {
            return 3;
        }
        if ("derby_machine".equals(machineId)) {
            return 4;
        }
        if ("ore_hunt_machine".equals(machineId)) {
            return 5;
        }
        if ("dice_machine".equals(machineId)) {
            return 6;
        }
        if ("baccarat_machine".equals(machineId)) {
            return 7;
        }
        if ("poker_machine".equals(machineId)) {
            return 8;
        }
        return "treasure_shuffle_machine".equals(machineId) ? 9 : 0;
    }

    /** Fraction of the animation that has elapsed, saturating at completion. */
    public static float progress(float elapsedTicks, int totalTicks) {
        // A non-positive total means no animation, so completion is reported; a NaN or infinite
        // elapsed value also yields 1, and negative elapsed clamps to 0. Example: 30 of 40 ticks
        // gives 0.75, and 50 of 40 saturates at 1.
        return totalTicks <= 0 ? 1.0F : clamp(Float.isFinite(elapsedTicks) ? elapsedTicks / totalTicks : 1.0F);
    }

    /** Clamps a value to [0, 1]. */
    public static float clamp(float value) {
        // Math.min and Math.max pass NaN through, so NaN comes back as NaN; progress screens
        // non-finite input before it reaches here.
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    /** Smoothstep of the clamped value. */
    private static float smooth(float value) {
        value = clamp(value);
        // Computes 3v² − 2v³, which eases in and out with zero slope at both ends; 0.25 maps to
        // 0.15625 and 0.5 stays 0.5.
        return value * value * (3.0F - 2.0F * value);
    }

    /**
     * Bounds-checked read that treats any missing index as 0; the array itself must not be null,
     * since its length is read.
     */
    private static int val(int[] values, int index) {
        return index >= 0 && index < values.length ? values[index] : 0;
    }

    /** Reel angle decelerating onto the given symbol after several preceding turns. */
    public static float reelAngle(int stop, int reel, float p) {
        // Each reel stops at its own fraction of the animation, 0.70, 0.82 and 0.94 for reels 0 to
        // 2, so they halt in index order. The extra spin of (1−q)²·(4+reel) turns shrinks to zero,
        // leaving −stop·2π/7, which puts sector stop at angle 0, facing front in slots. Example:
        // reel 1 at p = 0.41 has q = 0.5 and 1.25 turns still to go. Starting offsets are whole
        // turns, so p = 0 shows the same orientation as the end.
        float local = 0.70F + 0.12F * reel;
        float q = clamp(p / local);
        float inv = 1.0F - q;
        return -Math.floorMod(stop, 7) * TAU / 7.0F + inv * inv * TAU * (4 + reel);
    }

    /** Cart progress along its lane; the winning lane reaches the end while the others fall short. */
    public static float racePosition(int lane, int winner, float p, int sequence) {
        // The winner's lane ends at 1; the others end shorter by 0.025 per lane counted forward
        // from the winner modulo 4. Example: winner 2, lane 0 gives floorMod(-2, 4) = 2 and a
        // target of 0.74.
        float target = lane == Math.floorMod(winner, 4)
                ? 1.0F
                : 0.79F - 0.025F * Math.floorMod(lane - winner, 4);
        // Weave whose frequency grows with the lane and whose phase shifts with the sequence
        // number, enveloped by sin(pπ) so it vanishes at the start and finish.
        float sway = (float) Math.sin(p * PI * (3 + lane) + sequence * 0.31F) * 0.035F
                * (float) Math.sin(p * PI);
        // Clamping keeps the sway from pushing a cart behind the start or past the end.
        return clamp(p * target + sway);
    }

    /** Value on the given face of a die showing the given value on top. */
    public static int dieFace(int value, int faceId) {
        // Out-of-range top values are clamped to 1..6 and face ids wrapped modulo 6. Face ids
        // follow box side order: 0 top, 1 bottom, 2 the −z face, 3 the +z face, 4 −x, 5 +x.
        // Example: top 3 gives faces 3, 4, 2, 5, 1, 6.
        int v = Math.max(1, Math.min(6, value));
        int front = DIE_FRONT[v - 1];
        int right = DIE_RIGHT[v - 1];
        return switch (Math.floorMod(faceId, 6)) {
            case 0 -> v;
            case 1 -> 7 - v;
            case 2 -> front;
            case 3 -> 7 - front;
            case 4 -> 7 - right;
            default -> right;
        };
    }

    /** Rebuilds the mesh for the given machine kind and animation state. */
    public static void build(Mesh_neoforge out, int kind, int renderState, int result,
                             int pick, int[] stops, float elapsedTicks, int totalTicks, int sequence) {
        // Every call starts from an empty mesh; stops carries per-kind data whose layout each
        // routine defines.
        out.clear();
        float p = progress(elapsedTicks, totalTicks);
        // Sequence 0 means no round yet, and each routine then draws its idle layout; a positive
        // sequence also needs a running animation, a positive render state or a positive result to
        // count as active.
        boolean active = sequence > 0 && (totalTicks > 0 || renderState > 0 || result > 0);
        // Kinds 2 and 7 share cards and differ only in the baccarat flag; kind 0 and unknown kinds
        // leave the mesh empty, with no title either.
        switch (kind) {
            case 1 -> slots(out, stops, p, active);
            case 2 -> cards(out, stops, p, active, false, renderState, totalTicks);
            case 3 -> roulette(out, val(stops, 0), p, active, sequence);
            case 4 -> derby(out, val(stops, 0), p, active, sequence);
            case 5 -> ore(out, renderState, val(stops, 0), val(stops, 1), p);
            case 6 -> dice(out, val(stops, 0), val(stops, 1), p, active);
            case 7 -> cards(out, stops, p, active, true, renderState, totalTicks);
            case 8 -> poker(out, stops, pick, p, active);
            case 9 -> treasure(out, renderState, val(stops, 0), pick, p, active, totalTicks);
            default -> {
            }
        }
        // Titles are added after the objects; roulette and dice get none. The first five stand
        // upright on a plane of fixed z, while blackjack and baccarat lie flat on the table at the
        // given height.
        if (kind == 1) label(out, "JACKPOT", 0.50F, 0.885F, 0.063F, 0.019F, 0.008F, GOLD, true);
        if (kind == 8) label(out, "DRAW POKER", 0.50F, 0.885F, 0.063F, 0.015F, 0.008F, GOLD, true);
        if (kind == 4) label(out, "MINECART DERBY", 0.50F, 0.925F, 0.883F, 0.0105F, 0.0075F, IVORY, true);
        if (kind == 5) label(out, "ORE HUNT", 0.50F, 0.940F, 0.882F, 0.015F, 0.009F, GOLD, true);
        if (kind == 9) label(out, "TREASURE", 0.50F, 0.830F, 0.883F, 0.0105F, 0.009F, GOLD, true);
        if (kind == 2) label(out, "BLACKJACK", 0.50F, 0.734F, 0.220F, 0.012F, 0.012F, GOLD, false);
        if (kind == 7) label(out, "BACCARAT", 0.50F, 0.734F, 0.220F, 0.013F, 0.012F, GOLD, false);
    }
    /**
     * Scales each channel and truncates; the alpha byte is dropped because vertex adds it back.
     * Example: GOLD at 0.54 becomes 0x7B642F. Callers keep the factor within 0..1 so each channel
     * stays inside its byte.
     */
    private static int shade(int rgb, float s) {
        return ((int) ((rgb >> 16 & 0xFF) * s) << 16)
                | ((int) ((rgb >> 8 & 0xFF) * s) << 8)
                | (int) ((rgb & 0xFF) * s);
    }

    private static void point(Mesh_neoforge m, float cx, float cy, float cz,
                              float ox, float oy, float oz,
                              float cosYaw, float sinYaw, float cosPitch, float sinPitch,
                              int rgb) {
        // Pitch is applied first, as a rotation about X in the y–z plane, then yaw about Y; the
        // order matters because the two rotations do not commute. The centre is added last.
        float py = oy * cosPitch - oz * sinPitch;
        float pz = oy * sinPitch + oz * cosPitch;
        m.vertex(cx + ox * cosYaw + pz * sinYaw,
                cy + py,
                cz - ox * sinYaw + pz * cosYaw,
                rgb);
    }

    private static void face(Mesh_neoforge m, float cx, float cy, float cz,
                             float hx, float hy, float hz, int side,
                             float cosYaw, float sinYaw, float cosPitch, float sinPitch,
                             int rgb) {
        // Emits one quad with corners in a fixed order per side: 0 is +y, 1 −y, 2 −z, 3 +z, 4 −x,
        // 5 +x. That order fixes each quad's winding, and top copies side 0's order.
        for (int i = 0; i < 4; i++) {
            float ox = 0, oy = 0, oz = 0;
            if (side == 0) {
                ox = i < 2 ? -hx : hx;
                oy = hy;
                oz = i == 0 || i == 3 ? -hz : hz;
            }
            if (side == 1) {
                ox = i < 2 ? -hx : hx;
                oy = -hy;
                oz = i == 0 || i == 3 ? hz : -hz;
            }
            if (side == 2) {
                ox = i < 2 ? -hx : hx;
                oy = i == 0 || i == 3 ? -hy : hy;
                oz = -hz;
            }
            if (side == 3) {
                ox = i < 2 ? hx : -hx;
                oy = i == 0 || i == 3 ? -hy : hy;
                oz = hz;
            }
            if (side == 4) {
                ox = -hx;
                oy = i == 0 || i == 3 ? -hy : hy;
                oz = i < 2 ? hz : -hz;
            }
            if (side == 5) {
                ox = hx;
                oy = i == 0 || i == 3 ? -hy : hy;
                oz = i < 2 ? -hz : hz;
            }
            point(m, cx, cy, cz, ox, oy, oz, cosYaw, sinYaw, cosPitch, sinPitch, rgb);
        }
    }

    private static void box(Mesh_neoforge m, float cx, float cy, float cz,
                            float w, float h, float d, int rgb) {
        box(m, cx, cy, cz, w, h, d, 0.0F, 0.0F, rgb);
    }

    private static void box(Mesh_neoforge m, float cx, float cy, float cz,
                            float w, float h, float d, float yaw, float pitch, int rgb) {
        // Trig is computed once per box and shared by all six faces.
        float cosYaw = (float) Math.cos(yaw);
        float sinYaw = (float) Math.sin(yaw);
        float cosPitch = (float) Math.cos(pitch);
        float sinPitch = (float) Math.sin(pitch);
        for (int s = 0; s < 6; s++) {
            // Fixed fake lighting: top at full colour, bottom 54%, the z faces 88% and the x faces
            // 72%, chosen by side index before rotation, so a pitched die keeps each face's shade
            // as it turns.
            int shadeRgb = shade(rgb, s == 0 ? 1.0F : s == 1 ? 0.54F : s < 4 ? 0.88F : 0.72F);
            face(m, cx, cy, cz, w / 2.0F, h / 2.0F, d / 2.0F, s,
                    cosYaw, sinYaw, cosPitch, sinPitch, shadeRgb);
        }
    }

    /**
     * Emits one upward quad with the same winding as box side 0: 4 vertices instead of 24, seen
     * only from above. cz is the quad's centre in z.
     */
    private static void top(Mesh_neoforge m, float cx, float cy, float cz, float w, float d, int rgb) {
        m.vertex(cx - w / 2.0F, cy, cz - d / 2.0F, rgb);
        m.vertex(cx - w / 2.0F, cy, cz + d / 2.0F, rgb);
        m.vertex(cx + w / 2.0F, cy, cz + d / 2.0F, rgb);
        m.vertex(cx + w / 2.0F, cy, cz - d / 2.0F, rgb);
    }

    /** Flat horizontal quad rotated about Y. */
    private static void segment(Mesh_neoforge m, float cx, float cy, float cz,
                                float length, float depth, float yaw, int rgb) {
        float cosYaw = (float) Math.cos(yaw);
        float sinYaw = (float) Math.sin(yaw);
        for (int i = 0; i < 4; i++) {
            float ox = i == 0 || i == 1 ? -length / 2.0F : length / 2.0F;
            float oz = i == 0 || i == 3 ? -depth / 2.0F : depth / 2.0F;
            m.vertex(cx + ox * cosYaw + oz * sinYaw, cy,
                    cz - ox * sinYaw + oz * cosYaw, rgb);
        }
    }
    private static void digit(Mesh_neoforge m, int digit, float cx, float cy, float z, float scale, int rgb,
                              boolean front) {
        int bits = DIGITS[Math.floorMod(digit, 10)];
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 3; col++) {
                if ((bits & 1 << 14 - row * 3 - col) == 0) {
                    continue;
                }
                if (front) {
                    box(m, cx + (col - 1) * scale, cy + (2 - row) * scale, z,
                            scale * 0.88F, scale * 0.88F, 0.0012F, rgb);
                } else {
                    top(m, cx + (col - 1) * scale, cy, z + (row - 2) * scale,
                            scale * 0.88F, scale * 0.88F, rgb);
                }
            }
        }
    }

    /** 3x5 bitmap for a digit or capital letter; blank for anything else. */
    private static int letter(char c) {
        // Digits reuse DIGITS; lowercase, spaces and punctuation get 0, drawing nothing while
        // still taking a glyph's width in label. Row r, column c is bit 14 − 3r − c, so bit 14 is
        // the top-left cell.
        if (c >= '0' && c <= '9') {
            return DIGITS[c - '0'];
        }
        return switch (c) {
            case 'A' -> 0x2BED;
            case 'B' -> 0x6BAE;
            case 'C' -> 0x3923;
            case 'D' -> 0x6B6E;
            case 'E' -> 0x79A7;
            case 'F' -> 0x79A4;
            case 'G' -> 0x396B;
            case 'H' -> 0x5BED;
            case 'I' -> 0x7497;
            case 'J' -> 0x126A;
            case 'K' -> 0x5BAD;
            case 'L' -> 0x4927;
            case 'M' -> 0x5FED;
            case 'N' -> 0x5FFD;
            case 'O' -> 0x2B6A;
            case 'P' -> 0x6BA4;
            case 'Q' -> 0x2B7B;
            case 'R' -> 0x6BAD;
            case 'S' -> 0x388E;
            case 'T' -> 0x7492;
            case 'U' -> 0x5B6F;
            case 'V' -> 0x5B6A;
            case 'W' -> 0x5BFD;
            case 'X' -> 0x5AAD;
            case 'Y' -> 0x5A92;
            case 'Z' -> 0x72A7;
            default -> 0;
        };
    }

    private static void label(Mesh_neoforge m, String text, float cx, float cy, float z,
                              float scale, float height, int rgb, boolean front) {
        // Glyphs advance four cells, three plus a gap, and text runs toward −x starting half its
        // width above cx. Example: JACKPOT at scale 0.019 spans 27 cells; its first column sits at
        // 0.7565 and its last at 0.2625.
        float startX = cx + (text.length() * 4 - 1) * scale / 2.0F;
        for (int glyph = 0; glyph < text.length(); glyph++) {
            int bits = letter(text.charAt(glyph));
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if ((bits & 1 << 14 - row * 3 - col) == 0) {
                        continue;
                    }
                    float x = startX - (glyph * 4 + col) * scale;
                    if (front) {
                        // Upright cells are thin boxes on a plane of fixed z; flat ones are top
                        // quads with row 0 at the largest z.
                        box(m, x, cy + (2 - row) * height, z, scale * 0.86F, height * 0.86F, 0.001F, rgb);
                    } else {
                        top(m, x, cy, z + (2 - row) * height, scale * 0.86F, height * 0.86F, rgb);
                    }
                }
            }
        }
    }
    /** Poker chip with an ivory inlay on top. */
    private static void chip(Mesh_neoforge m, float cx, float cy, float cz, int rgb) {
        // Both boxes are turned 45° about Y, so the chip reads as a diamond; the inlay sits 0.0065
        // up, just above the body's 0.006 half height.
        box(m, cx, cy, cz, 0.055F, 0.012F, 0.055F, PI / 4.0F, 0.0F, rgb);
        box(m, cx, cy + 0.0065F, cz, 0.035F, 0.002F, 0.035F, PI / 4.0F, 0.0F, IVORY);
    }

    /** Three slot reels with seven ivory symbol panels each; only panels facing forward are drawn. */
    private static void slots(Mesh_neoforge m, int[] stops, float p, boolean active) {
        for (int reel = 0; reel < 3; reel++) {
            // Reel centres from indexedX kind 1 are 0.73, 0.50 and 0.27.
            float cx = indexedX(1, reel, 3);
            float cy = 0.650F;
            float z = 0.245F;
            // Idle reels rest fully stopped on the symbol matching their own index, ignoring
            // stops.
            float angle = reelAngle(active ? val(stops, reel) : reel, reel, active ? p : 1.0F);
            for (int sector = 0; sector < 7; sector++) {
                // Sector n always carries symbol n; the reel angle decides which sector faces
                // forward.
                float a = TAU * sector / 7.0F + angle;
                // Panels turned more than about 87° from the front are skipped, which saves
                // vertices and leaves the back of the drum undrawn.
                if ((float) Math.cos(a) < 0.05F) {
                    continue;
                }
                // Panels sit on a circle of radius 0.145 around the axis at (cy, z); angle 0 puts
                // a panel at the front, at z − 0.145, and each is pitched by its own angle to lie
                // tangent to the drum.
                float y = cy + 0.145F * (float) Math.sin(a);
                float zz = z - 0.145F * (float) Math.cos(a);
                box(m, cx, y, zz, 0.205F, 0.140F, 0.014F, 0, a, IVORY);
                icon(m, sector, cx, y, zz, a);
            }
        }
    }

    private static void icon(Mesh_neoforge m, int symbol, float cx, float cy, float z, float angle) {
        // Wraps any symbol to one of the seven icons.
        symbol = Math.floorMod(symbol, ICONS.length);
        String[] rows = ICONS[symbol];
        int color = ICON_COLORS[symbol];
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float cell = 0.0145F;
        for (int row = 0; row < 7; row++) {
            for (int col = 0; col < 7; col++) {
                if (rows[row].charAt(col) != '1') {
                    continue;
                }
                // Row 3 is the vertical centre; columns are mirrored so column 0 lands at +x,
                // matching the direction label uses.
                float oy = (3 - row) * cell;
                // Each cell is lifted 0.008 along the panel's outward normal, clear of the panel's
                // 0.007 half thickness, and darkened 3.5% per row, so row 6 is at 79%.
                box(m, cx - (col - 3) * cell,
                        cy + oy * cos + 0.008F * sin,
                        z + oy * sin - 0.008F * cos,
                        cell * 0.96F, cell * 0.96F, 0.002F, 0, angle,
                        shade(color, 1.0F - row * 0.035F));
            }
        }
    }
    /** Nineteen-pocket wheel with pocket dividers; zero is green, odd pockets red, the rest dark. */
    private static void roulette(Mesh_neoforge m, int stop, float p, boolean active, int sequence) {
        float inv = 1.0F - p;
        // The wheel spins 2.5 turns, slowing quadratically to rest at its home angle when p
        // reaches 1; idle wheels stay at 0.
        float wheel = active ? inv * inv * TAU * 2.5F : 0.0F;
        for (int pocket = 0; pocket < 19; pocket++) {
            float angle = wheel + TAU * pocket / 19.0F;
            float cx = 0.500F + 0.225F * (float) Math.sin(angle);
            float z = 0.500F + 0.225F * (float) Math.cos(angle);
            int color = pocket == 0 ? GREEN : pocket % 2 == 1 ? RED : DARK;
            float edge = 0.14881228F;
            box(m, cx, 0.748F, z, 0.062F, 0.018F, 0.090F, angle, 0.0F, color);
            // Gold divider offset from the pocket centre by edge radians, slightly further out at
            // radius 0.235.
            float boundaryX = 0.500F + 0.235F * (float) Math.sin(angle + edge);
            float boundaryZ = 0.500F + 0.235F * (float) Math.cos(angle + edge);
            box(m, boundaryX, 0.760F, boundaryZ, 0.007F, 0.022F, 0.090F, angle + edge, 0.0F, GOLD);
        }
        for (int spoke = 0; spoke < 16; spoke++) {
            // Sixteen overlapping squares turned in π/8 steps, alternating wood and brass, form
            // the hub.
            float angle = PI * spoke / 8.0F;
            box(m, 0.500F, 0.756F, 0.500F, 0.200F, 0.034F, 0.200F, angle, 0.0F,
                    spoke % 2 == 0 ? WOOD : BRASS);
        }
        box(m, 0.500F, 0.794F, 0.500F, 0.045F, 0.055F, 0.045F, PI / 4.0F, 0.0F, GOLD);
        if (active) {
            int winner = Math.floorMod(stop, 19);
            // The ball's final angle is the winning pocket's angle including the wheel's own spin,
            // so it tracks that pocket as both slow. It trails by five quadratically shrinking
            // turns and its radius swells by 0.03 mid-spin, so at p = 1 it sits on the pocket at
            // radius 0.225.
            float finalAngle = TAU * winner / 19.0F + wheel;
            float ballAngle = finalAngle - inv * inv * TAU * 5.0F;
            float radius = 0.225F + 0.030F * (float) Math.sin(p * PI);
            // Up to 13 hops whose height decays linearly to zero at the end.
            float y = 0.779F + 0.018F * (float) Math.abs(Math.sin(p * PI * 13.0F)) * inv;
            box(m, 0.500F + radius * (float) Math.sin(ballAngle), y,
                    0.500F + radius * (float) Math.cos(ballAngle), 0.031F, 0.031F, 0.031F, 0, 0, IVORY);
        }
    }
    /** Four minecarts racing along their lanes, three of them with a rider. */
    private static void derby(Mesh_neoforge m, int winner, float p, boolean active, int sequence) {
        int[] tint = CART_COLORS;
        for (int cart = 0; cart < 4; cart++) {
            // Lane centres are 0.7775, 0.5925, 0.4075 and 0.2225; carts run along +z from 0.20 to
            // at most 0.79, and idle carts wait at the start.
            float x = indexedX(4, cart, 4);
            float z = 0.200F + 0.590F * (active ? racePosition(cart, winner, p, sequence) : 0.0F);
            for (int side = -1; side <= 1; side += 2) {
                // A dark runner under each side of the cart.
                box(m, x + side * 0.047F, 0.746F, z, 0.018F, 0.025F, 0.105F, DARK);
            }
            box(m, x, 0.780F, z, 0.130F, 0.055F, 0.115F, tint[cart]);
            box(m, x, 0.810F, z, 0.105F, 0.012F, 0.086F, DARK);
            for (int side = -1; side <= 1; side += 2) {
                box(m, x + side * 0.054F, 0.825F, z, 0.018F, 0.045F, 0.115F, tint[cart]);
            }
            box(m, x, 0.825F, z - 0.050F, 0.105F, 0.045F, 0.015F, tint[cart]);
            box(m, x, 0.825F, z + 0.050F, 0.105F, 0.045F, 0.015F, tint[cart]);
            // Carts 1 to 3 carry a rider with a front detail; cart 0 runs empty.
            if (cart == 1) {
                box(m, x, 0.845F, z, 0.082F, 0.066F, 0.072F, WOOD);
                box(m, x, 0.847F, z - 0.037F, 0.012F, 0.022F, 0.005F, GOLD);
            }
            if (cart == 2) {
                box(m, x, 0.845F, z, 0.082F, 0.066F, 0.072F, 0x6D7374);
                box(m, x, 0.841F, z - 0.037F, 0.034F, 0.025F, 0.005F, 0xD27B35);
            }
            if (cart == 3) {
                box(m, x, 0.845F, z, 0.082F, 0.066F, 0.072F, RED);
                box(m, x, 0.850F, z - 0.037F, 0.080F, 0.018F, 0.005F, IVORY);
            }
        }
    }
    /** Card standing upright (front) or lying flat; a negative value shows the back. */
    private static void card(Mesh_neoforge m, int card, float cx, float cy, float cz,
                             float width, float depth, boolean poker) {
        // Any negative value draws the back, blue paper with three pale stripes; cards treats -1
        // as no card and -2 as face-down.
        boolean hidden = card < 0;
        int paper = hidden ? BLUE : IVORY;
        if (poker) {
            // In poker mode the card stands in the x–y plane facing −z, with depth as its height;
            // otherwise it lies flat in x–z.
            box(m, cx, cy, cz, width, depth, 0.007F, paper);
        } else {
            box(m, cx, cy, cz, width, 0.007F, depth, paper);
        }
        if (hidden) {
            for (int stripe = -1; stripe <= 1; stripe++) {
                if (poker) {
                    box(m, cx + stripe * width * 0.21F, cy, cz - 0.004F,
                            width * 0.06F, depth * 0.80F, 0.001F, 0x7AABBF);
                } else {
                    top(m, cx + stripe * width * 0.21F, cy + 0.004F, cz,
                            width * 0.06F, depth * 0.80F, 0x7AABBF);
                }
            }
            return;
        }
        // Rank is value mod 13 plus 1 and suit is value / 13, wrapped modulo 4. Example: 25 gives
        // rank 13, shown as K, and suit 1, drawn red.
        int rank = Math.floorMod(card, 13) + 1;
        int suit = Math.floorMod(card / 13, 4);
        int red = suit == 1 || suit == 2 ? RED : DARK;
        float cell = width * 0.110F;
        // Two-character ranks shrink to 60% so "10" fits where one glyph would.
        if (RANKS[rank - 1].length() > 1) {
            cell *= 0.60F;
        }
        float rankDepth = cell * (poker ? POKER_PLANE_SCALE : TABLE_PLANE_SCALE);
        if (poker) {
            // Marks sit 0.0045 to 0.005 in front of or above the card, just beyond its 0.0035 half
            // thickness.
            label(m, RANKS[rank - 1], cx + width * 0.200F, cy + depth * 0.220F, cz - 0.0045F,
                    cell, rankDepth, red, true);
        } else {
            label(m, RANKS[rank - 1], cx + width * 0.200F, cy + 0.0045F, cz + depth * 0.220F,
                    cell, rankDepth, red, false);
        }
        float pip = width * 0.085F;
        float pipDepth = pip * (poker ? POKER_PLANE_SCALE : TABLE_PLANE_SCALE);
        // Suit pattern drawn near the card's centre, shifted 17% of its length.
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 5; col++) {
                if (SUITS[suit][row].charAt(col) != '1') {
                    continue;
                }
                if (poker) {
                    box(m, cx - (col - 2) * pip, cy - depth * 0.17F + (2 - row) * pipDepth, cz - 0.005F,
                            pip * 0.96F, pipDepth * 0.96F, 0.001F, red);
                } else {
                    top(m, cx - (col - 2) * pip, cy + 0.005F, cz - depth * 0.17F + (2 - row) * pipDepth,
                            pip * 0.96F, pipDepth * 0.96F, red);
                }
            }
        }
    }

    /** Blackjack or baccarat hands dealt from the right; a lone dealer card gets a face-down hole card. */
    private static void cards(Mesh_neoforge m, int[] values, float p, boolean active,
                              boolean baccarat, int renderState, int totalTicks) {
        if (!active) {
            // Idle table: one face-down card at each hand's spot.
            card(m, -2, 0.500F, 0.738F, 0.400F, 0.090F, cardLength(0.090F, false), false);
            card(m, -2, 0.500F, 0.739F, 0.590F, 0.090F, cardLength(0.090F, false), false);
            return;
        }
        for (int role = 0; role < 2; role++) {
            // values[0] and values[1] are the two hands' card counts, clamped to 3 for baccarat
            // and 11 for blackjack; the cards start at index 4 plus role times that limit.
            // Example: blackjack role 1 reads from index 15.
            int count = baccarat ? Math.max(0, Math.min(3, val(values, role)))
                    : Math.max(0, Math.min(11, val(values, role)));
            // In blackjack, role 1 holding one card in render state 1 gets a face-down second card
            // appended.
            boolean hiddenDealerCard = !baccarat && role == 1 && renderState == 1 && count == 1;
            if (hiddenDealerCard) {
                count = 2;
            }
            for (int i = 0; i < count; i++) {
                int card = hiddenDealerCard && i == count - 1 ? -2
                        : val(values, (baccarat ? 4 + role * 3 : 4 + role * 11) + i);
                // -1 marks an empty slot; it is skipped but still occupies its place in the
                // spread.
                if (card == -1) {
                    continue;
                }
                // The 40-tick first deal, with at most two cards in role 0 and outside state 2,
                // animates every card, staggered by cardProgress.
                boolean initialDeal = totalTicks == 40 && val(values, 0) <= 2 && renderState != 2;
                // Otherwise only the newest card moves: role 0's last card once it holds more than
                // two, in state 1 or in state 3 with 12 ticks; role 1's third or later card in
                // state 2 or in state 3 with 14 ticks. Every other card is drawn already in place.
                boolean latest = (initialDeal
                        || role == 0 && val(values, 0) > 2 && (renderState == 1
                            || renderState == 3 && totalTicks == 12) && i == count - 1
                        || role == 1 && (renderState == 2
                            || renderState == 3 && totalTicks == 14) && count > 2 && i == count - 1);
                float deal = latest ? cardProgress(p, i, count, initialDeal) : 1.0F;
                if (baccarat) {
                    int arrivalIndex;
                    // Baccarat replaces that with a fixed dealing order: first cards arrive 1 and
                    // 2 and second cards 3 and 4, alternating role 0 and 1; role 0's third card is
                    // 5, and role 1's third is 6 when role 0 also drew a third, else 5.
                    if (i < 2) {
                        arrivalIndex = i * 2 + role + 1;
                    } else if (role == 0) {
                        arrivalIndex = 5;
                    } else {
                        arrivalIndex = val(values, 0) >= 3 ? 6 : 5;
                    }
                    // Each card starts moving 8 ticks times its arrival index into the animation
                    // and takes 6 ticks. Example: arrival 2 at 19 elapsed ticks gives (19 − 16) /
                    // 6 = 0.5, half way.
                    deal = totalTicks <= 0 ? 1.0F : smooth((p * totalTicks - arrivalIndex * 8) / 6.0F);
                }
                // Cards fly from (0.79, 0.25) to their slot, role 0 at z 0.38 and role 1 at 0.65,
                // rising up to 0.025 mid-flight.
                float target = indexedX(baccarat ? 7 : 2, i, count);
                float enter = 0.790F;
                float enterZ = 0.250F;
                float exit = 0.380F + role * 0.270F;
                float x = enter + (target - enter) * deal;
                float z = enterZ + (exit - enterZ) * deal;
                float arc = 0.025F * (float) Math.sin(deal * PI);
                // Each later card sits 0.0008 higher so overlapping cards stack without sharing a
                // plane.
                card(m, card, x, 0.738F + i * 0.0008F + arc, z, 0.090F, cardLength(0.090F, false), false);
            }
        }
        chip(m, 0.200F, 0.737F, 0.540F, RED);
        chip(m, 0.800F, 0.737F, 0.540F, BLUE);
    }
    /** Five-card hand; held cards stay in place and show a gold marker. */
    private static void poker(Mesh_neoforge m, int[] values, int held, float p, boolean active) {
        for (int card = 0; card < 5; card++) {
            // Held cards, and every card when idle, are drawn settled; the others drop 0.012 into
            // place, staggered 0.07 per card and finishing 1/2.3 of the animation after they
            // start. Example: card 4 at p = 0.5 is about half way.
            float deal = !active || (held & 1 << card) != 0 ? 1.0F
                    : smooth((p - 0.070F * card) * 2.3F);
            // Idle hands show five face-down cards.
            int id = active ? val(values, card) : -2;
            card(m, id, indexedX(8, card, 5), 0.650F + (1.0F - deal) * 0.012F, 0.079F,
                    0.108F, cardLength(0.108F, true), true);
            if (active && (held & 1 << card) != 0) {
                // Small gold marker below a held card.
                box(m, indexedX(8, card, 5), 0.600F, 0.078F, 0.078F, 0.006F, 0.006F, GOLD);
            }
        }
    }
    private static void die(Mesh_neoforge m, int value, float cx, float cy, float cz, float roll, int diceIndex) {
        // roll is the remaining animation, so both angles fall to 0 and the die ends axis-aligned
        // with value on top; the second die spins one extra turn in yaw.
        float yaw = roll * TAU * (2 + diceIndex);
        float pitch = roll * TAU * 3.0F;
        box(m, cx, cy, cz, 0.130F, 0.130F, 0.130F, yaw, pitch, IVORY);
        float cosPitch = (float) Math.cos(pitch);
        float sinPitch = (float) Math.sin(pitch);
        float cosYaw = (float) Math.cos(yaw);
        float sinYaw = (float) Math.sin(yaw);
        for (int side = 0; side < 6; side++) {
            int shown = dieFace(value, side);
            // Nine-bit pip masks over a 3×3 grid, bit row·3 + column.
            int mask = shown == 1 ? 0b000010000
                    : shown == 2 ? 0b100000001
                    : shown == 3 ? 0b100010001
                    : shown == 4 ? 0b101000101
                    : shown == 5 ? 0b101010101
                    : 0b101101101;
            for (int cell = 0; cell < 9; cell++) {
                if ((mask & 1 << cell) == 0) {
                    continue;
                }
                float a = ((cell % 3) - 1) * 0.037F;
                float b = ((cell / 3) - 1) * 0.037F;
                // The face offset 0.066 lies just outside the 0.065 half size, and the in-face
                // coordinates a and b go to whichever axes the face spans. Each pip is then
                // rotated exactly as point rotates the box corners, so it stays on its face while
                // the die tumbles.
                float ox = side < 4 ? a : side == 4 ? -0.066F : 0.066F;
                float oy = side == 0 ? 0.066F : side == 1 ? -0.066F : b;
                float oz = side < 2 ? b : side == 2 ? -0.066F : side == 3 ? 0.066F : a;
                float py = oy * cosPitch - oz * sinPitch;
                float pz = oy * sinPitch + oz * cosPitch;
                // Pips are thin along the face's normal and 0.016 square in its plane.
                float pipX = side >= 4 ? 0.002F : 0.016F;
                float pipY = side < 2 ? 0.002F : 0.016F;
                float pipZ = side == 2 || side == 3 ? 0.002F : 0.016F;
                box(m, cx + ox * cosYaw + pz * sinYaw, cy + py, cz - ox * sinYaw + pz * cosYaw,
                        pipX, pipY, pipZ, yaw, pitch, DARK);
            }
        }
    }

    /** Two tumbling dice and three chips. */
    private static void dice(Mesh_neoforge m, int first, int second, float p, boolean active) {
        // Tumbling amplitude shrinks linearly to 0, so the dice settle at x 0.62 and 0.38, z 0.48;
        // idle dice sit still.
        float inv = active ? 1.0F - p : 0.0F;
        for (int cup = 0; cup < 2; cup++) {
            float cx = indexedX(6, cup, 2) + (float) Math.sin(p * PI * 5.0F + cup) * inv * 0.035F;
            float cz = 0.480F + (float) Math.sin(p * PI * 4.0F + cup) * inv * 0.090F;
            float cy = 0.795F + (float) Math.abs(Math.sin(p * PI * 5.0F)) * inv * 0.085F;
            die(m, cup == 0 ? first : second, cx, cy, cz, inv, cup);
        }
        chip(m, 0.300F, 0.737F, 0.760F, RED);
        chip(m, 0.500F, 0.737F, 0.760F, GREEN);
        chip(m, 0.700F, 0.737F, 0.760F, BLUE);
    }

    /** Sixteen ore tiles; the low 16 bits of selection mark opened tiles, those of revealed the marked ones. */
    private static void ore(Mesh_neoforge m, int renderState, int selection, int revealed, float p) {
        // Masks are trimmed to the 16 tiles.
        selection &= 0xFFFF;
        revealed &= 0xFFFF;
        for (int tile = 0; tile < ORE_TILES; tile++) {
            // Four columns in x and four rows in z; example: tile 6 is column 2, row 1, at x
            // 0.4133 and z 0.5767.
            float cx = indexedX(5, tile, ORE_TILES);
            float cz = oreZ(tile);
            // From render state 2 every tile counts as opened, and tiles set in revealed show as
            // marked.
            boolean selected = (selection & 1 << tile) != 0 || renderState >= 2;
            boolean known = renderState >= 2 && (revealed & 1 << tile) != 0;
            // Opened tiles rise by up to 0.018 as p advances.
            float rise = selected ? 0.018F * smooth(p) : 0.0F;
            box(m, cx, 0.743F + rise, cz, 0.145F, 0.030F, 0.145F, selected ? 0x40765C : 0x495153);
            // Closed tiles get a grey flat cap; opened ones a diamond, green, or red with a gold
            // cap when marked.
            if (!selected && !known) {
                top(m, cx, 0.759F, cz, 0.044F, 0.044F, 0x76817B);
            } else {
                int mineColor = known ? 0xB74038 : 0x57CC9D;
                float baseY = 0.765F + rise;
                box(m, cx, baseY, cz, 0.045F, 0.025F, 0.045F, PI / 4.0F, 0, mineColor);
                if (known) {
                    box(m, cx, 0.784F + rise, cz, 0.013F, 0.014F, 0.013F, GOLD);
                }
            }
        }
    }
    /** Three chests that shuffle around; the revealed one opens its lid. */
    private static void treasure(Mesh_neoforge m, int renderState, int revealed,
                                 int pick, float p, boolean active, int totalTicks) {
        // Chests shuffle through state 1, and through state 2 when that animation is longer than 6
        // ticks, stopping only at p = 1, when they sit at their home spots.
        boolean shuffling = active && p < 1.0F
                && (renderState == 1 || renderState == 2 && totalTicks > 6);
        for (int chest = 0; chest < 3; chest++) {
            float cx = indexedX(9, chest, 3);
            float cz = 0.490F;
            if (shuffling) {
                // Each chest circles two laps, 120° out of phase with the others, on a radius that
                // swells to 0.1 and fades with sin(pπ).
                float amount = (float) Math.sin(p * TAU * 2.0F + chest * TAU / 3.0F)
                        * (float) Math.sin(p * PI);
                cx += amount * 0.100F;
                cz += (float) Math.cos(p * TAU * 2.0F + chest * TAU / 3.0F)
                        * (float) Math.sin(p * PI) * 0.100F;
            }
            box(m, cx, 0.801F, cz, 0.185F, 0.085F, 0.140F, WOOD);
            box(m, cx - 0.077F, 0.804F, cz, 0.012F, 0.087F, 0.144F, BRASS);
            box(m, cx + 0.077F, 0.804F, cz, 0.012F, 0.087F, 0.144F, BRASS);
            // Only the chest at index revealed opens; a value outside 0..2 opens none.
            float open = revealed == chest ? treasureOpening(renderState, p, totalTicks) : 0.0F;
            // The lid turns up to 0.45π about the edge opposite the gold latch; fully open, its
            // centre moves from cz to about cz + 0.060 and rises to about 0.919.
            float hinge = -open * PI * 0.450F;
            float lidY = 0.849F + 0.071F * (float) Math.sin(-hinge);
            float lidZ = cz + 0.071F - 0.071F * (float) Math.cos(hinge);
            box(m, cx, lidY, lidZ, 0.189F, 0.035F, 0.144F, 0, -hinge, 0xAA7340);
            box(m, cx, 0.820F, cz - 0.073F, 0.024F, 0.033F, 0.009F, GOLD);
            // The gem inside shows once the lid is more than half open.
            if (open > 0.5F) {
                box(m, cx, 0.844F, cz, 0.049F, 0.046F, 0.049F, PI / 4.0F, 0, 0x63D1A2);
            }
            // The picked chest's chip follows the chest in x but stays at z 0.72.
            if (active && pick == chest) {
                chip(m, cx, 0.736F, 0.720F, GOLD);
            }
        }
    }

    public static float cardPlaneScale(boolean poker) {
        return poker ? POKER_PLANE_SCALE : TABLE_PLANE_SCALE;
    }

    /**
     * Example: width 0.09 on a table gives 0.09 × 1.501377 / 0.7 ≈ 0.193.
     */
    public static float cardLength(float width, boolean poker) {
        return width * cardPlaneScale(poker) / CARD_ASPECT;
    }

    /**
     * Kinds 1, 4, 6, 8 and 9 use fixed spacing, 2 and 7 centre the count on 0.5, 5 wraps every
     * four slots, and any other kind gets 0.5. Example: three blackjack cards are spaced min(0.12,
     * 0.62/3) = 0.12 apart, at 0.62, 0.50 and 0.38.
     */
    public static float indexedX(int kind, int slot, int maximum) {
        if (kind == 1) {
            return 0.730F - 0.230F * slot;
        }
        if (kind == 2 || kind == 7) {
            // Spacing drops to 0.62/count beyond five cards so eleven still fit; a maximum below 1
            // counts as 1.
            return 0.500F - (slot - (maximum - 1) * 0.5F) * Math.min(0.120F, 0.620F / Math.max(1, maximum));
        }
        if (kind == 4) {
            return 0.777500F - 0.185000F * slot;
        }
        if (kind == 5) {
            return 0.760F - Math.floorMod(slot, 4) * 0.17333333F;
        }
        if (kind == 6) {
            return 0.620F - 0.240F * slot;
        }
        if (kind == 8) {
            return 0.784F - 0.142F * slot;
        }
        return kind == 9 ? 0.800F - 0.300F * slot : 0.500F;
    }

    public static float oreZ(int tile) {
        // Integer division by 4 gives the row: tiles 0 to 3 at 0.75, down to tiles 12 to 15 at
        // 0.23.
        return 0.750F - Math.floorMod(tile, ORE_TILES) / 4 * 0.17333333F;
    }

    public static float treasureOpening(int phase, float p, int totalTicks) {
        // Only phase 2 opens. Longer animations open over their last 6 ticks; example: 30 ticks at
        // p = 0.9 is 27 elapsed, 3 into the window, giving 0.5. Animations of 6 ticks or less open
        // across the whole run.
        if (phase == 2) {
            return totalTicks > 6
                    ? smooth((p * totalTicks - (totalTicks - 6)) / 6.0F)
                    : smooth(p);
        }
        return 0;
    }

    public static float cardProgress(float p, int index, int maximum, boolean initialDeal) {
        // The first deal staggers cards by 0.08 each, compressed once more than seven cards would
        // overrun; each card then finishes 0.4 of the animation after its delay. Example: card 1
        // of 2 at p = 0.28 gives (0.28 − 0.08) × 2.5 = 0.5.
        float delay = initialDeal
                ? 0.080F * index * Math.min(1.0F, 6.0F / Math.max(1, maximum - 1))
                : 0.0F;
        return smooth((p - delay) * 2.5F);
    }
}
