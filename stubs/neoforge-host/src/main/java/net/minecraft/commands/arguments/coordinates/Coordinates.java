package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

/** Stand-in for Minecraft's Coordinates: three parsed, possibly relative, coordinates. */
public interface Coordinates {
	BlockPos getBlockPos(CommandSourceStack source);
}
