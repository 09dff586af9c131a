package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Stand-in for Minecraft's Items: the game items the mod names, wagers in and shows. */
public final class Items {
	public static final Item AIR = register("air", new AirItem(Blocks.AIR, new Item.Properties()));
	public static final Item STONE = registerBlock(Blocks.STONE);
	public static final Item COAL = register("coal", new Item(new Item.Properties()));
	public static final Item COPPER_INGOT = register("copper_ingot", new Item(new Item.Properties()));
	public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
	public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
	public static final Item REDSTONE = register("redstone", new Item(new Item.Properties()));
	public static final Item LAPIS_LAZULI = register("lapis_lazuli", new Item(new Item.Properties()));
	public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
	public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
	public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(new Item.Properties()));
	public static final Item APPLE = register("apple", new Item(new Item.Properties()));
	public static final Item BREAD = register("bread", new Item(new Item.Properties()));
	public static final Item SLIME_BALL = register("slime_ball", new Item(new Item.Properties()));
	/**
	 * Stacks to 64 and is never thrown in this stub; Minecraft's ender pearl stacks to 16.
	 */
	public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties()));
	public static final Item BLAZE_ROD = register("blaze_rod", new Item(new Item.Properties()));
	public static final Item GOLDEN_APPLE = register("golden_apple", new Item(new Item.Properties()));
	/**
	 * The minecart items here are plain items stacking to 64; Minecraft's place carts on rails and
	 * stack to 1.
	 */
	public static final Item MINECART = register("minecart", new Item(new Item.Properties()));
	public static final Item CHEST_MINECART = register("chest_minecart", new Item(new Item.Properties()));
	public static final Item FURNACE_MINECART = register("furnace_minecart", new Item(new Item.Properties()));
	public static final Item TNT_MINECART = register("tnt_minecart", new Item(new Item.Properties()));
	/**
	 * A plain item in this stub, so it places nothing; in Minecraft TNT is the block item of the
	 * TNT block.
	 */
	public static final Item TNT = register("tnt", new Item(new Item.Properties()));
	public static final Item IRON_PICKAXE = register("iron_pickaxe", new PickaxeItem(new Item.Properties().stacksTo(1)));
	public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item(new Item.Properties().stacksTo(1)));

	private Items() {}

	private static Item registerBlock(Block block) {
		return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
	}

	private static Item register(String id, Item item) {
		return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
	}
}
