/*
 * Shared base for casino table menus: it copies a machine block entity's business state
 * (readiness, manage and owner flags, owed amount, bet limits, status, payout percent) and a
 * presentation timeline into twelve synced data slots, which the client reads through the getters.
 * A subclass calls bind once it knows the block position. From then on, each broadcastChanges
 * refreshes the timeline and business slots on the server before the superclass sends them.
 * authorize gates a button id on the server, businessAction handles the history, management and
 * collect ids, and removed drops the machine's link to this menu.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoBalanceConfig_neoforge;
import com.obvarex.orecasino.CasinoMachineBlockEntity_neoforge;
import com.obvarex.orecasino.CasinoRuleSet_neoforge;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.level.Level;

public abstract class CasinoBusinessMenu_neoforge extends AbstractContainerMenu {
	/**
	 * Slot indices into business. The owed amount is split across OWED_LOW and OWED_HIGH as two
	 * 16-bit halves: 70000 is stored as 4464 and 1, and owed() rebuilds it as 4464 | 1 << 16.
	 */
	private static final int READY = 0, CAN_MANAGE = 1, CLAIMED = 2, OWED_LOW = 3, OWED_HIGH = 4, MIN_BET = 5, MAX_BET = 6, STATUS = 7, SEQUENCE = 8, ELAPSED = 9, DURATION = 10, PAYOUT = 11;
	/**
	 * Button ids for the business actions, distinct from ids 2 and 3, which changeBet handles;
	 * authorize refuses ids 0 and 1 outright.
	 */
	public static final int MANAGE = 100, COLLECT = 101, HISTORY = 102;
	protected CasinoMachineBlockEntity_neoforge machine;
	private final Inventory inventory;
	private final SimpleContainerData business = new SimpleContainerData(12);
	/**
	 * Server-side timeline state: the game time the current animation began, its clamped length,
	 * and a counter that tableAnimation steps through 1..32767.
	 */
	private long presentationStarted; private int presentationDuration; private int presentationSequence;
	protected CasinoBusinessMenu_neoforge(MenuType<?> type, int id, Inventory inventory) {
		// PAYOUT starts at 100, so payoutPercent returns 100 while no machine is bound and before
		// the first sync arrives.
		super(type, id); this.inventory = inventory; business.set(PAYOUT, 100); addDataSlots(business);
	}
	/**
	 * Links the menu to the machine at pos. It writes the machine's minimum bet index into the
	 * caller's bet slot, registers this menu as the machine's table menu, collects what the player
	 * is owed, then fills the business slots. If no casino machine is at pos, machine keeps its
	 * previous value, and syncBusiness returns at once while it is null.
	 */
	protected final void bind(Level level, BlockPos pos, ContainerData gameData, int betSlot) {
		if (level.getBlockEntity(pos) instanceof CasinoMachineBlockEntity_neoforge blockEntity) machine = blockEntity;
		if (machine != null) { gameData.set(betSlot, machine.minimumBet()); machine.attachTableMenu(this); machine.collect(inventory.player); }
		syncBusiness();
	}
	public CasinoMachineBlockEntity_neoforge machine() { return machine; }
	public Player tablePlayer() { return inventory.player; }
	public UUID roundId() { return null; }
	protected String rulesKey() { return ""; }
	public final int payoutPercent() {
		if (machine == null) return business.get(PAYOUT);
		// Uses the machine's active-round percent only when roundId() matches
		// machine.activeRound(). Otherwise it uses the configured percent for rulesKey().
		var id = roundId(); return id != null && id.equals(machine.activeRound()) ? machine.activeWinProfitPercent() : CasinoBalanceConfig_neoforge.rules().winProfitPercent(rulesKey());
	}
	protected final int applyPayout(int gross, int wager) { return CasinoRuleSet_neoforge.payout(gross, wager, payoutPercent()); }
	/**
	 * machine must be non-null here; the current payoutPercent is handed to machine.begin along
	 * with the wager, cap and duration.
	 */
	protected final UUID beginConfiguredRound(Player player, int wager, int maximumPayout, int ticks) { return machine.begin(player, wager, maximumPayout, ticks, payoutPercent()); }
	public TableSnapshot_neoforge tableSnapshot() { return TableSnapshot_neoforge.EMPTY; }
	/**
	 * The 0x7FFF mask keeps these getters in 0..32767, the range the server writes.
	 */
	public int presentationSequence() { return business.get(SEQUENCE) & 0x7FFF; }
	public int presentationElapsedTicks() { return business.get(ELAPSED) & 0x7FFF; }
	public int presentationDurationTicks() { return business.get(DURATION) & 0x7FFF; }
	protected final void tableAnimation(int durationTicks) {
		if (inventory.player.level().isClientSide) return;
		// Duration is clamped to 0..32767 ticks, so a negative request becomes 0.
		presentationStarted = inventory.player.level().getGameTime(); presentationDuration = Math.max(0, Math.min(0x7FFF, durationTicks));
		// The counter cycles 1, 2, …, 32767, then back to 1 (32767 % 32767 + 1 = 1) and never
		// reaches 0 again. A sequence of 0 therefore means no animation was started, and
		// syncTimeline then reports zero elapsed.
		presentationSequence = presentationSequence % 0x7FFF + 1; syncTimeline();
	}
	private void syncTimeline() {
		if (inventory.player.level().isClientSide) return;
		long elapsed = inventory.player.level().getGameTime() - presentationStarted;
		// Elapsed time is clamped to 0..duration: start 1000, duration 40 and current time 1100
		// give 40, not 100.
		business.set(SEQUENCE, presentationSequence); business.set(ELAPSED, presentationSequence == 0 ? 0 : (int) Math.max(0, Math.min(presentationDuration, elapsed))); business.set(DURATION, presentationDuration);
	}
	/**
	 * True only with a bound machine, this menu still open for the player, and the machine usable
	 * by them.
	 */
	public boolean tableSessionValid() { return machine != null && inventory.player.containerMenu == this && machine.usable(inventory.player); }
	public boolean canManage() { return business.get(CAN_MANAGE) != 0; }
	public boolean claimed() { return business.get(CLAIMED) != 0; }
	public boolean ready() { return business.get(READY) != 0; }
	public int status() { return business.get(STATUS); }
	public int owed() { return business.get(OWED_LOW) & 0xFFFF | (business.get(OWED_HIGH) & 0xFFFF) << 16; }
	public int minimumBetIndex() { return business.get(MIN_BET); }
	public int maximumBetIndex() { return business.get(MAX_BET); }
	public abstract int wagerAmount();
	protected abstract int maximumPayout();
	protected boolean authorize(Player player, int id) {
		// Rejects client calls, other players, a closed menu, a menu the machine no longer holds
		// as its table menu, and an unusable machine. Ids 0 and 1 are refused even when every
		// other check passes.
		if (player.level().isClientSide || player != inventory.player || machine == null || player.containerMenu != this || machine.tableMenu() != this || !stillValid(player) || !machine.usable(player)) return false;
		return id != 0 && id != 1;
	}
	protected boolean businessAction(Player player, int id) {
		// History and management are refused while this menu has a round in progress.
		if (((id == HISTORY || id == MANAGE) && roundId() != null)) return false;
		if (id == HISTORY) { if (this instanceof BlackjackMachineMenu_neoforge blackjack && blackjack.roundId() != null) return false; player.openMenu(new SimpleMenuProvider((menuId, inv, p) -> new CasinoHistoryMenu_neoforge(menuId, inv, machine), Component.translatable("business.ore_casino.history_title"))); return true; }
		// A player who cannot manage falls through to the final false.
		if (id == MANAGE && machine.canManage(player)) { if (this instanceof BlackjackMachineMenu_neoforge blackjack && blackjack.roundId() != null) return false; player.openMenu(new SimpleMenuProvider((menuId, inv, p) -> new CasinoOwnerMenu_neoforge(menuId, inv, machine), Component.translatable("business.ore_casino.management"))); return true; }
		// broadcastChanges runs right after collecting, so the new owed value is sent immediately
		// rather than at the next regular broadcast.
		if (id == COLLECT) { machine.collect(player); broadcastChanges(); return true; }
		return false;
	}
	private void syncBusiness() {
		if (machine == null) return;
		// Status 0 is the only value treated as ready; owed is written as 16-bit halves, with the
		// high half taken by an unsigned shift.
		Player player = inventory.player; int status = machine.status(wagerAmount(), maximumPayout()); int owed = machine.owed(player);
		business.set(READY, status == 0 ? 1 : 0); business.set(CAN_MANAGE, machine.canManage(player) ? 1 : 0);
		business.set(CLAIMED, machine.owner() != null ? 1 : 0); business.set(OWED_LOW, owed & 0xFFFF); business.set(OWED_HIGH, owed >>> 16); business.set(MIN_BET, machine.minimumBet()); business.set(MAX_BET, machine.maximumBet());
		business.set(STATUS, status); business.set(PAYOUT, payoutPercent());
	}
	/**
	 * The timeline and business slots are refreshed before super.broadcastChanges, so the values
	 * it sends are current.
	 */
	@Override public void broadcastChanges() { syncTimeline(); syncBusiness(); super.broadcastChanges(); }
	/**
	 * Only the server releases the machine's table-menu link before the normal close handling.
	 */
	@Override public void removed(Player player) { if (!player.level().isClientSide && machine != null) machine.releaseTableMenu(this); super.removed(player); }
}
