/*
 * Runs the same 16-tile mines game as the other ore hunt menu, using the NeoForge-side base class,
 * registries and config. A start button opens a round with the machine and builds a TNT bitmask.
 * Tile buttons reveal bits, raising the return until TNT, a cash-out or the last safe tile ends
 * the round. Fifteen synced slots carry wager index, risk, state, revealed mask, final board,
 * return, sequence, edge, and the split balance and currency id. The board and reveal masks stay
 * in fields, checkpointed with the machine on every change. A menu removed mid-round leaves the
 * outcome to the machine's recovery.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoBalanceConfig_neoforge;
import com.obvarex.orecasino.OreCasinoMod_neoforge;
import com.obvarex.orecasino.OreHuntRules;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class OreHuntMenu_neoforge extends CasinoBusinessMenu_neoforge {
	public static final int START = 4;
	public static final int CASH_OUT = 5;
	/**
	 * Risk choices occupy ids 10 to 12, and tiles occupy ids 20 to 35, one for each board bit.
	 */
	public static final int RISK_BASE = 10;
	public static final int TILE_BASE = 20;
	public static final int IDLE = 0;
	public static final int ACTIVE = 1;
	public static final int COLLECTED = 2;
	public static final int TNT = 3;
	private final Inventory inventory;
	/**
	 * Balance and item id need more than 16 bits, so each is stored as two 16-bit halves.
	 */
	private final SimpleContainerData data = new SimpleContainerData(15);
	/**
	 * Set from round start to settlement; compared with the machine's active round before any tile
	 * reveal.
	 */
	private UUID round;
	/**
	 * A set bit marks TNT; the client sees this mask only after settlement via slot 4.
	 */
	private int board;
	private int revealed;

	public OreHuntMenu_neoforge(int id, Inventory inventory) {
		super(OreCasinoMod_neoforge.ORE_HUNT_MENU.get(), id, inventory);
		this.inventory = inventory;
		this.addDataSlots(this.data);
	}

	public OreHuntMenu_neoforge(int id, Inventory inventory, Level level, BlockPos pos) {
		this(id, inventory);
		this.bind(level, pos, this.data, 0);
		// Seeds the displayed edge from config before any round exists.
		this.data.set(7, CasinoBalanceConfig_neoforge.rules().oreHuntHouseEdgePercent());
		sync();
	}

	@Override
	public UUID roundId() {
		return this.round;
	}

	@Override
	public int wagerAmount() {
		// Slot 0 is an index into the wager steps, not a raw amount.
		return CasinoWagers_neoforge.amount(this.data.get(0));
	}

	@Override
	protected String rulesKey() {
		return "ore_hunt";
	}

	@Override
	protected int maximumPayout() {
		return applyPayout(wagerAmount() * 16, wagerAmount());
	}

	public int risk() {
		return this.data.get(1);
	}

	public int state() {
		return this.data.get(2);
	}

	public int revealedMask() {
		return this.data.get(3) & 0xFFFF;
	}

	public int boardAfterRound() {
		return this.data.get(4) & 0xFFFF;
	}

	public int currentReturn() {
		return this.data.get(5);
	}

	public int balance() {
		// Low half from slot 8, high half from slot 9; 0x0005 and 0x0001 give 65541.
		return this.data.get(8) & 0xFFFF | (this.data.get(9) & 0xFFFF) << 16;
	}

	public int sequence() {
		return this.data.get(6);
	}

	public int edge() {
		return this.data.get(7);
	}

	public int mines() {
		return OreHuntRules.mines(risk());
	}

	public int nextReturn() {
		int wager = wagerAmount();
		// Previews the next reveal's return, never counting past the safe-tile total; with 2 mines
		// and 14 revealed, safe stays 14.
		int safe = Math.min(16 - mines(), Integer.bitCount(revealedMask()) + 1);
		return applyPayout(OreHuntRules.payout(wager, mines(), safe, edge()), wager);
	}

	public int returnCap() {
		return maximumPayout();
	}

	public Item wagerItem() {
		return BuiltInRegistries.ITEM.byId(this.data.get(10) & 0xFFFF | (this.data.get(11) & 0xFFFF) << 16);
	}

	private void sync() {
		if (this.machine == null) return;
		int balance = CasinoWagers_neoforge.count(this.inventory, this.machine.currency());
		this.data.set(8, balance & 0xFFFF);
		// `>>>` keeps the high half non-negative, and it is 0 for any count below 65536.
		this.data.set(9, balance >>> 16);
		int currency = BuiltInRegistries.ITEM.getId(this.machine.currency());
		this.data.set(10, currency & 0xFFFF);
		this.data.set(11, currency >>> 16);
	}

	@Override
	public boolean clickMenuButton(Player player, int id) {
		if (!authorize(player, id)) {
			return false;
		} else if (id == MANAGE || id == HISTORY || id == COLLECT) {
			return businessAction(player, id);
		} else if (id == START && state() != ACTIVE) {
			// Captured before the round starts and stored for its whole length, so a config reload
			// cannot change an open round's edge.
			int configuredEdge = CasinoBalanceConfig_neoforge.rules().oreHuntHouseEdgePercent();
			this.round = beginConfiguredRound(player, wagerAmount(), maximumPayout(), 10);
			if (this.round == null) return false;
			this.board = OreHuntRules.board(mines(), bound -> player.level().random.nextInt(bound));
			this.revealed = 0;
			this.data.set(7, configuredEdge);
			this.machine.checkpointOre(this.round, mines(), this.board, this.revealed, edge());
			this.data.set(2, ACTIVE);
			this.data.set(3, 0);
			this.data.set(4, 0);
			// The current return starts at the stake when a round opens.
			this.data.set(5, wagerAmount());
		} else if (id == CASH_OUT && state() == ACTIVE && this.round != null) {
			settle(player, COLLECTED, currentReturn());
		} else if (id >= TILE_BASE && id < 36 && state() == ACTIVE && this.round != null && this.round.equals(this.machine.activeRound())) {
			// Tile id minus 20 gives the bit index, e.g. id 27 is bit 7.
			int bit = 1 << id - TILE_BASE;
			// Tiles already opened are refused with no sequence change.
			if ((this.revealed & bit) != 0) return false;
			if ((this.board & bit) != 0) {
				// The TNT tile is shown in slot 3 without joining the revealed field, and the
				// payout is zero.
				this.data.set(3, this.revealed | bit);
				settle(player, TNT, 0);
			} else {
				this.revealed |= bit;
				this.data.set(3, this.revealed);
				int wager = wagerAmount();
				int safe = Integer.bitCount(this.revealed);
				int rawReturn = OreHuntRules.payout(wager, mines(), safe, edge());
				this.data.set(5, applyPayout(rawReturn, wager));
				this.machine.checkpointOre(this.round, mines(), this.board, this.revealed, edge());
				// Ends the round with the current return once the raw value hits 16 times the
				// wager or all safe tiles are open, e.g. the fifteenth with one mine.
				if (rawReturn == wager * 16 || safe == 16 - mines()) settle(player, COLLECTED, currentReturn());
			}
		} else if (state() == ACTIVE || id != 2 && id != 3 && (id < RISK_BASE || id >= RISK_BASE + 3)) {
			return false;
		} else {
			// Clamped to the allowed index range; a bet or risk change resets the display to idle.
			if (id == 2 || id == 3) this.data.set(0, Math.max(minimumBetIndex(), Math.min(maximumBetIndex(), this.data.get(0) + (id == 2 ? -1 : 1))));
			else this.data.set(1, id - RISK_BASE);
			this.data.set(2, IDLE);
			this.data.set(3, 0);
			this.data.set(4, 0);
			this.data.set(5, 0);
		}
		// Counts accepted actions modulo 32768; 32767 wraps to 0.
		this.data.set(6, sequence() + 1 & 0x7FFF);
		this.tableAnimation(8);
		this.broadcastChanges();
		return true;
	}

	private void settle(Player player, int state, int payout) {
		// If the machine does not accept the finish, nothing is cleared and the round stays open.
		if (!this.machine.finish(this.round, payout)) return;
		this.round = null;
		this.data.set(2, state);
		this.data.set(4, this.board);
		this.data.set(5, payout);
		this.machine.collect(player);
	}

	@Override
	public void removed(Player player) {
		// Server-side only, and only while this menu's round is still the machine's active one;
		// `recoverRound` handles it instead of a payout here.
		if (!player.level().isClientSide && this.machine != null && this.round != null && this.round.equals(this.machine.activeRound())) {
			this.machine.recoverRound();
			this.machine.collect(player);
			this.round = null;
		}
		super.removed(player);
	}

	@Override
	public void broadcastChanges() {
		// The edge follows config only outside an active round, and balance and currency are
		// refreshed on every broadcast.
		if (this.machine != null && state() != ACTIVE) this.data.set(7, CasinoBalanceConfig_neoforge.rules().oreHuntHouseEdgePercent());
		sync();
		super.broadcastChanges();
	}

	@Override
	public boolean stillValid(Player player) {
		// With no machine, only the client-side copy stays valid; otherwise the player must be
		// able to use the machine and its block must still be the ore hunt machine.
		return this.machine == null ? player.level().isClientSide : this.machine.usable(player) && this.machine.getBlockState().is(OreCasinoMod_neoforge.ORE_HUNT_MACHINE.get());
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		// Shift-click transfer is disabled by always returning an empty stack.
		return ItemStack.EMPTY;
	}
	@Override
	public TableSnapshot_neoforge tableSnapshot() {
		// While active, the board field in the snapshot is 0, so mine positions stay hidden until
		// the round ends.
		return TableSnapshot_neoforge.of(5, state(), state(), wagerAmount(), this.currentReturn(), this.wagerItem(), this.risk(), this.revealedMask(), this.state() == ACTIVE ? 0 : this.boardAfterRound(), this.currentReturn(), mines(), this.edge());
	}
}
