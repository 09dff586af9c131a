/*
 * Shows a read-only live view of another player's casino round, with a tab for the round's rules.
 * init builds the tab, volume and leave buttons and records the menu's current sequence and phase.
 * containerTick plays a sound whenever either value changes and refreshes the button labels.
 * renderBg draws either the rules text or a board chosen by menu.gameKind(). Each per-game helper
 * reads its own layout of menu.value(i) slots, and a shared progress bar and status line follow
 * from the elapsed and duration ticks.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.CasinoSpectatorMenu_neoforge;
import com.obvarex.orecasino.menu.DerbyMachineMenu_neoforge;
import com.obvarex.orecasino.menu.RouletteMachineMenu_neoforge;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class CasinoSpectatorScreen_neoforge extends CasinoPanelScreen_neoforge<CasinoSpectatorMenu_neoforge> {
    /**
     * Built once and shared by every instance; roulette only rotates it each frame.
     */
    private static final RouletteWheelRaster_neoforge WHEEL = RouletteWheelRaster_neoforge.spectator(
            RouletteMachineMenu_neoforge.SEGMENTS);

    private CasinoButton_neoforge watchTab;
    private CasinoButton_neoforge rulesTab;
    private CasinoButton_neoforge sound;
    /**
     * Switches renderBg between the rules text and the live board; update mirrors it onto the two
     * tab highlights.
     */
    private boolean showingRules;
    /**
     * lastSequence and lastPhase hold the last values seen, so a sound plays only on a change;
     * init seeds them so opening mid-round makes no sound.
     */
    private int lastSequence;
    private int lastPhase;

    public CasinoSpectatorScreen_neoforge(CasinoSpectatorMenu_neoforge menu,
                                          Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        super.init();
        // The buttons sit in one row at y 28 with 4 px gaps: 12+52=64, then 68+52=120, then
        // 124+78=202, then 206.
        watchTab = button(12, 28, 52, text("ui.watch"), () -> {
            showingRules = false;
            update();
        }).navigation();
        rulesTab = button(68, 28, 52, text("rules"), () -> {
            showingRules = true;
            update();
        }).navigation();
        sound = button(124, 28, 78, text("volume", CasinoSoundSettings_neoforge.volume()), () -> {
            CasinoSoundSettings_neoforge.cycle();
            update();
        }).navigation();
        // Has no navigation() call, unlike the three buttons above, and simply closes the screen.
        button(206, 28, 86, text("ui.leave_view"), this::onClose);
        lastSequence = menu.sequence();
        lastPhase = menu.phase();
        // Must run after the buttons exist, because update dereferences all three fields.
        update();
    }

    /**
     * Runs after every click and every tick, so the volume label also follows volume changes made
     * elsewhere.
     */
    private void update() {
        watchTab.selected(!showingRules);
        rulesTab.selected(showingRules);
        sound.setMessage(text("volume", CasinoSoundSettings_neoforge.volume()));
    }

    @Override
    public void containerTick() {
        super.containerTick();
        // A sequence change and a phase change are checked separately, so both sounds can play in
        // the same tick.
        if (lastSequence != menu.sequence()) {
            lastSequence = menu.sequence();
            CasinoSoundSettings_neoforge.play(SoundEvents.LEVER_CLICK, 0.8F);
        }
        if (lastPhase != menu.phase()) {
            lastPhase = menu.phase();
            CasinoSoundSettings_neoforge.play(SoundEvents.BOOK_PAGE_TURN, 1.0F);
        }
        update();
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) {
        panel(g);
        if (showingRules) {
            rules(g, List.of(text("ui.watch_rules"),
                    text("ui.watch_rules." + menu.gameKind()), text("ui.watch_privacy")));
            return;
        }
        // Falls back to a generic player label when there is no level or the entity is not loaded
        // on this client.
        Entity entity = minecraft.level == null ? null : minecraft.level.getEntity(menu.playerEntityId());
        Component player = entity == null ? text("ui.table_player") : entity.getDisplayName();
        boolean ended = menu.sessionEnded();
        line(g, text(ended ? "ui.watch_finished" : "ui.watching", player),
                12, 57, 280, TEXT);
        line(g, text("ui.read_only"), 12, 70, 280, MUTED);
        board(g, 10, 83, 284, 114);
        // Adds the partial tick only while the session runs, so the animation interpolates between
        // ticks and freezes once ended.
        float elapsed = menu.elapsedTicks() + (ended ? 0.0F : partial);
        // A zero duration never counts as moving, so every helper then draws its final state.
        boolean moving = menu.durationTicks() > 0 && menu.elapsedTicks() < menu.durationTicks();

        // Kinds 1 to 9 each have a board; any other value shows the waiting text.
        switch (menu.gameKind()) {
            case 1 -> slots(g, elapsed);
            case 2 -> blackjack(g);
            case 3 -> roulette(g, elapsed, moving);
            case 4 -> derby(g, elapsed, moving);
            case 5 -> ore(g);
            case 6 -> dice(g, elapsed, moving);
            case 7 -> baccarat(g, elapsed, moving);
            case 8 -> poker(g, elapsed, moving);
            case 9 -> treasure(g, elapsed, moving);
            default -> line(g, text("ui.waiting_round"), 24, 134, GOLD);
        }
        if (moving && !ended) {
            // With duration 40 and elapsed 10 the bar fills 0.25 × 280 = 70 px; the max(1, …)
            // guards the division.
            int fill = Math.round(280 * CasinoVisuals_neoforge.clamp(
                    elapsed / Math.max(1, menu.durationTicks())));
            g.fill(leftPos + 12, topPos + 201, leftPos + 292, topPos + 203, 0xFF151C16);
            g.fill(leftPos + 12, topPos + 201, leftPos + 12 + fill, topPos + 203, GOLD);
        }
        // A finished session only keeps its status line once a result is in
        if (ended && (moving || menu.result() == 0)) {
            return;
        }
        // Shows "playing" while moving, the waiting text while result is 0, and otherwise the
        // public wager and payout.
        line(g, moving ? text("playing")
                : menu.result() == 0
                ? text("ui.waiting_round")
                : text("ui.public_result", menu.wagerAmount(), menu.payout()), 12, 212, 280,
                GOLD);
    }

    /**
     * Three reels spaced 88 px apart, each landing on menu.value(i).
     */
    private void slots(GuiGraphics g, float elapsed) {
        for (int i = 0; i < 3; i++) {
            CasinoVisuals_neoforge.reel(g, menu.value(i), i, elapsed, menu.durationTicks(),
                    leftPos + 23 + i * 88, topPos + 96, 82, 87);
        }
    }

    /**
     * Slot layout: value(0) and value(1) are the player and dealer card counts, value(2) and
     * value(3) their totals, player cards start at slot 4 and dealer cards at slot 15.
     */
    private void blackjack(GuiGraphics g) {
        line(g, text("dealer", menu.value(3)), 18, 90, MUTED);
        line(g, text("ui.baccarat.player_total", menu.value(2)), 18, 143, TEXT);
        // Clamping the counts to 0..11 keeps player card reads in slots 4..14 and dealer reads in
        // 15..25.
        int pc = Math.max(0, Math.min(11, menu.value(0)));
        int dc = Math.max(0, Math.min(11, menu.value(1)));
        for (int i = 0; i < dc; i++) {
            // Spacing is min(27, 246/count), so 5 cards sit 27 px apart and 11 cards overlap at 22
            // px.
            CasinoVisuals_neoforge.card(g, font, menu.value(15 + i),
                    leftPos + 18 + i * Math.min(27, 246 / Math.max(1, dc)), topPos + 103,
                    25, 33, 1F);
        }
        // Face-down dealer card while the hand is still in play
        if (menu.phase() == 1) {
            CasinoVisuals_neoforge.card(g, font, -1, leftPos + 47, topPos + 103, 25, 33, 1F);
        }
        for (int i = 0; i < pc; i++) {
            CasinoVisuals_neoforge.card(g, font, menu.value(4 + i),
                    leftPos + 18 + i * Math.min(27, 246 / Math.max(1, pc)), topPos + 155,
                    25, 33, 1F);
        }
    }

    private void roulette(GuiGraphics g, float elapsed, boolean moving) {
        int cx = leftPos + 73;
        int cy = topPos + 140;
        int r = 44;
        // floorMod keeps the segment in 0..18 even for negative values.
        int segment = Math.floorMod(menu.value(0), 19);
        // t runs 0 to 1 over the spin and stays at 1 once stopped.
        double t = moving
                ? CasinoVisuals_neoforge.clamp(elapsed / Math.max(1, menu.durationTicks())) : 1.0D;
        // Spins five extra turns and eases out onto the landed segment under the pointer
        double rotation = -segment * Math.PI * 2D / 19D
                - Math.PI / 2D - 0.16534698176788384D - 10.0D * Math.PI * Math.pow(1D - t, 3D);
        WHEEL.draw(cx, cy, rotation, g::fill);
        // A small marker straddles the rim at radius 44 above the centre.
        g.fill(cx - 2, cy - r - 3, cx + 3, cy - r + 3, GOLD);
        line(g, text("selected", RouletteMachineMenu_neoforge.OPTIONS[
                Math.floorMod(menu.selection(), 3)].name()),
                135, 113, 150, TEXT);
        // Result 1 or 2 counts as landed; the landed name maps the segment through SEGMENTS to an
        // OPTIONS index.
        boolean landed = menu.result() == 2
                || menu.result() == 1;
        if (!moving && landed) {
            line(g, text("landed", RouletteMachineMenu_neoforge.OPTIONS[
                            RouletteMachineMenu_neoforge.SEGMENTS[segment]].name()), 135, 139, 150,
                    GOLD);
        }
    }

    private void derby(GuiGraphics g, float elapsed, boolean moving) {
        // Before any sequence the racers stay at the start; after the race they sit at their
        // finish points.
        float t = menu.sequence() == 0 ? 0F
                : moving ? CasinoVisuals_neoforge.clamp(
                elapsed / Math.max(1, menu.durationTicks())) : 1F;
        for (int i = 0; i < 4; ++i) {
            int y = topPos + 95 + i * 23;
            // Lane value(0) gets place 0 and reaches 1.0; places 1 to 3 stop at 0.925, 0.89 and
            // 0.855.
            int place = Math.floorMod(i - menu.value(0), 4);
            float finish = place == 0 ? 1F : 0.96F - place * 0.035F;
            // The sin(tπ) factor is zero at both ends, so the wobble never changes the start or
            // finish positions; the sequence shifts its phase per round.
            float wave = (float) Math.sin(t * Math.PI * 3D + i * 1.7D + menu.sequence())
                    * 0.14F * (float) Math.sin(t * Math.PI);
            // Progress is clamped to 0..finish and mapped onto 235 px, from x+31 to x+266.
            int x = leftPos + 31 + Math.round(Math.max(0F, Math.min(finish, t * finish + wave)) * 235F);
            g.fill(leftPos + 18, y + 16, leftPos + 284, y + 17, 0xFF54735A);
            g.drawString(font, "" + (i + 1), leftPos + 17, y + 4,
                    i == menu.selection() ? GOLD : MUTED, false);
            g.renderItem(new ItemStack(DerbyMachineMenu_neoforge.RACERS[i].item()), x, y);
        }
    }

    private void ore(GuiGraphics g) {
        // Bit i of each mask belongs to tile i of the 4x4 board
        int revealed = menu.value(0);
        int board = menu.value(1);
        // From phase 2 on, every tile is shown whatever the revealed mask says.
        boolean ended = menu.phase() >= 2;
        for (int i = 0; i < 16; ++i) {
            // Tile i sits at column i % 4 and row i / 4 on a 24 px pitch, so tile 6 is column 2,
            // row 1.
            int x = leftPos + 22 + i % 4 * 24;
            int y = topPos + 92 + i / 4 * 24;
            g.fill(x, y, x + 21, y + 21, 0xFF9B7950);
            g.fill(x + 1, y + 1, x + 20, y + 20, 0xFF3B3328);
            if ((revealed & 1 << i) == 0 && !ended) {
                g.drawCenteredString(font, "?", x + 11, y + 6, MUTED);
            } else {
                g.renderItem(new ItemStack((board & 1 << i) != 0
                        ? Items.TNT : Items.EMERALD), x + 3, y + 3);
            }
        }
        // value(3) is the TNT count, value(2) the return, and the revealed count is the number of
        // set bits.
        line(g, text("tnt_count", menu.value(3)), 139,
                106, 147, GOLD);
        line(g, text("ore_return", menu.value(2)),
                139, 131, 147, GREEN);
        line(g, text("ui.ore.revealed", Integer.bitCount(revealed)), 139, 156, 147,
                MUTED);
    }

    private void dice(GuiGraphics g, float elapsed, boolean moving) {
        line(g, text("ui.dice.table"), 20, 92, GOLD);
        for (int i = 0; i < 2; i++) {
            // While rolling, faces cycle from elapsed × 1.7; at elapsed 10, die 0 shows 17 mod 6 +
            // 1 = 6 and die 1 shows 20 mod 6 + 1 = 3.
            CasinoVisuals_neoforge.die(g, moving
                            ? Math.floorMod((int) (elapsed * 1.7) + i * 3, 6) + 1
                            : menu.value(i), leftPos + 80 + i * 76, topPos + 120, 40,
                    moving);
        }
        line(g, text("ui.dice.total",
                        moving ? "—" : menu.value(2)),
                104, 176, 130, TEXT);
    }

    private void baccarat(GuiGraphics g, float elapsed, boolean moving) {
        line(g, text("ui.baccarat.player_total",
                        menu.value(2)), 21, 94,
                126, GOLD);
        line(g, text("ui.baccarat.banker_total",
                        menu.value(3)), 165, 94,
                126, GOLD);
        // Cards flip in deal order, alternating player and banker
        for (int side = 0; side < 2; ++side)
            for (int i = 0; i < Math.min(3,
                    menu.value(side)); ++i) {
                // Player cards flip at ticks 8, 24 and 40 and banker cards at 16 and 32; the
                // banker's third card comes at 48 if the player drew three, else at 40. Each flip
                // takes 6 ticks.
                int dealtAt = side == 0 ? (i * 2 + 1) * 8
                        : i < 2 ? (i * 2 + 2) * 8
                        : menu.value(0) == 3 ? 48 : 40;
                // Player cards are in slots 4..6 and banker cards in 7..9, with counts from
                // value(0) and value(1) capped at 3.
                CasinoVisuals_neoforge.card(g, font, menu.value(
                                4 + side * 3 + i),
                        leftPos + 21 + side * 144 + i * 36, topPos + 116, 29, 50,
                        moving ? CasinoVisuals_neoforge.clamp((elapsed - dealtAt) / 6F) : 1F);
            }
    }

    private void treasure(GuiGraphics g, float elapsed, boolean moving) {
        line(g, text("ui.treasure.table"), 20, 94, GOLD);
        // selection is the chosen chest and value(0) the revealed one.
        CasinoVisuals_neoforge.treasureChests(g, font, leftPos + 54, topPos + 125, 82,
                menu.selection(), menu.value(0), elapsed,
                menu.durationTicks(), moving);
    }

    private void poker(GuiGraphics g, float elapsed, boolean moving) {
        // Bit i of value(5) marks card i as held; held cards stay face up, while card i of the
        // others flips between ticks 4(i+1) and 4(i+1)+5.
        int held = menu.value(5);
        for (int i = 0; i < 5; i++) {
            CasinoVisuals_neoforge.card(g, font, menu.value(i), leftPos + 18 + i * 56, topPos + 102,
                    40, 65, moving && (held & 1 << i) == 0
                            ? CasinoVisuals_neoforge.clamp((elapsed - (i + 1) * 4) / 5F) : 1F);
            if ((held & 1 << i) != 0) {
                line(g, text("ui.held"), 20 + i * 56, 176, 50, GOLD);
            }
        }
    }
}
