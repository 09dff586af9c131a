/*
 * Starts the mod through Console.boot with a NeoForgeHost, then reads the built-in registries. It
 * checks that the items, blocks, menus and block entity types under the ore_casino namespace are
 * exactly the expected sets. It also checks the creative tab's contents, order, title and icon.
 * ids sorts the paths, so the registry checks ignore registration order, while the tab check
 * depends on it.
 */
package com.obvarex.orecasino;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import stub.host.Console;
import stub.neoforge.NeoForgeHost;

/** The program starts as NeoForge starts it and fills the registries under ore_casino ids. */
class StartTest {
	/**
	 * Keeps only ore_casino ids and returns their paths sorted, so lists can be compared with
	 * plain equality.
	 */
	private static List<String> ids(Registry<?> registry) {
		return registry.keySet().stream().filter(id -> id.getNamespace().equals("ore_casino")).map(ResourceLocation::getPath).sorted().toList();
	}

	@Test
	void theModLoadsAndRegistersEverything() {
		Console.boot(new NeoForgeHost());
		List<String> machines = List.of("baccarat_machine", "blackjack_machine", "derby_machine", "dice_machine", "ore_hunt_machine",
				"poker_machine", "roulette_machine", "slot_machine", "treasure_shuffle_machine");
		assertEquals(machines, ids(BuiltInRegistries.ITEM));
		// furniture_part is a block with no item. The menus also include history, owner and
		// spectator, and two block entity types serve all the machines.
		assertEquals(List.of("baccarat_machine", "blackjack_machine", "derby_machine", "dice_machine", "furniture_part", "ore_hunt_machine",
				"poker_machine", "roulette_machine", "slot_machine", "treasure_shuffle_machine"), ids(BuiltInRegistries.BLOCK));
		assertEquals(List.of("baccarat_machine", "blackjack_machine", "derby_machine", "dice_machine", "history", "ore_hunt_machine", "owner",
				"poker_machine", "roulette_machine", "slot_machine", "spectator", "treasure_shuffle_machine"), ids(BuiltInRegistries.MENU));
		assertEquals(List.of("casino_machine", "furniture_part"), ids(BuiltInRegistries.BLOCK_ENTITY_TYPE));
		CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("ore_casino", "casino_machines"));
		// getDisplayItems is empty until buildContents runs. The arguments are the vanilla feature
		// set and false for the operator permission flag.
		tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.VANILLA_SET, false));
		// This order differs from the alphabetical registry list and starts with slot_machine,
		// which is also the tab's icon.
		assertEquals(List.of("slot_machine", "derby_machine", "roulette_machine", "blackjack_machine", "ore_hunt_machine", "dice_machine",
				"baccarat_machine", "poker_machine", "treasure_shuffle_machine"),
				tab.getDisplayItems().stream().map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath()).toList());
		assertEquals("Casino Machines", tab.getDisplayName().getString());
		assertEquals("slot_machine", BuiltInRegistries.ITEM.getKey(tab.getIconItem().getItem()).getPath());
	}
}
