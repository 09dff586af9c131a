package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.RouletteMachineMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class RouletteMachineScreen extends AbstractContainerScreen<RouletteMachineMenu> {
    private static final int SPIN_DURATION = 128;
    private static final double TAU = Math.PI * 2d;
    private static final int PANEL = 0xf0342319, PANEL_LIGHT = 0xff654329, BORDER = 0xff9b683a;
    private static final int GOLD = 0xffffd45a, COPPER = 0xffe8844a, TEXT = 0xfffff5de;
    private static final int MUTED = 0xffd8c6a6, FELT = 0xff24543e, WHEEL_RED = 0xffb3262e;
    private static final int WHEEL_BLACK = 0xff151515, WHEEL_GREEN = 0xff187b46;
    private static final int WHEEL_WOOD = 0xff704225, WHEEL_RADIUS = 50;

    private static final int[][] WHEEL_PIXELS = createWheelPixels();
    private final List<CasinoButton> controls = new ArrayList<>();
    private CasinoButton spinButton;
    private int lastSpinSequence;
    private int lastResult = 0;
    private int spinTicks, screenTicks, visibleBalance = -1;
    private int celebrationTicks;
    private boolean awaitingResult;
    private double ballAngle = -Math.PI / 2d, ballStartAngle = -Math.PI / 2d, ballTargetAngle = -Math.PI / 2d;
    private int lastTickingPocket = -1;

    public RouletteMachineScreen(RouletteMachineMenu roulette, Inventory inventory, Component title) {
        // Width 380 fits the 232-pixel board, a 6-pixel gap and the 142-pixel payout panel.
        super(roulette, inventory, title, 380, 238);
        // Moves the inventory label far outside the 238-pixel-high screen.
        inventoryLabelY = 1_000;
    }

    @Override protected void init() {
        super.init();
        // init runs again when the screen is resized, so old buttons are dropped before new ones
        // are added.
        controls.clear();
        int x = leftPos, y = topPos;
        control(new CasinoButton(x + 12, y + 149, 20, 18, Component.literal("<"), () -> sendButton(0, false)));
        control(new CasinoButton(x + 200, y + 149, 20, 18, Component.literal(">"), () -> sendButton(1, false)));
        control(new CasinoButton(x + 12, y + 176, 20, 18, Component.literal("-"), () -> sendButton(2, false)));
        control(new CasinoButton(x + 200, y + 176, 20, 18, Component.literal("+"), () -> sendButton(3, false)));
        control(new CasinoButton(x + 12, y + 197, 20, 18, Component.literal("<"), () -> sendButton(4, false)));
        control(new CasinoButton(x + 200, y + 197, 20, 18, Component.literal(">"), () -> sendButton(5, false)));
        spinButton = control(new CasinoButton(x + 69, y + 218, 94, 18, Component.translatable("gui.ore_casino.roulette.spin"), () -> sendButton(6, true)));
        visibleBalance = menu.balance();
        playSound(SoundEvents.VAULT_OPEN_SHUTTER, 0.45f, 1.05f);
    }

    private CasinoButton control(CasinoButton button) { controls.add(button); return addRenderableWidget(button); }

    private void sendButton(int id, boolean startsSpin) {
        if (minecraft == null || minecraft.gameMode == null || spinTicks > 0 || awaitingResult) return;
        // When the balance is short, no waiting state is entered but the click is still sent; a
        // result of 3 then appears through the branch in containerTick.
        if (startsSpin && menu.balance() >= menu.wagerAmount()) {
            visibleBalance = menu.balance(); awaitingResult = true;
            playSound(SoundEvents.LEVER_CLICK, 0.8f, 0.82f);
        }
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    @Override public boolean mouseClicked(MouseButtonEvent click, boolean consumed) {
        double mouseX = click.x(), mouseY = click.y();
        // Clicks during a spin, while waiting, or outside the payout column go to the default
        // handling.
        if (spinTicks > 0 || awaitingResult || mouseX < leftPos + 240 || mouseX >= leftPos + 374) return super.mouseClicked(click, consumed);
        for (int option = 0; option < RouletteMachineMenu.OPTIONS.length; option++) {
            // Row layout must stay in step with drawOptions: rows 52 pixels apart and 44 high, so
            // clicks in the 8-pixel gaps select nothing.
            int y = topPos + 50 + option * 52;
            if (mouseY >= y && mouseY < y + 44) {
                if (minecraft != null && minecraft.gameMode != null) {
                    // Bet option buttons start at id 10
                    minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 10 + option);
                    playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.5f, 1.1f);
                }
                return true;
            }
        }
        return super.mouseClicked(click, consumed);
    }

    @Override protected void containerTick() {
        super.containerTick(); screenTicks++;
        if (celebrationTicks > 0) celebrationTicks--;
        // -1 marks a balance that has not been read yet; drawing clamps it to 0.
        if (visibleBalance < 0) visibleBalance = menu.balance();
        int currentSpinSequence = menu.spinSequence();
        // The first tick after opening starts an animation if the menu's sequence is not 0,
        // because lastSpinSequence starts at 0.
        if (currentSpinSequence != lastSpinSequence) {
            lastSpinSequence = currentSpinSequence;
            beginSpin();
        } else if (spinTicks > 0) {
            int pocket = ballPocket(0f);
            if (pocket != lastTickingPocket) {
                // Pitch falls from 1.22 at the start to about 0.88 on the last tick as the ball
                // slows.
                double progress = (SPIN_DURATION - spinTicks) / (double) SPIN_DURATION;
                playSound(SoundEvents.NOTE_BLOCK_HAT.value(), 0.18f, (float) (1.22d - progress * 0.34d));
                lastTickingPocket = pocket;
            }
            spinTicks--;
            if (spinTicks == 0) {
                // Normalizing keeps ballAngle in [0, TAU), so the next spin starts from a small
                // angle instead of piling up -8 turns each spin.
                ballAngle = normalize(ballTargetAngle);
                lastTickingPocket = menu.winningSegment();
                // The shown balance is held until the ball lands, so winnings or losses do not
                // appear before the result.
                visibleBalance = menu.balance(); awaitingResult = false;
                playResultSound(menu.result());
                // 60 matches the (60 - celebrationTicks) term in drawConfetti, which drops
                // confetti 3 pixels per tick.
                celebrationTicks = menu.result() == 2 ? 60 : 0;
                lastResult = menu.result();
            }
        } else if (menu.result() != lastResult) {
            if (menu.result() == 3) {
                playSound(SoundEvents.VAULT_INSERT_ITEM_FAIL, 0.65f, 1f);
                awaitingResult = false;
            }
            visibleBalance = menu.balance(); lastResult = menu.result();
        } else if (!awaitingResult) visibleBalance = menu.balance();
        boolean canUse = spinTicks <= 0 && !awaitingResult;
        for (CasinoButton button : controls) button.active = canUse;
        if (spinButton != null) spinButton.active = canUse;
    }

    private void beginSpin() {
        // The spin itself now blocks input, so the waiting flag is no longer needed.
        awaitingResult = false; spinTicks = SPIN_DURATION;
        double pocket = Math.PI * 2d / RouletteMachineMenu.SEGMENTS.length;
        // Pocket centre measured from 12 o'clock (-PI/2), the same origin createWheelPixels and
        // ballPocket use; changing one offset without the others makes the ball stop off its
        // pocket.
        double winningAngle = -Math.PI / 2d + (menu.winningSegment() + 0.5d) * pocket;
        ballStartAngle = ballAngle; double backwardDistance = normalize(ballStartAngle - winningAngle);
        // Eight full turns backwards, then on to the middle of the winning pocket
        ballTargetAngle = ballStartAngle - TAU * 8d - backwardDistance;
        // Seeded here so the first spinning tick does not click for the pocket the ball already
        // sits in.
        lastTickingPocket = ballPocket(0f);
    }

    private void playResultSound(int result) {
        if (result == 2) playSound(SoundEvents.PLAYER_LEVELUP, 0.95f, 1.08f);
        else if (result == 1) playSound(SoundEvents.DISPENSER_FAIL, 0.52f, 0.9f);
    }

    private void playSound(SoundEvent sound, float volume, float pitch) {
        if (minecraft != null && minecraft.player != null) minecraft.player.playSound(sound, volume, pitch);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {}

    @Override public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        drawCasinoBoard(graphics, mouseX, mouseY, partialTick);
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    @Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private void drawCasinoBoard(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = leftPos, y = topPos;
        panel(graphics, x, y, 232, imageHeight);
        panel(graphics, x + 238, y, 142, imageHeight);
        header(graphics, x + 8, y + 8, 216, title);
        drawBulbs(graphics, x + 15, y + 34, 202);
        graphics.fill(x + 53, y + 34, x + 179, y + 128, 0xff1c120d);
        graphics.fill(x + 56, y + 37, x + 176, y + 125, FELT);
        drawWheel(graphics, x + 116, y + 81, partialTick);
        drawResult(graphics, x + 116, y + 133);
        graphics.fill(x + 34, y + 147, x + 198, y + 216, 0xb01f1711);
        graphics.fill(x + 35, y + 148, x + 197, y + 149, BORDER);
        ItemStack wager = new ItemStack(menu.wagerItem());
        graphics.item(wager, x + 41, y + 150);
        graphics.centeredText(font, Component.translatable(menu.wagerItem().getDescriptionId()), x + 116, y + 153, TEXT);
        graphics.centeredText(font, Component.translatable("gui.ore_casino.balance", Math.max(0, visibleBalance)), x + 116, y + 165, MUTED);
        graphics.centeredText(font, Component.translatable("gui.ore_casino.bet", menu.wagerAmount()), x + 116, y + 181, GOLD);
        RouletteMachineMenu.Option selected = RouletteMachineMenu.OPTIONS[menu.selectedOption()];
        // Option 1 is drawn in TEXT rather than its own colour, as in drawOptions; keep both in
        // step.
        graphics.centeredText(font, Component.translatable("gui.ore_casino.roulette.bet_on", selected.name()), x + 116, y + 202, menu.selectedOption() == 1 ? TEXT : selected.color());
        drawOptions(graphics, x + 238, y, mouseX, mouseY);
        drawConfetti(graphics, x, y);
    }

    private void drawWheel(GuiGraphicsExtractor graphics, int centerX, int centerY, float partialTick) {
        fillCircle(graphics, centerX + 2, centerY + 3, WHEEL_RADIUS + 1, 0x70000000);
        drawWheelPixels(graphics, centerX, centerY);
        fillCircle(graphics, centerX, centerY, 19, 0xff24140d);
        fillCircle(graphics, centerX, centerY, 16, WHEEL_WOOD);
        fillCircle(graphics, centerX, centerY, 12, 0xff3b2015);
        for (int peg = 0; peg < 8; peg++) {
            double angle = peg * Math.PI * 2d / 8d;
            int pegX = centerX + (int) Math.round(Math.cos(angle) * 13);
            int pegY = centerY + (int) Math.round(Math.sin(angle) * 13);
            graphics.fill(pegX - 1, pegY - 1, pegX + 2, pegY + 2, 0xffd99a3c);
        }
        fillCircle(graphics, centerX, centerY, 8, 0xff8a4a25);
        fillCircle(graphics, centerX, centerY, 5, GOLD);
        fillCircle(graphics, centerX, centerY, 2, 0xffffedb2);
        graphics.fill(centerX - 1, centerY - 13, centerX + 2, centerY - 4, 0xffc98030);
        double displayedAngle = displayedBallAngle(partialTick);
        double displayedRadius = displayedBallRadius(partialTick);
        int ballX = centerX + (int) Math.round(Math.cos(displayedAngle) * displayedRadius);
        int ballY = centerY + (int) Math.round(Math.sin(displayedAngle) * displayedRadius);
        fillCircle(graphics, ballX + 1, ballY + 2, 4, 0x90000000);
        fillCircle(graphics, ballX, ballY, 4, 0xff5e554a);
        fillCircle(graphics, ballX, ballY, 3, 0xfff5ebd0);
        graphics.fill(ballX - 1, ballY - 2, ballX + 1, ballY, 0xffffffff);
    }

    private static void fillCircle(GuiGraphicsExtractor graphics, int centerX, int centerY, int radius, int color) {
        for (int dy = -radius; dy <= radius; dy++) {
            // Half-width of the row at offset dy; the +1 on the right edge makes the span
            // symmetric because fill excludes its end.
            int width = (int) Math.floor(Math.sqrt(radius * radius - dy * dy));
            graphics.fill(centerX - width, centerY + dy, centerX + width + 1, centerY + dy + 1, color);
        }
    }

    private static int[][] createWheelPixels() {
        int diameter = WHEEL_RADIUS * 2 + 1;
        int[][] pixels = new int[diameter][diameter];
        double pocket = Math.PI * 2d / RouletteMachineMenu.SEGMENTS.length;
        for (int y = -WHEEL_RADIUS; y <= WHEEL_RADIUS; y++) for (int x = -WHEEL_RADIUS; x <= WHEEL_RADIUS; x++) {
            double dist = Math.sqrt(x * x + y * y); int color = 0;
            if (dist <= WHEEL_RADIUS) {
                // Rings from the outside in: dark rim, gold, wood, the coloured pockets from
                // radius 24, then a gold rim and a dark hub below 21.
                if (dist >= WHEEL_RADIUS - 2) color = 0xff160d08;
                else if (dist >= WHEEL_RADIUS - 5) color = GOLD;
                else if (dist >= WHEEL_RADIUS - 8) color = WHEEL_WOOD;
                else if (dist >= 24) {
                    // Adding PI/2 puts segment 0 at 12 o'clock, and with screen y pointing down
                    // the segments run clockwise; ballPocket applies the same shift.
                    double angle = Math.atan2(y, x) + Math.PI / 2d;
                    if (angle < 0) angle += Math.PI * 2d;
                    double exact = angle / pocket;
                    int segment = Math.floorMod((int) Math.floor(exact), RouletteMachineMenu.SEGMENTS.length);
                    double edge = exact - Math.floor(exact);
                    // Thin gold dividers cover the outer and inner 4.5% of each pocket's angular
                    // width; SEGMENTS value 0 is red, 1 black, anything else green.
                    color = edge < 0.045d || edge > 0.955d ? 0xffd6a13e : switch (RouletteMachineMenu.SEGMENTS[segment]) {
                        case 0 -> WHEEL_RED; case 1 -> WHEEL_BLACK; default -> WHEEL_GREEN;
                    };
                } else color = dist >= 21 ? 0xffd6a13e : 0xff24140d;
            }
            pixels[y + WHEEL_RADIUS][x + WHEEL_RADIUS] = color;
        }
        return pixels;
    }

    private static void drawWheelPixels(GuiGraphicsExtractor graphics, int centerX, int centerY) {
        // Each row is drawn as runs of equal color; 0 marks transparent pixels
        for (int row = 0; row < WHEEL_PIXELS.length; row++) {
            int startX = 0, color = 0;
            // Runs one column past the row end so the sentinel 0 flushes the last run.
            for (int x = 0; x <= WHEEL_PIXELS[row].length; x++) {
                int pixelColor = x < WHEEL_PIXELS[row].length ? WHEEL_PIXELS[row][x] : 0;
                if (pixelColor != color) {
                    if (color != 0) graphics.fill(
                            centerX - WHEEL_RADIUS + startX, centerY - WHEEL_RADIUS + row,
                            centerX - WHEEL_RADIUS + x, centerY - WHEEL_RADIUS + row + 1, color);
                    startX = x; color = pixelColor;
                }
            }
        }
    }

    private double displayedBallAngle(float partialTick) {
        if (spinTicks <= 0) return ballAngle;
        // partialTick smooths the motion between ticks; the clamp keeps the last frame from
        // overshooting the target.
        double progress = Math.max(0d, Math.min(1d, (SPIN_DURATION - spinTicks + partialTick) / (double) SPIN_DURATION));
        // Cubic ease-out: progress 0.5 gives eased 0.875, so most of the travel happens early.
        double eased = 1d - Math.pow(1d - progress, 3d);
        return ballStartAngle + (ballTargetAngle - ballStartAngle) * eased;
    }

    private double displayedBallRadius(float partialTick) {
        // 36 is the resting radius inside the pocket ring (24 to 42); at progress 1 the spin
        // formula also gives 36, so the ball does not jump.
        if (spinTicks <= 0) return 36d;
        double progress = Math.max(0d, Math.min(1d, (SPIN_DURATION - spinTicks + partialTick) / (double) SPIN_DURATION));
        // The ball rides the outer track at radius 46 until progress 0.52, then a smoothstep drops
        // it 10 pixels into the pockets.
        double landing = Math.max(0d, Math.min(1d, (progress - 0.52d) / 0.48d));
        landing = landing * landing * (3d - 2d * landing);
        // Ten wobbles over the spin, amplitude 0.55 pixels, fading to zero as the ball lands.
        double bounce = Math.sin(progress * TAU * 10d) * 0.55d * (1d - landing);
        return 46d - landing * 10d + bounce;
    }

    private int ballPocket(float partialTick) {
        // Inverse of the wheel mapping: the +PI/2 shift must match createWheelPixels, or the tick
        // sound and the landing pocket disagree with the drawn segments.
        double rayAngle = normalize(displayedBallAngle(partialTick) + Math.PI / 2d);
        double pocket = Math.PI * 2d / RouletteMachineMenu.SEGMENTS.length;
        return Math.floorMod((int) Math.floor(rayAngle / pocket), RouletteMachineMenu.SEGMENTS.length);
    }

    private void drawOptions(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
        header(graphics, x + 7, y + 8, 128, Component.translatable("gui.ore_casino.roulette.payouts"));
        graphics.centeredText(font, Component.translatable("gui.ore_casino.roulette.choose"), x + 71, y + 35, MUTED);
        for (int option = 0; option < RouletteMachineMenu.OPTIONS.length; option++) {
            RouletteMachineMenu.Option data = RouletteMachineMenu.OPTIONS[option];
            int top = y + 50 + option * 52;
            boolean selected = option == menu.selectedOption();
            boolean hovered = mouseX >= x + 6 && mouseX < x + 136 && mouseY >= top && mouseY < top + 44;
            graphics.fill(x + 6, top, x + 136, top + 44, selected ? 0xff5a5630 : hovered ? 0xff4c3825 : 0xff2b2018);
            graphics.fill(x + 6, top, x + 10, top + 44, data.color());
            graphics.item(new ItemStack(data.item()), x + 15, top + 14);
            graphics.text(font, data.name(), x + 37, top + 9, option == 1 ? TEXT : data.color(), false);
            String chance = "x" + data.multiplier();
            graphics.text(font, chance, x + 129 - font.width(chance), top + 27, GOLD, false);
            if (selected) graphics.text(font, Component.literal("✓"), x + 119, top + 8, GOLD, false);
        }
        graphics.centeredText(font, Component.translatable("gui.ore_casino.roulette.fair"), x + 71, y + 218, COPPER);
    }

    private void drawResult(GuiGraphicsExtractor graphics, int centerX, int y) {
        Component result;
        int color;
        if (spinTicks <= 0 && !awaitingResult) {
            // Result codes: 1 loss, 2 win, 3 not enough items, anything else ready.
            result = switch (menu.result()) {
                case 2 -> Component.translatable("gui.ore_casino.roulette.win", menu.payout());
                case 1 -> Component.translatable("gui.ore_casino.roulette.loss", RouletteMachineMenu.OPTIONS[menu.winningOption()].name());
                case 3 -> Component.translatable("gui.ore_casino.need_items");
                default -> Component.translatable("gui.ore_casino.roulette.ready");
            };
            color = switch (menu.result()) {
                case 2 -> GOLD;
                case 3 -> 0xffff7777;
                default -> MUTED;
            };
        } else {
            result = Component.translatable("gui.ore_casino.roulette.spinning"); color = GOLD;
        }
        graphics.centeredText(font, result, centerX, y, color);
    }

    private void drawBulbs(GuiGraphicsExtractor graphics, int x, int y, int width) {
        // width / 11 + 1 bulbs, 19 for 202 pixels; every third bulb is dim and the pattern shifts
        // every 3 ticks.
        for (int bulb = 0; bulb <= width / 11; bulb++) {
            int color = Math.floorMod(bulb + screenTicks / 3, 3) == 0 ? 0xff7a5730 : GOLD;
            graphics.fill(x + bulb * 11, y, x + bulb * 11 + 4, y + 4, color);
        }
    }

    private void drawConfetti(GuiGraphicsExtractor graphics, int x, int y) {
        if (celebrationTicks <= 0) return;
        int[] colors = {GOLD, COPPER, 0xff65e081, 0xff5fd7ff, 0xffff6fae};
        for (int index = 0; index < 26; index++) {
            int px = x + 8 + Math.floorMod(index * 47 + screenTicks * 2, 216);
            int py = y + 30 + Math.floorMod((60 - celebrationTicks) * 3 + index * 19, 195);
            graphics.fill(px, py, px + 2 + (index & 1), py + 3, colors[index % colors.length]);
        }
    }

    private void header(GuiGraphicsExtractor graphics, int x, int y, int width, Component label) {
        graphics.fill(x, y, x + width, y + 22, PANEL_LIGHT);
        graphics.fill(x + 2, y + 2, x + width - 2, y + 3, 0xffb77a43);
        graphics.fill(x, y + 20, x + width, y + 23, COPPER);
        graphics.centeredText(font, label, x + width / 2, y + 7, TEXT);
    }

    private static void panel(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width, y + height, 0xe0000000);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, BORDER);
        graphics.fill(x + 3, y + 3, x + width - 3, y + height - 3, PANEL);
        graphics.fill(x + 4, y + 4, x + width - 4, y + 5, 0xff7f5634);
        graphics.fill(x + 4, y + height - 5, x + width - 4, y + height - 4, 0xff1b100b);
    }

    /**
     * Java's % keeps the sign of the dividend, so negative remainders are shifted into [0, TAU).
     */
    private static double normalize(double angle) {
        double result = angle % TAU;
        return result < 0d ? result + TAU : result;
    }
}
