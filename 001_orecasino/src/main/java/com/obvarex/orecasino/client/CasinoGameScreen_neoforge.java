/*
 * Drives one casino machine panel shared by the slot, roulette, derby and blackjack menus,
 * choosing buttons, sounds and drawing from the menu's runtime type. init builds the tab row, the
 * bet adjusters and the game buttons, each of which sends a numeric id to the menu through send.
 * Every containerTick reads the menu's presentation sequence and elapsed ticks to work out the
 * remaining animation, plays cue sounds, then refreshes button visibility and activity in
 * updateControls. renderBg draws either the rules list or the board with bet, balance, status and
 * result lines. Any menu that is not slot, roulette or derby is cast to the blackjack menu.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.CasinoRuleSet_neoforge;
import com.obvarex.orecasino.menu.BlackjackMachineMenu_neoforge;
import com.obvarex.orecasino.menu.CasinoBusinessMenu_neoforge;
import com.obvarex.orecasino.menu.DerbyMachineMenu_neoforge;
import com.obvarex.orecasino.menu.RouletteMachineMenu_neoforge;
import com.obvarex.orecasino.menu.SlotMachineMenu_neoforge;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class CasinoGameScreen_neoforge<T extends CasinoBusinessMenu_neoforge> extends CasinoPanelScreen_neoforge<T> {
    /**
     * One wheel raster is built once from SEGMENTS and shared by every instance of this screen;
     * drawRoulette only rotates it.
     */
    private static final RouletteWheelRaster_neoforge WHEEL = RouletteWheelRaster_neoforge.player(RouletteMachineMenu_neoforge.SEGMENTS);
    /**
     * Holds the bet and choice buttons, which are all hidden on the rules tab and disabled during
     * an animation or a blackjack turn; choices is the subset whose selected flag mirrors the
     * menu's pick.
     */
    private final List<CasinoButton_neoforge> controls = new ArrayList<>();
    private CasinoButton_neoforge play;
    private CasinoButton_neoforge hit;
    private CasinoButton_neoforge stand;
    private CasinoButton_neoforge doubled;
    private CasinoButton_neoforge manage;
    private CasinoButton_neoforge collect;
    private CasinoButton_neoforge history;
    private CasinoButton_neoforge volume;
    private CasinoButton_neoforge gameTab;
    private CasinoButton_neoforge rulesTab;
    private final List<CasinoButton_neoforge> choices = new ArrayList<>();
    /**
     * Set when a new presentation starts on a non-blackjack menu and cleared once the end-of-round
     * sound has played, so that sound fires once per round.
     */
    private boolean finishSound;
    /**
     * Snapshots of the blackjack card total and state from the previous tick; containerTick
     * compares against them so sounds play only on changes.
     */
    private int lastHandSize;
    private int lastHandState;
    private boolean rules;
    /**
     * Remaining presentation ticks, recomputed every tick; zero means idle.
     */
    private int animation;
    /**
     * Last presentationSequence seen; a change marks a new round.
     */
    private int sequence;

    public CasinoGameScreen_neoforge(T menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        super.init();
        // Both lists are cleared before rebuilding, so a repeated init does not leave stale
        // buttons in them.
        controls.clear();
        choices.clear();
        gameTab = button(12, 28, 48, text("game"), () -> { rules = false; updateControls(); }).navigation();
        rulesTab = button(64, 28, 48, text("rules"), () -> { rules = true; updateControls(); }).navigation();
        history = button(116, 28, 58, text("history"), () -> send(102)).navigation();
        volume = button(178, 28, 50, text("volume", CasinoSoundSettings_neoforge.volume()), () -> {
            CasinoSoundSettings_neoforge.cycle();
            updateControls();
        }).navigation();
        manage = button(232, 28, 60, text("manage"), () -> send(100)).navigation();

        controls.add(button(12, 136, 24, Component.literal("-"), () -> send(2)));
        controls.add(button(140, 136, 24, Component.literal("+"), () -> send(3)));
        if (menu instanceof RouletteMachineMenu_neoforge || menu instanceof DerbyMachineMenu_neoforge) {
            int choiceCount = menu instanceof RouletteMachineMenu_neoforge ? 3 : 4;
            // Splits 280 px into equal buttons with 4 px gaps: roulette gets (280-8)/3 = 90 px at
            // x 12, 106, 200, and derby gets (280-12)/4 = 67 px at x 12, 83, 154, 225.
            int w = (280 - (choiceCount - 1) * 4) / choiceCount;
            for (int i = 0; i < choiceCount; i++) {
                int index = i;
                Component label = menu instanceof RouletteMachineMenu_neoforge ? RouletteMachineMenu_neoforge.OPTIONS[i].name()
                    : DerbyMachineMenu_neoforge.RACERS[i].name();
                // Choice i sends id 10 + i; index is copied so each lambda keeps its own value.
                CasinoButton_neoforge choice = button(12 + i * (w + 4), 114, w, label, () -> send(10 + index));
                controls.add(choice);
                choices.add(choice);
            }
        }
        if (menu instanceof BlackjackMachineMenu_neoforge) {
            play = button(12, 164, 66, text("deal"), () -> send(4));
            hit = button(82, 164, 66, text("hit"), () -> send(5));
            stand = button(152, 164, 66, text("stand"), () -> send(6));
            doubled = button(222, 164, 70, text("double"), () -> send(7));
        } else {
            play = button(176, 136, 116, text(menu instanceof DerbyMachineMenu_neoforge ? "race" : "spin"),
                () -> send(menu instanceof SlotMachineMenu_neoforge ? 4 : 6));
        }
        play.primary();
        collect = button(200, 188, 92, text("collect"), () -> send(101));
        // Seeding these from the menu keeps the first containerTick from treating the opening
        // state as a new round or as new cards and playing sounds.
        sequence = sequence();
        if (menu instanceof BlackjackMachineMenu_neoforge hand) {
            lastHandSize = hand.playerCardCount() + hand.dealerCardCount();
            lastHandState = hand.state();
        }
        updateControls();
    }

    private int sequence() { return menu.presentationSequence(); }

    /**
     * Any menu that is not slot, roulette or derby is cast to the blackjack menu; balance()
     * dispatches the same way.
     */
    private Item currency() {
        if (menu instanceof SlotMachineMenu_neoforge slot) return slot.wagerItem();
        if (menu instanceof RouletteMachineMenu_neoforge roulette) return roulette.wagerItem();
        if (menu instanceof DerbyMachineMenu_neoforge derby) return derby.wagerItem();
        return ((BlackjackMachineMenu_neoforge) menu).wagerItem();
    }

    private int balance() {
        if (menu instanceof SlotMachineMenu_neoforge slot) return slot.balance();
        if (menu instanceof RouletteMachineMenu_neoforge roulette) return roulette.balance();
        if (menu instanceof DerbyMachineMenu_neoforge derby) return derby.balance();
        return ((BlackjackMachineMenu_neoforge) menu).balance();
    }

    @Override
    public void containerTick() {
        super.containerTick();
        // A changed sequence starts a round: it plays a click, and non-blackjack menus arm
        // finishSound, while blackjack plays its own result sound further down.
        int next = sequence();
        if (next != sequence) { sequence = next; finishSound = !(menu instanceof BlackjackMachineMenu_neoforge); CasinoSoundSettings_neoforge.play(SoundEvents.LEVER_CLICK, 0.85F); }
        // Remaining = duration - elapsed, floored at zero; for example, duration 40 and elapsed 25
        // gives 15.
        animation = Math.max(0, menu.presentationDurationTicks() - menu.presentationElapsedTicks());
        if (animation > 0) {
            // Slot clicks at 16, 9 and 2 ticks left rise in pitch: 0.8 + (40 - 16) * 0.01 = 1.04,
            // then 1.11, then 1.18.
            if (menu instanceof SlotMachineMenu_neoforge && (animation == 16 || animation == 9 || animation == 2)) CasinoSoundSettings_neoforge.play(SoundEvents.WOODEN_BUTTON_CLICK_ON, 0.8F + (40 - animation) * 0.01F);
            // Roulette clicks every 3 ticks while more than 30 remain (36, 33), then every 7 (28,
            // 21, 14), and stops at 8 or fewer.
            if (menu instanceof RouletteMachineMenu_neoforge && animation > 8 && animation % (animation > 30 ? 3 : 7) == 0) CasinoSoundSettings_neoforge.play(SoundEvents.WOODEN_BUTTON_CLICK_ON, 1.0F);
        }
        if (animation == 0 && finishSound) {
            finishSound = false;
            // Once the animation reaches zero, a positive payout picks the pickup sound at pitch
            // 1.2, and anything else picks the lever click at 0.6.
            int payout = menu instanceof SlotMachineMenu_neoforge slot ? slot.payout() : menu instanceof RouletteMachineMenu_neoforge roulette ? roulette.payout()
                : menu instanceof DerbyMachineMenu_neoforge derby ? derby.payout() : ((BlackjackMachineMenu_neoforge) menu).payout();
            if (!(menu instanceof BlackjackMachineMenu_neoforge blackjack) || blackjack.state() == 3) {
                CasinoSoundSettings_neoforge.play(payout > 0 ? SoundEvents.EXPERIENCE_ORB_PICKUP : SoundEvents.LEVER_CLICK, payout > 0 ? 1.2F : 0.6F);
            }
        }
        if (menu instanceof BlackjackMachineMenu_neoforge hand) {
            int count = hand.playerCardCount() + hand.dealerCardCount();
            // Any change in the combined card count, up or down, plays a page turn; the next check
            // plays the result sound only on the tick the hand enters state 3.
            if (count != lastHandSize) CasinoSoundSettings_neoforge.play(SoundEvents.BOOK_PAGE_TURN, 1.0F);
            if (hand.state() == 3 && lastHandState != hand.state()) CasinoSoundSettings_neoforge.play(hand.payout() > 0 ? SoundEvents.EXPERIENCE_ORB_PICKUP : SoundEvents.LEVER_CLICK, hand.payout() > 0 ? 1.2F : 0.6F);
            lastHandSize = count;
            lastHandState = hand.state();
        }
        updateControls();
    }

    private void updateControls() {
        gameTab.selected(!rules); rulesTab.selected(rules);
        // States 1 and 2 count as a hand in progress, and during it the bet and choice controls,
        // play, manage and history are all disabled.
        boolean blackjackTurn = menu instanceof BlackjackMachineMenu_neoforge blackjack && (blackjack.state() == 1 || blackjack.state() == 2);
        for (CasinoButton_neoforge b : controls) { b.visible = !rules; b.active = animation == 0 && !blackjackTurn; }
        // Play also needs the menu to be ready and a balance that covers the current wager.
        play.visible = !rules; play.active = animation == 0 && !blackjackTurn && menu.ready() && balance() >= menu.wagerAmount();
        manage.visible = menu.canManage(); manage.active = history.active = !blackjackTurn;
        volume.setMessage(text("volume", CasinoSoundSettings_neoforge.volume()));
        // Collect appears only while the menu reports owed items.
        collect.visible = !rules && menu.owed() > 0;
        // The derby cast only runs when choices is non-empty, which init arranges only for
        // roulette and derby menus.
        for (int i = 0; i < choices.size(); i++) choices.get(i).selected(i == (menu instanceof RouletteMachineMenu_neoforge roulette
            ? roulette.selectedOption() : ((DerbyMachineMenu_neoforge) menu).selectedRacer()));
        // hit is assigned only in the blackjack branch of init, so non-null means a blackjack
        // menu.
        if (hit != null) {
            BlackjackMachineMenu_neoforge blackjack = (BlackjackMachineMenu_neoforge) menu;
            hit.visible = stand.visible = doubled.visible = !rules;
            // Hit and stand need state 1 and no animation; double also needs canDoubleDown.
            hit.active = stand.active = animation == 0 && blackjack.state() == 1;
            doubled.active = hit.active && blackjack.canDoubleDown();
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) {
        panel(g);
        if (rules) { drawRules(g); return; }
        // Roulette and derby use a 60 px board so the choice row at y 114 stays clear; slot and
        // blackjack get 82.
        board(g, 10, 52, 284, menu instanceof RouletteMachineMenu_neoforge || menu instanceof DerbyMachineMenu_neoforge ? 60 : 82);
        if (menu instanceof SlotMachineMenu_neoforge slot) drawSlots(g, slot, partial);
        else if (menu instanceof RouletteMachineMenu_neoforge roulette) drawRoulette(g, roulette, partial);
        else if (menu instanceof DerbyMachineMenu_neoforge derby) drawDerby(g, derby, partial);
        else drawBlackjack(g, (BlackjackMachineMenu_neoforge) menu, partial);
        // Once a blackjack hand has started (state not 0), the round's stake is shown instead of
        // the adjustable wager.
        int displayedStake = menu instanceof BlackjackMachineMenu_neoforge hand && hand.state() != 0 ? hand.roundStake() : menu.wagerAmount();
        line(g, text("bet", displayedStake), 44, 142, TEXT);
        int y = 192; g.renderItem(new ItemStack(currency()), leftPos + 12, topPos + y - 4);
        line(g, text("balance", balance()), 32, y, collect.visible ? 160 : 260, MUTED);
        // Status precedence, lowest to highest: the menu status, or no_items when the balance
        // can't cover the wager; then racer_disabled for a zero-weight derby pick; then the owed
        // amount.
        Component status = balance() < menu.wagerAmount() && menu.status() == 0 ? text("no_items") : text("status." + menu.status());
        if (menu instanceof DerbyMachineMenu_neoforge derby && derby.racerWeight(derby.selectedRacer()) == 0 && menu.status() == 0) status = text("racer_disabled");
        if (menu.owed() > 0) status = text("owed", menu.owed());
        line(g, status, 12, 212, menu.ready() ? GREEN : GOLD);
        // Blackjack draws its own result line with the payout on the table.
        if (!(menu instanceof BlackjackMachineMenu_neoforge)) line(g, result(), 12, 172, TEXT);
    }

    /**
     * Only called for slot, roulette and derby; the last branch casts to the derby menu.
     */
    private Component result() {
        int result; int payout;
        if (menu instanceof SlotMachineMenu_neoforge slot) { result = slot.result(); payout = slot.payout(); }
        else if (menu instanceof RouletteMachineMenu_neoforge roulette) { result = roulette.result(); payout = roulette.payout(); }
        else { DerbyMachineMenu_neoforge derby = (DerbyMachineMenu_neoforge) menu; result = derby.result(); payout = derby.payout(); }
        if (animation > 0) return text("playing");
        if (result == 0) return text("choose_bet");
        // Net is measured against the current wager: payout 30 on wager 10 shows +20, and payout 0
        // shows -10. Positive values get an explicit plus sign.
        int net = payout - menu.wagerAmount();
        return text("net_result", payout, net > 0 ? "+" + net : "" + net);
    }

    private void drawSlots(GuiGraphics g, SlotMachineMenu_neoforge slots, float partial) {
        for (int i = 0; i < 3; i++) {
            int x = leftPos + 23 + i * 88;
            // Each reel is 82 px wide at x offsets 23, 111 and 199; passing elapsed + partial lets
            // the reels move smoothly between ticks.
            CasinoVisuals_neoforge.reel(g, slots.reel(i), i, menu.presentationElapsedTicks() + partial, menu.presentationDurationTicks(), x, topPos + 59, 82, 65);
        }
    }

    private void drawRoulette(GuiGraphics g, RouletteMachineMenu_neoforge roulette, float partial) {
        // t is the elapsed fraction clamped to [0, 1], or 1 when idle, so the wheel rests on the
        // result.
        int cx = leftPos + 49, cy = topPos + 82, r = 25; double t = animation > 0 ? Math.max(0.0, Math.min(1.0, (menu.presentationElapsedTicks() + partial) / Math.max(1.0, menu.presentationDurationTicks()))) : 1;
        // Lands on the centre of the winning segment after five eased-out turns.
        double target = -roulette.winningSegment() * Math.PI * 2 / 19.0 - Math.PI / 2 - Math.PI / 19; double rotation = target - Math.PI * 10 * Math.pow(1 - t, 3);
        WHEEL.draw(cx, cy, rotation, g::fill);
        // A small gold marker is drawn just above the wheel's top edge at radius 25.
        g.fill(cx - 2, cy - r - 2, cx + 3, cy - r + 3, GOLD);
        line(g, text("selected", RouletteMachineMenu_neoforge.OPTIONS[roulette.selectedOption()].name()), 88, 62, TEXT);
        int multiplier = RouletteMachineMenu_neoforge.OPTIONS[roulette.selectedOption()].multiplier();
        // At 100 percent the plain multiplier is shown; otherwise configuredReturn turns wager ×
        // multiplier into an item count.
        line(g, menu.payoutPercent() == 100 ? text("return", multiplier) : text("return_items", configuredReturn(menu.wagerAmount() * multiplier)), 88, 78, GOLD);
        // Result 1 or 2 counts as a finished spin and names the winning option; any other result
        // prompts for a bet.
        boolean landed = roulette.result() == 2 || roulette.result() == 1;
        line(g, animation > 0 ? text("playing") : landed ? text("landed", RouletteMachineMenu_neoforge.OPTIONS[roulette.winningOption()].name()) : text("choose_bet"), 88, 96, MUTED);
    }

    private void drawDerby(GuiGraphics g, DerbyMachineMenu_neoforge derby, float partial) {
        for (int i = 0; i < 4; i++) {
            int y = topPos + 54 + i * 14; g.fill(leftPos + 16, y + 7, leftPos + 286, y + 8, -0x9D8A99);
            // Only the winner reaches the finish line; the others stop short
            // by their place, and a wave makes the lead change along the way.
            float progress = sequence == 0 ? 0 : animation == 0 ? 1 : (menu.presentationElapsedTicks() + partial) / Math.max(1, menu.presentationDurationTicks());
            // Place counts positions after the winner, wrapping around: with winner 2, racer 3 is
            // place 1 and racer 1 is place 3.
            int place = Math.floorMod(i - derby.winner(), 4);
            // Places 1, 2 and 3 stop at 0.925, 0.89 and 0.855 of the track.
            float finish = place == 0 ? 1 : 0.96F - place * 0.035F;
            // The sin(progress·π) factor makes the wave zero at the start and the end; the i·1.7
            // and sequence terms vary the phase per racer and per race.
            float wave = (float) Math.sin(progress * Math.PI * 3 + i * 1.7 + sequence) * 0.14F * (float) Math.sin(progress * Math.PI);
            progress = Math.max(0, Math.min(finish, progress * finish + wave));
            // Progress maps onto 236 px starting at x 29, so the winner ends at 265.
            int x = leftPos + 29 + (int) (progress * 236);
            g.pose().pushPose(); g.pose().translate(x, y - 1, 0); g.pose().scale(0.8F, 0.8F, 1); g.renderItem(new ItemStack(DerbyMachineMenu_neoforge.RACERS[i].item()), 0, 0); g.pose().popPose();
            g.drawString(font, "" + (i + 1), leftPos + 16, y, i == derby.selectedRacer() ? GOLD : MUTED, false);
        }
    }

    private void drawBlackjack(GuiGraphics g, BlackjackMachineMenu_neoforge blackjack, float partial) {
        line(g, text("dealer", blackjack.dealerTotal()), 16, 56, MUTED); line(g, text("you", blackjack.playerTotal()), 16, 94, TEXT);
        // Cards fade in over the first 10 elapsed ticks of an animation.
        float reveal = animation > 0 ? CasinoVisuals_neoforge.clamp((menu.presentationElapsedTicks() + partial) / 10) : 1;
        // Spacing shrinks to keep a row within 246 px: up to 9 cards use 26 px, and 12 cards use
        // 246/12 = 20.
        int dealerStep = Math.min(26, 246 / Math.max(1, blackjack.dealerCardCount()));
        int playerStep = Math.min(26, 246 / Math.max(1, blackjack.playerCardCount()));
        for (int i = 0; i < blackjack.dealerCardCount(); i++) CasinoVisuals_neoforge.card(g, font, blackjack.dealerCard(i), leftPos + 16 + i * dealerStep, topPos + 67, 25, 26, reveal);
        // Face-down dealer card while the player is still acting.
        if (blackjack.state() == 1) card(g, -1, 40, 68);
        // Player card i starts revealing 0.12 later than the card before it, giving a staggered
        // deal.
        for (int i = 0; i < blackjack.playerCardCount(); i++) CasinoVisuals_neoforge.card(g, font, blackjack.playerCard(i), leftPos + 16 + i * playerStep, topPos + 105, 25, 26, animation == 0 ? 1 : CasinoVisuals_neoforge.clamp(reveal - i * 0.12F));
        if (blackjack.state() == 3) {
            // Net is measured against the round stake, so payout 0 on stake 10 gives -10 in red; a
            // zero net is muted on the net line and gold on the result line.
            int net = blackjack.payout() - blackjack.roundStake();
            line(g, text("returned", blackjack.payout()), 176, 138, TEXT);
            line(g, text("ore_net", net > 0 ? "+" + net : "" + net), 176, 150, net > 0 ? GREEN : net < 0 ? RED : MUTED);
            line(g, text("blackjack_result." + blackjack.result(), blackjack.payout()), 134, 56, 154, net > 0 ? GREEN : net < 0 ? RED : GOLD);
        }
    }

    /**
     * Draws a fully revealed card at panel-relative coordinates; it is used for the face-down
     * dealer card.
     */
    private void card(GuiGraphics g, int card, int x, int y) { CasinoVisuals_neoforge.card(g, font, card, leftPos + x, topPos + y, 25, 26, 1); }

    /**
     * Applies the menu's payout percent, through CasinoRuleSet_neoforge.payout, to a gross return
     * for the current wager.
     */
    private int configuredReturn(int gross) { return CasinoRuleSet_neoforge.payout(gross, menu.wagerAmount(), menu.payoutPercent()); }

    private void drawRules(GuiGraphics g) {
        List<Component> lines = new ArrayList<>(); lines.add(text("rules_returns"));
        // Any percent other than 100 switches every table from multipliers to item counts taken
        // from the menu.
        boolean custom = menu.payoutPercent() != 100;
        if (custom) lines.add(text("configured_profit", menu.payoutPercent()));
        if (menu instanceof SlotMachineMenu_neoforge slot) {
            lines.add(custom ? text("pair_items", slot.pairPayout()) : text("pair"));
            for (int i = 0; i < SlotMachineMenu_neoforge.SYMBOLS.length; i++) {
                SlotMachineMenu_neoforge.Symbol_neoforge symbol = SlotMachineMenu_neoforge.SYMBOLS[i];
                lines.add(custom ? text("triple_items", symbol.name(), slot.payoutForSymbol(i)) : text("triple", symbol.name(), symbol.multiplier()));
            }
            lines.add(text("win_scale", slot.winChanceScalePercent()));
        } else if (menu instanceof RouletteMachineMenu_neoforge roulette) {
            for (int i = 0; i < 3; i++) {
                RouletteMachineMenu_neoforge.Option_neoforge option = RouletteMachineMenu_neoforge.OPTIONS[i];
                // Chances are formatted with Locale.ROOT, so the one-decimal figure always uses a
                // period.
                lines.add(text(custom ? "chance_return_items" : "chance_return", option.name(), String.format(Locale.ROOT, "%.1f", roulette.optionChancePercent(i)),
                    custom ? configuredReturn(menu.wagerAmount() * option.multiplier()) : option.multiplier()));
            }
        } else if (menu instanceof DerbyMachineMenu_neoforge derby) {
            for (int i = 0; i < DerbyMachineMenu_neoforge.RACERS.length; i++) {
                DerbyMachineMenu_neoforge.Racer_neoforge racer = DerbyMachineMenu_neoforge.RACERS[i];
                // Racers with weight 0 are listed as unavailable instead of with a chance.
                lines.add(derby.racerWeight(i) == 0 ? text("racer_unavailable", racer.name())
                    : text(custom ? "chance_return_items" : "chance_return", racer.name(), String.format(Locale.ROOT, "%.1f", derby.racerChancePercent(i)),
                        custom ? derby.payoutForRacer(i) : racer.multiplier()));
            }
        } else {
            int wager = menu.wagerAmount();
            // With a custom percent, wager × 5 / 2 and wager × 2 are converted, so wager 10 gives
            // gross 25 and 20; integer division turns wager 3 into 7.
            lines.add(text("blackjack_rules.0")); lines.add(custom ? text("blackjack_return_items", configuredReturn(wager * 5 / 2), configuredReturn(wager * 2), wager) : text("blackjack_rules.1"));
            lines.add(text("blackjack_rules.2")); lines.add(text("blackjack_rules.3"));
        }
        rules(g, lines);
    }
}
