package net.minecraft.world.inventory;

/** Stand-in for Minecraft's ContainerSynchronizer: sends a server menu's changes to its client. */
public interface ContainerSynchronizer {
	/**
	 * This stub has only this call; Minecraft's synchronizer also sends initial data, slot changes
	 * and the carried item.
	 */
	void sendDataChange(AbstractContainerMenu menu, int index, int value);
}
