package net.minecraft.world.level.levelgen;

import java.util.Random;
import net.minecraft.util.RandomSource;

/** Stand-in for Minecraft's LegacyRandomSource: a seeded java.util.Random. */
public class LegacyRandomSource implements RandomSource {
	private final Random random;

	public LegacyRandomSource(long seed) {
		random = new Random(seed);
	}

	@Override public void setSeed(long seed) { random.setSeed(seed); }
	@Override public int nextInt(int bound) { return random.nextInt(bound); }
}
