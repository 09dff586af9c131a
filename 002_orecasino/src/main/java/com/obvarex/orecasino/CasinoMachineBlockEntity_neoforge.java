/*
 * Runs one casino table block: its owner, currency, bet limits, bank, player claims and at most
 * one active wager round, all saved to and loaded from a single compound tag. A round flows
 * through begin, which moves the wager from the player into the bank and reserves the maximum
 * payout, then through the game menus' checkpoint calls, then through finish, which turns the
 * payout into a claim that collect later pays from the bank. The bank, the claims and the active
 * reserve together set available(), and every paying path is bounded by it. tick runs each game
 * tick: it refreshes the in-world presentation timeline from the attached menu and calls
 * recoverRound once the round's player is no longer in a matching menu. Clients receive only owner
 * data, a lock flag and the world frame through getUpdateTag, and readLegacyFields stops early on
 * such public tags.
 */
package com.obvarex.orecasino;

import com.obvarex.orecasino.menu.BlackjackMachineMenu_neoforge;
import com.obvarex.orecasino.menu.CasinoBusinessMenu_neoforge;
import com.obvarex.orecasino.menu.CasinoWagers;
import com.obvarex.orecasino.menu.TableSnapshot;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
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

public final class CasinoMachineBlockEntity_neoforge extends BlockEntity {
    /**
     * Wraps the entity's whole state as one compound tag seen as a map, so saveAdditional and
     * loadAdditional can reuse the tag-based writeLegacyFields and readLegacyFields; the
     * compound's keys become top-level fields of the saved data.
     */
    private static final MapCodec<CompoundTag> LEGACY_FIELDS = MapCodec.assumeMapUnsafe(CompoundTag.CODEC);
    /**
     * Upper bound on bank: status, doubleWager and deposit refuse or limit against it, and loading
     * clamps to it.
     */
    public static final int CAPACITY = 1_000_000;

    @Override
    protected void saveAdditional(ValueOutput output) {
        // The parent data is written first, then all casino fields are added as one map.
        super.saveAdditional(output);
        CompoundTag legacy = new CompoundTag();
        writeLegacyFields(legacy);
        output.store(LEGACY_FIELDS, legacy);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Absent data yields an empty tag, so every field falls back to its default in
        // readLegacyFields.
        readLegacyFields(input.read(LEGACY_FIELDS).orElseGet(CompoundTag::new));
    }

    @Override
    public void preRemoveSideEffects(BlockPos position, BlockState oldState) {
        // Removes the multi-block furniture parts tied to this position; skipped when the entity
        // has no level.
        if (level != null) CasinoFurniture_neoforge.cleanupParts(level, position, oldState);
        super.preRemoveSideEffects(position, oldState);
    }

    /**
     * Null means unclaimed: isOpen is then false, toggle and deposit refuse, and only a gamemaster
     * can break or claim the machine.
     */
    private UUID owner;
    private String ownerName = "Unclaimed";
    private Identifier currency = BuiltInRegistries.ITEM.getKey(Items.EMERALD);
    private boolean open;
    private int minimumBet;
    /**
     * Both bet limits are indexes into CasinoWagers.AMOUNTS, not amounts; the maximum starts at
     * the last index so every listed amount is allowed.
     */
    private int maximumBet = CasinoWagers.AMOUNTS.length - 1;
    /**
     * Currency units held by the machine, including what is owed in claims and what is held back
     * for the active round.
     */
    private int bank;
    private long wagers;
    private long payouts;
    /**
     * Game tick before which status reports code 2, so a new round cannot start; set by begin.
     */
    private long cooldown;
    /**
     * Amounts owed per player; insertion order is kept so saving and the load-time budget clamp
     * walk claims oldest first.
     */
    private final Map<UUID, Integer> claims = new LinkedHashMap<>();
    private UUID activeRound;
    private UUID activePlayer;
    private int activeWager;
    /**
     * Largest payout the active round may settle with; finish rejects anything above it and
     * reserved() counts it as unavailable.
     */
    private int activeReserve;
    private int activeWinProfitPercent = CasinoRuleSet.DEFAULT_PROFIT_PERCENT;
    /**
     * Checkpoint arrays: blackjack uses deck, hand and dealer; poker uses deck and a five-card
     * hand; other games leave all three empty.
     */
    private int[] savedDeck = new int[0];
    private int deckIndex;
    private int[] savedPlayer = new int[0];
    private int[] savedDealer = new int[0];
    private boolean clientLocked;
    private boolean oreRound;
    private int oreMines;
    private int oreBoard;
    private int oreRevealed;
    private int oreEdge;
    private boolean pokerRound;
    private int pokerHolds;
    /**
     * -1 means no payout is committed; a value of 0 or more is what recoverRound pays if the round
     * is interrupted.
     */
    private int committedPayout = -1;
    /**
     * Menu session whose snapshots drive the in-world display; it is not saved and is cleared on
     * every load.
     */
    private CasinoBusinessMenu_neoforge tableMenu;
    private final CasinoWorldTimeline worldTimeline = new CasinoWorldTimeline();
    /**
     * Last snapshot the timeline accepted; it changes only when the timeline reports a change, so
     * it matches the timeline payload.
     */
    private TableSnapshot worldSnapshot = TableSnapshot.EMPTY;
    private long roundsPlayed;
    private int biggestReturn;

    public record RoundResult_neoforge(UUID player, int wager, int payout) {}
    /**
     * Newest round first, trimmed to 64 entries by finish and by loading.
     */
    private final ArrayList<RoundResult_neoforge> recent = new ArrayList<>();

    public TableSnapshot worldSnapshot() { return worldSnapshot; }
    /**
     * Uses game time so the client can interpolate the presentation between ticks.
     */
    public float worldElapsed(float partialTick) { return worldTimeline.elapsed(worldTime(), partialTick); }
    public int worldDuration() { return worldTimeline.duration(); }
    public int worldSequence() { return worldTimeline.sequence(); }
    public int worldMotionCycle() { return worldTimeline.motionCycle(); }
    public int worldMotionHint(int lane) { return worldTimeline.motionHint(lane); }
    public int worldOreRevealAge(int position) { return worldTimeline.oreRevealAge(position); }
    public int worldMotionDetail(int slot) { return worldTimeline.motionDetail(slot); }
    /**
     * Returns 0 when the entity has no level yet.
     */
    private long worldTime() { return level == null ? 0L : level.getGameTime(); }
    private void captureWorldPresentation(CasinoBusinessMenu_neoforge source) { captureWorldPresentation(source, false); }
    /**
     * Flattens a table snapshot into the timeline payload: index 0 game kind, 1 phase, 2 result, 3
     * wager, 4 payout, 5 currency item id, 6 selection, then the snapshot values from index 7;
     * readWorldFrame rebuilds a snapshot from this same layout.
     */
    private void captureWorldPresentation(CasinoBusinessMenu_neoforge source, boolean closed) {
        TableSnapshot snapshot = source.tableSnapshot();
        // When a session closes with a non-zero result for game kinds 1, 3 or 4, or kind 5 in
        // phase 1, the snapshot is rebuilt with phase 0 while the result, amounts and values are
        // kept.
        if (closed && snapshot.result != 0
                && (snapshot.gameKind == 1 || snapshot.gameKind == 3
                || snapshot.gameKind == 4
                || snapshot.gameKind == 5 && snapshot.phase == 1)) {
            int[] closedValues = new int[TableSnapshot.VALUE_COUNT];
            for (int i = 0; i < closedValues.length; i++) closedValues[i] = snapshot.value(i);
            // A closed session keeps the result but resets the phase.
            snapshot = TableSnapshot.of(snapshot.gameKind, 0, snapshot.result, snapshot.wager, snapshot.payout,
                    snapshot.currency, snapshot.selection, closedValues);
        }
        int[] payload = new int[CasinoWorldTimeline.PAYLOAD_SIZE];
        payload[0] = snapshot.gameKind;
        payload[1] = snapshot.phase;
        payload[2] = snapshot.result;
        payload[3] = snapshot.wager;
        payload[4] = snapshot.payout;
        // The currency is stored as a numeric registry id so the payload stays all integers;
        // readWorldFrame maps it back with byId.
        payload[5] = BuiltInRegistries.ITEM.getId(snapshot.currency);
        payload[6] = snapshot.selection;
        for (int i = 0; i < TableSnapshot.VALUE_COUNT; i++) payload[7 + i] = snapshot.value(i);
        // Closing uses captureClosed and live updates use capture; both take the menu's sequence,
        // elapsed and duration ticks plus the current world time.
        boolean changed = closed
                ? worldTimeline.captureClosed(payload, source.presentationSequence(), source.presentationElapsedTicks(),
                        source.presentationDurationTicks(), worldTime())
                : worldTimeline.capture(payload, source.presentationSequence(), source.presentationElapsedTicks(),
                        source.presentationDurationTicks(), worldTime());
        if (changed) worldSnapshot = snapshot;
    }
    /**
     * Called every tick from tick. A menu whose session ended without releaseTableMenu freezes the
     * timeline and is dropped; the timeline then decides through takeUpdate when the frame is
     * saved and, on the server, pushed to clients as a block update.
     */
    private void updateWorldPresentation() {
        CasinoBusinessMenu_neoforge source = tableMenu;
        if (source != null) {
            if (source.tableSessionValid()) captureWorldPresentation(source);
            else {
                worldTimeline.freeze(worldTime());
                tableMenu = null;
            }
        }
        if (worldTimeline.takeUpdate(worldTime())) {
            setChanged();
            if (level != null && !level.isClientSide()) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }
    /**
     * Shared by saving and by getUpdateTag, so saved data and client packets carry the same frame
     * keys.
     */
    private void writeWorldFrame(CompoundTag tag) {
        tag.putIntArray("WorldFrame", worldTimeline.payload());
        tag.putInt("WorldSequence", worldTimeline.sequence());
        tag.putLong("WorldStarted", worldTimeline.started());
        tag.putInt("WorldDuration", worldTimeline.duration());
    }
    /**
     * Client packets (publicUpdate) pass the server's saved start tick to receive; loaded saves
     * call restore with the current world time instead of the saved start. The snapshot is then
     * rebuilt from the timeline's own payload, not the raw tag, which relies on that payload
     * holding at least 7 plus VALUE_COUNT entries.
     */
    private void readWorldFrame(CompoundTag tag, boolean publicUpdate) {
        int[] payload = tag.getIntArray("WorldFrame").orElseGet(() -> new int[0]);
        int sequence = tag.getIntOr("WorldSequence", 0);
        int duration = tag.getIntOr("WorldDuration", 0);
        if (publicUpdate) worldTimeline.receive(payload, sequence, tag.getLongOr("WorldStarted", 0L), duration);
        else worldTimeline.restore(payload, sequence, duration, worldTime());
        payload = worldTimeline.payload();
        int[] values = new int[TableSnapshot.VALUE_COUNT];
        System.arraycopy(payload, 7, values, 0, values.length);
        worldSnapshot = TableSnapshot.of(payload[0], payload[1], payload[2], payload[3], payload[4],
                BuiltInRegistries.ITEM.byId(payload[5]), payload[6], values);
    }
    public long roundsPlayed() { return roundsPlayed; }
    public int biggestReturn() { return biggestReturn; }
    /**
     * Drops a menu whose session is no longer valid before returning it, so callers never see a
     * stale session.
     */
    public CasinoBusinessMenu_neoforge tableMenu() {
        if (tableMenu != null && !tableMenu.tableSessionValid()) tableMenu = null;
        return tableMenu;
    }
    /**
     * Server only, and only for menus bound to this machine; while a valid session is attached, a
     * second menu does not replace it. A fresh session from beginSession clears the shown
     * snapshot.
     */
    public void attachTableMenu(CasinoBusinessMenu_neoforge menu) {
        if (level == null || level.isClientSide() || menu.machine() != this) return;
        if (tableMenu() == null) {
            tableMenu = menu;
            if (worldTimeline.beginSession(worldTime())) worldSnapshot = TableSnapshot.EMPTY;
        }
    }
    /**
     * Only the attached menu can release; it records a closed frame first so the final result
     * stays visible after the menu goes.
     */
    public void releaseTableMenu(CasinoBusinessMenu_neoforge menu) {
        if (tableMenu == menu) {
            captureWorldPresentation(menu, true);
            tableMenu = null;
        }
    }
    /**
     * Throws instead of ignoring bad input: the round must be the active one and the payout must
     * lie between 0 and activeReserve. Only setChanged is called, so the value is saved without a
     * client update.
     */
    public void checkpointCommitted(UUID round, int payout) {
        if (round == null || !round.equals(activeRound) || payout < 0 || payout > activeReserve) throw new IllegalArgumentException("Invalid committed casino payout");
        committedPayout = payout;
        setChanged();
    }

    /**
     * Throws unless the round is active and PokerRules accepts the checkpoint; the lists are
     * copied into arrays that recoverRound later reads back.
     */
    public void checkpointPoker(UUID round, List<Integer> deck, int index, List<Integer> hand, int holds) {
        if (round == null || !round.equals(activeRound) || !PokerRules.validCheckpoint(deck, index, hand, holds))
            throw new IllegalArgumentException("Invalid poker checkpoint");
        pokerRound = true;
        pokerHolds = holds;
        savedDeck = deck.stream().mapToInt(Integer::intValue).toArray();
        deckIndex = index;
        savedPlayer = hand.stream().mapToInt(Integer::intValue).toArray();
        setChanged();
    }

    /**
     * Because recent is newest first, this yields up to 8 of the player's latest results in that
     * order.
     */
    public List<RoundResult_neoforge> history(UUID player) {
        return recent.stream().filter(result -> result.player().equals(player)).limit(8L).toList();
    }
    /**
     * Throws unless the round is active and OreHuntRules accepts the mine, board and revealed
     * values; the edge value is normalized through OreHuntRules.edge before it is stored.
     */
    public void checkpointOre(UUID round, int mines, int board, int revealed, int edge) {
        if (round == null || !round.equals(activeRound) || !OreHuntRules.valid(mines, board, revealed))
            throw new IllegalArgumentException("Invalid Ore Hunt checkpoint");
        oreRound = true;
        oreMines = mines;
        oreBoard = board;
        oreRevealed = revealed;
        oreEdge = OreHuntRules.edge(edge);
        setChanged();
    }

    public CasinoMachineBlockEntity_neoforge(BlockPos pos, BlockState state) {
        super(OreCasinoMod_neoforge.MACHINE_ENTITY.get(), pos, state);
    }

    public void assignPlacer(Player placer) {
        // Only the first claim on the server takes effect; a machine that already has an owner is
        // left as is.
        if (owner != null || level == null || level.isClientSide()) return;
        // An empty machine whose currency the config does not allow is switched to the config's
        // first wager item before it gets an owner.
        if (bank == 0 && claims.isEmpty() && activeRound == null && !CasinoBalanceConfig.allowsWagerItem(currency())) {
            currency = BuiltInRegistries.ITEM.getKey(CasinoBalanceConfig.wagerItem(0));
        }
        owner = placer.getUUID();
        ownerName = placer.getGameProfile().name();
        changed();
    }

    public boolean canManage(Player player) {
        // A null owner never equals the player's id, so an unclaimed machine is managed only by
        // gamemasters.
        return player.getUUID().equals(owner) || player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    public boolean usable(Player player) {
        // Server side only, on this live entity in the same level, with the player within 8 blocks
        // (squared distance 64 from the block centre).
        return level != null && !level.isClientSide() && !isRemoved() && player.isAlive()
                && !player.isSpectator()
                && level.getBlockEntity(worldPosition) == this && player.level() == level
                && player.distanceToSqr(worldPosition.getCenter()) <= 64.0;
    }

    public boolean canBreak(Player player) {
        // The client cannot see bank, claims or round, so it uses the Locked flag sent in
        // getUpdateTag; the server checks the fields directly.
        boolean empty = level != null && level.isClientSide() ? !clientLocked
                : bank == 0 && claims.isEmpty() && activeRound == null;
        // An empty machine breaks for its manager, or for a gamemaster when it is unclaimed.
        return empty && (canManage(player) || owner == null
                && player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER));
    }

    /**
     * Looks up the stored identifier each time; isOpen, collect, deposit and withdraw refuse when
     * it yields air.
     */
    public Item currency() { return BuiltInRegistries.ITEM.getValue(currency); }
    public String ownerName() { return ownerName; }
    public UUID owner() { return owner; }
    public int bank() { return bank; }
    public long wagers() { return wagers; }
    public long payouts() { return payouts; }
    public long profit() { return wagers - payouts; }
    public boolean isOpen() { return open && owner != null && currency() != Items.AIR; }
    public int minimumBet() { return minimumBet; }
    public int maximumBet() { return maximumBet; }
    public UUID activeRound() { return activeRound; }
    public int activeWinProfitPercent() { return activeWinProfitPercent; }
    public int owed(Player player) { return claims.getOrDefault(player.getUUID(), 0); }
    /**
     * Example: bank 100, active reserve 40 and claims totalling 30 give reserved 70 and available
     * 30.
     */
    public int reserved() { return activeReserve + claims.values().stream().mapToInt(Integer::intValue).sum(); }
    public int available() { return bank - reserved(); }
    /**
     * The wager must equal one listed amount and lie between the amounts at the minimum and
     * maximum limit indexes.
     */
    public boolean betAllowed(int wager) {
        return Arrays.stream(CasinoWagers.AMOUNTS).anyMatch(amount -> amount == wager)
                && wager >= CasinoWagers.amount(minimumBet) && wager <= CasinoWagers.amount(maximumBet);
    }
    public boolean ready(int wager, int maximumPayout) {
        return status(wager, maximumPayout) == 0;
    }

    /**
     * Checks run in order and the first failure decides: 1 closed, 2 round running or cooldown
     * pending or no level, 3 bet not allowed, 4 bank cannot cover maximumPayout even with the
     * incoming wager, 5 bank would pass CAPACITY or 256 claims already exist. Example: available
     * 30, wager 10, maximumPayout 50 gives 40 below 50, so 4.
     */
    public int status(int wager, int maximumPayout) {
        if (!isOpen()) return 1;
        if (activeRound != null || level == null || level.getGameTime() < cooldown) return 2;
        if (!betAllowed(wager)) return 3;
        if (available() + wager < maximumPayout) return 4;
        if (bank + wager > CAPACITY || claims.size() >= 256) return 5;
        return 0;
    }

    public UUID begin(Player player, int wager, int maximumPayout, int cooldownTicks) {
        // Starts a round at the default win profit percent.
        return begin(player, wager, maximumPayout, cooldownTicks, CasinoRuleSet.DEFAULT_PROFIT_PERCENT);
    }

    /**
     * Returns the new round id that later checkpoint and finish calls must present, or null when
     * nothing changed.
     */
    public UUID begin(Player player, int wager, int maximumPayout, int cooldownTicks,
                      int winProfitPercent) {
        // A maximum payout below the wager, an unusable player or a non-zero status aborts with an
        // overlay message before any items move.
        if (maximumPayout < wager || !usable(player) || !ready(wager, maximumPayout)) {
            player.sendOverlayMessage(Component.translatable("business.ore_casino.unavailable"));
            return null;
        }
        // A failed take returns null with no message and no state change; the bank only grows
        // after the items are removed.
        if (!CasinoWagers.take(player.getInventory(), currency(), wager)) return null;
        bank += wager;
        wagers += wager;
        activeRound = UUID.randomUUID();
        activePlayer = player.getUUID();
        activeWager = wager;
        activeReserve = maximumPayout;
        // The percent is validated once here and kept for the whole round, including recovery
        // payouts.
        activeWinProfitPercent = CasinoRuleSet.validPercent(winProfitPercent);
        committedPayout = -1;
        pokerRound = false;
        pokerHolds = 0;
        // The cooldown starts when the round begins, not when it ends.
        cooldown = level.getGameTime() + cooldownTicks;
        changed();
        return activeRound;
    }

    /**
     * Adds a second stake equal to the current wager. available() already excludes the old
     * reserve, so it is added back before comparing with the new reserve, which replaces it; the
     * items are taken last, only after the capacity and cover checks pass.
     */
    public boolean doubleWager(Player player, UUID round) {
        if (!usable(player) || !ownsRound(player, round)) return false;
        int extra = activeWager;
        // Example: wager 10 gives CasinoRuleSet.payout(40, 20, percent) as the reserve for the
        // doubled 20 stake.
        int newReserve = CasinoRuleSet.payout(extra * 4, extra * 2, activeWinProfitPercent);
        if (bank + extra > CAPACITY || available() + activeReserve + extra < newReserve
                || !CasinoWagers.take(player.getInventory(), currency(), extra)) return false;
        bank += extra;
        wagers += extra;
        activeWager *= 2;
        activeReserve = newReserve;
        changed();
        return true;
    }

    private boolean ownsRound(Player player, UUID round) {
        return round != null && round.equals(activeRound) && player.getUUID().equals(activePlayer);
    }

    /**
     * Settles the active round: the payout becomes a claim for the round's player rather than
     * items, and the bank is unchanged because the stake is already in it. A payout of 0 adds no
     * claim but still counts in statistics and history.
     */
    public boolean finish(UUID round, int payout) {
        if (round == null || !round.equals(activeRound) || activePlayer == null || payout < 0
                || payout > activeReserve) return false;
        if (payout > 0) claims.merge(activePlayer, payout, Integer::sum);
        payouts += payout;
        roundsPlayed++;
        biggestReturn = Math.max(biggestReturn, payout);
        recent.add(0, new RoundResult_neoforge(activePlayer, activeWager, payout));
        // Trims the oldest entry so history never exceeds 64.
        if (recent.size() > 64) recent.remove(recent.size() - 1);
        clearRoundState();
        changed();
        return true;
    }

    /**
     * Resets every per-round field; bank, claims, cooldown and statistics are left untouched.
     */
    private void clearRoundState() {
        activeRound = null;
        activePlayer = null;
        activeWager = 0;
        activeReserve = 0;
        activeWinProfitPercent = CasinoRuleSet.DEFAULT_PROFIT_PERCENT;
        oreRound = false;
        oreMines = oreBoard = oreRevealed = oreEdge = 0;
        pokerRound = false;
        pokerHolds = 0;
        committedPayout = -1;
        savedDeck = savedPlayer = savedDealer = new int[0];
        deckIndex = 0;
    }

    /**
     * The deck must hold 52 distinct cards from 0 to 51, tracked in a 64-bit mask. Cards were
     * dealt player, dealer, player, dealer, then player hits, then dealer draws. Example: a 3-card
     * hand and 2-card dealer need deckIndex 5, with savedPlayer[2] equal to savedDeck[4].
     */
    private boolean validBlackjackCheckpoint() {
        if (savedDeck.length != 52 || savedPlayer.length < 2 || savedDealer.length < 2
                || savedPlayer.length > 11 || savedDealer.length > 11
                || deckIndex != savedPlayer.length + savedDealer.length) return false;
        long seen = 0;
        for (int card : savedDeck) {
            if (card < 0 || card >= 52 || (seen & 1L << card) != 0) return false;
            seen |= 1L << card;
        }
        if (savedPlayer[0] != savedDeck[0] || savedDealer[0] != savedDeck[1]
                || savedPlayer[1] != savedDeck[2] || savedDealer[1] != savedDeck[3]) return false;
        int drawn = 4;
        for (int index = 2; index < savedPlayer.length; index++) if (savedPlayer[index] != savedDeck[drawn++]) return false;
        for (int index = 2; index < savedDealer.length; index++) if (savedDealer[index] != savedDeck[drawn++]) return false;
        return drawn == deckIndex;
    }

    /**
     * Picks the expected checkpoint shape from the block type: poker needs a five-card
     * PokerRules-valid hand, Ore Hunt a valid board and no committed payout, Treasure Shuffle a
     * committed payout of 0 or its maximum, dice, baccarat, slots, roulette and derby any
     * committed payout, and blackjack a valid card record. Any other block fails.
     */
    private boolean validRecoveryCheckpoint() {
        boolean poker = getBlockState().is(OreCasinoMod_neoforge.POKER_MACHINE.get());
        boolean ore = getBlockState().is(OreCasinoMod_neoforge.ORE_HUNT_MACHINE.get());
        if (poker) return pokerRound && !oreRound && savedDealer.length == 0
                && savedDeck.length == 52 && savedPlayer.length == 5 && PokerRules.validCheckpoint(
                Arrays.stream(savedDeck).boxed().toList(), deckIndex,
                Arrays.stream(savedPlayer).boxed().toList(), pokerHolds);
        if (ore) return oreRound && !pokerRound && committedPayout < 0 && OreHuntRules.valid(oreMines, oreBoard, oreRevealed);
        // A poker or ore flag on a machine of another kind invalidates the checkpoint.
        if (oreRound || pokerRound) return false;
        if (getBlockState().is(OreCasinoMod_neoforge.TREASURE_SHUFFLE_MACHINE.get())) return (committedPayout == 0
                || committedPayout == CasinoRuleSet.payout(activeWager * TreasureShuffleRules.MAX_MULTIPLIER, activeWager, activeWinProfitPercent))
                && savedDeck.length == 0 && savedPlayer.length == 0 && savedDealer.length == 0;
        if (getBlockState().is(OreCasinoMod_neoforge.DICE_MACHINE.get())
                || getBlockState().is(OreCasinoMod_neoforge.BACCARAT_MACHINE.get())
                || getBlockState().is(OreCasinoMod_neoforge.SLOT_MACHINE.get())
                || getBlockState().is(OreCasinoMod_neoforge.ROULETTE_MACHINE.get())
                || getBlockState().is(OreCasinoMod_neoforge.DERBY_MACHINE.get())) return committedPayout >= 0
                && savedDeck.length == 0 && savedPlayer.length == 0 && savedDealer.length == 0;
        return getBlockState().is(OreCasinoMod_neoforge.BLACKJACK_MACHINE.get())
                && committedPayout < 0 && validBlackjackCheckpoint();
    }

    /**
     * Pays the player's claim as far as the inventory accepts; a partial delivery keeps the
     * remainder owed, and the bank falls only by what was given.
     */
    public int collect(Player player) {
        if (!usable(player) || currency() == Items.AIR) return 0;
        int owed = owed(player);
        if (owed == 0) return 0;
        int given = CasinoWagers.giveToInventory(player, currency(), owed);
        if (given == 0) return 0;
        bank -= given;
        if (given == owed) claims.remove(player.getUUID());
        else claims.put(player.getUUID(), owed - given);
        changed();
        return given;
    }

    public int deposit(Player player, int amount) {
        if (!usable(player) || !canManage(player) || owner == null || currency() == Items.AIR)
            return 0;
        // Limited by the request, the room left under CAPACITY and the currency the player
        // carries. Example: bank 999,990, request 50, carrying 20 gives 10.
        int actual = Math.min(Math.min(amount, CAPACITY - bank),
                CasinoWagers.count(player.getInventory(), currency()));
        if (actual <= 0 || !CasinoWagers.take(player.getInventory(), currency(), actual)) return 0;
        bank += actual;
        changed();
        return actual;
    }

    public int withdraw(Player player, int amount) {
        if (!usable(player) || !canManage(player) || currency() == Items.AIR) return 0;
        // Bounded by available(), so claims and the active reserve stay in the bank.
        int actual = CasinoWagers.giveToInventory(player, currency(),
                Math.min(amount, available()));
        bank -= actual;
        if (actual > 0) changed();
        return actual;
    }

    public boolean toggle(Player player) {
        if (!usable(player) || !canManage(player) || owner == null) return false;
        open = !open;
        changed();
        return true;
    }

    /**
     * Only a closed, empty machine without a round may change currency. The current item's index
     * is found (0 if it is not in the list) and stepped by direction; statistics and history are
     * cleared since they were counted in the old currency.
     */
    public boolean changeCurrency(Player player, int direction) {
        if (!usable(player) || !canManage(player) || open || bank != 0 || activeRound != null)
            return false;
        int index = 0;
        for (int cycle = 0; cycle < CasinoWagers.itemCount(); cycle++)
            if (CasinoWagers.item(cycle) == currency()) index = cycle;
        currency = BuiltInRegistries.ITEM.getKey(CasinoWagers.item(index + direction));
        roundsPlayed = payouts = wagers = 0L;
        biggestReturn = 0;
        recent.clear();
        changed();
        return true;
    }

    public boolean changeLimit(Player player, boolean minimum, int direction) {
        if (!usable(player) || !canManage(player) || open || activeRound != null) return false;
        // Keeps 0 ≤ minimum ≤ maximum ≤ last amount index. Example: minimum 1, maximum 1,
        // direction +1 on the minimum stays 1.
        if (minimum) minimumBet = Math.max(0, Math.min(maximumBet, minimumBet + direction));
        else maximumBet = Math.max(minimumBet, Math.min(CasinoWagers.AMOUNTS.length - 1, maximumBet + direction));
        changed();
        return true;
    }

    /**
     * Ownership changes while the bank and claims stay with the machine.
     */
    public boolean transfer(Player actor, Player nextOwner) {
        if (!usable(actor) || !canManage(actor) || open || activeRound != null) return false;
        owner = nextOwner.getUUID();
        ownerName = nextOwner.getGameProfile().name();
        changed();
        return true;
    }

    /**
     * Lets a gamemaster take an unclaimed machine; assignPlacer may also reset the currency as it
     * does on placement.
     */
    public boolean claimLegacy(Player player) {
        if (!usable(player) || owner != null
                || !player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) return false;
        assignPlacer(player);
        return true;
    }

    public boolean unclaim(Player player) {
        if (!usable(player) || !canManage(player) || open || bank != 0 || activeRound != null)
            return false;
        owner = null;
        ownerName = "Unclaimed";
        changed();
        return true;
    }

    /**
     * Blackjack checkpoint: a stale round is ignored silently, and the cards are not checked here;
     * recovery validates them with validBlackjackCheckpoint.
     */
    public void checkpoint(UUID round, List<Integer> deck, int index, List<Integer> hand,
                           List<Integer> dealer) {
        if (round == null || !round.equals(activeRound)) return;
        savedDeck = deck.stream().mapToInt(Integer::intValue).toArray();
        deckIndex = index;
        savedPlayer = hand.stream().mapToInt(Integer::intValue).toArray();
        savedDealer = dealer.stream().mapToInt(Integer::intValue).toArray();
        setChanged();
    }

    /**
     * Settles the active round without the player. A half-set identity is cleared and the machine
     * closed; an invalid checkpoint refunds the wager capped at the reserve; a committed payout is
     * paid; poker and Ore Hunt recompute their payout; otherwise the blackjack dealer plays out.
     */
    public void recoverRound() {
        if (activeRound == null || activePlayer == null) {
            if (activeRound != null || activePlayer != null) {
                clearRoundState();
                open = false;
                changed();
            }
            return;
        }
        if (!validRecoveryCheckpoint()) {
            finish(activeRound, Math.min(activeReserve, activeWager));
            return;
        }
        if (committedPayout >= 0) {
            finish(activeRound, committedPayout <= activeReserve ? committedPayout : Math.min(activeReserve, activeWager));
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
                    ? OreHuntRules.payout(activeWager, oreMines, Integer.bitCount(oreRevealed), oreEdge)
                    : activeWager;
            finish(activeRound, Math.min(activeReserve, adjustedRecoveryPayout(payout)));
            return;
        }
        ArrayList<Integer> dealer = new ArrayList<>();
        for (int card : savedDealer) dealer.add(card);
        // The dealer draws to at least 17, stopping at 11 cards or when the saved deck runs out.
        while (BlackjackMachineMenu_neoforge.handTotal(dealer) < 17 && dealer.size() < 11
                && deckIndex < savedDeck.length)
            dealer.add(savedDeck[deckIndex++]);
        int playerTotal = BlackjackMachineMenu_neoforge.handTotal(
                Arrays.stream(savedPlayer).boxed().toList());
        int dealerTotal = BlackjackMachineMenu_neoforge.handTotal(dealer);
        // Player bust pays 0, dealer bust or higher player total pays twice the wager, a tie
        // returns the wager, and anything else pays 0. Example: player 19, dealer 22 gives 2 times
        // the wager before the profit adjustment and the reserve cap.
        int payout = playerTotal > 21 ? 0
                : dealerTotal > 21 || playerTotal > dealerTotal ? activeWager * 2
                        : playerTotal == dealerTotal ? activeWager : 0;
        finish(activeRound, Math.min(activeReserve, adjustedRecoveryPayout(payout)));
    }

    /**
     * Clamps a negative gross to 0, then applies the round's stored win profit percent through
     * CasinoRuleSet.payout.
     */
    private int adjustedRecoveryPayout(int gross) {
        return CasinoRuleSet.payout(Math.max(0, gross), activeWager, activeWinProfitPercent);
    }

    /**
     * Runs every tick. A round is recovered once its player is missing, dead, out of range or no
     * longer in a casino menu for this machine showing this round id, so closing the menu ends the
     * round.
     */
    public static void tick(Level level, BlockPos position, BlockState state, CasinoMachineBlockEntity_neoforge entity) {
        entity.updateWorldPresentation();
        if (entity.activeRound == null || entity.activePlayer == null) {
            if (entity.activeRound != null || entity.activePlayer != null) entity.recoverRound();
            return;
        }
        var player = level.getPlayerByUUID(entity.activePlayer);
        boolean matching = player != null && player.isAlive() && entity.usable(player)
                && player.containerMenu instanceof CasinoBusinessMenu_neoforge menu
                && menu.machine() == entity && entity.activeRound.equals(menu.roundId());
        if (!matching) entity.recoverRound();
    }

    /**
     * Saves and sends a block update; the checkpoint methods use setChanged alone because their
     * data is not shown to clients.
     */
    private void changed() {
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    /**
     * Round fields are written only while a round is active, and the profit percent only when it
     * differs from the default; loading fills in defaults for missing keys.
     */
    private void writeLegacyFields(CompoundTag tag) {
        writeWorldFrame(tag);
        if (owner != null) tag.store("Owner", net.minecraft.core.UUIDUtil.CODEC, owner);
        tag.putString("OwnerName", ownerName);
        tag.putString("Currency", currency.toString());
        tag.putBoolean("Open", open);
        tag.putInt("MinimumBet", minimumBet);
        tag.putInt("MaximumBet", maximumBet);
        tag.putInt("Bank", bank);
        tag.putLong("Wagers", wagers);
        tag.putLong("Payouts", payouts);
        tag.putLong("RoundsPlayed", roundsPlayed);
        tag.putInt("BiggestReturn", biggestReturn);
        ListTag results = new ListTag();
        for (RoundResult_neoforge entry : recent) {
            CompoundTag result = new CompoundTag();
            result.store("Player", net.minecraft.core.UUIDUtil.CODEC, entry.player());
            result.putInt("Wager", entry.wager());
            result.putInt("Payout", entry.payout());
            results.add(result);
        }
        tag.put("RecentRounds", results);
        tag.putLong("Cooldown", cooldown);
        ListTag stored = new ListTag();
        claims.forEach((player, amount) -> {
            CompoundTag claim = new CompoundTag();
            claim.store("Player", net.minecraft.core.UUIDUtil.CODEC, player);
            claim.putInt("Amount", amount);
            stored.add(claim);
        });
        tag.put("Claims", stored);
        if (activeRound == null) return;
        tag.putInt("CommittedPayout", committedPayout);
        tag.putBoolean("PokerRound", pokerRound);
        tag.putInt("PokerHolds", pokerHolds);
        tag.putBoolean("OreRound", oreRound);
        tag.putInt("OreMines", oreMines);
        tag.putInt("OreBoard", oreBoard);
        tag.putInt("OreRevealed", oreRevealed);
        tag.putInt("OreEdge", oreEdge);
        tag.store("Round", net.minecraft.core.UUIDUtil.CODEC, activeRound);
        tag.store("Player", net.minecraft.core.UUIDUtil.CODEC, activePlayer);
        tag.putInt("Wager", activeWager);
        tag.putInt("Reserve", activeReserve);
        if (activeWinProfitPercent != CasinoRuleSet.DEFAULT_PROFIT_PERCENT) tag.putInt("RoundProfitPercent", activeWinProfitPercent);
        tag.putIntArray("Deck", savedDeck);
        tag.putInt("DeckIndex", deckIndex);
        tag.putIntArray("Hand", savedPlayer);
        tag.putIntArray("Dealer", savedDealer);
    }

    private void readLegacyFields(CompoundTag tag) {
        // Shared by loaded saves and client update tags; a public tag stops after owner, lock flag
        // and world frame, leaving the other fields as they were.
        owner = tag.read("Owner", net.minecraft.core.UUIDUtil.CODEC).isPresent() ? tag.read("Owner", net.minecraft.core.UUIDUtil.CODEC).orElseThrow() : null;
        ownerName = tag.contains("OwnerName") ? tag.getStringOr("OwnerName", "") : "Unclaimed";
        clientLocked = tag.getBooleanOr("Locked", false);
        boolean publicUpdate = tag.getBooleanOr("Public", false);
        readWorldFrame(tag, publicUpdate);
        if (publicUpdate) return;
        var id = Identifier.tryParse(tag.getStringOr("Currency", ""));
        if (id != null) currency = id;
        open = tag.getBooleanOr("Open", false);
        // Loaded bet limits are clamped to indexes 0 to 3, with the maximum no lower than the
        // minimum and 3 when absent.
        minimumBet = Math.max(0, Math.min(3, tag.getIntOr("MinimumBet", 0)));
        maximumBet = Math.max(minimumBet, Math.min(3,
                tag.contains("MaximumBet") ? tag.getIntOr("MaximumBet", 0) : 3));
        bank = Math.max(0, Math.min(CAPACITY, tag.getIntOr("Bank", 0)));
        wagers = tag.getLongOr("Wagers", 0L);
        payouts = tag.getLongOr("Payouts", 0L);
        roundsPlayed = Math.max(0L, tag.getLongOr("RoundsPlayed", 0L));
        biggestReturn = Math.max(0, tag.getIntOr("BiggestReturn", 0));
        recent.clear();
        ListTag results = tag.getListOrEmpty("RecentRounds");
        // Reads at most 64 entries and skips any without a player, with a wager of 0 or less, or
        // with a negative payout.
        for (int index = 0; index < Math.min(64, results.size()); index++) {
            CompoundTag result = results.getCompoundOrEmpty(index);
            if (result.read("Player", net.minecraft.core.UUIDUtil.CODEC).isPresent()
                    && result.getIntOr("Wager", 0) > 0 && result.getIntOr("Payout", 0) >= 0)
                recent.add(new RoundResult_neoforge(result.read("Player", net.minecraft.core.UUIDUtil.CODEC).orElseThrow(),
                        result.getIntOr("Wager", 0), result.getIntOr("Payout", 0)));
        }
        oreRound = tag.getBooleanOr("OreRound", false);
        oreMines = tag.getIntOr("OreMines", 0);
        oreBoard = tag.getIntOr("OreBoard", 0);
        oreRevealed = tag.getIntOr("OreRevealed", 0);
        oreEdge = OreHuntRules.edge(tag.getIntOr("OreEdge", 0));
        cooldown = tag.getLongOr("Cooldown", 0L);
        claims.clear();
        ListTag stored = tag.getListOrEmpty("Claims");
        // Claims load in order until their total reaches the bank, each cut to the remaining
        // budget. Example: bank 100 with stored claims 70 and 50 loads as 70 and 30.
        int claimsBudget = bank;
        for (int index = 0; index < stored.size() && claimsBudget > 0; index++) {
            CompoundTag claim = stored.getCompoundOrEmpty(index);
            if (claim.read("Player", net.minecraft.core.UUIDUtil.CODEC).isPresent()
                    && claim.getIntOr("Amount", 0) > 0) {
                int amount = Math.min(claimsBudget, claim.getIntOr("Amount", 0));
                claims.merge(claim.read("Player", net.minecraft.core.UUIDUtil.CODEC).orElseThrow(), amount, Integer::sum);
                claimsBudget -= amount;
            }
        }
        activeRound = tag.read("Round", net.minecraft.core.UUIDUtil.CODEC).isPresent() ? tag.read("Round", net.minecraft.core.UUIDUtil.CODEC).orElseThrow() : null;
        committedPayout = tag.contains("CommittedPayout") ? Math.max(-1, tag.getIntOr("CommittedPayout", 0)) : -1;
        pokerRound = tag.getBooleanOr("PokerRound", false);
        pokerHolds = tag.getIntOr("PokerHolds", 0);
        tableMenu = null;
        activePlayer = tag.read("Player", net.minecraft.core.UUIDUtil.CODEC).isPresent() ? tag.read("Player", net.minecraft.core.UUIDUtil.CODEC).orElseThrow() : null;
        // The reserve may use only bank left after claims, and the wager may not exceed the
        // reserve. Example: bank 100, claims 70, stored reserve 50 and wager 40 give reserve 30
        // and wager 30.
        activeReserve = Math.min(claimsBudget, Math.max(0, tag.getIntOr("Reserve", 0)));
        activeWager = Math.min(activeReserve, Math.max(0, tag.getIntOr("Wager", 0)));
        activeWinProfitPercent = tag.contains("RoundProfitPercent")
                ? CasinoRuleSet.validPercent(tag.getIntOr("RoundProfitPercent", 0)) : CasinoRuleSet.DEFAULT_PROFIT_PERCENT;
        savedDeck = tag.getIntArray("Deck").orElseGet(() -> new int[0]);
        deckIndex = tag.getIntOr("DeckIndex", 0);
        savedPlayer = tag.getIntArray("Hand").orElseGet(() -> new int[0]);
        savedDealer = tag.getIntArray("Dealer").orElseGet(() -> new int[0]);
        // A round without both ids is dropped; if the tag held either key, the machine is also
        // closed.
        if (activeRound == null || activePlayer == null) {
            boolean malformedIdentity = tag.contains("Round") || tag.contains("Player");
            clearRoundState();
            if (malformedIdentity) open = false;
        }
    }

    @Override
    public CompoundTag getUpdateTag(net.minecraft.core.HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Public", true);
        tag.putBoolean("Locked", bank > 0 || activeRound != null || !claims.isEmpty());
        if (owner != null) tag.store("Owner", net.minecraft.core.UUIDUtil.CODEC, owner);
        tag.putString("OwnerName", ownerName);
        writeWorldFrame(tag);
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet carries the tag from getUpdateTag, which readLegacyFields treats as a public
        // update.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
