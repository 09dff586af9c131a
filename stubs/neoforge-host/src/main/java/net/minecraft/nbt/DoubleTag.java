package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** Stand-in for Minecraft's DoubleTag. */
public final class DoubleTag extends NumericTag {
	private final double value;

	private DoubleTag(double value) {
		this.value = value;
	}

	/**
	 * Always builds a new tag, while Minecraft reuses one instance for zero.
	 */
	public static DoubleTag valueOf(double value) { return new DoubleTag(value); }

	@Override public byte getId() { return TAG_DOUBLE; }
	@Override public Number getAsNumber() { return value; }
	@Override public void write(DataOutput output) throws IOException { output.writeDouble(value); }
	@Override public String toString() { return value + "d"; }
}
