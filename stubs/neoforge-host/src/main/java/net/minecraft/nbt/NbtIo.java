package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/** Stand-in for Minecraft's NbtIo: a compound tag written to and read from a file, uncompressed. */
public final class NbtIo {
	private NbtIo() {}

	public static void write(CompoundTag tag, Path file) throws IOException {
		Files.createDirectories(file.toAbsolutePath().getParent());
		try (OutputStream stream = Files.newOutputStream(file); DataOutputStream output = new DataOutputStream(stream)) {
			output.writeByte(Tag.TAG_COMPOUND);
			output.writeUTF("");
			tag.write(output);
		}
	}

	public static CompoundTag read(Path file) throws IOException {
		try (InputStream stream = Files.newInputStream(file); DataInputStream input = new DataInputStream(stream)) {
			if (input.readByte() != Tag.TAG_COMPOUND) throw new IOException(file + " does not start with a compound tag");
			input.readUTF();
			return (CompoundTag) read(input, Tag.TAG_COMPOUND);
		}
	}

	private static Tag read(DataInput input, byte type) throws IOException {
		switch (type) {
			case Tag.TAG_BYTE: return ByteTag.valueOf(input.readByte());
			case Tag.TAG_INT: return IntTag.valueOf(input.readInt());
			case Tag.TAG_LONG: return LongTag.valueOf(input.readLong());
			case Tag.TAG_DOUBLE: return DoubleTag.valueOf(input.readDouble());
			case Tag.TAG_STRING: return StringTag.valueOf(input.readUTF());
			case Tag.TAG_INT_ARRAY: {
				int[] values = new int[input.readInt()];
				for (int i = 0; i < values.length; i++) values[i] = input.readInt();
				return new IntArrayTag(values);
			}
			case Tag.TAG_LIST: {
				byte elementType = input.readByte();
				int size = input.readInt();
				ListTag list = new ListTag();
				for (int i = 0; i < size; i++) list.add(read(input, elementType));
				return list;
			}
			case Tag.TAG_COMPOUND: {
				CompoundTag compound = new CompoundTag();
				for (byte entry; (entry = input.readByte()) != Tag.TAG_END;) {
					String key = input.readUTF();
					compound.put(key, read(input, entry));
				}
				return compound;
			}
			// Short, float, byte array and long array tags end up here and fail, while Minecraft
			// reads every tag type.
			default: throw new IOException("the stand-in reads no tags of type " + type);
		}
	}
}
