package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/** Stand-in for brigadier's StringReader: a cursor over the command line. */
public class StringReader {
	private static final SimpleCommandExceptionType EXPECTED_INT = new SimpleCommandExceptionType(() -> "A whole number goes here");
	private static final SimpleCommandExceptionType EXPECTED_DOUBLE = new SimpleCommandExceptionType(() -> "A number goes here");
	private final String string;
	private int cursor;

	public StringReader(String string) {
		this.string = string;
	}

	public int getCursor() { return cursor; }
	public void setCursor(int cursor) { this.cursor = cursor; }
	public boolean canRead() { return cursor < string.length(); }
	public char peek() { return string.charAt(cursor); }
	public void skip() { cursor++; }

	/** Reads up to the next space. */
	public String readUnquotedString() {
		// Everything up to a space is taken; brigadier's reader stops at any character that is not
		// allowed in an unquoted string.
		int start = cursor;
		while (canRead() && peek() != ' ') skip();
		return string.substring(start, cursor);
	}

	public int readInt() throws CommandSyntaxException {
		int start = cursor;
		String number = readUnquotedString();
		try {
			return Integer.parseInt(number);
		} catch (NumberFormatException error) {
			cursor = start;
			throw EXPECTED_INT.create();
		}
	}

	public double readDouble() throws CommandSyntaxException {
		int start = cursor;
		String number = readUnquotedString();
		try {
			return Double.parseDouble(number);
		} catch (NumberFormatException error) {
			cursor = start;
			throw EXPECTED_DOUBLE.create();
		}
	}
}
