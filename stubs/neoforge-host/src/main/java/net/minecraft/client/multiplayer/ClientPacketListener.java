package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's ClientPacketListener: one client's handling of what the server sends. */
public class ClientPacketListener implements ClientGamePacketListener {
	private final Minecraft minecraft;
	private ServerGamePacketListenerImpl server;

	public ClientPacketListener(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public void connect(ServerGamePacketListenerImpl server) { this.server = server; }

	public void sendContainerButtonClick(int containerId, int buttonId) {
		server.receive(() -> server.handleContainerButtonClick(containerId, buttonId));
	}

	public void sendContainerClose(int containerId) {
		server.receive(() -> server.handleContainerClose(containerId));
	}

	@Override
	public void handleBlockUpdate(BlockPos pos, BlockState state) {
		minecraft.level.setBlock(pos, state, Block.UPDATE_ALL | Block.UPDATE_IMMEDIATE);
	}

	@Override
	public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
		BlockEntity blockEntity = minecraft.level.getBlockEntity(packet.getPos());
		if (blockEntity != null && blockEntity.getType() == packet.getType()) blockEntity.onDataPacket(packet.getTag(), minecraft.level.registryAccess());
	}

	@Override
	public void handleSetTime(long gameTime) { minecraft.level.setGameTime(gameTime); }

	@Override
	public void handleOpenScreen(int containerId, MenuType<?> type, Component title) {
		MenuScreens.create(type, minecraft, containerId, title);
	}

	@Override
	public void handleContainerSetData(int containerId, int index, int value) {
		if (minecraft.player.containerMenu.containerId == containerId) minecraft.player.containerMenu.setData(index, value);
	}

	@Override
	public void handleContainerClose(int containerId) {
		// Only a close for the open container id is obeyed here; Minecraft closes whatever
		// container is open, whatever the id.
		if (minecraft.player.containerMenu.containerId == containerId) minecraft.player.clientSideCloseContainer();
	}

	@Override
	public void handleSystemChat(Component message, boolean overlay) {
		minecraft.gui.receive(message, overlay);
	}

	@Override
	public void handlePlayerInfo(int entityId, GameProfile profile, double x, double y, double z, float yRot, boolean crouching, boolean removed) {
		AbstractClientPlayer player = minecraft.player.getUUID().equals(profile.getId()) ? minecraft.player : null;
		for (AbstractClientPlayer known : minecraft.level.players()) if (known.getUUID().equals(profile.getId())) player = known;
		if (removed) {
			if (player != null && player != minecraft.player) minecraft.level.players().remove(player);
			return;
		}
		if (player == null) {
			player = new RemotePlayer(minecraft.level, profile);
			minecraft.level.players().add(player);
		}
		player.setId(entityId);
		player.setPos(x, y, z);
		player.setYRot(yRot);
		player.setShiftKeyDown(crouching);
	}
}
