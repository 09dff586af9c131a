package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's CommandSourceStack: who runs a command, where, and with what rights. */
public class CommandSourceStack {
	public static final SimpleCommandExceptionType ERROR_NOT_PLAYER = new SimpleCommandExceptionType(Component.translatable("permissions.requires.player"));
	private final MinecraftServer server;
	private final ServerLevel level;
	private final Entity entity;
	private final Vec3 position;
	private final int permissionLevel;

	public CommandSourceStack(MinecraftServer server, ServerLevel level, Entity entity, Vec3 position, int permissionLevel) {
		this.server = server;
		this.level = level;
		this.entity = entity;
		this.position = position;
		this.permissionLevel = permissionLevel;
	}

	public MinecraftServer getServer() { return server; }
	public ServerLevel getLevel() { return level; }
	public Vec3 getPosition() { return position; }
	public boolean hasPermission(int level) { return permissionLevel >= level; }
	public ServerPlayer getPlayer() { return entity instanceof ServerPlayer player ? player : null; }

	public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
		if (entity instanceof ServerPlayer player) return player;
		throw ERROR_NOT_PLAYER.create();
	}

	public Component getDisplayName() { return entity == null ? Component.literal("Server") : entity.getDisplayName(); }

	/** Feedback to the source, and with broadcast to every other operator as "Name told the operators: text". */
	public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
		Component text = message.get();
		// With no entity, the text goes to standard output, whereas the game sends it to the
		// server's own output.
		if (entity != null) entity.sendSystemMessage(text);
		else System.out.println(text.getString());
		// The game also checks the sendCommandFeedback rule and logs to the console before telling
		// operators; this stub does neither.
		if (broadcastToAdmins) {
			Component admin = Component.translatable("chat.type.admin", getDisplayName(), text);
			for (ServerPlayer player : server.getPlayerList().getPlayers()) {
				if (player != entity && server.getPlayerList().isOp(player.getGameProfile())) player.sendSystemMessage(admin);
			}
		}
	}

	public void sendFailure(Component message) {
		if (entity != null) entity.sendSystemMessage(Component.literal("").append(message).withColor(0xFF5555));
		else System.out.println(message.getString());
	}
}
