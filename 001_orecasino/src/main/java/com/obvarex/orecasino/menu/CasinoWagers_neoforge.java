/*
 * Handles wager items for casino menus: maps a selection index to an item and a stake size, counts
 * matching items, takes a stake and pays out. Item lookups go to the balance config, while stake
 * sizes cycle through a fixed table. Matching compares item and components against a new one-item
 * stack, so stacks carrying extra components are neither counted nor topped up.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoBalanceConfig_neoforge;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class CasinoWagers_neoforge {
    public static final int[] AMOUNTS = {2, 4, 8, 16};

    private CasinoWagers_neoforge() {}

    public static Item item(int index) { return CasinoBalanceConfig_neoforge.wagerItem(index); }
    public static int itemCount() { return CasinoBalanceConfig_neoforge.wagerItemCount(); }
    /**
     * floorMod wraps any index, negatives included: index 5 gives 8 and index -1 gives 16.
     */
    public static int amount(int index) { return AMOUNTS[Math.floorMod(index, AMOUNTS.length)]; }

    public static int count(Inventory inventory, Item item) {
        ItemStack probe = new ItemStack(item);
        int total = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (ItemStack.isSameItemSameComponents(stack, probe)) total += stack.getCount();
        }
        return total;
    }

    public static boolean take(Inventory inventory, Item item, int amount) {
        if (amount == 0) return true;
        // Negative amounts are refused, and the full count is checked before any stack shrinks, so
        // a short inventory is left untouched.
        if (amount < 0 || count(inventory, item) < amount) return false;
        int remaining = amount;
        ItemStack probe = new ItemStack(item);
        for (int i = 0; i < inventory.getContainerSize() && remaining > 0; i++) {
            ItemStack stack = inventory.getItem(i);
            if (!ItemStack.isSameItemSameComponents(stack, probe)) continue;
            int removed = Math.min(stack.getCount(), remaining);
            stack.shrink(removed);
            remaining -= removed;
        }
        inventory.setChanged();
        return remaining == 0;
    }

    /**
     * Returns how many items were placed, and nothing that does not fit is dropped. Existing
     * matching main-inventory stacks are topped up first, then empty main slots are filled.
     */
    public static int giveToInventory(Player player, Item item, int amount) {
        int remaining = Math.max(0, amount);
        ItemStack probe = new ItemStack(item);
        for (ItemStack stack : player.getInventory().items) {
            if (!ItemStack.isSameItemSameComponents(stack, probe)) continue;
            // Clamping at zero skips stacks already at or above their maximum size.
            int moved = Math.min(remaining, Math.max(0, stack.getMaxStackSize() - stack.getCount()));
            stack.grow(moved);
            remaining -= moved;
        }
        for (int i = 0; i < player.getInventory().items.size() && remaining > 0; i++) {
            if (!player.getInventory().getItem(i).isEmpty()) continue;
            int moved = Math.min(remaining, probe.getMaxStackSize());
            ItemStack stack = new ItemStack(item, moved);
            player.getInventory().setItem(i, stack);
            remaining -= moved;
        }
        player.getInventory().setChanged();
        return Math.max(0, amount) - remaining;
    }

    /**
     * Unlike giveToInventory, whatever add cannot place is dropped at the player, one maximum-size
     * stack at a time; a non-positive amount gives nothing.
     */
    public static void give(Player player, Item item, int amount) {
        for (int remaining = amount; remaining > 0;) {
            ItemStack stack = new ItemStack(item);
            int count = Math.min(remaining, stack.getMaxStackSize());
            stack.setCount(count);
            if (!player.getInventory().add(stack)) player.drop(stack, false);
            remaining -= count;
        }
        player.getInventory().setChanged();
    }
}
