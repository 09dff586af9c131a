/*
 * Client screen for a 4x4 ore-hunting wager game. Its buttons pass numeric action ids to send, and
 * everything it shows is read from the synced menu. update() recomputes button visibility,
 * enablement, highlights and labels from menu state. It runs at the end of init, on every tick and
 * after each tab or volume click. containerTick compares the menu's revealed bitmask and sequence
 * counter with the values it last saw, timestamping newly revealed tiles and playing a sound when
 * the sequence changes; render uses those timestamps for the reveal pop.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.OreHuntRules;
import com.obvarex.orecasino.menu.OreHuntMenu_neoforge;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class OreHuntScreen_neoforge extends CasinoPanelScreen_neoforge<OreHuntMenu_neoforge> {
    private final List<CasinoButton_neoforge> tiles = new ArrayList<>(), options = new ArrayList<>();
    private CasinoButton_neoforge start, cash, manage, history, sound, gameTab, rulesTab;
    /**
     * Screen tick at which each tile's revealed bit first appeared; 0 means no timestamp was
     * taken, so render draws that tile without the pop.
     */
    private final int[] revealedAt = new int[16];
    /**
     * knownMask is the last seen revealed bitmask, with bit i standing for tile i; sequence is the
     * last seen menu sequence value.
     */
    private int knownMask, sequence;
    private boolean rules;

    public OreHuntScreen_neoforge(OreHuntMenu_neoforge menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        super.init();
        tiles.clear(); options.clear();
        gameTab = button(12, 28, 48, text("game"), () -> { rules = false; update(); }).navigation();
        rulesTab = button(64, 28, 48, text("rules"), () -> { rules = true; update(); }).navigation();
        history = button(116, 28, 58, text("history"), () -> send(102)).navigation();
        sound = button(178, 28, 50, text("volume", CasinoSoundSettings_neoforge.volume()), () -> { CasinoSoundSettings_neoforge.cycle(); update(); }).navigation();
        manage = button(232, 28, 60, text("manage"), () -> send(100)).navigation();
        // Tiles are laid out row-major with a 24-pixel pitch, so tile 6 sits at column 2, row 1,
        // offset (60, 80); clicking tile i sends 20 + i, giving ids 20 to 35.
        for (int i = 0; i < 16; i++) {
            int tile = i;
            tiles.add(addRenderableWidget(new CasinoButton_neoforge(leftPos + 12 + (i % 4) * 24,
                    topPos + 56 + (i / 4) * 24, 22, 22, Component.literal("?"), () -> send(20 + tile))));
        }
        // The three risk buttons send 10 to 12 and are added first, which update() relies on by
        // treating options 0 to 2 as the risk choices.
        for (int i = 0; i < 3; i++) {
            int risk = i;
            options.add(button(116 + i * 59, 144, 55, text("tnt_count", OreHuntRules.MINES[i]), () -> send(10 + risk)));
        }
        options.add(button(12, 164, 24, Component.literal("-"), () -> send(2)));
        options.add(button(84, 164, 24, Component.literal("+"), () -> send(3)));
        start = button(116, 168, 84, text("start"), () -> send(4)).primary();
        cash = button(204, 168, 88, text("cash_out"), () -> send(5)).primary();
        // Seeding knownMask with the current mask means tiles already revealed when the screen
        // opens get no timestamp and so do not animate.
        knownMask = menu.revealedMask(); sequence = menu.sequence(); update();
    }

    private void update() {
        // State 1 is a round in progress; states 2 and above end it (3 plays the extinguish sound
        // and shows the TNT message, 2 shows the collected message).
        boolean active = menu.state() == 1;
        gameTab.selected(!rules); rulesTab.selected(rules);
        for (int i = 0; i < tiles.size(); i++) {
            CasinoButton_neoforge b = tiles.get(i); int bit = 1 << i;
            // Once the round ends, every tile counts as known, so the whole board is shown.
            boolean known = (menu.revealedMask() & bit) != 0 || menu.state() >= 2;
            b.visible = !rules; b.active = active && !known; b.setMessage(Component.literal(known ? "" : "?"));
            // Only known tiles without a TNT bit in boardAfterRound are highlighted.
            b.selected(known && (menu.boardAfterRound() & bit) == 0);
            b.help(text(known ? (menu.boardAfterRound() & bit) != 0 ? "ui.ore.tnt" : "ui.ore.safe" : "ui.ore.hidden"));
        }
        for (CasinoButton_neoforge b : options) { b.visible = !rules; b.active = !active; }
        for (int i = 0; i < 3; i++) { options.get(i).active = !active; options.get(i).selected(menu.risk() == i); }
        start.visible = cash.visible = !rules;
        // Starting needs no active round, a ready menu and a balance of at least one wager.
        start.active = !active && menu.ready() && menu.balance() >= menu.wagerAmount();
        cash.active = active; manage.visible = menu.canManage(); manage.active = history.active = !active;
        sound.setMessage(text("volume", CasinoSoundSettings_neoforge.volume()));
    }

    @Override public void containerTick() {
        super.containerTick();
        int newMask = menu.revealedMask();
        // Only bits set now but not before get the current tick; with knownMask 0b0011 and newMask
        // 0b0111, only tile 2 is timestamped.
        for (int i = 0; i < 16; i++) if ((newMask & (1 << i)) != 0 && (knownMask & (1 << i)) == 0) revealedAt[i] = screenTicks;
        knownMask = newMask;
        if (sequence != menu.sequence()) {
            // The sound depends on the state after the change: extinguish for state 3, orb pickup
            // for state 2, stone break otherwise.
            CasinoSoundSettings_neoforge.play(menu.state() == 3 ? SoundEvents.FIRE_EXTINGUISH : menu.state() == 2 ? SoundEvents.EXPERIENCE_ORB_PICKUP : SoundEvents.STONE_BREAK, 1F);
            sequence = menu.sequence();
        }
        update();
    }

    @Override protected void renderBg(GuiGraphics g, float partial, int x, int y) {
        panel(g);
        // A payout other than 100 adds a profit paragraph before the five rule paragraphs and
        // swaps paragraph 3 for the cap text.
        if (rules) { List<Component> paragraphs = new ArrayList<>(); if (menu.payoutPercent() != 100) paragraphs.add(text("configured_profit", menu.payoutPercent())); boolean custom = menu.payoutPercent() != 100; for (int i = 0; i < 5; i++) paragraphs.add(custom && i == 3 ? text("ore_cap_items", menu.returnCap()) : text("ore_rules." + i, menu.edge())); rules(g, paragraphs); return; }
        board(g, 10, 53, 102, 99); board(g, 114, 53, 180, 87);
        // The number of revealed tiles feeds the next-safe-chance figure together with the mine
        // count.
        int count = Integer.bitCount(menu.revealedMask());
        line(g, text("tnt_count", menu.mines()), 116, 58, GOLD);
        line(g, text(menu.state() >= 2 ? "ore_returned" : "ore_return", menu.currentReturn()), 116, 76, GREEN);
        if (menu.state() == 0 || menu.state() == 1) {
            line(g, text("ore_next", menu.nextReturn()), 116, 94, TEXT);
            line(g, text("ore_chance", String.format(Locale.ROOT, "%.1f", OreHuntRules.nextSafeChance(menu.mines(), count))), 116, 112, MUTED);
        } else {
            line(g, text(menu.state() == 3 ? "ore_tnt" : "ore_collected"), 116, 104, menu.state() == 3 ? RED : GREEN);
            // With a return of 15 and a wager of 10 the net reads "+5" in green; negatives keep
            // their own minus sign and show in red, and zero is muted.
            int net = menu.currentReturn() - menu.wagerAmount(); line(g, text("ore_net", net > 0 ? "+" + net : "" + net), 116, 118, net > 0 ? GREEN : net < 0 ? RED : MUTED);
        }
        line(g, menu.payoutPercent() == 100 ? text("ore_cap") : text("ore_cap_items", menu.returnCap()), 116, 130, MUTED);
        line(g, text("bet", menu.wagerAmount()), 40, 170, TEXT);
        g.renderItem(new ItemStack(menu.wagerItem()), leftPos + 12, topPos + 194);
        line(g, text("balance", menu.balance()), 32, 198, MUTED);
        // The footer line prefers the leave hint during a round, then any owed amount, then the
        // no-items or status text.
        if (menu.state() == 1) line(g, text("ore_leave"), 12, 212, MUTED);
        else if (menu.owed() > 0) line(g, text("owed", menu.owed()), 12, 212, GOLD);
        else line(g, menu.balance() < menu.wagerAmount() && menu.status() == 0 ? text("no_items") : text("status." + menu.status()), 12, 212, MUTED);
    }

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        if (rules) return;
        for (int i = 0; i < 16; i++) if ((menu.revealedMask() & (1 << i)) != 0 || menu.state() >= 2) {
            boolean tnt = (menu.boardAfterRound() & (1 << i)) != 0;
            int x = leftPos + 15 + (i % 4) * 24, y = topPos + 59 + (i / 4) * 24;
            // Age is measured in partial ticks since the reveal, so the pop runs smoothly between
            // ticks.
            float age = screenTicks + partial - revealedAt[i];
            // Short pop animation for tiles revealed while the screen is open
            float scale = revealedAt[i] == 0 ? 1 : 1 + (float) Math.sin(CasinoVisuals_neoforge.clamp(age / 9) * Math.PI) * .22f;
            // Translating to the tile centre before scaling and drawing the 16-pixel item at -8,-8
            // keeps it centred as it grows.
            g.pose().pushPose(); g.pose().translate(x + 8, y + 8, 0); g.pose().scale(scale, scale, 1);
            g.renderItem(new ItemStack(tnt ? Items.TNT : Items.EMERALD), -8, -8); g.pose().popPose();
        }
    }
}
