/*
 * Client screen for the ore hunt game: a 4x4 grid of hidden tiles, risk and wager controls, and a
 * rules view sharing one panel. Buttons never change game state locally; each one passes a numeric
 * action code to send (tiles 20 to 35, risks 10 to 12, wager minus and plus 2 and 3, start 4, cash
 * out 5, manage 100, history 102). Each tick the screen reads the state exposed by field_2797,
 * timestamps newly revealed tiles, plays a sound when the round sequence changes and re-applies
 * every button flag through update(). Text is drawn in method_2389, and the tile items are drawn
 * on top of the buttons afterwards.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.OreHuntRules;
import com.obvarex.orecasino.menu.OreHuntMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3417;

public final class OreHuntScreen extends CasinoPanelScreen<OreHuntMenu> {
    private final List<CasinoButton> tiles = new ArrayList<>();
    private final List<CasinoButton> options = new ArrayList<>();
    /**
     * Screen tick at which each tile's bit first appeared in the revealed mask; 0 means no reveal
     * was seen while the screen was open, and the renderer then skips the pop animation.
     */
    private final int[] revealedAt = new int[16];
    private CasinoButton start;
    private CasinoButton cash;
    private CasinoButton manage;
    private CasinoButton history;
    private CasinoButton sound;
    private CasinoButton gameTab;
    private CasinoButton rulesTab;
    /**
     * Revealed mask as of the last tick, compared with the new mask to find tiles that have just
     * opened.
     */
    private int knownMask;
    private boolean rules;
    private int sequence;

    public OreHuntScreen(OreHuntMenu menu, class_1661 inventory, class_2561 title) {
        super(menu, inventory, title);
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Clearing first keeps the lists from doubling if this method runs again on the same
        // screen.
        tiles.clear();
        options.clear();
        gameTab = button(12, 28, 48, text("game"), () -> {
            rules = false;
            update();
        }).navigation();
        rulesTab = button(64, 28, 48, text("rules"), () -> {
            rules = true;
            update();
        }).navigation();
        history = button(116, 28, 58, text("history"), () -> send(102)).navigation();
        sound = button(178, 28, 50, text("volume", CasinoSoundSettings.volume()), () -> {
            CasinoSoundSettings.cycle();
            update();
        }).navigation();
        manage = button(232, 28, 60, text("manage"), () -> send(100)).navigation();

        for (int i = 0; i < 16; i++) {
            int tile = i;
            // Tile i sits in column i % 4 and row i / 4, with a 24px pitch for 22px buttons; tile
            // 6 lands in column 2, row 1, at offset (60, 80) from the panel origin, and sends
            // action 26.
            tiles.add(method_37063(new CasinoButton(field_2776 + 12 + i % 4 * 24, field_2800 + 56 + i / 4 * 24,
                    22, 22, class_2561.method_43470("?"), () -> send(20 + tile))));
        }
        for (int i = 0; i < 3; i++) {
            int risk = i;
            options.add(button(116 + i * 59, 144, 55, text("tnt_count", OreHuntRules.MINES[i]),
                    () -> send(10 + risk)));
        }
        options.add(button(12, 164, 24, class_2561.method_43470("-"), () -> send(2)));
        options.add(button(84, 164, 24, class_2561.method_43470("+"), () -> send(3)));
        start = button(116, 168, 84, text("start"), () -> send(4)).primary();
        cash = button(204, 168, 88, text("cash_out"), () -> send(5)).primary();

        // Seeding the mask and sequence from the current state stops the first tick from animating
        // tiles that are already open or replaying the last result sound.
        knownMask = field_2797.revealedMask();
        sequence = field_2797.sequence();
        update();
    }

    private void update() {
        // State 1 is a running round: tiles are clickable and cash-out is enabled, while the setup
        // controls are locked.
        boolean active = field_2797.state() == 1;
        gameTab.selected(!rules);
        rulesTab.selected(rules);

        for (int i = 0; i < tiles.size(); i++) {
            CasinoButton b = tiles.get(i);
            int bit = 1 << i;
            // From state 2 upward the whole board counts as known, not just the revealed tiles.
            boolean known = (field_2797.revealedMask() & bit) != 0 || field_2797.state() >= 2;
            b.field_22764 = !rules;
            b.field_22763 = active && !known;
            b.method_25355(class_2561.method_43470(known ? "" : "?"));
            // A known tile is highlighted only when its bit in boardAfterRound is clear, which is
            // the safe case in the help text below.
            b.selected(known && (field_2797.boardAfterRound() & bit) == 0);
            b.help(text(known ? (field_2797.boardAfterRound() & bit) != 0 ? "ui.ore.tnt" : "ui.ore.safe" : "ui.ore.hidden"));
        }
        for (CasinoButton b : options) { b.field_22764 = !rules; b.field_22763 = !active; }
        for (int i = 0; i < 3; i++) { options.get(i).field_22763 = !active; options.get(i).selected(field_2797.risk() == i); }
        start.field_22764 = cash.field_22764 = !rules;
        // Start needs no running round, the ready flag and a balance that covers the wager; with
        // balance 9 and wager 10 it stays disabled.
        start.field_22763 = !active && field_2797.ready() && field_2797.balance() >= field_2797.wagerAmount();
        cash.field_22763 = active;
        manage.field_22764 = field_2797.canManage();
        manage.field_22763 = history.field_22763 = !active;
        sound.method_25355(text("volume", CasinoSoundSettings.volume()));
    }

    @Override
    public void method_37432() {
        super.method_37432();
        int newMask = field_2797.revealedMask();
        for (int i = 0; i < 16; i++)
            if ((newMask & (1 << i)) != 0 && (knownMask & (1 << i)) == 0) revealedAt[i] = screenTicks;
        knownMask = newMask;
        // Picks the sound by state: 3, the TNT outcome drawn in red below, gets one sound, 2 gets
        // another, and any other state gets a third.
        if (sequence != field_2797.sequence()) {
            CasinoSoundSettings.play(field_2797.state() == 3 ? class_3417.field_15102
                    : field_2797.state() == 2 ? class_3417.field_14627 : class_3417.field_15026, 1); sequence = field_2797.sequence();
        }
        update();
    }

    protected void method_2389(class_332 graphics, float partialTick, int mouseX, int mouseY) {
        panel(graphics);
        if (rules) {
            List<class_2561> paragraphs = new ArrayList<>();
            // A payout other than 100 percent adds a leading paragraph and swaps rule paragraph 3
            // for the item-cap text.
            boolean custom = field_2797.payoutPercent() != 100;
            if (custom) paragraphs.add(text("configured_profit", field_2797.payoutPercent()));
            for (int i = 0; i < 5; i++) {
                paragraphs.add(custom && i == 3
                        ? text("ore_cap_items", field_2797.returnCap())
                        : text("ore_rules." + i, field_2797.edge()));
            }
            rules(graphics, paragraphs);
            return;
        }

        board(graphics, 10, 53, 102, 99);
        board(graphics, 114, 53, 180, 87);
        int count = Integer.bitCount(field_2797.revealedMask());
        line(graphics, text("tnt_count", field_2797.mines()), 116, 58, GOLD);
        line(graphics, text(field_2797.state() >= 2 ? "ore_returned" : "ore_return", field_2797.currentReturn()), 116, 76, GREEN);
        if (field_2797.state() == 0 || field_2797.state() == 1) {
            line(graphics, text("ore_next", field_2797.nextReturn()), 116, 94, TEXT);
            // Locale.ROOT keeps the decimal point a dot whatever the player's locale, at one
            // decimal place.
            line(graphics, text("ore_chance", String.format(Locale.ROOT, "%.1f", OreHuntRules.nextSafeChance(field_2797.mines(), count))), 116, 112, MUTED);
        } else {
            line(graphics, text(field_2797.state() == 3 ? "ore_tnt" : "ore_collected"), 116, 104, field_2797.state() == 3 ? RED : GREEN);
            // Net is return minus wager: a return of 14 on a wager of 10 shows "+4" in green, a
            // return of 0 shows "-10" in red, and an even result shows "0" muted.
            int net = field_2797.currentReturn() - field_2797.wagerAmount();
            line(graphics, text("ore_net", net > 0 ? "+" + net : "" + net), 116, 118, net > 0 ? GREEN : net < 0 ? RED : MUTED);
        }
        line(graphics, field_2797.payoutPercent() == 100 ? text("ore_cap") : text("ore_cap_items", field_2797.returnCap()), 116, 130, MUTED);
        line(graphics, text("bet", field_2797.wagerAmount()), 40, 170, TEXT);
        graphics.method_51427(new class_1799(field_2797.wagerItem()), field_2776 + 12, field_2800 + 194);
        line(graphics, text("balance", field_2797.balance()), 32, 198, MUTED);
        // Message priority: a running round shows the leave hint, then any owed amount, then the
        // no-items notice when the balance cannot cover the wager and the status is 0, and
        // otherwise the status text.
        if (field_2797.state() == 1) line(graphics, text("ore_leave"), 12, 212, MUTED);
        else if (field_2797.owed() > 0) line(graphics, text("owed", field_2797.owed()), 12, 212, GOLD);
        else line(graphics, field_2797.balance() < field_2797.wagerAmount() && field_2797.status() == 0 ? text("no_items") : text("status." + field_2797.status()), 12, 212, MUTED);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        if (rules) return;
        for (int i = 0; i < 16; i++) {
            if ((field_2797.revealedMask() & (1 << i)) == 0 && field_2797.state() < 2) continue;
            boolean tnt = (field_2797.boardAfterRound() & (1 << i)) != 0;
            // The 3px inset centres a 16px item inside the 22px button.
            int x = field_2776 + 15 + i % 4 * 24, y = field_2800 + 59 + i / 4 * 24;
            float age = screenTicks + partialTick - revealedAt[i];
            // The scale rises and falls over about nine ticks: at age 4.5 the ratio is 0.5, the
            // sine peaks at 1 and the scale reaches 1.22.
            float scale = revealedAt[i] == 0 ? 1 : 1 + (float) Math.sin(CasinoVisuals.clamp(age / 9) * Math.PI) * 0.22f;
            // Offsetting to the item's centre (x+8, y+8) before scaling and then drawing at -8,-8
            // makes the pop grow around the tile centre rather than its corner.
            graphics.method_51448().method_22903(); graphics.method_51448().method_46416(x + 8, y + 8, 0); graphics.method_51448().method_22905(scale, scale, 1);
            graphics.method_51427(new class_1799(tnt ? class_1802.field_8626 : class_1802.field_8687), -8, -8); graphics.method_51448().method_22909();
        }
    }

}
