/*
 * Draws and handles a custom clickable button whose action runs on press only while field_22763 is
 * set. Fluent setters mark it as selected, primary or navigation and attach help text. On each
 * frame the render method picks a tooltip, eases a hover amount by elapsed time, and derives rim
 * and face colours from those flags. It then fills rectangles and draws a centred label clipped to
 * the width. The hover and lastFrame fields carry animation state from one render to the next.
 */
package com.obvarex.orecasino.client;

import java.util.Objects;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4264;
import net.minecraft.class_6382;
import net.minecraft.class_7919;

public final class CasinoButton extends class_4264 {
    private final Runnable action;
    private boolean selected;
    private boolean primary;
    private boolean navigation;
    private class_2561 help;
    private class_2561 tooltipText;
    /**
     * Eased toward 1 while hovered and toward 0 otherwise; lastFrame stays 0 until the first
     * render, so that frame snaps straight to the target.
     */
    private float hover;
    private long lastFrame;

    public CasinoButton(int x, int y, int width, int height, class_2561 message, Runnable action) {
        super(x, y, width, height, message);
        this.action = action;
    }

    /**
     * Each setter returns this for chaining; primary and navigation can only be switched on.
     */
    public CasinoButton selected(boolean value) { selected = value; return this; }
    public CasinoButton primary() { primary = true; return this; }
    public CasinoButton navigation() { navigation = true; return this; }
    public CasinoButton help(class_2561 value) { help = value; return this; }

    @Override
    public void method_25306() {
        // The same flag also selects the dimmed colours while rendering.
        if (field_22763) action.run();
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        var font = class_310.method_1551().field_1772;
        var explanation = help != null ? help :
                font.method_27525(method_25369()) > field_22758 - 8 ? method_25369() : null;
        // The tooltip is rebuilt only when the chosen text changes, not on every frame. Help text
        // wins; otherwise the message becomes the tooltip once it is wider than the width minus 8,
        // e.g. a 70-pixel message on a 60-wide button, whose label is clipped to 52 pixels below.
        if (!Objects.equals(tooltipText, explanation)) {
            tooltipText = explanation;
            method_47400(explanation == null ? null : class_7919.method_47407(explanation));
        }

        // Ease the hover amount toward its target, scaled by time elapsed since the last frame
        long now = System.nanoTime();
        // Elapsed nanoseconds over 90 ms, capped at 1: a 16 ms frame gives about 0.18, so hover
        // covers 18% of the remaining distance; a gap of 90 ms or more jumps fully.
        float step = lastFrame == 0L ? 1.0F : Math.min(1.0F, (now - lastFrame) / 90_000_000.0F);
        lastFrame = now;
        hover += ((field_22763 && method_25367() ? 1 : 0) - hover) * step;

        int rim = !field_22763 ? 0xFF403830
                : selected ? 0xFFD5AD70
                : primary ? CasinoVisuals.mix(0xFF648775, 0xFFADBD8F, hover)
                : CasinoVisuals.mix(0xFF544538, 0xFF8D7557, hover);
        int face = !field_22763 ? 0xFF28231F
                : selected ? 0xFF46382D
                : primary ? 0xFF305443
                : navigation ? 0xFF29221D
                : 0xFF362D26;
        // Hover pulls the face at most 70% of the way toward the highlight colour.
        if (field_22763) face = CasinoVisuals.mix(face, primary ? 0xFF4D765F : 0xFF594936, hover * 0.7F);

        int x = method_46426();
        int y = method_46427();
        if (navigation) {
            graphics.method_25294(x, y, x + field_22758, y + field_22759 - 1, face);
            if (selected) {
                graphics.method_25294(x + 3, y + field_22759 - 3, x + field_22758 - 3, y + field_22759 - 1, rim);
            }
        } else {
            // The face drawn inset over this rim leaves a one-pixel border; navigation buttons
            // skip the border and show only a bottom bar when selected.
            graphics.method_25294(x, y, x + field_22758, y + field_22759 - 1, rim);
            graphics.method_25294(x + 1, y + 1, x + field_22758 - 1, y + field_22759 - 2, face);
            if (selected) {
                graphics.method_25294(x + 3, y + field_22759 - 4, x + field_22758 - 3, y + field_22759 - 3, rim);
            }
        }
        if (method_25370()) {
            // Focus adds a light line at the top and at the bottom row of the button.
            graphics.method_25294(x, y, x + field_22758, y + 1, 0xFFFFE9AA);
            graphics.method_25294(x, y + field_22759 - 2, x + field_22758, y + field_22759 - 1, 0xFFFFE9AA);
        }
        var label = font.method_27523(method_25369().getString(), field_22758 - 8);
        // Text is assumed to be 8 pixels tall, so on a 20-high button it lands at y+5.
        graphics.method_51433(font, label, x + (field_22758 - font.method_1727(label)) / 2, y + (field_22759 - 8) / 2 - 1,
                field_22763 ? 0xFFF4E9D6 : 0xFFA49A8C, false);
    }

    @Override
    protected void method_47399(class_6382 output) { method_37021(output); }
}
