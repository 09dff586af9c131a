package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Stand-in for brigadier's ArgumentType: parses one argument from the reader. */
public interface ArgumentType<T> {
	/**
	 * Brigadier's ArgumentType also has default listSuggestions and getExamples methods.
	 */
	T parse(StringReader reader) throws CommandSyntaxException;
}
