package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Stand-in for Minecraft's CompoundTag, with the 1.21.1 getters: a missing key reads as 0, "" or empty. */
public final class CompoundTag implements Tag {
	/**
	 * This codec has an empty body, while Minecraft's codec converts compounds to and from other
	 * formats.
	 */
	public static final Codec<CompoundTag> CODEC = new Codec<>() {};
	private final Map<String, Tag> tags = new LinkedHashMap<>();

	@Override public byte getId() { return TAG_COMPOUND; }
	public Set<String> getAllKeys() { return tags.keySet(); }
	public boolean isEmpty() { return tags.isEmpty(); }
	public boolean contains(String key) { return tags.containsKey(key); }

	/**
	 * A null tag is stored here, while Minecraft throws IllegalArgumentException.
	 */
	public Tag put(String key, Tag tag) { return tags.put(key, tag); }
	public void putByte(String key, byte value) { tags.put(key, ByteTag.valueOf(value)); }
	public void putBoolean(String key, boolean value) { putByte(key, (byte) (value ? 1 : 0)); }
	public void putInt(String key, int value) { tags.put(key, IntTag.valueOf(value)); }
	public void putLong(String key, long value) { tags.put(key, LongTag.valueOf(value)); }
	public void putDouble(String key, double value) { tags.put(key, DoubleTag.valueOf(value)); }
	public void putString(String key, String value) { tags.put(key, StringTag.valueOf(value)); }
	public void putIntArray(String key, int[] value) { tags.put(key, new IntArrayTag(value)); }

	public void putUUID(String key, UUID id) {
		long most = id.getMostSignificantBits(), least = id.getLeastSignificantBits();
		putIntArray(key, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
	}

	public boolean hasUUID(String key) {
		return tags.get(key) instanceof IntArrayTag tag && tag.size() == 4;
	}

	public UUID getUUID(String key) {
		int[] v = ((IntArrayTag) tags.get(key)).getAsIntArray();
		return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
	}

	private NumericTag number(String key) {
		return tags.get(key) instanceof NumericTag tag ? tag : null;
	}

	public byte getByte(String key) { NumericTag tag = number(key); return tag == null ? 0 : tag.getAsByte(); }
	public boolean getBoolean(String key) { return getByte(key) != 0; }
	public int getInt(String key) { NumericTag tag = number(key); return tag == null ? 0 : tag.getAsInt(); }
	public long getLong(String key) { NumericTag tag = number(key); return tag == null ? 0L : tag.getAsLong(); }
	public double getDouble(String key) { NumericTag tag = number(key); return tag == null ? 0.0 : tag.getAsDouble(); }
	public String getString(String key) { return tags.get(key) instanceof StringTag tag ? tag.getAsString() : ""; }
	public int[] getIntArray(String key) { return tags.get(key) instanceof IntArrayTag tag ? tag.getAsIntArray() : new int[0]; }
	public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag(); }

	/** A list of another element type reads as empty, as in the game. */
	public ListTag getList(String key, int type) {
		return tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == type) ? list : new ListTag();
	}

	@Override
	public void write(DataOutput output) throws IOException {
		for (Map.Entry<String, Tag> entry : tags.entrySet()) {
			output.writeByte(entry.getValue().getId());
			output.writeUTF(entry.getKey());
			entry.getValue().write(output);
		}
		output.writeByte(TAG_END);
	}

	@Override public boolean equals(Object other) { return other instanceof CompoundTag tag && tag.tags.equals(tags); }
	@Override public int hashCode() { return tags.hashCode(); }

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder("{");
		for (Map.Entry<String, Tag> entry : tags.entrySet()) {
			if (text.length() > 1) text.append(',');
			String key = entry.getKey();
			text.append(key.matches("[A-Za-z0-9._+-]+") ? key : StringTag.quote(key)).append(':').append(entry.getValue());
		}
		return text.append('}').toString();
	}
}
