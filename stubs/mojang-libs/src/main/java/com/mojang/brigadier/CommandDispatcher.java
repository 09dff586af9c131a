package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for brigadier's CommandDispatcher: holds the command tree and runs a line against it.
 * Words are separated by single spaces; literals are tried before arguments, and a node whose
 * requirement the source fails is not seen.
 */
public class CommandDispatcher<S> {
	private static final SimpleCommandExceptionType UNKNOWN = new SimpleCommandExceptionType(() -> "No command by that name, or it stops short");
	private static final SimpleCommandExceptionType TRAILING = new SimpleCommandExceptionType(() -> "Nothing in this command fits that word");
	private final RootCommandNode<S> root = new RootCommandNode<>();

	public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
		LiteralCommandNode<S> node = command.build();
		root.addChild(node);
		return node;
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		StringReader reader = new StringReader(input);
		Map<String, Object> arguments = new HashMap<>();
		CommandNode<S> node = root;
		CommandSyntaxException argumentError = null;
		while (true) {
			CommandNode<S> next = null;
			int start = reader.getCursor();
			// The first usable child that reads cleanly is taken and never revisited; brigadier
			// parses every usable child and keeps the best result, so there a later failure can
			// fall back to a sibling.
			for (CommandNode<S> child : node.getChildren()) {
				if (!child.canUse(source)) continue;
				reader.setCursor(start);
				if (child instanceof LiteralCommandNode<S> literal) {
					if (!reader.readUnquotedString().equals(literal.getLiteral())) continue;
				} else if (child instanceof ArgumentCommandNode<S, ?> argument) {
					try {
						arguments.put(argument.getName(), argument.getType().parse(reader));
					} catch (CommandSyntaxException error) {
						argumentError = error;
						continue;
					}
				}
				if (reader.canRead() && reader.peek() != ' ') continue;
				next = child;
				break;
			}
			if (next == null) {
				reader.setCursor(start);
				throw argumentError != null ? argumentError : node == root ? UNKNOWN.create() : TRAILING.create();
			}
			node = next;
			argumentError = null;
			if (!reader.canRead()) break;
			reader.skip();
		}
		if (node.getCommand() == null) throw UNKNOWN.create();
		return node.getCommand().run(new CommandContext<>(source, input, arguments));
	}
}
