/*
 * Runs a three-chest treasure shuffle game in which the player picks a chest, places a wager and
 * reveals it. REVEAL opens a round, draws the treasure position and fixes the payout before the
 * 32-tick shuffle animation starts. advance then settles the round once the elapsed time reaches
 * that length. Other buttons change the pick or the bet and reset the display to READY. Closing
 * the screen with an unresolved round settles it at once with the already committed payout.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.OreCasinoMod;
import com.obvarex.orecasino.TreasureShuffleRules;

import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

/** Runs shuffle reveals through the shared authorized-round lifecycle. */
public final class TreasureShuffleMenu extends CasinoNewGameMenu{
    /**
     * Pick buttons start at PICK_BASE, so button 11 selects chest 1.
     */
    public static final int GAME_KIND=9,REVEAL=4,PICK_BASE=10,READY=0,SHUFFLING=1,COMPLETE=2;
    public static final int NONE=0,WIN=1,LOSS=2;
    private static final int SHUFFLE_TICKS=32;

    private UUID round;
    /**
     * Both are fixed at reveal time and reused unchanged by settle.
     */
    private int treasure,committedPayout;

    public TreasureShuffleMenu(int id,class_1661 inventory){
        super(OreCasinoMod.TREASURE_SHUFFLE_MENU,id,inventory,1);
        // Starts with no chest selected, so REVEAL depends on validPick accepting -1 or not.
        data.method_17391(SELECTION,-1);
    }

    public TreasureShuffleMenu(int id,class_1661 inventory,class_1937 level,class_2338 pos){
        this(id,inventory);
        bindGame(level,pos);
    }

    /** Returns the server-owned settlement identity while the current shuffle is unresolved. */
    @Override public UUID roundId(){return round;}
    @Override protected String rulesKey(){return "treasure_shuffle";}
    @Override protected int maximumPayout(){return applyPayout(wagerAmount()*3,wagerAmount());}
    /**
     * Index 11 holds the treasure plus one, so 0 means none; the chest is reported only when the
     * state is COMPLETE, and -1 otherwise.
     */
    public int revealedChest(){return state()==COMPLETE?data.method_17390(11)-1:-1;}

    public boolean method_7604(class_1657 player,int id){
        if(!authorize(player,id))return false;
        if(isBusinessAction(id))return commonAction(player,id);
        // Every game button is refused while a round is unresolved, so neither pick nor bet can
        // change mid-shuffle.
        if(round!=null)return false;
        if(id==REVEAL){
            int selected=selection();
            if(!TreasureShuffleRules.validPick(selected))return false;
            int wager=wagerAmount();
            round=beginConfiguredRound(player,wager,maximumPayout(),SHUFFLE_TICKS);
            if(round==null)return false;
            // The outcome and payout are drawn and checkpointed before the animation, so the
            // result is already committed when the shuffle plays.
            treasure=player.method_59922().method_43048(3);
            committedPayout=applyPayout(TreasureShuffleRules.payout(selected,treasure,wager),wager);
            machine.checkpointCommitted(round,committedPayout);
            data.method_17391(STATE,SHUFFLING);
            data.method_17391(RESULT,NONE);
            data.method_17391(PAYOUT,0);
            data.method_17391(11,0);
            animate(SHUFFLE_TICKS);
        }else{
            int choice=id-PICK_BASE;
            // An id at or above PICK_BASE whose offset is a valid pick selects that chest;
            // anything else is offered to changeBet, and the click is rejected if changeBet
            // declines it.
            if(id>=PICK_BASE&&TreasureShuffleRules.validPick(choice))data.method_17391(SELECTION,choice);
            else if(!changeBet(id))return false;
            data.method_17391(STATE,READY);
            data.method_17391(RESULT,NONE);
            data.method_17391(PAYOUT,0);
            data.method_17391(11,0);
        }
        method_7623();
        return true;
    }

    @Override protected void advance(){
        if(round==null||state()!=SHUFFLING)return;
        syncProgress();
        // Settlement waits for elapsed() to reach SHUFFLE_TICKS.
        if(elapsed()>=SHUFFLE_TICKS)settle(inventory.field_7546);
    }

    private void settle(class_1657 player){
        // If finish does not succeed, round stays set, so the next advance or close tries again.
        if(machine==null||!machine.finish(round,committedPayout))return;
        round=null;
        data.method_17391(STATE,COMPLETE);
        data.method_17391(RESULT,committedPayout>0?WIN:LOSS);
        data.method_17391(PAYOUT,committedPayout);
        data.method_17391(11,treasure+1);
        // 1000 marks the progress as complete.
        data.method_17391(PROGRESS,1000);
        machine.collect(player);
    }

    @Override public void method_7595(class_1657 player){
        // Closing on the side where field_9236 is false with an open round settles it before the
        // base cleanup.
        if(!player.method_37908().field_9236&&round!=null)settle(player);
        super.method_7595(player);
    }

    @Override public boolean method_7597(class_1657 player){return validFor(player,OreCasinoMod.TREASURE_SHUFFLE_MACHINE);}

    @Override
    public TableSnapshot tableSnapshot(){
        return TableSnapshot.of(GAME_KIND,state(),result(),wagerAmount(),payout(),wagerItem(),selection(),revealedChest());
    }
}
