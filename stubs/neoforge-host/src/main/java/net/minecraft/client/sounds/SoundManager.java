package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;

/** Stand-in for Minecraft's SoundManager: nothing is heard; every sound played is recorded. */
public class SoundManager {
	private final List<SoundInstance> played = new ArrayList<>();

	public void play(SoundInstance sound) { played.add(sound); }
	public List<SoundInstance> played() { return played; }
}
