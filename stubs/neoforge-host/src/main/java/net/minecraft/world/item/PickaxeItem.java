package net.minecraft.world.item;

/**
 * Stand-in for Minecraft's PickaxeItem: the tool a block in the minecraft:mineable/pickaxe tag
 * needs, when it only drops to the right tool. Mining speed is not modelled.
 */
public class PickaxeItem extends Item {
	public PickaxeItem(Item.Properties properties) {
		super(properties);
	}
}
