package net.minecraft.util;

/** Stand-in for Minecraft's StringRepresentable: a value with a name used in saved data. */
public interface StringRepresentable {
	String getSerializedName();
}
