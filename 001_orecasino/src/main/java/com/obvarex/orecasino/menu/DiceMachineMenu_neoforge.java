/*
 * Runs the same two-dice game as the other dice menu, built on the NeoForge-side base classes and
 * registries. A roll asks the machine for a round, draws both faces from the level's random source
 * and computes the payout immediately. The payout is checkpointed, and the faces stay hidden
 * behind a 36-step animation. Fields hold the round, the faces and the committed payout. Data
 * slots expose state, result, payout and the faces (slots 11 and 12) to the client. The round is
 * settled when the animation completes, or early when the menu is removed while a round is open.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.DiceRules_neoforge;
import com.obvarex.orecasino.OreCasinoMod_neoforge;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.Level;

public final class DiceMachineMenu_neoforge extends CasinoNewGameMenu_neoforge {
	/**
	 * `ROLL` is button 4; selections 10 to 12 become indexes 0 to 2 after subtracting
	 * `SELECT_LOW`.
	 */
	public static final int ROLL = 4;
	public static final int SELECT_LOW = 10;
	public static final int SELECT_SEVEN = 11;
	public static final int SELECT_HIGH = 12;
	public static final int READY = 0;
	public static final int ROLLING = 1;
	public static final int COMPLETE = 2;
	public static final int NONE = 0;
	public static final int WIN = 1;
	public static final int LOSS = 2;
	public static final int PUSH = 3;
	/**
	 * A non-null round locks out roll, selection and bet changes until `settle` clears it.
	 */
	private UUID round;
	/**
	 * Rolled faces, 1 to 6, revealed to the client only at settlement.
	 */
	private int first;
	private int second;
	/**
	 * Amount already checkpointed with the machine, paid unchanged when the round finishes.
	 */
	private int committedPayout;

	public DiceMachineMenu_neoforge(int id, Inventory inventory) {
		super(OreCasinoMod_neoforge.DICE_MACHINE_MENU.get(), id, inventory, 2);
	}

	public DiceMachineMenu_neoforge(int id, Inventory inventory, Level level, BlockPos pos) {
		this(id, inventory);
		bindGame(level, pos);
	}

	@Override
	public UUID roundId() {
		return round;
	}

	@Override
	protected String rulesKey() {
		return "dice";
	}

	@Override
	protected int maximumPayout() {
		// Ceiling passed to the machine: five times the wager after `applyPayout`, e.g. wager 10
		// gives `applyPayout(50, 10)`.
		return applyPayout(wagerAmount() * 5, wagerAmount());
	}

	public int die(int index) {
		// Index 0 reads slot 11 and index 1 reads slot 12; out-of-range indexes give 0.
		return index >= 0 && index <= 1 ? this.data.get(11 + index) : 0;
	}

	public int total() {
		// A zero face means not yet revealed, so the total stays 0 until both faces are set; 6 and
		// 6 give 12.
		return die(0) == 0 || die(1) == 0 ? 0 : die(0) + die(1);
	}

	@Override
	public boolean clickMenuButton(net.minecraft.world.entity.player.Player player, int id) {
		if (!authorize(player, id)) {
			return false;
		} else if (isBusinessAction(id)) {
			// Shared business buttons are handled here regardless of whether a round is running.
			return commonAction(player, id);
		} else if (this.round != null) {
			return false;
		} else if (id == ROLL) {
			this.round = beginConfiguredRound(player, wagerAmount(), maximumPayout(), 36);
			// A refused round returns null and the click is rejected with no state change.
			if (this.round == null) return false;
			// `nextInt(6)` yields 0 to 5, so adding 1 gives a face from 1 to 6.
			this.first = player.level().random.nextInt(6) + 1;
			this.second = player.level().random.nextInt(6) + 1;
			this.committedPayout = applyPayout(DiceRules_neoforge.payout(this.first, this.second, selection(), wagerAmount()), wagerAmount());
			// Checkpointing before the animation lets the machine pay the fixed amount even if the
			// menu closes mid-roll.
			this.machine.checkpointCommitted(this.round, this.committedPayout);
			this.data.set(STATE, ROLLING);
			this.data.set(RESULT, NONE);
			this.data.set(PAYOUT, 0);
			// Faces are blanked so the client cannot see the roll before it finishes.
			this.data.set(11, 0);
			this.data.set(12, 0);
			animate(36);
		} else if (changeBet(id) || id >= SELECT_LOW && id <= SELECT_HIGH) {
			if (id >= SELECT_LOW && id <= SELECT_HIGH) this.data.set(SELECTION, id - SELECT_LOW);
			this.data.set(STATE, READY);
			this.data.set(RESULT, NONE);
			this.data.set(PAYOUT, 0);
			this.data.set(11, 0);
			this.data.set(12, 0);
		} else {
			return false;
		}
		this.broadcastChanges();
		return true;
	}

	@Override
	protected void advance() {
		if (this.round == null || this.state() != ROLLING) return;
		syncProgress();
		// The roll completes for the inventory's player once 36 steps have elapsed.
		if (elapsed() >= 36) settle(this.inventory.player);
	}

	private void settle(net.minecraft.world.entity.player.Player player) {
		// A refused finish leaves the round open for another attempt on the next `advance` or on
		// close.
		if (this.machine == null || !this.machine.finish(this.round, this.committedPayout)) return;
		this.round = null;
		this.data.set(11, this.first);
		this.data.set(12, this.second);
		this.data.set(STATE, COMPLETE);
		// Result is `WIN` for any payout above zero, otherwise `LOSS`; `PROGRESS` 1000 shows the
		// animation finished.
		this.data.set(RESULT, this.committedPayout > 0 ? WIN : LOSS);
		this.data.set(PAYOUT, this.committedPayout);
		this.data.set(PROGRESS, 1000);
		this.machine.collect(player);
	}

	@Override
	public void removed(net.minecraft.world.entity.player.Player player) {
		// Only the server settles on close, so a closed menu does not strand a rolled round.
		if (!player.level().isClientSide && this.round != null) settle(player);
		super.removed(player);
	}

	@Override
	public boolean stillValid(net.minecraft.world.entity.player.Player player) {
		return super.validFor(player, OreCasinoMod_neoforge.DICE_MACHINE.get());
	}
	@Override
	public TableSnapshot_neoforge tableSnapshot() {
		return TableSnapshot_neoforge.of(6, state(), result(), wagerAmount(), this.payout(), this.wagerItem(), selection(), die(0), die(1), total(), progress());
	}
}
