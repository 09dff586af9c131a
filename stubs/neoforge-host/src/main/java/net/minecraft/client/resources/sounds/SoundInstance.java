package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

/** Stand-in for Minecraft's SoundInstance: one playing of a sound. */
public interface SoundInstance {
	ResourceLocation getLocation();
	SoundSource getSource();
}
