package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

/** Stand-in for Minecraft's Component: chat and screen text, translated when read. */
public interface Component extends Message, FormattedText {
	@Override
	String getString();

	MutableComponent copy();

	static MutableComponent literal(String text) {
		return new MutableComponent(text, null, new Object[0]);
	}

	static MutableComponent empty() {
		return literal("");
	}

	static MutableComponent translatable(String key) {
		return new MutableComponent(null, key, new Object[0]);
	}

	static MutableComponent translatable(String key, Object... args) {
		return new MutableComponent(null, key, args);
	}
}
