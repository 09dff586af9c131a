/*
 * Loads every physical layout once, when the class initializes, from one bundled JSON resource.
 * Each game gets a compact and a full layout, keyed "game/size". Each layout flattens its JSON
 * into dotted paths that map to float arrays. Lookups return a fallback whenever a path is absent
 * or an index is out of range. When the schema is older than 2, bounds are stored in pixels and
 * scaled down by 16. Any load failure stops class initialization with an IllegalStateException.
 */
package com.obvarex.orecasino.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class CasinoPhysicalLayouts_neoforge {
	public static final class Layout_neoforge {
		private final Map<String, float[]> numbers;
		public final String kind;
		public final String size;
		public final boolean copperline;

		Layout_neoforge(String kind, String size, JsonObject root, int schema) {
			this.kind = kind;
			this.size = size;
			// copperline is true only when presentation is exactly the string "copperline".
			copperline = root.has("presentation") && "copperline".equals(root.get("presentation").getAsString());
			var values = new HashMap<String, float[]>();
			flatten(values, "", root);
			// Older schemas store bounds in pixels rather than blocks.
			if (schema < 2) {
				var b = values.get("bounds");
				// Converts pixels to blocks, so a stored 8 becomes 0.5.
				for (var i = 0; i < b.length; i++) b[i] /= 16.0f;
			}
			numbers = Collections.unmodifiableMap(values);
			// Bounds indices 0-2 are minimums and 3-5 are maximums, and every axis needs max >
			// min. Missing bounds read as 0 for both and so also fail.
			for (var axis = 0; axis < 3; axis++)
				if (bound(axis + 3) <= bound(axis))
					throw new IllegalArgumentException("Empty physical layout");
		}

		public float bound(int index) { return value("bounds", index, 0f); }
		/**
		 * For bounds {0, 0, 0, 1, 0.5, 1}, span(1) is 0.5.
		 */
		public float span(int axis) { return bound(axis + 3) - bound(axis); }

		public float value(String path, int index, float fallback) {
			var value = numbers.get(path);
			return value == null || index < 0 || index >= value.length ? fallback : value[index];
		}

		public float number(String path, float fallback) { return value(path, 0, fallback); }

		public int length(String path) { var value = numbers.get(path); return value == null ? 0 : value.length; }

		public float anchor(String path, int axis, float fallback) { return value(path, axis, fallback); }

		public float normalized(int axis, float fraction) {
			// For bound 0.125 and span 0.75, a fraction of 0.5 gives 0.5. Fractions outside 0..1
			// land outside the bounds.
			return bound(axis) + span(axis) * fraction;
		}

		/**
		 * Objects recurse with dotted keys. A wholly numeric array, including an empty one, is
		 * stored as one float array. Mixed arrays recurse with the index as a path segment, such
		 * as "reels.0". Strings, booleans and nulls are dropped.
		 */
		private static void flatten(Map<String, float[]> out, String prefix, JsonElement element) {
			if (element.isJsonObject()) {
				for (var entry : element.getAsJsonObject().entrySet())
					flatten(out, prefix.isEmpty() ? entry.getKey() : prefix + "." + entry.getKey(), entry.getValue());
				return;
			}
			if (element.isJsonArray()) {
				var array = element.getAsJsonArray();
				var numeric = true;
				for (var entry : array)
					numeric &= entry.isJsonPrimitive() && entry.getAsJsonPrimitive().isNumber();
				if (numeric) {
					var value = new float[array.size()];
					for (var i = 0; i < value.length; i++) {
						value[i] = array.get(i).getAsFloat();
						if (!Float.isFinite(value[i]))
							throw new IllegalArgumentException("Nonfinite layout anchor");
					}
					out.put(prefix, value);
				} else {
					for (var i = 0; i < array.size(); i++) flatten(out, prefix + "." + i, array.get(i));
				}
				return;
			}
			if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
				var value = element.getAsFloat();
				if (!Float.isFinite(value)) throw new IllegalArgumentException("Nonfinite layout value");
				out.put(prefix, new float[] { value });
			}
		}
	}

	private static final Map<String, Layout_neoforge> LAYOUTS = load();
	private CasinoPhysicalLayouts_neoforge() {}

	private static Map<String, Layout_neoforge> load() {
		var result = new HashMap<String, Layout_neoforge>();
		try (var stream = new InputStreamReader(
				CasinoPhysicalLayouts_neoforge.class.getResourceAsStream("/assets/ore_casino/physical_layouts.json"),
				StandardCharsets.UTF_8)) {
			var root = JsonParser.parseReader(stream).getAsJsonObject();
			// One schema number applies to every game in the file.
			var schema = root.get("schema").getAsInt();
			var games = root.getAsJsonObject("games");
			for (var game : games.entrySet()) {
				// Every game must supply both a compact and a full object, or loading fails.
				for (var size : new String[] { "compact", "full" })
					result.put(game.getKey() + "/" + size,
							new Layout_neoforge(game.getKey(), size, game.getValue().getAsJsonObject().getAsJsonObject(size), schema));
			}
		} catch (Exception error) {
			throw new IllegalStateException("Physical casino layout could not be loaded", error);
		}
		return Collections.unmodifiableMap(result);
	}

	/**
	 * Returns null for an unknown game name.
	 */
	public static Layout_neoforge layout(String kind, boolean full) { return LAYOUTS.get(kind + (full ? "/full" : "/compact")); }

	public static float[] bounds(String kind, boolean full) {
		var layout = layout(kind, full);
		if (layout == null) return null;
		// A fresh copy each call, so callers may modify it. Returns null when the layout is
		// unknown.
		var bounds = new float[6];
		for (var i = 0; i < bounds.length; i++) bounds[i] = layout.bound(i);
		return bounds;
	}
}
