package net.minecraft.client.resources.sounds;

/** Stand-in for Minecraft's SoundInstance: one playing of a sound. */
public interface SoundInstance {
}
