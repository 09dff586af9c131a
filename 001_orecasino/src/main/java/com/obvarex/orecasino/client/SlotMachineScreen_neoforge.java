/*
 * Client-side screen for a slot-machine container. It draws a wooden board with three reels, a
 * lever, a wager box and a paytable, and it forwards button clicks to the server by container id.
 * Outcomes come from the menu's synced values: containerTick watches spinSequence and runs a
 * 38-tick countdown in which the reels stop at ticks 19, 10 and 2. Only when the countdown ends
 * does it update the shown balance and result and play the result sound. While the countdown runs,
 * every button is inactive, and the draw methods read animationTicks, screenTicks and
 * celebrationTicks to animate the board.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.SlotMachineMenu_neoforge;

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

public final class SlotMachineScreen_neoforge extends AbstractContainerScreen<SlotMachineMenu_neoforge> {
    /**
     * Colours are packed ARGB ints, as GuiGraphics.fill and drawString expect, so the top byte is
     * alpha.
     */
    private static final int PANEL = 0xF0342319;
    private static final int PANEL_LIGHT = 0xFF654329;
    private static final int WOOD_DARK = 0xFF26170F;
    private static final int BORDER = 0xFF9B683A;
    private static final int GOLD = 0xFFFFD45A;
    private static final int COPPER = 0xFFE8844A;
    private static final int CREAM = 0xFFFFE8B0;
    private static final int TEXT = 0xFFFFF5DE;
    private static final int MUTED = 0xFFD8C6A6;
    private static final int FELT = 0xFF285D42;

    private final List<CasinoButton_neoforge> controls = new ArrayList<>();
    private CasinoButton_neoforge spinButton;
    /**
     * Compared with menu.spinSequence() each tick to detect a new spin. It starts at 0, so a
     * nonzero sequence on the first tick also starts an animation.
     */
    private int lastSpinSequence;
    private int lastResult = 0;
    /**
     * Countdown from 38 to 0. A value above 0 means reels are moving, buttons are inactive and the
     * result text reads as spinning.
     */
    private int animationTicks;
    private int screenTicks;
    /**
     * Balance actually displayed. It is held still during the countdown so the number changes only
     * when the reels stop; -1 means not yet read.
     */
    private int visibleBalance = -1;
    /**
     * Counts down from 55 after a result of 3, or from 24 after a result of 2; confetti is drawn
     * while it is above 0.
     */
    private int celebrationTicks;

    public SlotMachineScreen_neoforge(SlotMachineMenu_neoforge menu, Inventory inventory, Component title) {
        // A width of 342 fits the 204-wide board, a 6-pixel gap and the 132-wide paytable drawn in
        // drawCasinoBoard.
        super(menu, inventory, title); imageWidth = 342; imageHeight = 194;
        // Puts the inventory label far below the 194-pixel-high panel.
        inventoryLabelY = 1000;
    }

    @Override
    protected void init() {
        super.init();
        // init can run more than once, for example after a window resize, so the list is emptied
        // to keep one entry per current widget.
        controls.clear();
        int left = this.leftPos;
        int top = this.topPos;
        // The ids 0 to 4 are only passed to the server through sendButton; this class does not
        // interpret them.
        control(new CasinoButton_neoforge(left + 16, top + 122, 20, 18, Component.literal("<"), () -> sendButton(0, false)));
        control(new CasinoButton_neoforge(left + 177, top + 122, 20, 18, Component.literal(">"), () -> sendButton(1, false)));
        control(new CasinoButton_neoforge(left + 16, top + 146, 20, 18, Component.literal("-"), () -> sendButton(2, false)));
        control(new CasinoButton_neoforge(left + 177, top + 146, 20, 18, Component.literal("+"), () -> sendButton(3, false)));
        spinButton = control(new CasinoButton_neoforge(left + 64, top + 168, 86, 18, Component.translatable("gui.ore_casino.spin"), () -> sendButton(4, true)));
        // Seeds the shown balance so the first frame does not display the -1 placeholder.
        visibleBalance = menu.balance();
        playSound(SoundEvents.VAULT_OPEN_SHUTTER, 0.45f, 1.35f);
    }

    /**
     * Records the button for the enable/disable loop in containerTick and also registers it as a
     * rendered, clickable widget.
     */
    private CasinoButton_neoforge control(CasinoButton_neoforge button) {
        controls.add(button);
        return addRenderableWidget(button);
    }

    /**
     * Returns without sending when the client or its game mode is absent. For the spin id it
     * starts the countdown locally at once if the balance covers the wager; when the server later
     * changes spinSequence, containerTick resets the countdown to 38 again.
     */
    private void sendButton(int id, boolean startsSpin) {
        if (minecraft == null || minecraft.gameMode == null) return;
        if (startsSpin && menu.balance() >= menu.wagerAmount()) {
            visibleBalance = menu.balance();
            animationTicks = 38;
            playSound(SoundEvents.LEVER_CLICK, 0.75f, 0.72f);
        }
        // Sends the id to the server, which resolves it against the open menu.
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        screenTicks++;
        // Runs on every tick, whether or not a spin is animating, so confetti always fades out.
        if (celebrationTicks > 0) celebrationTicks--;
        if (visibleBalance < 0) visibleBalance = menu.balance();
        int sequence = menu.spinSequence();
        // A changed sequence restarts the countdown even if one is already running.
        if (sequence != lastSpinSequence) {
            lastSpinSequence = sequence;
            animationTicks = 38;
        } else if (animationTicks > 0) {
            // Plays a ticking sound every third tick above 3, with rising pitch: at 36 it is 0.86
            // + 2 × 0.012 = 0.884, and at 6 it is 0.86 + 32 × 0.012 = 1.244.
            if (animationTicks > 3 && animationTicks % 3 == 0) {
                playSound(SoundEvents.NOTE_BLOCK_HAT.value(), 0.23f, 0.86f + ((38 - animationTicks) * 0.012f));
            }
            // These three ticks match reelStopThreshold, so one chime plays as each reel stops.
            if (animationTicks == 19) {
                playSound(SoundEvents.NOTE_BLOCK_PLING.value(), 0.55f, 0.82f);
            } else if (animationTicks == 10) {
                playSound(SoundEvents.NOTE_BLOCK_PLING.value(), 0.62f, 1.02f);
            } else if (animationTicks == 2) {
                playSound(SoundEvents.NOTE_BLOCK_PLING.value(), 0.72f, 1.24f);
            }
            // The decrement comes before the zero check, so the reveal below runs exactly once, on
            // the tick that reaches 0.
            animationTicks--;
            if (animationTicks == 0) {
                visibleBalance = menu.balance();
                playResultSound(menu.result());
                celebrationTicks = menu.result() == 3 ? 55 : menu.result() == 2 ? 24 : 0;
                lastResult = menu.result();
            }
        } else if (menu.result() != lastResult) {
            if (menu.result() == 4) {
                playSound(SoundEvents.VAULT_INSERT_ITEM_FAIL, 0.65f, 1.0f);
            }
            visibleBalance = menu.balance();
            lastResult = menu.result();
        } else {
            // When idle, the shown balance follows the server value every tick.
            visibleBalance = menu.balance();
        }
        // Buttons stay inactive until the countdown reaches 0, which blocks new clicks while reels
        // move.
        boolean active = animationTicks <= 0;
        for (CasinoButton_neoforge control : controls) control.active = active;
        if (spinButton != null) spinButton.active = active;
    }

    /**
     * Only results 1 to 3 have a sound; 0, 4 and any other code are silent here.
     */
    private void playResultSound(int result) {
        switch (result) {
            case 1 -> playSound(SoundEvents.DISPENSER_FAIL, 0.55f, 1.0f);
            case 2 -> playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.75f, 1.22f);
            case 3 -> playSound(SoundEvents.PLAYER_LEVELUP, 0.9f, 1.08f);
            default -> {
            }
        }
    }

    private void playSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        // Skips the sound when no local player exists, such as while the client is shutting down.
        if (minecraft != null && minecraft.player != null) minecraft.player.playSound(sound, volume, pitch);
    }

    @Override
    public void render(net.minecraft.client.gui.GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws the whole board as the screen background. The left panel is 204 wide and the paytable
     * panel starts at x + 210.
     */
    private void drawCasinoBoard(net.minecraft.client.gui.GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = leftPos;
        int y = topPos;
        panel(graphics, x, y, 204, imageHeight);
        panel(graphics, x + 210, y, 132, imageHeight);
        graphics.fill(x + 8, y + 8, x + 196, y + 30, PANEL_LIGHT);
        graphics.fill(x + 10, y + 10, x + 194, y + 11, 0xFFB77A43);
        graphics.fill(x + 8, y + 28, x + 196, y + 31, COPPER);
        graphics.drawString(font, title, x + 15, y + 15, TEXT, false);

        drawMarqueeBulbs(graphics, x + 14, y + 34, 176);
        graphics.fill(x + 15, y + 39, x + 189, y + 110, WOOD_DARK);
        graphics.fill(x + 18, y + 42, x + 186, y + 107, FELT);
        for (int reel = 0; reel < 3; reel++) {
            // Reel offsets are 23, 78 and 133; with a width of 47 each, the last reel ends at 180,
            // inside the felt that spans 18 to 186.
            int reelX = x + 23 + reel * 55;
            drawReel(graphics, reel, reelX, y, partialTick);
        }
        drawLever(graphics, x, y);

        graphics.fill(x + 38, y + 119, x + 176, y + 164, 0xB01F1711);
        graphics.fill(x + 39, y + 120, x + 175, y + 121, BORDER);
        ItemStack wager = new ItemStack(menu.wagerItem());
        graphics.renderItem(wager, x + 45, y + 123);
        graphics.renderItemDecorations(font, wager, x + 45, y + 123);
        graphics.drawCenteredString(font, Component.translatable(menu.wagerItem().getDescriptionId()), x + 107, y + 126, TEXT);
        // Clamped so the -1 placeholder is never shown.
        graphics.drawCenteredString(font, Component.translatable("gui.ore_casino.balance", Math.max(0, visibleBalance)), x + 107, y + 137, MUTED);
        graphics.drawCenteredString(font, Component.translatable("gui.ore_casino.bet", menu.wagerAmount()), x + 107, y + 151, GOLD);
        drawResult(graphics, x + 107, y + 112);

        drawPaytable(graphics, x + 210, y);
        drawConfetti(graphics, x, y);
    }

    /**
     * Draws one reel window. phase is the symbol position in list units, and it equals the final
     * index once the reel has stopped.
     */
    private void drawReel(net.minecraft.client.gui.GuiGraphics graphics, int reel, int reelX, int y, float partialTick) {
        graphics.fill(reelX, y + 48, reelX + 47, y + 101, CREAM);
        graphics.fill(reelX + 2, y + 50, reelX + 45, y + 99, BORDER);
        graphics.fill(reelX + 4, y + 52, reelX + 43, y + 97, 0xFF17221D);
        graphics.fill(reelX + 5, y + 53, reelX + 42, y + 55, 0xFF406A52);
        graphics.fill(reelX + 5, y + 94, reelX + 42, y + 96, 0xFF0D1511);
        int threshold = reelStopThreshold(reel);
        int finalIndex = Math.floorMod(menu.reel(reel), SlotMachineMenu_neoforge.SYMBOLS.length);
        double phase = finalIndex;
        int bounce = 0;
        // Before its stop tick the reel is offset by remaining^1.34 × 0.53 symbols. For reel 0 at
        // tick 38 that is 19^1.34 × 0.53, about 27 symbols. The offset shrinks to 0 at the
        // threshold, so the reel slows and lands exactly on the final index. Subtracting
        // partialTick makes the motion smooth between ticks.
        if (animationTicks > threshold) {
            double remaining = Math.max(0.0, animationTicks - threshold - partialTick);
            phase += Math.pow(remaining, 1.34) * 0.53;
        } else if (animationTicks > 0) {
            // Short settle wobble right after this reel stops
            int sinceStop = threshold - animationTicks;
            bounce = switch (sinceStop) {
                case 0 -> 3;
                case 1 -> -2;
                case 2 -> 1;
                default -> 0;
            };
        }

        // As phase falls toward the final index, the fraction falls and the symbols slide
        // downward. When base drops by one, fraction jumps from near 0 to near 1, so the picture
        // stays continuous.
        int base = (int) Math.floor(phase);
        double fraction = phase - Math.floor(phase);
        // Clips the five drawn symbols to the inner window, y + 52 to y + 97. Symbols are 24
        // pixels apart and centred at y + 69 when the fraction is 0.
        graphics.enableScissor(reelX + 4, y + 52, reelX + 43, y + 97);
        for (int offset = -2; offset <= 2; offset++) {
            int symbolIndex = Math.floorMod(base + offset, SlotMachineMenu_neoforge.SYMBOLS.length);
            int itemY = y + 69 + bounce + (int) Math.round((offset - fraction) * 24.0);
            ItemStack symbol = new ItemStack(SlotMachineMenu_neoforge.SYMBOLS[symbolIndex].item());
            graphics.pose().pushPose();
            graphics.pose().translate(reelX + 13, itemY, 0);
            // Scales the 16-pixel item icon to about 21 pixels.
            graphics.pose().scale(1.3f, 1.3f, 1.0f);
            graphics.renderItem(symbol, 0, 0);
            graphics.pose().popPose();
        }
        graphics.disableScissor();
        // Draws a faint line across the middle of the window, over the symbols.
        graphics.fill(reelX + 5, y + 73, reelX + 42, y + 74, 0x50FFE8B0);
    }

    private void drawLever(net.minecraft.client.gui.GuiGraphics graphics, int x, int y) {
        // Over the first ticks the lever drops 2 pixels per tick, capped at 9: tick 37 gives 2,
        // and tick 33 gives 10, capped to 9. From tick 31 down it is back at rest.
        int pull = animationTicks > 31 ? Math.min(9, (38 - animationTicks) * 2) : 0;
        graphics.fill(x + 191, y + 52, x + 195, y + 92, 0xFF5C321F);
        graphics.fill(x + 192, y + 54 + pull, x + 194, y + 75 + pull, COPPER);
        graphics.fill(x + 188, y + 48 + pull, x + 198, y + 58 + pull, 0xFF8E2D2D);
        graphics.fill(x + 190, y + 49 + pull, x + 196, y + 52 + pull, 0xFFFF6B55);
    }

    /**
     * Draws 22 flecks. x drifts with screenTicks and wraps within 186 pixels. y falls 3 pixels per
     * tick as celebrationTicks counts down and wraps within 130 pixels. Widths alternate between 2
     * and 3.
     */
    private void drawConfetti(net.minecraft.client.gui.GuiGraphics graphics, int x, int y) {
        if (celebrationTicks <= 0) return;
        int[] colors = new int[]{GOLD, COPPER, 0xFF65E081, 0xFF5FD7FF, 0xFFFF6FAE};
        for (int index = 0; index < 22; index++) {
            int px = x + 9 + Math.floorMod(index * 43 + screenTicks, 186);
            int py = y + 31 + Math.floorMod((55 - celebrationTicks) * 3 + index * 17, 130);
            int color = colors[index % colors.length];
            graphics.fill(px, py, px + 2 + (index & 1), py + 3, color);
        }
    }

    private void drawMarqueeBulbs(net.minecraft.client.gui.GuiGraphics graphics, int x, int y, int width) {
        // With width 176 there are 176 / 11 + 1 = 17 bulbs, 11 pixels apart. One in three is dim,
        // and the pattern shifts every 3 ticks.
        for (int index = 0; index <= width / 11; index++) {
            int color = Math.floorMod(index + screenTicks / 3, 3) != 0 ? GOLD : 0xFF7A5730;
            int bulbX = x + index * 11;
            graphics.fill(bulbX, y, bulbX + 4, y + 4, color);
            // The second row sits 72 pixels lower, below the reel window.
            graphics.fill(bulbX, y + 72, bulbX + 4, y + 76, color);
        }
    }

    private void drawPaytable(net.minecraft.client.gui.GuiGraphics graphics, int x, int y) {
        graphics.fill(x + 7, y + 8, x + 125, y + 30, PANEL_LIGHT);
        graphics.fill(x + 7, y + 28, x + 125, y + 31, GOLD);
        graphics.drawCenteredString(font, Component.translatable("gui.ore_casino.info"), x + 66, y + 15, TEXT);
        graphics.drawCenteredString(font, Component.translatable("gui.ore_casino.three_rule"), x + 66, y + 35, MUTED);
        int rowY = y + 48;
        int row = 0;
        for (SlotMachineMenu_neoforge.Symbol_neoforge symbol : SlotMachineMenu_neoforge.SYMBOLS) {
            // Shades every other row, starting with the first, in 19-pixel steps.
            if ((row++ & 1) == 0) graphics.fill(x + 8, rowY - 6, x + 124, rowY + 12, 0x404F8A55);
            ItemStack stack = new ItemStack(symbol.item());
            graphics.renderItem(stack, x + 12, rowY - 4);
            graphics.drawString(font, symbol.label(), x + 32, rowY, symbol.color(), false);
            String multiplier = "x" + symbol.multiplier();
            // Right-aligns the multiplier so its end sits at x + 119, whatever its text width.
            graphics.drawString(font, multiplier, x + 119 - font.width(multiplier), rowY, GOLD, false);
            rowY += 19;
        }
        graphics.fill(x + 9, y + 175, x + 123, y + 176, BORDER);
        graphics.drawCenteredString(font, Component.translatable("gui.ore_casino.pair_rule"), x + 66, y + 180, COPPER);
    }

    private void drawResult(net.minecraft.client.gui.GuiGraphics graphics, int centerX, int y) {
        // Hides the result during the countdown, so the outcome text appears together with the
        // stopped reels.
        if (animationTicks > 0) {
            graphics.drawCenteredString(font, Component.translatable("gui.ore_casino.spinning"), centerX, y, GOLD);
            return;
        }
        // Uses the same codes that containerTick reacts to; unknown codes fall back to the default
        // text.
        Component result = switch (menu.result()) {
            case 3 -> Component.translatable("gui.ore_casino.win", menu.payout());
            case 2 -> Component.translatable("gui.ore_casino.pair", menu.payout());
            case 1 -> Component.translatable("gui.ore_casino.loss");
            case 4 -> Component.translatable("gui.ore_casino.need_items");
            default -> Component.translatable("gui.ore_casino.server_random");
        };
        int color = switch (menu.result()) {
            case 3 -> GOLD;
            case 2 -> 0xFF7FE6A2;
            case 4 -> 0xFFFF7777;
            default -> MUTED;
        };
        graphics.drawCenteredString(font, result, centerX, y, color);
    }

    /**
     * Reels stop at ticks 19, 10 and 2 of the countdown, left to right. Any index other than 0 or
     * 1 uses 2.
     */
    private static int reelStopThreshold(int reel) {
        return switch (reel) {
            case 0 -> 19;
            case 1 -> 10;
            default -> 2;
        };
    }

    /**
     * Layers a dark outer edge, a 2-pixel border, the panel fill, a light top line and a dark
     * bottom line.
     */
    private static void panel(net.minecraft.client.gui.GuiGraphics graphics, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width, y + height, 0xE0000000);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, BORDER);
        graphics.fill(x + 3, y + 3, x + width - 3, y + height - 3, PANEL);
        graphics.fill(x + 4, y + 4, x + width - 4, y + 5, 0xFF7F5634);
        graphics.fill(x + 4, y + height - 5, x + width - 4, y + height - 4, 0xFF1B100B);
    }

    /**
     * Left empty so the default title and inventory labels are not drawn; the title is drawn on
     * the board instead.
     */
    protected void renderLabels(net.minecraft.client.gui.GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    protected void renderBg(net.minecraft.client.gui.GuiGraphics g, float partial, int mouseX, int mouseY) {
        drawCasinoBoard(g, mouseX, mouseY, partial);
    }
}
