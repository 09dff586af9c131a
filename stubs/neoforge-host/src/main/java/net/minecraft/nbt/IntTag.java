package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** Stand-in for Minecraft's IntTag. */
public final class IntTag extends NumericTag {
	private final int value;

	private IntTag(int value) {
		this.value = value;
	}

	/**
	 * Always builds a new tag, while Minecraft caches small values.
	 */
	public static IntTag valueOf(int value) { return new IntTag(value); }

	@Override public byte getId() { return TAG_INT; }
	@Override public Number getAsNumber() { return value; }
	@Override public void write(DataOutput output) throws IOException { output.writeInt(value); }
	@Override public String toString() { return value + ""; }
}
