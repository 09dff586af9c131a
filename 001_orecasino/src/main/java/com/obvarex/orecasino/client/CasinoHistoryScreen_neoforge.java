/*
 * Draws a panel listing past rounds, one row each, showing its position, wager, payout and net
 * result (payout minus wager); a single done button sends action 0. The net decides each row's
 * color: green above zero, red below zero and muted at exactly zero. When the menu reports no
 * entries, an empty-history line replaces the rows.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.CasinoHistoryMenu_neoforge;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class CasinoHistoryScreen_neoforge
        extends CasinoPanelScreen_neoforge<CasinoHistoryMenu_neoforge> {
    public CasinoHistoryScreen_neoforge(CasinoHistoryMenu_neoforge menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        super.init();
        button(204, 196, 88, text("done"), () -> send(0));
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int x, int y) {
        panel(g);
        information(g, 10, 51, 284, 132);
        line(g, text("history_bet"), 44, 36, GOLD);
        line(g, text("history_returned"), 126, 36, GOLD);
        line(g, text("history_net"), 228, 36, GOLD);
        if (menu.count() == 0) {
            line(g, text("history_empty"), 12, 64, MUTED);
        }
        for (int i = 0; i < menu.count(); i++) {
            int net = menu.payout(i) - menu.wager(i);
            // Rows start at y 58 and step 16 down the panel, so the third entry (i = 2) is drawn
            // at y 90.
            int yRow = 58 + i * 16;
            int color = net > 0 ? GREEN : net < 0 ? RED : MUTED;
            // Only even-indexed rows get a background band, running from 3 above to 11 below the
            // row's text, which gives alternating stripes.
            if ((i & 1) == 0) {
                g.fill(leftPos + 13, topPos + yRow - 3, leftPos + 291, topPos + yRow + 11, 675099691);
            }
            line(g, Component.literal((i + 1) + "."), 12, yRow, MUTED);
            line(g, Component.literal(menu.wager(i) + ""), 44, yRow, TEXT);
            line(g, Component.literal(menu.payout(i) + ""), 126, yRow, TEXT);
            // A plus sign is added only for gains; a negative net already prints its own minus,
            // and zero prints as "0".
            line(g, Component.literal((net > 0 ? "+" : "") + net), 228, yRow, color);
        }
        line(g, text("history_hint"), 12, 188, MUTED);
    }
}
