/*
 * Renders the history menu as a table with bet, returned and net columns and a done button that
 * sends id 0. Each row i reads wager(i) and payout(i) from field_2797 and shows net = payout -
 * wager in green, red or muted text. Even-indexed rows get a shaded band, and with no rows an
 * empty message is shown instead.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.CasinoHistoryMenu;

import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_332;

public final class CasinoHistoryScreen extends CasinoPanelScreen<CasinoHistoryMenu> {
    public CasinoHistoryScreen(CasinoHistoryMenu menu, class_1661 inventory, class_2561 title) {
        super(menu, inventory, title);
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        button(204, 196, 88, text("done"), () -> send(0));
    }

    @Override
    protected void method_2389(class_332 g, float partial, int mouseX, int mouseY) {
        panel(g);
        information(g, 10, 51, 284, 132);
        line(g, text("history_bet"), 44, 36, GOLD);
        line(g, text("history_returned"), 126, 36, GOLD);
        line(g, text("history_net"), 228, 36, GOLD);
        if (field_2797.count() == 0) line(g, text("history_empty"), 12, 64, MUTED);
        for (int i = 0; i < field_2797.count(); i++) {
            // Rows are 16 px apart starting at y 58, so the third row (i = 2) sits at y 90; a net
            // of 5 prints as +5 and a net of -3 as -3.
            int net = field_2797.payout(i) - field_2797.wager(i); int yRow = 58 + i * 16;
            int color = net > 0 ? GREEN : net < 0 ? RED : MUTED;
            if ((i & 1) == 0) g.method_25294(field_2776 + 13, field_2800 + yRow - 3, field_2776 + 291, field_2800 + yRow + 11, 0x283D342B);
            line(g, class_2561.method_43470(i + 1 + "."), 12, yRow, MUTED);
            line(g, class_2561.method_43470(field_2797.wager(i) + ""), 44, yRow, TEXT);
            line(g, class_2561.method_43470(field_2797.payout(i) + ""), 126, yRow, TEXT);
            line(g, class_2561.method_43470((net > 0 ? "+" : "") + net), 228, yRow, color);
        }
        line(g, text("history_hint"), 12, 188, MUTED);
    }
}
