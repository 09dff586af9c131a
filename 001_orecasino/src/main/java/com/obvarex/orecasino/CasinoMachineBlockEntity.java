/*
 * Keeps the ledger and round state of one casino machine block: the owner, wager currency, bank,
 * per-player claims, bet limits and lifetime statistics, plus a checkpoint of the single active
 * round. A menu calls begin to move the wager into the bank and reserve the maximum payout. It may
 * checkpoint poker, Ore Hunt, blackjack or a committed payout, then calls finish, which turns the
 * payout into a claim that collect later pays out of the bank. The static tick mirrors the
 * attached table menu into a world-visible presentation. It settles the round through recoverRound
 * as soon as the active player stops matching it. Saved data holds everything, while the client
 * update tag carries only ownership, a lock flag and the presentation frame.
 */
package com.obvarex.orecasino;

import com.obvarex.orecasino.menu.BlackjackMachineMenu;
import com.obvarex.orecasino.menu.CasinoBusinessMenu;
import com.obvarex.orecasino.menu.CasinoWagers;
import com.obvarex.orecasino.menu.TableSnapshot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import net.minecraft.class_7923;

public final class CasinoMachineBlockEntity extends class_2586 {
    /**
     * Upper bound on bank: begin, doubleWager, deposit and status refuse anything that would push
     * bank past it, and loading clamps to it.
     */
    public static final int CAPACITY = 1_000_000;

    private UUID owner;
    private String ownerName = "Unclaimed";
    private class_2960 currency = class_7923.field_41178.method_10221(class_1802.field_8687);
    private boolean open;
    /**
     * minimumBet and maximumBet are indexes into CasinoWagers.AMOUNTS, not item counts; bank
     * counts currency items held by the machine, including items already owed as claims.
     */
    private int minimumBet, maximumBet = CasinoWagers.AMOUNTS.length - 1, bank;
    private long wagers, payouts, cooldown;
    /**
     * Winnings owed per player, paid out of bank by collect; reserved() adds them up so
     * available() never offers them again, and status refuses new rounds once 256 players hold
     * claims.
     */
    private final Map<UUID, Integer> claims = new LinkedHashMap<>();
    private UUID activeRound, activePlayer;
    /**
     * activeReserve is the most the active round may return; finish and checkpointCommitted reject
     * larger payouts.
     */
    private int activeWager, activeReserve, activeWinProfitPercent = CasinoRuleSet.DEFAULT_PROFIT_PERCENT;
    /**
     * Checkpoint of the active round's cards; deckIndex is the position of the next undealt card
     * in savedDeck.
     */
    private int[] savedDeck = new int[0], savedPlayer = new int[0], savedDealer = new int[0];
    private int deckIndex;
    /**
     * Client-side copy of the "Locked" flag from the public update, used by canBreak on the
     * client.
     */
    private boolean clientLocked;
    private boolean oreRound, pokerRound;
    private int pokerHolds;
    /**
     * committedPayout of -1 means no payout has been committed for the active round.
     */
    private int oreMines, oreBoard, oreRevealed, oreEdge, committedPayout = -1;
    /**
     * Menu whose table presentation is mirrored into worldTimeline; only set on the server and
     * never saved.
     */
    private CasinoBusinessMenu tableMenu;
    private final CasinoWorldTimeline worldTimeline = new CasinoWorldTimeline();
    private TableSnapshot worldSnapshot = TableSnapshot.EMPTY;
    private long roundsPlayed;
    private int biggestReturn;
    /**
     * Newest result first, capped at 64 entries by finish and on load.
     */
    private final ArrayList<RoundResult> recent = new ArrayList<>();

    /**
     * Read-only views of the mirrored presentation for rendering; elapsed time is measured against
     * the level's time.
     */
    public TableSnapshot worldSnapshot() { return worldSnapshot; }
    public float worldElapsed(float partialTick) { return worldTimeline.elapsed(worldTime(), partialTick); }
    public int worldDuration() { return worldTimeline.duration(); }
    public int worldSequence() { return worldTimeline.sequence(); }
    public int worldMotionCycle() { return worldTimeline.motionCycle(); }
    public int worldMotionHint(int index) { return worldTimeline.motionHint(index); }
    public int worldOreRevealAge(int index) { return worldTimeline.oreRevealAge(index); }
    public int worldMotionDetail(int index) { return worldTimeline.motionDetail(index); }

    /**
     * Falls back to 0 while the entity has no level, so timeline calls stay defined before
     * placement.
     */
    private long worldTime() { return field_11863 == null ? 0L : field_11863.method_8510(); }

    private void captureWorldPresentation(CasinoBusinessMenu source) { captureWorldPresentation(source, false); }

    /**
     * Flattens a snapshot into the timeline payload and adopts it as worldSnapshot only when the
     * timeline reports that something changed.
     */
    private void captureWorldPresentation(CasinoBusinessMenu source, boolean closed) {
        TableSnapshot snapshot = source.tableSnapshot();
        // A closed table keeps its finished result but drops back to phase 0 for these game kinds
        if (closed && snapshot.result != 0 && (snapshot.gameKind == 1
                || snapshot.gameKind == 3
                || snapshot.gameKind == 4
                || snapshot.gameKind == 5 && snapshot.phase == 1)) {
            // TableSnapshot exposes its values only by index, so they are copied out to rebuild it
            // with phase 0.
            int[] values = new int[TableSnapshot.VALUE_COUNT];
            for (int i = 0; i < values.length; i++) values[i] = snapshot.value(i);
            snapshot = TableSnapshot.of(snapshot.gameKind, 0, snapshot.result, snapshot.wager,
                    snapshot.payout, snapshot.currency, snapshot.selection, values);
        }
        // Payload layout: indexes 0 to 6 hold kind, phase, result, wager, payout, currency and
        // selection, and the table values follow from index 7; readWorldFrame reads the same
        // positions.
        int[] payload = new int[CasinoWorldTimeline.PAYLOAD_SIZE];
        payload[0] = snapshot.gameKind;
        payload[1] = snapshot.phase;
        payload[2] = snapshot.result;
        payload[3] = snapshot.wager;
        payload[4] = snapshot.payout;
        // The currency item is stored as its numeric registry id so the payload stays a plain int
        // array; readWorldFrame maps it back.
        payload[5] = class_7923.field_41178.method_10206(snapshot.currency);
        payload[6] = snapshot.selection;
        for (int i = 0; i < TableSnapshot.VALUE_COUNT; i++) payload[7 + i] = snapshot.value(i);
        boolean changed = closed
                ? worldTimeline.captureClosed(payload, source.presentationSequence(), source.presentationElapsedTicks(),
                source.presentationDurationTicks(), worldTime())
                : worldTimeline.capture(payload, source.presentationSequence(), source.presentationElapsedTicks(),
                source.presentationDurationTicks(), worldTime());
        if (changed) worldSnapshot = snapshot;
    }

    /**
     * Runs every tick: an attached menu whose session ended freezes the timeline at the current
     * time and is detached, otherwise its latest state is captured.
     */
    private void updateWorldPresentation() {
        if (tableMenu != null) {
            if (tableMenu.tableSessionValid()) captureWorldPresentation(tableMenu);
            else {
                worldTimeline.freeze(worldTime());
                tableMenu = null;
            }
        }
        // takeUpdate reports a pending change; the entity is then marked for saving, and the block
        // update is only sent from the server.
        if (worldTimeline.takeUpdate(worldTime())) {
            method_5431();
            if (field_11863 != null && !field_11863.field_9236) field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
        }
    }

    /**
     * Writes the same four keys that readWorldFrame reads, both for saved data and for the public
     * client tag.
     */
    private void writeWorldFrame(class_2487 tag) {
        tag.method_10539("WorldFrame", worldTimeline.payload());
        tag.method_10569("WorldSequence", worldTimeline.sequence());
        tag.method_10544("WorldStarted", worldTimeline.started());
        tag.method_10569("WorldDuration", worldTimeline.duration());
    }

    /**
     * A public update takes the sender's start time as given, while saved data is restored
     * relative to the current world time.
     */
    private void readWorldFrame(class_2487 tag, boolean publicUpdate) {
        int[] payload = tag.method_10561("WorldFrame");
        int sequence = tag.method_10550("WorldSequence");
        int duration = tag.method_10550("WorldDuration");
        if (publicUpdate) worldTimeline.receive(payload, sequence, tag.method_10537("WorldStarted"), duration);
        else worldTimeline.restore(payload, sequence, duration, worldTime());
        // The snapshot is rebuilt from the payload the timeline kept, not from the raw tag, so the
        // two never disagree.
        payload = worldTimeline.payload();
        int[] values = new int[TableSnapshot.VALUE_COUNT];
        System.arraycopy(payload, 7, values, 0, values.length);
        worldSnapshot = TableSnapshot.of(payload[0], payload[1], payload[2], payload[3], payload[4],
                class_7923.field_41178.method_10200(payload[5]), payload[6], values);
    }

    public long roundsPlayed() { return roundsPlayed; }
    public int biggestReturn() { return biggestReturn; }
    /**
     * Drops a menu whose session is no longer valid before returning it, so callers see null
     * instead of a stale menu.
     */
    public CasinoBusinessMenu tableMenu() { if (tableMenu != null && !tableMenu.tableSessionValid()) tableMenu = null; return tableMenu; }

    /**
     * Server only, and only for a menu bound to this machine; the first valid menu wins and later
     * ones are ignored until it is released or its session ends.
     */
    public void attachTableMenu(CasinoBusinessMenu menu) {
        if (field_11863 == null || field_11863.field_9236 || menu.machine() != this) return;
        if (tableMenu() == null) {
            tableMenu = menu;
            if (worldTimeline.beginSession(worldTime())) worldSnapshot = TableSnapshot.EMPTY;
        }
    }

    /**
     * Only the attached menu can release itself; it takes a final closed capture so the table
     * keeps showing its last result.
     */
    public void releaseTableMenu(CasinoBusinessMenu menu) {
        if (tableMenu == menu) { captureWorldPresentation(menu, true); tableMenu = null; }
    }

    /**
     * Records the payout this round will settle for if it has to be recovered; the value must lie
     * between 0 and activeReserve, and the state is only marked for saving, without a block
     * update.
     */
    public void checkpointCommitted(UUID round, int payout) {
        if (round == null || !round.equals(activeRound) || payout < 0 || payout > activeReserve)
            throw new IllegalArgumentException("Invalid committed casino payout");
        committedPayout = payout;
        method_5431();
    }

    /**
     * Throws unless the round matches and PokerRules accepts the deck, index, hand and holds; the
     * lists are copied into the saved int arrays.
     */
    public void checkpointPoker(UUID round, List<Integer> deck, int index, List<Integer> hand, int holds) {
        if (round == null || !round.equals(activeRound) || !PokerRules.validCheckpoint(deck, index, hand, holds))
            throw new IllegalArgumentException("Invalid poker checkpoint");
        pokerRound = true; pokerHolds = holds;
        savedDeck = deck.stream().mapToInt(Integer::intValue).toArray(); deckIndex = index;
        savedPlayer = hand.stream().mapToInt(Integer::intValue).toArray();
        method_5431();
    }

    /**
     * Up to eight of this player's results, newest first, since recent is kept newest-first.
     */
    public List<RoundResult> history(UUID player) { return recent.stream().filter(entry -> entry.player().equals(player)).limit(8L).toList(); }

    /**
     * Throws unless the round matches and the board is valid; the edge value is passed through
     * OreHuntRules.edge before it is stored.
     */
    public void checkpointOre(UUID round, int mines, int board, int revealed, int edge) {
        if (round == null || !round.equals(activeRound) || !OreHuntRules.valid(mines, board, revealed)) throw new IllegalArgumentException("Invalid Ore Hunt checkpoint");
        oreRound = true; oreMines = mines; oreBoard = board; oreRevealed = revealed; oreEdge = OreHuntRules.edge(edge); method_5431();
    }

    public CasinoMachineBlockEntity(class_2338 pos, class_2680 state) {
        super(OreCasinoMod.MACHINE_ENTITY, pos, state);
    }

    /**
     * Only claims an unowned machine, on the server side.
     */
    public void assignPlacer(class_1657 player) {
        if (owner != null || field_11863 == null || field_11863.field_9236) return;
        // An empty machine whose currency the config no longer allows is switched to the config's
        // wager item at index 0 before ownership is taken.
        if (bank == 0 && claims.isEmpty() && activeRound == null && !CasinoBalanceConfig.allowsWagerItem(currency()))
            currency = class_7923.field_41178.method_10221(CasinoBalanceConfig.wagerItem(0));
        owner = player.method_5667();
        ownerName = player.method_7334().getName();
        changed();
    }

    /**
     * The owner or any player with permission level 2 may manage the machine.
     */
    public boolean canManage(class_1657 player) {
        return player.method_5667().equals(owner) || player.method_5687(2);
    }

    /**
     * Server side only: the entity must still be in place at its position, and the player must be
     * alive, not a spectator, in the same level and within a squared distance of 64 (8 blocks) of
     * the block centre.
     */
    public boolean usable(class_1657 player) {
        return field_11863 != null && !field_11863.field_9236 && !method_11015() && player.method_5805()
                && !player.method_7325() && field_11863.method_8321(field_11867) == this
                && player.method_37908() == field_11863 && player.method_5707(field_11867.method_46558()) <= 64.0;
    }

    /**
     * Breaking needs an empty machine and a player allowed to manage it.
     */
    public boolean canBreak(class_1657 player) {
        // Clients only know the lock flag sent with the public update
        boolean empty = field_11863 != null && field_11863.field_9236 ? !clientLocked : bank == 0 && claims.isEmpty() && activeRound == null;
        return empty && (canManage(player) || owner == null && player.method_5687(2));
    }

    /**
     * Stored as an identifier and looked up in the item registry on each call.
     */
    public class_1792 currency() { return class_7923.field_41178.method_10223(currency); }
    public String ownerName() { return ownerName; }
    public UUID owner() { return owner; }
    public int bank() { return bank; }
    public long wagers() { return wagers; }
    public long payouts() { return payouts; }
    public long profit() { return wagers - payouts; }
    /**
     * Also requires an owner and a currency other than the empty item, so an unowned machine never
     * reports open.
     */
    public boolean isOpen() { return open && owner != null && currency() != class_1802.field_8162; }
    public int minimumBet() { return minimumBet; }
    public int maximumBet() { return maximumBet; }
    public UUID activeRound() { return activeRound; }
    public int activeWinProfitPercent() { return activeWinProfitPercent; }

    /**
     * Zero for players without a claim.
     */
    public int owed(class_1657 player) { return claims.getOrDefault(player.method_5667(), 0); }
    /**
     * Example: activeReserve 120 and claims 50 and 30 give reserved 200; with bank 500, available
     * is 300.
     */
    public int reserved() { return activeReserve + claims.values().stream().mapToInt(Integer::intValue).sum(); }
    public int available() { return bank - reserved(); }

    /**
     * The wager must be one of the listed amounts and lie between the amounts at the minimum and
     * maximum bet indexes.
     */
    public boolean betAllowed(int wager) {
        return Arrays.stream(CasinoWagers.AMOUNTS).anyMatch(value -> value == wager)
                && wager >= CasinoWagers.amount(minimumBet) && wager <= CasinoWagers.amount(maximumBet);
    }

    public boolean ready(int wager, int maximumPayout) { return status(wager, maximumPayout) == 0; }

    /**
     * Returns 0 when ready, 1 when closed, 2 while a round is active, the level is missing or the
     * cooldown runs, 3 for a disallowed bet, 4 when funds cannot cover the payout, and 5 at
     * capacity or the claim limit.
     */
    public int status(int wager, int maximumPayout) {
        if (!isOpen()) return 1;
        if (activeRound != null || field_11863 == null || field_11863.method_8510() < cooldown) return 2;
        if (!betAllowed(wager)) return 3;
        // The wager counts toward cover because it enters the bank: available 90 and wager 10 can
        // back a maximum payout of 100, but not 101.
        if (available() + wager < maximumPayout) return 4;
        if (bank + wager > CAPACITY || claims.size() >= 256) return 5;
        return 0;
    }

    public UUID begin(class_1657 player, int wager, int maximumPayout, int ticks) {
        return begin(player, wager, maximumPayout, ticks, CasinoRuleSet.DEFAULT_PROFIT_PERCENT);
    }

    /**
     * Returns the new round id or null; the unavailable message is only sent for the first check,
     * and a failed item take returns null quietly.
     */
    public UUID begin(class_1657 player, int wager, int maximumPayout, int ticks, int winProfitPercent) {
        if (maximumPayout < wager || !usable(player) || !ready(wager, maximumPayout)) {
            player.method_7353(class_2561.method_43471("business.ore_casino.unavailable"), true);
            return null;
        }
        // Nothing changes until the items have been taken from the inventory.
        if (!CasinoWagers.take(player.method_31548(), currency(), wager)) return null;
        bank += wager;
        wagers += wager;
        activeRound = UUID.randomUUID();
        activePlayer = player.method_5667();
        activeWager = wager;
        activeReserve = maximumPayout;
        activeWinProfitPercent = CasinoRuleSet.validPercent(winProfitPercent);
        committedPayout = -1;
        pokerRound = false;
        pokerHolds = 0;
        // The cooldown starts at the round's start, so status reports 2 until that many ticks have
        // passed even after finish.
        cooldown = field_11863.method_8510() + ticks;
        changed();
        return activeRound;
    }

    /**
     * Doubles the stake by taking one more wager of the same size and raises the reserve to match.
     */
    public boolean doubleWager(class_1657 player, UUID round) {
        if (!usable(player) || !ownsRound(player, round)) return false;
        int extra = activeWager;
        // Example: activeWager 10 gives extra 10, and the reserve is computed from a gross of 40
        // on a stake of 20.
        int newReserve = CasinoRuleSet.payout(extra * 4, extra * 2, activeWinProfitPercent);
        // available() already subtracts the old reserve, so it is added back before comparing with
        // the new reserve; the incoming extra also counts as cover.
        if (bank + extra > CAPACITY || available() + activeReserve + extra < newReserve
                || !CasinoWagers.take(player.method_31548(), currency(), extra)) return false;
        bank += extra; wagers += extra; activeWager *= 2; activeReserve = newReserve;
        changed();
        return true;
    }

    private boolean ownsRound(class_1657 player, UUID round) {
        return round != null && round.equals(activeRound) && player.method_5667().equals(activePlayer);
    }

    /**
     * Fails for a stale round, a missing player or a payout outside 0 to activeReserve.
     */
    public boolean finish(UUID round, int payout) {
        if (round == null || !round.equals(activeRound) || activePlayer == null || payout < 0
                || payout > activeReserve) return false;
        // The payout stays in the bank as a claim; items only leave when collect runs.
        if (payout > 0) claims.merge(activePlayer, payout, Integer::sum);
        payouts += payout;
        roundsPlayed++;
        biggestReturn = Math.max(biggestReturn, payout);
        recent.add(0, new RoundResult(activePlayer, activeWager, payout));
        // Drops the oldest entry once 64 are stored.
        if (recent.size() > 64) recent.remove(recent.size() - 1);
        clearRoundState();
        changed();
        return true;
    }

    /**
     * Resets every per-round field; bank, claims, cooldown and statistics are left as they are.
     */
    private void clearRoundState() {
        activeRound = activePlayer = null;
        activeWager = activeReserve = 0;
        activeWinProfitPercent = CasinoRuleSet.DEFAULT_PROFIT_PERCENT;
        oreRound = false; oreMines = oreBoard = oreRevealed = oreEdge = 0;
        pokerRound = false; pokerHolds = 0;
        committedPayout = -1; savedDeck = savedPlayer = savedDealer = new int[0]; deckIndex = 0;
    }

    /**
     * A hand holds between 2 and 11 cards, and the deck must hold exactly 52.
     */
    private boolean validBlackjackCheckpoint() {
        if (savedDeck.length != 52 || savedPlayer.length < 2 || savedDealer.length < 2
                || savedPlayer.length > 11 || savedDealer.length > 11) return false;
        // The deck must be a permutation of all 52 cards
        long seen = 0;
        // Bit n of seen marks card n, so a repeated or out-of-range card fails the check.
        for (int card : savedDeck) {
            if (card < 0 || card >= 52 || (seen & (1L << card)) != 0) return false;
            seen |= 1L << card;
        }
        // Cards are dealt alternately player/dealer, then drawn in order from the deck
        if (deckIndex != savedPlayer.length + savedDealer.length || savedPlayer[0] != savedDeck[0]
                || savedDealer[0] != savedDeck[1] || savedPlayer[1] != savedDeck[2]
                || savedDealer[1] != savedDeck[3]) return false;
        // Player draws follow the first four cards, then dealer draws: with 3 player and 2 dealer
        // cards, savedPlayer[2] must equal savedDeck[4] and deckIndex must be 5.
        int next = 4;
        for (int i = 2; i < savedPlayer.length; i++) if (savedPlayer[i] != savedDeck[next++]) return false;
        for (int i = 2; i < savedDealer.length; i++) if (savedDealer[i] != savedDeck[next++]) return false;
        return next == deckIndex;
    }

    /**
     * Chooses the checks by block type; a block that matches none of these types never passes, so
     * its round is refunded.
     */
    private boolean validRecoveryCheckpoint() {
        boolean poker = method_11010().method_27852(OreCasinoMod.POKER_MACHINE);
        boolean ore = method_11010().method_27852(OreCasinoMod.ORE_HUNT_MACHINE);
        // Poker needs its own flag, a 52-card deck, a 5-card hand, no dealer cards and a
        // checkpoint that PokerRules accepts.
        if (poker) return pokerRound && !oreRound && savedDealer.length == 0
                && savedDeck.length == 52 && savedPlayer.length == 5
                && PokerRules.validCheckpoint(Arrays.stream(savedDeck).boxed().toList(), deckIndex,
                Arrays.stream(savedPlayer).boxed().toList(), pokerHolds);
        // Ore Hunt settles from its board, so a committed payout is not allowed.
        if (ore) return oreRound && !pokerRound && committedPayout < 0
                && OreHuntRules.valid(oreMines, oreBoard, oreRevealed);
        if (oreRound || pokerRound) return false;
        if (method_11010().method_27852(OreCasinoMod.TREASURE_SHUFFLE_MACHINE)) {
            // Treasure Shuffle only accepts a committed payout of zero or of the full win at the
            // maximum multiplier.
            return (committedPayout == 0 || committedPayout == CasinoRuleSet.payout(
                    activeWager * TreasureShuffleRules.MAX_MULTIPLIER, activeWager, activeWinProfitPercent)) && savedDeck.length == 0
                    && savedPlayer.length == 0 && savedDealer.length == 0;
        }
        if (method_11010().method_27852(OreCasinoMod.DICE_MACHINE)
                || method_11010().method_27852(OreCasinoMod.BACCARAT_MACHINE)
                || method_11010().method_27852(OreCasinoMod.SLOT_MACHINE)
                || method_11010().method_27852(OreCasinoMod.ROULETTE_MACHINE)
                || method_11010().method_27852(OreCasinoMod.DERBY_MACHINE)) {
            // These games must have committed a payout and saved no cards.
            return committedPayout >= 0 && savedDeck.length == 0
                    && savedPlayer.length == 0 && savedDealer.length == 0;
        }
        // Blackjack settles from its cards, so it needs no committed payout and a consistent deck
        // and hands.
        return method_11010().method_27852(OreCasinoMod.BLACKJACK_MACHINE)
                && committedPayout < 0 && validBlackjackCheckpoint();
    }

    /**
     * Pays as much of the claim as fits into the inventory; whatever does not fit stays owed.
     */
    public int collect(class_1657 player) {
        if (!usable(player) || currency() == class_1802.field_8162) return 0;
        int owed = owed(player);
        if (owed == 0) return 0;
        int given = CasinoWagers.giveToInventory(player, currency(), owed);
        if (given == 0) return 0;
        // The bank falls by the items handed over, keeping claims covered by the bank.
        bank -= given;
        if (given == owed) claims.remove(player.method_5667());
        else claims.put(player.method_5667(), owed - given);
        changed();
        return given;
    }

    /**
     * The amount is limited by free capacity and by the items carried: bank 999,990 with a request
     * of 64 and 20 items carried gives 10.
     */
    public int deposit(class_1657 player, int amount) {
        if (!usable(player) || !canManage(player) || owner == null || currency() == class_1802.field_8162) return 0;
        int actual = Math.min(Math.min(amount, CAPACITY - bank), CasinoWagers.count(player.method_31548(), currency()));
        if (actual <= 0 || !CasinoWagers.take(player.method_31548(), currency(), actual)) return 0;
        bank += actual;
        changed();
        return actual;
    }

    public int withdraw(class_1657 player, int amount) {
        if (!usable(player) || !canManage(player) || currency() == class_1802.field_8162) return 0;
        // Limited to available(), so reserves and claims stay in the bank.
        int actual = CasinoWagers.giveToInventory(player, currency(), Math.min(amount, available()));
        bank -= actual;
        if (actual > 0) changed();
        return actual;
    }

    /**
     * Only an owned machine can be opened or closed.
     */
    public boolean toggle(class_1657 player) {
        if (!usable(player) || !canManage(player) || owner == null) return false;
        open = !open;
        changed();
        return true;
    }

    /**
     * Needs a closed, empty machine with no round running.
     */
    public boolean changeCurrency(class_1657 player, int direction) {
        if (!usable(player) || !canManage(player) || open || bank != 0 || activeRound != null) return false;
        int index = 0;
        // The current item's position in the wager list is found first; it stays 0 when the item
        // is not listed.
        for (int i = 0; i < CasinoWagers.itemCount(); i++) if (CasinoWagers.item(i) == currency()) index = i;
        currency = class_7923.field_41178.method_10221(CasinoWagers.item(index + direction));
        // Statistics are reset when the currency changes.
        roundsPlayed = payouts = wagers = 0;
        biggestReturn = 0;
        recent.clear();
        changed();
        return true;
    }

    public boolean changeLimit(class_1657 player, boolean minimum, int direction) {
        if (!usable(player) || !canManage(player) || open || activeRound != null) return false;
        // The minimum index stays between 0 and maximumBet and the maximum between minimumBet and
        // the last index: with minimum 1 and maximum 1, lowering the maximum leaves it at 1.
        if (minimum) minimumBet = Math.max(0, Math.min(maximumBet, minimumBet + direction));
        else maximumBet = Math.max(minimumBet, Math.min(CasinoWagers.AMOUNTS.length - 1, maximumBet + direction));
        changed();
        return true;
    }

    /**
     * Ownership can only move while the machine is closed and idle; the bank and claims move with
     * the machine.
     */
    public boolean transfer(class_1657 actor, class_1657 nextOwner) {
        if (!usable(actor) || !canManage(actor) || open || activeRound != null) return false;
        owner = nextOwner.method_5667();
        ownerName = nextOwner.method_7334().getName();
        changed();
        return true;
    }

    /**
     * Players with permission level 2 can take an unowned machine; assignPlacer may also reset its
     * currency.
     */
    public boolean claimLegacy(class_1657 player) {
        if (!usable(player) || owner != null || !player.method_5687(2)) return false;
        assignPlacer(player);
        return true;
    }

    /**
     * Needs a closed, empty machine with no round running; claims are not checked here.
     */
    public boolean unclaim(class_1657 player) {
        if (!usable(player) || !canManage(player) || open || bank != 0 || activeRound != null) return false;
        owner = null;
        ownerName = "Unclaimed";
        changed();
        return true;
    }

    /**
     * A stale round id is ignored quietly; the cards are only validated when the round is
     * recovered.
     */
    public void checkpoint(UUID round, List<Integer> deck, int index, List<Integer> hand, List<Integer> dealer) {
        if (round == null || !round.equals(activeRound)) return;
        savedDeck = deck.stream().mapToInt(Integer::intValue).toArray();
        deckIndex = index;
        savedPlayer = hand.stream().mapToInt(Integer::intValue).toArray();
        savedDealer = dealer.stream().mapToInt(Integer::intValue).toArray();
        method_5431();
    }

    /**
     * Settles the active round without the player; a half-set round identity is cleared and the
     * machine is closed.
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
            // A failed checkpoint refunds the stake, capped at the reserve.
            finish(activeRound, Math.min(activeReserve, activeWager));
            return;
        }
        if (committedPayout >= 0) {
            // A committed payout above the reserve falls back to the capped stake refund.
            finish(activeRound, committedPayout <= activeReserve ? committedPayout
                    : Math.min(activeReserve, activeWager));
            return;
        }
        if (pokerRound) {
            int payout = PokerRules.recoverPayout(Arrays.stream(savedDeck).boxed().toList(), deckIndex,
                    Arrays.stream(savedPlayer).boxed().toList(), pokerHolds, activeWager);
            finish(activeRound, Math.min(activeReserve, adjustedRecoveryPayout(payout)));
            return;
        }
        if (oreRound) {
            // The board is checked again; an invalid board returns only the stake.
            int payout = OreHuntRules.valid(oreMines, oreBoard, oreRevealed)
                    ? OreHuntRules.payout(activeWager, oreMines, Integer.bitCount(oreRevealed), oreEdge) : activeWager;
            finish(activeRound, Math.min(activeReserve, adjustedRecoveryPayout(payout)));
            return;
        }
        // Blackjack: the dealer draws to 17 from the saved deck, then the hands are compared
        List<Integer> dealer = new ArrayList<>();
        for (int card : savedDealer) dealer.add(card);
        while (BlackjackMachineMenu.handTotal(dealer) < 17 && dealer.size() < 11 && deckIndex < savedDeck.length)
            dealer.add(savedDeck[deckIndex++]);
        int playerTotal = BlackjackMachineMenu.handTotal(Arrays.stream(savedPlayer).boxed().toList());
        int dealerTotal = BlackjackMachineMenu.handTotal(dealer);
        // Player bust pays 0, a tie pays the stake back, and a player above the dealer or a dealer
        // bust pays double: with player 20 and dealer 19, a wager of 10 gives 20.
        int payout = playerTotal > 21 ? 0
                : dealerTotal <= 21 && playerTotal <= dealerTotal
                ? (playerTotal == dealerTotal ? activeWager : 0) : activeWager * 2;
        finish(activeRound, Math.min(activeReserve, adjustedRecoveryPayout(payout)));
    }

    /**
     * A negative gross is raised to 0 before the round's win-profit percent is applied.
     */
    private int adjustedRecoveryPayout(int gross) {
        return CasinoRuleSet.payout(Math.max(0, gross), activeWager, activeWinProfitPercent);
    }

    /**
     * A half-set round identity is settled at once; otherwise the round ends unless its player is
     * still present and usable with this machine's menu open on the same round.
     */
    public static void tick(class_1937 level, class_2338 pos, class_2680 state, CasinoMachineBlockEntity machine) {
        machine.updateWorldPresentation();
        if (machine.activeRound == null || machine.activePlayer == null) {
            if (machine.activeRound != null || machine.activePlayer != null) machine.recoverRound();
            return;
        }
        class_1657 player = level.method_18470(machine.activePlayer);
        boolean matching = player != null && player.method_5805() && machine.usable(player)
                && player.field_7512 instanceof CasinoBusinessMenu menu
                && menu.machine() == machine && machine.activeRound.equals(menu.roundId());
        // Closing the menu, moving away, dying or leaving the level ends the round on the next
        // tick.
        if (!matching) machine.recoverRound();
    }

    /**
     * Marks the entity for saving and sends a block update to listeners with flags 3.
     */
    private void changed() {
        method_5431();
        if (field_11863 != null) field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
    }

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11007(tag, registries);
        writeWorldFrame(tag);
        if (owner != null) tag.method_25927("Owner", owner);
        tag.method_10582("OwnerName", ownerName);
        tag.method_10582("Currency", currency.toString());
        tag.method_10556("Open", open);
        tag.method_10569("MinimumBet", minimumBet);
        tag.method_10569("MaximumBet", maximumBet);
        tag.method_10569("Bank", bank);
        tag.method_10544("Wagers", wagers);
        tag.method_10544("Payouts", payouts);
        tag.method_10544("RoundsPlayed", roundsPlayed);
        tag.method_10569("BiggestReturn", biggestReturn);
        class_2499 results = new class_2499();
        for (RoundResult entry : recent) {
            class_2487 result = new class_2487();
            result.method_25927("Player", entry.player());
            result.method_10569("Wager", entry.wager());
            result.method_10569("Payout", entry.payout());
            results.add(result);
        }
        tag.method_10566("RecentRounds", results);
        tag.method_10544("Cooldown", cooldown);
        class_2499 storedClaims = new class_2499();
        claims.forEach((uuid, amount) -> {
            class_2487 claim = new class_2487();
            claim.method_25927("Player", uuid);
            claim.method_10569("Amount", amount);
            storedClaims.add(claim);
        });
        tag.method_10566("Claims", storedClaims);
        if (activeRound != null) {
            tag.method_10569("CommittedPayout", committedPayout);
            tag.method_10556("PokerRound", pokerRound);
            tag.method_10569("PokerHolds", pokerHolds);
            tag.method_10556("OreRound", oreRound);
            tag.method_10569("OreMines", oreMines);
            tag.method_10569("OreBoard", oreBoard);
            tag.method_10569("OreRevealed", oreRevealed);
            tag.method_10569("OreEdge", oreEdge);
            tag.method_25927("Round", activeRound); tag.method_25927("Player", activePlayer);
            tag.method_10569("Wager", activeWager); tag.method_10569("Reserve", activeReserve);
            // The default percent is left out; loading falls back to the default when the key is
            // missing.
            if (activeWinProfitPercent != CasinoRuleSet.DEFAULT_PROFIT_PERCENT)
                tag.method_10569("RoundProfitPercent", activeWinProfitPercent);
            tag.method_10539("Deck", savedDeck); tag.method_10569("DeckIndex", deckIndex);
            tag.method_10539("Hand", savedPlayer); tag.method_10539("Dealer", savedDealer);
        }
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        // Public updates stop after the ownership, lock flag and presentation frame, so client
        // packets never overwrite the ledger.
        super.method_11014(tag, registries);
        owner = tag.method_25928("Owner") ? tag.method_25926("Owner") : null; ownerName = tag.method_10545("OwnerName") ? tag.method_10558("OwnerName") : "Unclaimed";
        clientLocked = tag.method_10577("Locked");
        boolean publicUpdate = tag.method_10577("Public");
        readWorldFrame(tag, publicUpdate);
        if (publicUpdate) return;
        // An unparsable currency id keeps the current currency.
        class_2960 id = class_2960.method_12829(tag.method_10558("Currency")); if (id != null) currency = id;
        open = tag.method_10577("Open");
        // The bet indexes are clamped to 0 to 3, and a missing maximum defaults to 3.
        minimumBet = Math.max(0, Math.min(3, tag.method_10550("MinimumBet")));
        maximumBet = Math.max(minimumBet, Math.min(3, tag.method_10545("MaximumBet") ? tag.method_10550("MaximumBet") : 3));
        bank = Math.max(0, Math.min(CAPACITY, tag.method_10550("Bank"))); wagers = tag.method_10537("Wagers"); payouts = tag.method_10537("Payouts");
        roundsPlayed = Math.max(0, tag.method_10537("RoundsPlayed"));
        biggestReturn = Math.max(0, tag.method_10550("BiggestReturn"));
        recent.clear();
        // Type 10 selects compound entries; at most 64 are read, and entries without a player,
        // with a non-positive wager or with a negative payout are skipped.
        class_2499 results = tag.method_10554("RecentRounds", 10);
        for (int i = 0; i < Math.min(64, results.size()); i++) {
            class_2487 result = results.method_10602(i);
            if (result.method_25928("Player") && result.method_10550("Wager") > 0 && result.method_10550("Payout") >= 0)
                recent.add(new RoundResult(result.method_25926("Player"), result.method_10550("Wager"), result.method_10550("Payout")));
        }
        oreRound = tag.method_10577("OreRound"); oreMines = tag.method_10550("OreMines"); oreBoard = tag.method_10550("OreBoard");
        oreRevealed = tag.method_10550("OreRevealed"); oreEdge = OreHuntRules.edge(tag.method_10550("OreEdge"));
        cooldown = tag.method_10537("Cooldown");
        claims.clear();
        class_2499 storedClaims = tag.method_10554("Claims", 10);
        // Claims and the active reserve can never exceed what the bank holds
        int claimsBudget = bank;
        // Claims are capped by the remaining budget in order: with bank 100 and claims of 70 and
        // 50, the second claim drops to 30 and the budget reaches 0.
        for (int i = 0; i < storedClaims.size() && claimsBudget > 0; i++) {
            class_2487 claim = storedClaims.method_10602(i);
            if (claim.method_25928("Player") && claim.method_10550("Amount") > 0) {
                int amount = Math.min(claimsBudget, claim.method_10550("Amount"));
                claims.merge(claim.method_25926("Player"), amount, Integer::sum);
                claimsBudget -= amount;
            }
        }
        activeRound = tag.method_25928("Round") ? tag.method_25926("Round") : null;
        committedPayout = tag.method_10545("CommittedPayout")
                ? Math.max(-1, tag.method_10550("CommittedPayout")) : -1;
        pokerRound = tag.method_10577("PokerRound"); pokerHolds = tag.method_10550("PokerHolds");
        tableMenu = null;
        activePlayer = tag.method_25928("Player") ? tag.method_25926("Player") : null;
        // The reserve gets only what is left after claims, and the wager never exceeds the
        // reserve.
        activeReserve = Math.min(claimsBudget, Math.max(0, tag.method_10550("Reserve")));
        activeWager = Math.min(activeReserve, Math.max(0, tag.method_10550("Wager")));
        activeWinProfitPercent = tag.method_10545("RoundProfitPercent")
                ? CasinoRuleSet.validPercent(tag.method_10550("RoundProfitPercent")) : CasinoRuleSet.DEFAULT_PROFIT_PERCENT;
        savedDeck = tag.method_10561("Deck"); deckIndex = tag.method_10550("DeckIndex");
        savedPlayer = tag.method_10561("Hand"); savedDealer = tag.method_10561("Dealer");
        // A round without both ids is cleared; if either key was present anyway, the machine is
        // also closed.
        if (activeRound == null || activePlayer == null) {
            boolean malformedIdentity = tag.method_10545("Round") || tag.method_10545("Player");
            clearRoundState();
            if (malformedIdentity) open = false;
        }
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        class_2487 tag = new class_2487();
        tag.method_10556("Public", true); tag.method_10556("Locked", bank > 0 || activeRound != null
                || !claims.isEmpty());
        if (owner != null) tag.method_25927("Owner", owner);
        tag.method_10582("OwnerName", ownerName);
        writeWorldFrame(tag);
        return tag;
    }

    /**
     * The update packet carries this entity's public tag, not the full saved data.
     */
    public class_2622 getUpdatePacket() { return class_2622.method_38585(this); }

    @Override public class_2596 method_38235() { return getUpdatePacket(); }

    /**
     * One settled round kept for history: the player, the final stake and the gross amount
     * returned.
     */
    public record RoundResult(UUID player, int wager, int payout) { }
}
