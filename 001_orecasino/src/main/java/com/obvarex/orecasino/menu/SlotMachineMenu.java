/*
 * Runs a three-reel slot machine menu on client and server. Screen button ids reach method_7604,
 * which passes business actions to the base class, steps currency and bet, or calls spin. The
 * values the screen reads sit in a twelve-slot data block indexed by the DATA_ constants and
 * synced from the server. A spin starts a round, draws three reels by SYMBOLS weight, may turn a
 * winning draw into a loss according to the configured win-chance scale, pays triples by symbol
 * and pairs at 1.5x, settles and collects at once, and refuses further buttons for 40 ticks.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoBalanceConfig;
import com.obvarex.orecasino.OreCasinoMod;

import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3913;
import net.minecraft.class_3914;
import net.minecraft.class_3919;
import net.minecraft.class_7923;

public final class SlotMachineMenu extends CasinoBusinessMenu {
    public static final int BUTTON_PREVIOUS_CURRENCY = 0;
    public static final int BUTTON_NEXT_CURRENCY = 1;
    public static final int BUTTON_DECREASE_BET = 2;
    public static final int BUTTON_INCREASE_BET = 3;
    public static final int BUTTON_SPIN = 4;

    public static final int RESULT_IDLE = 0;
    public static final int RESULT_LOSS = 1;
    public static final int RESULT_PAIR = 2;
    public static final int RESULT_TRIPLE = 3;
    public static final int RESULT_INSUFFICIENT = 4;

    private static final int DATA_CURRENCY = 0;
    private static final int DATA_BET = 1;
    private static final int DATA_REEL_ONE = 2;
    private static final int DATA_REEL_TWO = 3;
    private static final int DATA_REEL_THREE = 4;
    private static final int DATA_RESULT = 5;
    private static final int DATA_PAYOUT = 6;
    private static final int DATA_SPIN_SEQUENCE = 7;
    private static final int DATA_BALANCE = 8;
    private static final int DATA_ODDS_SCALE = 9;
    private static final int DATA_WAGER_ITEM_ID_LOW = 10;
    private static final int DATA_WAGER_ITEM_ID_HIGH = 11;
    private static final int DATA_SIZE = 12;

    /**
     * The weights sum to 100, so each weight is that symbol's percent chance on one reel; a triple
     * of Totems, for example, has a 0.03³ chance before any reroll.
     */
    public static final Symbol[] SYMBOLS = {
        new Symbol(class_1802.field_8279, 26, 3, 0xFFD7D7D7, "Apple", "Common"),
        new Symbol(class_1802.field_8229, 22, 4, 0xFFD7D7D7, "Bread", "Common"),
        new Symbol(class_1802.field_8777, 18, 5, 0xFF55FF55, "Slimeball", "Uncommon"),
        new Symbol(class_1802.field_8634, 14, 7, 0xFF55FFFF, "Ender Pearl", "Rare"),
        new Symbol(class_1802.field_8894, 10, 10, 0xFFFFAA00, "Blaze Rod", "Epic"),
        new Symbol(class_1802.field_8463, 7, 15, 0xFFFF55FF, "Golden Apple", "Mythic"),
        new Symbol(class_1802.field_8288, 3, 30, 0xFFFFFF55, "Totem", "Legendary")
    };

    private final class_1661 playerInventory;
    private final class_3913 data;
    private final class_3914 access;
    private long spinLockedUntil;
    private java.util.UUID roundId;
    @Override protected String rulesKey() { return "slots"; }
    @Override public java.util.UUID roundId() { return roundId; }
    /**
     * 30 is the largest multiplier in SYMBOLS (Totem), so this bounds every triple, and the 1.5x
     * pair payout falls below it.
     */
    @Override protected int maximumPayout() {
        return applyPayout(wagerAmount() * 30, wagerAmount());
    }

    public SlotMachineMenu(final int containerId, final class_1661 inventory) {
        this(containerId, inventory, new class_3919(DATA_SIZE), class_3914.field_17304);
    }

    public SlotMachineMenu(final int containerId, final class_1661 inventory,
                           final class_1937 level, final class_2338 pos) {
        this(containerId, inventory, new class_3919(DATA_SIZE), class_3914.method_17392(level, pos));
        bind(level, pos, data, DATA_BET);
        // Unlike the roulette menu, the odds scale shown here comes from the balance config and is
        // refreshed during broadcasts.
        data.method_17391(DATA_ODDS_SCALE, CasinoBalanceConfig.rules().slotWinChanceScalePercent());
        syncWagerItem();
        updateBalance();
    }

    private SlotMachineMenu(final int containerId, final class_1661 inventory,
                            final class_3913 data, final class_3914 access) {
        super(OreCasinoMod.SLOT_MACHINE_MENU, containerId, inventory);
        method_17361(data, DATA_SIZE);
        this.playerInventory = inventory;
        this.data = data;
        this.access = access;
        this.method_17360(data);
    }

    @Override
    public boolean method_7604(final class_1657 player, final int id) {
        if (!authorize(player, id)) return false;
        if (id == MANAGE
                || id == HISTORY
                || id == COLLECT) return businessAction(player, id);
        // There are no option buttons here, so this one lock check covers every id except spin,
        // which checks the lock itself.
        if (id != BUTTON_SPIN && player.method_37908().method_8510() < spinLockedUntil) return false;
        switch (id) {
            case BUTTON_PREVIOUS_CURRENCY -> changeCurrency(-1);
            case BUTTON_NEXT_CURRENCY -> changeCurrency(1);
            case BUTTON_DECREASE_BET -> changeBet(-1);
            case BUTTON_INCREASE_BET -> changeBet(1);
            case BUTTON_SPIN -> spin(player);
            default -> { return false; }
        }
        updateBalance();
        this.method_7623();
        return true;
    }

    private void changeCurrency(final int direction) {
        final int next = Math.floorMod(data.method_17390(DATA_CURRENCY) + direction,
                CasinoWagers.itemCount());
        data.method_17391(DATA_CURRENCY, next);
        syncWagerItem();
        data.method_17391(DATA_RESULT, RESULT_IDLE);
        data.method_17391(DATA_PAYOUT, 0);
    }

    private void syncWagerItem() {
        final int itemId = class_7923.field_41178.method_10206(
                machine == null ? CasinoWagers.item(data.method_17390(DATA_CURRENCY)) : machine.currency());
        data.method_17391(DATA_WAGER_ITEM_ID_LOW, itemId & 0xFFFF);
        data.method_17391(DATA_WAGER_ITEM_ID_HIGH, itemId >>> 16 & 0xFFFF);
    }

    private void changeBet(final int direction) {
        final int next = Math.max(minimumBetIndex(), Math.min(maximumBetIndex(),
                data.method_17390(DATA_BET) + direction));
        data.method_17391(DATA_BET, next);
        data.method_17391(DATA_RESULT, RESULT_IDLE);
        data.method_17391(DATA_PAYOUT, 0);
    }

    private void spin(final class_1657 player) {
        if (player.method_37908().field_9236
                || player.method_37908().method_8510() < spinLockedUntil) return;
        final int wager = wagerAmount();
        // The scale is read once and stored, so the screen shows the same value that decided this
        // spin's reroll.
        final int winChanceScale = CasinoBalanceConfig.rules().slotWinChanceScalePercent();
        data.method_17391(DATA_ODDS_SCALE, winChanceScale);
        roundId = beginConfiguredRound(player, wager, maximumPayout(), 40);
        if (roundId == null) {
            data.method_17391(DATA_RESULT, RESULT_INSUFFICIENT);
            data.method_17391(DATA_PAYOUT, 0);
            return;
        }
        spinLockedUntil = player.method_37908().method_8510() + 40L;
        final int first = roll(player);
        int second = roll(player);
        int third = roll(player);
        final boolean rolledWin = first == second || first == third || second == third;
        // When the config refuses the win, the first reel is kept, the second is redrawn to differ
        // from it (-1 excludes nothing, since roll returns 0 to 6), and the third is redrawn to
        // differ from both, so all three reels end up distinct and the spin is a loss.
        if (rolledWin && !CasinoBalanceConfig.allowsWin(player.method_59922(), winChanceScale)) {
            second = rollDifferent(player, first, -1);
            third = rollDifferent(player, first, second);
        }
        data.method_17391(DATA_REEL_ONE, first);
        data.method_17391(DATA_REEL_TWO, second);
        data.method_17391(DATA_REEL_THREE, third);

        int payout = 0;
        int result = RESULT_LOSS;
        // A triple pays wager times the symbol's multiplier: a wager of 8 on three Blaze Rods
        // gives 80. A pair pays wager + wager / 2 in integer math, so a wager of 5 gives 7.
        if (first == second && second == third) {
            payout = wager * SYMBOLS[first].multiplier();
            result = RESULT_TRIPLE;
        } else if (first == second || first == third || second == third) {
            payout = wager + wager / 2;
            result = RESULT_PAIR;
        }
        // applyPayout runs on losses too, with a payout of 0.
        payout = applyPayout(payout, wager);
        machine.checkpointCommitted(roundId, payout);
        machine.finish(roundId, payout);
        machine.collect(player);
        roundId = null;
        data.method_17391(DATA_RESULT, result);
        data.method_17391(DATA_PAYOUT, payout);
        data.method_17391(DATA_SPIN_SEQUENCE,
                data.method_17390(DATA_SPIN_SEQUENCE) + 1 & 0x7FFF_FFFF);
        tableAnimation(40);
        updateBalance();
    }

    /**
     * Weighted draw: a value in [0, totalWeight) has each weight subtracted in turn until it goes
     * negative. For example, 50 becomes 24, then 2, then -16, which gives index 2 (Slimeball).
     */
    private static int roll(final class_1657 player) {
        int totalWeight = 0;
        for (final Symbol symbol : SYMBOLS) totalWeight += symbol.weight();
        int value = player.method_59922().method_43048(totalWeight);
        for (int index = 0; index < SYMBOLS.length; index++) {
            value -= SYMBOLS[index].weight();
            if (value < 0) return index;
        }
        return 0;
    }

    /**
     * Redraws until the result matches neither excluded index; with seven symbols and at most two
     * excluded, at least five remain eligible.
     */
    private static int rollDifferent(final class_1657 player, final int first, final int second) {
        int result;
        do result = roll(player);
        while (result == first || result == second);
        return result;
    }

    private void updateBalance() {
        syncWagerItem();
        data.method_17391(DATA_BALANCE,
                CasinoWagers.count(playerInventory, wagerItem()));
    }

    @Override
    public void method_7623() {
        // The odds scale is refreshed only when a machine is bound and no spin is locked, so
        // during a spin the screen keeps showing the scale that spin used.
        if (machine != null && playerInventory.field_7546.method_37908().method_8510() >= spinLockedUntil) {
            data.method_17391(DATA_ODDS_SCALE, CasinoBalanceConfig.rules().slotWinChanceScalePercent());
        }
        updateBalance();
        super.method_7623();
    }

    @Override
    public boolean method_7597(final class_1657 player) {
        return method_17695(access, player, OreCasinoMod.SLOT_MACHINE)
                && (player.method_37908().field_9236
                || machine != null && machine.usable(player));
    }

    @Override
    public class_1799 method_7601(final class_1657 player, final int index) {
        return class_1799.field_8037;
    }

    public class_1792 wagerItem() {
        final int itemId = data.method_17390(DATA_WAGER_ITEM_ID_LOW) & 0xFFFF
                | (data.method_17390(DATA_WAGER_ITEM_ID_HIGH) & 0xFFFF) << 16;
        return class_7923.field_41178.method_10200(itemId);
    }
    @Override public int wagerAmount() { return CasinoWagers.amount(data.method_17390(DATA_BET)); }
    /**
     * Any slot other than 0 or 1 reads the third reel.
     */
    public int reel(final int slot) {
        return switch (slot) {
            case 0 -> data.method_17390(DATA_REEL_ONE);
            case 1 -> data.method_17390(DATA_REEL_TWO);
            default -> data.method_17390(DATA_REEL_THREE);
        };
    }
    public int result() { return data.method_17390(DATA_RESULT); }
    public int payout() { return data.method_17390(DATA_PAYOUT); }
    public int spinSequence() { return data.method_17390(DATA_SPIN_SEQUENCE); }
    public int balance() { return data.method_17390(DATA_BALANCE); }
    public int winChanceScalePercent() { return data.method_17390(DATA_ODDS_SCALE); }
    /**
     * Payout for a triple of the given symbol at the current bet; floorMod wraps the index into
     * SYMBOLS.
     */
    public int payoutForSymbol(final int index) {
        return applyPayout(wagerAmount() * SYMBOLS[Math.floorMod(index, SYMBOLS.length)].multiplier(),
                wagerAmount());
    }
    public int pairPayout() { final int wager = wagerAmount(); return applyPayout(wager + wager / 2, wager); }

    @Override
    public TableSnapshot tableSnapshot() {
        // The second argument is 1 while the presentation is still running, and the three reel
        // indices are passed after the fixed 0.
        return TableSnapshot.of(1,
                presentationElapsedTicks() < presentationDurationTicks() ? 1 : 0, result(), wagerAmount(),
                payout(), wagerItem(), 0, reel(0), reel(1), reel(2));
    }

    public record Symbol(class_1792 item, int weight, int multiplier, int color,
                         String label, String rarity) {
        public class_2561 name() {
            return item.method_7848();
        }
    }
}
