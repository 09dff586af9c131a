/*
 * Roulette machine screen: it draws a wheel whose ball spins to a pocket chosen elsewhere, sends
 * every click to the container as a numbered button id, and plays sounds at each stage. Rendering
 * reads the current angle and radius from fields that the tick method moves forward. Ticks poll
 * field_2797 and start an animation whenever its spinSequence() changes. While a spin is being
 * requested or is running, visibleBalance stays frozen and all controls are disabled. It is
 * updated only once the ball lands or a non-spin result arrives.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.RouletteMachineMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_465;

public final class RouletteMachineScreen extends class_465<RouletteMachineMenu> {
    /**
     * Length of one spin animation in client ticks; tick, angle and radius math all divide by it.
     */
    private static final int SPIN_DURATION = 128;
    private static final double TAU = Math.PI * 2d;
    private static final int PANEL = 0xf0342319, PANEL_LIGHT = 0xff654329, BORDER = 0xff9b683a;
    private static final int GOLD = 0xffffd45a, COPPER = 0xffe8844a, TEXT = 0xfffff5de;
    private static final int MUTED = 0xffd8c6a6, FELT = 0xff24543e, WHEEL_RED = 0xffb3262e;
    private static final int WHEEL_BLACK = 0xff151515, WHEEL_GREEN = 0xff187b46;
    private static final int WHEEL_WOOD = 0xff704225, WHEEL_RADIUS = 50;

    /**
     * Built once when the class loads: a (2·WHEEL_RADIUS+1)-square colour grid that
     * drawWheelPixels blits every frame.
     */
    private static final int[][] WHEEL_PIXELS = createWheelPixels();
    private final List<CasinoButton> controls = new ArrayList<>();
    private CasinoButton spinButton;
    private int lastSpinSequence;
    private int lastResult = 0;
    /**
     * visibleBalance starts at -1 as an "unset" marker; the first tick fills it and drawing clamps
     * it to 0.
     */
    private int spinTicks, screenTicks, visibleBalance = -1;
    private int celebrationTicks;
    /**
     * Set by a spin click made with enough balance, and cleared when the spin begins or a result-3
     * reply arrives; while set, input is blocked and the balance is frozen.
     */
    private boolean awaitingResult;
    /**
     * Angles are in radians with screen y pointing down, so -π/2 puts the ball at the top of the
     * wheel.
     */
    private double ballAngle = -Math.PI / 2d, ballStartAngle = -Math.PI / 2d, ballTargetAngle = -Math.PI / 2d;
    private int lastTickingPocket = -1;

    public RouletteMachineScreen(RouletteMachineMenu roulette, class_1661 inventory, class_2561 title) {
        // 380 is exactly the 232-wide left panel plus the 6-pixel gap plus the 142-wide right
        // panel drawn in drawCasinoBoard; field_2779 is reused there as the panel height.
        super(roulette, inventory, title); field_2792 = 380; field_2779 = 238;
        field_25270 = 1_000;
    }

    @Override protected void method_25426() {
        super.method_25426();
        // Clearing first stops a repeated call from leaving old buttons in the list whose enabled
        // state tick keeps updating.
        controls.clear();
        int x = field_2776, y = field_2800;
        control(new CasinoButton(x + 12, y + 149, 20, 18, class_2561.method_43470("<"), () -> sendButton(0, false)));
        control(new CasinoButton(x + 200, y + 149, 20, 18, class_2561.method_43470(">"), () -> sendButton(1, false)));
        control(new CasinoButton(x + 12, y + 176, 20, 18, class_2561.method_43470("-"), () -> sendButton(2, false)));
        control(new CasinoButton(x + 200, y + 176, 20, 18, class_2561.method_43470("+"), () -> sendButton(3, false)));
        control(new CasinoButton(x + 12, y + 197, 20, 18, class_2561.method_43470("<"), () -> sendButton(4, false)));
        control(new CasinoButton(x + 200, y + 197, 20, 18, class_2561.method_43470(">"), () -> sendButton(5, false)));
        spinButton = control(new CasinoButton(x + 69, y + 218, 94, 18, class_2561.method_43471("gui.ore_casino.roulette.spin"), () -> sendButton(6, true)));
        visibleBalance = field_2797.balance();
        playSound(class_3417.field_48793, 0.45f, 1.05f);
    }

    /**
     * Keeps the button in controls for the per-tick enable toggle and returns the result of
     * method_37063, which lets spinButton hold a reference.
     */
    private CasinoButton control(CasinoButton button) { controls.add(button); return method_37063(button); }

    /**
     * Every control goes through here. It sends only when a client and its field_1761 exist and no
     * spin is running or pending. The spin id (6) is sent even without enough balance, but then
     * awaitingResult stays false, so the screen does not wait.
     */
    private void sendButton(int id, boolean startsSpin) {
        if (field_22787 == null || field_22787.field_1761 == null || spinTicks > 0 || awaitingResult) return;
        if (startsSpin && field_2797.balance() >= field_2797.wagerAmount()) {
            // Snapshots the balance before the wager is taken so the deduction stays hidden until
            // the ball lands.
            visibleBalance = field_2797.balance(); awaitingResult = true;
            playSound(class_3417.field_14962, 0.8f, 0.82f);
        }
        field_22787.field_1761.method_2900(field_2797.field_7763, id);
    }

    @Override public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only clicks in the right-hand column (x+240 to x+374) are tested against bet rows;
        // anything else, or any click during a spin, goes to the default handling.
        if (spinTicks > 0 || awaitingResult || mouseX < field_2776 + 240 || mouseX >= field_2776 + 374) return super.method_25402(mouseX, mouseY, button);
        for (int option = 0; option < RouletteMachineMenu.OPTIONS.length; option++) {
            // Rows are 44 pixels tall and repeat every 52, matching drawOptions; for example,
            // option 1 spans y+102 to y+145, and clicks in the 8-pixel gaps fall through.
            int y = field_2800 + 50 + option * 52;
            if (mouseY >= y && mouseY < y + 44) {
                if (field_22787 != null && field_22787.field_1761 != null) {
                    // Bet option buttons start at id 10
                    field_22787.field_1761.method_2900(field_2797.field_7763, 10 + option);
                    playSound(class_3417.field_15015.comp_349(), 0.5f, 1.1f);
                }
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Branch order matters. A new spin sequence wins over everything, then a running spin
     * advances, then a result change without a spin, and otherwise the balance follows the menu
     * unless a spin is pending.
     */
    @Override protected void method_37432() {
        super.method_37432(); screenTicks++;
        if (celebrationTicks > 0) celebrationTicks--;
        if (visibleBalance < 0) visibleBalance = field_2797.balance();
        int currentSpinSequence = field_2797.spinSequence();
        if (currentSpinSequence != lastSpinSequence) {
            lastSpinSequence = currentSpinSequence;
            beginSpin();
        } else if (spinTicks > 0) {
            // Sampled at partial tick 0, so a pocket change is noticed at most once per tick.
            int pocket = ballPocket(0f);
            if (pocket != lastTickingPocket) {
                double progress = (SPIN_DURATION - spinTicks) / (double) SPIN_DURATION;
                // Pitch falls linearly from 1.22 to 0.88 as the spin progresses; at the halfway
                // point it is 1.22 − 0.5·0.34 = 1.05.
                playSound(class_3417.field_15204.comp_349(), 0.18f, (float) (1.22d - progress * 0.34d));
                lastTickingPocket = pocket;
            }
            spinTicks--;
            if (spinTicks == 0) {
                // Normalising leaves the drawn position unchanged, since the target already points
                // at the winning pocket, and keeps the next start angle small.
                ballAngle = normalize(ballTargetAngle);
                lastTickingPocket = field_2797.winningSegment();
                visibleBalance = field_2797.balance(); awaitingResult = false;
                playResultSound(field_2797.result());
                // Only result 2 starts the 60-tick confetti.
                celebrationTicks = field_2797.result() == 2 ? 60 : 0;
                lastResult = field_2797.result();
            }
        } else if (field_2797.result() != lastResult) {
            if (field_2797.result() == 3) {
                playSound(class_3417.field_48792, 0.65f, 1f);
                awaitingResult = false;
            }
            visibleBalance = field_2797.balance(); lastResult = field_2797.result();
        } else if (!awaitingResult) visibleBalance = field_2797.balance();
        boolean canUse = spinTicks <= 0 && !awaitingResult;
        for (CasinoButton button : controls) button.field_22763 = canUse;
        if (spinButton != null) spinButton.field_22763 = canUse;
    }

    private void beginSpin() {
        // The spin itself blocks input, so the waiting flag is cleared.
        awaitingResult = false; spinTicks = SPIN_DURATION;
        // Angular width of one pocket: the full turn divided by the number of segments.
        double pocket = Math.PI * 2d / RouletteMachineMenu.SEGMENTS.length;
        double winningAngle = -Math.PI / 2d + (field_2797.winningSegment() + 0.5d) * pocket;
        // backwardDistance lies in [0, 2π), the remaining turn needed to reach the pocket centre
        // when moving toward smaller angles.
        ballStartAngle = ballAngle; double backwardDistance = normalize(ballStartAngle - winningAngle);
        // Eight full turns backwards, then on to the middle of the winning pocket
        ballTargetAngle = ballStartAngle - TAU * 8d - backwardDistance;
        // Starting from the current pocket keeps the first tick from sounding before the ball has
        // moved.
        lastTickingPocket = ballPocket(0f);
    }

    private void playResultSound(int result) {
        if (result == 2) playSound(class_3417.field_14709, 0.95f, 1.08f);
        else if (result == 1) playSound(class_3417.field_14701, 0.52f, 0.9f);
    }

    /**
     * Plays the sound on field_1724 when it exists; otherwise the call does nothing.
     */
    private void playSound(class_3414 sound, float volume, float pitch) {
        if (field_22787 != null && field_22787.field_1724 != null) field_22787.field_1724.method_5783(sound, volume, pitch);
    }

    /**
     * Left empty. The title is drawn instead by header inside drawCasinoBoard, which is passed
     * field_22785.
     */
    protected void method_2388(class_332 graphics, int mouseX, int mouseY) {}

    @Override protected void method_2389(class_332 graphics, float partialTick, int mouseX, int mouseY) {
        drawCasinoBoard(graphics, mouseX, mouseY, partialTick);
    }

    @Override public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Layers go back to front: panels, header, bulbs, wheel window, wheel, result line, wager box,
     * option column, and confetti last so it covers everything.
     */
    private void drawCasinoBoard(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        int x = field_2776, y = field_2800;
        panel(graphics, x, y, 232, field_2779);
        panel(graphics, x + 238, y, 142, field_2779);
        header(graphics, x + 8, y + 8, 216, field_22785);
        drawBulbs(graphics, x + 15, y + 34, 202);
        graphics.method_25294(x + 53, y + 34, x + 179, y + 128, 0xff1c120d);
        graphics.method_25294(x + 56, y + 37, x + 176, y + 125, FELT);
        drawWheel(graphics, x + 116, y + 81, partialTick);
        drawResult(graphics, x + 116, y + 133);
        graphics.method_25294(x + 34, y + 147, x + 198, y + 216, 0xb01f1711);
        graphics.method_25294(x + 35, y + 148, x + 197, y + 149, BORDER);
        class_1799 wager = new class_1799(field_2797.wagerItem());
        graphics.method_51427(wager, x + 41, y + 150);
        graphics.method_27534(field_22793, class_2561.method_43471(field_2797.wagerItem().method_7876()), x + 116, y + 153, TEXT);
        graphics.method_27534(field_22793, class_2561.method_43469("gui.ore_casino.balance", Math.max(0, visibleBalance)), x + 116, y + 165, MUTED);
        graphics.method_27534(field_22793, class_2561.method_43469("gui.ore_casino.bet", field_2797.wagerAmount()), x + 116, y + 181, GOLD);
        RouletteMachineMenu.Option selected = RouletteMachineMenu.OPTIONS[field_2797.selectedOption()];
        // Option 1 is drawn in TEXT instead of its own colour, the same rule drawOptions applies.
        graphics.method_27534(field_22793, class_2561.method_43469("gui.ore_casino.roulette.bet_on", selected.name()), x + 116, y + 202, field_2797.selectedOption() == 1 ? TEXT : selected.color());
        drawOptions(graphics, x + 238, y, mouseX, mouseY);
        drawConfetti(graphics, x, y);
    }

    /**
     * Draws a shadow offset by (2,3), the prebuilt wheel, hub rings with eight pegs at radius 13
     * every 45°, a marker bar above the centre, and then the ball placed by polar coordinates.
     */
    private void drawWheel(class_332 graphics, int centerX, int centerY, float partialTick) {
        fillCircle(graphics, centerX + 2, centerY + 3, WHEEL_RADIUS + 1, 0x70000000);
        drawWheelPixels(graphics, centerX, centerY);
        fillCircle(graphics, centerX, centerY, 19, 0xff24140d);
        fillCircle(graphics, centerX, centerY, 16, WHEEL_WOOD);
        fillCircle(graphics, centerX, centerY, 12, 0xff3b2015);
        for (int peg = 0; peg < 8; peg++) {
            double angle = peg * Math.PI * 2d / 8d;
            int pegX = centerX + (int) Math.round(Math.cos(angle) * 13);
            int pegY = centerY + (int) Math.round(Math.sin(angle) * 13);
            graphics.method_25294(pegX - 1, pegY - 1, pegX + 2, pegY + 2, 0xffd99a3c);
        }
        fillCircle(graphics, centerX, centerY, 8, 0xff8a4a25);
        fillCircle(graphics, centerX, centerY, 5, GOLD);
        fillCircle(graphics, centerX, centerY, 2, 0xffffedb2);
        graphics.method_25294(centerX - 1, centerY - 13, centerX + 2, centerY - 4, 0xffc98030);
        double displayedAngle = displayedBallAngle(partialTick);
        double displayedRadius = displayedBallRadius(partialTick);
        int ballX = centerX + (int) Math.round(Math.cos(displayedAngle) * displayedRadius);
        int ballY = centerY + (int) Math.round(Math.sin(displayedAngle) * displayedRadius);
        fillCircle(graphics, ballX + 1, ballY + 2, 4, 0x90000000);
        fillCircle(graphics, ballX, ballY, 4, 0xff5e554a);
        fillCircle(graphics, ballX, ballY, 3, 0xfff5ebd0);
        graphics.method_25294(ballX - 1, ballY - 2, ballX + 1, ballY, 0xffffffff);
    }

    /**
     * For each row dy, the half-width is floor(sqrt(r² − dy²)). The fill's right edge gets +1 so
     * the rightmost pixel is included; with r=4 and dy=2, sqrt(12) gives 3, so the row covers 7
     * pixels.
     */
    private static void fillCircle(class_332 graphics, int centerX, int centerY, int radius, int color) {
        for (int dy = -radius; dy <= radius; dy++) {
            int width = (int) Math.floor(Math.sqrt(radius * radius - dy * dy));
            graphics.method_25294(centerX - width, centerY + dy, centerX + width + 1, centerY + dy + 1, color);
        }
    }

    /**
     * Pixels are classed by distance from the centre. The outer rim runs from 48 to 50, gold from
     * 45, wood from 42, pockets from 24 out to 42, a ring from 21 to 24, and the core lies inside
     * 21. Pixels outside the circle stay 0.
     */
    private static int[][] createWheelPixels() {
        int diameter = WHEEL_RADIUS * 2 + 1;
        int[][] pixels = new int[diameter][diameter];
        double pocket = Math.PI * 2d / RouletteMachineMenu.SEGMENTS.length;
        for (int y = -WHEEL_RADIUS; y <= WHEEL_RADIUS; y++) for (int x = -WHEEL_RADIUS; x <= WHEEL_RADIUS; x++) {
            double dist = Math.sqrt(x * x + y * y); int color = 0;
            if (dist <= WHEEL_RADIUS) {
                if (dist >= WHEEL_RADIUS - 2) color = 0xff160d08;
                else if (dist >= WHEEL_RADIUS - 5) color = GOLD;
                else if (dist >= WHEEL_RADIUS - 8) color = WHEEL_WOOD;
                else if (dist >= 24) {
                    // Adding π/2 moves angle 0 to the top, since atan2(-r, 0) is -π/2; ballPocket
                    // uses the same shift, so pocket indices match what is drawn.
                    double angle = Math.atan2(y, x) + Math.PI / 2d;
                    if (angle < 0) angle += Math.PI * 2d;
                    double exact = angle / pocket;
                    int segment = Math.floorMod((int) Math.floor(exact), RouletteMachineMenu.SEGMENTS.length);
                    double edge = exact - Math.floor(exact);
                    // Points within 4.5% of a pocket boundary become divider lines. Segment value
                    // 0 is red, 1 is black, and any other value is green.
                    color = edge < 0.045d || edge > 0.955d ? 0xffd6a13e : switch (RouletteMachineMenu.SEGMENTS[segment]) {
                        case 0 -> WHEEL_RED; case 1 -> WHEEL_BLACK; default -> WHEEL_GREEN;
                    };
                } else color = dist >= 21 ? 0xffd6a13e : 0xff24140d;
            }
            pixels[y + WHEEL_RADIUS][x + WHEEL_RADIUS] = color;
        }
        return pixels;
    }

    private static void drawWheelPixels(class_332 graphics, int centerX, int centerY) {
        // Each row is drawn as runs of equal color; 0 marks transparent pixels
        for (int row = 0; row < WHEEL_PIXELS.length; row++) {
            int startX = 0, color = 0;
            // The loop runs one step past the row end with a 0 sentinel, so the last run is
            // flushed. For a row [0,0,A,A,B,0], A fills x 2 to 4 and B fills x 4 to 5.
            for (int x = 0; x <= WHEEL_PIXELS[row].length; x++) {
                int pixelColor = x < WHEEL_PIXELS[row].length ? WHEEL_PIXELS[row][x] : 0;
                if (pixelColor != color) {
                    if (color != 0) graphics.method_25294(
                            centerX - WHEEL_RADIUS + startX, centerY - WHEEL_RADIUS + row,
                            centerX - WHEEL_RADIUS + x, centerY - WHEEL_RADIUS + row + 1, color);
                    startX = x; color = pixelColor;
                }
            }
        }
    }

    private double displayedBallAngle(float partialTick) {
        if (spinTicks <= 0) return ballAngle;
        // The partial tick smooths motion between ticks, and clamping keeps progress within [0,1].
        double progress = Math.max(0d, Math.min(1d, (SPIN_DURATION - spinTicks + partialTick) / (double) SPIN_DURATION));
        // Cubic ease-out: at progress 0.5 the eased value is 0.875, so most of the turns happen
        // early and the ball creeps into its pocket.
        double eased = 1d - Math.pow(1d - progress, 3d);
        return ballStartAngle + (ballTargetAngle - ballStartAngle) * eased;
    }

    private double displayedBallRadius(float partialTick) {
        // The resting radius of 36 equals the final spin radius, so the ball does not jump when
        // the spin ends.
        if (spinTicks <= 0) return 36d;
        double progress = Math.max(0d, Math.min(1d, (SPIN_DURATION - spinTicks + partialTick) / (double) SPIN_DURATION));
        // The drop toward the pockets starts at 52% progress and is smoothstepped. At progress
        // 0.76, landing is 0.5, which stays 0.5 after smoothing, so the radius is 41 plus a bounce
        // at half its amplitude.
        double landing = Math.max(0d, Math.min(1d, (progress - 0.52d) / 0.48d));
        landing = landing * landing * (3d - 2d * landing);
        // Ten wobbles over the spin, at most 0.55 pixels, fading out as the ball lands.
        double bounce = Math.sin(progress * TAU * 10d) * 0.55d * (1d - landing);
        return 46d - landing * 10d + bounce;
    }

    /**
     * Inverts the wheel's angle-to-segment mapping for the ball's displayed angle; tick compares
     * the result to play one click per pocket crossed.
     */
    private int ballPocket(float partialTick) {
        double rayAngle = normalize(displayedBallAngle(partialTick) + Math.PI / 2d);
        double pocket = Math.PI * 2d / RouletteMachineMenu.SEGMENTS.length;
        return Math.floorMod((int) Math.floor(rayAngle / pocket), RouletteMachineMenu.SEGMENTS.length);
    }

    private void drawOptions(class_332 graphics, int x, int y, int mouseX, int mouseY) {
        header(graphics, x + 7, y + 8, 128, class_2561.method_43471("gui.ore_casino.roulette.payouts"));
        graphics.method_27534(field_22793, class_2561.method_43471("gui.ore_casino.roulette.choose"), x + 71, y + 35, MUTED);
        for (int option = 0; option < RouletteMachineMenu.OPTIONS.length; option++) {
            RouletteMachineMenu.Option data = RouletteMachineMenu.OPTIONS[option];
            int top = y + 50 + option * 52;
            boolean selected = option == field_2797.selectedOption();
            boolean hovered = mouseX >= x + 6 && mouseX < x + 136 && mouseY >= top && mouseY < top + 44;
            graphics.method_25294(x + 6, top, x + 136, top + 44, selected ? 0xff5a5630 : hovered ? 0xff4c3825 : 0xff2b2018);
            graphics.method_25294(x + 6, top, x + 10, top + 44, data.color());
            graphics.method_51427(new class_1799(data.item()), x + 15, top + 14);
            graphics.method_51439(field_22793, data.name(), x + 37, top + 9, option == 1 ? TEXT : data.color(), false);
            String multiplier = "x" + data.multiplier();
            // Right-aligns the multiplier text so that it ends at x+129, whatever its width.
            graphics.method_51433(field_22793, multiplier, x + 129 - field_22793.method_1727(multiplier), top + 27, GOLD, false);
            if (selected) graphics.method_51439(field_22793, class_2561.method_43470("✓"), x + 119, top + 8, GOLD, false);
        }
        graphics.method_27534(field_22793, class_2561.method_43471("gui.ore_casino.roulette.fair"), x + 71, y + 218, COPPER);
    }

    private void drawResult(class_332 graphics, int centerX, int y) {
        class_2561 result;
        int color;
        // While a spin is pending or running, the "spinning" text replaces the result, so the
        // outcome is not shown before the ball stops.
        if (spinTicks <= 0 && !awaitingResult) {
            result = switch (field_2797.result()) {
                case 2 -> class_2561.method_43469("gui.ore_casino.roulette.win", field_2797.payout());
                case 1 -> class_2561.method_43469("gui.ore_casino.roulette.loss", RouletteMachineMenu.OPTIONS[field_2797.winningOption()].name());
                case 3 -> class_2561.method_43471("gui.ore_casino.need_items");
                default -> class_2561.method_43471("gui.ore_casino.roulette.ready");
            };
            color = switch (field_2797.result()) {
                case 2 -> GOLD;
                case 3 -> 0xffff7777;
                default -> MUTED;
            };
        } else {
            result = class_2561.method_43471("gui.ore_casino.roulette.spinning"); color = GOLD;
        }
        graphics.method_27534(field_22793, result, centerX, y, color);
    }

    private void drawBulbs(class_332 graphics, int x, int y, int width) {
        // 202/11 is 18, so 19 bulbs of 4×4 pixels are placed every 11 pixels. Every third one is
        // dimmed, and the pattern shifts by one bulb every 3 screen ticks.
        for (int bulb = 0; bulb <= width / 11; bulb++) {
            int color = Math.floorMod(bulb + screenTicks / 3, 3) == 0 ? 0xff7a5730 : GOLD;
            graphics.method_25294(x + bulb * 11, y, x + bulb * 11 + 4, y + 4, color);
        }
    }

    private void drawConfetti(class_332 graphics, int x, int y) {
        if (celebrationTicks <= 0) return;
        int[] colors = {GOLD, COPPER, 0xff65e081, 0xff5fd7ff, 0xffff6fae};
        for (int index = 0; index < 26; index++) {
            // 26 pieces spread along a 216-pixel band and drift 2 pixels per tick; vertically they
            // fall 3 pixels per tick through a 195-pixel band as celebrationTicks counts down from
            // 60.
            int px = x + 8 + Math.floorMod(index * 47 + screenTicks * 2, 216);
            int py = y + 30 + Math.floorMod((60 - celebrationTicks) * 3 + index * 19, 195);
            graphics.method_25294(px, py, px + 2 + (index & 1), py + 3, colors[index % colors.length]);
        }
    }

    private void header(class_332 graphics, int x, int y, int width, class_2561 label) {
        graphics.method_25294(x, y, x + width, y + 22, PANEL_LIGHT);
        graphics.method_25294(x + 2, y + 2, x + width - 2, y + 3, 0xffb77a43);
        // The copper strip starts 2 pixels above the 22-pixel bar's bottom edge and extends 1
        // pixel below it.
        graphics.method_25294(x, y + 20, x + width, y + 23, COPPER);
        graphics.method_27534(field_22793, label, x + width / 2, y + 7, TEXT);
    }

    /**
     * Nested fills: a dark outline, a 2-pixel border, the inner panel, then a light line at the
     * top and a dark line at the bottom.
     */
    private static void panel(class_332 graphics, int x, int y, int width, int height) {
        graphics.method_25294(x, y, x + width, y + height, 0xe0000000);
        graphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, BORDER);
        graphics.method_25294(x + 3, y + 3, x + width - 3, y + height - 3, PANEL);
        graphics.method_25294(x + 4, y + 4, x + width - 4, y + 5, 0xff7f5634);
        graphics.method_25294(x + 4, y + height - 5, x + width - 4, y + height - 4, 0xff1b100b);
    }

    private static double normalize(double angle) {
        // Java's % keeps the dividend's sign, so negative results get TAU added, giving a value in
        // [0, TAU); for example, -π/2 becomes 3π/2.
        double result = angle % TAU;
        return result < 0d ? result + TAU : result;
    }
}
