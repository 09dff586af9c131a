/*
 * Wraps one matrix stack so GUI code can fill rectangles, draw text and items, and clip drawing
 * through plain int-coordinate calls. Every rectangle and text call passes the stored stack to the
 * underlying draw method. Scaled items and scissor regions go through the global RenderSystem
 * state instead, and each enableScissor call must later be matched by disableScissor.
 */
package com.obvarex.orecasino.client;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.MainWindow;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.AbstractGui;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.IReorderingProcessor;

final class LegacyCanvas extends AbstractGui {
    /**
     * Held for the canvas's lifetime, so a canvas should draw only while that stack is valid.
     */
    private final MatrixStack matrix;

    LegacyCanvas(MatrixStack matrix) {
        this.matrix = matrix;
    }

    void fill(int x0, int y0, int x1, int y1, int color) {
        func_238467_a_(matrix, x0, y0, x1, y1, color);
    }

    void fillGradient(int x0, int y0, int x1, int y1, int top, int bottom) {
        func_238468_a_(matrix, x0, y0, x1, y1, top, bottom);
    }

    void drawString(FontRenderer font, String text, int x, int y, int color, boolean shadow) {
        // The shadow flag picks between two font draw calls with the same arguments.
        if (shadow) font.func_238405_a_(matrix, text, x, y, color);
        else font.func_238421_b_(matrix, text, x, y, color);
    }

    void drawString(FontRenderer font, IReorderingProcessor text, int x, int y, int color, boolean shadow) {
        if (shadow) font.func_238407_a_(matrix, text, x, y, color);
        else font.func_238422_b_(matrix, text, x, y, color);
    }

    void drawCenteredString(FontRenderer font, String text, int x, int y, int color) {
        func_238471_a_(matrix, font, text, x, y, color);
    }

    void renderItem(ItemStack stack, int x, int y) {
        Minecraft.func_71410_x().func_175599_af().func_239390_c_(stack, x, y);
    }

    void renderScaledItem(ItemStack stack, int x, int y, float scale, int itemX, int itemY) {
        // Translate and scale apply to itemX and itemY, so the item lands at x + itemX*scale;
        // finally pops even if rendering throws, keeping the stack balanced.
        RenderSystem.pushMatrix();
        try {
            RenderSystem.translatef(x, y, 0);
            RenderSystem.scalef(scale, scale, 1);
            renderItem(stack, itemX, itemY);
        } finally {
            RenderSystem.popMatrix();
        }
    }

    void enableScissor(int x0, int y0, int x1, int y1) {
        MainWindow window = Minecraft.func_71410_x().func_228018_at_();
        double scale = window.func_198100_s();
        // Floor on the start edges and ceil on the end edges widen the box outward at fractional
        // scales.
        int left = (int)Math.floor(x0 * scale);
        int right = (int)Math.ceil(x1 * scale);
        // Y is flipped against the window value: scale 2, value 480, y0 10, y1 50 gives bottom 380
        // and top 460, so height 80.
        int bottom = window.func_198091_l() - (int)Math.ceil(y1 * scale);
        int top = window.func_198091_l() - (int)Math.floor(y0 * scale);
        // Clamping to 0 keeps width and height non-negative when x1 < x0 or y1 < y0.
        RenderSystem.enableScissor(left, bottom, Math.max(0, right - left), Math.max(0, top - bottom));
    }

    void disableScissor() {
        RenderSystem.disableScissor();
    }
}
