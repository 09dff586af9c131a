/*
 * Plays video poker on a casino machine, keeping the visible game in menu data slots: cards at
 * 11–15, stored as card index plus one, the hold mask at 16 and the hand rank at 17.
 * clickMenuButton starts a round on DEAL, toggles holds and handles DRAW, whose outcome and payout
 * are computed and checkpointed before any animation. advance, called per tick, reveals cards four
 * ticks apart and either opens the holding phase or hands off to settle. settle finishes the round
 * with the machine, shows the evaluated hand and result, and collects for the player; removed
 * calls it on the server when the menu closes with a round still open.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.OreCasinoMod_neoforge;
import com.obvarex.orecasino.PokerRules_neoforge;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class PokerMachineMenu_neoforge extends CasinoNewGameMenu_neoforge {
    /**
     * State codes stored in the STATE slot, in the order a round passes through them.
     */
    public static final int READY = 0, DEALING = 1, HOLDING = 2, DRAWING = 3, COMPLETE = 4;
    public static final int NONE = 0, WIN = 1, LOSS = 2, PUSH = 3;
    /**
     * Button ids besides the business actions; HOLD_BASE + i toggles card i for i from 0 to 4.
     */
    public static final int DEAL = 4, DRAW = 5, HOLD_BASE = 10;

    /**
     * Non-null exactly while a round is open with the machine.
     */
    private UUID round;
    private List<Integer> deck = List.of();
    private final List<Integer> initialHand = new ArrayList<>(5);
    /**
     * Set by DRAW or by settle; reset to null by each deal.
     */
    private int[] finalHand;
    /**
     * committedPayout is what the machine is told to pay; rawPayout, before applyPayout, decides
     * WIN, LOSS or PUSH.
     */
    private int committedPayout, rawPayout;
    public PokerMachineMenu_neoforge(int id, Inventory inventory) {
        super(OreCasinoMod_neoforge.POKER_MACHINE_MENU.get(), id, inventory, 7);
    }
    public PokerMachineMenu_neoforge(int id, Inventory inventory, Level level, BlockPos pos) {
        this(id, inventory); bindGame(level, pos);
    }
    @Override public UUID roundId() { return round; }
    @Override protected String rulesKey() { return "video_poker"; }
    /**
     * The largest possible return, 250 times the wager, adjusted by applyPayout, is what
     * beginConfiguredRound is asked to cover.
     */
    @Override protected int maximumPayout() { return applyPayout(wagerAmount() * 250, wagerAmount()); }

    // Card slots hold the card index plus one, so 0 means no card shown.
    public int card(int index) { return index >= 0 && index < 5 ? data.get(11 + index) - 1 : -1; }
    /**
     * Masking with 31 keeps one bit for each of the five positions.
     */
    public int heldMask() { return data.get(16) & 31; }
    public boolean held(int index) { return index >= 0 && index < 5 && (heldMask() & (1 << index)) != 0; }
    public int handRank() { return data.get(17); }

    @Override public boolean clickMenuButton(Player player, int id) {
        if (!authorize(player, id)) return false;
        if (isBusinessAction(id)) return commonAction(player, id);
        // During HOLDING only hold toggles and DRAW are valid; other ids return false and nothing
        // is broadcast.
        if (state() == HOLDING && round != null) {
            if (id >= HOLD_BASE && id < HOLD_BASE + 5) {
                // Flipping bit id - HOLD_BASE: pressing 10 twice leaves the mask unchanged.
                data.set(16, heldMask() ^ (1 << (id - HOLD_BASE)));
                // The machine is given the updated mask after every toggle.
                machine.checkpointPoker(round, deck, 5, initialHand, heldMask());
            }
            else if (id == DRAW) {
                finalHand = PokerRules_neoforge.draw(deck, 5, initialHand, heldMask());
                rawPayout = PokerRules_neoforge.payout(finalHand, wagerAmount());
                committedPayout = applyPayout(rawPayout, wagerAmount());
                machine.checkpointCommitted(round, committedPayout);
                // Replacement slots go blank so advance can deal them in one at a time.
                for (int index = 0; index < 5; index++) if (!held(index)) data.set(11 + index, 0);
                data.set(STATE, DRAWING);
                data.set(17, 0);
                animate(28);
            }
            else return false;
        }
        else if (round == null && (state() == READY || state() == COMPLETE)) {
            if (id == DEAL) {
                round = beginConfiguredRound(player, wagerAmount(), maximumPayout(), 24);
                // No round was started, so the deck and display stay as they were.
                if (round == null) return false;
                // The shuffle draws from the player's level random.
                deck = PokerRules_neoforge.shuffle(bound -> player.level().random.nextInt(bound));
                initialHand.clear(); initialHand.addAll(deck.subList(0, 5));
                finalHand = null; committedPayout = 0;
                // Seven slots cleared: cards 11–15, hold mask 16 and rank 17.
                for (int index = 0; index < 7; index++) data.set(11 + index, 0);
                machine.checkpointPoker(round, deck, 5, initialHand, 0);
                data.set(STATE, DEALING); data.set(RESULT, NONE); data.set(PAYOUT, 0);
                animate(24);
            }
            else if (!changeBet(id)) return false;
            else { data.set(STATE, READY); data.set(RESULT, NONE); data.set(PAYOUT, 0); for (int index = 0; index < 7; index++) data.set(11 + index, 0); }
        }
        else return false;
        // Pushes the changed slots to the client for every accepted button.
        broadcastChanges();
        return true;
    }
    @Override protected void advance() {
        if (round == null || (state() != DEALING && state() != DRAWING)) return;
        syncProgress();
        // revealed grows by one every four ticks and caps at 5; elapsed 13 gives 3.
        int revealed = Math.min(5, elapsed() / 4);
        if (state() == DEALING) {
            for (int index = 0; index < 5; index++) data.set(11 + index, index < revealed ? initialHand.get(index) + 1 : 0);
            // Holding starts once elapsed reaches animationTicks, with PROGRESS set to its full
            // value of 1000.
            if (elapsed() >= animationTicks) { data.set(STATE, HOLDING); data.set(PROGRESS, 1000); }
        }
        else {
            // A held card is written every tick; an unheld one only once its position is below
            // revealed.
            for (int index = 0; index < 5; index++) if (held(index) || index < revealed) data.set(11 + index, finalHand[index] + 1);
            if (elapsed() >= animationTicks) settle(inventory.player);
        }
    }
    private void settle(Player player) {
        if (machine == null || round == null) return;
        // True only when settling from HOLDING, as on close before DRAW; the current holds are
        // used.
        if (finalHand == null) {
            finalHand = PokerRules_neoforge.draw(deck, 5, initialHand, heldMask());
            rawPayout = PokerRules_neoforge.payout(finalHand, wagerAmount());
            committedPayout = applyPayout(rawPayout, wagerAmount());
            machine.checkpointCommitted(round, committedPayout);
        }
        // A refused finish leaves round set, so the round stays open and nothing is shown.
        if (!machine.finish(round, committedPayout)) return;
        round = null;
        for (int index = 0; index < 5; index++) data.set(11 + index, finalHand[index] + 1);
        data.set(17, PokerRules_neoforge.evaluate(finalHand));
        data.set(STATE, COMPLETE);
        // Wager 10: raw 10 is PUSH, raw 0 LOSS, raw 30 WIN.
        data.set(RESULT, rawPayout == wagerAmount() ? PUSH : rawPayout > 0 ? WIN : LOSS);
        data.set(PAYOUT, committedPayout);
        data.set(PROGRESS, 1000);
        machine.collect(player);
    }
    @Override public void removed(Player player) {
        // Client-side closes and closes between rounds skip settling.
        if (!player.level().isClientSide && round != null) settle(player);
        super.removed(player);
    }
    @Override public boolean stillValid(Player player) { return validFor(player, OreCasinoMod_neoforge.POKER_MACHINE.get()); }
    @Override public TableSnapshot_neoforge tableSnapshot() {
        return TableSnapshot_neoforge.of(8, state(), result(), wagerAmount(), payout(),
                wagerItem(), heldMask(), card(0), card(1), card(2), card(3), card(4), heldMask(), handRank(), progress());
    }
}
