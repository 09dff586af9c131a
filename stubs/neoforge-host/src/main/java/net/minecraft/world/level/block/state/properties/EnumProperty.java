package net.minecraft.world.level.block.state.properties;

import java.util.List;
import net.minecraft.util.StringRepresentable;

/** Stand-in for Minecraft's EnumProperty. */
public class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
	private final List<T> values;

	protected EnumProperty(String name, Class<T> clazz, List<T> values) {
		super(name, clazz);
		// Minecraft's EnumProperty refuses an empty value list or two values with one serialized
		// name; this stub accepts both.
		this.values = List.copyOf(values);
	}

	@Override public List<T> getPossibleValues() { return values; }
	@Override public String getName(T value) { return value.getSerializedName(); }
}
