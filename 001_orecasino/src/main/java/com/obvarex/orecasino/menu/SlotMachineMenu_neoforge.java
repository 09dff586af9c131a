/*
 * Runs a slot-machine screen whose twelve synced data slots hold the currency index, bet index,
 * three reels, result, payout, spin counter, balance, odds scale and the wager item id split into
 * two halves. Button clicks arrive through clickMenuButton, which passes business buttons to the
 * base class, changes currency or bet, or runs spin on the server. spin opens a round through
 * beginConfiguredRound and rolls three weighted reels. When the configured win-chance scale
 * refuses a win, it rerolls a winning draw into a loss, then finishes and collects the round and
 * publishes the outcome. The getters below decode the same data slots for the client screen and
 * the table snapshot.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoBalanceConfig_neoforge;
import com.obvarex.orecasino.OreCasinoMod_neoforge;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** Shared wager state with a server-side three-reel spin. */
public final class SlotMachineMenu_neoforge extends CasinoBusinessMenu_neoforge {
    public static final int BUTTON_PREVIOUS_CURRENCY = 0;
    public static final int BUTTON_NEXT_CURRENCY = 1;
    public static final int BUTTON_DECREASE_BET = 2;
    public static final int BUTTON_INCREASE_BET = 3;
    public static final int BUTTON_SPIN = 4;
    /**
     * Result codes stored in DATA_RESULT; RESULT_INSUFFICIENT marks a spin whose round could not
     * be opened.
     */
    public static final int RESULT_IDLE = 0;
    public static final int RESULT_LOSS = 1;
    public static final int RESULT_PAIR = 2;
    public static final int RESULT_TRIPLE = 3;
    public static final int RESULT_INSUFFICIENT = 4;
    /**
     * The wager item id takes two slots, low and high 16 bits, and DATA_SIZE is the slot count
     * checked by the private constructor.
     */
    private static final int DATA_CURRENCY = 0,DATA_BET = 1,DATA_REEL_ONE = 2,DATA_REEL_TWO = 3,DATA_REEL_THREE = 4,DATA_RESULT = 5,
            DATA_PAYOUT = 6,DATA_SPIN_SEQUENCE = 7,DATA_BALANCE = 8,DATA_ODDS_SCALE = 9,DATA_WAGER_ITEM_ID_LOW = 10,DATA_WAGER_ITEM_ID_HIGH = 11,DATA_SIZE = 12;
    /**
     * Weights sum to 100, so each weight is that symbol's percent chance per reel; the largest
     * multiplier, 30, is the one maximumPayout assumes.
     */
    public static final Symbol_neoforge[] SYMBOLS = {
            new Symbol_neoforge(Items.APPLE,26,3,0xFFD7D7D7,"Apple","Common"),
            new Symbol_neoforge(Items.BREAD,22,4,0xFFD7D7D7,"Bread","Common"),
            new Symbol_neoforge(Items.SLIME_BALL,18,5,0xFF55FF55,"Slimeball","Uncommon"),
            new Symbol_neoforge(Items.ENDER_PEARL,14,7,0xFF55FFFF,"Ender Pearl","Rare"),
            new Symbol_neoforge(Items.BLAZE_ROD,10,10,0xFFFFAA00,"Blaze Rod","Epic"),
            new Symbol_neoforge(Items.GOLDEN_APPLE,7,15,0xFFFF55FF,"Golden Apple","Mythic"),
            new Symbol_neoforge(Items.TOTEM_OF_UNDYING,3,30,0xFFFFFF55,"Totem","Legendary")
    };

    private final Inventory playerInventory;
    private final ContainerData data;
    private final ContainerLevelAccess access;
    /**
     * Game time before which spin is refused and non-spin buttons are rejected; spin sets it 40
     * ticks ahead, matching the round and animation length.
     */
    private long spinLockedUntil;
    /**
     * Non-null only between beginConfiguredRound and settlement inside spin, which clears it
     * before returning.
     */
    private UUID roundId;
    @Override protected String rulesKey() { return "slots"; }

    /** Returns the settlement identity still owned by this screen, or null after settlement. */
    @Override public UUID roundId() { return roundId; }
    @Override protected int maximumPayout() { return applyPayout(wagerAmount()*30,wagerAmount()); }

    /**
     * Client-side constructor: the data starts empty and the access is NULL, so the values come
     * from server sync.
     */
    public SlotMachineMenu_neoforge(int containerId,Inventory inventory){this(containerId,inventory,new SimpleContainerData(DATA_SIZE),ContainerLevelAccess.NULL);}
    /**
     * Server-side constructor: after binding, it seeds the odds scale, wager item and balance so
     * the first sync already shows them.
     */
    public SlotMachineMenu_neoforge(int containerId,Inventory inventory,Level level,BlockPos pos){this(containerId,inventory,new SimpleContainerData(DATA_SIZE),ContainerLevelAccess.create(level,pos));bind(level,pos,data,DATA_BET);data.set(DATA_ODDS_SCALE,CasinoBalanceConfig_neoforge.rules().slotWinChanceScalePercent());syncWagerItem();updateBalance();}
    private SlotMachineMenu_neoforge(int containerId,Inventory inventory,ContainerData data,ContainerLevelAccess access){super(OreCasinoMod_neoforge.SLOT_MACHINE_MENU.get(),containerId,inventory);checkContainerDataCount(data,DATA_SIZE);playerInventory=inventory;this.data=data;this.access=access;addDataSlots(data);}

    /**
     * Non-spin buttons are refused during the spin lock, but spin itself is allowed through here
     * because spin checks the lock on its own and then returns quietly.
     */
    @Override public boolean clickMenuButton(Player player,int id){if(!authorize(player,id))return false;if(id==MANAGE||id==HISTORY||id==COLLECT){return businessAction(player,id);}if(id!=BUTTON_SPIN&&player.level().getGameTime()<spinLockedUntil)return false;switch(id){case BUTTON_PREVIOUS_CURRENCY->changeCurrency(-1);case BUTTON_NEXT_CURRENCY->changeCurrency(1);case BUTTON_DECREASE_BET->changeBet(-1);case BUTTON_INCREASE_BET->changeBet(1);case BUTTON_SPIN->spin(player);default->{return false;}}updateBalance();broadcastChanges();return true;}
    /**
     * floorMod wraps both ways: with 5 items, index 0 moving -1 gives 4, and index 4 moving +1
     * gives 0. The old result and payout are cleared so a stale outcome is not shown for the new
     * currency.
     */
    private void changeCurrency(int direction){int next=Math.floorMod(data.get(DATA_CURRENCY)+direction,CasinoWagers_neoforge.itemCount());data.set(DATA_CURRENCY,next);syncWagerItem();data.set(DATA_RESULT,RESULT_IDLE);data.set(DATA_PAYOUT,0);}
    /**
     * A bound machine's currency wins over the selected index. An id of 70000 is stored as low
     * 4464 and high 1, so each slot carries only 16 bits.
     */
    private void syncWagerItem(){int itemId=BuiltInRegistries.ITEM.getId(machine==null?CasinoWagers_neoforge.item(data.get(DATA_CURRENCY)):machine.currency());data.set(DATA_WAGER_ITEM_ID_LOW,itemId&0xffff);data.set(DATA_WAGER_ITEM_ID_HIGH,itemId>>>16&0xffff);}
    /**
     * The bet index is clamped to the minimum and maximum bet indexes, so pressing past either end
     * leaves it unchanged.
     */
    private void changeBet(int direction){int next=Math.max(minimumBetIndex(),Math.min(maximumBetIndex(),data.get(DATA_BET)+direction));data.set(DATA_BET,next);data.set(DATA_RESULT,RESULT_IDLE);data.set(DATA_PAYOUT,0);}
    /**
     * Any two matching reels count as a win. If allowsWin rejects it, the second reel is rerolled
     * to differ from the first and the third to differ from both, giving three distinct symbols. A
     * triple pays wager times the symbol's multiplier, and a pair pays wager plus half with
     * integer division (wager 5 gives 7). The spin counter is masked to stay non-negative, so
     * 0x7fffffff wraps to 0.
     */
    private void spin(Player player){if(player.level().isClientSide||player.level().getGameTime()<spinLockedUntil)return;int wager=wagerAmount();int scale=CasinoBalanceConfig_neoforge.rules().slotWinChanceScalePercent();data.set(DATA_ODDS_SCALE,scale);roundId=beginConfiguredRound(player,wager,maximumPayout(),40);if(roundId==null){data.set(DATA_RESULT,RESULT_INSUFFICIENT);data.set(DATA_PAYOUT,0);return;}spinLockedUntil=player.level().getGameTime()+40;int first=roll(player);int second=roll(player);int third=roll(player);boolean rolledWin=first==second||first==third||second==third;if(rolledWin&&!CasinoBalanceConfig_neoforge.allowsWin(player.getRandom(),scale)){second=rollDifferent(player,first,-1);third=rollDifferent(player,first,second);}data.set(DATA_REEL_ONE,first);data.set(DATA_REEL_TWO,second);data.set(DATA_REEL_THREE,third);int payout=0;int result=RESULT_LOSS;if(first==second&&second==third){payout=wager*SYMBOLS[first].multiplier();result=RESULT_TRIPLE;}else if(first==second||first==third||second==third){payout=wager+wager/2;result=RESULT_PAIR;}payout=applyPayout(payout,wager);machine.checkpointCommitted(roundId,payout);machine.finish(roundId,payout);machine.collect(player);roundId=null;data.set(DATA_RESULT,result);data.set(DATA_PAYOUT,payout);data.set(DATA_SPIN_SEQUENCE,data.get(DATA_SPIN_SEQUENCE)+1&0x7fff_ffff);tableAnimation(40);updateBalance();}
    /**
     * Walks the cumulative weights: a draw of 50 minus 26 leaves 24, minus 22 leaves 2, and minus
     * 18 goes negative, so index 2 (Slimeball) is returned.
     */
    private static int roll(Player player){int totalWeight=0;for(Symbol_neoforge symbol:SYMBOLS)totalWeight+=symbol.weight();int value=player.getRandom().nextInt(totalWeight);for(int index=0;index<SYMBOLS.length;index++){value-=SYMBOLS[index].weight();if(value<0)return index;}return 0;}
    /**
     * Redraws until the result matches neither argument; passing -1 excludes only the first
     * symbol.
     */
    private static int rollDifferent(Player player,int first,int second){int result;do result=roll(player);while(result==first||result==second);return result;}
    private void updateBalance(){syncWagerItem();data.set(DATA_BALANCE,CasinoWagers_neoforge.count(playerInventory,wagerItem()));}
    /**
     * The odds scale is refreshed only outside the spin lock, so the value shown during a spin
     * stays the one that spin used. The balance is recounted on every broadcast.
     */
    @Override public void broadcastChanges(){if(machine!=null&&playerInventory.player.level().getGameTime()>=spinLockedUntil)data.set(DATA_ODDS_SCALE,CasinoBalanceConfig_neoforge.rules().slotWinChanceScalePercent());updateBalance();super.broadcastChanges();}
    /**
     * The client only checks the block and distance, while the server also needs a bound machine
     * that reports the player as usable.
     */
    @Override public boolean stillValid(Player player){return stillValid(access,player,OreCasinoMod_neoforge.SLOT_MACHINE.get())&&(player.level().isClientSide||machine!=null&&machine.usable(player));}
    /**
     * Returns EMPTY, so shift-clicking never moves stacks.
     */
    @Override public ItemStack quickMoveStack(Player player,int index){return ItemStack.EMPTY;}
    /**
     * Reassembles the two 16-bit halves written by syncWagerItem into one registry id.
     */
    public Item wagerItem(){int itemId=(data.get(DATA_WAGER_ITEM_ID_LOW)&0xffff)|((data.get(DATA_WAGER_ITEM_ID_HIGH)&0xffff)<<16);return BuiltInRegistries.ITEM.byId(itemId);}    @Override public int wagerAmount(){return CasinoWagers_neoforge.amount(data.get(DATA_BET));}
    /**
     * Any index other than 0 or 1 reads the third reel.
     */
    public int reel(int index){return switch(index){case 0->data.get(DATA_REEL_ONE);case 1->data.get(DATA_REEL_TWO);default->data.get(DATA_REEL_THREE);};}    public int result(){return data.get(DATA_RESULT);}
    public int payout(){return data.get(DATA_PAYOUT);}
    public int spinSequence(){return data.get(DATA_SPIN_SEQUENCE);}    public int balance(){return data.get(DATA_BALANCE);}
    /**
     * The symbol index wraps, so -1 gives the last symbol (Totem).
     */
    public int winChanceScalePercent(){return data.get(DATA_ODDS_SCALE);}    public int payoutForSymbol(int index){return applyPayout(wagerAmount()*SYMBOLS[Math.floorMod(index,SYMBOLS.length)].multiplier(),wagerAmount());}
    /**
     * Same 1.5x rule spin uses for a pair, passed through applyPayout.
     */
    public int pairPayout(){int wager=wagerAmount();return applyPayout(wager+wager/2,wager);}

    @Override
    public TableSnapshot_neoforge tableSnapshot(){
        // Game kind 1. The phase is 1 while the presentation is still running and 0 after it. The
        // three reel indexes go into the free values.
        return TableSnapshot_neoforge.of(1,presentationElapsedTicks()<presentationDurationTicks()?1:0,result(),
                wagerAmount(),payout(),wagerItem(),0,reel(0),reel(1),reel(2));
    }

    /**
     * name() uses the item's own description, not label.
     */
    public record Symbol_neoforge(Item item,int weight,int multiplier,int color,String label,String rarity){public Component name(){return item.getDescription();}}
}
