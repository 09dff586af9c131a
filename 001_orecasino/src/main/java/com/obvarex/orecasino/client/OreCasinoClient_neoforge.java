/*
 * Hooks the casino's client-side visuals into mod loading. One handler binds the machine block
 * entity to its physical renderer. The other pairs each casino menu type with the screen that
 * opens for it. Slot, derby, roulette and blackjack menus go through a generic helper to the
 * shared game screen. Dice, baccarat, poker and treasure-shuffle menus share the new-game screen,
 * and the ore hunt, history, owner and spectator menus each get their own screen.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.OreCasinoMod_neoforge;
import com.obvarex.orecasino.menu.CasinoBusinessMenu_neoforge;

import net.minecraft.world.inventory.MenuType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Subscribes the static handlers below to the mod event bus only on the client distribution, so
 * dedicated servers never load these screen and renderer classes.
 */
@EventBusSubscriber(modid = "ore_casino", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class OreCasinoClient_neoforge {
    /**
     * Private constructor, because the class only carries static event handlers.
     */
    private OreCasinoClient_neoforge() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(OreCasinoMod_neoforge.MACHINE_ENTITY.get(), CasinoPhysicalRenderer_neoforge::new);
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        register(event, OreCasinoMod_neoforge.SLOT_MACHINE_MENU.get());
        register(event, OreCasinoMod_neoforge.DERBY_MACHINE_MENU.get());
        register(event, OreCasinoMod_neoforge.ROULETTE_MACHINE_MENU.get());
        register(event, OreCasinoMod_neoforge.BLACKJACK_MACHINE_MENU.get());

        event.register(OreCasinoMod_neoforge.ORE_HUNT_MENU.get(), (menu, inventory, title) -> new OreHuntScreen_neoforge(menu, inventory, title));
        event.register(OreCasinoMod_neoforge.HISTORY_MENU.get(), (menu, inventory, title) ->
                new CasinoHistoryScreen_neoforge(menu, inventory, title));
        event.register(OreCasinoMod_neoforge.OWNER_MENU.get(), (menu, inventory, title) ->
                new CasinoOwnerScreen_neoforge(menu, inventory, title));
        event.register(OreCasinoMod_neoforge.DICE_MACHINE_MENU.get(), (menu, inventory, title) ->
                new CasinoNewGameScreen_neoforge<>(menu, inventory, title));
        event.register(OreCasinoMod_neoforge.BACCARAT_MACHINE_MENU.get(), (menu, inventory, title) ->
                new CasinoNewGameScreen_neoforge<>(menu, inventory, title));
        event.register(OreCasinoMod_neoforge.POKER_MACHINE_MENU.get(), (menu, inventory, title) ->
                new CasinoNewGameScreen_neoforge<>(menu, inventory, title));
        event.register(OreCasinoMod_neoforge.TREASURE_SHUFFLE_MENU.get(), (menu, inventory, title) ->
                new CasinoNewGameScreen_neoforge<>(menu, inventory, title));
        event.register(OreCasinoMod_neoforge.SPECTATOR_MENU.get(), (menu, inventory, title) ->
                new CasinoSpectatorScreen_neoforge(menu, inventory, title));
    }

    /**
     * Bounding M by CasinoBusinessMenu_neoforge lets one constructor reference serve every menu
     * shown with CasinoGameScreen_neoforge; a menu type outside that bound is registered with its
     * own lambda instead.
     */
    private static <M extends CasinoBusinessMenu_neoforge> void register(RegisterMenuScreensEvent event, MenuType<M> type) {
        event.register(type, CasinoGameScreen_neoforge::new);
    }
}
