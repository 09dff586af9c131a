/*
 * Keeps an owner-facing menu for one casino machine. On the server, sync copies the machine's bank
 * figures, betting limits, lifetime statistics and size state into 34 integer data slots. The
 * client copy, built with a null machine, reads them back through the public getters. Each int
 * spans two 16-bit slots and each long spans four, so the offsets used in sync and in the getters
 * must stay paired. Owner button presses arrive in method_7604, run one machine action, and then
 * call method_7623, which re-runs sync before the parent class sends the changes.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoFurniture;
import com.obvarex.orecasino.CasinoMachineBlockEntity;
import com.obvarex.orecasino.OreCasinoMod;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_3919;
import net.minecraft.class_7923;

public final class CasinoOwnerMenu extends class_1703
{
    private final class_1661 inventory;
    /**
     * Null in the client-side copy; that makes sync do nothing and switches method_7597 to its
     * client rule.
     */
    private final CasinoMachineBlockEntity machine;
    /**
     * Slot layout: 0-1 currency id, 2-3 bank, 4-5 reserved, 6-7 available, 8-9 inventory balance,
     * 10 open flag, 11 and 12 bet-limit indexes, 13 claimed flag, 14-29 four longs, 30-31 biggest
     * return, 32 full-size flag, 33 resize flag.
     */
    private final class_3919 data = new class_3919(34);

    public CasinoOwnerMenu(int id, class_1661 inventory)
    {
        this(id, inventory, null);
    }

    public CasinoOwnerMenu(int id, class_1661 inventory,
                           CasinoMachineBlockEntity machine)
    {
        super(OreCasinoMod.OWNER_MENU, id);
        this.inventory = inventory;
        this.machine = machine;
        method_17360(data);
        sync();
    }

    /**
     * Splits value into low and high 16-bit halves. For example, 70000 is stored as 4464 and 1,
     * and number rebuilds 4464 | 1 << 16 = 70000. Negative ints survive too: -1 becomes 65535 in
     * both slots.
     */
    private void putInt(int offset, int value)
    {
        data.method_17391(offset, value & 0xFFFF);
        data.method_17391(offset + 1, value >>> 16);
    }

    private void putLong(int offset, long value)
    {
        // Four 16-bit chunks keep each ContainerData value positive when
        // transferred to the client menu.
        for (int i = 0; i < 4; i++)
            data.method_17391(offset + i,
                    (int) (value >>> (i * 16)) & 0xFFFF);
    }

    /**
     * Masks each half with 0xFFFF before joining them, so sign bits in a slot cannot spill into
     * the upper half.
     */
    public int number(int offset)
    {
        return (data.method_17390(offset) & 0xFFFF)
                | ((data.method_17390(offset + 1) & 0xFFFF) << 16);
    }

    /**
     * Rebuilds all 64 bits from four chunks, lowest first, so a negative value written by putLong
     * comes back unchanged; for example, -5 is stored as 65531, 65535, 65535, 65535.
     */
    public long total(int offset)
    {
        long value = 0;
        for (int i = 0; i < 4; i++)
            value |= (long) (data.method_17390(offset + i) & 0xFFFF)
                    << (i * 16);
        return value;
    }

    public class_1792 currency()
    {
        return class_7923.field_41178
                .method_10200(number(0));
    }

    public int bank()
    {
        return number(2);
    }

    public int reserved()
    {
        return number(4);
    }

    public int available()
    {
        return number(6);
    }

    public int inventoryBalance()
    {
        return number(8);
    }

    public boolean isOpen()
    {
        return data.method_17390(10) != 0;
    }

    /**
     * Slot 11 holds a bet-limit index, not an amount; CasinoWagers.amount wraps it over the
     * amounts table, so index 1 shows 4.
     */
    public int minBet()
    {
        return CasinoWagers.amount(data.method_17390(11));
    }

    public int maxBet()
    {
        return CasinoWagers.amount(data.method_17390(12));
    }

    public boolean claimed()
    {
        return data.method_17390(13) != 0;
    }

    public long wagers()
    {
        return total(14);
    }

    public long payouts()
    {
        return total(18);
    }

    public long profit()
    {
        return total(22);
    }

    public long roundsPlayed()
    {
        return total(26);
    }

    public int biggestReturn()
    {
        return number(30);
    }

    public boolean fullSize()
    {
        return data.method_17390(32) != 0;
    }

    public boolean canChangeSize()
    {
        return data.method_17390(33) != 0;
    }

    /**
     * Skipped in the client copy and for players who may not manage the machine, which leaves
     * every slot unchanged.
     */
    private void sync()
    {
        if (machine == null ||
            !machine.canManage(inventory.field_7546))
            return;

        putInt(0, class_7923.field_41178
                .method_10206(machine.currency()));
        putInt(2, machine.bank());
        putInt(4, machine.reserved());
        putInt(6, machine.available());
        // Counts matching currency in the viewer's own inventory, so this balance is the
        // manager's, not the machine's.
        putInt(8, CasinoWagers.count(inventory, machine.currency()));
        data.method_17391(10, machine.isOpen() ? 1 : 0);
        data.method_17391(11, machine.minimumBet());
        data.method_17391(12, machine.maximumBet());
        data.method_17391(13, machine.owner() != null ? 1 : 0);
        putLong(14, machine.wagers());
        putLong(18, machine.payouts());
        putLong(22, machine.profit());
        putLong(26, machine.roundsPlayed());
        putInt(30, machine.biggestReturn());
        data.method_17391(32, machine.method_11010()
                .method_11654(CasinoFurniture.FULL_SIZE)
                ? 1 : 0);
        data.method_17391(33, CasinoFurniture.canResizeNow(
                machine, inventory.field_7546) ? 1 : 0);
    }

    /**
     * Acts only on the server, for the player this menu was opened for, and only while method_7597
     * holds. Ids 0-2 deposit and ids 3-5 withdraw 16, 64 or 1000000. Id 6 toggles, ids 7-8 step
     * the currency by -1 or 1, ids 9-12 call changeLimit with true or false and a step of -1 or 1,
     * id 13 claims, id 14 closes and id 15 resizes. Unknown ids and a failed resize return false
     * without a resync.
     */
    public boolean method_7604(class_1657 player, int id)
    {
        if (player.method_37908().field_9236 ||
            player != inventory.field_7546 ||
            !method_7597(player))
            return false;

        switch (id)
        {
            case 0 -> machine.deposit(player, 16);
            case 1 -> machine.deposit(player, 64);
            case 2 -> machine.deposit(
                    player, 1000000);
            case 3 -> machine.withdraw(player, 16);
            case 4 -> machine.withdraw(player, 64);
            case 5 -> machine.withdraw(
                    player, 1000000);
            case 6 -> machine.toggle(player);
            case 7 -> machine.changeCurrency(
                    player, -1);
            case 8 -> machine.changeCurrency(
                    player, 1);
            case 9 -> machine.changeLimit(player, true, -1);
            case 10 -> machine.changeLimit(player, true, 1);
            case 11 -> machine.changeLimit(
                    player, false, -1);
            case 12 -> machine.changeLimit(
                    player, false, 1);
            case 13 -> machine.claimLegacy(player);
            // The cast is reached only after the client-side check above has returned.
            case 14 -> ((class_3222) player).method_7346();
            case 15 ->
            {
                if (!CasinoFurniture.resize(machine, player))
                    return false;
            }
            default -> { return false; }
        }
        // Goes through the override below, so sync runs again and the client sees the action's
        // result.
        method_7623();
        return true;
    }

    @Override
    public void method_7623()
    {
        sync();
        super.method_7623();
    }

    @Override
    public boolean method_7597(class_1657 player)
    {
        return machine == null
                ? player.method_37908().field_9236
                : player == inventory.field_7546 &&
                  machine.usable(player) &&
                  machine.canManage(player);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index)
    {
        return class_1799.field_8037;
    }
}
