package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Stand-in for Minecraft's StateHolder: one combination of property values. Every combination
 * exists once, so states compare by identity, and setValue returns the sibling state.
 */
public abstract class StateHolder<O, S> {
	protected final O owner;
	private final Map<Property<?>, Comparable<?>> values;
	private Map<Map<Property<?>, Comparable<?>>, S> table;

	protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
		this.owner = owner;
		this.values = Collections.unmodifiableMap(values);
	}

	/**
	 * A second call replaces the table here, whereas Minecraft throws IllegalStateException once
	 * neighbours are set.
	 */
	public void populateNeighbours(Map<Map<Property<?>, Comparable<?>>, S> table) {
		this.table = table;
	}

	public Map<Property<?>, Comparable<?>> getValues() { return values; }

	public <T extends Comparable<T>> T getValue(Property<T> property) {
		Comparable<?> value = values.get(property);
		if (value == null) throw new IllegalArgumentException(owner + " has no property " + property);
		return property.getValueClass().cast(value);
	}

	public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
		if (!values.containsKey(property)) throw new IllegalArgumentException(owner + " has no property " + property);
		if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException(property + " of " + owner + " can't be " + value);
		Map<Property<?>, Comparable<?>> changed = new java.util.LinkedHashMap<>(values);
		changed.put(property, value);
		return table.get(changed);
	}

	@Override
	public String toString() {
		if (values.isEmpty()) return owner.toString();
		return owner + values.entrySet().stream().map(entry -> entry.getKey().getName() + "=" + name(entry.getKey(), entry.getValue()))
				.collect(Collectors.joining(",", "[", "]"));
	}

	@SuppressWarnings("unchecked")
	private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
		return property.getName((T) value);
	}
}
