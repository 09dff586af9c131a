package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** Stand-in for Minecraft's NBT Tag. toString prints SNBT. */
public interface Tag {
	/**
	 * No ids for short, float, byte array or long array.
	 */
	byte TAG_END = 0, TAG_BYTE = 1, TAG_INT = 3, TAG_LONG = 4, TAG_DOUBLE = 6, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11;

	byte getId();
	void write(DataOutput output) throws IOException;

	default String getAsString() { return toString(); }
}
