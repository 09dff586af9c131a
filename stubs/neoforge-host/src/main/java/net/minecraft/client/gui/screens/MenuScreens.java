package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** Stand-in for Minecraft's MenuScreens: the screen registered for each menu type. */
public final class MenuScreens {
	private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

	private MenuScreens() {}

	public static <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
		if (SCREENS.put(type, factory) != null) throw new IllegalStateException("menu type " + type + " has a screen already");
	}

	/** Opens the screen for a menu the server opened: the client menu is built from the type. */
	@SuppressWarnings("unchecked")
	public static <T extends AbstractContainerMenu> void create(MenuType<T> type, Minecraft minecraft, int containerId, Component title) {
		ScreenConstructor<T, ?> constructor = (ScreenConstructor<T, ?>) SCREENS.get(type);
		if (constructor == null) {
			// Minecraft logs a warning instead of printing to standard error.
			System.err.println("no screen is registered for menu type " + type);
			return;
		}
		Screen screen = constructor.fromPacket(title, type, minecraft, containerId);
		minecraft.player.containerMenu = ((MenuAccess<?>) screen).getMenu();
		minecraft.setScreen(screen);
	}

	/** Builds a screen for a menu. */
	@FunctionalInterface
	public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
		/**
		 * Minecraft's fromPacket returns nothing and itself sets the player's menu and the screen,
		 * which this stub leaves to create.
		 */
		default U fromPacket(Component title, MenuType<T> type, Minecraft minecraft, int containerId) {
			Inventory inventory = minecraft.player.getInventory();
			return create(type.create(containerId, inventory), inventory, title);
		}

		U create(T menu, Inventory inventory, Component title);
	}
}
