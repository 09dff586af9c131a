/*
 * Client screen shared by the slot, roulette, derby and blackjack machine menus; only these four
 * menu types are handled, and the final casts fail for any other. Initialisation builds the tab
 * row, the wager and option buttons and the action buttons, and each button sends a numeric id
 * back through send. Every tick compares the menu's presentation sequence and elapsed ticks with
 * the values stored here, plays sounds when a round starts, advances or ends, and then refreshes
 * which buttons are shown and enabled. Rendering draws either the rules list or the game board
 * plus the bet, balance and status lines, all read from the menu.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.CasinoRuleSet;
import com.obvarex.orecasino.menu.BlackjackMachineMenu;
import com.obvarex.orecasino.menu.CasinoBusinessMenu;
import com.obvarex.orecasino.menu.DerbyMachineMenu;
import com.obvarex.orecasino.menu.RouletteMachineMenu;
import com.obvarex.orecasino.menu.SlotMachineMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3417;

public final class CasinoGameScreen<T extends CasinoBusinessMenu> extends CasinoPanelScreen<T> {
    /**
     * Built once from the roulette segment count and shared by every instance; drawRoulette only
     * supplies the centre and rotation.
     */
    private static final RouletteWheelRaster WHEEL = RouletteWheelRaster.player(RouletteMachineMenu.SEGMENTS);

    /**
     * Buttons that are hidden on the rules tab and locked while a presentation plays or a
     * blackjack turn is open.
     */
    private final List<CasinoButton> controls = new ArrayList<>();
    private CasinoButton play, hit, stand, doubled, manage;
    private CasinoButton collect, history, volume, gameTab, rulesTab;
    /**
     * Subset of controls that is highlighted to show the current roulette option or derby racer;
     * it stays empty for other games.
     */
    private final List<CasinoButton> choices = new ArrayList<>();
    /**
     * Pending end-of-round sound, armed when the sequence changes and played once the animation
     * reaches zero.
     */
    private boolean finishSound;
    /**
     * Card total and state from the previous tick, used to detect newly dealt cards and the move
     * into state 3.
     */
    private int lastHandSize, lastHandState;
    private boolean rules;
    /**
     * animation holds the remaining presentation ticks, and sequence holds the last presentation
     * sequence seen.
     */
    private int animation, sequence;

    public CasinoGameScreen(T menu, class_1661 inventory, class_2561 title) { super(menu, inventory, title); }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Initialisation can run more than once, so the lists are emptied first to keep buttons
        // from being duplicated.
        controls.clear();
        choices.clear();
        gameTab = button(12, 28, 48, text("game"), () -> { rules = false; updateControls(); }).navigation();
        rulesTab = button(64, 28, 48, text("rules"), () -> { rules = true; updateControls(); }).navigation();
        history = button(116, 28, 58, text("history"), () -> send(102)).navigation();
        volume = button(178, 28, 50, text("volume", CasinoSoundSettings.volume()), () -> {
            CasinoSoundSettings.cycle();
            updateControls();
        }).navigation();
        manage = button(232, 28, 60, text("manage"), () -> send(100)).navigation();
        // Ids 2 and 3 lower and raise the wager. Option buttons send 10 plus their index, and the
        // tabs send 100 to 102.
        controls.add(button(12, 136, 24, class_2561.method_43470("-"), () -> send(2)));
        controls.add(button(140, 136, 24, class_2561.method_43470("+"), () -> send(3)));
        if (field_2797 instanceof RouletteMachineMenu || field_2797 instanceof DerbyMachineMenu) {
            int choiceCount = field_2797 instanceof RouletteMachineMenu ? 3 : 4;
            // Splits 280 px into equal buttons with 4 px gaps. Roulette gives (280 - 8) / 3 = 90
            // px at x 12, 106 and 200, and derby gives (280 - 12) / 4 = 67 px.
            int w = (280 - (choiceCount - 1) * 4) / choiceCount;
            for (int i = 0; i < choiceCount; i++) {
                // Copies the loop index into an effectively final local so the lambda can capture
                // it.
                int index = i;
                class_2561 label = field_2797 instanceof RouletteMachineMenu
                        ? RouletteMachineMenu.OPTIONS[i].name()
                        : DerbyMachineMenu.RACERS[i].name();
                CasinoButton choice = button(12 + i * (w + 4), 114, w, label, () ->
                        send(10 + index));
                controls.add(choice);
                choices.add(choice);
            }
        }
        if (field_2797 instanceof BlackjackMachineMenu) {
            play = button(12, 164, 66, text("deal"), () -> send(4));
            hit = button(82, 164, 66, text("hit"), () -> send(5));
            stand = button(152, 164, 66, text("stand"), () -> send(6));
            doubled = button(222, 164, 70, text("double"), () -> send(7));
        } else {
            // The single play button sends 4 on slots and 6 on roulette and derby, while blackjack
            // uses ids 4 to 7 for its four actions.
            play = button(176, 136, 116, text(field_2797 instanceof DerbyMachineMenu ? "race" : "spin"),
                    () -> send(field_2797 instanceof SlotMachineMenu ? 4 : 6));
        }
        play.primary();
        collect = button(200, 188, 92, text("collect"), () -> send(101));
        // Takes the current sequence and hand as a baseline so that opening the screen on a
        // finished round makes no sound.
        sequence = sequence();
        if (field_2797 instanceof BlackjackMachineMenu hand) {
            lastHandSize = hand.playerCardCount() + hand.dealerCardCount();
            lastHandState = hand.state();
        }
        updateControls();
    }

    private int sequence() {
        return field_2797.presentationSequence();
    }

    /**
     * Falls through to the blackjack cast, so this only works for the four known menus.
     */
    private class_1792 currency() {
        return field_2797 instanceof SlotMachineMenu m ? m.wagerItem()
                : field_2797 instanceof RouletteMachineMenu m ? m.wagerItem()
                : field_2797 instanceof DerbyMachineMenu m ? m.wagerItem()
                : ((BlackjackMachineMenu)field_2797).wagerItem();
    }

    private int balance() {
        return field_2797 instanceof SlotMachineMenu m ? m.balance()
                : field_2797 instanceof RouletteMachineMenu m ? m.balance()
                : field_2797 instanceof DerbyMachineMenu m ? m.balance()
                : ((BlackjackMachineMenu)field_2797).balance();
    }

    @Override
    public void method_37432() {
        super.method_37432();
        int next = sequence();
        // A changed sequence means the server started a new presentation. Blackjack does not arm
        // finishSound because its result sound comes from the state check below.
        if (next != sequence) {
            sequence = next;
            finishSound = !(field_2797 instanceof BlackjackMachineMenu);
            CasinoSoundSettings.play(class_3417.field_14962, 0.85F);
        }
        // Remaining ticks, clamped at zero. For example, a duration of 40 with 25 elapsed gives
        // 15.
        animation = Math.max(0, field_2797.presentationDurationTicks() - field_2797.presentationElapsedTicks());
        if (animation > 0) {
            // Slots click as each reel stops, at 16, 9 and 2 ticks left, with rising pitch 0.8 +
            // (40 - animation) * 0.01, which gives 1.04, 1.11 and 1.18.
            if (field_2797 instanceof SlotMachineMenu && (animation == 16 || animation == 9 || animation == 2))
                CasinoSoundSettings.play(class_3417.field_14699, 0.8F + (40 - animation) * 0.01F);
            // Roulette ticks every third tick while more than 30 remain, then every seventh down
            // to 9. For example, it ticks at 33, then at 28, 21 and 14.
            if (field_2797 instanceof RouletteMachineMenu && animation > 8 && animation % (animation > 30 ? 3 : 7) == 0)
                CasinoSoundSettings.play(class_3417.field_14699, 1.0F);
        }
        if (animation == 0 && finishSound) {
            finishSound = false;
            // The payout of the finished round chooses a bright sound at pitch 1.2 for a win and a
            // low one at 0.6 otherwise.
            int payout = field_2797 instanceof SlotMachineMenu m ? m.payout()
                    : field_2797 instanceof RouletteMachineMenu m ? m.payout()
                    : field_2797 instanceof DerbyMachineMenu m ? m.payout()
                    : ((BlackjackMachineMenu)field_2797).payout();
            if (!(field_2797 instanceof BlackjackMachineMenu m) || m.state() == 3)
                CasinoSoundSettings.play(payout > 0 ? class_3417.field_14627 : class_3417.field_14962,
                        payout > 0 ? 1.2F : 0.6F);
        }
        if (field_2797 instanceof BlackjackMachineMenu hand) {
            int count = hand.playerCardCount() + hand.dealerCardCount();
            // Any change in the card total makes a card sound, including a deal, a hit or a reset
            // to a new round.
            if (count != lastHandSize) {
                CasinoSoundSettings.play(class_3417.field_17481, 1.0F);
            }
            // Plays the result sound only on the tick the hand first enters state 3, not on every
            // tick it stays there.
            if (hand.state() == 3 && lastHandState != hand.state())
                CasinoSoundSettings.play(hand.payout() > 0 ? class_3417.field_14627 : class_3417.field_14962,
                        hand.payout() > 0 ? 1.2F : 0.6F);
            lastHandSize = count;
            lastHandState = hand.state();
        }
        // Controls are refreshed every tick because balance, state and ownership can change on the
        // server at any time.
        updateControls();
    }

    private void updateControls() {
        gameTab.selected(!rules);
        rulesTab.selected(rules);
        // States 1 and 2 count as an open blackjack turn, and state 1 is the only one in which hit
        // and stand are enabled.
        boolean blackjackTurn = field_2797 instanceof BlackjackMachineMenu m && (m.state() == 1 || m.state() == 2);
        for (CasinoButton b : controls) {
            b.field_22764 = !rules;
            // field_22764 follows the tab, and field_22763 is cleared while anything animates or a
            // hand is open.
            b.field_22763 = animation == 0 && !blackjackTurn;
        }
        play.field_22764 = !rules;
        // Play also needs a ready machine and enough balance. For example, a balance of 4 against
        // a wager of 5 keeps it disabled.
        play.field_22763 = animation == 0 && !blackjackTurn && field_2797.ready() && balance() >= field_2797.wagerAmount();
        manage.field_22764 = field_2797.canManage();
        manage.field_22763 = history.field_22763 = !blackjackTurn;
        volume.method_25355(text("volume", CasinoSoundSettings.volume()));
        // Collect appears only while the machine owes items.
        collect.field_22764 = !rules && field_2797.owed() > 0;
        for (int i = 0; i < choices.size(); i++)
            choices.get(i).selected(i == (field_2797 instanceof RouletteMachineMenu r ? r.selectedOption() : ((DerbyMachineMenu)field_2797).selectedRacer()));
        // hit is null unless the menu is blackjack, so this guards the blackjack-only buttons.
        if (hit != null) {
            BlackjackMachineMenu m = (BlackjackMachineMenu)field_2797;
            hit.field_22764 = stand.field_22764 = doubled.field_22764 = !rules;
            hit.field_22763 = stand.field_22763 = animation == 0 && m.state() == 1;
            doubled.field_22763 = hit.field_22763 && m.canDoubleDown();
        }
    }

    @Override
    protected void method_2389(class_332 g, float partial, int mouseX, int mouseY) {
        panel(g);
        // The rules view replaces the whole board and skips the bet, balance and status lines.
        if (rules) { drawRules(g); return; }
        // Roulette and derby get a shorter board so that their option row at y 114 stays clear.
        board(g, 10, 52, 284, field_2797 instanceof RouletteMachineMenu || field_2797 instanceof DerbyMachineMenu ? 60 : 82);
        if (field_2797 instanceof SlotMachineMenu m) drawSlots(g, m, partial);
        else if (field_2797 instanceof RouletteMachineMenu m) drawRoulette(g, m, partial);
        else if (field_2797 instanceof DerbyMachineMenu m) drawDerby(g, m, partial);
        else drawBlackjack(g, (BlackjackMachineMenu)field_2797, partial);
        // Once a blackjack round has started, the stake of that round is shown rather than the
        // configured wager.
        int displayedStake = field_2797 instanceof BlackjackMachineMenu hand && hand.state() != 0
                ? hand.roundStake() : field_2797.wagerAmount();
        line(g, text("bet", displayedStake), 44, 142, TEXT);
        int y = 192;
        g.method_51427(new class_1799(currency()), field_2776 + 12, field_2800 + y - 4);
        // The width passed here shrinks from 260 to 160 while the collect button at x 200 is
        // visible.
        line(g, text("balance", balance()), 32, y, collect.field_22764 ? 160 : 260, MUTED);
        // Status precedence, from lowest to highest, is the status code, then no_items, then
        // racer_disabled, then owed. For example, a balance of 3, a wager of 5 and 12 owed shows
        // owed.
        class_2561 status = balance() < field_2797.wagerAmount() && field_2797.status() == 0
                ? text("no_items") : text("status." + field_2797.status());
        if (field_2797 instanceof DerbyMachineMenu derby && derby.racerWeight(derby.selectedRacer()) == 0
                && field_2797.status() == 0) status = text("racer_disabled");
        if (field_2797.owed() > 0) status = text("owed", field_2797.owed());
        line(g, status, 12, 212, field_2797.ready() ? GREEN : GOLD);
        // Blackjack draws its own result inside drawBlackjack.
        if (!(field_2797 instanceof BlackjackMachineMenu))
            line(g, result(), 12, 172, TEXT);
    }

    private class_2561 result() {
        int result, payout;
        if (field_2797 instanceof SlotMachineMenu m) { result = m.result(); payout = m.payout(); }
        else if (field_2797 instanceof RouletteMachineMenu m) { result = m.result(); payout = m.payout(); }
        else { DerbyMachineMenu m = (DerbyMachineMenu)field_2797; result = m.result(); payout = m.payout(); }
        // Values are read first, but nothing is reported while the presentation is still running.
        if (animation > 0) return text("playing");
        if (result == 0) return text("choose_bet");
        // Net is payout minus wager. For example, a payout of 15 on a wager of 5 shows +10, and a
        // payout of 0 shows -5.
        int net = payout - field_2797.wagerAmount();
        return text("net_result", payout, net > 0 ? "+" + net : "" + net);
    }

    private void drawSlots(class_332 g, SlotMachineMenu m, float partial) {
        for (int i = 0; i < 3; i++) {
            // Reels start 88 px apart at offsets 23, 111 and 199. Each is 82 px wide, which leaves
            // 6 px gaps.
            int x = field_2776 + 23 + i * 88;
            CasinoVisuals.reel(g, m.reel(i), i,
                    field_2797.presentationElapsedTicks() + partial, field_2797.presentationDurationTicks(),
                    x, field_2800 + 59, 82, 65);
        }
    }

    private void drawRoulette(class_332 g, RouletteMachineMenu m, float partial) {
        int cx = field_2776 + 49, cy = field_2800 + 82, r = 25;
        // Progress runs from 0 to 1 over the presentation and is fixed at 1 when idle. The max of
        // 1 avoids dividing by zero.
        double t = animation > 0 ? Math.max(0, Math.min(1,
                (field_2797.presentationElapsedTicks() + partial)
                        / Math.max(1, field_2797.presentationDurationTicks()))) : 1;
        // The angle puts the centre of the winning segment, half a segment in, under the gold
        // marker at the top of the wheel.
        double target = -m.winningSegment() * Math.PI * 2 / 19 - Math.PI / 2
                - Math.PI / 19;
        // Cubic ease-out from an extra 10π, or five turns, down to the target. At t = 0.5 the
        // extra angle is 1.25π, and at t = 1 it is zero.
        double rotation = target - Math.PI * 10 * Math.pow(1 - t, 3);
        WHEEL.draw(cx, cy, rotation, g::method_25294);
        g.method_25294(cx - 2, cy - r - 2, cx + 3, cy - r + 3, GOLD);
        line(g, text("selected", RouletteMachineMenu.OPTIONS[m.selectedOption()].name()), 88, 62, TEXT);
        int multiplier = RouletteMachineMenu.OPTIONS[m.selectedOption()].multiplier();
        // At a 100 percent payout the bare multiplier is shown; otherwise the item count after
        // configuredReturn is shown.
        line(g, field_2797.payoutPercent() == 100 ? text("return", multiplier)
                : text("return_items", configuredReturn(field_2797.wagerAmount() * multiplier)), 88, 78, GOLD);
        // Result codes 1 and 2 both mean the ball has landed.
        boolean landed = m.result() == 2 || m.result() == 1;
        line(g, animation > 0 ? text("playing") : landed
                ? text("landed", RouletteMachineMenu.OPTIONS[m.winningOption()].name()) : text("choose_bet"),
                88, 96, MUTED);
    }

    private void drawDerby(class_332 g, DerbyMachineMenu m, float partial) {
        for (int i = 0; i < 4; i++) {
            int y = field_2800 + 54 + i * 14;
            g.method_25294(field_2776 + 16, y + 7, field_2776 + 286, y + 8, 0xFF627567);
            // Racers sit at the start before any race, at sequence 0, and at their finish once the
            // animation is over.
            float progress = sequence == 0 ? 0
                    : animation == 0 ? 1
                    : (field_2797.presentationElapsedTicks() + partial)
                    / Math.max(1F, field_2797.presentationDurationTicks());
            // Rank relative to the winner. For example, with winner 2, racer 1 gets floorMod(-1,
            // 4) = 3.
            int place = Math.floorMod(i - m.winner(), 4);
            // The finish fractions are 1.0 for the winner, then 0.925, 0.89 and 0.855 for places 1
            // to 3.
            float finish = place == 0 ? 1F : 0.96F - place * 0.035F;
            // The wobble is enveloped by sin(progress·π), so it is zero at the start and the end.
            // Adding sequence makes each race sway differently.
            float wave = (float)Math.sin(progress * Math.PI * 3 + i * 1.7 + sequence)
                    * 0.14F * (float)Math.sin(progress * Math.PI);
            // Clamped so that no racer passes its finish or goes behind the start.
            progress = Math.max(0, Math.min(finish, progress * finish + wave));
            int x = field_2776 + 29 + (int)(progress * 236);
            // The pose is pushed and popped so that the 0.8 scale and translation apply only to
            // this racer's item.
            g.method_51448().method_22903();
            g.method_51448().method_46416(x, y - 1, 0.0F);
            g.method_51448().method_22905(0.8F, 0.8F, 1.0F);
            g.method_51427(new class_1799(DerbyMachineMenu.RACERS[i].item()), 0, 0);
            g.method_51448().method_22909();
            g.method_51433(field_22793, "" + (i + 1), field_2776 + 16, y,
                    i == m.selectedRacer() ? GOLD : MUTED, false);
        }
    }

    private void drawBlackjack(class_332 g, BlackjackMachineMenu m, float partial) {
        line(g, text("dealer", m.dealerTotal()), 16, 56, MUTED);
        line(g, text("you", m.playerTotal()), 16, 94, TEXT);
        // Cards fade in over the first 10 ticks of a presentation.
        float reveal = animation > 0 ? CasinoVisuals.clamp((field_2797.presentationElapsedTicks() + partial) / 10F) : 1F;
        // The card spacing is at most 26 px and shrinks so that all cards fit in 246 px. For
        // example, 12 cards use 20 px each.
        int dealerStep = Math.min(26, 246 / Math.max(1, m.dealerCardCount()));
        int playerStep = Math.min(26, 246 / Math.max(1, m.playerCardCount()));
        for (int i = 0; i < m.dealerCardCount(); i++)
            CasinoVisuals.card(g, field_22793, m.dealerCard(i), field_2776 + 16 + i * dealerStep, field_2800 + 67,
                    25, 26, reveal);
        // While the state is 1, an extra card with id -1 is drawn beside the first dealer card.
        if (m.state() == 1) card(g, -1, 40, 68);
        for (int i = 0; i < m.playerCardCount(); i++)
            CasinoVisuals.card(g, field_22793, m.playerCard(i), field_2776 + 16 + i * playerStep, field_2800 + 105,
                    25, 26, animation == 0 ? 1F : CasinoVisuals.clamp(reveal - i * 0.12F));
        if (m.state() == 3) {
            // Net is measured against the round stake, not the configured wager.
            int net = m.payout() - m.roundStake();
            line(g, text("returned", m.payout()), 176, 138, TEXT);
            line(g, text("ore_net", net > 0 ? "+" + net : "" + net), 176, 150,
                    net > 0 ? GREEN : net < 0 ? RED : MUTED);
            line(g, text("blackjack_result." + m.result(), m.payout()), 134, 56, 154,
                    net > 0 ? GREEN : net < 0 ? RED : GOLD);
        }
    }

    private void card(class_332 g, int card, int x, int y) {
        CasinoVisuals.card(g, field_22793, card, field_2776 + x, field_2800 + y, 25, 26, 1F);
    }

    private int configuredReturn(int gross) {
        return CasinoRuleSet.payout(gross, field_2797.wagerAmount(), field_2797.payoutPercent());
    }

    private void drawRules(class_332 g) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(text("rules_returns"));
        // Any payout percent other than 100 switches every line from multipliers to item amounts.
        boolean custom = field_2797.payoutPercent() != 100;
        if (custom) lines.add(text("configured_profit", field_2797.payoutPercent()));
        if (field_2797 instanceof SlotMachineMenu m) {
            lines.add(custom ? text("pair_items", m.pairPayout()) : text("pair"));
            for (int i = 0; i < SlotMachineMenu.SYMBOLS.length; i++) {
                SlotMachineMenu.Symbol symbol = SlotMachineMenu.SYMBOLS[i];
                lines.add(custom ? text("triple_items", symbol.name(), m.payoutForSymbol(i))
                        : text("triple", symbol.name(), symbol.multiplier()));
            }
            lines.add(text("win_scale", m.winChanceScalePercent()));
        } else if (field_2797 instanceof RouletteMachineMenu m) {
            for (int i = 0; i < 3; i++) {
                RouletteMachineMenu.Option option = RouletteMachineMenu.OPTIONS[i];
                lines.add(text(custom ? "chance_return_items" : "chance_return",
                        option.name(), String.format(Locale.ROOT, "%.1f", m.optionChancePercent(i)),
                        custom ? configuredReturn(field_2797.wagerAmount() * option.multiplier())
                                : option.multiplier()));
            }
        } else if (field_2797 instanceof DerbyMachineMenu m) {
            for (int i = 0; i < DerbyMachineMenu.RACERS.length; i++) {
                DerbyMachineMenu.Racer racer = DerbyMachineMenu.RACERS[i];
                // A racer with weight 0 is listed as unavailable instead of showing a chance.
                lines.add(m.racerWeight(i) == 0 ? text("racer_unavailable", racer.name())
                        : text(custom ? "chance_return_items" : "chance_return",
                        racer.name(), String.format(Locale.ROOT, "%.1f", m.racerChancePercent(i)),
                        custom ? m.payoutForRacer(i) : racer.multiplier()));
            }
        } else {
            int wager = field_2797.wagerAmount();
            lines.add(text("blackjack_rules.0"));
            // Integer division rounds down. For example, a wager of 5 gives a gross of 5 * 5 / 2 =
            // 12 before configuredReturn.
            lines.add(custom ? text("blackjack_return_items", configuredReturn(wager * 5 / 2),
                    configuredReturn(wager * 2), wager) : text("blackjack_rules.1"));
            lines.add(text("blackjack_rules.2"));
            lines.add(text("blackjack_rules.3"));
        }
        rules(g, lines);
    }

}
