package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoMachineBlockEntity;
import com.obvarex.orecasino.OreCasinoMod;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

/**
 * Read-only round history for one player. Slot 0 is the count, then each row takes 4 slots: wager
 * low/high, then payout low/high.
 */
public final class CasinoHistoryMenu extends AbstractContainerMenu {
    private final Inventory inventory;
    private final CasinoMachineBlockEntity machine;
    private final SimpleContainerData data = new SimpleContainerData(33);

    /**
     * Client-side constructor. It has no machine and is filled only by synced slots.
     */
    public CasinoHistoryMenu(int id, Inventory inventory) { this(id, inventory, null); }

    public CasinoHistoryMenu(int id, Inventory inventory, CasinoMachineBlockEntity machine) {
        super(OreCasinoMod.HISTORY_MENU, id);
        this.inventory = inventory;
        this.machine = machine;
        addDataSlots(data);
        sync();
    }

    private void sync() {
        // Without a machine, or when the machine is no longer usable, the last synced values stay.
        if (machine == null || !machine.usable(inventory.player)) return;
        List<CasinoMachineBlockEntity.RoundResult> history = machine.history(inventory.player.getUUID());
        data.set(0, history.size());
        for (int i = 0; i < history.size(); i++) {
            CasinoMachineBlockEntity.RoundResult entry = history.get(i);
            put(1 + i * 4, entry.wager());
            put(3 + i * 4, entry.payout());
        }
    }

    private void put(int i, int value) {
        data.set(i, value & 0xffff);
        data.set(i + 1, value >>> 16);
    }

    /**
     * Joins the two 16-bit halves written by put.
     */
    private int number(int i) { return (data.get(i) & 0xffff) | ((data.get(i + 1) & 0xffff) << 16); }

    /**
     * Clamped to 0..8, the number of rows the 33 slots hold.
     */
    public int count() { return Math.min(8, Math.max(0, data.get(0))); }
    public int wager(int row) { return number(1 + row * 4); }
    public int payout(int row) { return number(3 + row * 4); }

    @Override
    public void broadcastChanges() { sync(); super.broadcastChanges(); }

    @Override
    public boolean stillValid(Player player) {
        // A client copy is always valid. On the server, only the opening player may use it, and
        // only while the machine is usable.
        return machine == null ? player.level().isClientSide()
                : player == inventory.player && machine.usable(player);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (player.level().isClientSide() || !stillValid(player)) return false;
        // Button 0 closes the screen.
        if (id == 0) { ((ServerPlayer) player).closeContainer(); return true; }
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
}
