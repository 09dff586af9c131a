/*
 * Renders a custom button and runs its action on press only while it is active. Chained setters
 * flag it as selected, primary or navigation and give it help text. On each frame it chooses a
 * tooltip, eases a hover value by elapsed time, and picks colours from those flags. It then fills
 * the shapes and draws a centred label clipped to the width. Hover and lastFrame persist between
 * renders to drive the animation.
 */
package com.obvarex.orecasino.client;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public final class CasinoButton_neoforge extends AbstractButton {
    private final Runnable action;
    private boolean selected;
    private boolean primary;
    private boolean navigation;
    private Component help;
    private Component tooltipText;
    /**
     * Moves toward 1 while hovered or focused and active, and toward 0 otherwise; a lastFrame of 0
     * marks the first render, which snaps to the target.
     */
    private float hover;
    private long lastFrame;

    public CasinoButton_neoforge(int x, int y, int width, int height, Component message, Runnable action) {
        super(x, y, width, height, message);
        this.action = action;
    }

    /**
     * The setters return this; primary and navigation have no way to be turned back off.
     */
    public CasinoButton_neoforge selected(boolean value) { selected = value; return this; }
    public CasinoButton_neoforge primary() { primary = true; return this; }
    public CasinoButton_neoforge navigation() { navigation = true; return this; }
    public CasinoButton_neoforge help(Component value) { help = value; return this; }

    @Override
    public void onPress() {
        if (active) action.run();
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        var font = Minecraft.getInstance().font;
        var explanation = help != null ? help :
                font.width(getMessage()) > width - 8 ? getMessage() : null;
        // Calls setTooltip only when the text changes. Help text takes priority; otherwise a
        // message wider than width minus 8 becomes its own tooltip, e.g. 70 pixels on a 60-wide
        // button, where the label is cut to 52.
        if (!Objects.equals(tooltipText, explanation)) {
            tooltipText = explanation;
            setTooltip(explanation == null ? null : Tooltip.create(explanation));
        }

        // Ease the hover amount toward its target, scaled by time elapsed since the last frame
        long now = System.nanoTime();
        // Step equals elapsed time divided by 90 ms, capped at 1; at 16 ms per frame it is about
        // 0.18 of the remaining gap.
        float step = lastFrame == 0L ? 1.0F : Math.min(1.0F, (now - lastFrame) / 90_000_000.0F);
        lastFrame = now;
        hover += ((active && isHoveredOrFocused() ? 1 : 0) - hover) * step;

        int rim = !active ? 0xFF403830
                : selected ? 0xFFD5AD70
                : primary ? CasinoVisuals_neoforge.mix(0xFF648775, 0xFFADBD8F, hover)
                : CasinoVisuals_neoforge.mix(0xFF544538, 0xFF8D7557, hover);
        int face = !active ? 0xFF28231F
                : selected ? 0xFF46382D
                : primary ? 0xFF305443
                : navigation ? 0xFF29221D
                : 0xFF362D26;
        // Blends up to 70% toward the hover tint, only for active buttons.
        if (active) face = CasinoVisuals_neoforge.mix(face, primary ? 0xFF4D765F : 0xFF594936, hover * 0.7F);

        int x = getX();
        int y = getY();
        if (navigation) {
            graphics.fill(x, y, x + width, y + height - 1, face);
            if (selected) {
                graphics.fill(x + 3, y + height - 3, x + width - 3, y + height - 1, rim);
            }
        } else {
            // The face is inset by one pixel over the rim to leave a border; navigation buttons
            // draw only the face plus a bottom bar when selected.
            graphics.fill(x, y, x + width, y + height - 1, rim);
            graphics.fill(x + 1, y + 1, x + width - 1, y + height - 2, face);
            if (selected) {
                graphics.fill(x + 3, y + height - 4, x + width - 3, y + height - 3, rim);
            }
        }
        if (isFocused()) {
            // Focus paints a pale line at the top and one above the bottom row.
            graphics.fill(x, y, x + width, y + 1, 0xFFFFE9AA);
            graphics.fill(x, y + height - 2, x + width, y + height - 1, 0xFFFFE9AA);
        }
        var label = font.plainSubstrByWidth(getMessage().getString(), width - 8);
        // Assumes 8-pixel text: a 20-high button draws it at y+5.
        graphics.drawString(font, label, x + (width - font.width(label)) / 2, y + (height - 8) / 2 - 1,
                active ? 0xFFF4E9D6 : 0xFFA49A8C, false);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }
}
