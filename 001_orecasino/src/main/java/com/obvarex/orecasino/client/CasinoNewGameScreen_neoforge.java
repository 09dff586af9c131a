/*
 * Drives one shared panel for four table games, telling them apart only by the runtime type of the
 * menu, which holds all game state. init builds the tab row, the wager arrows, the play and
 * collect buttons, and either five hold buttons for poker or three option buttons for the other
 * games. Each button sends a numeric action code through send. containerTick compares the menu's
 * presentation sequence and state with the last values seen, so each change plays one sound, then
 * calls update to recompute every button from the menu. renderBg paints either the rules page or
 * the game board with its bet, result, balance and status lines.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.CasinoRuleSet_neoforge;
import com.obvarex.orecasino.PokerRules_neoforge;
import com.obvarex.orecasino.menu.BaccaratMachineMenu_neoforge;
import com.obvarex.orecasino.menu.CasinoNewGameMenu_neoforge;
import com.obvarex.orecasino.menu.DiceMachineMenu_neoforge;
import com.obvarex.orecasino.menu.PokerMachineMenu_neoforge;
import com.obvarex.orecasino.menu.TreasureShuffleMenu_neoforge;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Shared screen for Dice, Baccarat, Poker and Treasure Shuffle. */
public final class CasinoNewGameScreen_neoforge<T extends CasinoNewGameMenu_neoforge>
        extends CasinoPanelScreen_neoforge<T> {
    /**
     * Poker hold buttons or option buttons for the other games; a button's list index is also the
     * offset added to 10 in the action code it sends.
     */
    private final List<CasinoButton_neoforge> options = new ArrayList<>();
    private final List<CasinoButton_neoforge> wager = new ArrayList<>();
    private CasinoButton_neoforge gameTab;
    private CasinoButton_neoforge ruleTab;
    private CasinoButton_neoforge play;
    private CasinoButton_neoforge history;
    private CasinoButton_neoforge manage;
    private CasinoButton_neoforge sound;
    private CasinoButton_neoforge collect;
    /**
     * While true, update hides the play controls and renderBg draws only the rules text.
     */
    private boolean showingRules;
    /**
     * Last presentation sequence and state seen; containerTick compares against these so a sound
     * plays once per change rather than on every tick.
     */
    private int lastSequence;
    private int lastState;

    public CasinoNewGameScreen_neoforge(T menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    private boolean poker() {
        return menu instanceof PokerMachineMenu_neoforge;
    }

    private boolean baccarat() {
        return menu instanceof BaccaratMachineMenu_neoforge;
    }

    private boolean treasure() {
        return menu instanceof TreasureShuffleMenu_neoforge;
    }

    private String prefix() {
        // Translation-key fragment for the game; any menu that is not poker, baccarat or treasure
        // falls through to dice.
        return poker() ? "poker" : baccarat() ? "baccarat" : treasure() ? "treasure" : "dice";
    }

    private int state() {
        return menu.state();
    }

    private int sequence() {
        return menu.presentationSequence();
    }

    private int balance() {
        return menu.balance();
    }

    private Item currency() {
        return menu.wagerItem();
    }

    private int payout() {
        return menu.payout();
    }

    private boolean activeRound() {
        // For poker, states 1 to 3 count as in progress and 4 is the finished hand; the other
        // games are in progress only in state 1.
        return poker() ? state() > 0 && state() < 4 : state() == 1;
    }

    private boolean animating() {
        // update uses this to lock wagering and options while a presentation is still running.
        return menu.presentationElapsedTicks() < menu.presentationDurationTicks();
    }

    @Override
    protected void init() {
        super.init();
        // Emptied first so that running init again does not leave stale buttons from an earlier
        // call in the lists.
        options.clear();
        wager.clear();
        gameTab = button(12, 28, 48, text("game"), () -> {
            showingRules = false;
            update();
        }).navigation();
        ruleTab = button(64, 28, 48, text("rules"), () -> {
            showingRules = true;
            update();
        }).navigation();
        history = button(116, 28, 58, text("history"), () -> send(102)).navigation();
        sound = button(178, 28, 50, text("volume", CasinoSoundSettings_neoforge.volume()), () -> {
            CasinoSoundSettings_neoforge.cycle();
            update();
        }).navigation();
        manage = button(232, 28, 60, text("manage"), () -> send(100)).navigation();
        // Codes 2 and 3 step the wager down and up; update disables both during a round or an
        // animation.
        wager.add(button(12, 150, 24, Component.literal("−"), () -> send(2)));
        wager.add(button(140, 150, 24, Component.literal("+"), () -> send(3)));
        // Sends 5 (draw replacement cards) when poker is waiting on holds in state 2, and
        // otherwise 4 to start a round.
        play = button(176, 150, 116, text("ui." + prefix() + ".action"),
                () -> send(poker() && state() == 2 ? 5 : 4)).primary();
        collect = button(200, 190, 92, text("collect"),
                () -> send(101));
        // Poker gets five hold toggles 56 pixels apart that send codes 10 to 14. The other games
        // get three options that send codes 10 to 12.
        if (poker()) for (int i = 0; i < 5; i++) {
            // Copied into a fresh local on each pass so that each lambda captures its own index.
            int card = i;
            options.add(button(12 + i * 56, 124, 52, text("ui.hold"),
                    () -> send(10 + card)).help(text("ui.poker.hold_help")));
        }
        else for (int i = 0; i < 3; i++) {
            int selection = i;
            options.add(button(12 + i * 94, 118, 90, text("ui." + prefix() + ".option." + i),
                    () -> send(10 + selection)));
        }
        // Seeding these with the current values stops the first tick from playing a sound for a
        // state that existed before the screen opened.
        lastSequence = sequence();
        lastState = state();
        update();
    }

    @Override
    public void containerTick() {
        super.containerTick();
        if (sequence() != lastSequence) {
            // Card games use a page-turn sound and dice and treasure use a click, once per new
            // presentation sequence.
            CasinoSoundSettings_neoforge.play(poker() || baccarat() ? SoundEvents.BOOK_PAGE_TURN : SoundEvents.STONE_BUTTON_CLICK_ON, 0.85F);
            lastSequence = sequence();
        }
        if (state() != lastState) {
            // Entering the finished state (4 for poker, 2 otherwise) plays an orb pickup at high
            // pitch when the payout is positive, and a low lever click on a loss.
            if (state() == (poker() ? 4 : 2)) {
                CasinoSoundSettings_neoforge.play(payout() > 0 ? SoundEvents.EXPERIENCE_ORB_PICKUP : SoundEvents.LEVER_CLICK,
                        payout() > 0 ? 1.15F : 0.65F);
            }
            lastState = state();
        }
        // Runs every tick because the menu's values change without any click on this screen.
        update();
    }

    private void update() {
        gameTab.selected(!showingRules);
        ruleTab.selected(showingRules);
        boolean active = activeRound();
        for (CasinoButton_neoforge b : wager) {
            b.visible = !showingRules;
            b.active = !active && !animating();
        }
        for (int i = 0; i < options.size(); i++) {
            CasinoButton_neoforge b = options.get(i);
            b.visible = !showingRules;
            if (menu instanceof PokerMachineMenu_neoforge p) {
                // Holds can be toggled only while the hand waits for the draw (state 2) and
                // nothing is animating; each label reads held or hold for its card.
                b.active = p.state() == 2 && !animating();
                b.selected(p.held(i));
                b.setMessage(text(p.held(i) ? "ui.held" : "ui.hold"));
            } else {
                b.active = !active && !animating();
                // Highlights the chosen option; a negative selection matches no button.
                b.selected(i == menu.selection());
            }
        }
        play.visible = !showingRules;
        boolean draw = menu instanceof PokerMachineMenu_neoforge p && p.state() == 2;
        // A draw needs only the animation to be finished. Starting a round also needs no round in
        // progress, a ready menu, a balance covering the wager and, for treasure, a chosen chest.
        // For example, a balance of 10 against a wager of 16 disables play.
        play.active = !animating() && (draw || !active && menu.ready() && balance() >= menu.wagerAmount()
                && (!treasure() || menu.selection() >= 0));
        play.setMessage(text(draw ? "ui.poker.draw" : "ui." + prefix() + ".action"));
        history.active = manage.active = !active;
        manage.visible = menu.canManage();
        sound.setMessage(text("volume", CasinoSoundSettings_neoforge.volume()));
        collect.visible = !showingRules && menu.owed() > 0;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) {
        panel(g);
        if (showingRules) {
            drawRules(g);
            return;
        }
        // The poker board is taller (71 against 64) to fit its 49-pixel cards.
        board(g, 10, 52, 284, poker() ? 71 : 64);
        // Adding the partial tick smooths the animation between ticks; each draw method compares
        // this value with its own start offsets.
        float elapsed = menu.presentationElapsedTicks() + partial;
        if (menu instanceof DiceMachineMenu_neoforge d) drawDice(g, d, elapsed);
        else if (menu instanceof BaccaratMachineMenu_neoforge b) drawBaccarat(g, b, elapsed);
        else if (menu instanceof TreasureShuffleMenu_neoforge t) drawTreasure(g, t, elapsed);
        else drawPoker(g, (PokerMachineMenu_neoforge) menu, elapsed);
        line(g, text("bet", menu.wagerAmount()), 44, 156, 92, TEXT);
        // Turns green only on a net gain; a payout equal to the wager stays in plain text.
        line(g, resultText(), 12, 178, payout() > menu.wagerAmount() ? GREEN : TEXT);
        g.renderItem(new ItemStack(currency()), leftPos + 12, topPos + 192);
        // The text width shrinks from 260 to 160 while collect is showing, so the balance does not
        // run under that button at x 200.
        line(g, text("balance", balance()), 32, 196, collect.visible ? 160 : 260, MUTED);
        // Priority runs from the owed amount, to no_items when status is 0 and the balance cannot
        // cover the wager, to the status key.
        Component status = menu.owed() > 0 ? text("owed", menu.owed())
                : balance() < menu.wagerAmount() && menu.status() == 0 ? text("no_items") : text("status." + menu.status());
        line(g, status, 12, 212, menu.status() == 0 ? GREEN : GOLD);
    }

    private Component resultText() {
        if (animating()) return text("playing");
        if (menu instanceof PokerMachineMenu_neoforge p) {
            if (p.state() == 2) return text("ui.poker.choose_holds");
            if (p.state() == 4) return text("ui.poker.result", text("ui.poker.rank." + p.handRank()), p.payout());
        } else if (state() == 2) {
            // Net is the payout minus the wager, with a plus sign added only when positive. A
            // payout of 30 on a wager of 16 shows +14, and a payout of 0 shows -16.
            return text("net_result", payout(), (payout() - menu.wagerAmount() > 0 ? "+" : "") + (payout() - menu.wagerAmount()));
        }
        return text(treasure() ? "ui.treasure.choose" : "choose_bet");
    }

    private void drawDice(GuiGraphics g, DiceMachineMenu_neoforge m, float elapsed) {
        boolean rolling = m.state() == 1;
        line(g, text("ui.dice.table"), 20, 59, GOLD);
        for (int i = 0; i < 2; i++) {
            // While rolling, the faces cycle with elapsed time, and the second die is offset by 3
            // so the dice differ. At elapsed 0 they show 1 and 4.
            int value = rolling ? Math.floorMod((int) (elapsed * 1.7F) + i * 3, 6) + 1 : m.die(i);
            // The wobble has an amplitude of 3 pixels and shrinks linearly to zero as elapsed
            // reaches the duration; Math.max keeps the divisor at least 1.
            int jitter = rolling ? (int) (Math.sin(elapsed * 0.7 + i * 2) * 3
                    * (1F - CasinoVisuals_neoforge.clamp(elapsed / Math.max(1, menu.presentationDurationTicks())))) : 0;
            CasinoVisuals_neoforge.die(g, value, leftPos + 92 + i * 47, topPos + 74 + jitter, 30, rolling);
        }
        // Shows a dash while rolling or while the total is 0.
        line(g, text("ui.dice.total", rolling || m.total() == 0 ? "—" : m.total()), 194, 86, 92, TEXT);
    }

    private void drawBaccarat(GuiGraphics g, BaccaratMachineMenu_neoforge m, float elapsed) {
        line(g, text("ui.baccarat.player_total", m.playerTotal()), 20, 58, 126, GOLD);
        line(g, text("ui.baccarat.banker_total", m.bankerTotal()), 165, 58, 126, GOLD);
        for (int i = 0; i < m.playerCardCount(); i++) {
            // Player cards reveal at (2i+1)*8 ticks, that is 8, 24 and 40, each fading in over 6
            // ticks.
            float reveal = animating() ? CasinoVisuals_neoforge.clamp((elapsed - (i * 2 + 1) * 8) / 6) : 1;
            CasinoVisuals_neoforge.card(g, font, m.playerCard(i), leftPos + 23 + i * 36, topPos + 74, 29, 34, reveal);
        }
        for (int i = 0; i < m.bankerCardCount(); i++) {
            // Banker cards 0 and 1 reveal at 16 and 32, so they alternate with the player's. A
            // third banker card comes at 48 if the player took a third card, and at 40 otherwise.
            int dealtAt = i < 2 ? (i * 2 + 2) * 8 : m.playerCardCount() == 3 ? 48 : 40;
            float reveal = animating() ? CasinoVisuals_neoforge.clamp((elapsed - dealtAt) / 6) : 1;
            CasinoVisuals_neoforge.card(g, font, m.bankerCard(i), leftPos + 166 + i * 36, topPos + 74, 29, 34, reveal);
        }
        g.fill(leftPos + 151, topPos + 61, leftPos + 152, topPos + 108, 0x608F754B);
    }

    private void drawPoker(GuiGraphics g, PokerMachineMenu_neoforge m, float elapsed) {
        line(g, text("ui.poker.table"), 18, 58, GOLD);
        for (int i = 0; i < 5; i++) {
            // Held cards stay fully shown. Replaced cards reveal 4 ticks apart, starting at tick
            // 4, each over 5 ticks.
            float reveal = animating() && !m.held(i) ? CasinoVisuals_neoforge.clamp((elapsed - (i + 1) * 4) / 5) : 1;
            CasinoVisuals_neoforge.card(g, font, m.card(i), leftPos + 18 + i * 56, topPos + 71, 40, 49, reveal);
            if (m.held(i)) g.fill(leftPos + 18 + i * 56, topPos + 120, leftPos + 58 + i * 56, topPos + 122, GOLD);
        }
    }

    private void drawTreasure(GuiGraphics g, TreasureShuffleMenu_neoforge m, float elapsed) {
        CasinoVisuals_neoforge.treasureChests(g, font, leftPos + 54, topPos + 73, 82,
                m.selection(), m.revealedChest(), elapsed, menu.presentationDurationTicks(), m.state() == 1);
    }

    private int configuredReturn(int gross) {
        // Turns a gross return into the amount paid under the menu's configured payout percentage.
        return CasinoRuleSet_neoforge.payout(gross, menu.wagerAmount(), menu.payoutPercent());
    }

    private void drawRules(GuiGraphics g) {
        List<Component> lines = new ArrayList<>();
        lines.add(text("rules_returns"));
        // At any percentage other than 100, computed amounts replace the fixed paytable and rules
        // translations.
        boolean custom = menu.payoutPercent() != 100;
        if (custom) lines.add(text("configured_profit", menu.payoutPercent()));
        if (poker()) {
            lines.add(text("ui.poker.rules"));
            // Lists ranks from 9 down to 1, so the best hand comes first; each gross return is the
            // wager times that rank's multiplier.
            for (int i = 9; i >= 1; i--) {
                lines.add(custom
                        ? text("poker_return_items", text("ui.poker.rank." + i), configuredReturn(menu.wagerAmount() * PokerRules_neoforge.multiplier(i)))
                        : text("ui.poker.paytable." + i));
            }
        } else {
            int wager = menu.wagerAmount();
            for (int i = 0; i < 4; i++) {
                Component line = text("ui." + prefix() + ".rules." + i);
                if (custom) {
                    if (treasure() && i == 3) line = text("treasure_return_items", configuredReturn(wager * 3));
                    else if (baccarat() && i == 2) line = text("baccarat_return_items", configuredReturn(wager * 2), configuredReturn(wager + wager / 2), configuredReturn(wager * 9));
                    else if (!baccarat() && !treasure() && (i == 1 || i == 2)) line = text("dice_return_items." + i, configuredReturn(wager * (i == 1 ? 2 : 5)));
                }
                lines.add(line);
            }
        }
        rules(g, lines);
    }
}
