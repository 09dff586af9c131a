package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** Stand-in for Minecraft's StringTag. */
public final class StringTag implements Tag {
	private final String value;

	private StringTag(String value) {
		this.value = value;
	}

	public static StringTag valueOf(String value) { return new StringTag(value); }

	@Override public byte getId() { return TAG_STRING; }
	@Override public String getAsString() { return value; }
	@Override public void write(DataOutput output) throws IOException { output.writeUTF(value); }
	@Override public boolean equals(Object other) { return other instanceof StringTag tag && tag.value.equals(value); }
	@Override public int hashCode() { return value.hashCode(); }
	@Override public String toString() { return quote(value); }

	/**
	 * Always uses double quotes, while Minecraft quotes text holding double quotes with single
	 * ones.
	 */
	public static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
