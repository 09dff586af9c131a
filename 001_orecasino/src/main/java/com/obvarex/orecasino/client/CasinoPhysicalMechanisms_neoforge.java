/*
 * Builds the part geometry for three casino machines (a three-reel slot with a lever, a roulette
 * wheel with ball and result tabs, and a four-lane cart race) and poses it frame by frame. rig
 * builds each machine's parts once per layout object and clamped detail tier through
 * Parts_neoforge and caches the result. Each part gets one geometry and six rest floats. sample
 * reads that rig with result ids, progress and start angles, then writes angles and offsets into
 * the pose array at fixed part indices. Those indices only line up if the builders keep adding
 * parts in their current order. Every curve here is a pure function of its arguments, so the same
 * inputs always give the same frame.
 */
package com.obvarex.orecasino.client;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Deterministic animation mechanics and render rigs for the physical casino machines.
 *
 * <p>Rigs are built once per layout and detail tier; frames are sampled from result values and progress.
 */
public final class CasinoPhysicalMechanisms_neoforge {
    private static final float PI = (float)Math.PI;
    private static final float TAU = 2.0F * PI;
    /**
     * Material indices handed to the builder's box, ring, cone, wedge and sector calls; RIVETED is
     * one more such index, used only by the derby cart walls.
     */
    private static final int IVORY = 0, PETROL = 1, CHARCOAL = 2, COPPER = 3, WALNUT = 4, IRON = 5;
    private static final int RIVETED = 14;
    /**
     * Keyed by layout identity rather than equals, each value holding one slot per tier 0 to 2
     * that stays null until built; only the synchronized rig method reads or writes it.
     */
    private static final Map<CasinoPhysicalLayouts_neoforge.Layout_neoforge, CasinoPhysicalScene_neoforge.Rig_neoforge[]> RIGS =
        new IdentityHashMap<>();

    private CasinoPhysicalMechanisms_neoforge() {}

    private static float clamp(float value) { return Math.max(0.0F, Math.min(1.0F, value)); }
    /**
     * Smoothstep on the clamped input: 0 below 0, 1 above 1, and for example 0.25 gives 0.0625 *
     * 2.5 = 0.15625 with zero slope at both ends.
     */
    private static float smooth(float value) { value = clamp(value); return value * value * (3.0F - 2.0F * value); }

    /** Quadratic ease-in, constant-velocity middle and quadratic ease-out, normalised to end at 1. */
    public static float drive(float progress) {
        progress = clamp(progress);
        float area;
        // The three pieces meet with equal value and unit slope: at 0.12 both give 0.06, at 0.65
        // both give 0.59, and the final slope 1 - t falls to zero, so the curve is the integral of
        // a ramp-up, hold, ramp-down velocity.
        if (progress < 0.12F) area = progress * progress / 0.24F;
        else if (progress < 0.65F) area = 0.06F + progress - 0.12F;
        else {
            float t = (progress - 0.65F) / 0.35F;
            area = 0.59F + 0.35F * (t - t * t / 2.0F);
        }
        // 0.765 is the area reached at progress 1 (0.59 + 0.35 * 0.5), so the result ends exactly
        // at 1; progress 0.5 gives 0.44 / 0.765, about 0.575.
        return area / 0.765F;
    }

    public static float reelAngle(int symbol, int reel, float progress, float start) {
        // Symbol k sits at angle -k * TAU / 7 on the drum, matching the slot rig where each symbol
        // band is centred on k * TAU / 7; floorMod keeps negative or large ids in 0..6.
        float target = -Math.floorMod(symbol, 7) * TAU / 7.0F;
        // Adds enough whole turns that the target lies at least 4 + reel turns past start; symbol
        // 2, reel 0, start 0 gives target -1.795 + 5 * TAU, about 29.62 rad.
        target += (float)Math.ceil((start - target) / TAU + 4.0F + reel) * TAU;
        // Reels stop one after another at 68%, 82% and 96% of overall progress, and each reel's
        // own eased motion is stretched over that span.
        float stop = 0.68F + 0.14F * reel;
        float local = clamp(progress / stop);
        float angle = start + (target - start) * drive(local);
        // During the last tenth of the reel's span a single decaying sine cycle, at most 0.012
        // rad, adds a small overshoot and settle.
        if (local > 0.90F && local < 1.0F) {
            float settle = (local - 0.90F) * 10.0F;
            angle += (float)Math.sin(settle * TAU) * 0.012F * (1.0F - settle);
        }
        // Once the reel's span is over, the exact target is returned, dropping the wobble and any
        // float drift from the easing.
        return local >= 1.0F ? target : angle;
    }

    public static float reelPassagesPerSecond(int symbol, int reel, float progress, float start, int durationTicks) {
        // A zero or negative duration would divide by zero below, so it reports no motion.
        if (durationTicks <= 0) return 0.0F;
        float stop = 0.68F + 0.14F * reel;
        float local = clamp(progress / stop);
        if (local >= 1.0F) return 0.0F;
        float target = -Math.floorMod(symbol, 7) * TAU / 7.0F;
        target += (float)Math.ceil((start - target) / TAU + 4.0F + reel) * TAU;
        // This is the slope of drive at the reel's local progress (ramp to 1, hold, then back to
        // 0), matching the three pieces of drive.
        float profile = local < 0.12F ? local / 0.12F : local < 0.65F ? 1.0F
            : (1.0F - local) / 0.35F;
        // Chain rule: radians per unit progress, times 20 ticks per second over durationTicks,
        // gives radians per second; dividing by TAU and multiplying by 7 counts symbols passing
        // per second.
        return (target - start) * profile / (0.765F * stop) * 20.0F / durationTicks / TAU * 7.0F;
    }

    /** The winning lane reaches the finish; the others stop short, with a seed-dependent wobble mid-race. */
    public static float raceProgress(int lane, int winner, float progress, int seed) {
        float base = drive(progress);
        // Winner ids are taken mod 4 to pick a lane; losing lanes end at 84% of the track.
        float speed = lane == Math.floorMod(winner, 4) ? 1.0F : 0.84F;
        // The wobble is scaled by base * (1 - base), so it is zero at the start and finish and at
        // most 0.18 * 0.25 = 0.045 mid-race, and its phase differs per lane and seed.
        float laneOffset = (float)Math.sin(lane * 1.7F + seed * 0.37F + base * 4.0F);
        return clamp(speed * base + 0.18F * laneOffset * base * (1.0F - base));
    }

    /**
     * Three full turns over the eased spin, ending at exactly 3 * TAU at progress 1.
     */
    public static float wheelAngle(float progress) { return 3.0F * TAU * drive(progress); }
    public static int rouletteOption(int result) {
        result = Math.floorMod(result, 19);
        // Pocket 0 maps to option 2, odd pockets to 0 and even pockets to 1, the same three-way
        // split the roulette rig uses for pocket colours.
        return result == 0 ? 2 : result % 2 == 1 ? 0 : 1;
    }

    /** The ball runs against the wheel, then blends into its turning pocket between 76% and 96% progress. */
    public static float ballAngle(int result, float progress, float ballStart) {
        // Result ids are folded into 19 pockets evenly spaced around the wheel.
        float pocket = Math.floorMod(result, 19) * TAU / 19.0F;
        // arrival is congruent to the pocket angle and lies at least five turns below ballStart,
        // so the ball runs the opposite way to the wheel's positive turns.
        float arrival = pocket - (float)Math.ceil((pocket - ballStart) / TAU + 5.0F) * TAU;
        float travel = ballStart + (arrival - ballStart) * drive(progress);
        // Since wheelAngle reaches 3 * TAU at progress 1, followedPocket equals arrival at the end
        // and otherwise turns with the wheel.
        float followedPocket = arrival + wheelAngle(progress) - 3.0F * TAU;
        // The blend weight is 0 before 76% and 1 from 96% on, so the ball ends exactly on arrival.
        return travel + (followedPocket - travel) * smooth((progress - 0.76F) / 0.20F);
    }

    /** Normalised descent of the ball from the race track toward the pocket floor. */
    public static float ballDrop(float progress) { return smooth((progress - 0.72F) / 0.22F); }
    /** Three shrinking parabolic bounces after the ball drops. */
    public static float ballImpact(float progress) {
        float start, end, amplitude;
        // Bounce windows run back to back from 78% to 96% with amplitudes halving or less each
        // time; outside them the offset is zero.
        if (progress >= 0.78F && progress < 0.85F) { start = 0.78F; end = 0.85F; amplitude = 0.012F; }
        else if (progress >= 0.85F && progress < 0.91F) { start = 0.85F; end = 0.91F; amplitude = 0.006F; }
        else if (progress >= 0.91F && progress < 0.96F) { start = 0.91F; end = 0.96F; amplitude = 0.002F; }
        else return 0.0F;
        float t = (progress - start) / (end - start);
        // A parabola peaking at the window's midpoint: progress 0.815 gives t = 0.5 and the full
        // 0.012.
        return amplitude * 4.0F * t * (1.0F - t);
    }

    /** Mutable model-space parts used to build the immutable render rig. */
    private static final class Parts_neoforge {
        final List<CasinoPhysicalScene_neoforge.Geometry_neoforge> geometry = new ArrayList<>();
        /**
         * Six floats per part in geometry order: a rest position x, y, z and three zeroed slots
         * that sample fills with angles (slots 3 and 4 in this code).
         */
        final List<Float> rest = new ArrayList<>();

        /**
         * Finishes the builder so the geometry list and the six-float rest entries stay in step;
         * x, y, z are taken as given, unscaled.
         */
        void add(CasinoPhysicalScene_neoforge.Builder_neoforge builder, float x, float y, float z) {
            geometry.add(builder.finish());
            rest.add(x); rest.add(y); rest.add(z); rest.add(0.0F); rest.add(0.0F); rest.add(0.0F);
        }

        /**
         * Unboxes the rest list into a flat array whose part p starts at p * 6, the index scheme
         * sample relies on.
         */
        CasinoPhysicalScene_neoforge.Rig_neoforge finish(int kind, int tier, CasinoPhysicalLayouts_neoforge.Layout_neoforge layout) {
            float[] values = new float[rest.size()];
            for (int i = 0; i < values.length; i++) values[i] = rest.get(i);
            return new CasinoPhysicalScene_neoforge.Rig_neoforge(kind, tier, layout,
                geometry.toArray(new CasinoPhysicalScene_neoforge.Geometry_neoforge[geometry.size()]), values);
        }
    }

    /** Immutable rig, cached per layout and detail tier. */
    public static synchronized CasinoPhysicalScene_neoforge.Rig_neoforge rig(
        CasinoPhysicalLayouts_neoforge.Layout_neoforge layout, int kind, int tier
    ) {
        // Out-of-range tiers are clamped, so tier 0 is the most detailed and anything above 2
        // builds tier 2.
        tier = Math.max(0, Math.min(2, tier));
        // The cache key is the layout object and tier only, so a rig built for one kind is
        // returned for later calls with the same layout and tier.
        CasinoPhysicalScene_neoforge.Rig_neoforge[] tiers = RIGS.get(layout);
        if (tiers == null) {
            tiers = new CasinoPhysicalScene_neoforge.Rig_neoforge[3];
            RIGS.put(layout, tiers);
        }
        if (tiers[tier] != null) return tiers[tier];

        Parts_neoforge parts = new Parts_neoforge();
        // Kind 1 is the slot machine, 3 roulette and 4 the cart race; sample branches on the same
        // numbers.
        if (kind == 1) slotRig(parts, layout, tier);
        else if (kind == 3) rouletteRig(parts, layout, tier);
        else if (kind == 4) derbyRig(parts, layout, tier);
        else throw new IllegalArgumentException("Not yet Copperline: " + kind);
        // The rig is stored before returning, so later calls for this layout and tier skip all
        // building.
        tiers[tier] = parts.finish(kind, tier, layout);
        return tiers[tier];
    }

    private static void slotRig(Parts_neoforge parts, CasinoPhysicalLayouts_neoforge.Layout_neoforge layout, int tier) {
        // Layout sizes are read in scaled units and divided by s into model units; the defaults
        // are pre-multiplied by s so that dividing brings them back to the base numbers.
        float s = layout.number("uniformScale", 1.0F);
        float radius = layout.number("reels.radius", 0.245F * s) / s;
        float width = layout.number("reels.width", 0.185F * s) / s;
        // Lower detail tiers split each symbol band into fewer facets: 4, 2 or 1 per symbol,
        // giving 28, 14 or 7 around the drum.
        int sectors = tier == 0 ? 4 : tier == 1 ? 2 : 1;
        CasinoPhysicalScene_neoforge.Builder_neoforge reel = new CasinoPhysicalScene_neoforge.Builder_neoforge(s);
        for (int symbol = 0; symbol < 7; symbol++) for (int sector = 0; sector < sectors; sector++) {
            // Symbol k spans k - 0.5 to k + 0.5 sevenths of a turn, so its centre is at k * TAU /
            // 7, the angle reelAngle turns away from.
            float a0 = (symbol - 0.5F + (float)sector / sectors) * TAU / 7.0F;
            float a1 = (symbol - 0.5F + (float)(sector + 1) / sectors) * TAU / 7.0F;
            float y0 = radius * (float)Math.sin(a0), z0 = -radius * (float)Math.cos(a0);
            float y1 = radius * (float)Math.sin(a1), z1 = -radius * (float)Math.cos(a1);
            // Each facet takes a 1/sectors slice of the symbol's 31.5-unit atlas cell, reversed so
            // sector 0 uses the last slice; with 2 sectors, sector 0 starts at v 240.
            reel.quad(-width / 2, y0, z0, -width / 2, y1, z1, width / 2, y1, z1, width / 2, y0, z0,
                symbol * 24 + 23.75F, 224.25F + (sectors - sector - 1) * 31.5F / sectors, -23.5F, 31.5F / sectors, -1);
        }
        // Each cap is a fan of quads whose last two corners coincide, so each acts as a triangle
        // from the hub; the two ends list their corners in opposite order.
        int caps = tier == 0 ? 28 : 14;
        for (int i = 0; i < caps; i++) {
            float a0 = i * TAU / caps, a1 = (i + 1) * TAU / caps;
            float y0 = radius * (float)Math.sin(a0), z0 = radius * (float)Math.cos(a0);
            float y1 = radius * (float)Math.sin(a1), z1 = radius * (float)Math.cos(a1);
            reel.quad(width / 2, 0, 0, width / 2, y1, z1, width / 2, y0, z0, width / 2, y0, z0, 64.5F, 0.5F, 12, 12, -1);
            reel.quad(-width / 2, 0, 0, -width / 2, y0, z0, -width / 2, y1, z1, -width / 2, y1, z1, 64.5F, 0.5F, 12, 12, -1);
        }
        // One drum geometry is shared by all three reels, which differ only by rest position and
        // spin.
        CasinoPhysicalScene_neoforge.Geometry_neoforge shared = reel.finish();
        for (int i = 0; i < 3; i++) {
            parts.geometry.add(shared);
            // Reel centres default to X 0.7197, 0.5094 and 0.2991 with a common height and depth;
            // these are parts 0 to 2.
            for (int component = 0; component < 3; component++) parts.rest.add(layout.anchor("reels.centers." + i, component,
                component == 0 ? 0.7196875F - i * 0.2103125F : component == 1 ? 1.18F : 0.315625F));
            for (int component = 0; component < 3; component++) parts.rest.add(0.0F);
        }

        float pivotX = layout.anchor("lever.pivot", 0, 0.925F);
        float pivotY = layout.anchor("lever.pivot", 1, 0.95F);
        float pivotZ = layout.anchor("lever.pivot", 2, 0.205F);
        float length = layout.number("lever.length", 0.33F * s) / s;
        // Shaft and knob rise from the pivot hub at the origin, so the lever rotates about its pivot.
        CasinoPhysicalScene_neoforge.Builder_neoforge lever = new CasinoPhysicalScene_neoforge.Builder_neoforge(s);
        lever.box(0, length * 0.48F, 0, 0.017F, length * 0.96F, 0.017F, COPPER);
        lever.box(0, length, 0, 0.065F, 0.065F, 0.065F, PETROL);
        lever.box(0, 0, 0, 0.045F, 0.045F, 0.035F, IRON);
        // The lever is part 3, so its swing lands in pose slot 3 * 6 + 4 = 22.
        parts.add(lever, pivotX, pivotY, pivotZ);
    }

    private static void rouletteRig(Parts_neoforge parts, CasinoPhysicalLayouts_neoforge.Layout_neoforge layout, int tier) {
        float s = layout.number("uniformScale", 1.0F);
        float inner = layout.number("wheel.pocketInnerRadius", 0.182F * s) / s;
        float outer = layout.number("wheel.pocketOuterRadius", 0.335F * s) / s;
        // Pocket ring facets: two per pocket at tier 0, one otherwise.
        int steps = tier == 0 ? 38 : 19;
        CasinoPhysicalScene_neoforge.Builder_neoforge wheel = new CasinoPhysicalScene_neoforge.Builder_neoforge(s);
        wheel.ring(inner, outer, -0.016F, -0.002F, steps, CHARCOAL);
        for (int i = 0; i < 19; i++) {
            // Each pocket covers plus or minus 0.47 of its 19th of a turn; the gap at each
            // boundary (i + 0.5) is covered by the copper separator wedge added just below.
            float a0 = (i - 0.47F) * TAU / 19.0F, a1 = (i + 0.47F) * TAU / 19.0F;
            int colour = i == 0 ? 0xFF259967 : i % 2 == 1 ? 0xFFA93640 : 0xFF30363A;
            wheel.wedge(inner + 0.004F, outer - 0.003F, a0, a1, 0.001F, IVORY, colour);
            float middle = (a0 + a1) / 2.0F;
            float boundary = (i + 0.5F) * TAU / 19.0F;
            wheel.wedge(inner, outer, boundary - 0.009F, boundary + 0.009F, 0.006F, COPPER, 0xFFFFFFFF);
            // Only tier 0 draws number labels: a square 0.028 across just inside the outer edge,
            // turned to face along the pocket's middle angle.
            if (tier == 0) {
                float cx = (float)Math.sin(middle) * (outer - 0.028F), cz = (float)Math.cos(middle) * (outer - 0.028F);
                float d0x = (float)Math.cos(middle) * 0.028F / 2.0F, d0z = -(float)Math.sin(middle) * 0.028F / 2.0F;
                float d1x = (float)Math.sin(middle) * 0.028F / 2.0F, d1z = (float)Math.cos(middle) * 0.028F / 2.0F;
                // Labels sit in a 6-column grid of 8-unit atlas cells; pocket 13 gives u 8, v 16.
                // sample uses the same grid for the result marker.
                int u = (i % 6) * 8, v = (i / 6) * 8;
                wheel.quad(cx-d0x-d1x, 0.008F, cz-d0z-d1z, cx-d0x+d1x, 0.008F, cz-d0z+d1z,
                    cx+d0x+d1x, 0.008F, cz+d0z+d1z, cx+d0x-d1x, 0.008F, cz+d0z-d1z,
                    215.75F+u, 152.25F+v, -7.5F, 7.5F, -1);
            }
        }
        wheel.cone(inner - 0.006F, 0.095F, 0.002F, 0.085F, tier == 0 ? 24 : tier == 1 ? 12 : 6, CHARCOAL);
        wheel.ring(inner - 0.016F, inner - 0.006F, 0.004F, 0.010F, tier == 0 ? 38 : 19, COPPER);
        wheel.ring(0.072F, 0.103F, 0.079F, 0.092F, tier == 0 ? 24 : tier == 1 ? 12 : 6, COPPER);
        wheel.cone(0.048F, 0.024F, 0.090F, 0.132F, tier == 2 ? 6 : 12, IVORY);
        wheel.box(0, 0.138F, 0, 0.031F, 0.022F, 0.031F, COPPER);
        // Tier 0 alone adds twelve small copper studs around the hub.
        if (tier == 0) for (int i = 0; i < 12; i++) {
            float a = i * TAU / 12.0F;
            wheel.box((float)Math.sin(a)*0.129F, 0.0545F, (float)Math.cos(a)*0.129F, 0.0118F, 0.009F, 0.0118F, COPPER);
        }
        // The wheel is part 0, placed at the wheel centre; sample writes its spin into slot 3.
        parts.add(wheel, layout.anchor("wheel.center", 0, 1.0F), layout.anchor("wheel.center", 1, 0.727F),
            layout.anchor("wheel.center", 2, 0.5F));

        CasinoPhysicalScene_neoforge.Builder_neoforge ball = new CasinoPhysicalScene_neoforge.Builder_neoforge(s);
        float radius = layout.number("wheel.ballRadius", 0.0155F * s) / s;
        ballShape(ball, radius, tier == 0 ? 12 : tier == 1 ? 6 : 4);
        // The ball is part 1 with a zero rest position because sample writes its absolute position
        // into pose 6 to 8 on every frame.
        parts.add(ball, 0.0F, 0.0F, 0.0F);

        CasinoPhysicalScene_neoforge.Builder_neoforge decorations = new CasinoPhysicalScene_neoforge.Builder_neoforge(s);
        float span = 0.16204004F;
        decorations.sector(inner - 0.006F, inner + 0.006F, -span, span, 0.004F, 0.014F, IVORY);
        decorations.sector(outer - 0.008F, outer + 0.012F, -span, span, 0.004F, 0.014F, IVORY);
        decorations.sector(inner, outer, -span - 0.011F, -span + 0.011F, 0.004F, 0.014F, COPPER);
        decorations.sector(inner, outer, span - 0.011F, span + 0.011F, 0.004F, 0.014F, COPPER);
        // The decoration frame is part 2 on the same centre; sample turns it to the result pocket
        // plus the wheel angle.
        parts.add(decorations, layout.anchor("wheel.center", 0, 1.0F), layout.anchor("wheel.center", 1, 0.727F),
            layout.anchor("wheel.center", 2, 0.5F));


        CasinoPhysicalScene_neoforge.Builder_neoforge tab = new CasinoPhysicalScene_neoforge.Builder_neoforge(s);
        tab.quad(-0.200F,-0.050F,0,-0.200F,0.050F,0,0.200F,0.050F,0,0.200F,-0.050F,0,
            255.75F,128.25F,-31.5F,7.5F,-1);
        // The word tab is part 3, set 0.065 scaled units to the +X side of the result tab anchor.
        parts.add(tab, layout.anchor("resultTab.center", 0, 1.0F) + 0.065F * s,
            layout.anchor("resultTab.center", 1, 0.49F), layout.anchor("resultTab.center", 2, 0.022375F));
        CasinoPhysicalScene_neoforge.Builder_neoforge marker = new CasinoPhysicalScene_neoforge.Builder_neoforge(s);
        marker.quad(-0.050F,-0.050F,0,-0.050F,0.050F,0,0.050F,0.050F,0,0.050F,-0.050F,0,
            215.75F,152.25F,-7.5F,7.5F,-1);
        // The number marker is part 4, on the -X side, and starts on the same atlas cell as the
        // pocket labels so its UV pair can be moved to any pocket.
        parts.add(marker, layout.anchor("resultTab.center", 0, 1.0F) - 0.215F * s,
            layout.anchor("resultTab.center", 1, 0.49F), layout.anchor("resultTab.center", 2, 0.022375F));
    }

    private static void ballShape(CasinoPhysicalScene_neoforge.Builder_neoforge builder, float r, int slices) {
        // Four latitude bands from pole to pole; the bottom and top bands are fans of degenerate
        // quads meeting at the poles, and the middle two use the ivory material.
        int stacks = 4;
        for (int stack = 0; stack < stacks; stack++) for (int slice = 0; slice < slices; slice++) {
            float t0 = slice * TAU / slices, t1 = (slice + 1) * TAU / slices;
            float p0 = -PI / 2.0F + stack * PI / stacks, p1 = -PI / 2.0F + (stack + 1) * PI / stacks;
            float y0 = r * (float)Math.sin(p0), y1 = r * (float)Math.sin(p1);
            float h0 = r * (float)Math.cos(p0), h1 = r * (float)Math.cos(p1);
            float x0 = (float)Math.sin(t0), z0 = (float)Math.cos(t0);
            float x1 = (float)Math.sin(t1), z1 = (float)Math.cos(t1);
            // The bottom band's corners run from the south pole to the ring at p1.
            if (stack == 0) builder.quad(0,-r,0, x1*h1,y1,z1*h1, x0*h1,y1,z0*h1, x0*h1,y1,z0*h1, 0.5F,0.5F,4,4,-1);
            else if (stack == stacks - 1) builder.quad(x0*h0,y0,z0*h0, x1*h0,y0,z1*h0, 0,r,0, 0,r,0, 0.5F,0.5F,4,4,-1);
            else builder.materialQuad(x0*h0,y0,z0*h0, x1*h0,y0,z1*h0, x1*h1,y1,z1*h1,
                x0*h1,y1,z0*h1, IVORY, r, r, -1);
        }
    }


    private static void derbyRig(Parts_neoforge parts, CasinoPhysicalLayouts_neoforge.Layout_neoforge layout, int tier) {
        float s = layout.number("uniformScale", 1.0F);
        // Cart sizes follow the same convention as the other rigs: pre-scaled defaults divided
        // back by s.
        float width = layout.number("track.cartWidth", 0.225F * s) / s, length = layout.number("track.cartLength", 0.25F * s) / s;
        float radius = layout.number("track.wheelRadius", 0.032F * s) / s;
        float railY = layout.number("track.railY", 0.73F), startZ = layout.number("track.startZ", 0.25F);
        CasinoPhysicalScene_neoforge.Builder_neoforge wheel = new CasinoPhysicalScene_neoforge.Builder_neoforge(s);
        // One wheel geometry (an iron cylinder with a copper hub box) is shared by all sixteen
        // cart wheels.
        wheel.cylinderX(radius, 0.015F, tier == 0 ? 12 : tier == 1 ? 6 : 4, IRON);
        wheel.box(0, 0, 0, 0.018F, radius * 0.48F, radius * 0.48F, COPPER);
        CasinoPhysicalScene_neoforge.Geometry_neoforge sharedWheel = wheel.finish();
        for (int lane = 0; lane < 4; lane++) {
            // Lane X defaults step down by 0.319 per lane from 1.479.
            float laneX = layout.value("track.laneX", lane, 1.4790626F - lane * 0.319375F);
            CasinoPhysicalScene_neoforge.Builder_neoforge cart = new CasinoPhysicalScene_neoforge.Builder_neoforge(s);
            cart.box(0, 0.037F, 0, width*0.88F, 0.035F, length*0.86F, CHARCOAL);
            cart.box(0, 0.057F, 0, width, 0.025F, length, IRON);
            cart.box(-width*0.455F, 0.104F, 0, width*0.090F, 0.092F, length, RIVETED);
            cart.box(width*0.455F, 0.104F, 0, width*0.090F, 0.092F, length, RIVETED);
            cart.box(0, 0.104F, -length*0.455F, width*0.82F, 0.092F, length*0.09F, RIVETED);
            cart.box(0, 0.104F, length*0.455F, width*0.82F, 0.092F, length*0.09F, RIVETED);
            if (tier == 0) for (int side : new int[]{-1,1}) for (int end : new int[]{-1,1})
                cart.box(side*width*0.43F, 0.108F, end*length*0.43F, 0.015F, 0.066F, 0.015F, COPPER);
            cart.box(-width*0.470F, 0.153F, 0, width*0.075F, 0.014F, length*1.015F, COPPER);
            cart.box(width*0.470F, 0.153F, 0, width*0.075F, 0.014F, length*1.015F, COPPER);
            cart.box(0, 0.153F, -length*0.470F, width*0.865F, 0.014F, length*0.075F, COPPER);
            cart.box(0, 0.153F, length*0.470F, width*0.865F, 0.014F, length*0.075F, COPPER);
            // One accent colour per lane for the front plate; lanes 1 to 3 also add their own
            // cargo box below, lane 0 none.
            int[] hull = new int[]{0xFFE3DFCE, 0xFFC28B51, 0xFF727D80, 0xFFC34844};
            cart.box(0, 0.106F, -length*0.505F, width*0.50F, 0.031F, 0.006F, IVORY, hull[lane]);
            if (lane == 1) { cart.box(0, 0.180F, 0, width*0.610F, 0.080F, length*0.60F, WALNUT);
                cart.box(0, 0.180F, -length*0.305F, 0.022F, 0.026F, 0.006F, COPPER); }
            if (lane == 2) { cart.box(0, 0.180F, 0, width*0.610F, 0.080F, length*0.60F, CHARCOAL);
                cart.box(0, 0.171F, -length*0.305F, 0.054F, 0.028F, 0.006F, COPPER); }
            if (lane == 3) { cart.box(0, 0.180F, 0, width*0.610F, 0.080F, length*0.60F, IVORY, 0xFFC34844);
                cart.box(0, 0.184F, -length*0.305F, width*0.610F, 0.024F, 0.006F, IVORY); }
            // Each lane's cart is part lane * 5, raised by the wheel radius converted back to
            // layout units so it rides at axle height.
            parts.add(cart, laneX, railY + radius * s, startZ);
            // Four wheels follow their cart as parts lane * 5 + 1 to 4, at plus or minus 0.47 of
            // the width and 0.32 of the length, matching sample's five-part stride.
            for (int side : new int[]{-1,1}) for (int axle : new int[]{-1,1}) {
                parts.geometry.add(sharedWheel);
                parts.rest.add(laneX + side * width * s * 0.47F);
                parts.rest.add(railY + radius * s);
                parts.rest.add(startZ + axle * length * s * 0.32F);
                parts.rest.add(0.0F); parts.rest.add(0.0F); parts.rest.add(0.0F);
            }
        }
        CasinoPhysicalScene_neoforge.Builder_neoforge gate = new CasinoPhysicalScene_neoforge.Builder_neoforge(s);
        float gateWidth = layout.number("gate.width", 1.24F * s) / s, gateLength = layout.number("gate.length", 0.18F * s) / s;
        // The bar hangs below the pivot at 0.66 of the gate length, so turning the part at its
        // pivot swings the whole gate.
        gate.box(0, -gateLength*0.66F, 0, gateWidth, 0.024F, 0.024F, PETROL);
        for (int side : new int[]{-1,1}) gate.box(side*gateWidth*0.5F, -gateLength*0.33F, 0, 0.024F, gateLength*0.66F, 0.024F, COPPER);
        // The gate is part 20 (after 4 lanes of 5 parts), so its turn lands in pose slot 20 * 6 +
        // 4 = 124.
        parts.add(gate, layout.anchor("gate.pivot", 0, 1.0F), layout.anchor("gate.pivot", 1, 0.880F), layout.anchor("gate.pivot", 2, 0.400F));

        CasinoPhysicalScene_neoforge.Builder_neoforge tab = new CasinoPhysicalScene_neoforge.Builder_neoforge(s);
        // The tab is 95.5% of the allowed width and a quarter as tall.
        float tabWidth = layout.number("resultTab.maxWidth", 0.44F * s) / s * 0.955F, tabHeight = tabWidth / 4.0F;
        tab.quad(-tabWidth/2,-tabHeight/2,0,-tabWidth/2,tabHeight/2,0,tabWidth/2,tabHeight/2,0,tabWidth/2,-tabHeight/2,0,
            239.75F,184.25F,-31.5F,7.5F,-1);
        // The result tab is part 21, the bit 0x200000 that sample hides and shifts in UV.
        parts.add(tab, layout.anchor("resultTab.center", 0, 1.0F), layout.anchor("resultTab.center", 1, 0.563F),
            layout.anchor("resultTab.center", 2, 0.002F));
    }

    public static CasinoPhysicalScene_neoforge sample(CasinoPhysicalScene_neoforge.Rig_neoforge rig,
        int[] resultIds, float progress, boolean started, int animationId, float[] starts) {
        // Uses a 40-tick animation length when none is given; only the slot's fast-reel test reads
        // it.
        return sample(rig, resultIds, progress, started, animationId, starts, 40);
    }

    /** Poses the rig for one animation frame. */
    public static CasinoPhysicalScene_neoforge sample(CasinoPhysicalScene_neoforge.Rig_neoforge rig,
        int[] resultIds, float progress, boolean started, int animationId, float[] starts, int animationTicks) {
        // The pose starts from the rig's rest values; the branches below overwrite or add to
        // specific slots by part index.
        float[] pose = CasinoPhysicalScene_neoforge.restPoses(rig);
        CasinoPhysicalLayouts_neoforge.Layout_neoforge layout = rig.layout;
        if (rig.kind == 1) {
            // Index i * 6 + 4 is reel i's spin. Before the start the reel rests at its start
            // angle. starts needs at least three entries here and one for roulette; resultIds
            // may be short.
            for (int i = 0; i < 3; i++) pose[i * 6 + 4] = started ? reelAngle(value(resultIds, i), i, progress, starts[i]) : starts[i];
            // The lever pulls to -0.45 rad by 13% progress, holds until 16%, then returns to rest
            // by 38%.
            pose[22] = started ? -smooth(progress / 0.13F) * (1.0F - smooth((progress - 0.16F) / 0.22F)) * 0.45F : 0.0F;
        } else if (rig.kind == 3) {
            // Slot 3 of part 0 holds the wheel's spin; before the start the wheel stays at 0.
            float wheel = started ? wheelAngle(progress) : 0.0F;
            pose[3] = wheel;
            float centreX = layout.anchor("wheel.center", 0, 1.0F), centreY = layout.anchor("wheel.center", 1, 0.727F), centreZ = layout.anchor("wheel.center", 2, 0.5F);
            float angle = started ? ballAngle(value(resultIds, 0), progress, starts[0]) : 0.0F, drop = started ? ballDrop(progress) : 0.0F;
            float s = layout.number("uniformScale", 1.0F);
            float radius = layout.number("wheel.raceRadius", 0.377F * s);
            float inner = layout.number("wheel.pocketInnerRadius", 0.182F * s), outer = layout.number("wheel.pocketOuterRadius", 0.335F * s), ballRadius = layout.number("wheel.ballRadius", 0.0155F * s);
            // As the ball drops, its orbit radius moves from the race radius to 70% of the way
            // from the inner to the outer pocket radius.
            radius = radius + (inner * 0.30F + outer * 0.70F - radius) * drop;
            pose[6] = centreX + (float)Math.sin(angle) * radius;
            pose[8] = centreZ + (float)Math.cos(angle) * radius;
            // Height eases from the race track height to resting on the pocket floor, plus the
            // bounce scaled by s.
            pose[7] = layout.number("wheel.raceY", 0.765F) + (centreY + ballRadius - layout.number("wheel.raceY", 0.765F)) * drop + ballImpact(progress) * s;
            // Turns the decoration frame (part 2) onto the result pocket as it moves with the
            // wheel.
            pose[15] = Math.floorMod(value(resultIds, 0), 19) * TAU / 19.0F + wheel;
        } else if (rig.kind == 4) {
            float z0 = layout.number("track.startZ", 0.25F), z1 = layout.number("track.finishZ", 0.995F), radius = layout.number("track.wheelRadius", 0.032F);
            for (int lane = 0; lane < 4; lane++) {
                // Every lane uses the same seed, animationId, so a given animation always runs the
                // same race.
                float fraction = started ? raceProgress(lane, value(resultIds, 0), progress, animationId) : 0.0F;
                float travel = (z1 - z0) * fraction;
                // The bounce goes through two cycles per wheel turn and fades to zero at the start
                // and end of progress.
                float bounce = started ? 0.0025F * layout.number("uniformScale", 1.0F) * (float)Math.sin(travel / radius * 2.0F) * (float)Math.sin(progress * PI) : 0.0F;
                // Each lane owns a cart body followed by its four wheels.
                for (int part = 0; part < 5; part++) {
                    int index = (lane * 5 + part) * 6;
                    pose[index + 2] += travel;
                    // The cart body bobs; each wheel turns by distance over radius, so it rolls
                    // along the track rather than sliding.
                    if (part == 0) pose[index + 1] += bounce; else pose[index + 4] = travel / radius;
                }
            }
            // The gate swings through -PI during the first 9% of progress.
            pose[124] = started ? -smooth(progress / 0.09F) * PI : 0.0F;
        }
        // All bits set shows every part; bit p matches part p.
        long visibleParts = -1L;
        long uvParts = 0L;
        float vOffset = 0.0F;
        float uvMinV = 0.0F;
        float[] uvOverrides = null;
        // Any reel passing more than 12 symbols per second gets its bit in uvParts, which receive
        // the vOffset and uvMinV set below.
        if (rig.kind == 1 && started) {
            for (int i = 0; i < 3; i++) {
                if (reelPassagesPerSecond(value(resultIds, i), i, progress, starts[i],
                        animationTicks) > 12.0F) uvParts |= 1L << i;
            }
            vOffset = -0.5F;
            uvMinV = 0.875F;
        }
        if (rig.kind == 3) {
            // The ball appears once played; the accent and result tabs only once the spin has settled.
            visibleParts = !started ? 1L : progress < 1.0F ? 3L : 31L;
            if (started && progress >= 1.0F) {
                int result = Math.floorMod(value(resultIds, 0), 19);
                // Two entries per part: index 7 is the second entry of the word tab (part 3), and
                // 8 and 9 are the marker's (part 4) pair.
                uvOverrides = new float[rig.partCount()*2];
                // Word tab row picks the pocket colour; the number tab picks the pocket's atlas cell.
                uvOverrides[7] = rouletteOption(result)*8.0F/256.0F;
                // Same 6-column, 8-unit grid as the tier 0 pocket labels, scaled by 256.
                uvOverrides[8] = (result%6*8.0F)/256.0F;
                uvOverrides[9] = (result/6*8.0F)/256.0F;
            }
        }
        if (rig.kind == 4) {
            if (!started || progress < 1.0F) {
                visibleParts &= ~0x200000L; // result tab appears only once the race has finished
            }
            // The result tab shows the winning lane's row of the atlas.
            uvParts = 0x200000L;
            // The winning lane picks the result tab's 8-unit row, scaled by 256.
            vOffset = Math.floorMod(value(resultIds, 0), 4) * 8.0F / 256.0F;
        }
        return new CasinoPhysicalScene_neoforge(rig, pose, visibleParts, uvParts, 0.0F, vOffset, uvMinV, uvOverrides);
    }


    private static int value(int[] values, int index) {
        // Missing or out-of-range entries read as 0, so a short or empty resultIds falls back to
        // symbol, pocket or lane 0.
        return index >= 0 && index < values.length ? values[index] : 0;
    }
}
