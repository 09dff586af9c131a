package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Minecraft's Inventory: 36 main slots (0-8 the hotbar), 4 armour and 1 offhand, 41
 * in all, as the game numbers them.
 */
public class Inventory {
	public static final int INVENTORY_SIZE = 36;
	public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
	public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
	public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
	private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
	public final Player player;
	public int selected;

	public Inventory(Player player) {
		this.player = player;
	}

	public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }
	public ItemStack getSelected() { return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY; }

	public ItemStack getItem(int slot) {
		for (NonNullList<ItemStack> list : compartments) {
			if (slot < list.size()) return list.get(slot);
			slot -= list.size();
		}
		return ItemStack.EMPTY;
	}

	public void setItem(int slot, ItemStack stack) {
		for (NonNullList<ItemStack> list : compartments) {
			if (slot < list.size()) {
				list.set(slot, stack);
				return;
			}
			slot -= list.size();
		}
	}

	/**
	 * Does nothing here; the game's version counts each change.
	 */
	public void setChanged() {
	}

	/** Tops up matching stacks in the main slots, then fills empty ones; false if some is left. */
	public boolean add(ItemStack stack) {
		if (stack.isEmpty()) return false;
		// Matching stacks are topped up in slot order only; the game tries the selected slot and
		// the offhand first.
		for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
			ItemStack slot = items.get(i);
			if (ItemStack.isSameItemSameComponents(slot, stack)) {
				int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
				slot.grow(moved);
				stack.shrink(moved);
			}
		}
		for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
			if (!items.get(i).isEmpty()) continue;
			int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
			items.set(i, stack.copyWithCount(moved));
			stack.shrink(moved);
		}
		return stack.isEmpty();
	}

	public ListTag save(ListTag list) {
		for (int i = 0; i < getContainerSize(); i++) {
			ItemStack stack = getItem(i);
			if (stack.isEmpty()) continue;
			CompoundTag tag = stack.save();
			tag.putByte("Slot", (byte) (i < 36 ? i : i < 40 ? 100 + i - 36 : -106));
			list.add(tag);
		}
		return list;
	}

	public void load(ListTag list) {
		for (NonNullList<ItemStack> compartment : compartments) compartment.clear();
		for (int i = 0; i < list.size(); i++) {
			CompoundTag tag = list.getCompound(i);
			int slot = tag.getByte("Slot");
			int index = slot >= 0 && slot < 36 ? slot : slot >= 100 && slot < 104 ? 36 + slot - 100 : slot == -106 ? 40 : -1;
			if (index >= 0) setItem(index, ItemStack.parse(tag));
		}
	}
}
