/*
 * Memoizes one casino block's scene: each sample call compares every input against a snapshot of
 * the previous build and returns the last scene when nothing differs, otherwise it builds a new
 * one. A build dispatches by the layout's copperline flag and the game kind to card, table or
 * mechanism rigs, or to a baseline scene. Rigs are cached apart from scenes and rebuilt only when
 * their own narrower set of inputs changes. Cache keeps one frame per key, at most 64.
 */
package com.obvarex.orecasino.client;

import java.util.LinkedHashMap;
import java.util.Map;

/** Caches the last sampled scene and returns it again while all inputs are unchanged. */
public final class CasinoPhysicalFrame {
    /** Key is {@link net.minecraft.core.BlockPos#m_121878_()}. */
    public static final class Cache<K> extends LinkedHashMap<K, CasinoPhysicalFrame> {
        private static final long serialVersionUID = 1L;
        /**
         * The true flag selects access order, so a get in frame counts as use and eviction drops
         * the least recently sampled key rather than the oldest inserted.
         */
        public Cache() { super(16, 0.75F, true); }
        @Override protected boolean removeEldestEntry(Map.Entry<K, CasinoPhysicalFrame> eldest) {
            // Checked after each put: adding a 65th key drops the eldest, and that key later
            // restarts with an empty frame that must build on its first sample.
            return size() > 64;
        }
        public CasinoPhysicalFrame frame(K key) {
            CasinoPhysicalFrame frame = this.get(key);
            if (frame == null) {
                frame = new CasinoPhysicalFrame();
                this.put(key, frame);
            }
            return frame;
        }
    }

    /**
     * Values from the last build, padded with zeros; only the first 48 entries are ever compared,
     * so longer arrays are told apart only by their head.
     */
    private final int[] previous = new int[48];
    private CasinoPhysicalScene last;
    /**
     * Built by the card, table or mechanism path and kept across scene builds until that path's
     * own rebuild test fires.
     */
    private CasinoPhysicalScene.Rig rig;
    private CasinoPhysicalLayouts.Layout layout;
    private int lod;
    /**
     * Start angles for the mechanism sampler; written only for kinds 1 and 3, so other kinds pass
     * whatever an earlier build left.
     */
    private final float[] starts = new float[3];
    private final int[] priorHints = new int[5];
    private final int[] priorAges = new int[16];
    private int motionCycle;
    /** Hint values used when a hint is not supplied. */
    private static final int[] DEFAULT_HINTS = {0, 1, 2, 0, 0};
    /** Hints passed for kinds 8 and 9 when no hints are supplied. */
    private static final int[] UNKNOWN_HINTS = {-1, -1, -1, -1, -1};
    private int kind, phase, result, selection, sequence, duration, progress;
    private long builds, reuses;

    public long buildCount() { return builds; }
    public long reuseCount() { return reuses; }

    public CasinoPhysicalScene sample(CasinoPhysicalLayouts.Layout layout, int kind, int phase,
                                      int result, int selection, int[] values, float elapsed,
                                      int duration, int sequence, int lod) {
        // Kinds 8 and 9 get -1 hints, which differ from what the longer overloads store for a null
        // array, since those fall back to DEFAULT_HINTS.
        return sample(layout, kind, phase, result, selection, values, elapsed, duration,
            sequence, lod, 0, kind != 8 && kind != 9 ? DEFAULT_HINTS : UNKNOWN_HINTS);
    }

    public CasinoPhysicalScene sample(CasinoPhysicalLayouts.Layout layout, int kind, int phase,
                                      int result, int selection, int[] values, float elapsed,
                                      int duration, int sequence, int lod, int motionCycle,
                                      int[] motionHints) {
        return sample(layout, kind, phase, result, selection, values, elapsed, duration, sequence, lod, motionCycle, motionHints, null);
    }

    public CasinoPhysicalScene sample(CasinoPhysicalLayouts.Layout layout, int kind, int phase,
                                      int result, int selection, int[] values, float elapsed,
                                      int duration, int sequence, int lod, int motionCycle,
                                      int[] motionHints, int[] oreAgeStarts) {
        float progress = CasinoPhysicalMesh.progress(elapsed, duration);
        // Progress is compared by raw float bits, so any change in the computed value, however
        // small, forces a build.
        int progressBits = Float.floatToIntBits(progress);
        boolean motionUnchanged = this.last != null && this.kind == kind
            && this.phase == phase && this.result == result && this.selection == selection
            && this.sequence == sequence && this.duration == duration
            && this.progress == progressBits && this.layout == layout && this.lod == lod
            && this.motionCycle == motionCycle;
        int valueIndex = 0;
        for (; motionUnchanged && valueIndex < previous.length; valueIndex++) {
            // Entries missing from a shorter array count as 0, so [5] and [5, 0] compare equal.
            int next = valueIndex < values.length ? values[valueIndex] : 0;
            motionUnchanged &= previous[valueIndex] == next;
        }
        for (int hint = 0; motionUnchanged && hint < priorHints.length; hint++) {
            motionUnchanged = priorHints[hint] == hint(motionHints, hint);
        }
        for (int age = 0; motionUnchanged && age < priorAges.length; age++) {
            motionUnchanged = priorAges[age] == age(oreAgeStarts, age);
        }
        // Reuse needs a previous scene plus a match on every scalar, the same layout instance,
        // values, hints and age starts.
        if (motionUnchanged) { reuses++; return last; }

        boolean active = duration > 0;
        if (kind == 1) {
            for (int axis = 0; axis < 3; axis++) {
                // floorMod keeps the offset in 0..6 for negative hints: hint 9 gives 2, a start of
                // -4π/7; hint -1 gives 6, a start of -12π/7.
                int offset = Math.floorMod(hint(motionHints, axis), 7);
                starts[axis] = -offset * (float) Math.PI * 2 / 7.0F;
            }
        } else if (kind == 3) {
            // Hint 3 picks one of 19 evenly spaced starts: the default 0 gives 0, hint -1 gives 18
            // steps, 36π/19.
            starts[0] = Math.floorMod(hint(motionHints, 3), 19) * (float) Math.PI * 2 / 19.0F;
        }
        CasinoPhysicalScene scene;
        if (layout.copperline && (kind == 2 || kind == 7 || kind == 8)) {
            // The this fields still hold the previous call's inputs here because the snapshot is
            // overwritten only after building, so that update must stay below every rebuild test.
            boolean rebuild = rig == null || this.layout != layout || this.kind != kind || this.lod != lod
                || this.phase != phase || this.selection != selection;
            for (int valueIndex2 = 0; !rebuild && valueIndex2 < previous.length; valueIndex2++) {
                int next = valueIndex2 < values.length ? values[valueIndex2] : 0;
                rebuild = previous[valueIndex2] != next;
            }
            for (int hint = 0; !rebuild && hint < priorHints.length; hint++) {
                rebuild = priorHints[hint] != hint(motionHints, hint);
            }
            if (rebuild) rig = CasinoPhysicalCards.rig(layout, kind, phase, selection, values, motionHints, lod);
            scene = CasinoPhysicalCards.sample(rig, phase, selection, values, elapsed, duration, motionHints, oreAgeStarts);
        } else if (layout.copperline && (kind == 5 || kind == 6 || kind == 9)) {
            // Table rigs ignore selection and hints; kinds 5 and 6 also rebuild when either of the
            // first two values changes, kind 9 on no values.
            boolean rebuild = rig == null || this.layout != layout || this.kind != kind || this.lod != lod || this.phase != phase;
            for (int index = 0, limit = kind == 6 ? 2 : kind == 5 ? 2 : 0; !rebuild && index < limit; index++) rebuild = previous[index] != (index < values.length ? values[index] : 0);
            if (rebuild) rig = CasinoPhysicalTables.rig(layout, kind, phase, values, lod);
            scene = CasinoPhysicalTables.sample(rig, phase, selection, values, elapsed, duration, motionHints, oreAgeStarts);
        } else if (layout.copperline && (kind == 1 || kind == 3 || kind == 4)) {
            // Mechanism rigs depend only on layout, kind and lod; values, progress and start
            // angles are applied per sample.
            if (rig == null || this.layout != layout || this.kind != kind || this.lod != lod) {
                rig = CasinoPhysicalMechanisms.rig(layout, kind, lod);
            }
            scene = CasinoPhysicalMechanisms.sample(rig, values, progress, active, motionCycle,
                starts, duration);
        } else {
            // Non-copperline layouts and all other kinds skip rigs; rig is left as it was.
            scene = CasinoPhysicalScene.baseline(layout, kind, phase, result, selection, values, elapsed, duration, sequence);
        }
        this.kind = kind; this.phase = phase; this.result = result; this.selection = selection;
        this.sequence = sequence; this.duration = duration; this.progress = progressBits; this.layout = layout; this.lod = lod;
        this.motionCycle = motionCycle;
        for (int hint = 0; hint < priorHints.length; hint++) priorHints[hint] = hint(motionHints, hint);
        for (int age = 0; age < priorAges.length; age++) priorAges[age] = age(oreAgeStarts, age);
        for (int index = 0; index < previous.length; index++) previous[index] = index < values.length ? values[index] : 0;
        // Counts every call that was not reused, including those that kept the cached rig.
        builds++;
        return last = scene;
    }

    private static int hint(int[] values, int index) {
        // Called only with indices 0 to 4, within DEFAULT_HINTS; absent hints default to 0, 1, 2,
        // 0, 0.
        return values == null || index >= values.length ? DEFAULT_HINTS[index] : values[index];
    }

    private static int age(int[] values, int index) {
        // Absent age starts read as -1, so a null array and an array of -1 compare equal.
        return values == null || index >= values.length ? -1 : values[index];
    }
}
