/*
 * Registers the casino's blocks, block items, block-entity types, menu types and creative tab as
 * static finals, so each registration runs once, in textual order, when the class first loads.
 * onInitialize then adds a server-data reload listener, a block-break guard and commands. Later
 * fields read earlier ones, so the block constants must stay above the items, the block-entity
 * types that list them and the tab. The helpers at the bottom build the shared table settings and
 * register a block or its item under an id in the mod's namespace.
 */
package com.obvarex.orecasino;

import com.obvarex.orecasino.menu.BaccaratMachineMenu;
import com.obvarex.orecasino.menu.BlackjackMachineMenu;
import com.obvarex.orecasino.menu.CasinoHistoryMenu;
import com.obvarex.orecasino.menu.CasinoOwnerMenu;
import com.obvarex.orecasino.menu.CasinoSpectatorMenu;
import com.obvarex.orecasino.menu.DerbyMachineMenu;
import com.obvarex.orecasino.menu.DiceMachineMenu;
import com.obvarex.orecasino.menu.OreHuntMenu;
import com.obvarex.orecasino.menu.PokerMachineMenu;
import com.obvarex.orecasino.menu.RouletteMachineMenu;
import com.obvarex.orecasino.menu.SlotMachineMenu;
import com.obvarex.orecasino.menu.TreasureShuffleMenu;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_1747;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_3917;
import net.minecraft.class_4970;
import net.minecraft.class_7701;
import net.minecraft.class_7923;

public final class OreCasinoMod implements ModInitializer {
	/**
	 * Namespace for every id built by id(), and so for every block, item, block-entity type, menu
	 * type and tab registered here; changing it renames all of them.
	 */
	public static final String MOD_ID = "ore_casino";

	/**
	 * Built inline with hardness 4.0 and an explosion resistance of 3,600,000, far above normal
	 * blocks, and set non-opaque and tool-required. The other hand-built machines repeat this
	 * chain with their own map colour, hardness and sound.
	 */
	public static final class_2248 SLOT_MACHINE = class_2378.method_10230(
		class_7923.field_41175,
		id("slot_machine"),
		new SlotMachineBlock(
			class_4970.class_2251.method_9637()
				.method_31710(class_3620.field_16009)
				.method_9629(4.0F, 3_600_000.0F)
				.method_50012(class_3619.field_15972)
				.method_9626(class_2498.field_11533)
				.method_22488()
				.method_9624()
				.method_29292()
		)
	);

	/**
	 * Uses the same path as its block, so the placed block and its item share one id; it places
	 * SLOT_MACHINE with default item settings.
	 */
	public static final class_1792 SLOT_MACHINE_ITEM = class_2378.method_10230(
		class_7923.field_41178,
		id("slot_machine"),
		new class_1747(SLOT_MACHINE, new class_1792.class_1793())
	);

	/**
	 * Derby and ore hunt machines use identical settings: hardness 3.5, the same map colour and
	 * the same sound group.
	 */
	public static final class_2248 DERBY_MACHINE = class_2378.method_10230(
		class_7923.field_41175,
		id("derby_machine"),
		new DerbyMachineBlock(
			class_4970.class_2251.method_9637()
				.method_31710(class_3620.field_15996)
				.method_9629(3.5F, 3_600_000.0F)
				.method_50012(class_3619.field_15972)
				.method_9626(class_2498.field_27204)
				.method_22488()
				.method_9624()
				.method_29292()
		)
	);

	public static final class_1792 DERBY_MACHINE_ITEM = class_2378.method_10230(
		class_7923.field_41178,
		id("derby_machine"),
		new class_1747(DERBY_MACHINE, new class_1792.class_1793())
	);

	public static final class_2248 ORE_HUNT_MACHINE = class_2378.method_10230(
		class_7923.field_41175,
		id("ore_hunt_machine"),
		new OreHuntBlock(
			class_4970.class_2251.method_9637()
				.method_31710(class_3620.field_15996)
				.method_9629(3.5F, 3_600_000.0F)
				.method_50012(class_3619.field_15972)
				.method_9626(class_2498.field_27204)
				.method_22488()
				.method_9624()
				.method_29292()
		)
	);

	public static final class_1792 ORE_HUNT_MACHINE_ITEM = class_2378.method_10230(
		class_7923.field_41178,
		id("ore_hunt_machine"),
		new class_1747(ORE_HUNT_MACHINE, new class_1792.class_1793())
	);

	public static final class_2248 ROULETTE_MACHINE = class_2378.method_10230(
		class_7923.field_41175,
		id("roulette_machine"),
		new RouletteMachineBlock(
			class_4970.class_2251.method_9637()
				.method_31710(class_3620.field_16020)
				.method_9629(4.0F, 3_600_000.0F)
				.method_50012(class_3619.field_15972)
				.method_9626(class_2498.field_27204)
				.method_22488()
				.method_9624()
				.method_29292()
		)
	);

	public static final class_1792 ROULETTE_MACHINE_ITEM = class_2378.method_10230(
		class_7923.field_41178,
		id("roulette_machine"),
		new class_1747(ROULETTE_MACHINE, new class_1792.class_1793())
	);

	public static final class_2248 BLACKJACK_MACHINE = class_2378.method_10230(
		class_7923.field_41175,
		id("blackjack_machine"),
		new BlackjackMachineBlock(
			class_4970.class_2251.method_9637()
				.method_31710(class_3620.field_15995)
				.method_9629(3.5F, 3_600_000.0F)
				.method_50012(class_3619.field_15972)
				.method_9626(class_2498.field_11547)
				.method_22488()
				.method_9624()
				.method_29292()
		)
	);

	public static final class_1792 BLACKJACK_MACHINE_ITEM = class_2378.method_10230(
		class_7923.field_41178,
		id("blackjack_machine"),
		new class_1747(BLACKJACK_MACHINE, new class_1792.class_1793())
	);

	/**
	 * These four tables take their settings from tableProperties() and register through the
	 * helpers, so a change to those helpers changes all four at once.
	 */
	public static final class_2248 DICE_MACHINE = registerNewMachine(
		"dice_machine", new DiceMachineBlock(tableProperties())
	);
	public static final class_2248 BACCARAT_MACHINE = registerNewMachine(
		"baccarat_machine", new BaccaratMachineBlock(tableProperties())
	);
	public static final class_2248 POKER_MACHINE = registerNewMachine(
		"poker_machine", new PokerMachineBlock(tableProperties())
	);
	public static final class_2248 TREASURE_SHUFFLE_MACHINE = registerNewMachine(
		"treasure_shuffle_machine", new TreasureShuffleBlock(tableProperties())
	);
	/**
	 * Registered ahead of the dice, baccarat and poker items, so item registry order differs from
	 * block order; the creative tab lists its entries explicitly, so the tab order is unaffected.
	 */
	public static final class_1792 TREASURE_SHUFFLE_MACHINE_ITEM = registerMachineItem(
		"treasure_shuffle_machine", TREASURE_SHUFFLE_MACHINE
	);

	public static final class_1792 DICE_MACHINE_ITEM = registerMachineItem(
		"dice_machine", DICE_MACHINE
	);
	public static final class_1792 BACCARAT_MACHINE_ITEM = registerMachineItem(
		"baccarat_machine", BACCARAT_MACHINE
	);
	public static final class_1792 POKER_MACHINE_ITEM = registerMachineItem(
		"poker_machine", POKER_MACHINE
	);

	/**
	 * Each menu type pairs a menu constructor with the vanilla feature set. Menu ids reuse the
	 * machine paths, which cannot clash because menus live in a separate registry from blocks and
	 * items.
	 */
	public static final class_3917<SlotMachineMenu> SLOT_MACHINE_MENU = class_2378.method_10230(
		class_7923.field_41187,
		id("slot_machine"),
		new class_3917<>(SlotMachineMenu::new, class_7701.field_40182)
	);

	/**
	 * A single block-entity type serves all nine machine blocks. It must stay below them, because
	 * static fields initialise in order and a block constant read before its own initialiser has
	 * run would still be null. A new machine block must be added to this list to be valid for the
	 * type. build(null) passes no data-fixer type.
	 */
	public static final class_2591<CasinoMachineBlockEntity> MACHINE_ENTITY = class_2378.method_10230(
		class_7923.field_41181,
		id("casino_machine"),
		class_2591.class_2592.method_20528(
			CasinoMachineBlockEntity::new,
			SLOT_MACHINE,
			DERBY_MACHINE,
			ROULETTE_MACHINE,
			BLACKJACK_MACHINE,
			ORE_HUNT_MACHINE,
			DICE_MACHINE,
			BACCARAT_MACHINE,
			POKER_MACHINE,
			TREASURE_SHUFFLE_MACHINE
		).method_11034(null)
	);

	// ── CASINO OWNERSHIP ──────────────────────────────────────────────────────
	public static final class_2248 FURNITURE_PART = class_2378.method_10230(
		class_7923.field_41175,
		id("furniture_part"),
		new FurniturePartBlock(
			class_4970.class_2251.method_9637()
				.method_31710(class_3620.field_16009)
				.method_9629(4.0F, 3_600_000.0F)
				.method_50012(class_3619.field_15972)
				.method_9626(class_2498.field_11533)
				.method_22488()
				.method_9624()
				.method_42327()
		)
	);

	/**
	 * A separate block-entity type that is valid only for FURNITURE_PART and is declared below it
	 * for the same ordering reason. That block gets no block item here, and its settings chain
	 * ends without the tool requirement the machines use.
	 */
	public static final class_2591<FurniturePartBlockEntity> FURNITURE_PART_ENTITY =
		class_2378.method_10230(
			class_7923.field_41181,
			id("furniture_part"),
			class_2591.class_2592.method_20528(
				FurniturePartBlockEntity::new,
				FURNITURE_PART
			).method_11034(null)
		);

	/**
	 * The owner, history and spectator menus are registered like the machine menus but are not
	 * tied to one machine id.
	 */
	public static final class_3917<CasinoOwnerMenu> OWNER_MENU = class_2378.method_10230(
		class_7923.field_41187,
		id("owner"),
		new class_3917<>(CasinoOwnerMenu::new, class_7701.field_40182)
	);

	public static final class_3917<DerbyMachineMenu> DERBY_MACHINE_MENU = class_2378.method_10230(
		class_7923.field_41187,
		id("derby_machine"),
		new class_3917<>(DerbyMachineMenu::new, class_7701.field_40182)
	);

	public static final class_3917<RouletteMachineMenu> ROULETTE_MACHINE_MENU = class_2378.method_10230(
		class_7923.field_41187,
		id("roulette_machine"),
		new class_3917<>(RouletteMachineMenu::new, class_7701.field_40182)
	);

	public static final class_3917<BlackjackMachineMenu> BLACKJACK_MACHINE_MENU = class_2378.method_10230(
		class_7923.field_41187,
		id("blackjack_machine"),
		new class_3917<>(BlackjackMachineMenu::new, class_7701.field_40182)
	);

	public static final class_3917<OreHuntMenu> ORE_HUNT_MENU = class_2378.method_10230(
		class_7923.field_41187,
		id("ore_hunt_machine"),
		new class_3917<>(OreHuntMenu::new, class_7701.field_40182)
	);

	public static final class_3917<CasinoHistoryMenu> HISTORY_MENU = class_2378.method_10230(
		class_7923.field_41187,
		id("history"),
		new class_3917<>(CasinoHistoryMenu::new, class_7701.field_40182)
	);

	public static final class_3917<DiceMachineMenu> DICE_MACHINE_MENU = class_2378.method_10230(
		class_7923.field_41187,
		id("dice_machine"),
		new class_3917<>(DiceMachineMenu::new, class_7701.field_40182)
	);

	public static final class_3917<BaccaratMachineMenu> BACCARAT_MACHINE_MENU = class_2378.method_10230(
		class_7923.field_41187,
		id("baccarat_machine"),
		new class_3917<>(BaccaratMachineMenu::new, class_7701.field_40182)
	);

	public static final class_3917<PokerMachineMenu> POKER_MACHINE_MENU = class_2378.method_10230(
		class_7923.field_41187,
		id("poker_machine"),
		new class_3917<>(PokerMachineMenu::new, class_7701.field_40182)
	);

	public static final class_3917<TreasureShuffleMenu> TREASURE_SHUFFLE_MENU = class_2378.method_10230(
		class_7923.field_41187,
		id("treasure_shuffle_machine"),
		new class_3917<>(TreasureShuffleMenu::new, class_7701.field_40182)
	);

	// ── SPECTATOR MODE ────────────────────────────────────────────────────────
	public static final class_3917<CasinoSpectatorMenu> SPECTATOR_MENU = class_2378.method_10230(
		class_7923.field_41187,
		id("spectator"),
		new class_3917<>(CasinoSpectatorMenu::new, class_7701.field_40182)
	);

	/**
	 * The icon is a fresh stack of the slot machine item. The entries callback runs when the tab
	 * contents are built, after every item exists, and adds the nine machine items in this fixed
	 * order, so a new machine item shows up in the tab only if it is added here.
	 */
	public static final class_1761 CASINO_MACHINES_TAB = class_2378.method_10230(
		class_7923.field_44687,
		id("casino_machines"),
		FabricItemGroup.builder()
			.method_47320(() -> new class_1799(SLOT_MACHINE_ITEM))
			.method_47321(class_2561.method_43471("itemGroup.ore_casino"))
			.method_47317((displayContext, entries) -> {
				entries.method_45421(SLOT_MACHINE_ITEM);
				entries.method_45421(DERBY_MACHINE_ITEM);
				entries.method_45421(ROULETTE_MACHINE_ITEM);
				entries.method_45421(BLACKJACK_MACHINE_ITEM);
				entries.method_45421(ORE_HUNT_MACHINE_ITEM);
				entries.method_45421(DICE_MACHINE_ITEM);
				entries.method_45421(BACCARAT_MACHINE_ITEM);
				entries.method_45421(POKER_MACHINE_ITEM);
				entries.method_45421(TREASURE_SHUFFLE_MACHINE_ITEM);
			})
			.method_47324()
	);

	@Override
	public void onInitialize() {
		// The rules listener is registered for server data packs, so it runs on each data load and
		// reload rather than on client resource reloads.
		ResourceManagerHelper.get(class_3264.field_14190)
			.registerReloadListener(new CasinoRulesReloadListener());
		// Casino furniture decides whether a player may break it
		PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) ->
			CasinoFurniture.canPlayerBreak(world, pos, player)
		);
		// Fabric calls this callback whenever a command dispatcher is built, so commands are
		// re-registered each time rather than once here.
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
			CasinoCommands.register(dispatcher)
		);
		System.out.println("[Block Jackpot: Casino Machines] 0.0.12 loaded.");
	}
	/**
	 * Shared settings for the dice, baccarat, poker and treasure shuffle tables: hardness 3.5,
	 * very high explosion resistance, non-opaque and tool-required. Each call builds a new
	 * settings object, so no two blocks share one.
	 */
	private static class_4970.class_2251 tableProperties() {
		return class_4970.class_2251.method_9637()
			.method_31710(class_3620.field_15996)
			.method_9629(3.5F, 3_600_000.0F)
			.method_50012(class_3619.field_15972)
			.method_9626(class_2498.field_11547)
			.method_22488()
			.method_9624()
			.method_29292();
	}

	/**
	 * Adds the block to the block registry under ore_casino:name and returns the same instance so
	 * a constant can hold it. Ids must stay unique within each registry.
	 */
	private static class_2248 registerNewMachine(String name, class_2248 block) {
		return class_2378.method_10230(class_7923.field_41175, id(name), block);
	}

	/**
	 * Wraps the block in a plain block item with default settings under the same path. The block
	 * must already be registered, which field order ensures for the four table items.
	 */
	private static class_1792 registerMachineItem(String name, class_2248 block) {
		return class_2378.method_10230(
			class_7923.field_41178,
			id(name),
			new class_1747(block, new class_1792.class_1793())
		);
	}

	/**
	 * Builds a namespaced id, for example id("dice_machine") gives ore_casino:dice_machine.
	 * Because it is public, other classes can build ids in the same namespace.
	 */
	public static class_2960 id(String path) {
		return class_2960.method_60655(MOD_ID, path);
	}
}
