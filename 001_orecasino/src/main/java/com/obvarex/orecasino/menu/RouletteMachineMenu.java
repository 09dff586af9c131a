/*
 * Drives a single-spin roulette machine: the player picks a currency, a bet step and one of three
 * options, and the server resolves the spin at once against a 19-segment wheel. All visible state
 * lives in eleven synced data slots, and the machine bound through bind opens, finishes and pays
 * out each round. After a spin, a 60-tick game-time lock refuses every control except the spin
 * button, whose handler then refuses the spin itself. The broadcast override refreshes the wager
 * item and the player's balance of it before every sync.
 */
package com.obvarex.orecasino.menu;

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

public final class RouletteMachineMenu extends CasinoBusinessMenu {
	public static final int BUTTON_PREVIOUS_CURRENCY = 0;
	public static final int BUTTON_NEXT_CURRENCY = 1;
	public static final int BUTTON_DECREASE_BET = 2;
	public static final int BUTTON_INCREASE_BET = 3;
	public static final int BUTTON_PREVIOUS_OPTION = 4;
	public static final int BUTTON_NEXT_OPTION = 5;
	public static final int BUTTON_SPIN = 6;
	public static final int BUTTON_SELECT_OPTION_BASE = 10;

	public static final int RESULT_IDLE = 0;
	public static final int RESULT_LOSS = 1;
	public static final int RESULT_WIN = 2;
	public static final int RESULT_INSUFFICIENT = 3;

	/**
	 * Wheel layout by option index: one green segment (2) and nine each of red (0) and black (1),
	 * 19 in all.
	 */
	public static final int[] SEGMENTS = {2, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1};

	/**
	 * Red and black pay twice the wager over 9 of 19 segments; green pays 18 times over 1; colours
	 * are ARGB.
	 */
	public static final Option[] OPTIONS = {
			new Option(class_1802.field_8725, "gui.ore_casino.roulette.red", 2, 9, 0xFFFF5555),
			new Option(class_1802.field_8713, "gui.ore_casino.roulette.black", 2, 9, 0xFF202020),
			new Option(class_1802.field_8687, "gui.ore_casino.roulette.green", 18, 1, 0xFF4DDB78)
	};

	/**
	 * Indices into data; DATA_SIZE is the slot count checked and registered by the constructor.
	 */
	private static final int DATA_CURRENCY = 0;
	private static final int DATA_BET = 1;
	private static final int DATA_SELECTED_OPTION = 2;
	private static final int DATA_WINNING_SEGMENT = 3;
	private static final int DATA_RESULT = 4;
	private static final int DATA_PAYOUT = 5;
	private static final int DATA_SPIN_SEQUENCE = 6;
	private static final int DATA_BALANCE = 7;
	private static final int DATA_ODDS_SCALE = 8;
	private static final int DATA_WAGER_ITEM_ID_LOW = 9;
	private static final int DATA_WAGER_ITEM_ID_HIGH = 10;
	private static final int DATA_SIZE = 11;

	private final class_1661 playerInventory;
	private final class_3913 data;
	private final class_3914 access;
	/**
	 * Game time before which controls other than spin are refused.
	 */
	private long spinLockedUntil;
	/**
	 * Set only inside spin, and cleared again before spin returns.
	 */
	private UUID roundId;

	@Override
	protected String rulesKey() {
		return "roulette";
	}

	@Override
	protected int maximumPayout() {
		// Bound handed to beginConfiguredRound: the chosen option's multiplier times the wager,
		// through applyPayout.
		return applyPayout(wagerAmount() * OPTIONS[selectedOption()].multiplier(), wagerAmount());
	}

	public RouletteMachineMenu(int containerId, class_1661 inventory) {
		// Client side: fresh data filled by sync and no level access.
		this(containerId, inventory, new class_3919(DATA_SIZE), class_3914.field_17304);
	}

	public RouletteMachineMenu(int containerId, class_1661 inventory, class_1937 level, class_2338 pos) {
		this(containerId, inventory, new class_3919(DATA_SIZE), class_3914.method_17392(level, pos));
		bind(level, pos, data, DATA_BET);
		// A scale of 100 leaves the shown chances unchanged; see optionChancePercent.
		data.method_17391(DATA_ODDS_SCALE, 100);
		syncWagerItem();
		updateBalance();
	}

	private RouletteMachineMenu(int containerId, class_1661 inventory, class_3913 data, class_3914 access) {
		super(OreCasinoMod.ROULETTE_MACHINE_MENU, containerId, inventory);
		// Checks the data holds DATA_SIZE slots, then registers it for syncing.
		method_17361(data, DATA_SIZE);
		this.playerInventory = inventory;
		this.data = data;
		this.access = access;
		method_17360(data);
	}

	@Override
	public boolean method_7604(class_1657 player, int id) {
		if (!authorize(player, id)) return false;
		// Business buttons are handled before the spin lock is checked.
		if (id == MANAGE
				|| id == HISTORY
				|| id == COLLECT) return businessAction(player, id);
		// Option selection ids run from 10 to 12, one per entry in OPTIONS.
		if (id >= BUTTON_SELECT_OPTION_BASE && id < BUTTON_SELECT_OPTION_BASE + OPTIONS.length) {
			if (player.method_37908().method_8510() < spinLockedUntil) return false;
			data.method_17391(DATA_SELECTED_OPTION, id - BUTTON_SELECT_OPTION_BASE);
			clearResult();
			method_7623();
			return true;
		}
		// Spin is let through here because spin checks the lock itself.
		if (id != BUTTON_SPIN && player.method_37908().method_8510() < spinLockedUntil) return false;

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

		updateBalance();
		method_7623();
		return true;
	}

	private void changeCurrency(int direction) {
		// Wraps at both ends: from index 0, direction -1 lands on the last currency.
		data.method_17391(DATA_CURRENCY, Math.floorMod(data.method_17390(DATA_CURRENCY) + direction, CasinoWagers.itemCount()));
		syncWagerItem();
		clearResult();
	}

	// Data slots are synced as 16-bit values, so the item id is split across two slots.
	private void syncWagerItem() {
		// A bound machine's currency overrides the locally chosen index.
		int itemId = class_7923.field_41178.method_10206(machine == null ? CasinoWagers.item(data.method_17390(DATA_CURRENCY)) : machine.currency());
		// For an id of 70000 this stores 4464 low and 1 high.
		data.method_17391(DATA_WAGER_ITEM_ID_LOW, itemId & 0xFFFF);
		data.method_17391(DATA_WAGER_ITEM_ID_HIGH, (itemId >>> 16) & 0xFFFF);
	}

	private void changeBet(int direction) {
		// Clamped, not wrapped: pressing increase at the maximum index leaves it there.
		data.method_17391(DATA_BET, Math.max(minimumBetIndex(), Math.min(maximumBetIndex(), data.method_17390(DATA_BET) + direction)));
		clearResult();
	}

	private void changeOption(int direction) {
		data.method_17391(DATA_SELECTED_OPTION, Math.floorMod(data.method_17390(DATA_SELECTED_OPTION) + direction, OPTIONS.length));
		clearResult();
	}

	private void clearResult() {
		data.method_17391(DATA_RESULT, RESULT_IDLE);
		data.method_17391(DATA_PAYOUT, 0);
	}

	private void spin(class_1657 player) {
		// Client calls return at once; outcomes are only decided on the server.
		if (player.method_37908().field_9236 || player.method_37908().method_8510() < spinLockedUntil) return;
		wagerItem();
		int wager = wagerAmount();
		// The 60 ticks passed here match the spin lock set below.
		roundId = beginConfiguredRound(player, wager, maximumPayout(), 60);
		if (roundId == null) {
			// A refused round shows RESULT_INSUFFICIENT and the spin is not locked.
			data.method_17391(DATA_RESULT, RESULT_INSUFFICIENT);
			data.method_17391(DATA_PAYOUT, 0);
			return;
		}
		spinLockedUntil = player.method_37908().method_8510() + 60L;

		// Uniform pick over 19 segments; checkpoint, finish and collect follow immediately, so no
		// round stays open after spin.
		int winningSegment = player.method_59922().method_43048(SEGMENTS.length);
		int winningOption = SEGMENTS[winningSegment];
		int selected = selectedOption();
		// Green with a wager of 10 gives applyPayout(180, 10); a miss pays 0.
		int payout = winningOption == selected ? applyPayout(wager * OPTIONS[selected].multiplier(), wager) : 0;
		machine.checkpointCommitted(roundId, payout);
		machine.finish(roundId, payout);
		machine.collect(player);
		roundId = null;

		data.method_17391(DATA_WINNING_SEGMENT, winningSegment);
		data.method_17391(DATA_RESULT, payout > 0 ? RESULT_WIN : RESULT_LOSS);
		data.method_17391(DATA_PAYOUT, payout);
		// Changes on every spin, so a repeated segment and result still differ here; the mask
		// keeps it non-negative.
		data.method_17391(DATA_SPIN_SEQUENCE, (data.method_17390(DATA_SPIN_SEQUENCE) + 1) & 0x7FFF_FFFF);
		tableAnimation(60);
		updateBalance();
	}

	private static int rollLosingSegment(class_1657 player, int selected) {
		int result;
		do {
			result = player.method_59922().method_43048(SEGMENTS.length);
		} while (SEGMENTS[result] == selected);
		return result;
	}

	private void updateBalance() {
		syncWagerItem();
		// Balance is how many of the current wager item the player's inventory holds.
		data.method_17391(DATA_BALANCE, CasinoWagers.count(playerInventory, wagerItem()));
	}

	@Override
	public void method_7623() {
		updateBalance();
		super.method_7623();
	}

	@Override
	public boolean method_7597(class_1657 player) {
		// The block must be within reach, and on the server the machine must be bound and usable
		// by this player.
		return method_17695(access, player, OreCasinoMod.ROULETTE_MACHINE)
				&& (player.method_37908().field_9236 || (machine != null && machine.usable(player)));
	}

	@Override
	public class_1799 method_7601(class_1657 player, int index) {
		// Shift-clicking moves nothing in this menu.
		return class_1799.field_8037;
	}

	public class_1792 wagerItem() {
		// Masking each half with 0xFFFF drops sign bits, so a low half above 32767 still rejoins
		// correctly.
		int itemId = (data.method_17390(DATA_WAGER_ITEM_ID_LOW) & 0xFFFF) | ((data.method_17390(DATA_WAGER_ITEM_ID_HIGH) & 0xFFFF) << 16);
		return class_7923.field_41178.method_10200(itemId);
	}

	@Override
	public int wagerAmount() {
		// The bet slot holds an index that CasinoWagers.amount turns into the wager.
		return CasinoWagers.amount(data.method_17390(DATA_BET));
	}

	public int selectedOption() {
		// floorMod keeps any synced value inside OPTIONS.
		return Math.floorMod(data.method_17390(DATA_SELECTED_OPTION), OPTIONS.length);
	}

	public int winningSegment() {
		return Math.floorMod(data.method_17390(DATA_WINNING_SEGMENT), SEGMENTS.length);
	}

	public int winningOption() {
		return SEGMENTS[winningSegment()];
	}

	public int result() {
		return data.method_17390(DATA_RESULT);
	}

	public int payout() {
		return data.method_17390(DATA_PAYOUT);
	}

	public int spinSequence() {
		return data.method_17390(DATA_SPIN_SEQUENCE);
	}

	public int balance() {
		return data.method_17390(DATA_BALANCE);
	}

	public int winChanceScalePercent() {
		return data.method_17390(DATA_ODDS_SCALE);
	}

	@Override
	public TableSnapshot tableSnapshot() {
		return TableSnapshot.of(3,
				presentationElapsedTicks() < presentationDurationTicks() ? 1 : 0,
				result(), wagerAmount(), payout(), wagerItem(), selectedOption(), winningSegment());
	}

	public double optionChancePercent(int index) {
		Option option = OPTIONS[Math.floorMod(index, OPTIONS.length)];
		// Red: 9 * 100 / 19 ≈ 47.37, times a scale of 100 / 100, gives 47.37 percent; green gives
		// about 5.26.
		return option.segments() * 100.0 / SEGMENTS.length * winChanceScalePercent() / 100.0;
	}

	public record Option(class_1792 item, String translationKey, int multiplier, int segments, int color) {
		public class_2561 name() {
			return class_2561.method_43471(translationKey);
		}
	}
}
