package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's AbstractClientPlayer: a player as a client sees it. */
public abstract class AbstractClientPlayer extends Player {
	protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
		super(level, BlockPos.ZERO, 0.0F, profile);
	}

	/**
	 * Always false in this stub; the game reads the player's game mode.
	 */
	@Override public boolean isSpectator() { return false; }
	@Override public boolean isCreative() { return false; }
}
