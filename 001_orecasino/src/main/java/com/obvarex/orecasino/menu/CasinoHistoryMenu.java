/*
 * Shows a player's recent rounds from a casino machine as a menu. The constructor that receives a
 * machine copies that player's wager and payout values into a shared int store. It refreshes them
 * whenever method_7623 runs. The constructor without a machine reads the same slots back through
 * count, wager and payout. Slot 0 holds the count, and each row uses four slots starting at 1 +
 * row * 4.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoMachineBlockEntity;
import com.obvarex.orecasino.OreCasinoMod;

import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_3919;

public final class CasinoHistoryMenu extends class_1703 {
    private final class_1661 inventory;
    private final CasinoMachineBlockEntity machine;
    /**
     * 33 slots means one count slot plus eight rows of four: wager low and high, then payout low
     * and high.
     */
    private final class_3919 data = new class_3919(33);

    public CasinoHistoryMenu(int id, class_1661 inventory) { this(id, inventory, null); }

    public CasinoHistoryMenu(int id, class_1661 inventory, CasinoMachineBlockEntity machine) {
        super(OreCasinoMod.HISTORY_MENU, id);
        this.inventory = inventory;
        this.machine = machine;
        method_17360(data);
        sync();
    }

    private void sync() {
        // Writes nothing when there is no machine or the machine refuses this player.
        if (machine == null || !machine.usable(inventory.field_7546)) return;
        List<CasinoMachineBlockEntity.RoundResult> history = machine.history(inventory.field_7546.method_5667());
        data.method_17391(0, history.size());
        for (int i = 0; i < history.size(); i++) {
            CasinoMachineBlockEntity.RoundResult entry = history.get(i);
            put(1 + i * 4, entry.wager());
            put(3 + i * 4, entry.payout());
        }
    }

    /**
     * Splits a value into low and high 16-bit halves, so 70000 is stored as 4464 and 1.
     */
    private void put(int i, int value) {
        data.method_17391(i, value & 0xffff);
        data.method_17391(i + 1, value >>> 16);
    }

    /**
     * Masks each slot to 16 bits before joining the halves, so 4464 | (1 << 16) gives back 70000.
     */
    private int number(int i) { return (data.method_17390(i) & 0xffff) | ((data.method_17390(i + 1) & 0xffff) << 16); }

    /**
     * Clamps the stored count to 0..8, so row reads stay within the eight laid-out rows.
     */
    public int count() { return Math.min(8, Math.max(0, data.method_17390(0))); }
    public int wager(int row) { return number(1 + row * 4); }
    public int payout(int row) { return number(3 + row * 4); }

    @Override
    public void method_7623() { sync(); super.method_7623(); }

    @Override
    public boolean method_7597(class_1657 player) {
        // Without a machine, this depends only on field_9236 of the player's level. With a
        // machine, only the inventory's own player passes, and only while the machine accepts
        // them.
        return machine == null ? player.method_37908().field_9236
                : player == inventory.field_7546 && machine.usable(player);
    }

    @Override
    public boolean method_7604(class_1657 player, int id) {
        // Both checks must pass before the cast to class_3222, and only button id 0 is handled.
        if (player.method_37908().field_9236 || !method_7597(player)) return false;
        if (id == 0) { ((class_3222) player).method_7346(); return true; }
        return false;
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) { return class_1799.field_8037; }
}
