/*
 * Wraps Container so subclasses implement newer-style methods: the final overrides forward to
 * stillValid, quickMoveStack, removed and broadcastChanges, and every slot click returns the empty
 * stack. Int properties registered through addDataSlots are numbered consecutively across all
 * LegacyData groups in registration order. That one index is used to send every value when a
 * listener is added, to send changed values in broadcastChanges, and to route incoming values in
 * func_75137_b. lastValues mirrors each property starting at 0, so a property that stays 0 is
 * never sent by broadcastChanges.
 */
package com.obvarex.orecasino.menu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.ClickType;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.IContainerListener;
import net.minecraft.item.ItemStack;

public abstract class LegacyCasinoContainer extends Container {
    private final List<LegacyData> properties = new ArrayList<>();
    private final List<Integer> lastValues = new ArrayList<>();

    protected LegacyCasinoContainer(int id) {
        this.field_75152_c = id;
    }

    protected static void checkContainerDataCount(LegacyData data, int count) {
        // Only a shortfall is rejected; data with more slots than count passes.
        if (data.getCount() < count) throw new IllegalArgumentException("Incomplete casino menu properties");
    }

    protected static boolean stillValid(LegacyLevelAccess access, EntityPlayer player, Block block) {
        // True only when the access has a loaded world, the player is in that same world, the
        // block at pos is still the given block, and func_174831_c(pos) is at most 64; with no
        // world or an unloaded pos it returns the player world's field_72995_K flag.
        return access.evaluate((world, pos) -> player.field_70170_p == world
                && world.func_180495_p(pos).func_177230_c() == block
                && player.func_174831_c(pos) <= 64.0D, player.field_70170_p.field_72995_K);
    }

    protected final void addDataSlots(LegacyData data) {
        properties.add(data);
        // Keeps lastValues the same length as the total slot count so indices line up.
        for (int i = 0; i < data.getCount(); i++) lastValues.add(0);
    }

    public boolean clickMenuButton(EntityPlayer player, int id) { return false; }

    public abstract boolean stillValid(EntityPlayer player);

    public ItemStack quickMoveStack(EntityPlayer player, int index) { return ItemStack.field_190927_a; }

    /**
     * Must call super directly, since func_75134_a calls back into removed and would recurse
     * forever.
     */
    public void removed(EntityPlayer player) { super.func_75134_a(player); }

    @Override
    public final boolean func_75145_c(EntityPlayer player) { return stillValid(player); }

    @Override
    public final ItemStack func_82846_b(EntityPlayer player, int index) { return quickMoveStack(player, index); }

    @Override
    public final ItemStack func_184996_a(int slot, int button, ClickType click, EntityPlayer player) {
        return ItemStack.field_190927_a;
    }

    @Override
    public final void func_75134_a(EntityPlayer player) { removed(player); }

    @Override
    public final void func_75142_b() { broadcastChanges(); }

    @Override
    public void func_75132_a(IContainerListener listener) {
        super.func_75132_a(listener);
        int index = 0;
        for (LegacyData data : properties) {
            // Global index: groups of 2 and 3 slots get indices 0–1 and 2–4.
            for (int i = 0; i < data.getCount(); i++) listener.func_71112_a(this, index++, data.get(i));
        }
    }

    public void broadcastChanges() {
        super.func_75142_b();
        int index = 0;
        for (LegacyData data : properties) {
            for (int i = 0; i < data.getCount(); i++, index++) {
                int value = data.get(i);
                // Only values that differ from the last sent one reach the listeners.
                if (value != lastValues.get(index)) {
                    lastValues.set(index, value);
                    for (IContainerListener listener : this.field_75149_d) listener.func_71112_a(this, index, value);
                }
            }
        }
    }

    @Override
    public void func_75137_b(int id, int value) {
        if (id < 0) return;
        for (LegacyData data : properties) {
            // Example: with groups of 2 and 3 slots, id 3 fails this test for the first group,
            // becomes 1, and sets slot 1 of the second; ids past the total are dropped.
            if (id < data.getCount()) {
                data.set(id, value);
                return;
            }
            id -= data.getCount();
        }
    }
}
