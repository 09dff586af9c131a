/*
 * Keeps the persistent business state of one casino table: owner, wager item, open flag, bet-limit
 * indices, bank, lifetime totals, per-player claims, and at most one active round with its reserve
 * and game checkpoint. A round moves through begin, then optional doubleWager and checkpoint
 * calls, then finish. Finish turns the payout into a claim that collect later pays out of the
 * bank. reserved() keeps the active reserve and all claims out of what can be withdrawn or staked
 * against. The static tick runs every tick: it refreshes the world presentation from the attached
 * table menu, and when the round's player no longer holds a matching menu it settles the round
 * through recoverRound. Full state is saved as one compound tag; clients get only the owner, a
 * lock flag and the presentation frame, marked Public so loading stops early.
 */
package com.obvarex.orecasino;

import com.obvarex.orecasino.menu.BlackjackMachineMenu;
import com.obvarex.orecasino.menu.CasinoBusinessMenu;
import com.obvarex.orecasino.menu.CasinoWagers;
import com.obvarex.orecasino.menu.TableSnapshot;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Saves one table's complete, authoritative business state. */
public final class CasinoMachineBlockEntity extends BlockEntity {
    /**
     * Turns the compound-tag codec into a map codec, so the tag built by writeLegacyFields is
     * stored as fields of the block entity's own saved data and read back as one tag.
     */
    private static final MapCodec<CompoundTag> LEGACY_FIELDS = MapCodec.assumeMapUnsafe(CompoundTag.CODEC);

    /**
     * Upper bound on bank. status and doubleWager reject stakes that would pass it, deposit
     * accepts at most the remaining room, and loading clamps the bank to it.
     */
    public static final int CAPACITY = 1_000_000;
    private UUID owner;
    private String ownerName = "Unclaimed";
    /**
     * Stored as a registry identifier and resolved on every currency() call. isOpen, collect,
     * deposit and withdraw treat a result of AIR as no usable currency.
     */
    private Identifier currency = BuiltInRegistries.ITEM.getKey(Items.EMERALD);
    private boolean open;
    /**
     * Both limits are indices into CasinoWagers.AMOUNTS, not item counts; betAllowed turns them
     * into amounts, and changeLimit keeps 0 <= minimumBet <= maximumBet <= last index.
     */
    private int minimumBet;
    private int maximumBet = CasinoWagers.AMOUNTS.length - 1;
    /**
     * Every item physically held by the table, including the active reserve and unpaid claims;
     * only available() may be withdrawn or staked against.
     */
    private int bank;
    /**
     * Lifetime totals used for profit(); changeCurrency resets them together with roundsPlayed,
     * biggestReturn and recent.
     */
    private long wagers;
    private long payouts;
    /**
     * The timeline owns the presentation payload and its timing; worldSnapshot is the same frame
     * decoded for rendering and is replaced only when a capture or load is accepted.
     */
    private final CasinoWorldTimeline worldTimeline = new CasinoWorldTimeline();
    private TableSnapshot worldSnapshot = TableSnapshot.EMPTY;

    /**
     * Cap on recent, enforced both when a round finishes and when the list is loaded.
     */
    private static final int PUBLIC_HISTORY = 64;
    private long roundsPlayed;
    private int biggestReturn;
    /**
     * Newest first: finish inserts at index 0 and drops the tail beyond PUBLIC_HISTORY.
     */
    private final ArrayList<RoundResult> recent = new ArrayList<>();
    /**
     * Game time before which status reports busy. begin sets it and nothing clears it, so it
     * outlasts the round it came from.
     */
    private long cooldown;
    /**
     * Items owed to each player and not yet collected. Insertion order is kept so saves list
     * claims in a stable order, which matters because loading fills claims from the bank in that
     * order; status refuses new rounds at 256 entries.
     */
    private final Map<UUID, Integer> claims = new LinkedHashMap<>();
    /**
     * activeRound and activePlayer are either both set or both cleared; tick, recoverRound and
     * readLegacyFields treat any other combination as broken and clear it.
     */
    private UUID activeRound;
    private UUID activePlayer;
    private int activeWager;
    /**
     * Maximum payout the round can still produce. reserved() holds it back, and finish and
     * checkpointCommitted reject payouts above it.
     */
    private int activeReserve;
    private int activeWinProfitPercent = CasinoRuleSet.DEFAULT_PROFIT_PERCENT;
    /**
     * Card checkpoint shared by blackjack and poker: the full deck order, how many cards have been
     * dealt, and the hands. These arrays are only ever replaced, never written into.
     */
    private int[] savedDeck = new int[0];
    private int deckIndex;
    private int[] savedPlayer = new int[0];
    private int[] savedDealer = new int[0];
    /**
     * Only meaningful on the client, where it mirrors the Locked flag of the update tag in place
     * of the bank and claims that are not synced.
     */
    private boolean clientLocked;
    /**
     * Ore Hunt checkpoint from checkpointOre; oreRevealed is treated as a bit set whose bit count
     * is the number of revealed tiles during recovery.
     */
    private boolean oreRound;
    private int oreMines;
    private int oreBoard;
    private int oreRevealed;
    private int oreEdge;
    /**
     * Poker flag and hold mask from checkpointPoker; begin clears them so a new round starts
     * without a stale poker checkpoint.
     */
    private boolean pokerRound;
    private int pokerHolds;
    // -1 means no authoritative result is ready yet; zero is a loss and must be recoverable.
    private int committedPayout = -1;
    /**
     * Server-side session that currently drives the world presentation. Only the first valid
     * session attaches, and it is dropped once it is no longer valid.
     */
    private CasinoBusinessMenu tableMenu;
    /**
     * Immutable history entry; payout is the gross amount returned, and 0 means the whole wager
     * was lost.
     */
    public record RoundResult(UUID player, int wager, int payout) {
    }

    /**
     * The world* accessors expose the presentation for rendering; all timing comes from
     * worldTimeline, measured against the level's game time.
     */
    public TableSnapshot worldSnapshot() {
        return worldSnapshot;
    }

    /**
     * partialTick is added so the elapsed time advances smoothly between game ticks while
     * rendering.
     */
    public float worldElapsed(float partialTick) {
        return worldTimeline.elapsed(worldTime(), partialTick);
    }

    public int worldDuration() {
        return worldTimeline.duration();
    }

    public int worldSequence() {
        return worldTimeline.sequence();
    }

    public int worldMotionCycle() {
        return worldTimeline.motionCycle();
    }

    public int worldMotionHint(int offset) {
        return worldTimeline.motionHint(offset);
    }

    public int worldOreRevealAge(int tile) {
        return worldTimeline.oreRevealAge(tile);
    }

    public int worldMotionDetail(int offset) {
        return worldTimeline.motionDetail(offset);
    }

    /**
     * Without a level the timeline is driven with time 0, so presentation calls stay usable before
     * the entity is placed in a world.
     */
    private long worldTime() {
        return level == null ? 0L : level.getGameTime();
    }

    private void captureWorldPresentation(CasinoBusinessMenu source) {
        captureWorldPresentation(source, false);
    }

    /**
     * Encodes the session's snapshot into the flat int payload the timeline stores and syncs;
     * closing marks the last frame of a session, so the timeline can keep showing it after the
     * menu goes away.
     */
    private void captureWorldPresentation(CasinoBusinessMenu source, boolean closing) {
        TableSnapshot target = source.tableSnapshot();
        // A closing session with a settled result is shown with its phase reset to 0.
        if (closing && target.result != 0 && (target.gameKind == 1 || target.gameKind == 3
                || target.gameKind == 4 || target.gameKind == 5 && target.phase == 1)) {
            // The values are copied out because TableSnapshot.of builds a new snapshot from a
            // plain array, and only the phase differs from the original.
            int[] values = new int[TableSnapshot.VALUE_COUNT];
            for (int i = 0; i < values.length; i++) {
                values[i] = target.value(i);
            }
            target = TableSnapshot.of(target.gameKind, 0, target.result, target.wager,
                    target.payout, target.currency, target.selection, values);
        }
        // Seven header fields followed by every visible value.
        int[] payload = new int[CasinoWorldTimeline.PAYLOAD_SIZE];
        payload[0] = target.gameKind;
        payload[1] = target.phase;
        payload[2] = target.result;
        payload[3] = target.wager;
        payload[4] = target.payout;
        // The currency is sent as its numeric registry id so the whole payload is ints;
        // readWorldFrame turns it back with byId.
        payload[5] = BuiltInRegistries.ITEM.getId(target.currency);
        payload[6] = target.selection;
        for (int i = 0; i < TableSnapshot.VALUE_COUNT; i++) {
            payload[7 + i] = target.value(i);
        }
        // Both paths pass the session's own sequence, elapsed and duration ticks, so the world
        // view stays in step with what the player sees in the menu.
        boolean changed = closing
                ? worldTimeline.captureClosed(payload, source.presentationSequence(),
                source.presentationElapsedTicks(), source.presentationDurationTicks(), worldTime())
                : worldTimeline.capture(payload, source.presentationSequence(),
                source.presentationElapsedTicks(), source.presentationDurationTicks(), worldTime());
        if (changed) {
            // The timeline decides whether the capture is a new event.
            worldSnapshot = target;
        }
    }

    /**
     * Called every tick from tick. An attached session that has become invalid freezes the
     * timeline at the current time, so the last frame stays in place instead of continuing to
     * animate.
     */
    private void updateWorldPresentation() {
        CasinoBusinessMenu source = tableMenu;
        if (source != null) {
            if (source.tableSessionValid()) {
                captureWorldPresentation(source);
            } else {
                worldTimeline.freeze(worldTime());
                tableMenu = null;
            }
        }
        // Clients are only sent a block update when the timeline reports a pending change, which
        // keeps per-tick packets off the network while nothing moves.
        if (worldTimeline.takeUpdate(worldTime())) {
            setChanged();
            if (level != null && !level.isClientSide()) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    /**
     * Shared by saving and by the client update tag, so both carry the same four keys that
     * readWorldFrame expects.
     */
    private void writeWorldFrame(CompoundTag output) {
        output.putIntArray("WorldFrame", worldTimeline.payload());
        output.putInt("WorldSequence", worldTimeline.sequence());
        output.putLong("WorldStarted", worldTimeline.started());
        output.putInt("WorldDuration", worldTimeline.duration());
    }

    /**
     * On a client update the server's start time is accepted as is. On a disk load the stored
     * start is ignored and the frame is restored against the current world time. Either way the
     * snapshot is rebuilt from the timeline's own payload, not the raw tag array.
     */
    private void readWorldFrame(CompoundTag input, boolean synchronizedUpdate) {
        int[] payload = input.getIntArray("WorldFrame").orElseGet(() -> new int[0]);
        int sequence = input.getIntOr("WorldSequence", 0);
        int duration = input.getIntOr("WorldDuration", 0);
        if (synchronizedUpdate) {
            worldTimeline.receive(payload, sequence, input.getLongOr("WorldStarted", 0L), duration);
        } else {
            worldTimeline.restore(payload, sequence, duration, worldTime());
        }
        payload = worldTimeline.payload();
        int[] values = new int[TableSnapshot.VALUE_COUNT];
        System.arraycopy(payload, 7, values, 0, values.length);
        worldSnapshot = TableSnapshot.of(payload[0], payload[1], payload[2], payload[3],
                payload[4], BuiltInRegistries.ITEM.byId(payload[5]), payload[6], values);
    }

    public long roundsPlayed() {
        return roundsPlayed;
    }

    public int biggestReturn() {
        return biggestReturn;
    }

    /**
     * Stale sessions are cleared lazily here, so callers never get a menu whose session has ended.
     */
    public CasinoBusinessMenu tableMenu() {
        if (tableMenu != null && !tableMenu.tableSessionValid()) {
            tableMenu = null;
        }
        return tableMenu;
    }

    /**
     * Server only, and only for a menu bound to this machine. While a valid session is attached,
     * further menus are ignored and do not take over the world presentation.
     */
    public void attachTableMenu(CasinoBusinessMenu menu) {
        if (level == null || level.isClientSide() || menu.machine() != this) {
            return;
        }
        if (tableMenu() == null) {
            tableMenu = menu;
            // A fresh session clears the shown snapshot when the timeline starts over.
            if (worldTimeline.beginSession(worldTime())) {
                worldSnapshot = TableSnapshot.EMPTY;
            }
        }
    }
    /**
     * Only the attached menu can release; its final frame is captured as a closing frame before
     * the reference is dropped.
     */
    public void releaseTableMenu(CasinoBusinessMenu menu) {
        if (tableMenu == menu) {
            captureWorldPresentation(menu, true);
            tableMenu = null;
        }
    }

    /**
     * Records the final payout before finish is called, so a round interrupted at this point pays
     * exactly this amount on recovery. With reserve 20, a payout of 25 or -1 throws instead of
     * being stored.
     */
    public void checkpointCommitted(UUID round, int payout) {
        if (round == null || !round.equals(activeRound) || payout < 0 || payout > activeReserve) {
            throw new IllegalArgumentException("Invalid committed casino payout");
        }
        committedPayout = payout;
        setChanged();
    }

    /**
     * Unlike the blackjack checkpoint this throws on a stale round or invalid cards, and it also
     * marks the round as poker so validRecoveryCheckpoint takes the poker path.
     */
    public void checkpointPoker(UUID round, java.util.List<Integer> deck, int index,
                                java.util.List<Integer> hand, int holds) {
        if (round == null || !round.equals(activeRound)
                || !PokerRules.validCheckpoint(deck, index, hand, holds)) {
            throw new IllegalArgumentException("Invalid poker checkpoint");
        }
        pokerRound = true;
        pokerHolds = holds;
        savedDeck = deck.stream().mapToInt(Integer::intValue).toArray();
        deckIndex = index;
        savedPlayer = hand.stream().mapToInt(Integer::intValue).toArray();
        setChanged();
    }

    /** Returns up to eight recent settled rounds of the given player. */
    public java.util.List<RoundResult> history(UUID player) {
        // Because recent is newest first, the eight entries are the player's latest eight; entries
        // always have a non-null player, since finish and loading both require one.
        return recent.stream().filter(round -> round.player().equals(player))
                .limit(8).toList();
    }

    /**
     * The edge value is normalized through OreHuntRules.edge, the same way loading normalizes it,
     * before it is stored.
     */
    public void checkpointOre(UUID round, int mines, int board, int revealed, int edge) {
        if (round == null || !round.equals(activeRound) || !OreHuntRules.valid(mines, board, revealed)) {
            throw new IllegalArgumentException("Invalid Ore Hunt checkpoint");
        }
        oreRound = true;
        oreMines = mines;
        oreBoard = board;
        oreRevealed = revealed;
        oreEdge = OreHuntRules.edge(edge);
        setChanged();
    }

    public CasinoMachineBlockEntity(BlockPos pos, BlockState state) { super(OreCasinoMod.MACHINE_ENTITY, pos, state); }

    /** Claims an unowned table for the given player. */
    public void assignPlacer(Player player) {
        // Only runs on the server and only while no one owns the table, so placing or claiming
        // never takes over an owned table.
        if (owner != null || level == null || level.isClientSide()) return;
        // Only an empty table whose currency is no longer allowed switches to the first wager item.
        if (bank == 0 && claims.isEmpty() && activeRound == null && !CasinoBalanceConfig.allowsWagerItem(currency())) {
            currency = BuiltInRegistries.ITEM.getKey(CasinoBalanceConfig.wagerItem(0));
        }
        // changed() both marks the entity dirty and pushes the new owner name to clients through
        // the update tag.
        owner = player.getUUID();
        ownerName = player.getGameProfile().name();
        changed();
    }

    /** True only for the owner or the server's gamemaster exception. */
    public boolean canManage(Player player) {
        // Gamemaster permission lets operators manage any table, including one with no owner,
        // where the UUID comparison fails.
        return player.getUUID().equals(owner) || player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    /** Re-checks reach, liveness, and dimension on the server at interaction time. */
    public boolean usable(Player player) {
        // Distance is compared squared, so 64 allows the player to be up to 8 blocks from the
        // block's center. The getBlockEntity check rejects a stale reference after the block was
        // replaced.
        return level != null && !level.isClientSide() && !isRemoved() && player.isAlive()
                && !player.isSpectator() && level.getBlockEntity(worldPosition) == this
                && player.level() == level && player.distanceToSqr(worldPosition.getCenter()) <= 64;
    }

    public boolean canBreak(Player player) {
        // The client cannot see bank or claims, so it relies on the synced lock flag. The server
        // checks the real bank, claims and active round, which is the same condition getUpdateTag
        // sends as Locked.
        boolean empty = level != null && level.isClientSide()
                ? !clientLocked : bank == 0 && claims.isEmpty() && activeRound == null;
        // An unowned table can be broken only by a gamemaster; an owned one by its owner or a
        // gamemaster.
        return empty && (canManage(player)
                || (owner == null && player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)));
    }

    public Item currency() {
        return BuiltInRegistries.ITEM.getValue(currency);
    }

    public String ownerName() {
        return ownerName;
    }

    public UUID owner() {
        return owner;
    }

    public int bank() {
        return bank;
    }

    public long wagers() {
        return wagers;
    }

    public long payouts() {
        return payouts;
    }

    public long profit() {
        // Can be negative when more has been paid out than wagered over the table's lifetime.
        return wagers - payouts;
    }

    public boolean isOpen() {
        // An open flag alone is not enough: unowned tables or tables whose currency resolves to
        // AIR report closed, so status returns 1 for them.
        return open && owner != null && currency() != Items.AIR;
    }

    public int minimumBet() {
        return minimumBet;
    }

    public int maximumBet() {
        return maximumBet;
    }

    public UUID activeRound() {
        return activeRound;
    }

    public int activeWinProfitPercent() {
        return activeWinProfitPercent;
    }

    public int owed(Player player) {
        return claims.getOrDefault(player.getUUID(), 0);
    }

    public int reserved() {
        // Example: reserve 40 plus claims of 10 and 5 gives 55; with a bank of 100, available() is
        // 45.
        return activeReserve + claims.values().stream().mapToInt(Integer::intValue).sum();
    }

    public int available() {
        return bank - reserved();
    }

    public boolean betAllowed(int wager) {
        // The wager must be exactly one of the listed amounts and lie between the amounts at the
        // minimum and maximum indices, so an in-range value that is not listed is refused.
        return Arrays.stream(CasinoWagers.AMOUNTS).anyMatch(value -> value == wager)
                && wager >= CasinoWagers.amount(minimumBet) && wager <= CasinoWagers.amount(maximumBet);
    }

    public boolean ready(int wager, int maximumPayout) {
        return status(wager, maximumPayout) == 0;
    }

    /** Returns 0 ready, 1 closed, 2 busy or cooling down, 3 limit, 4 reserve, 5 holdings. */
    public int status(int wager, int maximumPayout) {
        // Checks run in this order and the first failure decides the code, so a closed table
        // reports 1 even while it is also busy.
        if (!isOpen()) return 1;
        if (activeRound != null || level == null || level.getGameTime() < cooldown) return 2;
        if (!betAllowed(wager)) return 3;
        // The wager is added because it joins the bank once taken. Example: available 30, wager
        // 10, maximum payout 40 passes; a maximum payout of 41 returns 4.
        if (available() + wager < maximumPayout) return 4;
        if (bank + wager > CAPACITY || claims.size() >= 256) return 5;        return 0;
    }

    public UUID begin(Player player, int wager, int maximumPayout, int cooldownTicks) {
        return begin(player, wager, maximumPayout, cooldownTicks, CasinoRuleSet.DEFAULT_PROFIT_PERCENT);
    }

    /**
     * On success the stake moves from the inventory into the bank and the full maximumPayout is
     * reserved. The cooldown counts from the start of the round, not its end.
     */
    public UUID begin(Player player, int wager, int maximumPayout, int cooldownTicks, int winProfitPercent) {
        if (maximumPayout < wager || !usable(player) || !ready(wager, maximumPayout)) {
            player.sendOverlayMessage(Component.translatable("business.ore_casino.unavailable"));
            return null;
        }
        // A failed take returns null without the overlay message, and no state has changed yet.
        if (!CasinoWagers.take(player.getInventory(), currency(), wager)) return null;
        bank += wager;
        wagers += wager;
        activeRound = UUID.randomUUID();
        activePlayer = player.getUUID();
        activeWager = wager;
        activeReserve = maximumPayout;
        activeWinProfitPercent = CasinoRuleSet.validPercent(winProfitPercent);
        // Resetting the committed payout means a result left over from an earlier round can never
        // settle this one.
        committedPayout = -1;
        pokerRound = false;
        pokerHolds = 0;
        cooldown = level.getGameTime() + cooldownTicks;
        changed();
        return activeRound;
    }

    public boolean doubleWager(Player player, UUID round) {
        // Only the round's own player may double, and only while still able to use the table.
        if (!usable(player) || !ownsRound(player, round)) return false;
        int additional = activeWager;
        // The reserve must cover the doubled stake's best outcome before the double is accepted.
        int updatedReserve = CasinoRuleSet.payout(additional * 4,
                additional * 2, activeWinProfitPercent);
        if (bank + additional > CAPACITY
                || available() + activeReserve + additional < updatedReserve
                || !CasinoWagers.take(player.getInventory(), currency(), additional)) return false;
        bank += additional;
        wagers += additional;
        // The stake is doubled in place and the reserve replaced, so the round keeps one combined
        // wager and reserve.
        activeWager *= 2;
        activeReserve = updatedReserve;
        changed();
        return true;
    }

    private boolean ownsRound(Player player, UUID round) {
        return round != null && round.equals(activeRound) && player.getUUID().equals(activePlayer);
    }

    /**
     * Ends the active round. A positive payout becomes a claim for the player instead of being
     * handed over, and an invalid round or a payout outside 0..activeReserve returns false with
     * nothing changed.
     */
    public boolean finish(UUID round, int payout) {
        if (round == null || !round.equals(activeRound) || activePlayer == null
                || payout < 0 || payout > activeReserve) return false;
        // Claims for the same player add up across rounds; a payout of 0 leaves no claim entry.
        if (payout > 0) claims.merge(activePlayer, payout, Integer::sum);
        payouts += payout;
        roundsPlayed++;
        biggestReturn = Math.max(biggestReturn, payout);
        recent.add(0, new RoundResult(activePlayer, activeWager, payout));
        if (recent.size() > PUBLIC_HISTORY) recent.remove(recent.size() - 1);
        clearRoundState();
        changed();
        return true;
    }

    /**
     * Clears only per-round state; bank, claims, cooldown and statistics are untouched, so the
     * released reserve simply becomes available again.
     */
    private void clearRoundState() {
        activeRound = null;
        activePlayer = null;
        activeWager = 0;
        activeReserve = 0;
        activeWinProfitPercent = CasinoRuleSet.DEFAULT_PROFIT_PERCENT;
        oreRound = false;
        oreEdge = 0;
        oreRevealed = 0;
        oreBoard = 0;
        oreMines = 0;
        pokerRound = false;
        pokerHolds = 0;
        committedPayout = -1;
        savedDealer = savedPlayer = savedDeck = new int[0];
        deckIndex = 0;
    }

    /**
     * Checks a blackjack deal against the recorded deck. The deck holds 52 distinct cards 0..51,
     * tracked as bits of a long. Cards are dealt player, dealer, player, dealer, then the player's
     * extra cards, then the dealer's. Example: player 3 cards and dealer 2 needs deckIndex 5 and
     * player[2] == deck[4].
     */
    private boolean validBlackjackCheckpoint() {
        if (savedDeck.length != 52 || savedPlayer.length < 2 || savedDealer.length < 2
                || savedPlayer.length > 11 || savedDealer.length > 11
                || deckIndex != savedPlayer.length + savedDealer.length) return false;
        long used = 0;
        for (int card : savedDeck) {
            if (card < 0 || card >= 52 || (used & (1L << card)) != 0) return false;
            used |= 1L << card;
        }
        if (savedPlayer[0] != savedDeck[0] || savedDealer[0] != savedDeck[1]
                || savedPlayer[1] != savedDeck[2] || savedDealer[1] != savedDeck[3]) return false;
        int next = 4;
        for (int i = 2; i < savedPlayer.length; i++) if (savedPlayer[i] != savedDeck[next++]) return false;
        for (int i = 2; i < savedDealer.length; i++) if (savedDealer[i] != savedDeck[next++]) return false;
        return next == deckIndex;
    }

    /**
     * The checkpoint accepted depends on the block type. Poker and Ore Hunt need their own flags.
     * Treasure Shuffle needs a committed result of 0 or the maximum win. Dice, baccarat, slot,
     * roulette and derby need any committed result. Blackjack needs no committed result and a
     * valid deal. Any other block fails.
     */
    private boolean validRecoveryCheckpoint() {
        boolean pokerMachine = getBlockState().is(OreCasinoMod.POKER_MACHINE);
        boolean oreMachine = getBlockState().is(OreCasinoMod.ORE_HUNT_MACHINE);
        if (pokerMachine) {
            return pokerRound && !oreRound && savedDealer.length == 0 && savedDeck.length == 52
                    && savedPlayer.length == 5 && PokerRules.validCheckpoint(
                    Arrays.stream(savedDeck).boxed().toList(), deckIndex,
                    Arrays.stream(savedPlayer).boxed().toList(), pokerHolds);
        }
        if (oreMachine) {
            return oreRound && !pokerRound && committedPayout < 0
                    && OreHuntRules.valid(oreMines, oreBoard, oreRevealed);
        }
        // A poker or ore flag on any other machine type does not match the table and is rejected.
        if (oreRound || pokerRound) {
            return false;
        }
        if (getBlockState().is(OreCasinoMod.TREASURE_SHUFFLE_MACHINE)) {
            return (committedPayout == 0
                    || committedPayout == CasinoRuleSet.payout(activeWager * TreasureShuffleRules.MAX_MULTIPLIER, activeWager,
                    activeWinProfitPercent))
                    && savedDeck.length == 0 && savedPlayer.length == 0 && savedDealer.length == 0;
        }
        if (getBlockState().is(OreCasinoMod.DICE_MACHINE)
                || getBlockState().is(OreCasinoMod.BACCARAT_MACHINE)
                || getBlockState().is(OreCasinoMod.SLOT_MACHINE)
                || getBlockState().is(OreCasinoMod.ROULETTE_MACHINE)
                || getBlockState().is(OreCasinoMod.DERBY_MACHINE)) {
            return committedPayout >= 0 && savedDeck.length == 0
                    && savedPlayer.length == 0 && savedDealer.length == 0;
        }
        return getBlockState().is(OreCasinoMod.BLACKJACK_MACHINE)
                && committedPayout < 0 && validBlackjackCheckpoint();
    }

    /**
     * Pays the caller's claim from the bank into their inventory, as much as fits. Example: owed
     * 100 with room for 64 pays 64 and leaves a claim of 36.
     */
    public int collect(Player player) {
        if (!usable(player) || currency() == Items.AIR) return 0;
        int owed = owed(player);
        if (owed == 0) return 0;
        int payout = CasinoWagers.giveToInventory(player, currency(), owed);
        if (payout == 0) return 0; // Leave the exact claim untouched while capacity is full.
        bank -= payout;
        if (payout == owed) claims.remove(player.getUUID());
        else claims.put(player.getUUID(), owed - payout);
        changed();
        return payout;
    }

    public int deposit(Player player, int amount) {
        if (!usable(player) || !canManage(player) || owner == null || currency() == Items.AIR) return 0;
        // Limited by the request, the room left under CAPACITY and what the player carries.
        // Example: bank 999,990, request 50, carrying 30 accepts 10.
        int accepted = Math.min(Math.min(amount, CAPACITY - bank), CasinoWagers.count(player.getInventory(), currency()));
        if (accepted <= 0 || !CasinoWagers.take(player.getInventory(), currency(), accepted)) return 0;
        bank += accepted;
        changed();
        return accepted;
    }

    public int withdraw(Player player, int amount) {
        if (!usable(player) || !canManage(player) || currency() == Items.AIR) return 0;
        // Bounded by available(), so the reserve and all claims stay in the bank. Only what
        // actually reached the inventory is removed from the bank.
        int actual = CasinoWagers.giveToInventory(player, currency(), Math.min(amount, available()));
        
        bank -= actual;
        if (actual > 0) changed();
        return actual;
    }

    public boolean toggle(Player player) {
        if (!usable(player) || !canManage(player) || owner == null) return false;
        // No running round blocks this, so closing a table leaves an active round to finish
        // normally.
        open = !open;
        changed();
        return true;
    }

    public boolean changeCurrency(Player player, int direction) {
        // Only a closed, empty table without a round may switch items, so no stock is ever counted
        // in two currencies.
        if (!usable(player) || !canManage(player) || open || bank != 0 || activeRound != null) return false;
        int index = 0;
        // Finds the current item's index; if it is not listed, index stays 0 and the step is taken
        // from the first item.
        for (int i = 0; i < CasinoWagers.itemCount(); i++) if (CasinoWagers.item(i) == currency()) index = i;
        currency = BuiltInRegistries.ITEM.getKey(CasinoWagers.item(index + direction));
        // Statistics are measured in the old item, so they are cleared together with the history.
        roundsPlayed = payouts = wagers = 0;
        biggestReturn = 0;
        recent.clear();
        changed();
        return true;
    }

    public boolean changeLimit(Player player, boolean minimum, int direction) {
        if (!usable(player) || !canManage(player) || open || activeRound != null) return false;
        // Each limit moves one step and is clamped against the other. Example: minimum 2 and
        // maximum 2 stay at 2 when the minimum is raised.
        if (minimum) minimumBet = Math.max(0, Math.min(maximumBet, minimumBet + direction));
        else maximumBet = Math.max(minimumBet, Math.min(CasinoWagers.AMOUNTS.length - 1, maximumBet + direction));
        changed();
        return true;
    }

    public boolean transfer(Player actor, Player nextOwner) {
        // Ownership moves with the bank and claims intact; the table must be closed and idle, but
        // the new owner's position is not checked.
        if (!usable(actor) || !canManage(actor) || open || activeRound != null) return false;
        owner = nextOwner.getUUID();
        ownerName = nextOwner.getGameProfile().name();
        changed();
        return true;
    }

    public boolean claimLegacy(Player player) {
        // Lets an operator take an unowned table. assignPlacer applies the same currency reset as
        // placing it.
        if (!usable(player) || owner != null || !player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) return false;
        assignPlacer(player);
        return true;
    }

    /** Return the table to its fresh, placeable state once nothing remains invested. */
    public boolean unclaim(Player player) {
        // Claims are not checked separately here; the bank != 0 test refuses while any paid-in
        // items remain.
        if (!usable(player) || !canManage(player) || open || bank != 0 || activeRound != null) return false;
        owner = null;
        ownerName = "Unclaimed";
        changed();
        return true;
    }

    /**
     * Blackjack checkpoint. A stale round is silently ignored, and nothing is validated here;
     * validBlackjackCheckpoint checks the data only when recovery needs it.
     */
    public void checkpoint(UUID round, java.util.List<Integer> deck, int index,
                           java.util.List<Integer> hand, java.util.List<Integer> dealer) {
        if (round == null || !round.equals(activeRound)) return;
        savedDeck = deck.stream().mapToInt(Integer::intValue).toArray();
        deckIndex = index;
        savedPlayer = hand.stream().mapToInt(Integer::intValue).toArray();
        savedDealer = dealer.stream().mapToInt(Integer::intValue).toArray();
        setChanged();
    }

    /**
     * Settles the active round without the player. The order is: broken identity clears and
     * closes; an unusable checkpoint refunds the stake; a committed result pays that amount;
     * otherwise the poker, ore or blackjack result is computed. Every payout is capped at
     * activeReserve, so finish never rejects it.
     */
    public void recoverRound() {
        if (activeRound == null || activePlayer == null) {
            // A half-set identity cannot be settled, so the round is dropped and the table closed
            // until its owner reopens it.
            if (activeRound != null || activePlayer != null) {
                clearRoundState();
                open = false;
                changed();
            }
            return;
        }
        if (!validRecoveryCheckpoint()) {
            // Without a trustworthy checkpoint the stake is refunded within the reserve.
            finish(activeRound, Math.min(activeReserve, activeWager));
            return;
        }
        if (committedPayout >= 0) {
            // Committed results are paid as recorded, without the profit-percent adjustment
            // applied to the computed cases below.
            finish(activeRound, committedPayout <= activeReserve
                    ? committedPayout : Math.min(activeReserve, activeWager));
            return;
        }
        if (pokerRound) {
            int payout = PokerRules.recoverPayout(
                    Arrays.stream(savedDeck).boxed().toList(), deckIndex,
                    Arrays.stream(savedPlayer).boxed().toList(), pokerHolds, activeWager);
            finish(activeRound, Math.min(activeReserve, adjustedRecoveryPayout(payout)));
            return;
        }
        if (oreRound) {
            int payout = OreHuntRules.valid(oreMines, oreBoard, oreRevealed)
                    ? OreHuntRules.payout(activeWager, oreMines,
                    Integer.bitCount(oreRevealed), oreEdge) : activeWager;
            finish(activeRound, Math.min(activeReserve,
                    adjustedRecoveryPayout(payout)));
            return;
        }
        // Blackjack: the dealer draws to 17 from the saved deck, then the hands are compared.
        java.util.ArrayList<Integer> dealer = new java.util.ArrayList<>();
        for (int card : savedDealer) dealer.add(card);
        // The dealer stops at 11 cards or when the deck runs out, so a short deck cannot loop
        // forever; deckIndex advances but is reset by finish.
        while (BlackjackMachineMenu.handTotal(dealer) < 17 && dealer.size() < 11
                && deckIndex < savedDeck.length) {
            dealer.add(savedDeck[deckIndex++]);
        }
        int player = BlackjackMachineMenu.handTotal(Arrays.stream(savedPlayer).boxed().toList());
        int house = BlackjackMachineMenu.handTotal(dealer);
        // Example: player 19 against dealer 17 returns 2 x wager; 18 against 18 returns the wager;
        // a player above 21 gets 0; dealer 23 against player 20 returns 2 x wager.
        int payout = player > 21 ? 0 : house <= 21 && player <= house
                ? (player == house ? activeWager : 0) : activeWager * 2;
        finish(activeRound, Math.min(activeReserve, adjustedRecoveryPayout(payout)));
    }

    /**
     * Applies the round's profit percent to a gross result through CasinoRuleSet.payout, with
     * negative input treated as 0, so recovered wins match the odds the round started with.
     */
    private int adjustedRecoveryPayout(int baseGross) {
        return CasinoRuleSet.payout(Math.max(0, baseGross), activeWager,
                activeWinProfitPercent);
    }

    /**
     * The round stays live only while its player is present, alive, able to use the table, and has
     * this machine's menu open for the same round; anything else, such as logging out or closing
     * the menu, settles it through recoverRound.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, CasinoMachineBlockEntity machine) {
        machine.updateWorldPresentation();
        if (machine.activeRound != null && machine.activePlayer != null) {
            Player player = level.getPlayerByUUID(machine.activePlayer);
            boolean valid = player != null && player.isAlive() && machine.usable(player)
                    && player.containerMenu instanceof CasinoBusinessMenu menu
                    && menu.machine() == machine && machine.activeRound.equals(menu.roundId());
            if (!valid) {
                machine.recoverRound();
            }
        } else if (machine.activeRound != null || machine.activePlayer != null) {
            // A round with only one identity field is not a legitimate state and
            // must not be left as a permanent busy lock.
            machine.recoverRound();
        }
    }

    /**
     * Also pushes a block update, so clients refresh owner, lock flag and frame. Checkpoints use
     * plain setChanged because none of their data is sent to clients.
     */
    private void changed() {
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    /**
     * Round fields are written only while a round is active, and the profit percent only when it
     * differs from the default, so the reader must supply defaults for missing keys.
     */
    private void writeLegacyFields(CompoundTag output) {
        writeWorldFrame(output);
        if (owner != null) output.store("Owner", UUIDUtil.CODEC, owner);
        output.putString("OwnerName", ownerName);
        output.putString("Currency", currency.toString());
        output.putBoolean("Open", open);
        output.putInt("MinimumBet", minimumBet);
        output.putInt("MaximumBet", maximumBet);
        output.putInt("Bank", bank);
        output.putLong("Wagers", wagers);
        output.putLong("Payouts", payouts);
        output.putLong("RoundsPlayed", roundsPlayed);
        output.putInt("BiggestReturn", biggestReturn);
        ListTag history = new ListTag();
        for (RoundResult round : recent) {
            CompoundTag entry = new CompoundTag();
            entry.store("Player", UUIDUtil.CODEC, round.player());
            entry.putInt("Wager", round.wager());
            entry.putInt("Payout", round.payout());
            history.add(entry);
        }
        output.put("RecentRounds", history);
        output.putLong("Cooldown", cooldown);
        ListTag storedClaims = new ListTag();
        claims.forEach((uuid, amount) -> {
            CompoundTag entry = new CompoundTag();
            entry.store("Player", UUIDUtil.CODEC, uuid);
            entry.putInt("Amount", amount);
            storedClaims.add(entry);
        });
        output.put("Claims", storedClaims);
        if (activeRound != null) {
            output.putInt("CommittedPayout", committedPayout);
            output.putBoolean("PokerRound", pokerRound);
            output.putInt("PokerHolds", pokerHolds);
            output.putBoolean("OreRound", oreRound);
            output.putInt("OreMines", oreMines);
            output.putInt("OreBoard", oreBoard);
            output.putInt("OreRevealed", oreRevealed);
            output.putInt("OreEdge", oreEdge);
            output.store("Round", UUIDUtil.CODEC, activeRound);
            output.store("Player", UUIDUtil.CODEC, activePlayer);
            output.putInt("Wager", activeWager);
            output.putInt("Reserve", activeReserve);
            if (activeWinProfitPercent != CasinoRuleSet.DEFAULT_PROFIT_PERCENT) {
                output.putInt("RoundProfitPercent", activeWinProfitPercent);
            }
            output.putIntArray("Deck", savedDeck);
            output.putInt("DeckIndex", deckIndex);
            output.putIntArray("Hand", savedPlayer);
            output.putIntArray("Dealer", savedDealer);
        }
    }

    /**
     * Reads both disk saves and client update tags. Owner, name, lock flag and world frame apply
     * to both; an update tag marked Public stops before the business fields, which it never
     * carries.
     */
    private void readLegacyFields(CompoundTag input) {
        owner = input.read("Owner", UUIDUtil.CODEC).orElse(null);
        // A missing name means the table was never claimed; a present but unreadable one becomes
        // the empty string.
        ownerName = input.contains("OwnerName") ? input.getStringOr("OwnerName", "") : "Unclaimed";
        // Only update tags write Locked, so after a disk load the flag is false and the server's
        // real checks apply.
        clientLocked = input.getBooleanOr("Locked", false);
        boolean synchronizedUpdate = input.getBooleanOr("Public", false);
        readWorldFrame(input, synchronizedUpdate);
        if (synchronizedUpdate) return;

        Identifier item = Identifier.tryParse(input.getStringOr("Currency", ""));
        if (item != null) currency = item;
        open = input.getBooleanOr("Open", false);
        // Limit indices are clamped to 0..3 when loaded, with the maximum defaulting to 3 and
        // never below the minimum.
        minimumBet = Math.max(0, Math.min(3, input.getIntOr("MinimumBet", 0)));
        maximumBet = Math.max(minimumBet, Math.min(3, input.contains("MaximumBet")
                ? input.getIntOr("MaximumBet", 0) : 3));
        bank = Math.max(0, Math.min(CAPACITY, input.getIntOr("Bank", 0)));
        wagers = input.getLongOr("Wagers", 0L);
        payouts = input.getLongOr("Payouts", 0L);
        roundsPlayed = Math.max(0L, input.getLongOr("RoundsPlayed", 0L));
        biggestReturn = Math.max(0, input.getIntOr("BiggestReturn", 0));
        recent.clear();
        ListTag history = input.getListOrEmpty("RecentRounds");
        // Only the first 64 stored entries are read, and invalid ones among them still count
        // toward that limit.
        for (int i = 0; i < Math.min(PUBLIC_HISTORY, history.size()); i++) {
            CompoundTag entry = history.getCompoundOrEmpty(i);
            if (entry.read("Player", UUIDUtil.CODEC).isEmpty() || entry.getIntOr("Wager", 0) <= 0
                    || entry.getIntOr("Payout", 0) < 0) continue;
            recent.add(new RoundResult(entry.read("Player", UUIDUtil.CODEC).orElseThrow(),
                    entry.getIntOr("Wager", 0), entry.getIntOr("Payout", 0)));
        }
        oreRound = input.getBooleanOr("OreRound", false);
        oreMines = input.getIntOr("OreMines", 0);
        oreBoard = input.getIntOr("OreBoard", 0);
        oreRevealed = input.getIntOr("OreRevealed", 0);
        oreEdge = OreHuntRules.edge(input.getIntOr("OreEdge", 0));
        cooldown = input.getLongOr("Cooldown", 0L);
        claims.clear();
        ListTag saved = input.getListOrEmpty("Claims");
        // Claims are rebuilt from the bank in saved order and stop when it runs out, so their sum
        // never exceeds the bank. Example: bank 50 with claims 30 and 40 loads as 30 and 20.
        int remaining = bank;
        for (int i = 0; i < saved.size() && remaining > 0; i++) {
            CompoundTag entry = saved.getCompoundOrEmpty(i);
            if (entry.read("Player", UUIDUtil.CODEC).isEmpty() || entry.getIntOr("Amount", 0) <= 0) continue;
            int amount = Math.min(remaining, entry.getIntOr("Amount", 0));
            claims.merge(entry.read("Player", UUIDUtil.CODEC).orElseThrow(), amount, Integer::sum);
            remaining -= amount;
        }
        activeRound = input.read("Round", UUIDUtil.CODEC).orElse(null);
        // A missing value means no committed result.
        committedPayout = input.contains("CommittedPayout")
                ? Math.max(-1, input.getIntOr("CommittedPayout", 0)) : -1;
        pokerRound = input.getBooleanOr("PokerRound", false);
        pokerHolds = input.getIntOr("PokerHolds", 0);
        // Menu sessions do not survive a load, so no session drives the presentation until a new
        // menu attaches.
        tableMenu = null;
        activePlayer = input.read("Player", UUIDUtil.CODEC).orElse(null);
        // The reserve is limited to the bank left after claims, and the wager to the reserve.
        // Example: bank 50 with claims of 30 leaves 20, so a saved reserve of 40 loads as 20.
        activeReserve = Math.min(remaining, Math.max(0, input.getIntOr("Reserve", 0)));
        activeWager = Math.min(activeReserve, Math.max(0, input.getIntOr("Wager", 0)));
        // A missing value recovers to the default of 100 percent.
        activeWinProfitPercent = input.contains("RoundProfitPercent")
                ? CasinoRuleSet.validPercent(input.getIntOr("RoundProfitPercent", 0))
                : CasinoRuleSet.DEFAULT_PROFIT_PERCENT;
        savedDeck = input.getIntArray("Deck").orElseGet(() -> new int[0]);
        deckIndex = input.getIntOr("DeckIndex", 0);
        savedPlayer = input.getIntArray("Hand").orElseGet(() -> new int[0]);
        savedDealer = input.getIntArray("Dealer").orElseGet(() -> new int[0]);
        // Both identity fields travel together; a save with only one of them is
        // cleared and the table closed.
        if (activeRound == null || activePlayer == null) {
            // A save with no round keys is cleared quietly; only a save holding one of the two
            // keys also closes the table.
            boolean malformedIdentity = input.contains("Round") || input.contains("Player");
            clearRoundState();
            if (malformedIdentity) open = false;
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        // The whole state travels as one compound tag through LEGACY_FIELDS, so saving and loading
        // share the key layout of writeLegacyFields and readLegacyFields.
        super.saveAdditional(output);
        CompoundTag legacy = new CompoundTag();
        writeLegacyFields(legacy);
        output.store(LEGACY_FIELDS, legacy);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Missing data loads as an empty tag, which gives an unclaimed, closed table with default
        // fields.
        readLegacyFields(input.read(LEGACY_FIELDS).orElseGet(CompoundTag::new));
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Attached furniture parts are removed before the base removal side effects run, and only
        // when a level exists.
        if (level != null) {
            CasinoFurniture.cleanupParts(level, pos, state);
        }
        super.preRemoveSideEffects(pos, state);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Public makes readLegacyFields stop after the shared fields. Locked summarizes the bank,
        // round and claims the client cannot see, which is all canBreak needs there.
        CompoundTag update = new CompoundTag();
        update.putBoolean("Public", true);
        update.putBoolean("Locked", bank > 0 || activeRound != null || !claims.isEmpty());
        if (owner != null) update.store("Owner", UUIDUtil.CODEC, owner);
        update.putString("OwnerName", ownerName);
        writeWorldFrame(update);
        return update;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet is built from getUpdateTag, so clients receive the same reduced view as on
        // chunk load.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
