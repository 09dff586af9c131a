/*
 * Owner management panel: shows bank, reserved, available, inventory balance and profit figures
 * read from field_2797, plus buttons that send numeric action codes through send. method_25426
 * builds the buttons, and both it and method_37432 then call update. update derives each button's
 * field_22764, field_22763, label and highlight from field_2797's claimed, open, bank and size
 * flags. The stats button only flips a local flag that switches the bottom line between statistics
 * and accounting.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.CasinoOwnerMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;

public final class CasinoOwnerScreen extends CasinoPanelScreen<CasinoOwnerMenu> {
    private final List<CasinoButton> currency = new ArrayList<>();
    private final List<CasinoButton> limits = new ArrayList<>();
    private CasinoButton toggle;
    private CasinoButton claim;
    private CasinoButton appearance;
    /**
     * Local to this screen and never sent; it only chooses which bottom line method_2389 draws.
     */
    private boolean statistics;

    public CasinoOwnerScreen(CasinoOwnerMenu menu, class_1661 inventory, class_2561 title) {
        super(menu, inventory, title);
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Emptied first so that a repeated call does not keep buttons from an earlier call in
        // these lists.
        currency.clear();
        limits.clear();
        button(204, 184, 88, text("stats"), () -> statistics = !statistics).help(text("ui.statistics_help"));
        appearance = button(12, 184, 180, text("appearance_compact"),
                () -> send(15));
        appearance.help(text("appearance_help"));
        currency.add(button(12, 28, 24, class_2561.method_43470("<"), () -> send(7)));
        currency.add(button(268, 28, 24, class_2561.method_43470(">"), () -> send(8)));
        // Deposit buttons send codes 0 to 2 and withdraw buttons send 3 to 5, for 16, 64 and all
        // respectively.
        for (int i = 0; i < 3; i++) {
            int n = i;
            String amount = i == 0 ? "16" : i == 1 ? "64" : text("all").getString();
            button(12 + i * 96, 112, 88, text("deposit", amount), () -> send(n));
            button(12 + i * 96, 136, 88, text("withdraw", amount), () -> send(3 + n));
        }
        // toggle and claim share one position; update sets their field_22764 to opposite values
        // based on claimed().
        toggle = button(12, 160, 88, text("open"), () -> send(6));
        claim = button(12, 160, 88, text("claim"), () -> send(13));
        // Codes 9 and 10 sit beside the minimum label and codes 11 and 12 beside the maximum
        // label.
        limits.add(button(108, 160, 20, class_2561.method_43470("-"), () -> send(9)));
        limits.add(button(174, 160, 20, class_2561.method_43470("+"), () -> send(10)));
        limits.add(button(204, 160, 20, class_2561.method_43470("-"), () -> send(11)));
        limits.add(button(272, 160, 20, class_2561.method_43470("+"), () -> send(12)));
        update();
    }

    @Override
    public void method_37432() {
        super.method_37432();
        update();
    }

    private void update() {
        toggle.field_22764 = field_2797.claimed();
        claim.field_22764 = !field_2797.claimed();
        toggle.method_25355(text(field_2797.isOpen() ? "close" : "open"));
        for (CasinoButton b : currency) {
            // Currency arrows are enabled only when the machine is claimed, closed and its bank is
            // 0.
            b.field_22763 = field_2797.claimed() && !field_2797.isOpen() && field_2797.bank() == 0;
            b.help(text(field_2797.isOpen() ? "manage_hint_open" : "manage_hint_closed"));
        }
        for (CasinoButton b : limits) {
            // Bet limit buttons need the machine to be claimed and closed, but unlike the currency
            // arrows they allow a non-empty bank.
            b.field_22763 = field_2797.claimed() && !field_2797.isOpen();
            b.help(text("manage_hint_open"));
        }
        toggle.selected(field_2797.isOpen());
        appearance.field_22764 = field_2797.claimed();
        // Whether this button is enabled depends only on canChangeSize(). Its label reads
        // appearance_close while open, and otherwise shows the full or compact size.
        appearance.field_22763 = field_2797.canChangeSize();
        appearance.method_25355(text(field_2797.isOpen() ? "appearance_close" : field_2797.fullSize()
                ? "appearance_full" : "appearance_compact"));
    }

    @Override
    protected void method_2389(class_332 g, float partial, int mouseX, int mouseY) {
        panel(g);
        information(g, 10, 53, 284, 54);
        // Two thin divider lines: a vertical one between the two columns of figures and a
        // horizontal one above the profit line.
        g.method_25294(field_2776 + 151, field_2800 + 58, field_2776 + 152, field_2800 + 85, 0xFF514437);
        g.method_25294(field_2776 + 16, field_2800 + 86, field_2776 + 288, field_2800 + 87, 0xFF514437);
        g.method_51427(new class_1799(field_2797.currency()), field_2776 + 44, field_2800 + 30);
        line(g, field_2797.currency().method_7848(), 68, 34, TEXT);
        line(g, text("bank", field_2797.bank()), 16, 59, GOLD);
        line(g, text("reserved", field_2797.reserved()), 161, 59, MUTED);
        line(g, text("available", field_2797.available()), 16, 74, GREEN);
        line(g, text("balance", field_2797.inventoryBalance()), 161, 74, MUTED);
        line(g, text("profit", field_2797.profit()), 16, 92, TEXT);
        line(g, text("minimum", field_2797.minBet()), 131, 166, 42, TEXT);
        line(g, text("maximum", field_2797.maxBet()), 227, 166, 43, TEXT);
        // The stats flag chooses between rounds played with biggest return and total wagers with
        // payouts.
        line(g, statistics ? text("statistics", field_2797.roundsPlayed(), field_2797.biggestReturn()) : text("accounting", field_2797.wagers(), field_2797.payouts()), 12, 210, MUTED);
    }
}
