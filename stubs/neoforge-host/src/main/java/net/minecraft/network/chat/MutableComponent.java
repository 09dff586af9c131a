package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraft.locale.Language;

/**
 * Stand-in for Minecraft's MutableComponent: literal text or a translation key with arguments,
 * followed by appended siblings. getString translates through the loaded language.
 */
public class MutableComponent implements Component {
	private final String text;
	private final String key;
	private final Object[] args;
	private final List<Component> siblings = new ArrayList<>();
	/**
	 * Style here is only this one color, -1 until withColor is called, while Minecraft's
	 * components keep a full Style.
	 */
	private int color = -1;

	public MutableComponent(String text, String key, Object[] args) {
		this.text = text;
		this.key = key;
		this.args = args;
	}

	public MutableComponent append(Component sibling) {
		siblings.add(sibling);
		return this;
	}

	public MutableComponent withColor(int color) {
		this.color = color;
		return this;
	}

	@Override
	public String getString() {
		StringBuilder result = new StringBuilder(key == null ? text : Language.getInstance().format(key, args));
		for (Component sibling : siblings) result.append(sibling.getString());
		return result.toString();
	}

	@Override
	public MutableComponent copy() {
		MutableComponent copy = new MutableComponent(text, key, args);
		copy.siblings.addAll(siblings);
		copy.color = color;
		return copy;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof MutableComponent c && Objects.equals(text, c.text) && Objects.equals(key, c.key)
				&& java.util.Arrays.deepEquals(args, c.args) && siblings.equals(c.siblings) && color == c.color;
	}

	@Override
	public int hashCode() { return Objects.hash(text, key, siblings); }

	@Override
	public String toString() { return getString(); }
}
