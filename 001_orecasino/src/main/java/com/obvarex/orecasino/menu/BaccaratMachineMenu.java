/*
 * Plays baccarat on a casino machine's screen: pressing Deal opens a round, draws the whole hand
 * and fixes its payout at once. A tick-driven animation then shows the cards one at a time through
 * numbered data slots before settle finishes the round. Bet and side buttons reset the board only
 * while no round is open. Closing the screen on the server settles any round still running.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.OreCasinoMod;

import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

public final class BaccaratMachineMenu extends CasinoNewGameMenu {

    public static final int DEAL = 4, SELECT_PLAYER = 10, SELECT_BANKER = 11, SELECT_TIE = 12;
    public static final int READY = 0, DEALING = 1, COMPLETE = 2;
    public static final int NONE = 0, WIN = 1, LOSS = 2, PUSH = 3;
    /**
     * Set by a successful Deal and cleared only by a successful settle; while it is set, every
     * non-business button is refused.
     */
    private UUID round;
    private com.obvarex.orecasino.BaccaratRules.Hand hand;
    /**
     * rawPayout is the rules' return for the hand and decides the shown result; committedPayout is
     * that value after applyPayout and is what the machine pays.
     */
    private int committedPayout, rawPayout;

    public BaccaratMachineMenu(int id, class_1661 inventory) {
        super(OreCasinoMod.BACCARAT_MACHINE_MENU, id, inventory, 10);
    }

    public BaccaratMachineMenu(int id, class_1661 inventory, class_1937 level, class_2338 pos) {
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
        // Upper bound passed when a round begins: nine times the wager before adjustment, so a
        // wager of 10 gives a raw 90.
        return applyPayout(wagerAmount() * 9, wagerAmount());
    }

    public int playerCardCount() {
        return data.method_17390(11);
    }

    public int bankerCardCount() {
        return data.method_17390(12);
    }

    public int playerTotal() {
        return data.method_17390(13);
    }

    public int bankerTotal() {
        return data.method_17390(14);
    }

    /**
     * Card slots hold the card value plus one so that 0 means not shown; an empty slot or an index
     * outside 0..2 therefore yields -1.
     */
    public int playerCard(int index) {
        return index >= 0 && index < 3 ? data.method_17390(15 + index) - 1 : -1;
    }

    public int bankerCard(int index) {
        return index >= 0 && index < 3 ? data.method_17390(18 + index) - 1 : -1;
    }

    @Override
    public boolean method_7604(class_1657 player, int id) {
        if (!authorize(player, id))
            return false;
        if (isBusinessAction(id))
            return commonAction(player, id);
        if (round != null)
            return false;
        if (id == DEAL) {
            // The outcome is settled here, before any card appears, and checkpointed with the
            // machine so the committed amount is recorded for this round.
            round = beginConfiguredRound(player, wagerAmount(), maximumPayout(), 64);
            if (round == null)
                return false;
            hand = com.obvarex.orecasino.BaccaratRules
                    .deal(bound -> player.method_37908().field_9229.method_43048(bound));
            rawPayout = com.obvarex.orecasino.BaccaratRules.payout(hand, selection(),
                    wagerAmount());
            committedPayout = applyPayout(rawPayout, wagerAmount());
            machine.checkpointCommitted(round, committedPayout);
            clearCards();
            data.method_17391(STATE, DEALING);
            data.method_17391(RESULT, NONE);
            data.method_17391(PAYOUT, 0);
            // Eight ticks per card plus twelve: a four-card hand runs 44 ticks, with its last card
            // shown at tick 32.
            animate((hand.player().size() + hand.banker().size()) * 8 + 12);
        } else {
            // Accepts bet changes handled by changeBet, or ids 10 to 12, which store selection 0,
            // 1 or 2.
            if (!changeBet(id) && (id < SELECT_PLAYER || id > SELECT_TIE))
                return false;
            if (id >= SELECT_PLAYER && id <= SELECT_TIE)
                data.method_17391(SELECTION, id - SELECT_PLAYER);
            clearCards();
            data.method_17391(STATE, READY);
            data.method_17391(RESULT, NONE);
            data.method_17391(PAYOUT, 0);
        }
        method_7623();
        return true;
    }

    private void clearCards() {
        for (int i = 0; i < 10; i++)
            data.method_17391(11 + i, 0);
    }

    /**
     * Follows the deal order player, banker, player, banker; the fifth card goes to the player if
     * the player holds three, else to the banker, and a sixth only when both hold three. For count
     * 5 with a two-card player and three-card banker, pc is 2 and bc is 3.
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
        // Clamping keeps subList and get inside each hand, which lets settle pass 6 to show every
        // card.
        pc = Math.min(pc, hand.player().size());
        bc = Math.min(bc, hand.banker().size());
        data.method_17391(11, pc);
        data.method_17391(12, bc);
        data.method_17391(13, com.obvarex.orecasino.BaccaratRules.total(hand.player().subList(0, pc)));
        data.method_17391(14, com.obvarex.orecasino.BaccaratRules.total(hand.banker().subList(0, bc)));
        for (int i = 0; i < 3; i++) {
            data.method_17391(15 + i, i < pc ? hand.player().get(i) + 1 : 0);
            data.method_17391(18 + i, i < bc ? hand.banker().get(i) + 1 : 0);
        }
    }

    @Override
    protected void advance() {
        if (round == null || state() != DEALING)
            return;
        syncProgress();
        // One more card every 8 ticks, capped at the number of cards dealt.
        reveal(Math.min(hand.player().size() + hand.banker().size(), elapsed() / 8));
        if (elapsed() >= animationTicks)
            settle(inventory.field_7546);
    }

    private void settle(class_1657 player) {
        // If finish returns false, round stays set and the state stays DEALING, so the next tick
        // or closing the screen calls this again.
        if (machine == null || !machine.finish(round, committedPayout))
            return;
        round = null;
        reveal(6);
        data.method_17391(STATE, COMPLETE);
        // A return equal to the wager is a push, any other positive return a win, and zero or less
        // a loss.
        data.method_17391(RESULT, rawPayout == wagerAmount() ? PUSH : rawPayout > 0 ? WIN : LOSS);
        data.method_17391(PAYOUT, committedPayout);
        data.method_17391(PROGRESS, 1000);
        machine.collect(player);
    }

    @Override
    public void method_7595(class_1657 player) {
        // Runs on the server only, before the superclass cleanup, so closing mid-animation still
        // finishes and pays the round.
        if (!player.method_37908().field_9236 && round != null)
            settle(player);
        super.method_7595(player);
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return validFor(player, OreCasinoMod.BACCARAT_MACHINE);
    }

    @Override
    public TableSnapshot tableSnapshot() {
        return TableSnapshot.of(7, state(), result(), wagerAmount(), payout(), wagerItem(),
                selection(), playerCardCount(), bankerCardCount(), playerTotal(), bankerTotal(),
                playerCard(0), playerCard(1), playerCard(2), bankerCard(0), bankerCard(1),
                bankerCard(2), progress());
    }
}
