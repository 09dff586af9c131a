package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

/** Stand-in for Minecraft's MenuAccess: a screen showing a menu. */
public interface MenuAccess<T extends AbstractContainerMenu> {
	T getMenu();
}
