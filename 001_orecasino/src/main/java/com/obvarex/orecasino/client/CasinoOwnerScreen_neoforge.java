/*
 * Builds the owner's management panel. init lays out a fixed grid of buttons, and each click sends
 * a numeric id to the menu. update runs after init and on every container tick. It re-derives
 * which buttons show, which are enabled and what they say from the menu's claimed, open, bank and
 * size values. renderBg redraws the figures read from the same menu each frame, and the local
 * statistics flag picks which summary line is drawn at the bottom.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.CasinoOwnerMenu_neoforge;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class CasinoOwnerScreen_neoforge extends CasinoPanelScreen_neoforge<CasinoOwnerMenu_neoforge> {
    private final List<CasinoButton_neoforge> currency = new ArrayList<>();

    private final List<CasinoButton_neoforge> limits = new ArrayList<>();

    private CasinoButton_neoforge toggle;

    private CasinoButton_neoforge claim;

    private CasinoButton_neoforge appearance;

    private boolean statistics;

    public CasinoOwnerScreen_neoforge(CasinoOwnerMenu_neoforge menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        super.init();
        // init runs again whenever the screen is rebuilt, so both lists are emptied first and hold
        // only the buttons of the current layout.
        currency.clear();
        limits.clear();
        // The stats button only flips a local flag that renderBg reads, and it sends nothing.
        button(204, 184, 88, text("stats"), () -> statistics = !statistics).help(text("ui.statistics_help"));
        appearance = button(12, 184, 180, text("appearance_compact"), () -> send(15));
        appearance.help(text("appearance_help"));

        currency.add(button(12, 28, 24, Component.literal("<"), () -> send(7)));
        currency.add(button(268, 28, 24, Component.literal(">"), () -> send(8)));

        // Ids 0 to 2 deposit and 3 to 5 withdraw. For example, i = 1 places both buttons at x 108,
        // labels them with 64, and sends 1 and 4.
        for (int i = 0; i < 3; i++) {
            final int n = i;
            String amount = i == 0 ? "16" : i == 1 ? "64" : text("all").getString();
            button(12 + i * 96, 112, 88, text("deposit",
                    amount), () -> send(n));

            button(12 + i * 96, 136, 88, text("withdraw",
                    amount), () -> send(3 + n));
        }

        // toggle and claim share one spot, and update makes exactly one of them visible depending
        // on menu.claimed().
        toggle = button(12, 160, 88, text("open"), () -> send(6));

        claim = button(12, 160, 88, text("claim"), () -> send(13));

        limits.add(button(108, 160, 20, Component.literal("-"), () -> send(9)));

        limits.add(button(174, 160, 20, Component.literal("+"), () -> send(10)));

        limits.add(button(204, 160, 20, Component.literal("-"), () -> send(11)));

        limits.add(button(272, 160, 20, Component.literal("+"), () -> send(12)));
        update();
    }

    @Override
    public void containerTick() {
        super.containerTick();
        update();
    }

    private void update() {
        toggle.visible = menu.claimed();
        claim.visible = !menu.claimed();
        toggle.setMessage(text(menu.isOpen() ? "close" : "open"));

        for (CasinoButton_neoforge b : currency) {
            // The currency arrows work only on a claimed, closed table whose bank is 0.
            b.active = menu.claimed() && !menu.isOpen() && menu.bank() == 0;
            b.help(text(menu.isOpen() ? "manage_hint_open" : "manage_hint_closed"));
        }

        for (CasinoButton_neoforge b : limits) {
            b.active = menu.claimed() && !menu.isOpen();
            b.help(text("manage_hint_open"));
        }

        toggle.selected(menu.isOpen());
        appearance.visible = menu.claimed();
        // appearance is shown once the table is claimed, but it is clickable only when
        // menu.canChangeSize() allows it.
        appearance.active = menu.canChangeSize();
        appearance.setMessage(text(menu.isOpen() ? "appearance_close" :
                menu.fullSize() ? "appearance_full" : "appearance_compact"));
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) {
        panel(g);
        information(g, 10, 53, 284, 54);
        g.fill(leftPos + 151, topPos + 58, leftPos + 152, topPos + 85, -11451337);
        g.fill(leftPos + 16, topPos + 86, leftPos + 288, topPos + 87, -11451337);
        g.renderItem(new ItemStack(menu.currency()), leftPos + 44, topPos + 30);
        line(g, menu.currency().getDescription(), 68, 34, TEXT);
        line(g, text("bank", menu.bank()), 16, 59, GOLD);
        line(g, text("reserved", menu.reserved()), 161, 59, MUTED);
        line(g, text("available", menu.available()), 16, 74, GREEN);
        line(g, text("balance", menu.inventoryBalance()), 161, 74, MUTED);
        line(g, text("profit", menu.profit()), 16, 92, TEXT);
        // The widths 42 and 43 keep the limit text between its buttons: 131 + 42 = 173 ends before
        // the plus at 174, and 227 + 43 = 270 ends before the plus at 272.
        line(g, text("minimum", menu.minBet()), 131, 166, 42, TEXT);
        line(g, text("maximum", menu.maxBet()), 227, 166, 43, TEXT);
        line(g, statistics ?
                text("statistics", menu.roundsPlayed(), menu.biggestReturn()) :
                text("accounting", menu.wagers(), menu.payouts()), 12, 210, MUTED);
    }
}
