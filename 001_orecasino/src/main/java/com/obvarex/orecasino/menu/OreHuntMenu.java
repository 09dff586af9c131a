/*
 * Runs a 16-tile mines game. Starting a round opens it with the machine and draws a board mask of
 * TNT tiles. Each tile button then reveals one bit until the player hits TNT, cashes out or opens
 * every safe tile. Client-visible values live in 15 data slots: wager index 0, risk 1, state 2,
 * revealed mask 3, board shown after the round 4, current return 5, sequence 6, house edge 7,
 * balance in 8 and 9, and currency item id in 10 and 11. The board and revealed masks are kept in
 * fields and checkpointed with the machine after each change. Closing mid-round hands the round to
 * the machine's recovery instead of settling it here.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoBalanceConfig;
import com.obvarex.orecasino.OreCasinoMod;
import com.obvarex.orecasino.OreHuntRules;

import java.util.UUID;

public final class OreHuntMenu extends CasinoBusinessMenu {
	public static final int START = 4;
	public static final int CASH_OUT = 5;
	/**
	 * Risk buttons are 10 to 12; tile buttons are 20 to 35, one per bit of the 16-tile board.
	 */
	public static final int RISK_BASE = 10;
	public static final int TILE_BASE = 20;
	public static final int IDLE = 0;
	public static final int ACTIVE = 1;
	public static final int COLLECTED = 2;
	public static final int TNT = 3;
	private final net.minecraft.class_1661 inventory;
	/**
	 * Values wider than 16 bits are split into low and high 16-bit halves across two slots and
	 * joined again on read.
	 */
	private final net.minecraft.class_3919 data = new net.minecraft.class_3919(15);
	/**
	 * Non-null while a round is open; tile clicks also require it to equal the machine's active
	 * round.
	 */
	private UUID round;
	/**
	 * Bit i set means tile i holds TNT; kept only in this field until `settle` copies it to slot
	 * 4.
	 */
	private int board;
	private int revealed;

	public OreHuntMenu(int id, net.minecraft.class_1661 inventory) {
		super(OreCasinoMod.ORE_HUNT_MENU, id, inventory);
		this.inventory = inventory;
		this.method_17360(this.data);
	}

	public OreHuntMenu(int id, net.minecraft.class_1661 inventory, net.minecraft.class_1937 level, net.minecraft.class_2338 pos) {
		this(id, inventory);
		this.bind(level, pos, this.data, 0);
		// Before any round, the edge shown comes straight from the current config.
		this.data.method_17391(7, CasinoBalanceConfig.rules().oreHuntHouseEdgePercent());
		sync();
	}

	@Override
	public UUID roundId() {
		return this.round;
	}

	@Override
	public int wagerAmount() {
		// Slot 0 holds a bet index, which `CasinoWagers` maps to an amount.
		return CasinoWagers.amount(this.data.method_17390(0));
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
		return this.data.method_17390(1);
	}

	public int state() {
		return this.data.method_17390(2);
	}

	public int revealedMask() {
		return this.data.method_17390(3) & 0xFFFF;
	}

	public int boardAfterRound() {
		return this.data.method_17390(4) & 0xFFFF;
	}

	public int currentReturn() {
		return this.data.method_17390(5);
	}

	public int balance() {
		// Joins the two halves; slot 8 = 0x0005 and slot 9 = 0x0001 give 65541.
		return this.data.method_17390(8) & 0xFFFF | (this.data.method_17390(9) & 0xFFFF) << 16;
	}

	public int sequence() {
		return this.data.method_17390(6);
	}

	public int edge() {
		return this.data.method_17390(7);
	}

	public int mines() {
		return OreHuntRules.mines(risk());
	}

	public int nextReturn() {
		int wager = wagerAmount();
		// Return if one more safe tile opened, capped at the number of safe tiles; with 3 mines
		// and 5 revealed, safe = min(13, 6) = 6.
		int safe = Math.min(16 - mines(), Integer.bitCount(revealedMask()) + 1);
		return applyPayout(OreHuntRules.payout(wager, mines(), safe, edge()), wager);
	}

	public int returnCap() {
		return maximumPayout();
	}

	public net.minecraft.class_1792 wagerItem() {
		return net.minecraft.class_7923.field_41178.method_10200(this.data.method_17390(10) & 0xFFFF | (this.data.method_17390(11) & 0xFFFF) << 16);
	}

	private void sync() {
		if (this.machine == null) return;
		int balance = CasinoWagers.count(this.inventory, this.machine.currency());
		this.data.method_17391(8, balance & 0xFFFF);
		// The unsigned shift leaves the high half at 0 for counts under 65536.
		this.data.method_17391(9, balance >>> 16);
		int currency = net.minecraft.class_7923.field_41178.method_10206(this.machine.currency());
		this.data.method_17391(10, currency & 0xFFFF);
		this.data.method_17391(11, currency >>> 16);
	}

	@Override
	public boolean method_7604(net.minecraft.class_1657 player, int id) {
		if (!authorize(player, id)) {
			return false;
		} else if (id == MANAGE || id == HISTORY || id == COLLECT) {
			return businessAction(player, id);
		} else if (id == START && state() != ACTIVE) {
			// The edge is read before the round begins, then frozen in slot 7 and the checkpoint,
			// so config changes do not affect a running round.
			int configuredEdge = CasinoBalanceConfig.rules().oreHuntHouseEdgePercent();
			this.round = beginConfiguredRound(player, wagerAmount(), maximumPayout(), 10);
			if (this.round == null) return false;
			this.board = OreHuntRules.board(mines(), bound -> player.method_37908().field_9229.method_43048(bound));
			this.revealed = 0;
			this.data.method_17391(7, configuredEdge);
			this.machine.checkpointOre(this.round, mines(), this.board, this.revealed, edge());
			this.data.method_17391(2, ACTIVE);
			this.data.method_17391(3, 0);
			this.data.method_17391(4, 0);
			// A fresh round shows the stake itself as the current return.
			this.data.method_17391(5, wagerAmount());
		} else if (id == CASH_OUT && state() == ACTIVE && this.round != null) {
			settle(player, COLLECTED, currentReturn());
		} else if (id >= TILE_BASE && id < 36 && state() == ACTIVE && this.round != null && this.round.equals(this.machine.activeRound())) {
			// Id 20 maps to bit 0 and id 35 to bit 15.
			int bit = 1 << id - TILE_BASE;
			// Re-clicking a revealed tile is refused and does not bump the sequence.
			if ((this.revealed & bit) != 0) return false;
			if ((this.board & bit) != 0) {
				// The hit tile shows in the revealed mask but is not added to the field, and the
				// round settles with zero payout.
				this.data.method_17391(3, this.revealed | bit);
				settle(player, TNT, 0);
			} else {
				this.revealed |= bit;
				this.data.method_17391(3, this.revealed);
				int wager = wagerAmount();
				int safe = Integer.bitCount(this.revealed);
				int rawReturn = OreHuntRules.payout(wager, mines(), safe, edge());
				this.data.method_17391(5, applyPayout(rawReturn, wager));
				this.machine.checkpointOre(this.round, mines(), this.board, this.revealed, edge());
				// The round cashes out automatically at the 16x raw cap or when every safe tile is
				// open; with 4 mines, the twelfth safe tile ends it.
				if (rawReturn == wager * 16 || safe == 16 - mines()) settle(player, COLLECTED, currentReturn());
			}
		} else if (state() == ACTIVE || id != 2 && id != 3 && (id < RISK_BASE || id >= RISK_BASE + 3)) {
			return false;
		} else {
			// The bet index is clamped between the minimum and maximum index, and any change
			// clears the last round's display.
			if (id == 2 || id == 3) this.data.method_17391(0, Math.max(minimumBetIndex(), Math.min(maximumBetIndex(), this.data.method_17390(0) + (id == 2 ? -1 : 1))));
			else this.data.method_17391(1, id - RISK_BASE);
			this.data.method_17391(2, IDLE);
			this.data.method_17391(3, 0);
			this.data.method_17391(4, 0);
			this.data.method_17391(5, 0);
		}
		// Each accepted action bumps the sequence, wrapping at 15 bits, so 32767 becomes 0.
		this.data.method_17391(6, sequence() + 1 & 0x7FFF);
		this.tableAnimation(8);
		this.method_7623();
		return true;
	}

	private void settle(net.minecraft.class_1657 player, int state, int payout) {
		// A rejected finish leaves the round and the slots as they were.
		if (!this.machine.finish(this.round, payout)) return;
		this.round = null;
		this.data.method_17391(2, state);
		this.data.method_17391(4, this.board);
		this.data.method_17391(5, payout);
		this.machine.collect(player);
	}

	@Override
	public void method_7595(net.minecraft.class_1657 player) {
		// Only the server acts, and only if this menu still owns the machine's active round; the
		// machine's recovery decides the outcome.
		if (!player.method_37908().field_9236 && this.machine != null && this.round != null && this.round.equals(this.machine.activeRound())) {
			this.machine.recoverRound();
			this.machine.collect(player);
			this.round = null;
		}
		super.method_7595(player);
	}

	@Override
	public void method_7623() {
		// Outside a round, the edge slot follows live config, and `sync` refreshes balance and
		// currency before every broadcast.
		if (this.machine != null && state() != ACTIVE) this.data.method_17391(7, CasinoBalanceConfig.rules().oreHuntHouseEdgePercent());
		sync();
		super.method_7623();
	}

	@Override
	public boolean method_7597(net.minecraft.class_1657 player) {
		// An unbound menu stays open only client-side; a bound one needs a usable machine whose
		// block is still the ore hunt machine.
		return this.machine == null ? player.method_37908().field_9236 : this.machine.usable(player) && this.machine.method_11010().method_27852(OreCasinoMod.ORE_HUNT_MACHINE);
	}

	@Override
	public net.minecraft.class_1799 method_7601(net.minecraft.class_1657 player, int index) {
		return net.minecraft.class_1799.field_8037;
	}
	@Override
	public TableSnapshot tableSnapshot() {
		// The board is reported as 0 while a round is active, so the snapshot never exposes mine
		// positions mid-round.
		return TableSnapshot.of(5, state(), state(), wagerAmount(), this.currentReturn(), this.wagerItem(), this.risk(), this.revealedMask(), this.state() == ACTIVE ? 0 : this.boardAfterRound(), this.currentReturn(), mines(), this.edge());
	}
}
