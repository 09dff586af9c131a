package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;

/**
 * Stand-in for Minecraft's ServerPlayer: a survival player on the server. It opens menus for its
 * client, syncs their data slots every tick, and closes a menu that is no longer valid.
 */
public class ServerPlayer extends Player {
	public final MinecraftServer server;
	public final ServerPlayerGameMode gameMode;
	public ServerGamePacketListenerImpl connection;
	private int containerCounter;
	private boolean disconnected;
	/**
	 * Only data slot values reach the client here; the game's synchronizer also sends slot
	 * contents and the carried item.
	 */
	private final ContainerSynchronizer synchronizer = (menu, index, value) -> {
		int id = menu.containerId;
		short sent = (short) value;
		connection.send(client -> client.handleContainerSetData(id, index, sent));
	};

	public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
		super(level, BlockPos.ZERO, 0.0F, profile);
		this.server = server;
		gameMode = new ServerPlayerGameMode(this);
		inventoryMenu.setSynchronizer(synchronizer);
	}

	public ServerLevel serverLevel() { return (ServerLevel) level(); }
	public boolean hasDisconnected() { return disconnected; }
	public void disconnect() { disconnected = true; discard(); }

	/**
	 * Always survival in this stub, unlike the game, where both answers follow the player's game
	 * mode.
	 */
	@Override public boolean isSpectator() { return false; }
	@Override public boolean isCreative() { return false; }
	@Override public boolean hasPermissions(int level) { return server.getProfilePermissions(getGameProfile()) >= level; }

	@Override
	public void displayClientMessage(Component message, boolean actionBar) {
		connection.send(client -> client.handleSystemChat(message, actionBar));
	}

	@Override
	public void sendSystemMessage(Component message) { displayClientMessage(message, false); }

	/** Closes any open menu, then opens the provider's menu here and its screen on the client. */
	@Override
	public OptionalInt openMenu(MenuProvider provider) {
		if (provider == null) return OptionalInt.empty();
		if (containerMenu != inventoryMenu) closeContainer();
		containerCounter = containerCounter % 100 + 1;
		AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
		if (menu == null) return OptionalInt.empty();
		int id = menu.containerId;
		Component title = provider.getDisplayName();
		connection.send(client -> client.handleOpenScreen(id, menu.getType(), title));
		menu.setSynchronizer(synchronizer);
		containerMenu = menu;
		return OptionalInt.of(containerCounter);
	}

	/** Closes the menu here and tells the client to close its screen. */
	public void closeContainer() {
		int id = containerMenu.containerId;
		connection.send(client -> client.handleContainerClose(id));
		doCloseContainer();
	}

	public void doCloseContainer() {
		containerMenu.removed(this);
		containerMenu = inventoryMenu;
	}

	/** The per-tick work of the game's player tick that menus rely on. */
	public void tick() {
		containerMenu.broadcastChanges();
		if (!containerMenu.stillValid(this)) {
			closeContainer();
			containerMenu = inventoryMenu;
		}
	}
}
