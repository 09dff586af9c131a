package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

/** Stand-in for Minecraft's EntitySelector: a player by name, or @s for the source itself. */
public class EntitySelector {
	private final String name;

	public EntitySelector(String name) {
		this.name = name;
	}

	public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
		// Other selectors, such as @p or @a, are looked up here as player names.
		ServerPlayer player = name.equals("@s") ? source.getPlayer() : source.getServer().getPlayerList().getPlayerByName(name);
		if (player == null) throw EntityArgument.NO_PLAYERS_FOUND.create();
		return player;
	}
}
