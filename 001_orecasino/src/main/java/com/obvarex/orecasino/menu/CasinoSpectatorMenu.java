/*
 * Mirrors one live casino table to a watching player without letting that player act on it. On the
 * server, syncPublicTable copies a TableSnapshot from the source business menu into 16 header
 * slots plus two slots per table value. It runs once at construction and again on every
 * method_7623 call. The client copy, made by the two-argument constructor, only reads those slots
 * back through the getters. When the source session is gone, slot 15 is raised and the other slots
 * keep their last values.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoMachineBlockEntity;
import com.obvarex.orecasino.OreCasinoMod;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_3919;
import net.minecraft.class_7923;

public final class CasinoSpectatorMenu extends class_1703
{
    /**
     * Slots 0-15 hold the fixed fields; table value i then occupies slots 16 + 2i and 17 + 2i.
     */
    private static final int HEADER = 16;

    private final class_3919 data = new class_3919(HEADER + TableSnapshot.VALUE_COUNT * 2);
    private final class_1657 viewer;
    /**
     * Machine and source stay null in the client copy, which makes syncPublicTable return at once.
     */
    private CasinoMachineBlockEntity machine;
    private CasinoBusinessMenu source;

    public CasinoSpectatorMenu(int id, class_1661 inventory)
    {
        super(OreCasinoMod.SPECTATOR_MENU, id);
        viewer = inventory.field_7546;
        method_17360(data);
    }

    public CasinoSpectatorMenu(int id, class_1661 inventory, CasinoMachineBlockEntity machine, CasinoBusinessMenu source)
    {
        this(id, inventory);
        this.machine = machine;
        this.source = source;
        syncPublicTable();
    }

    public int gameKind() { return data.method_17390(0); }
    public int phase() { return data.method_17390(1); }
    public int result() { return data.method_17390(2); }
    public int wagerAmount() { return readInt(3); }
    public int payout() { return readInt(5); }
    public class_1792 wagerItem() { return class_7923.field_41178.method_10200(readInt(7)); }
    public int selection() { return data.method_17390(9); }
    /**
     * Masking to 15 bits keeps these three results within 0..32767 whatever the slot's upper bits
     * hold; a slot reading -1 gives 32767.
     */
    public int sequence() { return data.method_17390(10) & 0x7FFF; }
    public int elapsedTicks() { return data.method_17390(11) & 0x7FFF; }
    public int durationTicks() { return data.method_17390(12) & 0x7FFF; }
    public int playerEntityId() { return readInt(13); }
    public boolean sessionEnded() { return data.method_17390(15) != 0; }

    /**
     * Out-of-range indexes return 0 instead of reading outside the value area; value(3) reads
     * slots 22 and 23.
     */
    public int value(int index)
    {
        return index >= 0 && index < TableSnapshot.VALUE_COUNT ? readInt(HEADER + index * 2) : 0;
    }

    private int readInt(int slot)
    {
        return (data.method_17390(slot) & 0xFFFF) | ((data.method_17390(slot + 1) & 0xFFFF) << 16);
    }

    private void writeInt(int slot, int value)
    {
        data.method_17391(slot, value & 0xFFFF);
        data.method_17391(slot + 1, value >>> 16);
    }

    private void syncPublicTable()
    {
        // Only the server copy with a source writes; the client copy only receives.
        if (source == null || viewer.method_37908().field_9236) return;
        // The session counts as ended when the machine is gone, when its table menu is no longer
        // this source, or when the source reports its session invalid.
        if (machine == null || machine.tableMenu() != source || !source.tableSessionValid())
        {
            data.method_17391(15, 1);
            return;
        }
        TableSnapshot snapshot = source.tableSnapshot();
        data.method_17391(0, snapshot.gameKind);
        data.method_17391(1, snapshot.phase);
        data.method_17391(2, snapshot.result);
        writeInt(3, snapshot.wager);
        writeInt(5, snapshot.payout);
        writeInt(7, class_7923.field_41178.method_10206(snapshot.currency));
        data.method_17391(9, snapshot.selection);
        data.method_17391(10, source.presentationSequence());
        data.method_17391(11, source.presentationElapsedTicks());
        data.method_17391(12, source.presentationDurationTicks());
        writeInt(13, source.tablePlayer().method_5628());
        // Cleared on each successful sync, so the flag follows the current checks rather than
        // staying set.
        data.method_17391(15, 0);
        for (int i = 0; i < TableSnapshot.VALUE_COUNT; i++) writeInt(HEADER + i * 2, snapshot.value(i));
    }

    @Override
    public void method_7623()
    {
        syncPublicTable();
        super.method_7623();
    }

    @Override
    public boolean method_7597(class_1657 player)
    {
        // Only the original viewer qualifies. The client side always passes, and the server side
        // needs an attached, usable machine; an ended session does not fail this check.
        return player == viewer && (player.method_37908().field_9236 || machine != null && machine.usable(player));
    }

    @Override
    public boolean method_7604(class_1657 player, int id)
    {
        // Spectators get no actions, so every button id is refused.
        return false;
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index)
    {
        return class_1799.field_8037;
    }

    /**
     * Left empty, so slot clicks of every type change nothing.
     */
    @Override
    public void method_7593(int slot, int button, class_1713 type, class_1657 player)
    {
    }
}
