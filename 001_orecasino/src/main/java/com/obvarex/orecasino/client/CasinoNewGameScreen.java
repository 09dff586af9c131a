/*
 * One screen serves the dice, baccarat, treasure and poker machines, and picks its layout, keys
 * and actions by checking which menu subtype field_2797 holds. Setup creates the tab, wager, play,
 * option and collect buttons. The repeating override plays sounds when the presentation sequence
 * or state changes and then calls update(), which needs those buttons to exist already and
 * recomputes their visibility and enabled flags from menu state. Rendering draws either the rules
 * list or the game board with bet, result, balance and status lines.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.CasinoRuleSet;
import com.obvarex.orecasino.PokerRules;
import com.obvarex.orecasino.menu.BaccaratMachineMenu;
import com.obvarex.orecasino.menu.CasinoNewGameMenu;
import com.obvarex.orecasino.menu.DiceMachineMenu;
import com.obvarex.orecasino.menu.PokerMachineMenu;
import com.obvarex.orecasino.menu.TreasureShuffleMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3417;

public final class CasinoNewGameScreen<T extends CasinoNewGameMenu> extends CasinoPanelScreen<T> {
    private final List<CasinoButton> options = new ArrayList<>();
    private final List<CasinoButton> wager = new ArrayList<>();
    private CasinoButton gameTab, ruleTab, play, history, manage, sound, collect;
    private boolean showingRules;
    private int lastSequence, lastState;

    public CasinoNewGameScreen(T menu, class_1661 inv, class_2561 title) { super(menu, inv, title); }
    private boolean poker() { return field_2797 instanceof PokerMachineMenu; }
    private boolean baccarat() { return field_2797 instanceof BaccaratMachineMenu; }
    private boolean treasure() { return field_2797 instanceof TreasureShuffleMenu; }
    /**
     * Any menu that is not poker, baccarat or treasure falls through to "dice" as the translation
     * key segment.
     */
    private String prefix() { return poker() ? "poker" : baccarat() ? "baccarat" : treasure() ? "treasure" : "dice"; }
    private int state() { return field_2797.state(); }
    private int sequence() { return field_2797.presentationSequence(); }
    private int balance() { return field_2797.balance(); }
    private class_1792 currency() { return field_2797.wagerItem(); }
    private int payout() { return field_2797.payout(); }
    /**
     * A poker round counts as active in states 1 to 3, with state 4 as its finished result. The
     * other games are active only in state 1, and state 2 is their result.
     */
    private boolean activeRound() { return poker() ? state() > 0 && state() < 4 : state() == 1; }
    /**
     * The presentation runs while the elapsed ticks are below the duration; for example, 10
     * elapsed of 40 still counts as animating.
     */
    private boolean animating() { return field_2797.presentationElapsedTicks() < field_2797.presentationDurationTicks(); }

    @Override protected void method_25426() {
        // The lists are cleared so a repeated call does not append duplicate buttons for update()
        // to iterate over.
        super.method_25426(); options.clear(); wager.clear();
        gameTab = button(12, 28, 48, text("game"), () -> { showingRules = false; update(); }).navigation();
        ruleTab = button(64, 28, 48, text("rules"), () -> { showingRules = true; update(); }).navigation();
        history = button(116, 28, 58, text("history"), () -> send(102)).navigation();
        sound = button(178, 28, 50, text("volume", CasinoSoundSettings.volume()), () -> { CasinoSoundSettings.cycle(); update(); }).navigation();
        manage = button(232, 28, 60, text("manage"), () -> send(100)).navigation();
        wager.add(button(12, 150, 24, class_2561.method_43470("−"), () -> send(2)));
        wager.add(button(140, 150, 24, class_2561.method_43470("+"), () -> send(3)));
        // The play button sends 5 during poker's hold-choosing state 2 (the draw step) and sends 4
        // in every other case.
        play = button(176, 150, 116, text("ui." + prefix() + ".action"), () -> send(poker() && state() == 2 ? 5 : 4)).primary();
        collect = button(200, 190, 92, text("collect"), () -> send(101));
        // Poker gets five hold buttons sending actions 10 to 14, and the other games get three
        // option buttons sending 10 to 12. The loop index is copied into a local so each lambda
        // keeps its own value.
        if (poker()) for (int i = 0; i < 5; i++) { int card = i; options.add(button(12 + i * 56, 124, 52, text("ui.hold"), () -> send(10 + card)).help(text("ui.poker.hold_help"))); }
        else for (int i = 0; i < 3; i++) { int selection = i; options.add(button(12 + i * 94, 118, 90, text("ui." + prefix() + ".option." + i), () -> send(10 + selection))); }
        // The current sequence and state are recorded so the first repeated call does not mistake
        // the existing values for a change and play sounds.
        lastSequence = sequence(); lastState = state(); update();
    }

    @Override public void method_37432() {
        super.method_37432();
        if (sequence() != lastSequence) {
            CasinoSoundSettings.play(poker() || baccarat() ? class_3417.field_17481 : class_3417.field_14791, 0.85F);
            lastSequence = sequence();
        }
        if (state() != lastState) {
            // A change into the finished state (4 for poker, 2 otherwise) plays one of two sounds:
            // pitch 1.15 when something was paid out, pitch 0.65 when nothing was.
            if (state() == (poker() ? 4 : 2)) CasinoSoundSettings.play(payout() > 0 ? class_3417.field_14627 : class_3417.field_14962, payout() > 0 ? 1.15F : 0.65F);
            lastState = state();
        }
        update();
    }

    private void update() {
        gameTab.selected(!showingRules); ruleTab.selected(showingRules);
        boolean active = activeRound();
        // The wager buttons are hidden on the rules tab and disabled during an active round or a
        // running animation.
        for (CasinoButton b : wager) { b.field_22764 = !showingRules; b.field_22763 = !active && !animating(); }
        for (int i = 0; i < options.size(); i++) {
            CasinoButton b = options.get(i); b.field_22764 = !showingRules;
            // Poker hold buttons are enabled only in state 2 and not while animating, and their
            // label switches between hold and held.
            if (field_2797 instanceof PokerMachineMenu p) { b.field_22763 = p.state() == 2 && !animating(); b.selected(p.held(i)); b.method_25355(text(p.held(i) ? "ui.held" : "ui.hold")); }
            else { b.field_22763 = !active && !animating(); b.selected(i == field_2797.selection()); }
        }
        play.field_22764 = !showingRules;
        boolean draw = field_2797 instanceof PokerMachineMenu p && p.state() == 2;
        // Play is enabled when nothing is animating and either poker is at its draw step, or no
        // round is active, the menu is ready, the balance covers the wager and, for treasure, a
        // selection of at least 0 has been made. For example, a balance of 5 against a wager of 8
        // leaves play disabled.
        play.field_22763 = !animating() && (draw || (!active && field_2797.ready() && balance() >= field_2797.wagerAmount() && (!treasure() || field_2797.selection() >= 0)));
        play.method_25355(text(draw ? "ui.poker.draw" : "ui." + prefix() + ".action"));
        history.field_22763 = manage.field_22763 = !active;
        manage.field_22764 = field_2797.canManage();
        sound.method_25355(text("volume", CasinoSoundSettings.volume()));
        collect.field_22764 = !showingRules && field_2797.owed() > 0;
    }

    @Override protected void method_2389(class_332 g, float partial, int mouseX, int mouseY) {
        panel(g);
        if (showingRules) { drawRules(g); return; }
        board(g, 10, 52, 284, poker() ? 71 : 64);
        // Partial is added to the whole elapsed tick count, so the animation curves below receive
        // a fractional time.
        float elapsed = field_2797.presentationElapsedTicks() + partial;
        if (field_2797 instanceof DiceMachineMenu d) drawDice(g, d, elapsed);
        else if (field_2797 instanceof BaccaratMachineMenu b) drawBaccarat(g, b, elapsed);
        else if (field_2797 instanceof TreasureShuffleMenu t) drawTreasure(g, t, elapsed);
        else drawPoker(g, (PokerMachineMenu) field_2797, elapsed);
        line(g, text("bet", field_2797.wagerAmount()), 44, 156, 92, TEXT);
        // The result line turns green only when the payout exceeds the wager, so breaking even
        // stays in the normal text color.
        line(g, resultText(), 12, 178, payout() > field_2797.wagerAmount() ? GREEN : TEXT);
        g.method_51427(new class_1799(currency()), field_2776 + 12, field_2800 + 192);
        // When collect is shown at x 200, the balance width shrinks to 160 so the text ends at 192
        // rather than running under the button.
        line(g, text("balance", balance()), 32, 196, collect.field_22764 ? 160 : 260, MUTED);
        // The owed amount takes priority. After that, the no-items line appears when the balance
        // is short and status is 0; otherwise the status key is used.
        class_2561 status = field_2797.owed() > 0 ? text("owed", field_2797.owed()) : balance() < field_2797.wagerAmount() && field_2797.status() == 0 ? text("no_items") : text("status." + field_2797.status());
        line(g, status, 12, 212, field_2797.status() == 0 ? GREEN : GOLD);
    }

    private class_2561 resultText() {
        if (animating()) return text("playing");
        if (field_2797 instanceof PokerMachineMenu p) { if (p.state() == 2) return text("ui.poker.choose_holds"); if (p.state() == 4) return text("ui.poker.result", text("ui.poker.rank." + p.handRank()), p.payout()); }
        else if (state() == 2) return text("net_result", payout(), (payout() - field_2797.wagerAmount() > 0 ? "+" : "") + (payout() - field_2797.wagerAmount()));
        return text(treasure() ? "ui.treasure.choose" : "choose_bet");
    }

    private void drawDice(class_332 g, DiceMachineMenu m, float elapsed) {
        boolean roll = m.state() == 1; line(g, text("ui.dice.table"), 20, 59, GOLD);
        for (int i = 0; i < 2; i++) {
            // While rolling, each face cycles with time; at elapsed 10 the second die gives
            // floorMod(17 + 3, 6) + 1 = 3. The wobble amplitude of 3 shrinks linearly to 0 as
            // elapsed reaches the duration, and Math.max(1, ...) keeps the divisor from being
            // zero.
            int value = roll ? Math.floorMod((int) (elapsed * 1.7F) + i * 3, 6) + 1 : m.die(i);
            int jitter = roll ? (int) (Math.sin(elapsed * 0.7 + i * 2) * 3.0 * (1.0F - CasinoVisuals.clamp(elapsed / Math.max(1, field_2797.presentationDurationTicks())))) : 0;
            CasinoVisuals.die(g, value, field_2776 + 92 + i * 47, field_2800 + 74 + jitter, 30, roll);
        }
        // The total shows a dash while rolling or while it is zero.
        line(g, text("ui.dice.total", roll || m.total() == 0 ? "—" : m.total()), 194, 86, 92, TEXT);
    }

    private void drawBaccarat(class_332 g, BaccaratMachineMenu m, float elapsed) {
        line(g, text("ui.baccarat.player_total", m.playerTotal()), 20, 58, 126, GOLD);
        line(g, text("ui.baccarat.banker_total", m.bankerTotal()), 165, 58, 126, GOLD);
        // Player card i starts revealing at tick (2i + 1) * 8 and is complete 6 ticks later, so
        // the three cards begin at 8, 24 and 40.
        for (int i = 0; i < m.playerCardCount(); i++) { float reveal = animating() ? CasinoVisuals.clamp((elapsed - (i * 2 + 1) * 8) / 6.0F) : 1.0F; CasinoVisuals.card(g, field_22793, m.playerCard(i), field_2776 + 23 + i * 36, field_2800 + 74, 29, 34, reveal); }
        // The first two banker cards begin at 16 and 32, interleaving with the player's cards. A
        // third banker card begins at 48 if the player drew a third card, otherwise at 40.
        for (int i = 0; i < m.bankerCardCount(); i++) { int dealtAt = i < 2 ? (i * 2 + 2) * 8 : m.playerCardCount() == 3 ? 48 : 40; float reveal = animating() ? CasinoVisuals.clamp((elapsed - dealtAt) / 6.0F) : 1.0F; CasinoVisuals.card(g, field_22793, m.bankerCard(i), field_2776 + 166 + i * 36, field_2800 + 74, 29, 34, reveal); }
        g.method_25294(field_2776 + 151, field_2800 + 61, field_2776 + 152, field_2800 + 108, 1620014411);
    }

    private void drawPoker(class_332 g, PokerMachineMenu m, float elapsed) {
        line(g, text("ui.poker.table"), 18, 58, GOLD);
        for (int i = 0; i < 5; i++) {
            // Only cards that are not held animate: card i starts at (i + 1) * 4 ticks and
            // completes 5 ticks later, so card 2 runs from 12 to 17.
            float reveal = animating() && !m.held(i) ? CasinoVisuals.clamp((elapsed - (i + 1) * 4) / 5.0F) : 1.0F;
            CasinoVisuals.card(g, field_22793, m.card(i), field_2776 + 18 + i * 56, field_2800 + 71, 40, 49, reveal);
            if (m.held(i)) g.method_25294(field_2776 + 18 + i * 56, field_2800 + 120, field_2776 + 58 + i * 56, field_2800 + 122, GOLD);
        }
    }

    private void drawTreasure(class_332 g, TreasureShuffleMenu m, float elapsed) {
        CasinoVisuals.treasureChests(g, field_22793, field_2776 + 54, field_2800 + 73, 82, m.selection(), m.revealedChest(), elapsed, field_2797.presentationDurationTicks(), m.state() == 1);
    }

    /**
     * The gross return for the current wager is passed to CasinoRuleSet.payout together with the
     * configured payout percentage.
     */
    private int configuredReturn(int gross) { return CasinoRuleSet.payout(gross, field_2797.wagerAmount(), field_2797.payoutPercent()); }

    private void drawRules(class_332 g) {
        List<class_2561> lines = new ArrayList<>(); lines.add(text("rules_returns"));
        // Any percentage other than 100 replaces the fixed rule texts with returns recomputed from
        // the current wager.
        boolean custom = field_2797.payoutPercent() != 100; if (custom) lines.add(text("configured_profit", field_2797.payoutPercent()));
        if (poker()) {
            lines.add(text("ui.poker.rules"));
            // Poker ranks are listed from 9 down to 1, each with a gross of the wager times that
            // rank's multiplier.
            for (int i = 9; i >= 1; i--) lines.add(custom ? text("poker_return_items", text("ui.poker.rank." + i), configuredReturn(field_2797.wagerAmount() * PokerRules.multiplier(i))) : text("ui.poker.paytable." + i));
        } else {
            int wager = field_2797.wagerAmount();
            for (int i = 0; i < 4; i++) {
                class_2561 line = text("ui." + prefix() + ".rules." + i);
                // The recomputed rules are treasure rule 3 at 3x, baccarat rule 2 at 2x, wager +
                // wager / 2 and 9x, and dice rules 1 and 2 at 2x and 5x. Integer division means a
                // wager of 5 gives a middle baccarat gross of 7.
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
