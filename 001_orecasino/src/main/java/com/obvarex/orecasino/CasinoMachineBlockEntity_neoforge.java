/*
 * Runs one casino machine: it holds the owner's bank of a single currency item, takes wagers into
 * that bank, reserves the largest possible payout while a round is open, and credits each result
 * as a claim the player collects later. Game menus call begin, then optional checkpoint methods,
 * then finish. The server tick calls recoverRound when the player or menu goes away, settling from
 * the saved checkpoint or refunding the stake. A separate world-presentation timeline mirrors the
 * attached table menu's snapshot to clients, and NBT save and load keep bank, claims and any open
 * round across restarts.
 */
package com.obvarex.orecasino;

import com.obvarex.orecasino.menu.BlackjackMachineMenu_neoforge;
import com.obvarex.orecasino.menu.CasinoBusinessMenu_neoforge;
import com.obvarex.orecasino.menu.CasinoWagers_neoforge;
import com.obvarex.orecasino.menu.TableSnapshot_neoforge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Money invariant kept by the methods below: bank covers the claims plus the active reserve, so
 * available() is what the owner may withdraw or risk on a new round.
 */
public final class CasinoMachineBlockEntity_neoforge extends BlockEntity {
    /**
     * Upper bound on bank; deposit, begin and doubleWager all refuse or trim amounts that would
     * push bank past it.
     */
    public static final int CAPACITY = 1_000_000;
    private UUID owner; private String ownerName = "Unclaimed";
    private ResourceLocation currency = BuiltInRegistries.ITEM.getKey(Items.EMERALD);
    /**
     * minimumBet and maximumBet are indices into CasinoWagers_neoforge.AMOUNTS, not item counts.
     * wagers and payouts are lifetime totals that changeCurrency resets. cooldown is the game time
     * before which status reports a new round as unavailable.
     */
    private boolean open; private int minimumBet; private int maximumBet = CasinoWagers_neoforge.AMOUNTS.length - 1; private int bank; private long wagers; private long payouts; private long cooldown;
    /**
     * Items owed to each player after a settled round; insertion order matters because loading
     * caps claims in this order against the bank.
     */
    private final Map<UUID, Integer> claims = new LinkedHashMap<>();
    /**
     * committedPayout is -1 while no final payout has been recorded for the active round. The
     * saved deck, hands and ore or poker fields are the recovery checkpoint; clearRoundState
     * empties all of them together.
     */
    private UUID activeRound; private UUID activePlayer; private int activeWager; private int activeReserve; private int activeWinProfitPercent = CasinoRuleSet_neoforge.DEFAULT_PROFIT_PERCENT; private int[] savedDeck = new int[0]; private int deckIndex; private int[] savedPlayer = new int[0]; private int[] savedDealer = new int[0]; private boolean clientLocked; private boolean oreRound; private int oreMines; private int oreBoard; private int oreRevealed; private int oreEdge; private boolean pokerRound; private int pokerHolds; private int committedPayout = -1; private CasinoBusinessMenu_neoforge tableMenu; private final CasinoWorldTimeline_neoforge worldTimeline = new CasinoWorldTimeline_neoforge(); private TableSnapshot_neoforge worldSnapshot = TableSnapshot_neoforge.EMPTY;
    /**
     * recent keeps the newest result at index 0 and is trimmed to 64 entries by finish and on
     * load.
     */
    private long roundsPlayed; private int biggestReturn; public record RoundResult_neoforge(UUID player, int wager, int payout) {} private final ArrayList<RoundResult_neoforge> recent = new ArrayList<>();
    /**
     * These accessors let a renderer read the mirrored table frame, passing the level's game time
     * into the timeline.
     */
    public TableSnapshot_neoforge worldSnapshot(){return worldSnapshot;} public float worldElapsed(float partialTick){return worldTimeline.elapsed(worldTime(), partialTick);} public int worldDuration(){return worldTimeline.duration();} public int worldSequence(){return worldTimeline.sequence();} public int worldMotionCycle(){return worldTimeline.motionCycle();} public int worldMotionHint(int index){return worldTimeline.motionHint(index);} public int worldOreRevealAge(int index){return worldTimeline.oreRevealAge(index);} public int worldMotionDetail(int index){return worldTimeline.motionDetail(index);}
    /**
     * Without a level the timeline is driven with time 0.
     */
    private long worldTime(){return level == null ? 0L : level.getGameTime();}
    private void captureWorldPresentation(CasinoBusinessMenu_neoforge source){
        captureWorldPresentation(source, false);
    }
    /**
     * With closed true the timeline records a final frame through captureClosed instead of
     * capture.
     */
    private void captureWorldPresentation(CasinoBusinessMenu_neoforge source, boolean closed){
        TableSnapshot_neoforge snapshot=source.tableSnapshot();
        // When the session closes on a finished round of these games, the shown frame drops back to phase 0
        if(closed&&snapshot.result!=0&&(snapshot.gameKind==1||
                snapshot.gameKind==3||
                snapshot.gameKind==4||
                snapshot.gameKind==5&&snapshot.phase==1)){
            // The snapshot is rebuilt with the same values but phase 0, because the snapshot's own
            // fields are only read here, not changed.
            int[] values=new int[TableSnapshot_neoforge.VALUE_COUNT];
            for(int i=0;i<values.length;i++)values[i]=snapshot.value(i);
            snapshot=TableSnapshot_neoforge.of(snapshot.gameKind,0,snapshot.result,snapshot.wager,
                    snapshot.payout,snapshot.currency,snapshot.selection,values);
        }
        // Seven header fields followed by the 48 table values
        int[] payload=new int[CasinoWorldTimeline_neoforge.PAYLOAD_SIZE];
        payload[0]=snapshot.gameKind;payload[1]=snapshot.phase;payload[2]=snapshot.result;payload[3]=snapshot.wager;
        // The currency travels as its numeric registry id so the payload stays an int array;
        // readWorldFrame maps it back with byId.
        payload[4]=snapshot.payout;payload[5]=BuiltInRegistries.ITEM.getId(snapshot.currency);payload[6]=snapshot.selection;
        for(int i=0;i<TableSnapshot_neoforge.VALUE_COUNT;i++)payload[7+i]=snapshot.value(i);
        boolean changed=closed
                ?worldTimeline.captureClosed(payload,source.presentationSequence(),source.presentationElapsedTicks(),source.presentationDurationTicks(),worldTime())
                :worldTimeline.capture(payload,source.presentationSequence(),source.presentationElapsedTicks(),source.presentationDurationTicks(),worldTime());
        // The cached snapshot is replaced only when the timeline accepted a new frame, so
        // worldSnapshot and the timeline payload stay in step.
        if(changed)worldSnapshot=snapshot;
    }
    /**
     * Called every server tick from tick, so the world frame follows the attached menu while its
     * session stays valid.
     */
    private void updateWorldPresentation(){
        CasinoBusinessMenu_neoforge source=tableMenu;
        if(source!=null){
            // Once the session is invalid the timeline is frozen at the current time and the menu
            // is dropped, so later ticks stop reading it.
            if(source.tableSessionValid())captureWorldPresentation(source);else{worldTimeline.freeze(worldTime());tableMenu=null;}
        }
        // Only when the timeline reports a pending update is the entity saved and a block update
        // sent, which avoids a packet every tick.
        if(worldTimeline.takeUpdate(worldTime())){setChanged();if(level!=null&&!level.isClientSide)level.sendBlockUpdated(worldPosition,getBlockState(),getBlockState(),Block.UPDATE_ALL);}
    }
    private void writeWorldFrame(CompoundTag tag){tag.putIntArray("WorldFrame",worldTimeline.payload());tag.putInt("WorldSequence",worldTimeline.sequence());tag.putLong("WorldStarted",worldTimeline.started());tag.putInt("WorldDuration",worldTimeline.duration());}
    /**
     * A public update takes the server's start time as sent, while a full load restores the frame
     * against the local game time. Either way the snapshot is then rebuilt from the timeline's
     * payload: slots 0 to 6 are the header and slot 7 onward are the table values.
     */
    private void readWorldFrame(CompoundTag tag,boolean publicUpdate){int[] payload=tag.getIntArray("WorldFrame");int sequence=tag.getInt("WorldSequence");int duration=tag.getInt("WorldDuration");if(publicUpdate)worldTimeline.receive(payload,sequence,tag.getLong("WorldStarted"),duration);else worldTimeline.restore(payload,sequence,duration,worldTime());payload=worldTimeline.payload();int[] values=new int[TableSnapshot_neoforge.VALUE_COUNT];System.arraycopy(payload,7,values,0,values.length);worldSnapshot=TableSnapshot_neoforge.of(payload[0],payload[1],payload[2],payload[3],payload[4],BuiltInRegistries.ITEM.byId(payload[5]),payload[6],values);}
    public long roundsPlayed(){return roundsPlayed;} public int biggestReturn(){return biggestReturn;}
    /**
     * Drops a menu whose session has ended before returning it, so callers see null instead of a
     * stale menu.
     */
    public CasinoBusinessMenu_neoforge tableMenu(){if(tableMenu!=null&&!tableMenu.tableSessionValid())tableMenu=null;return tableMenu;}
    /**
     * Only the server accepts a menu, only one that points at this machine, and only while no
     * valid session is attached; a second viewer is ignored.
     */
    public void attachTableMenu(CasinoBusinessMenu_neoforge menu){if(level==null||level.isClientSide||menu.machine()!=this)return;if(tableMenu()==null){tableMenu=menu;if(worldTimeline.beginSession(worldTime()))worldSnapshot=TableSnapshot_neoforge.EMPTY;}}
    /**
     * Only the menu that is attached can release it, and it leaves a closing frame behind first.
     */
    public void releaseTableMenu(CasinoBusinessMenu_neoforge menu){if(tableMenu==menu){captureWorldPresentation(menu,true);tableMenu=null;}}
    /**
     * Records a final payout in the range 0 to activeReserve for the current round, so
     * recoverRound can pay it if the session drops. Only setChanged is called, so the value is
     * saved but not broadcast.
     */
    public void checkpointCommitted(UUID round,int payout){if(round==null||!round.equals(activeRound)||payout<0||payout>activeReserve)throw new IllegalArgumentException("Invalid committed casino payout");committedPayout=payout;setChanged();}
    /**
     * Stores the poker deck, draw index, five-card hand and hold mask. It throws rather than
     * saving a checkpoint that PokerRules_neoforge rejects.
     */
    public void checkpointPoker(UUID round,List<Integer> deck,int index,List<Integer> hand,int holds){if(round==null||!round.equals(activeRound)||!PokerRules_neoforge.validCheckpoint(deck,index,hand,holds))throw new IllegalArgumentException("Invalid poker checkpoint");pokerRound=true;pokerHolds=holds;savedDeck=deck.stream().mapToInt(Integer::intValue).toArray();deckIndex=index;savedPlayer=hand.stream().mapToInt(Integer::intValue).toArray();setChanged();}
    /**
     * Newest first because finish inserts at index 0; at most 8 entries for this player out of the
     * 64 kept.
     */
    public List<RoundResult_neoforge> history(UUID player){return recent.stream().filter(entry->entry.player().equals(player)).limit(8).toList();}
    /**
     * The revealed field is read as a bit mask by recoverRound, which counts its set bits; the
     * edge value is normalised through OreHuntRules.edge before storing.
     */
    public void checkpointOre(UUID round,int mines,int board,int revealed,int edge){if(round==null||!round.equals(activeRound)||!OreHuntRules.valid(mines,board,revealed))throw new IllegalArgumentException("Invalid Ore Hunt checkpoint");oreRound=true;oreMines=mines;oreBoard=board;oreRevealed=revealed;oreEdge=OreHuntRules.edge(edge);setChanged();}
    public CasinoMachineBlockEntity_neoforge(BlockPos pos, BlockState state) { super(OreCasinoMod_neoforge.MACHINE_ENTITY.get(), pos, state); }
    /**
     * Claims only an unowned machine on the server. If the machine is empty and its currency is
     * not an allowed wager item, the currency is switched to the first configured wager item.
     */
    public void assignPlacer(Player player) { if (owner != null || level == null || level.isClientSide) return; if (bank == 0 && claims.isEmpty() && activeRound == null && !CasinoBalanceConfig_neoforge.allowsWagerItem(currency())) currency = BuiltInRegistries.ITEM.getKey(CasinoBalanceConfig_neoforge.wagerItem(0)); owner = player.getUUID(); ownerName = player.getGameProfile().getName(); changed(); }
    /**
     * Permission level 2 lets operators manage any machine.
     */
    public boolean canManage(Player player) { return player.getUUID().equals(owner) || player.hasPermissions(2); }
    /**
     * Server only, this exact block entity still at its position, same dimension, and within 8
     * blocks (squared distance 64) of the block centre.
     */
    public boolean usable(Player player) { return level != null && !level.isClientSide && !isRemoved() && player.isAlive() && !player.isSpectator() && level.getBlockEntity(worldPosition) == this && player.level() == level && player.distanceToSqr(worldPosition.getCenter()) <= 64; }
    /**
     * The client cannot see bank or claims, so it uses the Locked flag from the public update; the
     * server checks bank, claims and the active round directly. Unowned machines may be broken
     * only by operators.
     */
    public boolean canBreak(Player player){boolean empty=level!=null&&level.isClientSide?!clientLocked:bank==0&&claims.isEmpty()&&activeRound==null;return empty&&(canManage(player)||(owner==null&&player.hasPermissions(2)));}
    public Item currency() { return BuiltInRegistries.ITEM.get(currency); }
    /**
     * reserved sums the active round's reserve and every unpaid claim; for example bank 500,
     * claims 100 and no round gives available 400.
     */
    public String ownerName() { return ownerName; } public UUID owner(){return owner;} public int bank() { return bank; } public long wagers() { return wagers; } public long payouts() { return payouts; } public long profit() { return wagers - payouts; } public boolean isOpen() { return open && owner != null && currency() != Items.AIR; } public int minimumBet() { return minimumBet; } public int maximumBet() { return maximumBet; } public UUID activeRound() { return activeRound; } public int activeWinProfitPercent() { return activeWinProfitPercent; } public int owed(Player player) { return claims.getOrDefault(player.getUUID(), 0); } public int reserved() { return activeReserve + claims.values().stream().mapToInt(Integer::intValue).sum(); } public int available() { return bank - reserved(); }
    /**
     * The wager must be one of the listed amounts and lie between the amounts at the two stored
     * limit indices.
     */
    public boolean betAllowed(int wager){return Arrays.stream(CasinoWagers_neoforge.AMOUNTS).anyMatch(amount->amount==wager)&&wager>=CasinoWagers_neoforge.amount(minimumBet)&&wager<=CasinoWagers_neoforge.amount(maximumBet);}
    public boolean ready(int wager, int maximumPayout) { return status(wager,maximumPayout) == 0; }
    /**
     * Codes: 1 closed, unowned or currency air; 2 round active, no level or still cooling down; 3
     * bet outside the limits; 4 not enough free bank; 5 over capacity or already 256 claimants.
     * The wager is added because it enters the bank: with available 400, wager 50 and a maximum
     * payout of 500, 450 < 500 gives 4.
     */
    public int status(int wager, int maximumPayout) { if (!isOpen()) return 1; if (activeRound != null || level == null || level.getGameTime() < cooldown) return 2; if (!betAllowed(wager)) return 3; if (available() + wager < maximumPayout) return 4; return bank + wager <= CAPACITY && claims.size() < 256 ? 0 : 5; }
    public UUID begin(Player player, int wager, int maximumPayout, int ticks) { return begin(player, wager, maximumPayout, ticks, CasinoRuleSet_neoforge.DEFAULT_PROFIT_PERCENT); }
    /**
     * The wager is taken from the inventory before any state changes; if that fails nothing is
     * altered. On success the stake joins the bank, the maximum payout becomes the reserve, any
     * old checkpoint flags are reset, and the new round id is returned for later calls.
     */
    public UUID begin(Player player, int wager, int maximumPayout, int ticks, int winProfitPercent) { if (maximumPayout < wager || !usable(player) || !ready(wager, maximumPayout)) { player.displayClientMessage(Component.translatable("business.ore_casino.unavailable"), true); return null; } if (!CasinoWagers_neoforge.take(player.getInventory(), currency(), wager)) return null; bank += wager; wagers += wager; activeRound = UUID.randomUUID(); activePlayer = player.getUUID(); activeWager = wager; activeReserve = maximumPayout; activeWinProfitPercent = CasinoRuleSet_neoforge.validPercent(winProfitPercent); committedPayout = -1; pokerRound = false; pokerHolds = 0; cooldown = level.getGameTime() + ticks; changed(); return activeRound; }
    /**
     * Takes a second stake equal to the current wager. With a wager of 10, the new reserve is
     * computed from a gross of 40 on a stake of 20, and the free bank plus the old reserve plus
     * the extra 10 must cover it.
     */
    public boolean doubleWager(Player player, UUID round) { if (!usable(player) || !ownsRound(player, round)) return false; int extra = activeWager, newReserve = CasinoRuleSet_neoforge.payout(extra * 4, extra * 2, activeWinProfitPercent); if (bank + extra > CAPACITY || available() + activeReserve + extra < newReserve || !CasinoWagers_neoforge.take(player.getInventory(), currency(), extra)) return false; bank += extra; wagers += extra; activeWager *= 2; activeReserve = newReserve; changed(); return true; }
    private boolean ownsRound(Player player, UUID round) { return round != null && round.equals(activeRound) && player.getUUID().equals(activePlayer); }
    /**
     * The stake already sits in the bank, so settling only turns the payout into a claim for the
     * player; clearing the round then releases the reserve. A payout of 0 leaves no claim, yet it
     * still counts as a round.
     */
    public boolean finish(UUID round, int payout) { if (round == null || !round.equals(activeRound) || activePlayer == null || payout < 0 || payout > activeReserve) return false; if (payout > 0) claims.merge(activePlayer, payout, Integer::sum); payouts += payout; roundsPlayed++; biggestReturn=Math.max(biggestReturn,payout); recent.add(0,new RoundResult_neoforge(activePlayer,activeWager,payout)); if(recent.size()>64)recent.remove(recent.size()-1); clearRoundState(); changed(); return true; }
    /**
     * Restores every round field to its idle value, including committedPayout -1 and empty card
     * arrays.
     */
    private void clearRoundState() { activeRound = null; activePlayer = null; activeWager = 0; activeReserve = 0; activeWinProfitPercent = CasinoRuleSet_neoforge.DEFAULT_PROFIT_PERCENT; oreRound = false; oreEdge = 0; oreRevealed = 0; oreBoard = 0; oreMines = 0; pokerRound = false; pokerHolds = 0; committedPayout = -1; savedDealer = savedPlayer = savedDeck = new int[0]; deckIndex = 0; }
    // The saved hands must match the order in which cards were dealt from a full, duplicate-free deck
    private boolean validBlackjackCheckpoint(){if(savedDeck.length!=52||savedPlayer.length<2||savedDealer.length<2||savedPlayer.length>11||savedDealer.length>11||deckIndex!=savedPlayer.length+savedDealer.length)return false;long seen=0;for(int card:savedDeck){if(card<0||card>=52||(seen&(1L<<card))!=0)return false;seen|=1L<<card;}if(savedPlayer[0]!=savedDeck[0]||savedDealer[0]!=savedDeck[1]||savedPlayer[1]!=savedDeck[2]||savedDealer[1]!=savedDeck[3])return false;int drawn=4;for(int i=2;i<savedPlayer.length;i++){if(savedPlayer[i]!=savedDeck[drawn++])return false;}for(int i=2;i<savedDealer.length;i++){if(savedDealer[i]!=savedDeck[drawn++])return false;}return drawn==deckIndex;}
    /**
     * Decides by block type which checkpoint form is acceptable; any block type not listed falls
     * through to false, which makes recoverRound refund the stake.
     */
    private boolean validRecoveryCheckpoint(){
        boolean poker=getBlockState().is(OreCasinoMod_neoforge.POKER_MACHINE.get()),ore=getBlockState().is(OreCasinoMod_neoforge.ORE_HUNT_MACHINE.get());
        if(poker)return pokerRound&&!oreRound&&savedDealer.length==0&&savedDeck.length==52&&savedPlayer.length==5&&PokerRules_neoforge.validCheckpoint(Arrays.stream(savedDeck).boxed().toList(),deckIndex,Arrays.stream(savedPlayer).boxed().toList(),pokerHolds);
        // Ore Hunt recovery rebuilds the payout from the board, so a committed payout is not
        // accepted here.
        if(ore)return oreRound&&!pokerRound&&committedPayout<0&&OreHuntRules.valid(oreMines,oreBoard,oreRevealed);
        if(oreRound||pokerRound)return false;
        // Treasure Shuffle may only commit 0 or the payout for the maximum multiplier.
        if(getBlockState().is(OreCasinoMod_neoforge.TREASURE_SHUFFLE_MACHINE.get()))return(committedPayout==0||committedPayout==CasinoRuleSet_neoforge.payout(activeWager*TreasureShuffleRules_neoforge.MAX_MULTIPLIER,activeWager,activeWinProfitPercent))&&savedDeck.length==0&&savedPlayer.length==0&&savedDealer.length==0;
        // These games settle at once, so they recover only from a committed payout with no card
        // data.
        if(getBlockState().is(OreCasinoMod_neoforge.DICE_MACHINE.get())||getBlockState().is(OreCasinoMod_neoforge.BACCARAT_MACHINE.get())||getBlockState().is(OreCasinoMod_neoforge.SLOT_MACHINE.get())||getBlockState().is(OreCasinoMod_neoforge.ROULETTE_MACHINE.get())||getBlockState().is(OreCasinoMod_neoforge.DERBY_MACHINE.get()))return committedPayout>=0&&savedDeck.length==0&&savedPlayer.length==0&&savedDealer.length==0;
        // Blackjack recovers by replaying the dealer, so it requires that no payout was committed
        // and that the cards are consistent.
        return getBlockState().is(OreCasinoMod_neoforge.BLACKJACK_MACHINE.get())&&committedPayout<0&&validBlackjackCheckpoint();
    }
    /**
     * Pays as many owed items as fit in the inventory; the rest stays owed. For example, owed 100
     * with 64 given leaves a claim of 36.
     */
    public int collect(Player player) { if (!usable(player) || currency() == Items.AIR) return 0; int owed = owed(player); if (owed == 0) return 0; int given = CasinoWagers_neoforge.giveToInventory(player, currency(), owed); if (given == 0) return 0; bank -= given; if (given == owed) claims.remove(player.getUUID()); else claims.put(player.getUUID(), owed - given); changed(); return given; }
    /**
     * Trimmed to the requested amount, the room left under CAPACITY and the number the player
     * holds.
     */
    public int deposit(Player player, int amount) { if (!usable(player) || !canManage(player) || owner == null || currency() == Items.AIR) return 0; int actual = Math.min(Math.min(amount, CAPACITY - bank), CasinoWagers_neoforge.count(player.getInventory(), currency())); if (actual <= 0 || !CasinoWagers_neoforge.take(player.getInventory(), currency(), actual)) return 0; bank += actual; changed(); return actual; }
    /**
     * Capped at available(), so claims and the active reserve stay backed by the bank.
     */
    public int withdraw(Player player, int amount) { if (!usable(player) || !canManage(player) || currency() == Items.AIR) return 0; int actual = CasinoWagers_neoforge.giveToInventory(player, currency(), Math.min(amount, available())); bank -= actual; if (actual > 0) changed(); return actual; }
    public boolean toggle(Player player) { if (!usable(player) || !canManage(player) || owner == null) return false; open = !open; changed(); return true; }
    /**
     * The currency may only change on a closed, empty machine with no round. The current item's
     * index (0 if it is not listed) is stepped by direction, and all statistics and history reset
     * because they were counted in the old item.
     */
    public boolean changeCurrency(Player player, int direction) { if (!usable(player) || !canManage(player) || open || bank != 0 || activeRound != null) return false; int index = 0; for (int i = 0; i < CasinoWagers_neoforge.itemCount(); i++) if (CasinoWagers_neoforge.item(i) == currency()) index = i; currency = BuiltInRegistries.ITEM.getKey(CasinoWagers_neoforge.item(index + direction)); roundsPlayed=0; payouts=0; wagers=0; biggestReturn=0; recent.clear(); changed(); return true; }
    /**
     * Each limit is clamped against the other, so minimumBet never exceeds maximumBet.
     */
    public boolean changeLimit(Player player, boolean minimum, int direction) { if (!usable(player) || !canManage(player) || open || activeRound != null) return false; if (minimum) minimumBet = Math.max(0, Math.min(maximumBet, minimumBet + direction)); else maximumBet = Math.max(minimumBet, Math.min(CasinoWagers_neoforge.AMOUNTS.length - 1, maximumBet + direction)); changed(); return true; }
    /**
     * Moves ownership only; bank and claims stay with the machine.
     */
    public boolean transfer(Player actor, Player nextOwner) { if (!usable(actor) || !canManage(actor) || open || activeRound != null) return false; owner = nextOwner.getUUID(); ownerName = nextOwner.getGameProfile().getName(); changed(); return true; }
    /**
     * Lets an operator take an unowned machine through the same path as placing it.
     */
    public boolean claimLegacy(Player player) { if (!usable(player) || owner != null || !player.hasPermissions(2)) return false; assignPlacer(player); return true; }
    public boolean unclaim(Player player) { if (!usable(player) || !canManage(player) || open || bank != 0 || activeRound != null) return false; owner = null; ownerName = "Unclaimed"; changed(); return true; }
    /**
     * Blackjack checkpoint; a mismatched round is ignored silently rather than thrown, and only
     * setChanged is used so nothing is broadcast.
     */
    public void checkpoint(UUID round, List<Integer> deck, int index, List<Integer> hand, List<Integer> dealer) { if (round == null || !round.equals(activeRound)) return; savedDeck = deck.stream().mapToInt(Integer::intValue).toArray(); deckIndex = index; savedPlayer = hand.stream().mapToInt(Integer::intValue).toArray(); savedDealer = dealer.stream().mapToInt(Integer::intValue).toArray(); setChanged(); }
    // Settles an interrupted round from its checkpoint, or refunds the wager when the checkpoint is not trustworthy
    public void recoverRound() { if (activeRound == null || activePlayer == null) { if (activeRound != null || activePlayer != null) { clearRoundState(); open = false; changed(); } return; } if (!validRecoveryCheckpoint()) { finish(activeRound, Math.min(activeReserve, activeWager)); return; } if (committedPayout >= 0) { finish(activeRound, committedPayout <= activeReserve ? committedPayout : Math.min(activeReserve, activeWager)); return; } if (pokerRound) { int payout = PokerRules_neoforge.recoverPayout(Arrays.stream(savedDeck).boxed().toList(), deckIndex, Arrays.stream(savedPlayer).boxed().toList(), pokerHolds, activeWager); finish(activeRound, Math.min(activeReserve, adjustedRecoveryPayout(payout))); return; } if (oreRound) { int payout = OreHuntRules.valid(oreMines, oreBoard, oreRevealed) ? OreHuntRules.payout(activeWager, oreMines, Integer.bitCount(oreRevealed), oreEdge) : activeWager; finish(activeRound, Math.min(activeReserve, adjustedRecoveryPayout(payout))); return; } ArrayList<Integer> dealer = new ArrayList<>(); for (int card : savedDealer) dealer.add(card); while (BlackjackMachineMenu_neoforge.handTotal(dealer) < 17 && dealer.size() < 11 && deckIndex < savedDeck.length) dealer.add(savedDeck[deckIndex++]); int playerTotal = BlackjackMachineMenu_neoforge.handTotal(Arrays.stream(savedPlayer).boxed().toList()), dealerTotal = BlackjackMachineMenu_neoforge.handTotal(dealer); int payout = playerTotal > 21 ? 0 : dealerTotal > 21 || playerTotal > dealerTotal ? activeWager * 2 : playerTotal == dealerTotal ? activeWager : 0; finish(activeRound, Math.min(activeReserve, adjustedRecoveryPayout(payout))); }
    /**
     * recoverRound passes every gross payout it computes, except a committed one or a refund,
     * through here and then caps it by the reserve. Blackjack draws dealer cards until 17, 11
     * cards or the end of the deck: a player bust pays 0, a dealer bust or higher player total
     * pays twice the wager, and a tie returns the wager. For example, a wager of 10 with 20
     * against a dealer who busts gives a gross of 20.
     */
    private int adjustedRecoveryPayout(int gross){return CasinoRuleSet_neoforge.payout(Math.max(0,gross),activeWager,activeWinProfitPercent);}
    /**
     * A round whose id and player are only half set is cleared by recoverRound, which also closes
     * the machine. Otherwise the round is settled as soon as its player is offline, dead, out of
     * range, or not viewing this machine's menu for the same round id.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, CasinoMachineBlockEntity_neoforge machine) {machine.updateWorldPresentation(); if (machine.activeRound == null || machine.activePlayer == null) { if (machine.activeRound != null || machine.activePlayer != null) machine.recoverRound(); return; } var player = level.getPlayerByUUID(machine.activePlayer); boolean matching = player != null && player.isAlive() && machine.usable(player) && player.containerMenu instanceof CasinoBusinessMenu_neoforge menu && menu.machine() == machine && machine.activeRound.equals(menu.roundId()); if (!matching) machine.recoverRound(); }
    /**
     * Unlike a bare setChanged, this also sends a block update, so clients get a fresh public tag.
     */
    private void changed() { setChanged(); if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL); }
    /**
     * Round fields are written only while a round is active. On load, claims are capped in list
     * order by the bank, and the reserve by what remains: bank 100 with saved claims 70 and 50
     * loads as 70 and 30, so the reserve and wager become 0.
     */
    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) { super.saveAdditional(tag, registries); writeWorldFrame(tag); if (owner != null) tag.putUUID("Owner", owner); tag.putString("OwnerName", ownerName); tag.putString("Currency", currency.toString()); tag.putBoolean("Open", open); tag.putInt("MinimumBet", minimumBet); tag.putInt("MaximumBet", maximumBet); tag.putInt("Bank", bank); tag.putLong("Wagers", wagers); tag.putLong("Payouts", payouts); tag.putLong("RoundsPlayed", roundsPlayed); tag.putInt("BiggestReturn", biggestReturn); ListTag results = new ListTag(); for (RoundResult_neoforge entry : recent) { CompoundTag result = new CompoundTag(); result.putUUID("Player", entry.player()); result.putInt("Wager", entry.wager()); result.putInt("Payout", entry.payout()); results.add(result); } tag.put("RecentRounds", results); tag.putLong("Cooldown", cooldown); ListTag saved = new ListTag(); claims.forEach((id, amount) -> { CompoundTag nested = new CompoundTag(); nested.putUUID("Player", id); nested.putInt("Amount", amount); saved.add(nested); }); tag.put("Claims", saved); if (activeRound != null) { tag.putInt("CommittedPayout", committedPayout); tag.putBoolean("PokerRound", pokerRound); tag.putInt("PokerHolds", pokerHolds); tag.putBoolean("OreRound", oreRound); tag.putInt("OreMines", oreMines); tag.putInt("OreBoard", oreBoard); tag.putInt("OreRevealed", oreRevealed); tag.putInt("OreEdge", oreEdge); tag.putUUID("Round", activeRound); tag.putUUID("Player", activePlayer); tag.putInt("Wager", activeWager); tag.putInt("Reserve", activeReserve); if(activeWinProfitPercent!=CasinoRuleSet_neoforge.DEFAULT_PROFIT_PERCENT)tag.putInt("RoundProfitPercent",activeWinProfitPercent); tag.putIntArray("Deck", savedDeck); tag.putInt("DeckIndex", deckIndex); tag.putIntArray("Hand", savedPlayer); tag.putIntArray("Dealer", savedDealer); } }
    // Public client updates only carry ownership, lock state and the world frame; claims are capped by the stored bank
    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) { super.loadAdditional(tag, registries); owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null; ownerName = tag.contains("OwnerName") ? tag.getString("OwnerName") : "Unclaimed"; clientLocked=tag.getBoolean("Locked"); boolean publicUpdate=tag.getBoolean("Public"); readWorldFrame(tag,publicUpdate); if(publicUpdate)return; var loaded = ResourceLocation.tryParse(tag.getString("Currency")); if (loaded != null) currency = loaded; open = tag.getBoolean("Open"); minimumBet=Math.max(0,Math.min(3,tag.getInt("MinimumBet"))); maximumBet=Math.max(minimumBet,Math.min(3,tag.contains("MaximumBet")?tag.getInt("MaximumBet"):3)); bank = Math.max(0, Math.min(CAPACITY, tag.getInt("Bank"))); wagers = tag.getLong("Wagers"); payouts = tag.getLong("Payouts"); roundsPlayed=Math.max(0,tag.getLong("RoundsPlayed")); biggestReturn=Math.max(0,tag.getInt("BiggestReturn")); recent.clear(); ListTag savedResults=tag.getList("RecentRounds",Tag.TAG_COMPOUND); for(int i=0;i<Math.min(64,savedResults.size());i++){CompoundTag result=savedResults.getCompound(i);if(result.hasUUID("Player")&&result.getInt("Wager")>0&&result.getInt("Payout")>=0)recent.add(new RoundResult_neoforge(result.getUUID("Player"),result.getInt("Wager"),result.getInt("Payout")));} oreRound = tag.getBoolean("OreRound"); oreMines = tag.getInt("OreMines"); oreBoard = tag.getInt("OreBoard"); oreRevealed = tag.getInt("OreRevealed"); oreEdge = OreHuntRules.edge(tag.getInt("OreEdge")); cooldown = tag.getLong("Cooldown"); claims.clear(); ListTag saved = tag.getList("Claims", Tag.TAG_COMPOUND); int budget = bank; for (int i = 0; i < saved.size() && budget > 0; i++) { CompoundTag nested = saved.getCompound(i); if (nested.hasUUID("Player") && nested.getInt("Amount") > 0) { int amount = Math.min(budget, nested.getInt("Amount")); claims.merge(nested.getUUID("Player"), amount, Integer::sum); budget -= amount; } } activeRound = tag.hasUUID("Round") ? tag.getUUID("Round") : null; committedPayout=tag.contains("CommittedPayout")?Math.max(-1,tag.getInt("CommittedPayout")):-1; pokerRound = tag.getBoolean("PokerRound"); pokerHolds = tag.getInt("PokerHolds"); tableMenu=null; activePlayer = tag.hasUUID("Player") ? tag.getUUID("Player") : null; activeReserve = Math.min(budget, Math.max(0, tag.getInt("Reserve"))); activeWager = Math.min(activeReserve, Math.max(0, tag.getInt("Wager"))); activeWinProfitPercent=tag.contains("RoundProfitPercent")?CasinoRuleSet_neoforge.validPercent(tag.getInt("RoundProfitPercent")):CasinoRuleSet_neoforge.DEFAULT_PROFIT_PERCENT; savedDeck = tag.getIntArray("Deck"); deckIndex = tag.getInt("DeckIndex"); savedPlayer = tag.getIntArray("Hand"); savedDealer = tag.getIntArray("Dealer"); if (activeRound == null || activePlayer == null) { boolean malformedIdentity = tag.contains("Round") || tag.contains("Player"); clearRoundState(); if (malformedIdentity) open = false; } }
    /**
     * The update tag is marked Public, so loadAdditional on the client reads only owner, lock flag
     * and world frame. Locked is true while bank, a round or any claim would block breaking.
     */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries){CompoundTag tag=new CompoundTag();tag.putBoolean("Public",true);tag.putBoolean("Locked",bank>0||activeRound!=null||!claims.isEmpty());if(owner!=null)tag.putUUID("Owner",owner);tag.putString("OwnerName",ownerName);writeWorldFrame(tag);return tag;} @Override public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
}
