/*
 * Builds render scenes for one keyed machine and skips the work when nothing has changed. Each
 * sample call compares every input with the one stored from the previous call. If all of them
 * match, it returns the previous scene object. Otherwise it builds a new scene through the cards,
 * tables, mechanisms or baseline path, picked by kind and copperline. Rigs are kept between calls
 * and rebuilt only when their static inputs change. Cache_neoforge keeps frames in access order
 * and holds at most 64 of them.
 */
package com.obvarex.orecasino.client;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CasinoPhysicalFrame_neoforge {
	/**
	 * The third constructor argument makes iteration follow access order, so removeEldestEntry
	 * drops the least recently looked-up frame as soon as size goes past 64.
	 */
	public static final class Cache_neoforge<K> extends LinkedHashMap<K, CasinoPhysicalFrame_neoforge> {
		private static final long serialVersionUID = 1L;
		public Cache_neoforge() { super(16, 0.75f, true); }
		@Override protected boolean removeEldestEntry(Map.Entry<K, CasinoPhysicalFrame_neoforge> eldest) { return size() > 64; }
		/**
		 * On the first lookup for a key this creates an empty frame, whose first sample is always
		 * a build because last is null.
		 */
		public CasinoPhysicalFrame_neoforge frame(K key) { var frame = get(key); if (frame == null) { frame = new CasinoPhysicalFrame_neoforge(); put(key, frame); } return frame; }
	}
	/**
	 * Holds the first 48 values of the last build, with zeros where the array was shorter. Values
	 * past index 47 never affect reuse.
	 */
	private final int[] previous = new int[48];
	private CasinoPhysicalScene_neoforge last;
	private CasinoPhysicalScene_neoforge.Rig_neoforge rig;
	private CasinoPhysicalLayouts_neoforge.Layout_neoforge layout;
	private int lod;
	/**
	 * Starting angles handed to mechanism sampling. Only kinds 1 and 3 write them, so other kinds
	 * keep whatever an earlier build left here.
	 */
	private final float[] starts = new float[3];
	private final int[] priorHints = new int[5];
	private final int[] priorAges = new int[16];
	private int motionCycle;
	private static final int[] DEFAULT_HINTS = { 0, 1, 2, 0, 0 };
	/**
	 * All -1, so for kinds 8 and 9 the hints are unknown rather than the 0, 1, 2 defaults.
	 */
	private static final int[] UNKNOWN_HINTS = { -1, -1, -1, -1, -1 };
	private int kind;
	private int phase;
	private int result;
	private int selection;
	private int sequence;
	private int duration;
	/**
	 * Stored as raw float bits, so reuse requires a bit-exact match of the computed progress.
	 */
	private int progress;
	private long builds;
	private long reuses;
	public long buildCount() { return builds; }
	public long reuseCount() { return reuses; }

	public CasinoPhysicalScene_neoforge sample(CasinoPhysicalLayouts_neoforge.Layout_neoforge layout, int kind, int phase,
			int result, int selection, int[] values, float elapsedTicks, int duration, int sequence, int lod) {
		// Uses a motion cycle of 0, and DEFAULT_HINTS for every kind except 8 and 9, which get
		// UNKNOWN_HINTS.
		return sample(layout, kind, phase, result, selection, values, elapsedTicks, duration, sequence, lod, 0, kind != 8 && kind != 9 ? DEFAULT_HINTS : UNKNOWN_HINTS);
	}

	public CasinoPhysicalScene_neoforge sample(
			CasinoPhysicalLayouts_neoforge.Layout_neoforge layout, int kind, int phase, int result, int selection,
			int[] values, float elapsedTicks, int duration, int sequence, int lod, int motionCycle,
			int[] motionHints) {
		// A null ore-age array makes age() report -1 for all 16 slots.
		return sample(layout, kind, phase, result, selection, values, elapsedTicks, duration, sequence, lod, motionCycle, motionHints, null);
	}

	public CasinoPhysicalScene_neoforge sample(
			CasinoPhysicalLayouts_neoforge.Layout_neoforge layout, int kind, int phase, int result, int selection,
			int[] values, float elapsedTicks, int duration, int sequence, int lod, int motionCycle,
			int[] motionHints, int[] oreAgeStarts) {
		float progress = CasinoPhysicalMesh_neoforge.progress(elapsedTicks, duration);
		var progressBits = Float.floatToIntBits(progress);
		// Reuse the previous scene when every input matches the last call.
		var stable = last != null && this.kind == kind && this.phase == phase && this.result == result
				&& this.selection == selection && this.sequence == sequence && this.duration == duration
				&& this.progress == progressBits && this.layout == layout && this.lod == lod
				&& this.motionCycle == motionCycle;
		// Missing trailing values count as 0, so {5} and {5, 0} are treated as equal inputs.
		for (var index = 0; stable && index < 48; index++) stable = previous[index] == (index < values.length ? values[index] : 0);
		for (var index = 0; stable && index < 5; index++) stable = priorHints[index] == hint(motionHints, index);
		for (var index = 0; stable && index < 16; index++) stable = priorAges[index] == age(oreAgeStarts, index);
		if (stable) { reuses++; return last; }
		var active = duration > 0;
		if (kind == 1) {
			// floorMod keeps the step in 0..6 even for negative hints. For example, hint -1 gives
			// 6, so the angle is -6·2π/7 ≈ -5.386. For kind 3, hint 20 gives 1, so the angle is
			// 2π/19 ≈ 0.331.
			for (var index = 0; index < 3; index++) starts[index] = -Math.floorMod(hint(motionHints, index), 7)
					* (float)Math.PI * 2.0f / 7.0f;
		} else if (kind == 3) starts[0] = Math.floorMod(hint(motionHints, 3), 19)
				* (float)Math.PI * 2.0f / 19.0f;
		CasinoPhysicalScene_neoforge next;
		// These rebuild checks read the fields from the previous call, so they must run before the
		// fields are overwritten further down.
		if (layout.copperline && (kind == 2 || kind == 7 || kind == 8)) {
			// The rig is only rebuilt when its static inputs change; sampling happens every call.
			var rebuild = rig == null || this.layout != layout || this.kind != kind || this.lod != lod || this.phase != phase || this.selection != selection;
			for (var index = 0; !rebuild && index < 48; index++) rebuild = previous[index] != (index < values.length ? values[index] : 0);
			for (var index = 0; !rebuild && index < 5; index++) rebuild = priorHints[index] != hint(motionHints, index);
			if (rebuild) rig = CasinoPhysicalCards_neoforge.rig(layout, kind, phase, selection, values, motionHints, lod);
			next = CasinoPhysicalCards_neoforge.sample(rig, phase, selection, values, elapsedTicks, duration, motionHints, oreAgeStarts);
		} else if (layout.copperline && (kind == 5 || kind == 6 || kind == 9)) {
			var rebuild = rig == null || this.layout != layout || this.kind != kind || this.lod != lod || this.phase != phase;
			// Kinds 5 and 6 rebuild when either of the first two values changes. Kind 9 ignores
			// values and rebuilds only on layout, kind, lod or phase.
			for (var index = 0; !rebuild && index < (kind == 6 ? 2 : kind == 5 ? 2 : 0); index++) rebuild = previous[index] != (index < values.length ? values[index] : 0);
			if (rebuild) rig = CasinoPhysicalTables_neoforge.rig(layout, kind, phase, values, lod);
			next = CasinoPhysicalTables_neoforge.sample(rig, phase, selection, values, elapsedTicks, duration, motionHints, oreAgeStarts);
		} else if (layout.copperline && (kind == 1 || kind == 3 || kind == 4)) {
			// A mechanism rig depends only on layout, kind and lod. A rig from a different path is
			// replaced because the stored kind differs.
			if (rig == null || this.layout != layout || this.kind != kind || this.lod != lod) rig = CasinoPhysicalMechanisms_neoforge.rig(layout, kind, lod);
			next = CasinoPhysicalMechanisms_neoforge.sample(rig, values, progress, active, motionCycle, starts, duration);
		} else next = CasinoPhysicalScene_neoforge.baseline(layout, kind, phase, result, selection, values,
				elapsedTicks, duration, sequence);
		// Stores the inputs only after a build, so the next call compares against the inputs that
		// produced last.
		this.kind = kind;
		this.phase = phase;
		this.result = result;
		this.selection = selection;
		this.sequence = sequence;
		this.duration = duration;
		this.progress = progressBits;
		this.layout = layout;
		this.lod = lod;
		this.motionCycle = motionCycle;
		for (var index = 0; index < 5; index++) priorHints[index] = hint(motionHints, index);
		for (var index = 0; index < 16; index++) priorAges[index] = age(oreAgeStarts, index);
		for (var index = 0; index < 48; index++) previous[index] = index < values.length ? values[index] : 0;
		builds++;
		last = next;
		return next;
	}
	/**
	 * index must lie in 0..4, because the fallback indexes DEFAULT_HINTS.
	 */
	private static int hint(int[] hints, int index) { return hints != null && index < hints.length ? hints[index] : DEFAULT_HINTS[index]; }
	/**
	 * -1 stands in for any slot a missing or short ore-age array does not cover.
	 */
	private static int age(int[] ages, int index) { return ages != null && index < ages.length ? ages[index] : -1; }
}
