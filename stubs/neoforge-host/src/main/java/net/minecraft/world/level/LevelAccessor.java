package net.minecraft.world.level;

/** Stand-in for Minecraft's LevelAccessor: a level that can be changed. */
public interface LevelAccessor extends LevelReader {
}
