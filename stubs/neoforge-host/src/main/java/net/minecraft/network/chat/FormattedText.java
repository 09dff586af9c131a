package net.minecraft.network.chat;

/** Stand-in for Minecraft's FormattedText: text that a font can lay out. */
public interface FormattedText {
	String getString();
}
