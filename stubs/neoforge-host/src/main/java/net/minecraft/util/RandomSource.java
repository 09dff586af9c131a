package net.minecraft.util;

import net.minecraft.world.level.levelgen.LegacyRandomSource;

/** Stand-in for Minecraft's RandomSource. */
public interface RandomSource {
	static RandomSource create(long seed) { return new LegacyRandomSource(seed); }

	/**
	 * Only setSeed and nextInt with a bound exist here.
	 */
	void setSeed(long seed);
	int nextInt(int bound);
}
