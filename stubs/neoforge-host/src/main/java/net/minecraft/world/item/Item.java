package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

/** Stand-in for Minecraft's Item. */
public class Item implements ItemLike {
	protected static final Map<Block, Item> BY_BLOCK = new IdentityHashMap<>();
	private final int maxStackSize;

	public Item(Item.Properties properties) {
		maxStackSize = properties.maxStackSize;
	}

	public static Item byBlock(Block block) { return BY_BLOCK.getOrDefault(block, Items.AIR); }

	@Override
	public Item asItem() { return this; }

	public int getDefaultMaxStackSize() { return maxStackSize; }
	public String getDescriptionId() { return BuiltInRegistries.ITEM.getKey(this).toLanguageKey("item"); }
	public Component getDescription() { return Component.translatable(getDescriptionId()); }

	public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

	@Override
	public String toString() { return BuiltInRegistries.ITEM.getKey(this).getPath(); }

	/** Stand-in for Item.Properties. */
	public static class Properties {
		/**
		 * Only the stack size is kept here, while Minecraft's Item.Properties carries much more,
		 * such as durability and rarity.
		 */
		int maxStackSize = 64;

		public Properties stacksTo(int size) { maxStackSize = size; return this; }
	}
}
