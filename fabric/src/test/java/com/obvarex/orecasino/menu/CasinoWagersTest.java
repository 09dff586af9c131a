/*
 * Runs CasinoWagers against the inventory of a fresh class_3222. count sums one item across every
 * slot, and take removes an exact amount or nothing. giveToInventory adds as much as fits and
 * returns that amount. put and at write and read slots by index: 0..35 are the main slots and 40
 * is the offhand.
 */
package com.obvarex.orecasino.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stub.fabric.FabricHost;
import stub.host.Console;

/** Counting, taking and paying out the currency on a real player inventory (36 main, 4 armour, 1 offhand). */
class CasinoWagersTest {
	private class_3222 player;
	private class_1661 inventory;

	@BeforeAll
	static void boot() {
		// Console is booted once for the class; each test then builds its own server and player.
		Console.boot(new FabricHost());
	}

	@BeforeEach
	void newPlayer() {
		// A new server and player per test keep slot contents from one test out of the next.
		MinecraftServer server = new MinecraftServer(Path.of("worlds", "unit-wagers"));
		player = new class_3222(server, server.overworld(), new GameProfile(UUID.randomUUID(), "Tester"));
		inventory = player.method_31548();
	}

	private void put(int slot, net.minecraft.class_1792 item, int count) {
		inventory.method_5447(slot, new class_1799(item, count));
	}

	private int at(int slot) {
		return inventory.method_5438(slot).method_7947();
	}

	@Test
	void countAddsEveryMatchingStackAndNothingElse() {
		put(0, class_1802.field_8687, 10);
		put(20, class_1802.field_8687, 64);
		put(40, class_1802.field_8687, 3);
		put(1, class_1802.field_8477, 30);
		// 10 + 64 + 3 = 77, so slot 40 counts too, while the field_8477 stack in slot 1 is left
		// out.
		assertEquals(77, CasinoWagers.count(inventory, class_1802.field_8687), "emeralds in main slots and offhand");
		assertEquals(30, CasinoWagers.count(inventory, class_1802.field_8477), "diamonds");
		assertEquals(0, CasinoWagers.count(inventory, class_1802.field_8713), "no coal");
	}

	@Test
	void takeRemovesTheWholeAmountOrNothing() {
		put(0, class_1802.field_8687, 10);
		put(1, class_1802.field_8477, 30);
		put(5, class_1802.field_8687, 64);
		// The player carries 10 + 64 = 74, so asking for 75 must fail and leave both stacks as
		// they were.
		assertFalse(CasinoWagers.take(inventory, class_1802.field_8687, 75), "one more than carried");
		assertEquals(10, at(0), "a refused take leaves the stacks");
		assertEquals(64, at(5));
		// A negative amount is refused, while 0 succeeds and changes nothing.
		assertFalse(CasinoWagers.take(inventory, class_1802.field_8687, -1), "negative amount");
		assertTrue(CasinoWagers.take(inventory, class_1802.field_8687, 0), "zero succeeds");
		assertEquals(74, CasinoWagers.count(inventory, class_1802.field_8687));
		// Matching stacks are drained in slot order: slot 0 gives its 10, then slot 5 gives 10
		// more, leaving 54.
		assertTrue(CasinoWagers.take(inventory, class_1802.field_8687, 20));
		assertTrue(inventory.method_5438(0).method_7960(), "first stack used up");
		assertEquals(54, at(5), "rest from the next matching stack");
		assertEquals(30, at(1), "other items untouched");
		assertTrue(CasinoWagers.take(inventory, class_1802.field_8687, 54), "exactly all that is left");
		assertEquals(0, CasinoWagers.count(inventory, class_1802.field_8687));
	}

	@Test
	void giveToInventoryTopsUpThenFillsEmptyMainSlotsAndReturnsWhatFit() {
		put(0, class_1802.field_8477, 1);
		put(3, class_1802.field_8687, 60);
		// Topping up slot 3 takes 4 (60 to 64), then slot 1 gets 64 and slot 2 gets 32, so 4 + 64
		// + 32 = 100 fit; slot 0 is skipped because it holds another item.
		assertEquals(100, CasinoWagers.giveToInventory(player, class_1802.field_8687, 100));
		assertEquals(64, at(3), "matching stack topped up first");
		assertEquals(64, at(1), "then the first empty slot");
		assertEquals(32, at(2), "then the next");
		assertEquals(1, at(0), "other items untouched");
		assertEquals(0, CasinoWagers.giveToInventory(player, class_1802.field_8687, -5), "negative amount gives nothing");
		// The 60 from before plus the 100 given.
		assertEquals(160, CasinoWagers.count(inventory, class_1802.field_8687));

		for (int slot = 0; slot < 36; slot++) put(slot, class_1802.field_8477, 64);
		put(7, class_1802.field_8687, 50);
		// With all 36 main slots full, only slot 7 has room: 64 - 50 = 14 of the 30 fit, and that
		// is the amount returned.
		assertEquals(14, CasinoWagers.giveToInventory(player, class_1802.field_8687, 30), "only the room left in the matching stack");
		assertEquals(64, at(7));
		// Armour and offhand slots are never used for overflow, so the other 16 are lost and the
		// count stays at 64.
		for (int slot = 36; slot < 41; slot++) assertTrue(inventory.method_5438(slot).method_7960(), "armour/offhand slot " + slot + " stays empty");
		assertEquals(64, CasinoWagers.count(inventory, class_1802.field_8687), "the rest is neither given nor dropped");
	}
}
