/*
 * Runs a two-dice betting screen on top of the shared new-game menu. A roll opens a round with the
 * machine and rolls both dice at once. It then fixes the payout, checkpoints it with the machine
 * and animates before revealing the faces. The round id, the two faces and the committed payout
 * stay in fields until settlement. Synced data slots carry state, result, payout and the faces
 * (slots 11 and 12) to the client. Settlement happens once `elapsed()` reaches 36, or when the
 * menu closes with a round still open.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.DiceRules;
import com.obvarex.orecasino.OreCasinoMod;

import java.util.UUID;

public final class DiceMachineMenu extends CasinoNewGameMenu {
	/**
	 * Button ids: `ROLL` is 4 and the bet choices are 10 to 12, so the stored selection index is
	 * id minus `SELECT_LOW`, 0 to 2.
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
	 * Non-null while a round is open with the machine; while set, every game button except
	 * business actions is refused.
	 */
	private UUID round;
	/**
	 * Faces rolled at round start, each 1 to 6, withheld from the synced slots until `settle`.
	 */
	private int first;
	private int second;
	/**
	 * Decided at roll time and checkpointed with the machine, so settlement pays exactly this
	 * amount.
	 */
	private int committedPayout;

	public DiceMachineMenu(int id, net.minecraft.class_1661 inventory) {
		super(OreCasinoMod.DICE_MACHINE_MENU, id, inventory, 2);
	}

	public DiceMachineMenu(int id, net.minecraft.class_1661 inventory, net.minecraft.class_1937 level, net.minecraft.class_2338 pos) {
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
		// Highest possible return, five times the wager, passed through `applyPayout`; a wager of
		// 8 gives `applyPayout(40, 8)`.
		return applyPayout(wagerAmount() * 5, wagerAmount());
	}

	public int die(int index) {
		// Faces sit in slots 11 and 12; any other index reads 0, as do both slots while a roll
		// animates.
		return index >= 0 && index <= 1 ? this.data.method_17390(11 + index) : 0;
	}

	public int total() {
		// Zero while either face is unset, so no total shows during a roll; otherwise 2 to 12,
		// e.g. 3 and 4 give 7.
		return die(0) == 0 || die(1) == 0 ? 0 : die(0) + die(1);
	}

	@Override
	public boolean method_7604(net.minecraft.class_1657 player, int id) {
		if (!authorize(player, id)) {
			return false;
		} else if (isBusinessAction(id)) {
			return commonAction(player, id);
		} else if (this.round != null) {
			return false;
		} else if (id == ROLL) {
			this.round = beginConfiguredRound(player, wagerAmount(), maximumPayout(), 36);
			// The machine may refuse to begin a round; null then leaves every slot untouched.
			if (this.round == null) return false;
			this.first = player.method_37908().field_9229.method_43048(6) + 1;
			this.second = player.method_37908().field_9229.method_43048(6) + 1;
			// The outcome is settled here, before any animation, and the checkpoint records it
			// against this round id.
			this.committedPayout = applyPayout(DiceRules.payout(this.first, this.second, selection(), wagerAmount()), wagerAmount());
			this.machine.checkpointCommitted(this.round, this.committedPayout);
			this.data.method_17391(STATE, ROLLING);
			this.data.method_17391(RESULT, NONE);
			this.data.method_17391(PAYOUT, 0);
			// Blank faces keep the result hidden while the animation plays.
			this.data.method_17391(11, 0);
			this.data.method_17391(12, 0);
			animate(36);
		} else if (changeBet(id) || id >= SELECT_LOW && id <= SELECT_HIGH) {
			if (id >= SELECT_LOW && id <= SELECT_HIGH) this.data.method_17391(SELECTION, id - SELECT_LOW);
			this.data.method_17391(STATE, READY);
			this.data.method_17391(RESULT, NONE);
			this.data.method_17391(PAYOUT, 0);
			this.data.method_17391(11, 0);
			this.data.method_17391(12, 0);
		} else {
			return false;
		}
		this.method_7623();
		return true;
	}

	@Override
	protected void advance() {
		if (this.round == null || this.state() != ROLLING) return;
		syncProgress();
		if (elapsed() >= 36) settle(this.inventory.field_7546);
	}

	private void settle(net.minecraft.class_1657 player) {
		// If the machine refuses to finish, the fields stay as they are, so a later `advance` or
		// close tries again.
		if (this.machine == null || !this.machine.finish(this.round, this.committedPayout)) return;
		this.round = null;
		this.data.method_17391(11, this.first);
		this.data.method_17391(12, this.second);
		this.data.method_17391(STATE, COMPLETE);
		// Any positive payout counts as a win and zero as a loss; `PROGRESS` 1000 marks the
		// animation as done.
		this.data.method_17391(RESULT, this.committedPayout > 0 ? WIN : LOSS);
		this.data.method_17391(PAYOUT, this.committedPayout);
		this.data.method_17391(PROGRESS, 1000);
		this.machine.collect(player);
	}

	@Override
	public void method_7595(net.minecraft.class_1657 player) {
		// Closing mid-roll settles at once on the server side, so the committed payout is still
		// paid and collected.
		if (!player.method_37908().field_9236 && this.round != null) settle(player);
		super.method_7595(player);
	}

	@Override
	public boolean method_7597(net.minecraft.class_1657 player) {
		return super.validFor(player, OreCasinoMod.DICE_MACHINE);
	}
	@Override
	public TableSnapshot tableSnapshot() {
		return TableSnapshot.of(6, state(), result(), wagerAmount(), this.payout(), this.wagerItem(), selection(), die(0), die(1), total(), progress());
	}
}
