package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/**
 * Stand-in for Minecraft's Font: the default font's glyph widths (with the pixel of spacing) and
 * word wrapping.
 */
public class Font {
	public int width(char c) {
		if ("!',.:;i|".indexOf(c) >= 0) return 2;
		if ("`l".indexOf(c) >= 0) return 3;
		if (" I[]t".indexOf(c) >= 0) return 4;
		if ("\"()*<>fk{}".indexOf(c) >= 0) return 5;
		if (c == '@' || c == '~') return 7;
		return 6;
	}

	/**
	 * Section-sign formatting codes count as glyphs here; Minecraft's font gives them no width.
	 */
	public int width(String text) {
		int width = 0;
		for (int i = 0; i < text.length(); i++) width += width(text.charAt(i));
		return width;
	}

	public int width(FormattedText text) { return width(text.getString()); }

	/** The longest start of the text that fits the width. */
	public String plainSubstrByWidth(String text, int maxWidth) {
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			width += width(text.charAt(i));
			if (width > maxWidth) return text.substring(0, i);
		}
		return text;
	}

	/** Wraps at spaces (or mid-word when one word is too long) and at line breaks. */
	public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
		List<FormattedCharSequence> lines = new ArrayList<>();
		for (String paragraph : text.getString().split("\n", -1)) {
			String rest = paragraph;
			while (width(rest) > maxWidth) {
				String head = plainSubstrByWidth(rest, maxWidth);
				int space = head.lastIndexOf(' ');
				int cut = space > 0 ? space : Math.max(1, head.length());
				lines.add(FormattedCharSequence.forward(rest.substring(0, cut)));
				rest = rest.substring(cut).stripLeading();
			}
			lines.add(FormattedCharSequence.forward(rest));
		}
		return lines;
	}
}
