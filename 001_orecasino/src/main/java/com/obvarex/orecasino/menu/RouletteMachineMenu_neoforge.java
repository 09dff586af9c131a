/*
 * Runs the roulette table's menu on both client and server. The screen sends button ids to
 * clickMenuButton, which passes business actions to the base class, applies option picks and
 * currency, bet and option steps, or calls spin. Everything the screen reads sits in an
 * eleven-slot ContainerData indexed by the DATA_ constants; the server writes it and addDataSlots
 * syncs it, so the getters at the bottom give the same values on both sides. A spin begins a round
 * on the bound machine, draws one of the nineteen SEGMENTS, settles and collects the payout at
 * once, then refuses other buttons for 60 game ticks while the table animates.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.OreCasinoMod_neoforge;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public final class RouletteMachineMenu_neoforge extends CasinoBusinessMenu_neoforge {
    public static final int BUTTON_PREVIOUS_CURRENCY = 0;
    public static final int BUTTON_NEXT_CURRENCY = 1;
    public static final int BUTTON_DECREASE_BET = 2;
    public static final int BUTTON_INCREASE_BET = 3;
    public static final int BUTTON_PREVIOUS_OPTION = 4;
    public static final int BUTTON_NEXT_OPTION = 5;
    public static final int BUTTON_SPIN = 6;
    /**
     * Ids from this value up to one below BUTTON_SELECT_OPTION_BASE + OPTIONS.length pick an
     * option directly, so 10, 11 and 12 select red, black and green.
     */
    public static final int BUTTON_SELECT_OPTION_BASE = 10;

    /**
     * Result codes stored in DATA_RESULT and read back by result() and tableSnapshot().
     */
    public static final int RESULT_IDLE = 0;
    public static final int RESULT_LOSS = 1;
    public static final int RESULT_WIN = 2;
    public static final int RESULT_INSUFFICIENT = 3;

    /**
     * Each entry is an OPTIONS index. Entry 0 is green (option 2), and red and black alternate
     * after it, giving 9 red, 9 black and 1 green out of 19, which matches each option's segments
     * count.
     */
    public static final int[] SEGMENTS = {2, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1};

    /**
     * The multiplier is the total return on the wager before applyPayout: red and black pay 2x on
     * 9 of 19 segments, and green pays 18x on 1 of 19.
     */
    public static final Option_neoforge[] OPTIONS = {
            new Option_neoforge(Items.REDSTONE, "gui.ore_casino.roulette.red", 2, 9, 0xFFFF5555),
            new Option_neoforge(Items.COAL, "gui.ore_casino.roulette.black", 2, 9, 0xFF202020),
            new Option_neoforge(Items.EMERALD, "gui.ore_casino.roulette.green", 18, 1, 0xFF4DDB78)
    };

    private static final int DATA_CURRENCY = 0;
    private static final int DATA_BET = 1;
    private static final int DATA_SELECTED_OPTION = 2;
    private static final int DATA_WINNING_SEGMENT = 3;
    private static final int DATA_RESULT = 4;
    private static final int DATA_PAYOUT = 5;
    private static final int DATA_SPIN_SEQUENCE = 6;
    private static final int DATA_BALANCE = 7;
    private static final int DATA_ODDS_SCALE = 8;
    /**
     * The wager item's registry id is split over two slots as 16-bit halves; DATA_SIZE must stay
     * one past the highest index.
     */
    private static final int DATA_WAGER_ITEM_ID_LOW = 9;
    private static final int DATA_WAGER_ITEM_ID_HIGH = 10;
    private static final int DATA_SIZE = 11;

    private final Inventory playerInventory;
    private final ContainerData data;
    private final ContainerLevelAccess access;
    /**
     * Game time before which this menu instance refuses option changes and new spins. It lives on
     * the menu, not on the machine.
     */
    private long spinLockedUntil;
    private java.util.UUID roundId;

    @Override protected String rulesKey() { return "roulette"; }
    /**
     * Upper bound on what the current bet and selected option can pay, passed to
     * beginConfiguredRound. For a wager of 10 on green this is applyPayout(180, 10).
     */
    @Override protected int maximumPayout() {
        return applyPayout(wagerAmount() * OPTIONS[selectedOption()].multiplier(), wagerAmount());
    }

    /**
     * Client-side constructor: the data is a fresh local copy, and its values arrive from the
     * server through the synced data slots.
     */
    public RouletteMachineMenu_neoforge(final int containerId, final Inventory inventory) {
        this(containerId, inventory, new SimpleContainerData(DATA_SIZE), ContainerLevelAccess.NULL);
    }

    public RouletteMachineMenu_neoforge(final int containerId, final Inventory inventory,
                                        final Level level, final BlockPos pos) {
        // bind must run before syncWagerItem so that a bound machine's currency, not the local
        // currency index, decides the wager item.
        this(containerId, inventory, new SimpleContainerData(DATA_SIZE), ContainerLevelAccess.create(level, pos));
        bind(level, pos, data, DATA_BET);
        data.set(DATA_ODDS_SCALE, 100);
        syncWagerItem();
        updateBalance();
    }

    private RouletteMachineMenu_neoforge(final int containerId, final Inventory inventory,
                                         final ContainerData data, final ContainerLevelAccess access) {
        super(OreCasinoMod_neoforge.ROULETTE_MACHINE_MENU.get(), containerId, inventory);
        // Rejects a data block with fewer than DATA_SIZE slots before any index is used.
        checkContainerDataCount(data, DATA_SIZE);
        this.playerInventory = inventory;
        this.data = data;
        this.access = access;
        this.addDataSlots(data);
    }

    @Override
    public boolean clickMenuButton(final Player player, final int id) {
        if (!authorize(player, id)) return false;
        if (id == MANAGE
                || id == HISTORY
                || id == COLLECT) return businessAction(player, id);
        // Option-select ids are handled before the switch because it has no cases for them, but
        // they still respect the spin lock.
        if (id >= BUTTON_SELECT_OPTION_BASE && id < BUTTON_SELECT_OPTION_BASE + OPTIONS.length) {
            if (player.level().getGameTime() < spinLockedUntil) return false;
            data.set(DATA_SELECTED_OPTION, id - BUTTON_SELECT_OPTION_BASE);
            clearResult();
            this.broadcastChanges();
            return true;
        }
        // While a round is settling only the spin button gets through; spin checks the lock itself.
        if (id != BUTTON_SPIN && player.level().getGameTime() < spinLockedUntil) return false;
        switch (id) {
            case BUTTON_PREVIOUS_CURRENCY -> changeCurrency(-1);
            case BUTTON_NEXT_CURRENCY -> changeCurrency(1);
            case BUTTON_DECREASE_BET -> changeBet(-1);
            case BUTTON_INCREASE_BET -> changeBet(1);
            case BUTTON_PREVIOUS_OPTION -> changeOption(-1);
            case BUTTON_NEXT_OPTION -> changeOption(1);
            case BUTTON_SPIN -> spin(player);
            default -> { return false; }
        }
        // Spins change the player's inventory, so the balance is recounted after every accepted
        // button before the changes are pushed.
        updateBalance();
        this.broadcastChanges();
        return true;
    }

    private void changeCurrency(final int direction) {
        // floorMod wraps in both directions: stepping back from index 0 lands on itemCount() - 1.
        data.set(DATA_CURRENCY,
                Math.floorMod(data.get(DATA_CURRENCY) + direction, CasinoWagers_neoforge.itemCount()));
        syncWagerItem();
        clearResult();
    }

    /**
     * When no machine is bound, the item comes from the locally picked currency index. The id is
     * stored in two 16-bit halves because container data is synced as shorts; for example, id
     * 70000 becomes low 4464 and high 1.
     */
    private void syncWagerItem() {
        final int itemId = BuiltInRegistries.ITEM.getId(
                machine == null ? CasinoWagers_neoforge.item(data.get(DATA_CURRENCY)) : machine.currency());
        data.set(DATA_WAGER_ITEM_ID_LOW, itemId & 0xFFFF);
        data.set(DATA_WAGER_ITEM_ID_HIGH, itemId >>> 16 & 0xFFFF);
    }

    private void changeBet(final int direction) {
        // Clamps the bet index between the base class's minimum and maximum, so pressing past
        // either end changes nothing.
        data.set(DATA_BET, Math.max(minimumBetIndex(),
                Math.min(maximumBetIndex(), data.get(DATA_BET) + direction)));
        clearResult();
    }

    private void changeOption(final int direction) {
        data.set(DATA_SELECTED_OPTION, Math.floorMod(
                data.get(DATA_SELECTED_OPTION) + direction, OPTIONS.length));
        clearResult();
    }

    private void clearResult() {
        data.set(DATA_RESULT, RESULT_IDLE);
        data.set(DATA_PAYOUT, 0);
    }

    /**
     * Clients return at once. A null round id from beginConfiguredRound means the round could not
     * start, and the menu shows RESULT_INSUFFICIENT without taking the lock.
     */
    private void spin(final Player player) {
        if (player.level().isClientSide || player.level().getGameTime() < spinLockedUntil) return;
        wagerItem();
        final int wager = wagerAmount();
        roundId = beginConfiguredRound(player, wager, maximumPayout(), 60);
        if (roundId == null) {
            data.set(DATA_RESULT, RESULT_INSUFFICIENT);
            data.set(DATA_PAYOUT, 0);
            return;
        }
        // The lock is set only once a round has begun, so a failed start leaves the buttons free.
        spinLockedUntil = player.level().getGameTime() + 60L;
        // Each segment is equally likely. Example: red is selected with a wager of 10 and segment
        // 3 comes up; SEGMENTS[3] is 0, so the payout is applyPayout(20, 10), while segment 0
        // (green) pays 0.
        int winningSegment = player.getRandom().nextInt(SEGMENTS.length);
        final int winningOption = SEGMENTS[winningSegment];
        final int selected = selectedOption();
        int payout = winningOption == selected
                ? applyPayout(wager * OPTIONS[selected].multiplier(), wager)
                : 0;
        // The round is checkpointed, finished and collected within the same call, then roundId is
        // cleared, so a round never stays open past this method.
        machine.checkpointCommitted(roundId, payout);
        machine.finish(roundId, payout);
        machine.collect(player);
        roundId = null;
        data.set(DATA_WINNING_SEGMENT, winningSegment);
        data.set(DATA_RESULT, payout > 0 ? RESULT_WIN : RESULT_LOSS);
        data.set(DATA_PAYOUT, payout);
        // Incremented and masked to stay non-negative, so the screen can tell a new spin apart
        // even when the result and payout repeat.
        data.set(DATA_SPIN_SEQUENCE, data.get(DATA_SPIN_SEQUENCE) + 1 & 0x7fff_ffff);
        tableAnimation(60);
        updateBalance();
    }

    private static int rollLosingSegment(final Player player, final int selected) {
        int result;
        do result = player.getRandom().nextInt(SEGMENTS.length);
        while (SEGMENTS[result] == selected);
        return result;
    }

    private void updateBalance() {
        syncWagerItem();
        data.set(DATA_BALANCE, CasinoWagers_neoforge.count(playerInventory, wagerItem()));
    }

    /**
     * Recounts the balance on every broadcast so inventory changes made outside this menu still
     * reach the screen.
     */
    @Override
    public void broadcastChanges() {
        updateBalance();
        super.broadcastChanges();
    }

    @Override
    public boolean stillValid(final Player player) {
        // Both sides require the player to still be at the roulette block; the server also
        // requires a bound machine that reports itself usable.
        return stillValid(access, player, OreCasinoMod_neoforge.ROULETTE_MACHINE.get())
                && (player.level().isClientSide || machine != null && machine.usable(player));
    }

    @Override
    public ItemStack quickMoveStack(final Player player, final int index) {
        // The menu has no item slots, so shift-click moves nothing.
        return ItemStack.EMPTY;
    }

    public Item wagerItem() {
        // Reassembles the id split by syncWagerItem; the 0xFFFF masks undo sign extension when a
        // synced half arrives as a negative short.
        final int itemId = data.get(DATA_WAGER_ITEM_ID_LOW) & 0xFFFF
                | (data.get(DATA_WAGER_ITEM_ID_HIGH) & 0xFFFF) << 16;
        return BuiltInRegistries.ITEM.byId(itemId);
    }
    @Override public int wagerAmount() { return CasinoWagers_neoforge.amount(data.get(DATA_BET)); }
    /**
     * floorMod keeps an out-of-range synced value from indexing past OPTIONS.
     */
    public int selectedOption() { return Math.floorMod(data.get(DATA_SELECTED_OPTION), OPTIONS.length); }
    public int winningSegment() { return Math.floorMod(data.get(DATA_WINNING_SEGMENT), SEGMENTS.length); }
    public int winningOption() { return SEGMENTS[winningSegment()]; }
    public int result() { return data.get(DATA_RESULT); }
    public int payout() { return data.get(DATA_PAYOUT); }
    public int spinSequence() { return data.get(DATA_SPIN_SEQUENCE); }
    public int balance() { return data.get(DATA_BALANCE); }
    public int winChanceScalePercent() { return data.get(DATA_ODDS_SCALE); }

    @Override
    public TableSnapshot_neoforge tableSnapshot() {
        // The second argument is 1 while the table presentation is still running and 0 once it has
        // finished.
        return TableSnapshot_neoforge.of(3,
                presentationElapsedTicks() < presentationDurationTicks() ? 1 : 0, result(), wagerAmount(),
                payout(), wagerItem(), selectedOption(), winningSegment());
    }

    /**
     * Example at a scale of 100: red gives 9 * 100 / 19 ≈ 47.37 percent, and green gives about
     * 5.26 percent.
     */
    public double optionChancePercent(final int index) {
        final Option_neoforge option = OPTIONS[Math.floorMod(index, OPTIONS.length)];
        // Share of wheel segments covered by the option, scaled by the win chance percentage.
        return (double) option.segments() * 100.0D / SEGMENTS.length * winChanceScalePercent() / 100.0D;
    }

    /** A roulette option; segments is how many wheel segments it covers. */
    public record Option_neoforge(Item item, String translationKey, int multiplier, int segments, int color) {
        public Component name() { return Component.translatable(translationKey); }
    }
}
