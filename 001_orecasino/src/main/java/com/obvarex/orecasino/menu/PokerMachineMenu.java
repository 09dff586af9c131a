/*
 * Runs a five-card draw poker round on a casino machine through synced menu data. Slots 11–15
 * carry the shown cards, 16 the held-card mask and 17 the hand rank. The deal button starts a
 * machine round, shuffles a deck and animates the reveal. While HOLDING, hold buttons toggle
 * cards, and draw fixes the final hand and payout at once before the replacements are animated.
 * The tick-driven advance step moves DEALING to HOLDING and DRAWING on to settle, which finishes
 * the round with the machine, publishes rank, result and payout and collects winnings; on the
 * server, closing the menu mid-round settles it with the current holds.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.OreCasinoMod;
import com.obvarex.orecasino.PokerRules;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

public final class PokerMachineMenu extends CasinoNewGameMenu {
    /**
     * Round states kept in the STATE slot; a new deal is accepted only from READY or COMPLETE.
     */
    public static final int READY = 0;
    public static final int DEALING = 1;
    public static final int HOLDING = 2;
    public static final int DRAWING = 3;
    public static final int COMPLETE = 4;
    /**
     * Result codes that settle writes to the RESULT slot.
     */
    public static final int NONE = 0;
    public static final int WIN = 1;
    public static final int LOSS = 2;
    public static final int PUSH = 3;
    /**
     * Button ids; a hold button's id is HOLD_BASE plus the card position, so ids 10 to 14 toggle
     * cards 0 to 4.
     */
    public static final int DEAL = 4;
    public static final int DRAW = 5;
    public static final int HOLD_BASE = 10;

    /**
     * Id of the round in progress, null between rounds; it decides which buttons are accepted.
     */
    private UUID round;
    /**
     * Shuffled deck for the current round; its first five entries form the initial hand.
     */
    private List<Integer> deck = List.of();
    private final List<Integer> initialHand = new ArrayList<>(5);
    /**
     * Final five cards, null from each deal until draw or settle computes them.
     */
    private int[] finalHand;
    /**
     * The machine pays this value, which is rawPayout passed through applyPayout; rawPayout itself
     * only picks the result label.
     */
    private int committedPayout;
    private int rawPayout;
    public PokerMachineMenu(int id,class_1661 inventory){super(OreCasinoMod.POKER_MACHINE_MENU,id,inventory,7);}
    public PokerMachineMenu(int id,class_1661 inventory,class_1937 level,class_2338 pos){this(id,inventory);bindGame(level,pos);}

    @Override
    public UUID roundId(){return round;}

    @Override
    protected String rulesKey(){return "video_poker";}

    @Override
    protected int maximumPayout(){
        // Bound passed to beginConfiguredRound: 250 times the wager through applyPayout, so a
        // wager of 4 gives applyPayout(1000, 4).
        return applyPayout(wagerAmount()*250,wagerAmount());
    }

    // Card slots hold the card index plus one, so 0 means no card shown.
    public int card(int index){return index>=0&&index<5?data.method_17390(11+index)-1:-1;}
    public int heldMask(){return data.method_17390(16)&0x1F;}
    public boolean held(int index){return index>=0&&index<5&&(heldMask()&(1<<index))!=0;}
    public int handRank(){return data.method_17390(17);}

    @Override
    public boolean method_7604(class_1657 player,int id){
        if(!authorize(player,id))return false;
        if(isBusinessAction(id))return commonAction(player,id);
        if(state()==HOLDING&&round!=null){
            if(id>=HOLD_BASE&&id<HOLD_BASE+5){
                // XOR flips one card's bit: id 12 toggles bit 2, turning mask 0b00101 into
                // 0b00001.
                data.method_17391(16,heldMask()^(1<<(id-HOLD_BASE)));
                machine.checkpointPoker(round,deck,5,initialHand,heldMask());
            }else if(id==DRAW){
                // Hand and committed payout are decided here, before the animation, and
                // checkpointed with the machine.
                finalHand=PokerRules.draw(deck,5,initialHand,heldMask());
                rawPayout=PokerRules.payout(finalHand,wagerAmount());committedPayout=applyPayout(rawPayout,wagerAmount());machine.checkpointCommitted(round,committedPayout);
                // Unheld slots are blanked so advance can reveal their replacements one by one;
                // the rank stays cleared until settle.
                for(int index=0;index<5;index++)if(!held(index))data.method_17391(11+index,0);
                data.method_17391(STATE,DRAWING);data.method_17391(17,0);animate(28);
            }else return false;
        }else if(round==null&&(state()==READY||state()==COMPLETE)){
            if(id==DEAL){
                // A null id means the machine did not start the round, so nothing changes.
                round=beginConfiguredRound(player,wagerAmount(),maximumPayout(),24);
                if(round==null)return false;
                deck=PokerRules.shuffle(bound->player.method_37908().field_9229.method_43048(bound));initialHand.clear();initialHand.addAll(deck.subList(0,5));finalHand=null;committedPayout=0;
                // Clears slots 11 to 17: the five cards, the held mask and the rank.
                for(int index=0;index<7;index++)data.method_17391(11+index,0);
                machine.checkpointPoker(round,deck,5,initialHand,0);data.method_17391(STATE,DEALING);data.method_17391(RESULT,NONE);data.method_17391(PAYOUT,0);animate(24);
            }else if(!changeBet(id))return false;
            else{data.method_17391(STATE,READY);data.method_17391(RESULT,NONE);data.method_17391(PAYOUT,0);for(int index=0;index<7;index++)data.method_17391(11+index,0);}
        }else return false;
        method_7623();return true;
    }

    @Override
    protected void advance(){
        // Only the two animating states need ticking.
        if(round==null||(state()!=DEALING&&state()!=DRAWING))return;
        syncProgress();
        // One card per four ticks: at elapsed 9 revealed is 2, so cards 0 and 1 show; with the
        // 24-tick deal all five are up by tick 20.
        int revealed=Math.min(5,elapsed()/4);
        if(state()==DEALING){
            for(int index=0;index<5;index++)data.method_17391(11+index,index<revealed?initialHand.get(index)+1:0);
            if(elapsed()>=animationTicks){data.method_17391(STATE,HOLDING);data.method_17391(PROGRESS,1000);}
        }else{
            // Held cards stay visible throughout, while replacements appear in order as revealed
            // grows.
            for(int index=0;index<5;index++)if(held(index)||index<revealed)data.method_17391(11+index,finalHand[index]+1);
            if(elapsed()>=animationTicks)settle(inventory.field_7546);
        }
    }

    private void settle(class_1657 player){
        if(machine==null||round==null)return;
        // Reached when settling straight from HOLDING, for example on close: the hand is drawn
        // with the holds as they stand.
        if(finalHand==null){finalHand=PokerRules.draw(deck,5,initialHand,heldMask());rawPayout=PokerRules.payout(finalHand,wagerAmount());committedPayout=applyPayout(rawPayout,wagerAmount());machine.checkpointCommitted(round,committedPayout);}
        // If the machine refuses to finish, round stays set and nothing is published, so a later
        // call retries.
        if(!machine.finish(round,committedPayout))return;
        round=null;for(int index=0;index<5;index++)data.method_17391(11+index,finalHand[index]+1);data.method_17391(17,PokerRules.evaluate(finalHand));data.method_17391(STATE,COMPLETE);
        // Push is tested first, so a raw payout equal to the wager counts as a push even though
        // positive; zero is a loss.
        data.method_17391(RESULT,rawPayout==wagerAmount()?PUSH:rawPayout>0?WIN:LOSS);data.method_17391(PAYOUT,committedPayout);data.method_17391(PROGRESS,1000);machine.collect(player);
    }

    @Override
    public void method_7595(class_1657 player){
        // Settles only on the server and only while a round is open.
        if(!player.method_37908().field_9236&&round!=null)settle(player);
        super.method_7595(player);
    }
    @Override public boolean method_7597(class_1657 player){return validFor(player,OreCasinoMod.POKER_MACHINE);}
    @Override
    public TableSnapshot tableSnapshot(){
        return TableSnapshot.of(8,state(),result(),wagerAmount(),payout(),wagerItem(),heldMask(),
                card(0),card(1),card(2),card(3),card(4),heldMask(),handRank(),progress());
    }
}
