package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

/** Stand-in for Minecraft's PlayerList: who is online and who is an operator. */
public class PlayerList {
	private final List<ServerPlayer> players = new ArrayList<>();
	private final Set<UUID> ops = new LinkedHashSet<>();

	public List<ServerPlayer> getPlayers() { return players; }

	public ServerPlayer getPlayerByName(String name) {
		for (ServerPlayer player : players) if (player.getGameProfile().getName().equalsIgnoreCase(name)) return player;
		return null;
	}

	public boolean isOp(GameProfile profile) { return ops.contains(profile.getId()); }
	/**
	 * Stores the id alone, unlike the game, which also records a permission level.
	 */
	public void op(GameProfile profile) { ops.add(profile.getId()); }
	public Set<UUID> ops() { return ops; }
}
