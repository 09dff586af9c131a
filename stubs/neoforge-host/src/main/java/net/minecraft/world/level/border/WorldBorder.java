package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** Stand-in for Minecraft's WorldBorder: the default square around the world's centre. */
public class WorldBorder {
	private static final double HALF_SIZE = 2.9999984E7;

	/**
	 * The border never moves or resizes, unlike Minecraft's.
	 */
	public boolean isWithinBounds(BlockPos pos) {
		return pos.getX() + 1 > -HALF_SIZE && pos.getX() < HALF_SIZE && pos.getZ() + 1 > -HALF_SIZE && pos.getZ() < HALF_SIZE;
	}
}
