/*
 * Maps a small drawing API (fills, text, items, clipping and a pose stack) onto inherited Gui
 * methods, FontRenderer, GlStateManager and raw GL11 calls. Clipping is global GL state:
 * enableScissor turns it on and it stays on until disableScissor is called.
 */
package com.obvarex.orecasino.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.item.ItemStack;

import org.lwjgl.opengl.GL11;

public final class LegacyGuiGraphics extends Gui {
    private final Minecraft minecraft;
    private final Pose pose = new Pose();

    LegacyGuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        func_73734_a(x1, y1, x2, y2, color);
    }

    public void fillGradient(
            int x1,
            int y1,
            int x2,
            int y2,
            int start,
            int end
    ) {
        func_73733_a(x1, y1, x2, y2, start, end);
    }

    public void drawString(
            FontRenderer font,
            String text,
            int x,
            int y,
            int color,
            boolean shadow
    ) {
        font.func_175065_a(text, x, y, color, shadow);
    }

    public void func_73732_a(
            FontRenderer font,
            String text,
            int x,
            int y,
            int color
    ) {
        // Shifts x left by half of what func_78256_a returns for the text, so the string is
        // centred on x; the text is drawn without shadow.
        font.func_175065_a(
                text,
                x - font.func_78256_a(text) / 2,
                y,
                color,
                false
        );
    }

    public void renderItem(ItemStack stack, int x, int y) {
        // Stacks for which func_190926_b returns true are skipped before any GL state is changed.
        if (stack.func_190926_b()) {
            return;
        }
        GlStateManager.func_179091_B();
        RenderHelper.func_74520_c();
        // The finally block restores lighting and state and resets the colour to opaque white even
        // if item rendering throws, so later drawing is not tinted.
        try {
            minecraft.func_175599_af().func_180450_b(stack, x, y);
        } finally {
            RenderHelper.func_74518_a();
            GlStateManager.func_179101_C();
            GlStateManager.func_179131_c(1, 1, 1, 1);
        }
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        int scale = new ScaledResolution(minecraft).func_78325_e();
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        // glScissor counts pixels from the bottom edge, so GUI coordinates are multiplied by the
        // scale factor and y is flipped. With scale 2, box (10,20)-(50,60) and field_71440_d 480,
        // this gives glScissor(20, 360, 80, 80).
        GL11.glScissor(
                x1 * scale,
                minecraft.field_71440_d - y2 * scale,
                Math.max(0, x2 - x1) * scale,
                Math.max(0, y2 - y1) * scale
        );
    }

    public void disableScissor() {
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }

    public Pose pose() {
        return pose;
    }

    /**
     * Holds no state of its own; each push must be paired with a pop on the shared GlStateManager
     * stack.
     */
    public static final class Pose {
        public void pushPose() {
            GlStateManager.func_179094_E();
        }

        public void popPose() {
            GlStateManager.func_179121_F();
        }

        public void translate(float x, float y, float z) {
            GlStateManager.func_179109_b(x, y, z);
        }

        public void scale(float x, float y, float z) {
            GlStateManager.func_179152_a(x, y, z);
        }
    }
}
