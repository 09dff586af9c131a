package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** Stand-in for Minecraft's LocalPlayer: the client's own player. */
public class LocalPlayer extends AbstractClientPlayer {
	protected final Minecraft minecraft;
	public final ClientPacketListener connection;

	public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, GameProfile profile) {
		super(level, profile);
		this.minecraft = minecraft;
		this.connection = connection;
	}

	/** Tells the server, then closes the screen and goes back to the inventory menu. */
	public void closeContainer() {
		connection.sendContainerClose(containerMenu.containerId);
		clientSideCloseContainer();
	}

	public void clientSideCloseContainer() {
		minecraft.setScreen(null);
		containerMenu = inventoryMenu;
	}

	public void playSound(SoundEvent sound, float volume, float pitch) {
		// Minecraft plays this through the level at the player's position; this stub passes the
		// sound manager no position.
		minecraft.getSoundManager().play(new SimpleSoundInstance(sound, SoundSource.PLAYERS, volume, pitch));
	}
}
