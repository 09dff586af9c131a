package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

/** Stand-in for Minecraft's ItemStack: an item and a count. The stand-in's stacks carry no components. */
public final class ItemStack {
	public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
	private final Item item;
	private int count;

	public ItemStack(ItemLike item) {
		this(item, 1);
	}

	public ItemStack(ItemLike item, int count) {
		this.item = item == null ? null : item.asItem();
		this.count = count;
	}

	public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
	public Item getItem() { return isEmpty() ? Items.AIR : item; }
	public int getCount() { return isEmpty() ? 0 : count; }
	public void setCount(int count) { this.count = count; }
	public void grow(int amount) { setCount(count + amount); }
	public void shrink(int amount) { grow(-amount); }
	public boolean is(Item other) { return getItem() == other; }
	public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }

	public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count); }
	public ItemStack copyWithCount(int newCount) { return isEmpty() ? EMPTY : new ItemStack(item, newCount); }

	public static boolean isSameItem(ItemStack first, ItemStack second) { return first.is(second.getItem()); }

	/**
	 * Components are not compared in this stub, so any two stacks of one item match, unlike
	 * Minecraft.
	 */
	public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
		return first.isEmpty() && second.isEmpty() || isSameItem(first, second);
	}

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
		tag.putInt("count", getCount());
		return tag;
	}

	public static ItemStack parse(CompoundTag tag) {
		ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
		Item item = id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id);
		return item == Items.AIR ? EMPTY : new ItemStack(item, tag.getInt("count"));
	}

	@Override
	public String toString() { return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem()); }
}
