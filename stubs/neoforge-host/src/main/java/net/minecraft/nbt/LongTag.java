package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** Stand-in for Minecraft's LongTag. */
public final class LongTag extends NumericTag {
	private final long value;

	private LongTag(long value) {
		this.value = value;
	}

	/**
	 * Always builds a new tag, while Minecraft caches small values.
	 */
	public static LongTag valueOf(long value) { return new LongTag(value); }

	@Override public byte getId() { return TAG_LONG; }
	@Override public Number getAsNumber() { return value; }
	@Override public void write(DataOutput output) throws IOException { output.writeLong(value); }
	@Override public String toString() { return value + "L"; }
}
