/*
 * Draws a betting board and race track for a DerbyMachineMenu_neoforge, and plays a client-side
 * race animation whose outcome it reads from the menu. Buttons and clicks on payout rows only send
 * button ids through handleInventoryButtonClick. Balance, wager, selected racer, winner, result
 * and race counter are all read back from the menu. containerTick counts raceTicks down from
 * RACE_DURATION to zero; that countdown gates input, times the sounds and feeds displayedProgress,
 * which places each cart when rendering. visibleBalance and lastResult hold what the screen last
 * showed, so balance and result feedback change only when the animation ends.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.DerbyMachineMenu_neoforge;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class DerbyMachineScreen_neoforge extends AbstractContainerScreen<DerbyMachineMenu_neoforge> {
    /**
     * Length of one race animation in ticks. The first COUNTDOWN_TICKS (28) are the start
     * countdown, which leaves 104 ticks of running, so 104 recurs below as the moment carts start
     * moving.
     */
    private static final int RACE_DURATION = 132;
    private static final int COUNTDOWN_TICKS = 28;
    private static final int PANEL = 0xf0342319;
    private static final int PANEL_LIGHT = 0xff654329;
    private static final int BORDER = 0xff9b683a;
    private static final int GOLD = 0xffffd45a;
    private static final int COPPER = 0xffe8844a;
    private static final int TEXT = 0xfffff5de;
    private static final int MUTED = 0xffd8c6a6;
    private static final int GRASS = 0xff4c8b45;
    private static final int GRASS_DARK = 0xff326538;

    private final List<CasinoButton_neoforge> controls = new ArrayList<>();
    private CasinoButton_neoforge raceButton;
    /**
     * Last race counter seen from the menu; a different value restarts the animation.
     */
    private int lastRaceSequence;
    private int lastResult = 0;
    /**
     * Ticks left in the current animation, counting down from RACE_DURATION. While it is above
     * zero, input is disabled and carts are drawn mid-race.
     */
    private int raceTicks;
    private int screenTicks;
    /**
     * Balance shown on the board. It is -1 until first read from the menu, and it stays frozen
     * during a race so the payout shows only when the carts finish.
     */
    private int visibleBalance = -1;
    /**
     * Remaining confetti ticks after a win; set to 60 and counted down in containerTick.
     */
    private int celebrationTicks;

    public DerbyMachineScreen_neoforge(DerbyMachineMenu_neoforge menu, Inventory inventory, Component title) {
        super(menu, inventory, title); imageWidth = 372; imageHeight = 238;
        // Pushes the inventory label far below the 238-pixel-high image.
        this.inventoryLabelY = 1000;
    }

    @Override
    protected void init() {
        super.init();
        // init runs again when the window is resized, so the list is cleared before buttons are
        // rebuilt at the new leftPos/topPos.
        controls.clear();
        int x = leftPos;
        int y = topPos;
        // Ids 0 to 5 are arrow pairs at the left and right edges of the bet panel, level with the
        // wager item, bet amount and chosen-racer rows drawn in drawCasinoBoard. What each id
        // changes is decided by the menu receiving it.
        control(new CasinoButton_neoforge(x + 12, y + 149, 20, 18, Component.literal("<"),
                () -> sendButton(0, false)));
        control(new CasinoButton_neoforge(x + 196, y + 149, 20, 18, Component.literal(">"),
                () -> sendButton(1, false)));
        control(new CasinoButton_neoforge(x + 12, y + 176, 20, 18, Component.literal("-"),
                () -> sendButton(2, false)));
        control(new CasinoButton_neoforge(x + 196, y + 176, 20, 18, Component.literal("+"),
                () -> sendButton(3, false)));
        control(new CasinoButton_neoforge(x + 12, y + 197, 20, 18, Component.literal("<"),
                () -> sendButton(4, false)));
        control(new CasinoButton_neoforge(x + 196, y + 197, 20, 18, Component.literal(">"),
                () -> sendButton(5, false)));
        // Id 6 is the only call with starting=true, so it alone can start the local animation.
        raceButton = control(new CasinoButton_neoforge(x + 69, y + 218, 90, 18,
                Component.translatable("gui.ore_casino.race"), () ->
                sendButton(6, true)));
        visibleBalance = menu.balance();
        playSound(SoundEvents.VAULT_OPEN_SHUTTER, 0.45F, 1.2F);
    }

    private CasinoButton_neoforge control(CasinoButton_neoforge button) {
        controls.add(button);
        // Each button is tracked in controls so containerTick can enable or disable it, and it is
        // also added as a widget so it is drawn and receives clicks.
        return addRenderableWidget(button);
    }

    private void sendButton(int buttonId, boolean starting) {
        // Clicks during a running animation are dropped, so bet or racer changes cannot be sent
        // mid-race.
        if (minecraft == null || minecraft.gameMode == null || raceTicks > 0) return;
        // The animation starts locally only when the known balance covers the wager: balance 10
        // and wager 4 starts it, balance 3 does not. The id is still sent in both cases, and any
        // result change is picked up in containerTick.
        if (starting && menu.balance() >= menu.wagerAmount()) {
            visibleBalance = menu.balance();
            raceTicks = RACE_DURATION;
            playSound(SoundEvents.LEVER_CLICK, 0.8F, 0.78F);
        }
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, buttonId);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The x range 240 to 366, the 38-pixel pitch and the 33-pixel row height match the payout
        // rows that drawPayouts draws from x + 234, so a click on a row selects that racer. Row
        // clicks are ignored while racing.
        if (raceTicks <= 0 && mouseX >= leftPos + 240 && mouseX < leftPos + 366) {
            for (int i = 0; i < DerbyMachineMenu_neoforge.RACERS.length; i++) {
                int rowY = topPos + 49 + i * 38;
                if (mouseY >= rowY && mouseY < rowY + 33) {
                    if (minecraft != null && minecraft.gameMode != null) {
                        // Racer selection buttons start at id 10
                        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 10 + i);
                        playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.5F, 1.1F);
                    }
                    // The click is consumed even when it could not be sent, so it never reaches
                    // widgets underneath.
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        screenTicks++;
        if (celebrationTicks > 0) celebrationTicks--;
        if (visibleBalance < 0) visibleBalance = menu.balance();

        int sequence = menu.raceSequence();
        // Any change in the menu's race counter restarts the animation at full length, not just a
        // local click, even if sendButton already set it.
        if (sequence != lastRaceSequence) {
            lastRaceSequence = sequence;
            raceTicks = RACE_DURATION;
        } else if (raceTicks > 0) {
            // Countdown beeps come at elapsed ticks 8, 16 and 24, with pitch rising 0.2 each time:
            // 0.72, 0.92, 1.12. Tick 104 (elapsed 28) marks the end of the countdown.
            if (raceTicks == 124
                    || raceTicks == 116
                    || raceTicks == 108) {
                playSound(SoundEvents.NOTE_BLOCK_PLING.value(), 0.55F,
                        0.72F + (124 - raceTicks) * 0.025F);
            } else if (raceTicks == 104) {
                playSound(SoundEvents.LEVER_CLICK, 0.85F, 1.35F);
            }
            // Fires every seventh tick, with pitch climbing 0.0035 per elapsed tick, from 0.76 at
            // the start to about 1.20 at raceTicks 7.
            if (raceTicks % 7 == 0) {
                playSound(SoundEvents.NOTE_BLOCK_HAT.value(), 0.20F,
                        0.76F + (RACE_DURATION - raceTicks) * 0.0035F);
            }
            // Three cues at elapsed 54, 84 and 110, with pitches about 1.12, 1.30 and 1.46.
            if (raceTicks == 78
                    || raceTicks == 48
                    || raceTicks == 22) {
                playSound(SoundEvents.NOTE_BLOCK_PLING.value(), 0.42F,
                        0.80F + (RACE_DURATION - raceTicks) * 0.006F);
            }
            // Decrementing after the sound checks means those checks see values 132 down to 1.
            raceTicks--;
            // On the last tick the frozen balance is released and the result is read. A win (2)
            // also starts 60 ticks of confetti. Storing lastResult keeps the idle branch from
            // reacting to the same result again.
            if (raceTicks == 0) {
                visibleBalance = menu.balance();
                playResultSound(menu.result());
                celebrationTicks = menu.result() == 2 ? 60 : 0;
                lastResult = menu.result();
            }
        } else if (menu.result() != lastResult) {
            if (menu.result() == 3) {
                playSound(SoundEvents.VAULT_INSERT_ITEM_FAIL, 0.65F, 1.0F);
            }
            visibleBalance = menu.balance();
            lastResult = menu.result();
        } else {
            // While idle, the shown balance follows the menu every tick.
            visibleBalance = menu.balance();
        }

        boolean canUse = raceTicks <= 0;
        for (CasinoButton_neoforge control : controls) control.active = canUse;
        if (raceButton != null) raceButton.active = canUse;
    }

    private void playResultSound(int result) {
        if (result == 2) {
            playSound(SoundEvents.PLAYER_LEVELUP, 0.95F, 1.12F);
        } else if (result == 1) {
            playSound(SoundEvents.DISPENSER_FAIL, 0.55F, 0.95F);
        }
    }

    /**
     * Sounds play on the local player only and are skipped while no player exists.
     */
    private void playSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        if (minecraft != null && minecraft.player != null) minecraft.player.playSound(sound, volume, pitch);
    }

    @Override
    public void render(net.minecraft.client.gui.GuiGraphics graphics, int mouseX, int mouseY,
            float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Offsets are relative to leftPos/topPos inside the 372 by 238 image: a 228-wide bet panel on
     * the left and a 138-wide payout panel from x + 234.
     */
    private void drawCasinoBoard(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = leftPos;
        int y = topPos;
        panel(graphics, x, y, 228, imageHeight);
        panel(graphics, x + 234, y, 138, imageHeight);

        graphics.fill(x + 8, y + 8, x + 220, y + 30, PANEL_LIGHT);
        graphics.fill(x + 10, y + 10, x + 218, y + 11, 0xffb789e3);
        graphics.fill(x + 8, y + 28, x + 220, y + 31, COPPER);
        graphics.drawString(font, title, x + 15, y + 15, TEXT, false);

        drawBulbs(graphics, x + 13, y + 34, 202);
        drawTrack(graphics, x + 15, y + 40, 198, partialTick);
        drawResult(graphics, x + 114, y + 136);
        graphics.fill(x + 35, y + 147, x + 193, y + 216, 0xb01f1711);
        graphics.fill(x + 36, y + 148, x + 192, y + 149, BORDER);
        // A one-item stack is built each frame only to draw the wager item's icon.
        ItemStack itemStack = new ItemStack(menu.wagerItem());
        graphics.renderItem(itemStack, x + 42, y + 150);
        graphics.renderItemDecorations(font, itemStack, x + 42, y + 150);
        graphics.drawCenteredString(font, Component.translatable(menu.wagerItem().getDescriptionId()),
                x + 114, y + 153, TEXT);
        // Math.max shows the -1 placeholder as 0.
        graphics.drawCenteredString(font, Component.translatable("gui.ore_casino.balance", Math.max(0, visibleBalance)),
                x + 114, y + 165, MUTED);
        graphics.drawCenteredString(font, Component.translatable("gui.ore_casino.bet", menu.wagerAmount()),
                x + 114, y + 181, GOLD);
        // Relies on selectedRacer being a valid index into RACERS.
        DerbyMachineMenu_neoforge.Racer_neoforge selected = DerbyMachineMenu_neoforge.RACERS[menu.selectedRacer()];
        graphics.drawCenteredString(font, Component.translatable("gui.ore_casino.bet_on", selected.name()),
                x + 114, y + 202, selected.color());

        drawPayouts(graphics, x + 234, y, mouseX, mouseY);
        // Drawn last so the confetti sits over the rest of the board.
        drawConfetti(graphics, x, y);
    }

    private void drawTrack(GuiGraphics graphics, int x, int y, int width, float partialTick) {
        // Lanes are 23 px apart and 21 px tall. The dark frame ends at y + 94, the bottom of a
        // fourth lane (3 * 23 + 21 = 90) plus margin.
        graphics.fill(x - 3, y - 3, x + width + 3, y + 94, 0xff251810);
        graphics.fill(x, y - 1, x + width, y + 2, 0xff76bdf0);
        for (int racer = 0; racer < DerbyMachineMenu_neoforge.RACERS.length; racer++) {
            int laneY = y + racer * 23;
            graphics.fill(x, laneY, x + width, laneY + 21, (racer & 1) == 0 ? GRASS : GRASS_DARK);
            // Two rails with cross ties.
            graphics.fill(x, laneY + 7, x + width, laneY + 9, 0xffb8b8b8);
            graphics.fill(x, laneY + 14, x + width, laneY + 16, 0xff8a8a8a);
            for (int tieX = x + 4; tieX < x + width; tieX += 12) {
                graphics.fill(tieX, laneY + 5, tieX + 3, laneY + 18, 0xff6b3e22);
            }
            for (int check = 0; check < 4; check++) {
                // Because + binds tighter than &, this is ((check + racer) & 1). check & 1 picks
                // the 6-px column and check / 2 the 10-px row of the finish block, and the colour
                // order flips on alternate lanes.
                int color = (check + racer & 1) == 0 ? 0xffffffff : 0xff202020;
                graphics.fill(x + width - 14 + (check & 1) * 6, laneY + check / 2 * 10,
                        x + width - 8 + (check & 1) * 6, laneY + 10 + check / 2 * 10, color);
            }
            double progress = displayedProgress(racer, partialTick);
            // Progress 0 to 1 maps onto width - 32 pixels, 166 for width 198. A 16-px cart at 1.0
            // therefore stops just before the finish block at width - 14.
            int cartX = x + 1 + (int) Math.round(progress * (width - 32));
            // Carts move only after the 28-tick countdown.
            boolean moving = raceTicks > 0 && raceTicks <= 104;
            // Rounding the sine gives a bob of -1, 0 or 1 px. The phase is offset per racer so the
            // carts do not bounce together.
            int bob = moving ? (int) Math.round(Math.sin((screenTicks + partialTick) * 0.72 + racer * 1.9)) : 0;

            if (moving && progress > 0.04) {
                for (int dust = 0; dust < 3; dust++) {
                    // Dust sits 3 to 17 px behind the cart and cycles with screenTicks; floorMod
                    // keeps the offsets non-negative.
                    int dustX = cartX - 3 - Math.floorMod(screenTicks * 2 + dust * 7 + racer * 3, 15);
                    int dustY = laneY + 15 + Math.floorMod(screenTicks + dust * 5 + racer, 5);
                    graphics.fill(dustX, dustY, dustX + 2, dustY + 2,
                            dust == 1 ? 0xffc7aa78 : 0xff8c704c);
                }
            }
            graphics.renderItem(new ItemStack(DerbyMachineMenu_neoforge.RACERS[racer].item()), cartX, laneY + 2 + bob);
            int color = DerbyMachineMenu_neoforge.RACERS[racer].color();
            graphics.fill(cartX + 3, laneY + 18 + bob, cartX + 14, laneY + 20 + bob, color);
            // Small trail effects for the third and fourth racer.
            if (moving && racer == 2 && (screenTicks & 1) == 0) {
                graphics.fill(cartX - 3, laneY + 5 + bob, cartX, laneY + 8 + bob, 0xff555555);
            }
            if (moving && racer == 3 && screenTicks % 4 == 0) {
                graphics.fill(cartX - 2, laneY + 15 + bob, cartX, laneY + 17 + bob, GOLD);
            }
            // A gold bar at the lane start marks the racer the player bet on.
            if (racer == menu.selectedRacer()) {
                graphics.fill(x + 1, laneY + 1, x + 4, laneY + 20, GOLD);
            }
        }
        drawStartLights(graphics, x + 77, y + 34);
    }

    private double displayedProgress(int racer, float partialTick) {
        // After the animation, results 0 and 3 park every cart at the start. Any other result puts
        // the winner at 1.0 and the rest at their loserFinish.
        if (raceTicks <= 0) {
            if (menu.result() == 0
                    || menu.result() == 3) return 0.0;
            return racer == menu.winner() ? 1.0 : loserFinish(racer);
        }
        // Adding partialTick moves carts smoothly between ticks.
        double elapsed = RACE_DURATION - raceTicks + partialTick;
        if (elapsed < COUNTDOWN_TICKS) return 0.0;
        // t runs 0 to 1 over the 104 ticks after the countdown; for example, elapsed 80 gives (80
        // - 28) / 104 = 0.5.
        double t = Math.max(0.0, Math.min(1.0, (elapsed - COUNTDOWN_TICKS) / (RACE_DURATION - COUNTDOWN_TICKS)));
        double base = switch (racer) {
            case 1 -> Math.pow(t, 1.18); // starts slowly
            case 2 -> 1.0 - Math.pow(1.0 - t, 2.15); // rushes early
            case 3 -> t * t * (3.0 - 2.0 * t) + 0.025 * Math.sin(t * 35.0); // eases in and out with a stagger
            default -> t; // steady
        };
        // The wobble is at most 0.031, or 0.04 for racer 3, and scales the base curve around 0.81.
        // This part does not depend on the winner, so mid-race the carts stay close.
        double pace = 0.022 * Math.sin(t * (15.0 + racer * 2.0) + racer * 1.75)
                + (racer == 3 ? 0.018 : 0.009) * Math.sin(t * 31.0 + racer * 2.4);
        double paced = base * (0.81 + pace);
        // homeStraight is 0 until t = 0.66, then eases to 1 at t = 1 with a smoothstep; t = 0.83
        // gives 0.5. Only from there is each cart pulled toward its fixed finish, so the order
        // settles in the final third.
        double homeStraight = Math.max(0.0, Math.min(1.0, (t - 0.66) / 0.34));
        homeStraight = homeStraight * homeStraight * (3.0 - 2.0 * homeStraight);
        double finish = racer == menu.winner() ? 1.0 : loserFinish(racer);
        return Math.max(0.0, Math.min(1.0, paced + (finish - paced) * homeStraight));
    }

    private double loserFinish(int racer) {
        // Losers finish between 0.68 and 0.81, below the winner's 1.0. For example, racer 2 gives
        // 14 + 3 * winner, which floorMods to 2, so 0.81 - 0.13 = 0.68 for any winner.
        return 0.81 - Math.floorMod(racer * 7 + menu.winner() * 3, 3) * 0.065;
    }

    private void drawStartLights(GuiGraphics graphics, int x, int y) {
        // Shown only during the 28-tick countdown, while raceTicks is above 104.
        if (raceTicks <= 0 || raceTicks <= 104) return;
        int elapsed = RACE_DURATION - raceTicks;
        graphics.fill(x - 4, y - 3, x + 49, y + 10, 0xe0181410);
        for (int light = 0; light < 4; light++) {
            // Light n turns on at elapsed 7n: red at 0, 7 and 14, and the green fourth at 21,
            // matching the 3-2-1-go text in drawResult.
            boolean lit = elapsed >= light * 7;
            int color = light == 3 ? (lit ? 0xff55ff70 : 0xff24482a) : (lit ? 0xffff5d4a : 0xff5a2924);
            int lightX = x + light * 12;
            graphics.fill(lightX, y, lightX + 7, y + 7, color);
            if (lit) graphics.fill(lightX + 2, y + 1, lightX + 5, y + 3, 0x90ffffff);
        }
    }

    private void drawPayouts(GuiGraphics graphics, int x, int y, int mouseX, int mouseY) {
        graphics.fill(x + 7, y + 8, x + 131, y + 30, PANEL_LIGHT);
        graphics.fill(x + 7, y + 28, x + 131, y + 31, GOLD);
        graphics.drawCenteredString(font, Component.translatable("gui.ore_casino.derby_payouts"), x + 69, y + 15, TEXT);
        graphics.drawCenteredString(font, Component.translatable("gui.ore_casino.choose_racer"), x + 69, y + 35, MUTED);
        for (int i = 0; i < DerbyMachineMenu_neoforge.RACERS.length; i++) {
            DerbyMachineMenu_neoforge.Racer_neoforge racer = DerbyMachineMenu_neoforge.RACERS[i];
            int rowY = y + 49 + i * 38;
            boolean selected = i == menu.selectedRacer();
            // Uses the same row bounds as the hit test in mouseClicked.
            boolean hovered = mouseX >= x + 6 && mouseX < x + 132 && mouseY >= rowY && mouseY < rowY + 33;
            graphics.fill(x + 6, rowY, x + 132, rowY + 33, selected ? 0xff5a5630 : hovered ? 0xff4c3825 : 0xff2b2018);
            graphics.fill(x + 6, rowY, x + 10, rowY + 33, racer.color());
            graphics.renderItem(new ItemStack(racer.item()), x + 15, rowY + 8);
            graphics.fill(x + 18, rowY + 25, x + 29, rowY + 27, racer.color());
            graphics.drawString(font, racer.name(), x + 37, rowY + 7, racer.color(), false);
            // The multiplier text is right-aligned so it ends at x + 125.
            String payout = "x" + racer.multiplier();
            graphics.drawString(font, payout, x + 125 - font.width(payout), rowY + 19, GOLD, false);
            if (selected) graphics.drawString(font, Component.literal("✓"), x + 114, rowY + 6, GOLD, false);
        }
        graphics.drawCenteredString(font, Component.translatable("gui.ore_casino.server_race"), x + 69, y + 207, MUTED);
        graphics.drawCenteredString(font, Component.translatable("gui.ore_casino.equal_value"), x + 69, y + 219, COPPER);
    }

    private void drawResult(GuiGraphics graphics, int centerX, int y) {
        Component result;
        int color;
        if (raceTicks > 0) {
            int elapsed = RACE_DURATION - raceTicks;
            if (elapsed < COUNTDOWN_TICKS) {
                // COUNTDOWN_TICKS / 4 is 7, so elapsed 0-6 shows 3, 7-13 shows 2, 14-20 shows 1,
                // and 21-27 shows the go text; min holds the value at 3 from 21 on.
                int light = Math.min(3, elapsed / (COUNTDOWN_TICKS / 4));
                result = light < 3 ? Component.literal(Integer.toString(3 - light))
                        : Component.translatable("gui.ore_casino.go");
            } else {
                result = Component.translatable("gui.ore_casino.racing");
            }
            color = GOLD;
        } else {
            // Result codes as this screen uses them: 2 is a win with payout, 1 a loss naming the
            // winner, 3 not enough items, and anything else the ready text.
            result = switch (menu.result()) {
                case 2 -> Component.translatable("gui.ore_casino.derby_win", menu.payout());
                case 1 -> Component.translatable("gui.ore_casino.derby_loss",
                        DerbyMachineMenu_neoforge.RACERS[menu.winner()].name());
                case 3 -> Component.translatable("gui.ore_casino.need_items");
                default -> Component.translatable("gui.ore_casino.derby_ready");
            };
            color = menu.result() == 2 ? GOLD
                    : menu.result() == 3 ? 0xffff7777 : MUTED;
        }
        graphics.drawCenteredString(font, result, centerX, y, color);
    }

    private void drawBulbs(GuiGraphics graphics, int x, int y, int width) {
        // width / 11 is 18 for 202, giving 19 bulbs 11 px apart. Every third bulb is dim, and the
        // pattern steps along every 3 ticks.
        for (int i = 0; i <= width / 11; i++) {
            int color = Math.floorMod(i + screenTicks / 3, 3) == 0 ? 0xff7a5730 : GOLD;
            int bulbX = x + i * 11;
            graphics.fill(bulbX, y, bulbX + 4, y + 4, color);
        }
    }

    private void drawConfetti(GuiGraphics graphics, int x, int y) {
        if (celebrationTicks <= 0) return;
        int[] colors = {GOLD, COPPER, 0xff65e081, 0xff5fd7ff, 0xffff6fae};
        for (int i = 0; i < 26; i++) {
            // Positions come only from the index and time, with no random state: x wraps within
            // 212 px, and y falls 3 px per tick over the 60 celebration ticks, wrapping within 195
            // px.
            int px = x + 8 + Math.floorMod(i * 47 + screenTicks * 2, 212);
            int py = y + 30 + Math.floorMod((60 - celebrationTicks) * 3 + i * 19, 195);
            graphics.fill(px, py, px + 2 + (i & 1), py + 3, colors[i % colors.length]);
        }
    }

    /**
     * Nested fills give a dark 1-px edge, the border colour, the panel fill inset by 3, and a
     * light top line and dark bottom line inset by 4.
     */
    private static void panel(GuiGraphics graphics, int x, int y, int w, int h) {
        graphics.fill(x, y, x + w, y + h, 0xe0000000);
        graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, BORDER);
        graphics.fill(x + 3, y + 3, x + w - 3, y + h - 3, PANEL);
        graphics.fill(x + 4, y + 4, x + w - 4, y + 5, 0xff7f5634);
        graphics.fill(x + 4, y + h - 5, x + w - 4, y + h - 4, 0xff1b100b);
    }

    /**
     * Left empty so no default labels are drawn; drawCasinoBoard draws the title instead.
     */
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {}

    @Override
    protected void renderBg(GuiGraphics graphics, float partial, int mouseX, int mouseY) {
        // The whole board is drawn as background so the button widgets render on top of it.
        drawCasinoBoard(graphics, mouseX, mouseY, partial);
    }
}
