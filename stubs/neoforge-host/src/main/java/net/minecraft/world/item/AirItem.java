package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** Stand-in for Minecraft's AirItem: the item of the air block, standing for "nothing". */
public class AirItem extends Item {
	private final Block block;

	public AirItem(Block block, Item.Properties properties) {
		super(properties);
		this.block = block;
	}

	@Override
	public String getDescriptionId() { return block.getDescriptionId(); }
}
