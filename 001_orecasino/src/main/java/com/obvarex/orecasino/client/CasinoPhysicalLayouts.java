/*
 * Reads the bundled JSON once, at class initialization, and turns each game's compact and full
 * sections into a Layout keyed by game and size. Each Layout flattens its JSON tree into dotted
 * paths that map to float arrays, so callers read any numeric field by path and index with a
 * fallback. The six bounds numbers hold minimum x, y, z at 0 to 2 and maximum at 3 to 5, on which
 * span and normalized build.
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

/** Loads the physical layouts of each game from the bundled JSON resource. */
public final class CasinoPhysicalLayouts {
    public static final class Layout {
        public final String kind;
        public final String size;
        public final boolean copperline;
        private final Map<String, float[]> numbers;

        Layout(String kind, String size, JsonObject root, int schema) {
            this.kind = kind;
            this.size = size;
            copperline = root.has("presentation")
                && "copperline".equals(root.get("presentation").getAsString());
            Map<String, float[]> numbers = new HashMap<>();
            flatten(numbers, "", root);
            // Schemas below 2 give bounds in sixteenths; dividing in place rescales the array
            // already in the map, so 0..16 becomes 0..1.
            if (schema < 2) {
                float[] bounds = numbers.get("bounds");
                for (int index = 0; index < bounds.length; index++) {
                    bounds[index] /= 16.0F;
                }
            }
            // Assigned before the check below because bound reads this map; a missing bounds entry
            // reads 0 on both ends and is rejected too.
            this.numbers = Collections.unmodifiableMap(numbers);
            for (int axis = 0; axis < 3; axis++) {
                // Each axis needs a positive extent; a maximum equal to the minimum also throws.
                if (bound(axis + 3) <= bound(axis)) {
                    throw new IllegalArgumentException("Empty physical layout");
                }
            }
        }

        public float bound(int index) {
            return value("bounds", index, 0.0F);
        }

        public float span(int axis) {
            return bound(axis + 3) - bound(axis);
        }

        public float value(String path, int index, float fallback) {
            float[] values = numbers.get(path);
            // Absent paths and out-of-range indices, negative ones included, yield the fallback
            // rather than throwing.
            return values != null && index >= 0 && index < values.length ? values[index] : fallback;
        }

        public float number(String path, float fallback) {
            return value(path, 0, fallback);
        }

        public int length(String path) {
            float[] values = numbers.get(path);
            // An absent path gives 0, so callers can loop over optional arrays without a null
            // check.
            return values == null ? 0 : values.length;
        }

        public float anchor(String zone, int axis, float fallback) {
            return value(zone, axis, fallback);
        }

        public float normalized(int axis, float unit) {
            // Maps 0..1 across the axis: with bounds 0.25 and 0.75, unit 0.5 gives 0.5; units
            // outside 0..1 extrapolate past the box.
            return bound(axis) + span(axis) * unit;
        }

        private static void flatten(Map<String, float[]> out, String prefix, JsonElement node) {
            if (node.isJsonObject()) {
                for (Map.Entry<String, JsonElement> child : node.getAsJsonObject().entrySet()) {
                    // Nested keys join with dots, so a pivot array inside a reel object is stored
                    // as reel.pivot.
                    String key = prefix.isEmpty() ? child.getKey() : prefix + "." + child.getKey();
                    flatten(out, key, child.getValue());
                }
            } else if (node.isJsonArray()) {
                JsonArray values = node.getAsJsonArray();
                // An array is stored whole only when every element is a number; an empty array
                // counts and becomes a zero-length entry.
                boolean direct = true;
                for (JsonElement child : values) {
                    if (!child.isJsonPrimitive() || !child.getAsJsonPrimitive().isNumber()) {
                        direct = false;
                    }
                }
                if (direct) {
                    float[] buffer = new float[values.size()];
                    for (int index = 0; index < buffer.length; index++) {
                        buffer[index] = values.get(index).getAsFloat();
                        // getAsFloat turns numbers beyond float range into infinity, which this
                        // rejects.
                        if (!Float.isFinite(buffer[index])) {
                            throw new IllegalArgumentException("Nonfinite layout anchor");
                        }
                    }
                    out.put(prefix, buffer);
                } else {
                    for (int index = 0; index < values.size(); index++) {
                        // Arrays holding anything besides numbers recurse per element with its
                        // index as a path segment, such as cards.1.anchor.
                        flatten(out, prefix + "." + index, values.get(index));
                    }
                }
            } else if (node.isJsonPrimitive() && node.getAsJsonPrimitive().isNumber()) {
                float value = node.getAsFloat();
                if (!Float.isFinite(value)) throw new IllegalArgumentException("Nonfinite layout value");
                // A single number becomes a one-element array, so number and value with index 0
                // read it alike; strings, booleans and nulls are dropped.
                out.put(prefix, new float[] { value });
            }
        }
    }

    /**
     * Built when the class initializes; a load failure surfaces there as
     * ExceptionInInitializerError.
     */
    private static final Map<String, Layout> LAYOUTS = load();

    private CasinoPhysicalLayouts() {}

    private static Map<String, Layout> load() {
        Map<String, Layout> out = new HashMap<>();
        try (InputStreamReader reader = new InputStreamReader(
            CasinoPhysicalLayouts.class.getResourceAsStream("/assets/ore_casino/physical_layouts.json"),
            StandardCharsets.UTF_8)) {
            JsonObject root = new JsonParser().parse(reader).getAsJsonObject();
            int schema = root.get("schema").getAsInt();
            for (Map.Entry<String, JsonElement> game : root.getAsJsonObject("games").entrySet()) {
                // Every game must provide both sizes; a missing one fails the whole load.
                for (String size : new String[] { "compact", "full" }) {
                    out.put(game.getKey() + "/" + size,
                        new Layout(game.getKey(), size, game.getValue().getAsJsonObject().getAsJsonObject(size), schema));
                }
            }
        } catch (Exception error) {
            // Covers a missing resource, parse errors and layout validation alike.
            throw new IllegalStateException("Physical casino layout could not be loaded", error);
        }
        return Collections.unmodifiableMap(out);
    }

    public static Layout layout(String kind, boolean full) {
        // Returns null for an unknown game.
        return LAYOUTS.get(kind + (full ? "/full" : "/compact"));
    }

    public static float[] bounds(String kind, boolean full) {
        Layout layout = layout(kind, full);
        if (layout == null) return null;
        // A fresh copy on each call, so callers may change it; null when the game is unknown.
        float[] out = new float[6];
        for (int index = 0; index < out.length; index++) out[index] = layout.bound(index);
        return out;
    }
}
