package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** Stand-in for Minecraft's SimpleSoundInstance: a sound to play, which the stand-in does not keep. */
public class SimpleSoundInstance implements SoundInstance {
	/**
	 * The arguments are dropped here, whereas the game's sound instance keeps them for playback.
	 */
	public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch) {
	}

	public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) { return new SimpleSoundInstance(sound, SoundSource.MASTER, volume, pitch); }
}
