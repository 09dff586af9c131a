package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import java.util.function.BiConsumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's client: one per player in the host, each with its own level copy,
 * screen and sounds. getInstance answers the client of the player the host is acting as.
 */
public class Minecraft {
	/**
	 * A fixed scaled window size; Minecraft reads it from the window at each layout.
	 */
	public static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;
	private static Minecraft instance;
	public final Font font = new Font();
	public final GameRenderer gameRenderer = new GameRenderer();
	public final Gui gui;
	public final ClientPacketListener connection;
	public final ClientLevel level = new ClientLevel();
	public final LocalPlayer player;
	public final MultiPlayerGameMode gameMode;
	public Screen screen;
	private final SoundManager soundManager = new SoundManager();

	public Minecraft(GameProfile profile, BiConsumer<Component, Boolean> chatPrinter) {
		gui = new Gui(chatPrinter);
		connection = new ClientPacketListener(this);
		player = new LocalPlayer(this, level, connection, profile);
		level.players().add(player);
		gameMode = new MultiPlayerGameMode(connection);
		gameRenderer.getMainCamera().setup(player);
	}

	public static Minecraft getInstance() { return instance; }
	public static void setInstance(Minecraft minecraft) { instance = minecraft; }

	public SoundManager getSoundManager() { return soundManager; }

	/** Replaces the screen: the old one is told it was removed, the new one is laid out. */
	public void setScreen(Screen next) {
		// A screen set again is not told it was removed; Minecraft calls removed on the old screen
		// even when it is the same one.
		if (screen != null && screen != next) screen.removed();
		screen = next;
		if (next != null) next.init(this, GUI_WIDTH, GUI_HEIGHT);
	}

	public void tick() {
		level.tick();
		if (screen != null) screen.tick();
	}
}
