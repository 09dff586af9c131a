/*
 * Provides the machine binding and business side shared by casino table menus. bind attaches a
 * CasinoMachineBlockEntity, and syncBusiness fills a 12-entry business data block with readiness,
 * ownership, the owed amount, bet-index limits and payout percent. tableAnimation and syncTimeline
 * keep animation timing in entries 8 to 10 of the same block. Subclasses run authorize before
 * handling a button and send MANAGE, HISTORY and COLLECT to businessAction. They start and pay
 * rounds through beginConfiguredRound and applyPayout, which both rely on payoutPercent. The
 * method_7623 override refreshes the timeline and business values before calling the superclass.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoBalanceConfig;
import com.obvarex.orecasino.CasinoMachineBlockEntity;
import com.obvarex.orecasino.CasinoRuleSet;

import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3913;
import net.minecraft.class_3917;
import net.minecraft.class_3919;
import net.minecraft.class_747;

public abstract class CasinoBusinessMenu extends class_1703 {
    /**
     * These ids sit above the game button ids 0 to 7 that the blackjack table uses.
     */
    public static final int MANAGE = 100, COLLECT = 101, HISTORY = 102;
    protected CasinoMachineBlockEntity machine;
    private final class_1661 inventory;
    /**
     * Business layout: 0 ready, 1 can manage, 2 claimed, 3 and 4 the owed halves, 5 and 6 the min
     * and max bet index, 7 status, 8 to 10 the timeline, 11 the payout percent.
     */
    private final class_3919 business = new class_3919(12);
    private long presentationStarted;
    private int presentationDuration, presentationSequence;

    protected CasinoBusinessMenu(class_3917<?> type, int id, class_1661 inventory) {
        super(type, id);
        this.inventory = inventory;
        // Entry 11 starts at 100, so payoutPercent has a value before any machine is bound.
        business.method_17391(11, 100);
        method_17360(business);
    }

    protected final void bind(class_1937 level, class_2338 pos, class_3913 gameData, int betSlot) {
        // Only a CasinoMachineBlockEntity at pos binds. Otherwise machine stays null and
        // syncBusiness does nothing.
        if (level.method_8321(pos) instanceof CasinoMachineBlockEntity bank) machine = bank;
        if (machine != null) {
            gameData.method_17391(betSlot, machine.minimumBet());
            machine.attachTableMenu(this);
            // Amounts the machine owes the opening player are collected as soon as the table
            // binds.
            machine.collect(inventory.field_7546);
        }
        syncBusiness();
    }

    public CasinoMachineBlockEntity machine() {
        return machine;
    }

    public class_1657 tablePlayer() { return inventory.field_7546; }
    public UUID roundId() { return null; }
    protected String rulesKey() { return ""; }
    /**
     * payoutPercent has three sources. During this menu's own round, when it is the machine's
     * active round, the machine's round-locked percent applies. Otherwise the configured rule for
     * rulesKey applies. With no machine, entry 11 is used.
     */
    public final int payoutPercent() {
        if (machine == null) return business.method_17390(11);
        UUID id = roundId();
        return id != null && id.equals(machine.activeRound()) ? machine.activeWinProfitPercent()
            : CasinoBalanceConfig.rules().winProfitPercent(rulesKey());
    }
    protected final int applyPayout(int gross, int wager) { return CasinoRuleSet.payout(gross, wager, payoutPercent()); }
    /**
     * A machine must be bound before this is called.
     */
    protected final UUID beginConfiguredRound(class_1657 player, int wager, int maximumPayout, int ticks) {
        return machine.begin(player, wager, maximumPayout, ticks, payoutPercent());
    }
    public TableSnapshot tableSnapshot() { return TableSnapshot.EMPTY; }
    /**
     * These readers mask to 15 bits, the same range that tableAnimation and syncTimeline keep.
     */
    public int presentationSequence() { return business.method_17390(8) & 0x7FFF; }
    public int presentationElapsedTicks() { return business.method_17390(9) & 0x7FFF; }
    public int presentationDurationTicks() { return business.method_17390(10) & 0x7FFF; }

    /**
     * tableAnimation runs only on the server. It records the start tick, clamps the duration to
     * 0..32767 and advances the sequence through 1..32767 with wraparound: 32767 becomes 1, and 0
     * only means no animation has run yet.
     */
    protected final void tableAnimation(int durationTicks) {
        if (inventory.field_7546.method_37908().field_9236) return;
        presentationStarted = inventory.field_7546.method_37908().method_8510();
        presentationDuration = Math.max(0, Math.min(32767, durationTicks));
        presentationSequence = presentationSequence % 32767 + 1;
        syncTimeline();
    }

    private void syncTimeline() {
        if (inventory.field_7546.method_37908().field_9236) return;
        long elapsed = inventory.field_7546.method_37908().method_8510() - presentationStarted;
        business.method_17391(8, presentationSequence);
        // Elapsed ticks are capped at the duration and stay 0 until the first animation.
        business.method_17391(9, presentationSequence == 0 ? 0 : (int) Math.max(0, Math.min(presentationDuration, elapsed)));
        business.method_17391(10, presentationDuration);
    }

    public boolean tableSessionValid() {
        // The session also requires that the player still has this exact menu open.
        return machine != null && inventory.field_7546.field_7512 == this && machine.usable(inventory.field_7546);
    }
    public boolean canManage() { return business.method_17390(1) != 0; }
    public boolean claimed() { return business.method_17390(2) != 0; }
    public boolean ready() { return business.method_17390(0) != 0; }
    public int status() { return business.method_17390(7); }
    /**
     * The two 16-bit owed halves are rejoined into one int.
     */
    public int owed() { return business.method_17390(3) & 0xFFFF | (business.method_17390(4) & 0xFFFF) << 16; }
    public int minimumBetIndex() { return business.method_17390(5); }
    public int maximumBetIndex() { return business.method_17390(6); }
    public abstract int wagerAmount();
    protected abstract int maximumPayout();

    protected boolean authorize(class_1657 player, int id) {
        if (player.method_37908().field_9236 || player != inventory.field_7546 || machine == null ||
                player.field_7512 != this || machine.tableMenu() != this || !method_7597(player) ||
                !machine.usable(player)) return false;
        // buttons 0 and 1 are always refused
        return id != 0 && id != 1;
    }

    protected boolean businessAction(class_1657 player, int id) {
        // History and management are refused while this table has a round in progress.
        if ((id == HISTORY || id == MANAGE) && roundId() != null) return false;
        if (id == HISTORY) {
            if (this instanceof BlackjackMachineMenu blackjack && blackjack.roundId() != null) return false;
            player.method_17355(new class_747((menuId, inv, p) -> new CasinoHistoryMenu(menuId, inv, machine),
                class_2561.method_43471("business.ore_casino.history_title")));
            return true;
        }
        if (id == MANAGE && machine.canManage(player)) {
            if (this instanceof BlackjackMachineMenu blackjack && blackjack.roundId() != null) return false;
            player.method_17355(new class_747((menuId, inv, p) -> new CasinoOwnerMenu(menuId, inv, machine),
                class_2561.method_43471("business.ore_casino.management")));
            return true;
        }
        if (id == COLLECT) {
            machine.collect(player);
            // method_7623 then recomputes the business entries, so the owed amount reflects the
            // collection.
            method_7623();
            return true;
        }
        return false;
    }

    private void syncBusiness() {
        if (machine == null) return;
        class_1657 player = inventory.field_7546;
        // A status of 0 counts as ready; entry 7 keeps the raw code.
        int status = machine.status(wagerAmount(), maximumPayout());
        int owed = machine.owed(player);
        business.method_17391(0, status == 0 ? 1 : 0);
        business.method_17391(1, machine.canManage(player) ? 1 : 0);
        business.method_17391(2, machine.owner() != null ? 1 : 0);
        business.method_17391(3, owed & 0xFFFF); business.method_17391(4, owed >>> 16);
        business.method_17391(5, machine.minimumBet()); business.method_17391(6, machine.maximumBet());
        business.method_17391(7, status); business.method_17391(11, payoutPercent());
    }

    @Override public void method_7623() { syncTimeline(); syncBusiness(); super.method_7623(); }
    @Override public void method_7595(class_1657 player) {
        // On the server, closing releases the machine's table slot before the superclass runs.
        if (!player.method_37908().field_9236 && machine != null) machine.releaseTableMenu(this);
        super.method_7595(player);
    }
}
