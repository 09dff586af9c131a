package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;

/** Stand-in for Minecraft's MenuType: builds the client side of a menu from its id. */
public class MenuType<T extends AbstractContainerMenu> {
	private final MenuSupplier<T> constructor;

	public MenuType(MenuSupplier<T> constructor, FeatureFlagSet requiredFeatures) {
		// requiredFeatures is dropped in this stub; Minecraft keeps it for feature checks.
		this.constructor = constructor;
	}

	public T create(int containerId, Inventory inventory) { return constructor.create(containerId, inventory); }

	/** Builds a menu from its id and the player's inventory. */
	public interface MenuSupplier<T extends AbstractContainerMenu> {
		T create(int containerId, Inventory inventory);
	}
}
