/*
 * Runs a three-chest treasure shuffle: the player selects a chest and a bet, then REVEAL opens a
 * round, draws the treasure position with nextInt(3) and fixes the payout before a 32-tick
 * shuffle. advance settles the round once the elapsed ticks reach that length, marks the state
 * COMPLETE and exposes the chest. Pick and bet buttons reset the display to READY and are refused
 * while a round is open. Closing the screen on the server with an unresolved round settles it at
 * once with the committed payout.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.OreCasinoMod_neoforge;
import com.obvarex.orecasino.TreasureShuffleRules_neoforge;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Runs shuffle reveals through the shared authorized-round lifecycle. */
public final class TreasureShuffleMenu_neoforge extends CasinoNewGameMenu_neoforge{
    /**
     * Pick buttons start at PICK_BASE, so button 12 selects chest 2.
     */
    public static final int GAME_KIND=9,REVEAL=4,PICK_BASE=10,READY=0,SHUFFLING=1,COMPLETE=2;
    public static final int NONE=0,WIN=1,LOSS=2;
    private static final int SHUFFLE_TICKS=32;

    private UUID round;
    /**
     * Both are chosen at reveal and used unchanged by settle.
     */
    private int treasure,committedPayout;

    public TreasureShuffleMenu_neoforge(int id,Inventory inventory){
        super(OreCasinoMod_neoforge.TREASURE_SHUFFLE_MENU.get(),id,inventory,1);
        // The selection starts at -1, meaning no chest is chosen yet.
        data.set(SELECTION,-1);
    }

    public TreasureShuffleMenu_neoforge(int id,Inventory inventory,Level level,BlockPos pos){
        this(id,inventory);
        bindGame(level,pos);
    }

    /** Returns the server-owned settlement identity while the current shuffle is unresolved. */
    @Override public UUID roundId(){return round;}
    @Override protected String rulesKey(){return "treasure_shuffle";}
    @Override protected int maximumPayout(){return applyPayout(wagerAmount()*3,wagerAmount());}
    /**
     * Index 11 stores the treasure plus one, so 0 means none; the chest is returned only when
     * COMPLETE, and -1 otherwise.
     */
    public int revealedChest(){return state()==COMPLETE?data.get(11)-1:-1;}

    @Override public boolean clickMenuButton(Player player,int id){
        if(!authorize(player,id))return false;
        if(isBusinessAction(id))return commonAction(player,id);
        // Only one round may be open at a time; every game button is refused until it settles.
        if(round!=null)return false;
        if(id==REVEAL){
            int selected=selection();
            if(!TreasureShuffleRules_neoforge.validPick(selected))return false;
            int wager=wagerAmount();
            round=beginConfiguredRound(player,wager,maximumPayout(),SHUFFLE_TICKS);
            if(round==null)return false;
            // The treasure is 0 to 2, and the payout is computed and checkpointed now, before the
            // animation runs.
            treasure=player.getRandom().nextInt(3);
            committedPayout=applyPayout(TreasureShuffleRules_neoforge.payout(selected,treasure,wager),wager);
            machine.checkpointCommitted(round,committedPayout);
            data.set(STATE,SHUFFLING);
            data.set(RESULT,NONE);
            data.set(PAYOUT,0);
            data.set(11,0);
            animate(SHUFFLE_TICKS);
        }else{
            int choice=id-PICK_BASE;
            // An id at or above PICK_BASE with a valid offset selects that chest; otherwise
            // changeBet must accept the id or the click fails.
            if(id>=PICK_BASE&&TreasureShuffleRules_neoforge.validPick(choice))data.set(SELECTION,choice);
            else if(!changeBet(id))return false;
            data.set(STATE,READY);
            data.set(RESULT,NONE);
            data.set(PAYOUT,0);
            data.set(11,0);
        }
        broadcastChanges();
        return true;
    }

    @Override protected void advance(){
        if(round==null||state()!=SHUFFLING)return;
        syncProgress();
        // The round is settled only after SHUFFLE_TICKS have elapsed.
        if(elapsed()>=SHUFFLE_TICKS)settle(inventory.player);
    }

    private void settle(Player player){
        // round is cleared only after finish succeeds, so a failed finish is retried on the next
        // advance or on close.
        if(machine==null||!machine.finish(round,committedPayout))return;
        round=null;
        data.set(STATE,COMPLETE);
        data.set(RESULT,committedPayout>0?WIN:LOSS);
        data.set(PAYOUT,committedPayout);
        data.set(11,treasure+1);
        // 1000 marks the shuffle progress as complete.
        data.set(PROGRESS,1000);
        machine.collect(player);
    }

    @Override public void removed(Player player){
        // Server side only: an unresolved round is settled on close so it does not stay open after
        // the screen is gone.
        if(!player.level().isClientSide&&round!=null)settle(player);
        super.removed(player);
    }

    @Override public boolean stillValid(Player player){return validFor(player,OreCasinoMod_neoforge.TREASURE_SHUFFLE_MACHINE.get());}

    @Override
    public TableSnapshot_neoforge tableSnapshot(){
        return TableSnapshot_neoforge.of(GAME_KIND,state(),result(),wagerAmount(),payout(),wagerItem(),selection(),revealedChest());
    }
}
