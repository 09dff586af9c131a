/*
 * Same baccarat flow as the other menu, written against the named Minecraft types: Deal opens a
 * round, draws a full hand and fixes its payout straight away, then advance reveals one card per
 * step through data slots 11 to 20 until the animation ends and settle pays out. Bet and side
 * buttons only reset the board while no round is open, and closing the screen on the server forces
 * settlement.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.BaccaratRules_neoforge;
import com.obvarex.orecasino.OreCasinoMod_neoforge;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class BaccaratMachineMenu_neoforge extends CasinoNewGameMenu_neoforge {

    public static final int DEAL = 4, SELECT_PLAYER = 10, SELECT_BANKER = 11, SELECT_TIE = 12;
    public static final int READY = 0, DEALING = 1, COMPLETE = 2;
    public static final int NONE = 0, WIN = 1, LOSS = 2, PUSH = 3;
    /**
     * Non-null from a successful Deal until settle succeeds; every game button other than business
     * actions is rejected meanwhile.
     */
    private UUID round;
    private BaccaratRules_neoforge.Hand_neoforge hand;
    /**
     * The raw value classifies win, loss or push; the committed value, after applyPayout, is
     * checkpointed, paid and displayed.
     */
    private int committedPayout, rawPayout;

    public BaccaratMachineMenu_neoforge(int id, Inventory inventory) {
        super(OreCasinoMod_neoforge.BACCARAT_MACHINE_MENU.get(), id, inventory, 10);
    }

    public BaccaratMachineMenu_neoforge(int id, Inventory inventory, Level level, BlockPos pos) {
        this(id, inventory);
        bindGame(level, pos);
    }

    @Override
    public UUID roundId() {
        return round;
    }

    @Override
    protected String rulesKey() {
        return "baccarat";
    }

    @Override
    protected int maximumPayout() {
        // Nine times the wager, adjusted by applyPayout, is the largest return the round is opened
        // with; wager 5 gives a raw 45.
        return applyPayout(wagerAmount() * 9, wagerAmount());
    }

    public int playerCardCount() {
        return data.get(11);
    }

    public int bankerCardCount() {
        return data.get(12);
    }

    public int playerTotal() {
        return data.get(13);
    }

    public int bankerTotal() {
        return data.get(14);
    }

    /**
     * Stored values are offset by one, so 0 marks an unrevealed slot and reads back as -1, as does
     * any index outside 0..2.
     */
    public int playerCard(int index) {
        return index >= 0 && index < 3 ? data.get(15 + index) - 1 : -1;
    }

    public int bankerCard(int index) {
        return index >= 0 && index < 3 ? data.get(18 + index) - 1 : -1;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (!authorize(player, id))
            return false;
        if (isBusinessAction(id))
            return commonAction(player, id);
        if (round != null)
            return false;
        if (id == DEAL) {
            // Payout is worked out before the animation starts, so the reveal only displays a
            // result already committed.
            round = beginConfiguredRound(player, wagerAmount(), maximumPayout(), 64);
            if (round == null)
                return false;
            hand = BaccaratRules_neoforge.deal(bound -> player.level().random.nextInt(bound));
            rawPayout = BaccaratRules_neoforge.payout(hand, selection(), wagerAmount());
            committedPayout = applyPayout(rawPayout, wagerAmount());
            machine.checkpointCommitted(round, committedPayout);
            clearCards();
            data.set(STATE, DEALING);
            data.set(RESULT, NONE);
            data.set(PAYOUT, 0);
            // A six-card hand animates for 60 ticks: 48 for the cards and a 12-tick pause before
            // settling.
            animate((hand.player().size() + hand.banker().size()) * 8 + 12);
        } else {
            // Ids 10, 11 and 12 map to selection 0, 1 and 2; any other id must be a bet change
            // accepted by changeBet.
            if (!changeBet(id) && (id < SELECT_PLAYER || id > SELECT_TIE))
                return false;
            if (id >= SELECT_PLAYER && id <= SELECT_TIE)
                data.set(SELECTION, id - SELECT_PLAYER);
            clearCards();
            data.set(STATE, READY);
            data.set(RESULT, NONE);
            data.set(PAYOUT, 0);
        }
        broadcastChanges();
        return true;
    }

    private void clearCards() {
        for (int i = 0; i < 10; i++)
            data.set(11 + i, 0);
    }

    /**
     * Turns an elapsed card count into per-side counts in dealing order; with a three-card player
     * and two-card banker, count 5 gives pc 3 and bc 2, and count 6 adds nothing.
     */
    private void reveal(int count) {
        int pc = 0, bc = 0;
        if (count > 0)
            pc++;
        if (count > 1)
            bc++;
        if (count > 2)
            pc++;
        if (count > 3)
            bc++;
        if (count > 4)
            if (hand.player().size() == 3)
                pc++;
            else
                bc++;
        if (count > 5 && hand.player().size() == 3 && hand.banker().size() == 3)
            bc++;
        // Keeps both counts within the dealt cards before the lists are read.
        pc = Math.min(pc, hand.player().size());
        bc = Math.min(bc, hand.banker().size());
        data.set(11, pc);
        data.set(12, bc);
        data.set(13, BaccaratRules_neoforge.total(hand.player().subList(0, pc)));
        data.set(14, BaccaratRules_neoforge.total(hand.banker().subList(0, bc)));
        for (int i = 0; i < 3; i++) {
            data.set(15 + i, i < pc ? hand.player().get(i) + 1 : 0);
            data.set(18 + i, i < bc ? hand.banker().get(i) + 1 : 0);
        }
    }

    @Override
    protected void advance() {
        if (round == null || state() != DEALING)
            return;
        syncProgress();
        // Reveals a card each 8 ticks, never more than the hand holds.
        reveal(Math.min(hand.player().size() + hand.banker().size(), elapsed() / 8));
        if (elapsed() >= animationTicks)
            settle(inventory.player);
    }

    private void settle(Player player) {
        // A refused finish leaves round set, so settlement is retried on a later tick or when the
        // screen closes.
        if (machine == null || !machine.finish(round, committedPayout))
            return;
        round = null;
        reveal(6);
        data.set(STATE, COMPLETE);
        // Push only when the return exactly matches the wager; positive otherwise is a win,
        // anything else a loss.
        data.set(RESULT, rawPayout == wagerAmount() ? PUSH : rawPayout > 0 ? WIN : LOSS);
        data.set(PAYOUT, committedPayout);
        data.set(PROGRESS, 1000);
        machine.collect(player);
    }

    @Override
    public void removed(Player player) {
        // Server-side close with a live round settles it first, so the player is paid before the
        // menu is torn down.
        if (!player.level().isClientSide && round != null)
            settle(player);
        super.removed(player);
    }

    @Override
    public boolean stillValid(Player player) {
        return validFor(player, OreCasinoMod_neoforge.BACCARAT_MACHINE.get());
    }

    @Override
    public TableSnapshot_neoforge tableSnapshot() {
        return TableSnapshot_neoforge.of(7, state(), result(), wagerAmount(), payout(), wagerItem(),
                selection(), playerCardCount(), bankerCardCount(), playerTotal(), bankerTotal(),
                playerCard(0), playerCard(1), playerCard(2), bankerCard(0), bankerCard(1),
                bankerCard(2), progress());
    }
}
