/*
 * Handles wager currency in player inventories: turning limit indexes into bet amounts, counting
 * and removing matching items, and adding items back. count and take walk slots by index up to
 * method_5439 and match against a fresh one-item stack with method_31577. take calls count first,
 * so it removes nothing unless the full amount is present. giveToInventory places only what fits
 * in field_7547 and reports that number, while give hands over the whole amount in stacks, passing
 * any stack that method_7394 rejects to method_7328.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoBalanceConfig;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;

/** Small client/server inventory helpers for stake currencies. */
public final class CasinoWagers
{
    /**
     * Bet amounts chosen by a limit index through amount.
     */
    public static final int[] AMOUNTS = { 2, 4, 8, 16 };

    private CasinoWagers()
    {
    }

    public static class_1792 item(int index)
    {
        return CasinoBalanceConfig.wagerItem(index);
    }

    public static int itemCount()
    {
        return CasinoBalanceConfig.wagerItemCount();
    }

    /**
     * floorMod wraps any index into 0..3, negatives included, so -1 gives 16 and 5 gives 4.
     */
    public static int amount(int index)
    {
        return AMOUNTS[Math.floorMod(index, AMOUNTS.length)];
    }

    /**
     * Sums the counts of all slots whose stack matches a plain stack of item; returns 0 when
     * nothing matches.
     */
    public static int count(class_1661 inventory, class_1792 item)
    {
        class_1799 plain = new class_1799(item);
        int count = 0;
        for (int index = 0; index < inventory.method_5439(); index++)
        {
            class_1799 stored = inventory.method_5438(index);
            if (class_1799.method_31577(stored, plain))
                count += stored.method_7947();
        }
        return count;
    }

    public static boolean take(class_1661 inventory,
                               class_1792 item,
                               int amount)
    {
        // Zero succeeds without touching the inventory or calling method_5431.
        if (amount == 0)
            return true;
        // Negative or unaffordable amounts fail before any slot changes, so a false result here
        // leaves the inventory as it was.
        if (amount < 0 || count(inventory, item) < amount)
            return false;
        int remaining = amount;
        class_1799 plain = new class_1799(item);
        for (int index = 0;
             index < inventory.method_5439() && remaining > 0;
             index++)
        {
            class_1799 stored = inventory.method_5438(index);
            if (!class_1799.method_31577(stored, plain))
                continue;
            // Takes no more than the stack holds and no more than is still owed; for example, 10
            // owed over stacks of 6 and 8 takes 6, then 4.
            int removed = Math.min(stored.method_7947(), remaining);
            stored.method_7934(removed);
            remaining -= removed;
        }
        inventory.method_5431();
        return remaining == 0;
    }

    /**
     * Negative amounts act as 0. First tops up matching stacks in field_7547 up to method_7914,
     * then fills empty slots there with new stacks. Whatever does not fit is left out, and the
     * count actually placed is returned. With a limit of 64, giving 100 beside one stack of 60
     * adds 4, then 64 and 32 into two empty slots.
     */
    public static int giveToInventory(class_1657 player,
                                      class_1792 item,
                                      int amount)
    {
        int remaining = Math.max(0, amount);
        class_1799 plain = new class_1799(item);
        for (class_1799 stored : player.method_31548().field_7547)
        {
            if (!class_1799.method_31577(stored, plain))
                continue;
            int room = Math.max(0,
                    stored.method_7914() - stored.method_7947());
            int inserted = Math.min(remaining, room);
            stored.method_7933(inserted);
            remaining -= inserted;
        }
        for (int index = 0;
             index < player.method_31548().field_7547.size() && remaining > 0;
             index++)
        {
            if (!player.method_31548().method_5438(index).method_7960())
                continue;
            int inserted = Math.min(remaining, plain.method_7914());
            class_1799 stack = new class_1799(item, inserted);
            player.method_31548().method_5447(index, stack);
            remaining -= inserted;
        }
        player.method_31548().method_5431();
        return Math.max(0, amount) - remaining;
    }

    /**
     * Non-positive amounts skip the loop. Otherwise the amount is split into stacks no larger than
     * method_7914; with a limit of 64, 130 becomes 64, 64 and 2.
     */
    public static void give(class_1657 player,
                            class_1792 item,
                            int amount)
    {
        int remaining = amount;
        while (remaining > 0)
        {
            class_1799 stack = new class_1799(item);
            int count = Math.min(remaining, stack.method_7914());
            stack.method_7939(count);
            if (!player.method_31548().method_7394(stack))
                player.method_7328(stack, false);
            remaining -= count;
        }
        player.method_31548().method_5431();
    }
}
