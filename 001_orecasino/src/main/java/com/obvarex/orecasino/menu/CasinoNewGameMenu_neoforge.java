/*
 * Base for casino game menus on top of CasinoBusinessMenu_neoforge. It holds eleven shared slots
 * (bet index, state, result, payout, inventory balance and currency item id split into 16-bit
 * halves, animation sequence, selection, progress), followed by extraData game-specific slots.
 * bindGame links the machine and fills balance and currency. Every server broadcastChanges calls
 * advance, then sync, then the inherited broadcast that refreshes the business and timeline slots.
 * animate restarts progress, bumps the sequence and starts the shared table animation, and
 * syncProgress later turns elapsed game time into a 0..1000 value.
 */
package com.obvarex.orecasino.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public abstract class CasinoNewGameMenu_neoforge extends CasinoBusinessMenu_neoforge {
	/**
	 * Subclass slots begin at GAME_DATA, so extraData 2 adds slots 11 and 12.
	 */
	protected static final int BET = 0, STATE = 1, RESULT = 2, PAYOUT = 3, BALANCE_LOW = 4, BALANCE_HIGH = 5, CURRENCY_LOW = 6, CURRENCY_HIGH = 7, SEQUENCE = 8, SELECTION = 9, PROGRESS = 10, GAME_DATA = 11;
	protected final Inventory inventory;
	protected final SimpleContainerData data;
	protected long animationStarted; protected int animationTicks;
	protected CasinoNewGameMenu_neoforge(MenuType<?> type, int id, Inventory inventory, int extraData) {
		super(type, id, inventory); this.inventory = inventory; data = new SimpleContainerData(GAME_DATA + extraData); addDataSlots(data);
	}
	protected final void bindGame(Level level, BlockPos pos) { bind(level, pos, data, BET); sync(); }
	/**
	 * BET stores a bet index that CasinoWagers_neoforge.amount maps to the wager amount.
	 */
	@Override public final int wagerAmount() { return CasinoWagers_neoforge.amount(data.get(BET)); }
	public final int state() { return data.get(STATE); } public final int result() { return data.get(RESULT); }
	public final int payout() { return data.get(PAYOUT); } public final int sequence() { return data.get(SEQUENCE) & 0x7FFF; }
	public final int selection() { return data.get(SELECTION); } public final int progress() { return data.get(PROGRESS); }
	public final int balance() { return data.get(BALANCE_LOW) & 0xFFFF | (data.get(BALANCE_HIGH) & 0xFFFF) << 16; }
	/**
	 * The currency travels as its item registry id in two 16-bit halves and is looked up again in
	 * BuiltInRegistries.ITEM.
	 */
	public final Item wagerItem() { return BuiltInRegistries.ITEM.byId(data.get(CURRENCY_LOW) & 0xFFFF | (data.get(CURRENCY_HIGH) & 0xFFFF) << 16); }
	protected final boolean commonAction(Player player, int id) { if (id != CasinoBusinessMenu_neoforge.MANAGE && id != CasinoBusinessMenu_neoforge.HISTORY && id != CasinoBusinessMenu_neoforge.COLLECT) return false; return businessAction(player, id); }
	protected final boolean isBusinessAction(int id) { return id == CasinoBusinessMenu_neoforge.MANAGE || id == CasinoBusinessMenu_neoforge.HISTORY || id == CasinoBusinessMenu_neoforge.COLLECT; }
	/**
	 * Ids 2 and 3 step the bet index down or up by one, clamped to the synced limits; index 1 with
	 * a minimum of 1 stays 1 on id 2.
	 */
	protected final boolean changeBet(int id) { if (id != 2 && id != 3) return false; data.set(BET, Math.max(minimumBetIndex(), Math.min(maximumBetIndex(), data.get(BET) + (id == 2 ? -1 : 1)))); return true; }
	/**
	 * The game sequence wraps from 32767 to 0 via the mask, while tableAnimation's own counter
	 * skips 0; both advance together here.
	 */
	protected final void animate(int ticks) { animationStarted = inventory.player.level().getGameTime(); animationTicks = ticks; data.set(PROGRESS, 0); data.set(SEQUENCE, sequence() + 1 & 0x7FFF); tableAnimation(ticks); }
	/**
	 * Floored at 0 when animationStarted is ahead of the level time, and capped at
	 * Integer.MAX_VALUE before the cast.
	 */
	protected final int elapsed() { return (int) Math.max(0, Math.min(Integer.MAX_VALUE, inventory.player.level().getGameTime() - animationStarted)); }
	/**
	 * Per mille of the animation: 30 of 60 ticks gives 500, time past the end caps at 1000, and a
	 * non-positive length counts as finished.
	 */
	protected final void syncProgress() { data.set(PROGRESS, animationTicks <= 0 ? 1000 : (int) Math.min(1000, elapsed() * 1000L / animationTicks)); }
	/**
	 * Subclasses step their game state here; it runs on the server on each broadcastChanges,
	 * before sync.
	 */
	protected void advance() { }
	/**
	 * Server only. Balance recounts the machine's currency in the player's inventory on every
	 * broadcast, so items gained or spent show up.
	 */
	private void sync() { if (machine == null || inventory.player.level().isClientSide) return; int balance = CasinoWagers_neoforge.count(inventory, machine.currency()); data.set(BALANCE_LOW, balance & 0xFFFF); data.set(BALANCE_HIGH, balance >>> 16); int item = BuiltInRegistries.ITEM.getId(machine.currency()); data.set(CURRENCY_LOW, item & 0xFFFF); data.set(CURRENCY_HIGH, item >>> 16); }
	@Override public void broadcastChanges() { if (!inventory.player.level().isClientSide) { advance(); sync(); } super.broadcastChanges(); }
	/**
	 * With no machine bound, the menu is valid only on the client. Otherwise the machine must be
	 * usable and its block state must still be the given block.
	 */
	protected final boolean validFor(Player player, Block block) { return machine == null ? player.level().isClientSide : machine.usable(player) && machine.getBlockState().is(block); }
	/**
	 * Shift-clicking moves nothing.
	 */
	@Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
}
