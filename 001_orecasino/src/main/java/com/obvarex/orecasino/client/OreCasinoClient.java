package com.obvarex.orecasino.client;

import com.obvarex.orecasino.OreCasinoMod;
import com.obvarex.orecasino.menu.CasinoBusinessMenu;
import com.obvarex.orecasino.menu.CasinoNewGameMenu;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.world.inventory.MenuType;

public final class OreCasinoClient implements ClientModInitializer {
        @Override
        public void onInitializeClient() {
                // Client-side setup: the block entity renderer plus one screen factory per menu
                // type.
                BlockEntityRendererRegistry.register(OreCasinoMod.MACHINE_ENTITY, CasinoPhysicalRenderer::new);
                register(OreCasinoMod.SLOT_MACHINE_MENU);
                register(OreCasinoMod.DERBY_MACHINE_MENU);
                register(OreCasinoMod.ROULETTE_MACHINE_MENU);
                register(OreCasinoMod.BLACKJACK_MACHINE_MENU);
                registerNew(OreCasinoMod.DICE_MACHINE_MENU);
                registerNew(OreCasinoMod.BACCARAT_MACHINE_MENU);
                registerNew(OreCasinoMod.POKER_MACHINE_MENU);
                registerNew(OreCasinoMod.TREASURE_SHUFFLE_MENU);
                MenuScreens.register(OreCasinoMod.SPECTATOR_MENU, CasinoSpectatorScreen::new);
                MenuScreens.register(OreCasinoMod.ORE_HUNT_MENU, OreHuntScreen::new);
                MenuScreens.register(OreCasinoMod.HISTORY_MENU, CasinoHistoryScreen::new);
                MenuScreens.register(OreCasinoMod.OWNER_MENU, CasinoOwnerScreen::new);
        }

        /**
         * The bound limits this helper to CasinoBusinessMenu types, which all open
         * CasinoGameScreen.
         */
        private static <M extends CasinoBusinessMenu> void register(MenuType<M> type) {
                MenuScreens.register(type, CasinoGameScreen::new);
        }

        /**
         * Menu types bound to CasinoNewGameMenu open CasinoNewGameScreen instead.
         */
        private static <M extends CasinoNewGameMenu> void registerNew(MenuType<M> type) {
                MenuScreens.register(type, CasinoNewGameScreen::new);
        }
}
