package net.minecraft.world.inventory;

/** Stand-in for Minecraft's ClickType: how a slot was clicked (the mod's menus have no slots). */
public enum ClickType {
}
