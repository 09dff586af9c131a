package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's ClientLevel: one client's copy of the level, fed by the server. */
public class ClientLevel extends Level {
	private final List<AbstractClientPlayer> players = new ArrayList<>();

	public ClientLevel() {
		super(true);
	}

	@Override
	public List<AbstractClientPlayer> players() { return players; }

	/**
	 * Does nothing here; Minecraft's client level has its renderer redraw the block.
	 */
	@Override
	public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
	}

	public void tick() {
		gameTime++;
		tickBlockEntities();
	}
}
