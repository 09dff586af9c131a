package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/** Stand-in for Minecraft's SoundType: the sounds of a block's material. */
public class SoundType {
	public static final SoundType STONE = new SoundType(SoundEvents.STONE_BREAK, SoundEvents.STONE_PLACE);
	public static final SoundType WOOD = new SoundType(SoundEvents.WOOD_BREAK, SoundEvents.STONE_PLACE);
	public static final SoundType METAL = new SoundType(SoundEvents.METAL_BREAK, SoundEvents.STONE_PLACE);
	public static final SoundType COPPER = new SoundType(SoundEvents.COPPER_BREAK, SoundEvents.STONE_PLACE);
	private final SoundEvent breakSound;
	private final SoundEvent placeSound;

	public SoundType(SoundEvent breakSound, SoundEvent placeSound) {
		this.breakSound = breakSound;
		this.placeSound = placeSound;
	}

	public SoundEvent getBreakSound() { return breakSound; }
	public SoundEvent getPlaceSound() { return placeSound; }
}
