package com.mojang.brigadier.context;

import java.util.Map;

/** Stand-in for brigadier's CommandContext: the source and the parsed arguments of one run. */
public class CommandContext<S> {
	private final S source;
	private final Map<String, Object> arguments;

	public CommandContext(S source, String input, Map<String, Object> arguments) {
		this.source = source;
		this.arguments = arguments;
	}

	public S getSource() { return source; }

	/**
	 * int.class always throws here; brigadier accepts it by mapping it to Integer first.
	 */
	public <V> V getArgument(String name, Class<V> type) {
		Object value = arguments.get(name);
		if (value == null) throw new IllegalArgumentException("this command has no argument called " + name);
		if (!type.isInstance(value)) throw new IllegalArgumentException("argument " + name + " holds a " + value.getClass().getSimpleName() + ", not a " + type.getSimpleName());
		return type.cast(value);
	}
}
