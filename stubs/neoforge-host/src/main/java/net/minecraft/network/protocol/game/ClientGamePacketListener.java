package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's ClientGamePacketListener: what a client does with each server packet. */
public interface ClientGamePacketListener {
	void handleBlockEntityData(ClientboundBlockEntityDataPacket packet);
	/**
	 * Takes the position and state directly, while Minecraft's listener takes a packet object.
	 */
	void handleBlockUpdate(BlockPos pos, BlockState state);
	void handleSetTime(long gameTime);
	void handleOpenScreen(int containerId, MenuType<?> type, Component title);
	void handleContainerSetData(int containerId, int index, int value);
	void handleContainerClose(int containerId);
	void handleSystemChat(Component message, boolean overlay);
	void handlePlayerInfo(int entityId, GameProfile profile, double x, double y, double z, float yRot, boolean crouching, boolean removed);
}
