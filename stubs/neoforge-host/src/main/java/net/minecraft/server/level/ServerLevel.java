package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft's ServerLevel. A changed block is sent to every client at the end of the
 * tick (or when the host flushes), with its block entity's update packet, as the game's chunk
 * holders do.
 */
public class ServerLevel extends Level {
	private final MinecraftServer server;
	private final List<ServerPlayer> players = new ArrayList<>();
	private final Set<BlockPos> changedBlocks = new LinkedHashSet<>();

	public ServerLevel(MinecraftServer server) {
		super(false);
		this.server = server;
	}

	@Override
	public List<ServerPlayer> players() { return players; }

	@Override
	public boolean mayInteract(Player player, BlockPos pos) {
		return !server.isUnderSpawnProtection(this, pos, player) && getWorldBorder().isWithinBounds(pos);
	}

	@Override
	public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
		changedBlocks.add(pos.immutable());
	}

	/** Sends the changed blocks, and block entity updates, to every connected client. */
	public void broadcastChanges() {
		List<BlockPos> changed = new ArrayList<>(changedBlocks);
		changedBlocks.clear();
		for (BlockPos pos : changed) {
			BlockState state = getBlockState(pos);
			BlockEntity blockEntity = getBlockEntity(pos);
			var packet = blockEntity == null ? null : blockEntity.getUpdatePacket();
			for (ServerPlayer player : players) {
				player.connection.send(client -> client.handleBlockUpdate(pos, state));
				if (packet instanceof ClientboundBlockEntityDataPacket data) player.connection.send(client -> client.handleBlockEntityData(data));
			}
		}
	}

	public void tick() {
		gameTime++;
		for (ServerPlayer player : new ArrayList<>(players)) player.tick();
		tickBlockEntities();
		broadcastChanges();
	}
}
