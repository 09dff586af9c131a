package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Stand-in for Minecraft's SoundManager: nothing is heard. */
public class SoundManager {
	/**
	 * Does nothing in this stub, whereas the game's manager plays the sound.
	 */
	public void play(SoundInstance sound) {
	}
}
