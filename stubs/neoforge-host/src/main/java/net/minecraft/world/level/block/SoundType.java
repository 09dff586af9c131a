package net.minecraft.world.level.block;

/** Stand-in for Minecraft's SoundType: a block material's sounds, which the stand-in does not play. */
public class SoundType {
	public static final SoundType WOOD = new SoundType();
	public static final SoundType METAL = new SoundType();
	public static final SoundType COPPER = new SoundType();
}
