/*
 * Serves a machine owner's management screen. On the server, sync reads the machine's bank,
 * limits, lifetime totals and furniture size into 34 data slots registered through addDataSlots.
 * The client copy, opened without a machine, decodes those slots with the getters. Ints take two
 * 16-bit slots and longs take four, low part first, so the offsets in sync and in the getters must
 * stay matched. clickMenuButton maps button ids to machine actions and then calls
 * broadcastChanges, whose override re-syncs before sending.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoFurniture_neoforge;
import com.obvarex.orecasino.CasinoMachineBlockEntity_neoforge;
import com.obvarex.orecasino.OreCasinoMod_neoforge;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class CasinoOwnerMenu_neoforge extends AbstractContainerMenu
{
    private final Inventory inventory;
    private final CasinoMachineBlockEntity_neoforge machine;
    /**
     * 34 slots in all: ints at 0, 2, 4, 6, 8 and 30 use two each, longs at 14, 18, 22 and 26 use
     * four each, and slots 10-13, 32 and 33 are single flags or limit values.
     */
    private final SimpleContainerData data =
            new SimpleContainerData(34);

    public CasinoOwnerMenu_neoforge(int id,
                                    Inventory inventory)
    {
        this(id, inventory, null);
    }

    public CasinoOwnerMenu_neoforge(
            int id, Inventory inventory,
            CasinoMachineBlockEntity_neoforge machine)
    {
        super(OreCasinoMod_neoforge.OWNER_MENU.get(), id);
        this.inventory = inventory;
        this.machine = machine;
        addDataSlots(data);
        sync();
    }

    /**
     * Keeps each slot within 0..65535. For example, 131073 becomes 1 and 2, which number turns
     * back into 1 | 2 << 16.
     */
    private void putInt(int offset, int value)
    {
        data.set(offset, value & 0xFFFF);
        data.set(offset + 1, value >>> 16);
    }

    private void putLong(int offset, long value)
    {
        // Four 16-bit chunks keep each ContainerData value positive when
        // transferred to the client menu.
        for (int i = 0; i < 4; i++)
            data.set(offset + i,
                    (int) (value >>> (i * 16)) & 0xFFFF);
    }

    /**
     * Masking both halves removes any sign extension a slot may carry, so ints above 65535 and
     * negative ints rebuild exactly.
     */
    public int number(int offset)
    {
        return (data.get(offset) & 0xFFFF) |
                ((data.get(offset + 1) & 0xFFFF) << 16);
    }

    /**
     * Joins the four chunks lowest first; the top chunk restores bit 63, so negative totals such
     * as a loss in profit round-trip intact.
     */
    public long total(int offset)
    {
        long value = 0;
        for (int i = 0; i < 4; i++)
            value |= (long) (data.get(offset + i) & 0xFFFF)
                    << (i * 16);
        return value;
    }

    /**
     * Slots 0-1 hold the registry id written by sync; before any sync they read 0.
     */
    public Item currency()
    {
        return BuiltInRegistries.ITEM.byId(number(0));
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
        return data.get(10) != 0;
    }

    /**
     * Slots 11 and 12 carry the machine's raw limit values, which CasinoWagers_neoforge.amount
     * converts into bet amounts for display.
     */
    public int minBet()
    {
        return CasinoWagers_neoforge.amount(data.get(11));
    }

    public int maxBet()
    {
        return CasinoWagers_neoforge.amount(data.get(12));
    }

    public boolean claimed()
    {
        return data.get(13) != 0;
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
        return data.get(32) != 0;
    }

    public boolean canChangeSize()
    {
        return data.get(33) != 0;
    }

    private void sync()
    {
        // The client copy has no machine, and a player without manage rights gets no figures, so
        // in both cases the slots keep their earlier contents.
        if (machine == null ||
            !machine.canManage(inventory.player))
            return;

        putInt(0, BuiltInRegistries.ITEM
                .getId(machine.currency()));
        putInt(2, machine.bank());
        putInt(4, machine.reserved());
        putInt(6, machine.available());
        // Counted in the manager's own inventory, not in the machine's bank.
        putInt(8, CasinoWagers_neoforge.count(
                inventory, machine.currency()));
        data.set(10, machine.isOpen() ? 1 : 0);
        data.set(11, machine.minimumBet());
        data.set(12, machine.maximumBet());
        data.set(13, machine.owner() != null ? 1 : 0);
        putLong(14, machine.wagers());
        putLong(18, machine.payouts());
        putLong(22, machine.profit());
        putLong(26, machine.roundsPlayed());
        putInt(30, machine.biggestReturn());
        // Read from the block state, so a resize shows here on the next sync.
        data.set(32, machine.getBlockState()
                .getValue(CasinoFurniture_neoforge.FULL_SIZE)
                ? 1 : 0);
        data.set(33, CasinoFurniture_neoforge.canResizeNow(
                machine, inventory.player) ? 1 : 0);
    }

    /**
     * Handled only on the server, for this menu's own player, and only while stillValid passes.
     * Ids 0-5 deposit or withdraw 16, 64 or 1000000. Id 6 toggles, ids 7-12 step the currency and
     * the two limits by -1 or 1, id 13 claims, id 14 closes and id 15 resizes. Unknown ids and a
     * failed resize return false and skip the broadcast.
     */
    @Override
    public boolean clickMenuButton(Player player, int id)
    {
        if (player.level().isClientSide ||
            player != inventory.player ||
            !stillValid(player))
            return false;

        switch (id)
        {
            case 0 -> machine.deposit(player, 16);
            case 1 -> machine.deposit(player, 64);
            case 2 -> machine.deposit(player, 1000000);
            case 3 -> machine.withdraw(player, 16);
            case 4 -> machine.withdraw(player, 64);
            case 5 -> machine.withdraw(player, 1000000);
            case 6 -> machine.toggle(player);
            case 7 -> machine.changeCurrency(player, -1);
            case 8 -> machine.changeCurrency(player, 1);
            case 9 -> machine.changeLimit(player, true, -1);
            case 10 -> machine.changeLimit(player, true, 1);
            case 11 -> machine.changeLimit(player, false, -1);
            case 12 -> machine.changeLimit(player, false, 1);
            case 13 -> machine.claimLegacy(player);
            // The cast is reached only after the client-side check has returned.
            case 14 -> ((ServerPlayer) player).closeContainer();
            case 15 ->
            {
                if (!CasinoFurniture_neoforge.resize(machine, player))
                    return false;
            }
            default -> { return false; }
        }
        // Sends the action's effect straight away, through the re-syncing override below.
        broadcastChanges();
        return true;
    }

    /**
     * Refreshes every slot from the machine before the base class compares the slots with what it
     * last sent.
     */
    @Override
    public void broadcastChanges()
    {
        sync();
        super.broadcastChanges();
    }

    /**
     * With no machine this is the client copy, valid only on the client. Otherwise the same player
     * must still find the machine usable and manageable, so losing manage rights ends validity.
     */
    @Override
    public boolean stillValid(Player player)
    {
        return machine == null
                ? player.level().isClientSide
                : player == inventory.player &&
                  machine.usable(player) &&
                  machine.canManage(player);
    }

    /**
     * There are no item slots, so shift-clicking moves nothing.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index)
    {
        return ItemStack.EMPTY;
    }
}
