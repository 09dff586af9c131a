/*
 * Client entry point that registers the machine block-entity renderer and pairs each OreCasinoMod
 * menu type with a screen constructor through class_3929.method_17542. Types whose menus extend
 * CasinoBusinessMenu go through register and get CasinoGameScreen, types extending
 * CasinoNewGameMenu go through registerNew and get CasinoNewGameScreen, and four more each get
 * their own screen.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.OreCasinoMod;
import com.obvarex.orecasino.menu.CasinoBusinessMenu;
import com.obvarex.orecasino.menu.CasinoNewGameMenu;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.minecraft.class_3917;
import net.minecraft.class_3929;

public final class OreCasinoClient implements ClientModInitializer {
        @Override
        public void onInitializeClient() {
                BlockEntityRendererRegistry.register(OreCasinoMod.MACHINE_ENTITY, CasinoPhysicalRenderer::new);
                register(OreCasinoMod.SLOT_MACHINE_MENU);
                register(OreCasinoMod.DERBY_MACHINE_MENU);
                register(OreCasinoMod.ROULETTE_MACHINE_MENU);
                register(OreCasinoMod.BLACKJACK_MACHINE_MENU);
                registerNew(OreCasinoMod.DICE_MACHINE_MENU);
                registerNew(OreCasinoMod.BACCARAT_MACHINE_MENU);
                registerNew(OreCasinoMod.POKER_MACHINE_MENU);
                registerNew(OreCasinoMod.TREASURE_SHUFFLE_MENU);
                class_3929.method_17542(OreCasinoMod.SPECTATOR_MENU, CasinoSpectatorScreen::new);
                class_3929.method_17542(OreCasinoMod.ORE_HUNT_MENU, OreHuntScreen::new);
                class_3929.method_17542(OreCasinoMod.HISTORY_MENU, CasinoHistoryScreen::new);
                class_3929.method_17542(OreCasinoMod.OWNER_MENU, CasinoOwnerScreen::new);
        }

        /**
         * The bound on M means only menu types whose menus are CasinoBusinessMenu can be passed,
         * so CasinoGameScreen::new is paired with a matching menu.
         */
        private static <M extends CasinoBusinessMenu> void register(class_3917<M> type) {
                class_3929.method_17542(type, CasinoGameScreen::new);
        }

        /**
         * Same pairing as register, but for CasinoNewGameMenu types and CasinoNewGameScreen.
         */
        private static <M extends CasinoNewGameMenu> void registerNew(class_3917<M> type) {
                class_3929.method_17542(type, CasinoNewGameScreen::new);
        }
}
