/*
 * Gives a watching player a read-only view of a running casino table. The server copy pulls a
 * TableSnapshot_neoforge from the source business menu into a 16-slot header and two slots per
 * table value, at construction and on each broadcastChanges call. The client copy, made without a
 * machine or source, just decodes those slots. If the table's session has ended or moved, only
 * slot 15 changes, so the view keeps its last contents.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoMachineBlockEntity_neoforge;
import com.obvarex.orecasino.OreCasinoMod_neoforge;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class CasinoSpectatorMenu_neoforge extends AbstractContainerMenu
{
    private static final int HEADER = 16;

    /**
     * The header uses slots 0-15, followed by two slots for each table value, low half first.
     */
    private final SimpleContainerData data = new SimpleContainerData(HEADER + TableSnapshot_neoforge.VALUE_COUNT * 2);
    private final Player viewer;
    /**
     * Both fields stay null in the client copy, which is how syncPublicTable tells it not to
     * write.
     */
    private CasinoMachineBlockEntity_neoforge machine;
    private CasinoBusinessMenu_neoforge source;

    public CasinoSpectatorMenu_neoforge(int id, Inventory inventory)
    {
        super(OreCasinoMod_neoforge.SPECTATOR_MENU.get(), id);
        viewer = inventory.player;
        addDataSlots(data);
    }

    public CasinoSpectatorMenu_neoforge(int id, Inventory inventory, CasinoMachineBlockEntity_neoforge machine, CasinoBusinessMenu_neoforge source)
    {
        this(id, inventory);
        this.machine = machine;
        this.source = source;
        syncPublicTable();
    }

    public int gameKind() { return data.get(0); }
    public int phase() { return data.get(1); }
    public int result() { return data.get(2); }
    public int wagerAmount() { return readInt(3); }
    public int payout() { return readInt(5); }
    public Item wagerItem() { return BuiltInRegistries.ITEM.byId(readInt(7)); }
    public int selection() { return data.get(9); }
    /**
     * The 15-bit mask bounds sequence and the tick counters to 0..32767; a slot holding 40000
     * would read 7232.
     */
    public int sequence() { return data.get(10) & 0x7FFF; }
    public int elapsedTicks() { return data.get(11) & 0x7FFF; }
    public int durationTicks() { return data.get(12) & 0x7FFF; }
    public int playerEntityId() { return readInt(13); }
    public boolean sessionEnded() { return data.get(15) != 0; }

    /**
     * Indexes outside 0..VALUE_COUNT-1 give 0; index 0 reads slots 16 and 17.
     */
    public int value(int index)
    {
        return index >= 0 && index < TableSnapshot_neoforge.VALUE_COUNT ? readInt(HEADER + index * 2) : 0;
    }

    private int readInt(int slot)
    {
        return (data.get(slot) & 0xFFFF) | ((data.get(slot + 1) & 0xFFFF) << 16);
    }

    private void writeInt(int slot, int value)
    {
        data.set(slot, value & 0xFFFF);
        data.set(slot + 1, value >>> 16);
    }

    private void syncPublicTable()
    {
        // The client copy returns here, and so does any copy opened without a source.
        if (source == null || viewer.level().isClientSide) return;
        // An ended session means the machine is missing, now points at a different table menu, or
        // the source session is no longer valid; only slot 15 changes then.
        if (machine == null || machine.tableMenu() != source || !source.tableSessionValid())
        {
            data.set(15, 1);
            return;
        }
        TableSnapshot_neoforge snapshot = source.tableSnapshot();
        data.set(0, snapshot.gameKind);
        data.set(1, snapshot.phase);
        data.set(2, snapshot.result);
        writeInt(3, snapshot.wager);
        writeInt(5, snapshot.payout);
        writeInt(7, BuiltInRegistries.ITEM.getId(snapshot.currency));
        data.set(9, snapshot.selection);
        data.set(10, source.presentationSequence());
        data.set(11, source.presentationElapsedTicks());
        data.set(12, source.presentationDurationTicks());
        writeInt(13, source.tablePlayer().getId());
        // Reset to 0 whenever the checks pass, so sessionEnded always reflects the latest sync.
        data.set(15, 0);
        for (int i = 0; i < TableSnapshot_neoforge.VALUE_COUNT; i++) writeInt(HEADER + i * 2, snapshot.value(i));
    }

    /**
     * Runs syncPublicTable first, so the base class compares and sends fresh snapshot values.
     */
    @Override
    public void broadcastChanges()
    {
        syncPublicTable();
        super.broadcastChanges();
    }

    /**
     * Restricted to the original viewer. The client copy always passes, while the server copy
     * needs a machine that is still usable; a finished session alone does not close the view.
     */
    @Override
    public boolean stillValid(Player player)
    {
        return player == viewer && (player.level().isClientSide || machine != null && machine.usable(player));
    }

    /**
     * Every button id is refused, so spectators cannot affect the table.
     */
    @Override
    public boolean clickMenuButton(Player player, int id)
    {
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index)
    {
        return ItemStack.EMPTY;
    }

    /**
     * Ignores every slot click, so the view stays read-only.
     */
    @Override
    public void clicked(int slot, int button, ClickType type, Player player)
    {
    }
}
