/*
 * Checks CasinoWagers_neoforge against a player's inventory: counting every stack of one item,
 * taking an amount all or nothing, and giving an amount while returning how much fit. Each test
 * gets a new server and player, and the console host is booted once before any of them.
 */
package com.obvarex.orecasino.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stub.neoforge.NeoForgeHost;
import stub.host.Console;

/** Counting, taking and paying out the currency on a real player inventory (36 main, 4 armour, 1 offhand). */
class CasinoWagersTest {
	private ServerPlayer player;
	private Inventory inventory;

	@BeforeAll
	static void boot() {
		Console.boot(new NeoForgeHost());
	}

	@BeforeEach
	void newPlayer() {
		// A new player for each test keeps items that one test puts in out of the next.
		MinecraftServer server = new MinecraftServer(Path.of("worlds", "unit-wagers"));
		player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "Tester"));
		inventory = player.getInventory();
	}

	private void put(int slot, net.minecraft.world.item.Item item, int count) {
		inventory.setItem(slot, new ItemStack(item, count));
	}

	private int at(int slot) {
		return inventory.getItem(slot).getCount();
	}

	@Test
	void countAddsEveryMatchingStackAndNothingElse() {
		put(0, Items.EMERALD, 10);
		put(20, Items.EMERALD, 64);
		put(40, Items.EMERALD, 3);
		put(1, Items.DIAMOND, 30);
		// 10 + 64 + 3 = 77, with offhand slot 40 included; the diamonds are not counted.
		assertEquals(77, CasinoWagers_neoforge.count(inventory, Items.EMERALD), "emeralds in main slots and offhand");
		assertEquals(30, CasinoWagers_neoforge.count(inventory, Items.DIAMOND), "diamonds");
		assertEquals(0, CasinoWagers_neoforge.count(inventory, Items.COAL), "no coal");
	}

	@Test
	void takeRemovesTheWholeAmountOrNothing() {
		put(0, Items.EMERALD, 10);
		put(1, Items.DIAMOND, 30);
		put(5, Items.EMERALD, 64);
		// Slots 0 and 5 carry 10 + 64 = 74, so a request for 75 must fail and leave both stacks as
		// they were.
		assertFalse(CasinoWagers_neoforge.take(inventory, Items.EMERALD, 75), "one more than carried");
		assertEquals(10, at(0), "a refused take leaves the stacks");
		assertEquals(64, at(5));
		assertFalse(CasinoWagers_neoforge.take(inventory, Items.EMERALD, -1), "negative amount");
		assertTrue(CasinoWagers_neoforge.take(inventory, Items.EMERALD, 0), "zero succeeds");
		assertEquals(74, CasinoWagers_neoforge.count(inventory, Items.EMERALD));
		// Items are taken in slot order: all 10 from slot 0, then 10 from slot 5, which drops to
		// 54.
		assertTrue(CasinoWagers_neoforge.take(inventory, Items.EMERALD, 20));
		assertTrue(inventory.getItem(0).isEmpty(), "first stack used up");
		assertEquals(54, at(5), "rest from the next matching stack");
		assertEquals(30, at(1), "other items untouched");
		assertTrue(CasinoWagers_neoforge.take(inventory, Items.EMERALD, 54), "exactly all that is left");
		assertEquals(0, CasinoWagers_neoforge.count(inventory, Items.EMERALD));
	}

	@Test
	void giveToInventoryTopsUpThenFillsEmptyMainSlotsAndReturnsWhatFit() {
		put(0, Items.DIAMOND, 1);
		put(3, Items.EMERALD, 60);
		// Slot 3 takes 4 to reach 64, then the empty main slots fill in order, 64 into slot 1 and
		// 32 into slot 2; slot 0 holds a diamond and is passed over.
		assertEquals(100, CasinoWagers_neoforge.giveToInventory(player, Items.EMERALD, 100));
		assertEquals(64, at(3), "matching stack topped up first");
		assertEquals(64, at(1), "then the first empty slot");
		assertEquals(32, at(2), "then the next");
		assertEquals(1, at(0), "other items untouched");
		assertEquals(0, CasinoWagers_neoforge.giveToInventory(player, Items.EMERALD, -5), "negative amount gives nothing");
		// 60 + 100 = 160, so the negative give added nothing.
		assertEquals(160, CasinoWagers_neoforge.count(inventory, Items.EMERALD));

		for (int slot = 0; slot < 36; slot++) put(slot, Items.DIAMOND, 64);
		put(7, Items.EMERALD, 50);
		// With every other main slot holding diamonds, only 64 - 50 = 14 fit in slot 7, and 14 is
		// returned; the other 16 land nowhere, not even in the armour or offhand slots.
		assertEquals(14, CasinoWagers_neoforge.giveToInventory(player, Items.EMERALD, 30), "only the room left in the matching stack");
		assertEquals(64, at(7));
		for (int slot = 36; slot < 41; slot++) assertTrue(inventory.getItem(slot).isEmpty(), "armour/offhand slot " + slot + " stays empty");
		assertEquals(64, CasinoWagers_neoforge.count(inventory, Items.EMERALD), "the rest is neither given nor dropped");
	}
}
