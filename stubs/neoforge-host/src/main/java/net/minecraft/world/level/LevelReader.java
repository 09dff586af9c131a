package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.border.WorldBorder;

/** Stand-in for Minecraft's LevelReader. */
public interface LevelReader extends BlockGetter {
	boolean isClientSide();
	boolean hasChunkAt(BlockPos pos);
	WorldBorder getWorldBorder();
}
