package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import java.util.function.Function;

/** Stand-in for brigadier's DynamicCommandExceptionType: an error whose message takes a value. */
public class DynamicCommandExceptionType implements CommandExceptionType {
	private final Function<Object, Message> function;

	public DynamicCommandExceptionType(Function<Object, Message> function) {
		this.function = function;
	}

	public CommandSyntaxException create(Object argument) {
		return new CommandSyntaxException(this, function.apply(argument));
	}
}
