/*
 * Drives a weighted four-kart race menu whose whole state lives in fifteen synced container data
 * slots. clickMenuButton authorizes each press, then routes it to the base business actions, to
 * the currency, bet or racer selectors, or to race. On the server, race reloads configured
 * weights, opens a round, rolls a winner, then checkpoints, finishes and collects the round before
 * writing winner, result, payout and sequence. A 132-tick lock from each race holds back selector
 * input and further races. broadcastChanges keeps the balance and, outside the lock, the weights
 * up to date.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoBalanceConfig_neoforge;
import com.obvarex.orecasino.CasinoRuleSet_neoforge;
import com.obvarex.orecasino.OreCasinoMod_neoforge;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * State-synchronised weighted mining-kart race. Exposed weights and displayed chances are guaranteed
 * to be exactly consistent because the winner is selected by walking those same synchronised weights.
 */
public final class DerbyMachineMenu_neoforge extends CasinoBusinessMenu_neoforge {
    /**
     * Ids for clickMenuButton; ids 10 to 13 select racer 0 to 3 directly.
     */
    public static final int BUTTON_PREVIOUS_CURRENCY = 0;
    public static final int BUTTON_NEXT_CURRENCY = 1;
    public static final int BUTTON_DECREASE_BET = 2;
    public static final int BUTTON_INCREASE_BET = 3;
    public static final int BUTTON_PREVIOUS_RACER = 4;
    public static final int BUTTON_NEXT_RACER = 5;
    public static final int BUTTON_RACE = 6;
    public static final int BUTTON_SELECT_RACER_BASE = 10;

    /**
     * Result slot values; INSUFFICIENT means the race was refused or could not open a round.
     */
    public static final int RESULT_IDLE = 0;
    public static final int RESULT_LOSS = 1;
    public static final int RESULT_WIN = 2;
    public static final int RESULT_INSUFFICIENT = 3;

    /**
     * Slot map: the wager item id uses slots 9 and 10, and weights fill 11 to 14, one per racer,
     * so DATA_SIZE has to cover DATA_WEIGHT_BASE plus RACERS.length.
     */
    private static final int DATA_CURRENCY = 0;
    private static final int DATA_BET = 1;
    private static final int DATA_SELECTED_RACER = 2;
    private static final int DATA_WINNER = 3;
    private static final int DATA_RESULT = 4;
    private static final int DATA_PAYOUT = 5;
    private static final int DATA_RACE_SEQUENCE = 6;
    private static final int DATA_BALANCE = 7;
    private static final int DATA_WAGER_ITEM_ID_LOW = 9;
    private static final int DATA_WAGER_ITEM_ID_HIGH = 10;
    private static final int DATA_WEIGHT_BASE = 11;
    private static final int DATA_SIZE = 15;

    /**
     * Default weights 45, 30, 18 and 9 sum to 102, so the minecart wins about 44.1 percent of
     * races and the TNT cart about 8.8 percent. The multiplier scales the wager on a win: 2 for
     * the minecart up to 10 for TNT.
     */
    public static final Racer_neoforge[] RACERS = {
            new Racer_neoforge(Items.MINECART, "gui.ore_casino.racer.minecart", 2, 45, 0xFFD8D8D8),
            new Racer_neoforge(Items.CHEST_MINECART, "gui.ore_casino.racer.chest", 3, 30, 0xFFE0A15A),
            new Racer_neoforge(Items.FURNACE_MINECART, "gui.ore_casino.racer.furnace", 5, 18, 0xFFFFAA44),
            new Racer_neoforge(Items.TNT_MINECART, "gui.ore_casino.racer.tnt", 10, 9, 0xFFFF5555)
    };

    private final Inventory playerInventory;
    private final ContainerData data;
    private final ContainerLevelAccess access;
    /**
     * End of the race lock in game ticks.
     */
    private long raceLockedUntil;
    /**
     * Non-null only inside race, between opening and finishing the round.
     */
    private UUID roundId;

    @Override
    protected String rulesKey() {
        return "derby";
    }

    @Override
    public UUID roundId() {
        return roundId;
    }

    /**
     * Every other outcome pays zero, so the selected racer's win payout is the maximum.
     */
    @Override
    protected int maximumPayout() {
        return payoutForRacer(selectedRacer());
    }

    /**
     * A selected racer with weight 0 cannot win, so the menu reports not ready.
     */
    @Override
    public boolean ready() {
        return racerWeight(selectedRacer()) > 0 && super.ready();
    }

    /**
     * Client constructor: blank slots and ContainerLevelAccess.NULL, filled in by syncing.
     */
    public DerbyMachineMenu_neoforge(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainerData(DATA_SIZE), ContainerLevelAccess.NULL);
    }

    public DerbyMachineMenu_neoforge(int containerId, Inventory inventory, Level level, BlockPos pos) {
        // Config weights overwrite the defaults. bind comes before syncWagerItem so that a bound
        // machine's currency is the one recorded.
        this(containerId, inventory, new SimpleContainerData(DATA_SIZE), ContainerLevelAccess.create(level, pos));
        syncWeights(CasinoBalanceConfig_neoforge.rules());
        bind(level, pos, data, DATA_BET);
        syncWagerItem();
        updateBalance();
    }

    private DerbyMachineMenu_neoforge(int containerId, Inventory inventory, ContainerData data,
            ContainerLevelAccess access) {
        super(OreCasinoMod_neoforge.DERBY_MACHINE_MENU.get(), containerId, inventory);
        // Ensures fifteen slots exist; defaults are written before addDataSlots registers them.
        checkContainerDataCount(data, DATA_SIZE);
        this.playerInventory = inventory;
        this.data = data;
        this.access = access;
        for (int i = 0; i < RACERS.length; i++) {
            data.set(DATA_WEIGHT_BASE + i, RACERS[i].weight());
        }
        addDataSlots(data);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (!authorize(player, id)) return false;
        // Business actions (manage, history, collect) are handled by the base menu.
        if (id == MANAGE || id == HISTORY || id == COLLECT) {
            return businessAction(player, id);
        }
        if (id >= BUTTON_SELECT_RACER_BASE && id < BUTTON_SELECT_RACER_BASE + RACERS.length) {
            // Picks are ignored while a race is locked.
            if (player.level().getGameTime() < raceLockedUntil) return false;
            data.set(DATA_SELECTED_RACER, id - BUTTON_SELECT_RACER_BASE);
            clearResult();
            broadcastChanges();
            return true;
        }
        // The race button bypasses this test since race performs its own lock check.
        if (id != BUTTON_RACE && player.level().getGameTime() < raceLockedUntil) return false;
        switch (id) {
            case BUTTON_PREVIOUS_CURRENCY -> changeCurrency(-1);
            case BUTTON_NEXT_CURRENCY -> changeCurrency(1);
            case BUTTON_DECREASE_BET -> changeBet(-1);
            case BUTTON_INCREASE_BET -> changeBet(1);
            case BUTTON_PREVIOUS_RACER -> changeRacer(-1);
            case BUTTON_NEXT_RACER -> changeRacer(1);
            case BUTTON_RACE -> race(player);
            default -> {
                return false;
            }
        }
        // Recounts the balance and syncs after each accepted action.
        updateBalance();
        broadcastChanges();
        return true;
    }

    private void changeCurrency(int direction) {
        data.set(DATA_CURRENCY,
                Math.floorMod(data.get(DATA_CURRENCY) + direction, CasinoWagers_neoforge.itemCount()));
        syncWagerItem();
        clearResult();
    }

    private void syncWagerItem() {
        // With a bound machine its currency is used; the id is split into 16-bit halves, so 70000
        // is stored as 4464 and 1.
        int itemId = BuiltInRegistries.ITEM.getId(machine == null
                ? CasinoWagers_neoforge.item(data.get(DATA_CURRENCY))
                : machine.currency());
        data.set(DATA_WAGER_ITEM_ID_LOW, itemId & 0xFFFF);
        data.set(DATA_WAGER_ITEM_ID_HIGH, (itemId >>> 16) & 0xFFFF);
    }

    private void changeBet(int direction) {
        // Clamped to the bet index range; pressing past either end leaves the value unchanged.
        data.set(DATA_BET, Math.max(minimumBetIndex(),
                Math.min(maximumBetIndex(), data.get(DATA_BET) + direction)));
        clearResult();
    }

    private void changeRacer(int direction) {
        data.set(DATA_SELECTED_RACER,
                Math.floorMod(data.get(DATA_SELECTED_RACER) + direction, RACERS.length));
        clearResult();
    }

    /**
     * Called by each selector so an earlier outcome is not shown with new choices.
     */
    private void clearResult() {
        data.set(DATA_RESULT, RESULT_IDLE);
        data.set(DATA_PAYOUT, 0);
    }

    private void race(Player player) {
        // Server only; clients learn the outcome from the synced slots.
        if (player.level().isClientSide || player.level().getGameTime() < raceLockedUntil) return;
        // Fresh weights right before the roll make the synced values and the draw identical.
        syncWeights(CasinoBalanceConfig_neoforge.rules());
        int selected = selectedRacer();
        // Refuses a zero-weight pick before opening any round.
        if (racerWeight(selected) == 0) {
            data.set(DATA_RESULT, RESULT_INSUFFICIENT);
            data.set(DATA_PAYOUT, 0);
            return;
        }
        int wager = wagerAmount();
        // A null id from beginConfiguredRound means no round started, reported as INSUFFICIENT.
        roundId = beginConfiguredRound(player, wager, maximumPayout(), 132);
        if (roundId == null) {
            data.set(DATA_RESULT, RESULT_INSUFFICIENT);
            data.set(DATA_PAYOUT, 0);
            return;
        }
        // The lock lasts the same 132 ticks given to the round and to tableAnimation.
        raceLockedUntil = player.level().getGameTime() + 132L;

        int winner = rollWinner(player);
        int payout = winner == selected ? payoutForRacer(selected) : 0;
        // Settles in order: checkpoint, finish, then collect for the player, before roundId is
        // cleared.
        machine.checkpointCommitted(roundId, payout);
        machine.finish(roundId, payout);
        machine.collect(player);
        roundId = null;

        data.set(DATA_WINNER, winner);
        data.set(DATA_RESULT, payout > 0 ? RESULT_WIN : RESULT_LOSS);
        data.set(DATA_PAYOUT, payout);
        // Incrementing past Integer.MAX_VALUE gives 0, not a negative number, because of the mask.
        data.set(DATA_RACE_SEQUENCE, (data.get(DATA_RACE_SEQUENCE) + 1) & Integer.MAX_VALUE);
        tableAnimation(132);
        updateBalance();
    }

    /** Picks a racer with probability proportional to its synchronised weight. */
    private int rollWinner(Player player) {
        // nextInt gives 0 to total minus one, and weights are subtracted in order until the value
        // drops below zero. For a draw of 100 with defaults: 100-45=55, 55-30=25, 25-18=7, 7-9=-2,
        // so TNT wins. race ensured the selected weight is positive, so the total is positive
        // while no weight is negative.
        int value = player.getRandom().nextInt(totalWeight());
        for (int i = 0; i < RACERS.length; i++) {
            value -= racerWeight(i);
            if (value < 0) return i;
        }
        return 0;
    }

    private int totalWeight() {
        int totalWeight = 0;
        // Sums the same synced slots that rollWinner and racerChancePercent read.
        for (int i = 0; i < RACERS.length; i++) {
            totalWeight += racerWeight(i);
        }
        return totalWeight;
    }

    private void syncWeights(CasinoRuleSet_neoforge rules) {
        for (int i = 0; i < RACERS.length; i++) {
            // Writes each racer's weight from derbyWeight by index.
            data.set(DATA_WEIGHT_BASE + i, rules.derbyWeight(i));
        }
    }

    private void updateBalance() {
        // Updates the item id first so the balance counts the current currency.
        syncWagerItem();
        data.set(DATA_BALANCE, CasinoWagers_neoforge.count(playerInventory, wagerItem()));
    }

    @Override
    public void broadcastChanges() {
        // Only a bound machine outside the race lock reloads weights, so odds shown during a race
        // do not move.
        if (machine != null && playerInventory.player.level().getGameTime() >= raceLockedUntil) {
            syncWeights(CasinoBalanceConfig_neoforge.rules());
        }
        updateBalance();
        super.broadcastChanges();
    }

    @Override
    public boolean stillValid(Player player) {
        // The block must still be a derby machine within reach; server side, the bound machine
        // must also be usable by the player.
        return stillValid(access, player, OreCasinoMod_neoforge.DERBY_MACHINE.get())
                && (player.level().isClientSide || machine != null && machine.usable(player));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // No quick-move: shift-click returns an empty stack.
        return ItemStack.EMPTY;
    }

    public Item wagerItem() {
        // Joins the two 16-bit halves back into the registry id.
        int itemId = (data.get(DATA_WAGER_ITEM_ID_LOW) & 0xFFFF)
                | ((data.get(DATA_WAGER_ITEM_ID_HIGH) & 0xFFFF) << 16);
        return BuiltInRegistries.ITEM.byId(itemId);
    }

    @Override
    public int wagerAmount() {
        return CasinoWagers_neoforge.amount(data.get(DATA_BET));
    }

    public int selectedRacer() {
        // floorMod maps any stored value into 0 to 3; for example -1 becomes 3.
        return Math.floorMod(data.get(DATA_SELECTED_RACER), RACERS.length);
    }

    public int winner() {
        return Math.floorMod(data.get(DATA_WINNER), RACERS.length);
    }

    public int result() {
        return data.get(DATA_RESULT);
    }

    public int payout() {
        return data.get(DATA_PAYOUT);
    }

    public int raceSequence() {
        return data.get(DATA_RACE_SEQUENCE);
    }

    public int balance() {
        return data.get(DATA_BALANCE);
    }

    public int racerWeight(int index) {
        // The index wraps, so racerWeight(-1) reads racer 3.
        return data.get(DATA_WEIGHT_BASE + Math.floorMod(index, RACERS.length));
    }

    public int payoutForRacer(int index) {
        int wager = wagerAmount();
        // For example, a wager of 8 on the furnace gives 40, which applyPayout gets along with the
        // wager.
        return applyPayout(wager * RACERS[Math.floorMod(index, RACERS.length)].multiplier(), wager);
    }

    @Override
    public TableSnapshot_neoforge tableSnapshot() {
        // The second value is 1 while the presentation still has ticks left, else 0.
        return TableSnapshot_neoforge.of(4,
                presentationElapsedTicks() < presentationDurationTicks() ? 1 : 0,
                result(), wagerAmount(), payout(), wagerItem(), selectedRacer(), winner());
    }

    public double racerChancePercent(int index) {
        // Zero total gives 0 instead of dividing; the minecart shows 45*100/102, about 44.1.
        int total = totalWeight();
        return total == 0 ? 0 : racerWeight(index) * 100.0 / total;
    }

    public record Racer_neoforge(Item item, String translationKey, int multiplier, int weight, int color) {
        public Component name() {
            return Component.translatable(translationKey);
        }
    }
}
