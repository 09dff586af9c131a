package com.obvarex.orecasino.menu;

import java.util.Arrays;

import net.minecraft.class_1792;
import net.minecraft.class_1802;

/** Fixed-capacity presentation facts of a casino table. */
public final class TableSnapshot {
    public static final int VALUE_COUNT = 48;

    /**
     * Has no values, so every value(index) of EMPTY is 0.
     */
    public static final TableSnapshot EMPTY = of(0,0,0,0,0,class_1802.field_8162,0);

    public final int gameKind;
    public final int phase;
    public final int result;
    public final int wager;
    public final int payout;
    public final class_1792 currency;
    public final int selection;

    private final int[] values;

    private TableSnapshot(int gameKind,int phase,int result,int wager,int payout,class_1792 currency,
            int selection,int[] values){
        this.gameKind=gameKind;
        this.phase=phase;
        this.result=result;
        // Negative wager and payout are stored as 0.
        this.wager=Math.max(0,wager);
        this.payout=Math.max(0,payout);
        // A null currency becomes the same item EMPTY uses.
        this.currency=currency==null?class_1802.field_8162:currency;
        this.selection=selection;
        // Copies the values and pads them with zeros to VALUE_COUNT, so later changes to the
        // caller's array do not show here.
        this.values=Arrays.copyOf(values,VALUE_COUNT);
    }

    /** Creates one exact-sized snapshot; oversized protocol data is rejected rather than truncated. */
    public static TableSnapshot of(int gameKind,int phase,int result,int wager,int payout,class_1792 currency,
            int selection,int... values){
        // Fewer than VALUE_COUNT values is fine; only more than that is refused.
        if(values.length>VALUE_COUNT)throw new IllegalArgumentException("Too much public table data");
        return new TableSnapshot(gameKind,phase,result,wager,payout,currency,selection,values);
    }

    /** Returns the value at the index, or zero outside the fixed capacity. */
    public int value(int index){
        return index<0||index>=VALUE_COUNT?0:values[index];
    }
}
