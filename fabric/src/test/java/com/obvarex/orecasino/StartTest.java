/*
 * Boots the program through Console with a FabricHost, then reads back what registration produced.
 * ids keeps only the entries of a class_2378 whose method_12836 value is ore_casino, and returns
 * their method_12832 values sorted. Because the result is sorted, those checks ignore other
 * entries and the order of registration. The tab check is different: it builds the casino_machines
 * tab and compares its items unsorted, so it fixes their display order, along with the tab's name
 * and icon.
 */
package com.obvarex.orecasino;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import net.minecraft.class_1761;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7701;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;
import stub.fabric.FabricHost;
import stub.host.Console;

/** The program starts as Fabric starts it and fills the registries under ore_casino ids. */
class StartTest {
	private static List<String> ids(class_2378<?> registry) {
		return registry.method_10235().stream().filter(id -> id.method_12836().equals("ore_casino")).map(class_2960::method_12832).sorted().toList();
	}

	@Test
	void theModLoadsAndRegistersEverything() {
		Console.boot(new FabricHost());
		List<String> machines = List.of("baccarat_machine", "blackjack_machine", "derby_machine", "dice_machine", "ore_hunt_machine",
				"poker_machine", "roulette_machine", "slot_machine", "treasure_shuffle_machine");
		assertEquals(machines, ids(class_7923.field_41178));
		// These are the same nine machine names plus furniture_part, which has no entry in
		// class_7923.field_41178.
		assertEquals(List.of("baccarat_machine", "blackjack_machine", "derby_machine", "dice_machine", "furniture_part", "ore_hunt_machine",
				"poker_machine", "roulette_machine", "slot_machine", "treasure_shuffle_machine"), ids(class_7923.field_41175));
		// These add history, owner and spectator to the nine machine names.
		assertEquals(List.of("baccarat_machine", "blackjack_machine", "derby_machine", "dice_machine", "history", "ore_hunt_machine", "owner",
				"poker_machine", "roulette_machine", "slot_machine", "spectator", "treasure_shuffle_machine"), ids(class_7923.field_41187));
		assertEquals(List.of("casino_machine", "furniture_part"), ids(class_7923.field_41181));
		class_1761 tab = class_7923.field_44687.method_10223(class_2960.method_60655("ore_casino", "casino_machines"));
		tab.buildContents(new class_1761.ItemDisplayParameters(class_7701.field_40182, false));
		// This list is in display order, slot_machine first, unlike the alphabetical lists above.
		assertEquals(List.of("slot_machine", "derby_machine", "roulette_machine", "blackjack_machine", "ore_hunt_machine", "dice_machine",
				"baccarat_machine", "poker_machine", "treasure_shuffle_machine"),
				tab.getDisplayItems().stream().map(stack -> class_7923.field_41178.method_10221(stack.method_7909()).method_12832()).toList());
		assertEquals("Casino Machines", tab.getDisplayName().getString());
		// The icon's item must resolve to slot_machine in class_7923.field_41178.
		assertEquals("slot_machine", class_7923.field_41178.method_10221(tab.getIconItem().method_7909()).method_12832());
	}
}
