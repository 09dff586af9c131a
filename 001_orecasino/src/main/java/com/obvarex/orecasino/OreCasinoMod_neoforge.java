/*
 * Registers the casino mod's content with NeoForge: nine machine blocks and a furniture part
 * block, block items for the machines, menu types, one creative tab and two block entity types.
 * Each entry is a static deferred holder whose supplier runs only when its registry event fires.
 * That lets a supplier call get() on a holder from a registry that loads earlier. The constructor
 * attaches the five deferred registers to the mod bus and subscribes game-bus handlers for data
 * reloads, block breaking and command registration. Block breaking is gated by
 * CasinoFurniture_neoforge, and command setup is handed to CasinoCommands_neoforge.
 */
package com.obvarex.orecasino;

import com.obvarex.orecasino.menu.BaccaratMachineMenu_neoforge;
import com.obvarex.orecasino.menu.BlackjackMachineMenu_neoforge;
import com.obvarex.orecasino.menu.CasinoHistoryMenu_neoforge;
import com.obvarex.orecasino.menu.CasinoOwnerMenu_neoforge;
import com.obvarex.orecasino.menu.CasinoSpectatorMenu_neoforge;
import com.obvarex.orecasino.menu.DerbyMachineMenu_neoforge;
import com.obvarex.orecasino.menu.DiceMachineMenu_neoforge;
import com.obvarex.orecasino.menu.OreHuntMenu_neoforge;
import com.obvarex.orecasino.menu.PokerMachineMenu_neoforge;
import com.obvarex.orecasino.menu.RouletteMachineMenu_neoforge;
import com.obvarex.orecasino.menu.SlotMachineMenu_neoforge;
import com.obvarex.orecasino.menu.TreasureShuffleMenu_neoforge;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("ore_casino")
public final class OreCasinoMod_neoforge {
	/**
	 * Used as the namespace of every deferred register, so an entry registered as "slot_machine"
	 * gets the id ore_casino:slot_machine.
	 */
	public static final String MOD_ID = "ore_casino";

	/**
	 * Each deferred register holds its suppliers until its registry event fires. That only happens
	 * after the register is attached to the mod bus in the constructor.
	 */
	public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(BuiltInRegistries.BLOCK, MOD_ID);
	public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, MOD_ID);
	public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, MOD_ID);
	public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MOD_ID);
	public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);

	/**
	 * The machines share one property pattern. Hardness is 3.5 or 4.0, and blast resistance is
	 * 3600000 so explosions cannot destroy them. PushReaction.BLOCK stops pistons from moving
	 * them. noOcclusion and dynamicShape are set because the shape is not a plain full cube.
	 * requiresCorrectToolForDrops means they drop only when mined with the correct tool.
	 */
	public static final DeferredHolder<Block, Block> SLOT_MACHINE = BLOCKS.register("slot_machine", () -> new SlotMachineBlock_neoforge(BlockBehaviour.Properties.of()
		.mapColor(MapColor.COLOR_BLACK)
		.strength(4.0F, 3600000.0F)
		.pushReaction(PushReaction.BLOCK)
		.sound(SoundType.METAL)
		.noOcclusion()
		.dynamicShape()
		.requiresCorrectToolForDrops()));
	/**
	 * The block item supplier resolves SLOT_MACHINE.get() lazily. This works because NeoForge
	 * registers blocks before items, so the block already exists when this supplier runs.
	 */
	public static final DeferredHolder<Item, Item> SLOT_MACHINE_ITEM = ITEMS.register("slot_machine", () -> new BlockItem(SLOT_MACHINE.get(), new Item.Properties()));
	/**
	 * The furniture part gets no block item, and noLootTable means breaking it drops nothing.
	 * Unlike the machines, it also omits requiresCorrectToolForDrops.
	 */
	public static final DeferredHolder<Block, Block> FURNITURE_PART = BLOCKS.register("furniture_part", () -> new FurniturePartBlock_neoforge(BlockBehaviour.Properties.of()
		.mapColor(MapColor.COLOR_BLACK)
		.strength(4.0F, 3600000.0F)
		.pushReaction(PushReaction.BLOCK)
		.sound(SoundType.METAL)
		.noOcclusion()
		.dynamicShape()
		.noLootTable()));
	public static final DeferredHolder<Block, Block> DERBY_MACHINE = BLOCKS.register("derby_machine", () -> new DerbyMachineBlock_neoforge(BlockBehaviour.Properties.of()
		.mapColor(MapColor.WOOD)
		.strength(3.5F, 3600000.0F)
		.pushReaction(PushReaction.BLOCK)
		.sound(SoundType.COPPER)
		.noOcclusion()
		.dynamicShape()
		.requiresCorrectToolForDrops()));
	public static final DeferredHolder<Item, Item> DERBY_MACHINE_ITEM = ITEMS.register("derby_machine", () -> new BlockItem(DERBY_MACHINE.get(), new Item.Properties()));
	public static final DeferredHolder<Block, Block> ORE_HUNT_MACHINE = BLOCKS.register("ore_hunt_machine", () -> new OreHuntBlock_neoforge(BlockBehaviour.Properties.of()
		.mapColor(MapColor.WOOD)
		.strength(3.5F, 3600000.0F)
		.pushReaction(PushReaction.BLOCK)
		.sound(SoundType.COPPER)
		.noOcclusion()
		.dynamicShape()
		.requiresCorrectToolForDrops()));
	public static final DeferredHolder<Item, Item> ORE_HUNT_MACHINE_ITEM = ITEMS.register("ore_hunt_machine", () -> new BlockItem(ORE_HUNT_MACHINE.get(), new Item.Properties()));
	public static final DeferredHolder<Block, Block> ROULETTE_MACHINE = BLOCKS.register("roulette_machine", () -> new RouletteMachineBlock_neoforge(BlockBehaviour.Properties.of()
		.mapColor(MapColor.COLOR_RED)
		.strength(4.0F, 3600000.0F)
		.pushReaction(PushReaction.BLOCK)
		.sound(SoundType.COPPER)
		.noOcclusion()
		.dynamicShape()
		.requiresCorrectToolForDrops()));
	public static final DeferredHolder<Item, Item> ROULETTE_MACHINE_ITEM = ITEMS.register("roulette_machine", () -> new BlockItem(ROULETTE_MACHINE.get(), new Item.Properties()));
	public static final DeferredHolder<Block, Block> BLACKJACK_MACHINE = BLOCKS.register("blackjack_machine", () -> new BlackjackMachineBlock_neoforge(BlockBehaviour.Properties.of()
		.mapColor(MapColor.COLOR_GREEN)
		.strength(3.5F, 3600000.0F)
		.pushReaction(PushReaction.BLOCK)
		.sound(SoundType.WOOD)
		.noOcclusion()
		.dynamicShape()
		.requiresCorrectToolForDrops()));
	public static final DeferredHolder<Item, Item> BLACKJACK_MACHINE_ITEM = ITEMS.register("blackjack_machine", () -> new BlockItem(BLACKJACK_MACHINE.get(), new Item.Properties()));
	public static final DeferredHolder<Block, Block> DICE_MACHINE = BLOCKS.register("dice_machine", () -> new DiceMachineBlock_neoforge(BlockBehaviour.Properties.of()
		.mapColor(MapColor.WOOD)
		.strength(3.5F, 3600000.0F)
		.pushReaction(PushReaction.BLOCK)
		.sound(SoundType.WOOD)
		.noOcclusion()
		.dynamicShape()
		.requiresCorrectToolForDrops()));
	public static final DeferredHolder<Item, Item> DICE_MACHINE_ITEM = ITEMS.register("dice_machine", () -> new BlockItem(DICE_MACHINE.get(), new Item.Properties()));
	/**
	 * Each menu type wraps a menu constructor reference, which is invoked to build the client side
	 * of a menu the server opens. FeatureFlags.VANILLA_SET means the type needs no experimental
	 * feature flag.
	 */
	public static final DeferredHolder<MenuType<?>, MenuType<DiceMachineMenu_neoforge>> DICE_MACHINE_MENU = MENUS.register("dice_machine", () -> new MenuType<>(DiceMachineMenu_neoforge::new, FeatureFlags.VANILLA_SET));
	public static final DeferredHolder<Block, Block> BACCARAT_MACHINE = BLOCKS.register("baccarat_machine", () -> new BaccaratMachineBlock_neoforge(BlockBehaviour.Properties.of()
		.mapColor(MapColor.WOOD)
		.strength(3.5F, 3600000.0F)
		.pushReaction(PushReaction.BLOCK)
		.sound(SoundType.WOOD)
		.noOcclusion()
		.dynamicShape()
		.requiresCorrectToolForDrops()));
	public static final DeferredHolder<Item, Item> BACCARAT_MACHINE_ITEM = ITEMS.register("baccarat_machine", () -> new BlockItem(BACCARAT_MACHINE.get(), new Item.Properties()));
	public static final DeferredHolder<MenuType<?>, MenuType<BaccaratMachineMenu_neoforge>> BACCARAT_MACHINE_MENU = MENUS.register("baccarat_machine", () -> new MenuType<>(BaccaratMachineMenu_neoforge::new, FeatureFlags.VANILLA_SET));
	public static final DeferredHolder<Block, Block> POKER_MACHINE = BLOCKS.register("poker_machine", () -> new PokerMachineBlock_neoforge(BlockBehaviour.Properties.of()
		.mapColor(MapColor.WOOD)
		.strength(3.5F, 3600000.0F)
		.pushReaction(PushReaction.BLOCK)
		.sound(SoundType.WOOD)
		.noOcclusion()
		.dynamicShape()
		.requiresCorrectToolForDrops()));
	public static final DeferredHolder<Item, Item> POKER_MACHINE_ITEM = ITEMS.register("poker_machine", () -> new BlockItem(POKER_MACHINE.get(), new Item.Properties()));
	public static final DeferredHolder<MenuType<?>, MenuType<PokerMachineMenu_neoforge>> POKER_MACHINE_MENU = MENUS.register("poker_machine", () -> new MenuType<>(PokerMachineMenu_neoforge::new, FeatureFlags.VANILLA_SET));
	public static final DeferredHolder<Block, Block> TREASURE_SHUFFLE_MACHINE = BLOCKS.register("treasure_shuffle_machine", () -> new TreasureShuffleBlock_neoforge(BlockBehaviour.Properties.of()
		.mapColor(MapColor.WOOD)
		.strength(3.5F, 3600000.0F)
		.pushReaction(PushReaction.BLOCK)
		.sound(SoundType.WOOD)
		.noOcclusion()
		.dynamicShape()
		.requiresCorrectToolForDrops()));
	public static final DeferredHolder<Item, Item> TREASURE_SHUFFLE_MACHINE_ITEM = ITEMS.register("treasure_shuffle_machine", () -> new BlockItem(TREASURE_SHUFFLE_MACHINE.get(), new Item.Properties()));
	public static final DeferredHolder<MenuType<?>, MenuType<TreasureShuffleMenu_neoforge>> TREASURE_SHUFFLE_MENU = MENUS.register("treasure_shuffle_machine", () -> new MenuType<>(TreasureShuffleMenu_neoforge::new, FeatureFlags.VANILLA_SET));
	/**
	 * Ids only need to be unique within one registry, which is why a menu and a block can both be
	 * named slot_machine. The spectator menu, like the owner and history menus, uses an id that
	 * matches no block.
	 */
	public static final DeferredHolder<MenuType<?>, MenuType<CasinoSpectatorMenu_neoforge>> SPECTATOR_MENU = MENUS.register("spectator", () -> new MenuType<>(CasinoSpectatorMenu_neoforge::new, FeatureFlags.VANILLA_SET));
	public static final DeferredHolder<MenuType<?>, MenuType<SlotMachineMenu_neoforge>> SLOT_MACHINE_MENU = MENUS.register("slot_machine", () -> new MenuType<>(SlotMachineMenu_neoforge::new, FeatureFlags.VANILLA_SET));
	public static final DeferredHolder<MenuType<?>, MenuType<DerbyMachineMenu_neoforge>> DERBY_MACHINE_MENU = MENUS.register("derby_machine", () -> new MenuType<>(DerbyMachineMenu_neoforge::new, FeatureFlags.VANILLA_SET));
	public static final DeferredHolder<MenuType<?>, MenuType<RouletteMachineMenu_neoforge>> ROULETTE_MACHINE_MENU = MENUS.register("roulette_machine", () -> new MenuType<>(RouletteMachineMenu_neoforge::new, FeatureFlags.VANILLA_SET));
	public static final DeferredHolder<MenuType<?>, MenuType<BlackjackMachineMenu_neoforge>> BLACKJACK_MACHINE_MENU = MENUS.register("blackjack_machine", () -> new MenuType<>(BlackjackMachineMenu_neoforge::new, FeatureFlags.VANILLA_SET));

	/**
	 * The order of the accept calls sets the display order in the tab, independent of declaration
	 * order. A new machine item shows up in creative mode only if it is accepted here. The icon
	 * supplier is evaluated lazily, after items exist.
	 */
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> CASINO_MACHINES_TAB = CREATIVE_TABS.register("casino_machines", () -> CreativeModeTab.builder()
		.title(Component.translatable("itemGroup.ore_casino"))
		.icon(() -> new ItemStack(SLOT_MACHINE_ITEM.get()))
		.displayItems((parameters, output) -> {
			output.accept(SLOT_MACHINE_ITEM.get());
			output.accept(DERBY_MACHINE_ITEM.get());
			output.accept(ROULETTE_MACHINE_ITEM.get());
			output.accept(BLACKJACK_MACHINE_ITEM.get());
			output.accept(ORE_HUNT_MACHINE_ITEM.get());
			output.accept(DICE_MACHINE_ITEM.get());
			output.accept(BACCARAT_MACHINE_ITEM.get());
			output.accept(POKER_MACHINE_ITEM.get());
			output.accept(TREASURE_SHUFFLE_MACHINE_ITEM.get());
		})
		.build());
	/**
	 * One block entity type serves all nine machine blocks. A block is valid for this type only if
	 * it is listed here, so a new machine block that creates this block entity must be added to
	 * the list. build(null) supplies no data-fixer type.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CasinoMachineBlockEntity_neoforge>> MACHINE_ENTITY = BLOCK_ENTITIES.register("casino_machine", () -> BlockEntityType.Builder.of(
		CasinoMachineBlockEntity_neoforge::new,
		SLOT_MACHINE.get(), ROULETTE_MACHINE.get(), DERBY_MACHINE.get(), BLACKJACK_MACHINE.get(),
		ORE_HUNT_MACHINE.get(),
		DICE_MACHINE.get(), BACCARAT_MACHINE.get(), POKER_MACHINE.get(), TREASURE_SHUFFLE_MACHINE.get()).build(null));
	/**
	 * The furniture part gets its own block entity type, valid only for FURNITURE_PART, because
	 * MACHINE_ENTITY does not list that block.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FurniturePartBlockEntity_neoforge>> FURNITURE_PART_ENTITY = BLOCK_ENTITIES.register(
		"furniture_part", () -> BlockEntityType.Builder.of(FurniturePartBlockEntity_neoforge::new, FURNITURE_PART.get()).build(null));
	public static final DeferredHolder<MenuType<?>, MenuType<CasinoOwnerMenu_neoforge>> OWNER_MENU = MENUS.register("owner", () -> new MenuType<>(CasinoOwnerMenu_neoforge::new, FeatureFlags.VANILLA_SET));
	public static final DeferredHolder<MenuType<?>, MenuType<OreHuntMenu_neoforge>> ORE_HUNT_MENU = MENUS.register("ore_hunt_machine", () -> new MenuType<>(OreHuntMenu_neoforge::new, FeatureFlags.VANILLA_SET));
	public static final DeferredHolder<MenuType<?>, MenuType<CasinoHistoryMenu_neoforge>> HISTORY_MENU = MENUS.register("history", () -> new MenuType<>(CasinoHistoryMenu_neoforge::new, FeatureFlags.VANILLA_SET));

	/**
	 * FML constructs this class and passes in the mod event bus. Each register must be attached
	 * here, before registry events fire, or its holders never resolve.
	 */
	public OreCasinoMod_neoforge(IEventBus modBus) {
		BLOCKS.register(modBus);
		ITEMS.register(modBus);
		MENUS.register(modBus);
		CREATIVE_TABS.register(modBus);
		BLOCK_ENTITIES.register(modBus);
		// This is a game-bus listener that adds a fresh listener instance each time
		// AddReloadListenerEvent fires, such as on server start and on /reload.
		NeoForge.EVENT_BUS.addListener((AddReloadListenerEvent event) -> event.addListener(new CasinoRulesReloadListener_neoforge()));
		NeoForge.EVENT_BUS.addListener(OreCasinoMod_neoforge::onBreak);
		NeoForge.EVENT_BUS.addListener(OreCasinoMod_neoforge::onCommands);
		System.out.println("[Block Jackpot: Casino Machines] 0.0.12 loaded.");
	}
	/**
	 * Runs for every block a player breaks, not only casino blocks.
	 * CasinoFurniture_neoforge.canPlayerBreak decides the outcome, and canceling the event leaves
	 * the block in place.
	 */
	private static void onBreak(BlockEvent.BreakEvent event) {
		if (!CasinoFurniture_neoforge.canPlayerBreak(event.getLevel(), event.getPos(), event.getPlayer()))
			event.setCanceled(true);
	}
	/**
	 * Fires each time the server builds its command dispatcher, so registration repeats on every
	 * such rebuild rather than happening once.
	 */
	private static void onCommands(RegisterCommandsEvent event) {
		CasinoCommands_neoforge.register(event.getDispatcher());
	}
}
