package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's ListTag: tags of one type. */
public final class ListTag extends AbstractList<Tag> implements Tag {
	private final List<Tag> list = new ArrayList<>();
	private byte type;

	@Override public byte getId() { return TAG_LIST; }
	public int getElementType() { return type; }
	@Override public int size() { return list.size(); }
	@Override public Tag get(int index) { return list.get(index); }

	@Override
	public boolean add(Tag tag) {
		// A tag of another type is dropped and false is returned, while Minecraft throws
		// UnsupportedOperationException.
		if (type == TAG_END) type = tag.getId();
		else if (type != tag.getId()) return false;
		return list.add(tag);
	}

	public CompoundTag getCompound(int index) {
		return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
	}

	public double getDouble(int index) {
		// Any numeric tag is read here, while Minecraft's reads only double tags and gives 0
		// otherwise.
		return index >= 0 && index < list.size() && list.get(index) instanceof NumericTag tag ? tag.getAsDouble() : 0.0;
	}

	public String getString(int index) {
		return index >= 0 && index < list.size() ? list.get(index).getAsString() : "";
	}

	@Override
	public void write(DataOutput output) throws IOException {
		output.writeByte(list.isEmpty() ? TAG_END : type);
		output.writeInt(list.size());
		for (Tag tag : list) tag.write(output);
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder("[");
		for (int i = 0; i < list.size(); i++) text.append(i == 0 ? "" : ",").append(list.get(i));
		return text.append(']').toString();
	}
}
