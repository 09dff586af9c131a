/*
 * Holds an immutable record of a table's public state: game kind, phase, result, wager, payout,
 * currency item, selection, and up to 48 extra integers. Callers build it through of, which
 * rejects too many values, and readers use value, which returns zero for any index outside the
 * capacity.
 */
package com.obvarex.orecasino.menu;

import java.util.Arrays;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** Fixed-capacity presentation facts of a casino table. */
public final class TableSnapshot_neoforge {
    public static final int VALUE_COUNT = 48;

    public static final TableSnapshot_neoforge EMPTY = of(0,0,0,0,0,Items.AIR,0);

    public final int gameKind;
    public final int phase;
    public final int result;
    public final int wager;
    public final int payout;
    public final Item currency;
    public final int selection;

    private final int[] values;

    private TableSnapshot_neoforge(int gameKind,int phase,int result,int wager,int payout,Item currency,
            int selection,int[] values){
        this.gameKind=gameKind;
        this.phase=phase;
        this.result=result;
        // Negative wager and payout are stored as 0, and a null currency becomes AIR.
        this.wager=Math.max(0,wager);
        this.payout=Math.max(0,payout);
        this.currency=currency==null?Items.AIR:currency;
        this.selection=selection;
        // Copying to VALUE_COUNT pads short input with zeros, so a slot snapshot with three reels
        // reads 0 from index 3 to 47.
        this.values=Arrays.copyOf(values,VALUE_COUNT);
    }

    /** Creates one exact-sized snapshot; oversized protocol data is rejected rather than truncated. */
    public static TableSnapshot_neoforge of(int gameKind,int phase,int result,int wager,int payout,Item currency,
            int selection,int... values){
        if(values.length>VALUE_COUNT)throw new IllegalArgumentException("Too much public table data");
        return new TableSnapshot_neoforge(gameKind,phase,result,wager,payout,currency,selection,values);
    }

    /** Returns the value at the index, or zero outside the fixed capacity. */
    public int value(int index){
        return index<0||index>=VALUE_COUNT?0:values[index];
    }
}
