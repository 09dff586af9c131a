/*
 * Builds read-only copies of lists and maps that reject nulls; list hands its arguments to
 * copyList, and copyMap applies the same check to keys and values.
 */
package com.obvarex.orecasino;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class LegacyCollections {
    private LegacyCollections() {}

    @SafeVarargs
    public static <T> List<T> list(T... values) {
        return copyList(Arrays.asList(values));
    }

    public static <T> List<T> copyList(Collection<? extends T> values) {
        List<T> copy = new ArrayList<>(values.size());
        // A null element makes requireNonNull throw NullPointerException, so no partial copy is
        // returned.
        for (T value : values) copy.add(Objects.requireNonNull(value));
        return Collections.unmodifiableList(copy);
    }

    public static <K, V> Map<K, V> copyMap(Map<? extends K, ? extends V> values) {
        // LinkedHashMap keeps the source map's iteration order in the copy.
        Map<K, V> copy = new LinkedHashMap<>();
        values.forEach((key, value) -> copy.put(Objects.requireNonNull(key), Objects.requireNonNull(value)));
        return Collections.unmodifiableMap(copy);
    }
}
