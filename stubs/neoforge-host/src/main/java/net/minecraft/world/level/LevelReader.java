package net.minecraft.world.level;

/** Stand-in for Minecraft's LevelReader. */
public interface LevelReader extends BlockGetter {
}
