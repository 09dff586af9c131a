package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's Commands: the server's command tree, rebuilt on every data reload. */
public class Commands {
	private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

	public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
		return LiteralArgumentBuilder.literal(name);
	}

	public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
		return RequiredArgumentBuilder.argument(name, type);
	}

	public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

	/** Runs a command line (without the slash); a refusal goes back to the source as an error. */
	public void performPrefixedCommand(CommandSourceStack source, String command) {
		String line = command.startsWith("/") ? command.substring(1) : command;
		try {
			dispatcher.execute(line, source);
		} catch (CommandSyntaxException error) {
			// Only the raw message goes back here; the game also shows where in the line parsing
			// stopped.
			source.sendFailure(Component.literal(error.getRawMessage().getString()));
		} catch (RuntimeException error) {
			source.sendFailure(Component.literal("The command broke down: " + error));
		}
	}

	/** Which servers a command is registered on. */
	public enum CommandSelection {
		/**
		 * Only one value in this stub; the game also has ALL and DEDICATED.
		 */
		INTEGRATED
	}
}
