/*
 * Builds low-poly rigs for three machines (a three-reel drum with a lever, a 19-pocket wheel with
 * a ball, and four carts on lanes) and poses them for an animation progress p from 0 to 1. rig
 * picks a builder by kind, and the builder appends geometry and six-float rest entries to a Parts
 * accumulator in a fixed part order. sample takes the rest poses and overwrites or offsets entries
 * at hard-coded indices, so those indices depend on the order each builder adds its parts. Reels,
 * rotor, ball and carts all take their timing from drive, a normalized trapezoid speed profile.
 * sample also returns per-part visibility bits and texture offsets.
 */
package com.obvarex.orecasino.client;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class CasinoPhysicalMechanisms {
    private static final float PI = (float) Math.PI;
    private static final float TAU = (float) (Math.PI * 2.0D);
    /**
     * Small integer material indices passed to the Builder's box, ring, cone, wedge and sector
     * calls; RIVETED is one more index, used for the cart walls.
     */
    private static final int IVORY = 0, PETROL = 1, CHARCOAL = 2, COPPER = 3, WALNUT = 4, IRON = 5;
    private static final int RIVETED = 14;
    /**
     * Holds built rigs per layout in an array indexed by detail level 0..2. IdentityHashMap
     * compares layouts by reference, so two distinct Layout objects that are equal get separate
     * entries. The map is only touched inside the synchronized rig method.
     */
    private static final Map<CasinoPhysicalLayouts.Layout, CasinoPhysicalScene.Rig[]> RIGS =
            new IdentityHashMap<CasinoPhysicalLayouts.Layout, CasinoPhysicalScene.Rig[]>();

    private CasinoPhysicalMechanisms() {}

    private static float clamp(float p) { return Math.max(0.0F, Math.min(1.0F, p)); }
    /**
     * Clamped smoothstep 3p²−2p³: 0 at or below 0, 1 at or above 1, with zero slope at both ends,
     * so blends between phases start and stop gently.
     */
    private static float smooth(float p) { p = clamp(p); return p * p * (3.0F - 2.0F * p); }

    /**
     * Integrates a trapezoid speed profile. Speed ramps linearly from 0 to 1 over p 0..0.12, holds
     * at 1 until 0.65, then falls linearly to 0 at 1. The area is 0.06 at p=0.12, 0.59 at 0.65 and
     * 0.59+0.175=0.765 at 1. Dividing by 0.765 therefore maps 0→0 and 1→1, and the three pieces
     * join without jumps.
     */
    public static float drive(float p) {
        p = clamp(p);
        float area;
        if (p < 0.12F) area = p * p / 0.24F;
        else if (p < 0.65F) area = 0.06F + p - 0.12F;
        else { float t = (p - 0.65F) / 0.35F; area = 0.59F + 0.35F * (t - t * t / 2.0F); }
        return area / 0.765F;
    }

    /**
     * Symbol s rests at −s·TAU/7, and whole turns are added so the reel travels at least 4+reel
     * and under 5+reel turns forward from start. Example with start 0 and reel 0: symbol 0 gives
     * exactly 4 turns; symbol 1 gives ceil(4.142)=5 turns minus TAU/7, about 4.857 turns.
     */
    public static float reelAngle(int symbol, int reel, float p, float start) {
        float target = -Math.floorMod(symbol, 7) * TAU / 7.0F;
        target += (float) Math.ceil((start - target) / TAU + 4.0F + reel) * TAU;
        // Later reels stop later: reel 0 at p=0.68, reel 1 at 0.82 and reel 2 at 0.96, so all
        // three settle before p reaches 1.
        float stop = 0.68F + 0.14F * reel;
        float q = clamp(p / stop);
        float angle = start + (target - start) * drive(q);
        // Over the last tenth of the reel's own progress, one sine cycle decaying from 0.012 rad
        // to zero is added as a settle wobble; at q=0.95, s is 0.5 and the term is sin(π)=0.
        if (q > 0.90F && q < 1.0F) {
            float s = (q - 0.90F) * 10.0F;
            angle += (float) Math.sin(s * TAU) * 0.012F * (1.0F - s);
        }
        // Once stopped, the reel snaps to the exact target, so rounding in drive cannot leave the
        // symbol slightly off.
        return q >= 1.0F ? target : angle;
    }

    /** Signed equivalent-symbol traversal rate of {@link #reelAngle}. */
    public static float reelPassagesPerSecond(int symbol, int reel, float p, float start, int duration) {
        // A non-positive duration returns 0 before the division by duration below.
        if (duration <= 0) return 0.0F;
        float stop = 0.68F + 0.14F * reel;
        float q = clamp(p / stop);
        if (q >= 1.0F) return 0.0F;
        float target = -Math.floorMod(symbol, 7) * TAU / 7.0F;
        target += (float) Math.ceil((start - target) / TAU + 4.0F + reel) * TAU;
        // speed is the trapezoid that drive integrates, so speed/0.765 is drive's slope. Dividing
        // by stop converts that to a slope per unit of p. The factor 20/duration treats p as
        // advancing 20/duration per second, and 7/TAU turns radians into symbol passages.
        float speed = q < 0.12F ? q / 0.12F : q < 0.65F ? 1.0F : (1.0F - q) / 0.35F;
        return (target - start) * speed / (0.765F * stop) * 20.0F / duration / TAU * 7.0F;
    }

    /**
     * Only the lane equal to winner mod 4 heads for 1.0; the others head for 0.84. The wave term
     * 0.18·sin(..)·q(1−q) vanishes at q=0 and q=1, so lanes jostle mid-race without changing the
     * final order, and sequence shifts the phase between races. At q=0.5 a losing lane sits at
     * 0.42 ± 0.045.
     */
    public static float raceProgress(int lane, int winner, float p, int sequence) {
        float q = drive(p);
        float finish = lane == Math.floorMod(winner, 4) ? 1.0F : 0.84F;
        float wave = (float) Math.sin(lane * 1.7F + sequence * 0.37F + q * 4.0F);
        return clamp(finish * q + 0.18F * wave * q * (1.0F - q));
    }

    /**
     * Three full turns of the rotor over the whole animation, eased by drive.
     */
    public static float wheelAngle(float p) { return 6.0F * PI * drive(p); }

    /**
     * Reduces the pocket mod 19 and groups it: pocket 0 gives 2, odd pockets give 0 and even ones
     * give 1. The same grouping picks the pocket tints in rouletteRig, and sample uses it to shift
     * the result word's texture.
     */
    public static int rouletteOption(int pocket) {
        pocket = Math.floorMod(pocket, 19);
        return pocket == 0 ? 2 : pocket % 2 == 1 ? 0 : 1;
    }

    /**
     * The ball runs opposite to the rotor: end lies at least five turns below start and matches
     * the winner's angle mod TAU. From p=0.76 to 0.96 the angle blends to end + wheelAngle(p) −
     * 6π. That value differs from the pocket's rotating angle (target + wheelAngle) only by whole
     * turns, so the ball rides in its pocket, and at p=1 it equals end.
     */
    public static float ballAngle(int winner, float p, float start) {
        float target = Math.floorMod(winner, 19) * TAU / 19.0F;
        float end = target - (float) Math.ceil((target - start) / TAU + 5.0F) * TAU;
        float free = start + (end - start) * drive(p);
        float pocket = end + wheelAngle(p) - 6.0F * PI;
        return free + (pocket - free) * smooth((p - 0.76F) / 0.2F);
    }

    /**
     * Eases the ball inward from p=0.72 to 0.94 through smooth, reaching 0.5 at p=0.83.
     */
    public static float ballDrop(float p) { return smooth((p - 0.72F) / 0.22F); }
    /**
     * Three parabolic hops of height 0.012, 0.006 and 0.002 in consecutive windows, each peaking
     * mid-window, and zero outside 0.78..0.96; p=0.815 gives u=0.5 and the full 0.012.
     */
    public static float ballImpact(float p) {
        float a, b, height;
        if (p >= 0.78F && p < 0.85F) { a = 0.78F; b = 0.85F; height = 0.012F; }
        else if (p >= 0.85F && p < 0.91F) { a = 0.85F; b = 0.91F; height = 0.006F; }
        else if (p >= 0.91F && p < 0.96F) { a = 0.91F; b = 0.96F; height = 0.002F; }
        else return 0.0F;
        float u = (p - a) / (b - a); return height * 4.0F * u * (1.0F - u);
    }

    /**
     * Accumulates a rig's parts in order: one geometry per part and six rest floats per part. The
     * position comes first, then three values that sample writes angles into. Part i's pose is
     * rest[6i..6i+5], so both lists must stay in step; code that pushes to them directly to reuse
     * a geometry adds the same six entries by hand.
     */
    private static final class Parts {
        final List<CasinoPhysicalScene.Geometry> geometry = new ArrayList<CasinoPhysicalScene.Geometry>();
        final List<Float> rest = new ArrayList<Float>();
        void add(CasinoPhysicalScene.Builder b, float x, float y, float z) {
            geometry.add(b.finish());
            rest.add(Float.valueOf(x)); rest.add(Float.valueOf(y)); rest.add(Float.valueOf(z));
            rest.add(Float.valueOf(0.0F)); rest.add(Float.valueOf(0.0F)); rest.add(Float.valueOf(0.0F));
        }
        /**
         * Unboxes the rest list into the flat float array the Rig takes, in the same part order as
         * the geometry array.
         */
        CasinoPhysicalScene.Rig finish(int kind, int lod, CasinoPhysicalLayouts.Layout layout) {
            float[] r = new float[rest.size()];
            for (int i = 0; i < r.length; i++) r[i] = rest.get(i).floatValue();
            return new CasinoPhysicalScene.Rig(kind, lod, layout,
                    geometry.toArray(new CasinoPhysicalScene.Geometry[geometry.size()]), r);
        }
    }

    /**
     * Returns the cached rig for this layout and detail level, building it on first request. The
     * detail level is clamped into 0..2, where 0 is the most detailed. An unknown kind throws
     * before any rig is stored, although the empty per-layout array has already been put in the
     * map.
     */
    public static synchronized CasinoPhysicalScene.Rig rig(CasinoPhysicalLayouts.Layout l, int kind, int lod) {
        lod = Math.max(0, Math.min(2, lod));
        CasinoPhysicalScene.Rig[] cached = RIGS.get(l);
        if (cached == null) { cached = new CasinoPhysicalScene.Rig[3]; RIGS.put(l, cached); }
        if (cached[lod] != null) return cached[lod];
        Parts p = new Parts();
        // kinds: 1 slot, 3 roulette, 4 derby
        if (kind == 1) slotRig(p, l, lod);
        else if (kind == 3) rouletteRig(p, l, lod);
        else if (kind == 4) derbyRig(p, l, lod);
        else throw new IllegalArgumentException("Not yet Copperline: " + kind);
        return cached[lod] = p.finish(kind, lod, l);
    }

    /**
     * Builds three reel drums that share one geometry, as parts 0–2, and a lever as part 3. Radii
     * and widths read from the layout are divided by scale before being handed to a Builder
     * constructed with scale.
     */
    private static void slotRig(Parts p, CasinoPhysicalLayouts.Layout l, int lod) {
        float scale = l.number("uniformScale", 1.0F);
        float r = l.number("reels.radius", 0.245F * scale) / scale;
        float w = l.number("reels.width", 0.185F * scale) / scale;
        int subdivisions = lod == 0 ? 4 : lod == 1 ? 2 : 1;
        CasinoPhysicalScene.Builder drum = new CasinoPhysicalScene.Builder(scale);
        // Each of the 7 symbol faces spans (s−0.5) to (s+0.5) of TAU/7, centred where reelAngle
        // puts symbol s. Each face is split into 4, 2 or 1 bands by detail level. Bands take their
        // texture rows in reverse order, so the face's texture runs opposite to increasing angle.
        for (int symbol = 0; symbol < 7; symbol++) for (int band = 0; band < subdivisions; band++) {
            float a = (symbol - 0.50F + (float) band / subdivisions) * TAU / 7.0F;
            float b = (symbol - 0.50F + (float) (band + 1) / subdivisions) * TAU / 7.0F;
            float ya = r * (float) Math.sin(a), za = -r * (float) Math.cos(a);
            float yb = r * (float) Math.sin(b), zb = -r * (float) Math.cos(b);
            drum.quad(-w / 2.0F, ya, za, -w / 2.0F, yb, zb, w / 2.0F, yb, zb, w / 2.0F, ya, za,
                    symbol * 24.0F + 23.75F, 224.25F + (subdivisions - band - 1) * 31.5F / subdivisions, -23.5F,
                    31.5F / subdivisions, -1);
        }
        // End caps are triangle fans drawn as quads with a repeated last vertex. The two sides
        // list their vertices in opposite order, mirroring the winding between the two faces.
        int cap = lod == 0 ? 28 : 14;
        for (int s = 0; s < cap; s++) {
            float a = s * TAU / cap, b = (s + 1) * TAU / cap;
            float ya = r * (float) Math.sin(a), za = r * (float) Math.cos(a);
            float yb = r * (float) Math.sin(b), zb = r * (float) Math.cos(b);
            drum.quad(w / 2.0F, 0, 0, w / 2.0F, yb, zb, w / 2.0F, ya, za, w / 2.0F, ya, za,
                    64.5F, 0.5F, 12.0F, 12.0F, -1);
            drum.quad(-w / 2.0F, 0, 0, -w / 2.0F, ya, za, -w / 2.0F, yb, zb, -w / 2.0F, yb, zb,
                    64.5F, 0.5F, 12.0F, 12.0F, -1);
        }
        CasinoPhysicalScene.Geometry g = drum.finish();
        // The same drum geometry is reused for all three reels, placed by the reels.centers.i
        // anchors, whose fallbacks step x by −0.2103125 per reel. Rest angles are zero, so the
        // angle sample writes alone turns each reel.
        for (int i = 0; i < 3; i++) { p.geometry.add(g); for (int a = 0; a < 3; a++)
            p.rest.add(Float.valueOf(l.anchor("reels.centers." + i, a, a == 0 ? 0.7196875F - i * 0.2103125F
                    : a == 1 ? 1.18F : 0.315625F))); for (int a = 0; a < 3; a++) p.rest.add(Float.valueOf(0)); }
        // The lever is built around its base at the origin, with the shaft and knob extending up
        // y, so the angle sample writes at pose[22] swings it about the pivot anchor.
        float length = l.number("lever.length", 0.33F * scale) / scale;
        CasinoPhysicalScene.Builder lever = new CasinoPhysicalScene.Builder(scale);
        lever.box(0, length * 0.48F, 0, 0.017F, length * 0.96F, 0.017F, COPPER);
        lever.box(0, length, 0, 0.065F, 0.065F, 0.065F, PETROL);
        lever.box(0, 0, 0, 0.045F, 0.045F, 0.035F, IRON);
        p.add(lever, l.anchor("lever.pivot", 0, 0.925F), l.anchor("lever.pivot", 1, 0.950F),
                l.anchor("lever.pivot", 2, 0.205F));
    }

    /**
     * Builds five parts in the order sample indexes them: rotor (0), ball (1), highlighted pocket
     * frame (2), result word tab (3) and pocket number tab (4).
     */
    private static void rouletteRig(Parts p, CasinoPhysicalLayouts.Layout l, int lod) {
        float scale = l.number("uniformScale", 1.0F);
        float inner = l.number("wheel.pocketInnerRadius", 0.182F * scale) / scale;
        float outer = l.number("wheel.pocketOuterRadius", 0.335F * scale) / scale;
        int segments = lod == 0 ? 38 : 19;
        CasinoPhysicalScene.Builder rotor = new CasinoPhysicalScene.Builder(scale);
        rotor.ring(inner, outer, -0.016F, -0.002F, segments, CHARCOAL);
        // Each pocket spans i±0.47 of a pocket width. The gap is filled by a copper divider
        // centred at i+0.5. Pocket 0 has its own tint, and odd and even pockets alternate two
        // others.
        for (int i = 0; i < 19; i++) {
            float a = (i - 0.47F) * TAU / 19.0F, b = (i + 0.47F) * TAU / 19.0F;
            int tint = i == 0 ? 0xFF259967 : i % 2 == 1 ? 0xFFA93640 : 0xFF30363A;
            rotor.wedge(inner + 0.004F, outer - 0.003F, a, b, 0.001F, IVORY, tint);
            float mid = (a + b) / 2.0F;
            float edge = (i + 0.5F) * TAU / 19.0F;
            rotor.wedge(inner, outer, edge - 0.009F, edge + 0.009F, 0.006F, COPPER, 0xFFFFFFFF);
            if (lod == 0) { // pocket number label, only at full detail
                float rr = outer - 0.028F;
                // The label quad sits on the pocket's radial line, 0.028 in from the outer edge,
                // with one axis tangent to the wheel and one radial.
                float cx = (float) Math.sin(mid) * rr, cz = (float) Math.cos(mid) * rr;
                float size = 0.028F;
                float rx = (float) Math.cos(mid) * size / 2.0F, rz = -(float) Math.sin(mid) * size / 2.0F;
                float tx = (float) Math.sin(mid) * size / 2.0F, tz = (float) Math.cos(mid) * size / 2.0F;
                // Labels come from a 6-column grid of 8-unit cells starting at 215.75, 152.25;
                // pocket 13 uses column 1, row 2.
                int col = i % 6, row = i / 6;
                rotor.quad(cx - rx - tx, 0.008F, cz - rz - tz, cx - rx + tx, 0.008F, cz - rz + tz,
                        cx + rx + tx, 0.008F, cz + rz + tz, cx + rx - tx, 0.008F, cz + rz - tz,
                        215.75F + col * 8, 152.25F + row * 8, -7.5F, 7.5F, -1);
            }
        }
        // Segment counts of the hub pieces drop with detail level, and the ring of twelve bolts
        // below is only added at lod 0.
        rotor.cone(inner - 0.006F, 0.095F, 0.002F, 0.085F, lod == 0 ? 24 : lod == 1 ? 12 : 6, CHARCOAL);
        rotor.ring(inner - 0.016F, inner - 0.006F, 0.004F, 0.010F, lod == 0 ? 38 : 19, COPPER);
        rotor.ring(0.072F, 0.103F, 0.079F, 0.092F, lod == 0 ? 24 : lod == 1 ? 12 : 6, COPPER);
        rotor.cone(0.048F, 0.024F, 0.090F, 0.132F, lod == 2 ? 6 : 12, IVORY);
        rotor.box(0.0F, 0.138F, 0.0F, 0.031F, 0.022F, 0.031F, COPPER);
        if (lod == 0) for (int bolt = 0; bolt < 12; bolt++) {
            float a = bolt * TAU / 12.0F;
            rotor.box((float) Math.sin(a) * 0.129F, 0.0545F, (float) Math.cos(a) * 0.129F,
                    0.0118F, 0.009F, 0.0118F, COPPER);
        }
        p.add(rotor, l.anchor("wheel.center", 0, 1.000F), l.anchor("wheel.center", 1, 0.727F),
                l.anchor("wheel.center", 2, 0.500F));

        // The ball is built centred at the origin with a zero rest position, because sample always
        // writes its position into pose[6..8].
        CasinoPhysicalScene.Builder ball = new CasinoPhysicalScene.Builder(scale);
        float radius = l.number("wheel.ballRadius", 0.0155F * scale) / scale;
        ballShape(ball, radius, lod == 0 ? 12 : lod == 1 ? 6 : 4);
        p.add(ball, 0.0F, 0.0F, 0.0F);

        CasinoPhysicalScene.Builder accent = new CasinoPhysicalScene.Builder(scale);
        // half-width of the highlighted pocket frame, in radians
        float edge = 0.16204004F;
        // The frame is built around angle 0, so sample can turn it onto the winning pocket through
        // pose[15].
        accent.sector(inner - 0.006F, inner + 0.006F, -edge, edge, 0.004F, 0.014F, IVORY);
        accent.sector(outer - 0.008F, outer + 0.012F, -edge, edge, 0.004F, 0.014F, IVORY);
        accent.sector(inner, outer, -edge - 0.011F, -edge + 0.011F, 0.004F, 0.014F, COPPER);
        accent.sector(inner, outer, edge - 0.011F, edge + 0.011F, 0.004F, 0.014F, COPPER);
        p.add(accent, l.anchor("wheel.center", 0, 1.000F), l.anchor("wheel.center", 1, 0.727F),
                l.anchor("wheel.center", 2, 0.500F));

        CasinoPhysicalScene.Builder word = new CasinoPhysicalScene.Builder(scale);
        word.quad(-0.20F, -0.05F, 0, -0.20F, 0.05F, 0, 0.20F, 0.05F, 0, 0.20F, -0.05F, 0,
                255.75F, 128.25F, -31.5F, 7.5F, -1);
        // The word and number tabs share the resultTab.center anchor, offset in x by +0.065 and
        // −0.215 times scale; sample shifts their texture cells per result.
        p.add(word, l.anchor("resultTab.center", 0, 1.000F) + 0.065F * scale,
                l.anchor("resultTab.center", 1, 0.490F), l.anchor("resultTab.center", 2, 0.022375F));
        CasinoPhysicalScene.Builder number = new CasinoPhysicalScene.Builder(scale);
        number.quad(-0.05F, -0.05F, 0, -0.05F, 0.05F, 0, 0.05F, 0.05F, 0, 0.05F, -0.05F, 0,
                215.75F, 152.25F, -7.5F, 7.5F, -1);
        p.add(number, l.anchor("resultTab.center", 0, 1.000F) - 0.215F * scale,
                l.anchor("resultTab.center", 1, 0.490F), l.anchor("resultTab.center", 2, 0.022375F));
    }

    /**
     * Uses four latitude bands. The bottom and top bands are fans to the poles, drawn as quads
     * with a repeated vertex. The two middle bands are full quads using the IVORY material.
     */
    private static void ballShape(CasinoPhysicalScene.Builder b, float r, int segments) {
        int rings = 4;
        for (int j = 0; j < rings; j++) for (int i = 0; i < segments; i++) {
            float a = i * TAU / segments, c = (i + 1) * TAU / segments;
            float lo = -PI / 2.0F + j * PI / rings, hi = -PI / 2.0F + (j + 1) * PI / rings;
            float y0 = (float) Math.sin(lo) * r, y1 = (float) Math.sin(hi) * r;
            float r0 = (float) Math.cos(lo) * r, r1 = (float) Math.cos(hi) * r;
            float ax = (float) Math.sin(a), az = (float) Math.cos(a), cx = (float) Math.sin(c), cz = (float) Math.cos(c);
            if (j == 0) b.quad(0, -r, 0, cx * r1, y1, cz * r1, ax * r1, y1, az * r1, ax * r1, y1, az * r1,
                    0.5F, 0.5F, 4.0F, 4.0F, -1);
            else if (j == rings - 1) b.quad(ax * r0, y0, az * r0, cx * r0, y0, cz * r0, 0, r, 0, 0, r, 0,
                    0.5F, 0.5F, 4.0F, 4.0F, -1);
            else b.materialQuad(ax * r0, y0, az * r0, cx * r0, y0, cz * r0, cx * r1, y1, cz * r1, ax * r1, y1, az * r1,
                    IVORY, r, r, -1);
        }
    }

    /**
     * Each lane adds its body and then four wheels, 5 parts per lane, giving parts 0–19. The gate
     * is part 20 and the result tab part 21; sample's index 124 and bit 0x200000 depend on this
     * order.
     */
    private static void derbyRig(Parts p, CasinoPhysicalLayouts.Layout l, int lod) {
        float scale = l.number("uniformScale", 1.0F);
        float width = l.number("track.cartWidth", 0.225F * scale) / scale;
        float length = l.number("track.cartLength", 0.250F * scale) / scale;
        float r = l.number("track.wheelRadius", 0.032F * scale) / scale;
        float railY = l.number("track.railY", 0.730F);
        float start = l.number("track.startZ", 0.250F);

        CasinoPhysicalScene.Builder wheel = new CasinoPhysicalScene.Builder(scale);
        // One wheel geometry is shared by all 16 wheels.
        wheel.cylinderX(r, 0.015F, lod == 0 ? 12 : lod == 1 ? 6 : 4, IRON);
        wheel.box(0, 0, 0, 0.018F, r * 0.48F, r * 0.48F, COPPER);
        CasinoPhysicalScene.Geometry wheelGeometry = wheel.finish();
        for (int lane = 0; lane < 4; lane++) {
            // Lane x comes from the track.laneX layout value, with fallbacks stepping 0.319375 per
            // lane.
            float x = l.value("track.laneX", lane, 1.4790626F - lane * 0.319375F);
            CasinoPhysicalScene.Builder body = new CasinoPhysicalScene.Builder(scale);
            body.box(0, 0.037F, 0, width * 0.88F, 0.035F, length * 0.86F, CHARCOAL);
            body.box(0, 0.057F, 0, width, 0.025F, length, IRON);
            // Four riveted walls form an open box. The side walls run the full length, and the end
            // walls span 0.82 of the width so they fit between the side walls.
            body.box(-width * 0.455F, 0.104F, 0, width * 0.090F, 0.092F, length, RIVETED);
            body.box(width * 0.455F, 0.104F, 0, width * 0.090F, 0.092F, length, RIVETED);
            body.box(0, 0.104F, -length * 0.455F, width * 0.820F, 0.092F, length * 0.090F, RIVETED);
            body.box(0, 0.104F, length * 0.455F, width * 0.820F, 0.092F, length * 0.090F, RIVETED);
            if (lod == 0) for (int side = -1; side <= 1; side += 2) for (int end = -1; end <= 1; end += 2)
                body.box(side * width * 0.430F, 0.108F, end * length * 0.430F,
                        0.015F, 0.066F, 0.015F, COPPER);
            body.box(-width * 0.470F, 0.153F, 0, width * 0.075F, 0.014F, length * 1.015F, COPPER);
            body.box(width * 0.470F, 0.153F, 0, width * 0.075F, 0.014F, length * 1.015F, COPPER);
            body.box(0, 0.153F, -length * 0.470F, width * 0.865F, 0.014F, length * 0.075F, COPPER);
            body.box(0, 0.153F, length * 0.470F, width * 0.865F, 0.014F, length * 0.075F, COPPER);
            // Each lane gets its own front plate tint, and lanes 1–3 also get a cargo box.
            int laneTint =
                    lane == 0 ? 0xFFE3DFCE : lane == 1 ? 0xFFC28B51 : lane == 2 ? 0xFF727D80 : 0xFFC34844;
            body.box(0, 0.106F, -length * 0.505F, width * 0.500F, 0.031F, 0.006F, IVORY, laneTint);
            if (lane == 1) {
                body.box(0, 0.180F, 0, width * 0.610F, 0.080F, length * 0.600F, WALNUT);
                body.box(0, 0.180F, -length * 0.305F, 0.022F, 0.026F, 0.006F, COPPER);
            }
            if (lane == 2) {
                body.box(0, 0.180F, 0, width * 0.610F, 0.080F, length * 0.600F, CHARCOAL);
                body.box(0, 0.171F, -length * 0.305F, 0.054F, 0.028F, 0.006F, COPPER);
            }
            if (lane == 3) {
                body.box(0, 0.180F, 0, width * 0.610F, 0.080F, length * 0.600F, IVORY, 0xFFC34844);
                body.box(0, 0.184F, -length * 0.305F, width * 0.610F, 0.024F, 0.006F, IVORY);
            }
            // Body and wheel centres sit one wheel radius (times scale) above railY. Position
            // offsets multiply by scale because positions, unlike sizes, are not divided by it.
            p.add(body, x, railY + r * scale, start);
            // Wheels are pushed by hand instead of through Parts.add so the one shared geometry is
            // reused; they follow the same six-float layout Parts.add writes.
            for (int side = -1; side <= 1; side += 2) for (int axle = -1; axle <= 1; axle += 2) {
                p.geometry.add(wheelGeometry);
                p.rest.add(Float.valueOf(x + side * width * scale * 0.470F));
                p.rest.add(Float.valueOf(railY + r * scale));
                p.rest.add(Float.valueOf(start + axle * length * scale * 0.320F));
                p.rest.add(Float.valueOf(0.0F)); p.rest.add(Float.valueOf(0.0F)); p.rest.add(Float.valueOf(0.0F));
            }
        }
        CasinoPhysicalScene.Builder gate = new CasinoPhysicalScene.Builder(scale);
        float widthGate = l.number("gate.width", 1.240F * scale) / scale;
        float len = l.number("gate.length", 0.180F * scale) / scale;
        // The gate hangs below its pivot, with the crossbar at −0.66 of its length and the posts
        // above it, so sample's −π rotation swings it half a turn about the pivot.
        gate.box(0, -len * 0.660F, 0, widthGate, 0.024F, 0.024F, PETROL);
        for (int side = -1; side <= 1; side += 2) gate.box(side * widthGate * 0.500F, -len * 0.330F, 0,
                0.024F, len * 0.660F, 0.024F, COPPER);
        p.add(gate, l.anchor("gate.pivot", 0, 1.000F), l.anchor("gate.pivot", 1, 0.880F),
                l.anchor("gate.pivot", 2, 0.400F));
        CasinoPhysicalScene.Builder result = new CasinoPhysicalScene.Builder(scale);
        // The tab is 0.955 of resultTab.maxWidth wide with a fixed 4:1 aspect; the fallback 0.44
        // gives 0.4202 by 0.10505.
        float tabWidth = l.number("resultTab.maxWidth", 0.440F * scale) / scale * 0.955F;
        float tabHeight = tabWidth / 4.0F;
        result.quad(-tabWidth / 2.0F, -tabHeight / 2.0F, 0, -tabWidth / 2.0F, tabHeight / 2.0F, 0,
                tabWidth / 2.0F, tabHeight / 2.0F, 0, tabWidth / 2.0F, -tabHeight / 2.0F, 0,
                239.75F, 184.25F, -31.5F, 7.5F, -1);
        p.add(result, l.anchor("resultTab.center", 0, 1.000F), l.anchor("resultTab.center", 1, 0.563F),
                l.anchor("resultTab.center", 2, 0.002F));
    }

    public static CasinoPhysicalScene sample(CasinoPhysicalScene.Rig rig, int[] values, float p,
                                             boolean played, int sequence, float[] starts) {
        // Same as the full overload with a duration of 40.
        return sample(rig, values, p, played, sequence, starts, 40);
    }

    /**
     * Poses a rig at progress p. values holds the outcome: per-reel symbols for kind 1, and the
     * winning pocket or lane in values[0] otherwise. starts supplies reel or ball starting angles
     * and needs 3 entries for kind 1 and 1 for kind 3. When played is false the machine is posed
     * idle. A short values array is fine, since value() reads missing entries as 0.
     */
    public static CasinoPhysicalScene sample(CasinoPhysicalScene.Rig rig, int[] values, float p,
                                             boolean played, int sequence, float[] starts, int duration) {
        float[] pose = CasinoPhysicalScene.restPoses(rig);
        CasinoPhysicalLayouts.Layout l = rig.layout;
        if (rig.kind == 1) {
            // Part i's slot i*6+4 carries the reel angle; unplayed reels stay at their starting
            // angle.
            for (int i = 0; i < 3; i++) pose[i * 6 + 4] = played
                    ? reelAngle(value(values, i), i, p, starts[i]) : starts[i];
            // The lever is pulled to −0.45 rad, eased in over p 0..0.13, held, then eased back
            // from p 0.16 to 0.38; p=0.14 gives the full −0.45.
            pose[22] = played ? -smooth(p / 0.13F) * (1.0F - smooth((p - 0.16F) / 0.22F)) * 0.45F : 0.0F;
        } else if (rig.kind == 3) {
            float turn = played ? wheelAngle(p) : 0.0F; pose[3] = turn;
            float centerX = l.anchor("wheel.center", 0, 1.0F);
            float centerY = l.anchor("wheel.center", 1, 0.727F);
            float centerZ = l.anchor("wheel.center", 2, 0.5F);
            float angle = played ? ballAngle(value(values, 0), p, starts[0]) : 0.0F;
            float drop = played ? ballDrop(p) : 0.0F;
            float scale = l.number("uniformScale", 1.0F);
            float radius = l.number("wheel.raceRadius", 0.377F * scale);
            float inner = l.number("wheel.pocketInnerRadius", 0.182F * scale);
            float outer = l.number("wheel.pocketOuterRadius", 0.335F * scale);
            float ballRadius = l.number("wheel.ballRadius", 0.0155F * scale);
            // The running radius moves toward a point 70% of the way from the inner to the outer
            // pocket radius as the ball drops; drop 0.5 puts it halfway there.
            radius += (inner * 0.30F + outer * 0.70F - radius) * drop;
            pose[6] = centerX + (float) Math.sin(angle) * radius;
            pose[8] = centerZ + (float) Math.cos(angle) * radius;
            // Height blends from wheel.raceY down to the wheel centre plus the ball radius, and
            // the scaled impact hops are added on top.
            pose[7] = l.number("wheel.raceY", 0.765F) + (centerY + ballRadius
                    - l.number("wheel.raceY", 0.765F)) * drop + ballImpact(p) * scale;
            // The frame angle is the winner's pocket angle plus the rotor turn, which matches the
            // ball's angle mod TAU once the ball has locked in.
            pose[15] = Math.floorMod(value(values, 0), 19) * TAU / 19.0F + turn;
        } else if (rig.kind == 4) {
            float start = l.number("track.startZ", 0.250F), finish = l.number("track.finishZ", 0.995F);
            float r = l.number("track.wheelRadius", 0.032F);
            for (int lane = 0; lane < 4; lane++) {
                float q = played ? raceProgress(lane, value(values, 0), p, sequence) : 0.0F;
                float distance = (finish - start) * q;
                // The bob follows wheel travel and is scaled by sin(p·π), so it is zero at p=0 and
                // p=1.
                float bounce = played ? 0.0025F * l.number("uniformScale", 1.0F)
                        * (float) Math.sin(distance / r * 2.0F) * (float) Math.sin(p * PI) : 0.0F;
                for (int item = 0; item < 5; item++) {
                    // Lane parts sit at (lane*5+item)*6; lane 2's wheel 3 starts at index 78.
                    // Every part moves forward by distance, the body bobs, and each wheel's angle
                    // slot gets distance/r, its rolling angle.
                    int index = (lane * 5 + item) * 6;
                    pose[index + 2] += distance;
                    if (item == 0) pose[index + 1] += bounce;
                    else pose[index + 4] = distance / r;
                }
            }
            pose[124] = played ? -smooth(p / 0.09F) * PI : 0.0F; // gate opens once and does not close
        }
        // visible starts with every bit set; the other values stay neutral unless a branch below
        // sets them.
        long visible = -1L; long uvParts = 0L; float vOffset = 0.0F; float uvMinV = 0.0F;
        float[] perPartUv = null;
        if (rig.kind == 1 && played) {
            // Each reel turning faster than 12 symbols per second gets its uvParts bit; these are
            // passed to the scene with vOffset −0.5 and uvMinV 0.875.
            for (int i = 0; i < 3; i++) if (reelPassagesPerSecond(value(values, i), i, p, starts[i], duration) > 12.0F) uvParts |= 1L << i;
            vOffset = -0.5F; uvMinV = 0.875F;
        }
        if (rig.kind == 3) {
            // Bit i shows part i. Idle shows only the rotor, a running spin adds the ball, and a
            // finished spin shows all five parts.
            visible = !played ? 1L : p < 1.0F ? 3L : 31L;
            if (played && p >= 1.0F) {
                int pocket = Math.floorMod(value(values, 0), 19);
                // Holds two floats per part. Index 7 is part 3's second value, shifted by the
                // outcome group. Indices 8–9 are part 4's pair, choosing the label grid column and
                // row; pocket 13 gives 8/256 and 16/256.
                perPartUv = new float[rig.partCount() * 2];
                perPartUv[7] = rouletteOption(pocket) * 8.0F / 256.0F;
                perPartUv[8] = pocket % 6 * 8.0F / 256.0F;
                perPartUv[9] = pocket / 6 * 8.0F / 256.0F;
            }
        } if (rig.kind == 4) {
            // the result tab only shows once the race has finished
            if (!played || p < 1.0F) visible &= ~0x200000L;
            // Bit 21 is the result tab, whose texture moves down 8/256 per winning lane mod 4.
            uvParts = 0x200000L; vOffset = Math.floorMod(value(values, 0), 4) * 8.0F / 256.0F;
        }
        return new CasinoPhysicalScene(rig, pose, visible, uvParts, 0.0F, vOffset, uvMinV, perPartUv);
    }

    /**
     * An index outside the array yields 0, so missing outcomes fall back to symbol, pocket or lane
     * 0.
     */
    private static int value(int[] values, int i) {
        return i >= 0 && i < values.length ? values[i] : 0;
    }
}
