/*
 * Read-only synced view of one player's wager and payout history on a machine. Thirty-three slots
 * hold a row count at 0, followed by rows of four slots each: wager in the first two and payout in
 * the next two, both as 16-bit halves. The server fills them in the constructor and again on every
 * broadcastChanges, while the client copy is built without a machine and only reads.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoMachineBlockEntity_neoforge;
import com.obvarex.orecasino.OreCasinoMod_neoforge;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

public final class CasinoHistoryMenu_neoforge extends AbstractContainerMenu {
	private final Inventory inventory; private final CasinoMachineBlockEntity_neoforge machine; private final SimpleContainerData data = new SimpleContainerData(33);
	public CasinoHistoryMenu_neoforge(int id, Inventory inventory) { this(id, inventory, null); }
	public CasinoHistoryMenu_neoforge(int id, Inventory inventory, CasinoMachineBlockEntity_neoforge machine) { super(OreCasinoMod_neoforge.HISTORY_MENU.get(), id); this.inventory = inventory; this.machine = machine; addDataSlots(data); sync(); }
	private void sync() {
		if (machine == null || !machine.usable(inventory.player)) { return; }
		var history = machine.history(inventory.player.getUUID()); data.set(0, history.size());
		// Row i writes its wager at 1 + 4i and its payout at 3 + 4i, so row 2 uses slots 9–10 and
		// 11–12.
		for (int i = 0; i < history.size(); i++) { var row = history.get(i); put(1 + i * 4, row.wager()); put(3 + i * 4, row.payout()); }
	}
	private void put(int i, int value) { data.set(i, value & 0xFFFF); data.set(i + 1, value >>> 16); }
	private int number(int i) { return data.get(i) & 0xFFFF | (data.get(i + 1) & 0xFFFF) << 16; }
	/**
	 * Clamped to 0..8, so reading rows never goes past the 33 slots.
	 */
	public int count() { return Math.min(8, Math.max(0, data.get(0))); }
	public int wager(int row) { return number(1 + row * 4); } public int payout(int row) { return number(3 + row * 4); }
	@Override public void broadcastChanges() { sync(); super.broadcastChanges(); }
	/**
	 * With no machine, the menu counts as valid only on the client.
	 */
	@Override public boolean stillValid(Player player) { return machine == null ? player.level().isClientSide : player == inventory.player && machine.usable(player); }
	/**
	 * Button 0 is the only accepted id; on the server it closes the screen.
	 */
	@Override public boolean clickMenuButton(Player player, int id) { if (player.level().isClientSide || !stillValid(player) || id != 0) return false; ((ServerPlayer) player).closeContainer(); return true; }
	@Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
}
