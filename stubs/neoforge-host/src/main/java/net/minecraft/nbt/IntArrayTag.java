package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/** Stand-in for Minecraft's IntArrayTag. */
public final class IntArrayTag implements Tag {
	/**
	 * Only read access is given here, unlike Minecraft's IntArrayTag, which is also an editable
	 * list of IntTag values.
	 */
	private final int[] values;

	public IntArrayTag(int[] values) {
		this.values = values;
	}

	public int[] getAsIntArray() { return values; }
	public int size() { return values.length; }

	@Override public byte getId() { return TAG_INT_ARRAY; }

	@Override
	public void write(DataOutput output) throws IOException {
		output.writeInt(values.length);
		for (int value : values) output.writeInt(value);
	}

	@Override public boolean equals(Object other) { return other instanceof IntArrayTag tag && Arrays.equals(tag.values, values); }
	@Override public int hashCode() { return Arrays.hashCode(values); }

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder("[I;");
		for (int i = 0; i < values.length; i++) text.append(i == 0 ? "" : ",").append(values[i]);
		return text.append(']').toString();
	}
}
