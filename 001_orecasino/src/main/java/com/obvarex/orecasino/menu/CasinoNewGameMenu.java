/*
 * Base for casino game menus built on CasinoBusinessMenu. Its data holds eleven shared slots (bet
 * index, state, result, payout, balance and currency id as 16-bit halves, animation sequence,
 * selection, progress), with extraData more slots from GAME_DATA onward for the subclass. bindGame
 * binds the machine and then fills balance and currency, and method_7623 runs advance and then
 * sync when field_9236 is false. animate restarts the progress and sequence slots and calls
 * tableAnimation, and syncProgress turns elapsed time into a 0..1000 value.
 */
package com.obvarex.orecasino.menu;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_3917;
import net.minecraft.class_3919;
import net.minecraft.class_7923;

public abstract class CasinoNewGameMenu extends CasinoBusinessMenu {
	/**
	 * Subclass slots start at GAME_DATA, so extraData 3 gives indices 11, 12 and 13.
	 */
	protected static final int BET = 0, STATE = 1, RESULT = 2, PAYOUT = 3, BALANCE_LOW = 4, BALANCE_HIGH = 5, CURRENCY_LOW = 6, CURRENCY_HIGH = 7, SEQUENCE = 8, SELECTION = 9, PROGRESS = 10, GAME_DATA = 11;
	protected final class_1661 inventory;
	protected final class_3919 data;
	protected long animationStarted; protected int animationTicks;
	protected CasinoNewGameMenu(class_3917<?> type, int id, class_1661 inventory, int extraData) {
		super(type, id, inventory); this.inventory = inventory; data = new class_3919(GAME_DATA + extraData); method_17360(data);
	}
	/**
	 * bind writes the machine's minimum bet index into BET before sync fills balance and currency.
	 */
	protected final void bindGame(class_1937 level, class_2338 pos) { bind(level, pos, data, BET); sync(); }
	/**
	 * BET holds an index that CasinoWagers.amount maps to the wager amount.
	 */
	@Override public final int wagerAmount() { return CasinoWagers.amount(data.method_17390(BET)); }
	public final int state() { return data.method_17390(STATE); } public final int result() { return data.method_17390(RESULT); }
	public final int payout() { return data.method_17390(PAYOUT); } public final int sequence() { return data.method_17390(SEQUENCE) & 0x7FFF; }
	public final int selection() { return data.method_17390(SELECTION); } public final int progress() { return data.method_17390(PROGRESS); }
	/**
	 * Balance and the currency id are each rebuilt from a low and a high 16-bit half.
	 */
	public final int balance() { return data.method_17390(BALANCE_LOW) & 0xFFFF | (data.method_17390(BALANCE_HIGH) & 0xFFFF) << 16; }
	public final class_1792 wagerItem() { return class_7923.field_41178.method_10200(data.method_17390(CURRENCY_LOW) & 0xFFFF | (data.method_17390(CURRENCY_HIGH) & 0xFFFF) << 16); }
	/**
	 * Only MANAGE, HISTORY and COLLECT reach businessAction; any other id returns false.
	 */
	protected final boolean commonAction(class_1657 player, int id) { if (id != CasinoBusinessMenu.MANAGE && id != CasinoBusinessMenu.HISTORY && id != CasinoBusinessMenu.COLLECT) return false; return businessAction(player, id); }
	protected final boolean isBusinessAction(int id) { return id == CasinoBusinessMenu.MANAGE || id == CasinoBusinessMenu.HISTORY || id == CasinoBusinessMenu.COLLECT; }
	/**
	 * Id 2 lowers and id 3 raises the bet index by one, clamped to
	 * minimumBetIndex..maximumBetIndex; index 4 with a maximum of 4 stays 4 on id 3.
	 */
	protected final boolean changeBet(int id) { if (id != 2 && id != 3) return false; data.method_17391(BET, Math.max(minimumBetIndex(), Math.min(maximumBetIndex(), data.method_17390(BET) + (id == 2 ? -1 : 1)))); return true; }
	/**
	 * Unlike tableAnimation's counter, this sequence wraps 32767 + 1 to 0 through the 0x7FFF mask.
	 */
	protected final void animate(int ticks) { animationStarted = inventory.field_7546.method_37908().method_8510(); animationTicks = ticks; data.method_17391(PROGRESS, 0); data.method_17391(SEQUENCE, sequence() + 1 & 0x7FFF); tableAnimation(ticks); }
	protected final int elapsed() { return (int) Math.max(0, Math.min(Integer.MAX_VALUE, inventory.field_7546.method_37908().method_8510() - animationStarted)); }
	/**
	 * Progress is per mille: 5 of 20 ticks gives 5 * 1000 / 20 = 250, and a length of 0 or less
	 * reports 1000 at once. The long product keeps large elapsed values from overflowing.
	 */
	protected final void syncProgress() { data.method_17391(PROGRESS, animationTicks <= 0 ? 1000 : (int) Math.min(1000, elapsed() * 1000L / animationTicks)); }
	/**
	 * Hook for subclasses to step their game; method_7623 calls it before sync.
	 */
	protected void advance() { }
	/**
	 * Returns early without a machine or when field_9236 is set. Balance is CasinoWagers.count of
	 * the machine's currency in the inventory.
	 */
	private void sync() { if (machine == null || inventory.field_7546.method_37908().field_9236) return; int balance = CasinoWagers.count(inventory, machine.currency()); data.method_17391(BALANCE_LOW, balance & 0xFFFF); data.method_17391(BALANCE_HIGH, balance >>> 16); int item = class_7923.field_41178.method_10206(machine.currency()); data.method_17391(CURRENCY_LOW, item & 0xFFFF); data.method_17391(CURRENCY_HIGH, item >>> 16); }
	@Override public void method_7623() { if (!inventory.field_7546.method_37908().field_9236) { advance(); sync(); } super.method_7623(); }
	/**
	 * Without a machine, the result is the player level's field_9236. With one, the machine must
	 * be usable and its state must match block.
	 */
	protected final boolean validFor(class_1657 player, class_2248 block) { return machine == null ? player.method_37908().field_9236 : machine.usable(player) && machine.method_11010().method_27852(block); }
	@Override public class_1799 method_7601(class_1657 player, int index) { return class_1799.field_8037; }
}
