/*
 * Common base for the casino container screens. It fixes a 304 by 224 panel, builds prefixed
 * translatable text, adds buttons offset from the panel corner, and forwards button ids through
 * the game mode. It also draws the framed panel, boxes and width-clipped strings. rules draws a
 * scissored, scrolling column of wrapped paragraphs and sets rulesVisible. render clears that flag
 * before every frame, so the wheel and page keys scroll only while a subclass is drawing the rules
 * view.
 */
package com.obvarex.orecasino.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class CasinoPanelScreen_neoforge<T extends AbstractContainerMenu> extends
AbstractContainerScreen<T> {
    /**
     * These are packed ARGB colours, used for text and fills by this class and its subclasses.
     */
    protected static final int TEXT = -924467;

    protected static final int MUTED = -4673640;

    protected static final int GOLD = -1652859;

    protected static final int GREEN = -6564180;

    protected static final int RED = -877945;

    protected int screenTicks;

    private int rulesScroll;

    private int rulesMaximum;

    private boolean rulesVisible;

    protected CasinoPanelScreen_neoforge(T menu, Inventory inventory,
                                         Component title) {
        super(menu, inventory, title);
        // inventoryLabelY of 1000 places the inventory label far below the 224-pixel panel.
        // renderLabels is also empty, so no default label appears.
        imageWidth = 304;
        imageHeight = 224;
        inventoryLabelY = 1000;
    }

    protected Component text(String key, Object...args) {
        return Component.translatable("business.ore_casino." + key, args);
    }

    protected CasinoButton_neoforge button(int x, int y, int width,
                                           Component text, Runnable action) {
        // The offsets use leftPos and topPos, which hold the panel corner only once super.init has
        // run, so buttons are created from init.
        return addRenderableWidget(new CasinoButton_neoforge(leftPos + x, topPos + y,
                width, 20, text, action));
    }

    protected void send(int id) {
        if (minecraft != null && minecraft.gameMode != null) {
            // Sends the id together with this menu's containerId, and sends nothing when the
            // client or its game mode is missing.
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    protected void panel(GuiGraphics g) {
        int x = leftPos;
        int y = topPos;
        // The shadow rectangle extends 2 pixels past the left, top and right edges and 3 pixels
        // past the bottom.
        g.fill(x - 2, y - 2, x + imageWidth + 2, y + imageHeight + 3, -1828716544);
        g.fill(x, y, x + imageWidth, y + imageHeight, -9479870);
        g.fill(x + 1, y + 1, x + imageWidth - 1, y + imageHeight - 1, -14409956);
        g.fillGradient(x + 1, y + 1, x + imageWidth - 1, y + 25, -12570071, -13424608);
        g.fill(x + 1, y + 25, x + imageWidth - 1, y + 26, -11189195);
        g.fill(x + 6, y + 8, x + 8, y + 19, GOLD);
        // The title is cut to 278 pixels so it fits to the right of the gold bar, starting at x +
        // 13.
        g.drawString(font, font.plainSubstrByWidth(title.getString(), 278),
                x + 13, y + 12, GOLD, false);
    }

    protected void information(GuiGraphics g, int x, int y, int width, int height) {
        int px = leftPos + x;
        int py = topPos + y;
        g.fill(px, py, px + width, py + height, -11451337);
        g.fill(px + 1, py + 1, px + width - 1, py + height - 1, -13752542);
    }

    protected void board(GuiGraphics g, int x, int y, int width, int height) {
        CasinoVisuals_neoforge.felt(g, leftPos + x, topPos + y,
                width, height);
    }

    protected void line(GuiGraphics g, Component text, int x, int y, int color) {
        line(g, text, x, y, imageWidth - 12 - x, color);
    }

    protected void line(GuiGraphics g, Component text, int x, int y, int width, int color) {
        g.drawString(font, font.plainSubstrByWidth(text.getString(), Math.max(0, width)),
                leftPos + x, topPos + y, color, false);
    }

    protected void rules(GuiGraphics g, List<Component> paragraphs) {
        rulesVisible = true;
        information(g, 10, 53, 284, 160);
        List<List<FormattedCharSequence>> sections = new ArrayList<>(paragraphs.size());
        int content = 0;
        for (Component paragraph : paragraphs) {
            // Wraps at 258 pixels, which fits inside the scissor box running from x 17 to 286.
            List<FormattedCharSequence> rows = font.split(paragraph, 258);
            sections.add(rows);
            content += rows.size() * 11 + 3;
        }
        // Content up to 142 pixels tall needs no scroll. Three paragraphs of 4, 5 and 6 rows give
        // 15 * 11 + 3 * 3 = 174, which allows a maximum scroll of 32.
        rulesMaximum = Math.max(0, content - 142);
        // Pulls the offset back when the paragraphs have become shorter since the last frame.
        rulesScroll = Math.min(rulesScroll, rulesMaximum);
        int y = 61 - rulesScroll;
        g.enableScissor(leftPos + 17, topPos + 59, leftPos + 286, topPos + 205);
        for (List<FormattedCharSequence> rows : sections) {
            for (FormattedCharSequence row : rows) {
                // Rows outside this band are skipped, and the scissor clips rows that straddle its
                // edges.
                if (y > 48 && y < 207) {
                    g.drawString(font, row, leftPos + 19, topPos + y, MUTED, false);
                }
                y += 11;
            }
            y += 3;
        }
        g.disableScissor();
        if (rulesMaximum > 0) {
            g.fill(leftPos + 287, topPos + 61, leftPos + 289, topPos + 205, -12963800);
            int slider = 24;
            // The 24-pixel thumb travels 120 pixels of the 144-pixel track, so a scroll of 16 out
            // of 32 places it 60 pixels down. The enclosing check keeps the divisor above zero.
            int offset = Math.round((float) ((144 - slider) * rulesScroll) / rulesMaximum);
            g.fill(leftPos + 287, topPos + 61 + offset, leftPos + 289, topPos + 61 +
                    offset + slider, GOLD);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal,
                                 double vertical) {
        // Only wheel events over the rules box, x 10 to 294 and y 53 to 213 from the panel corner,
        // are consumed here. All other events go to the default handler.
        if (rulesVisible && mouseX >= leftPos + 10 && mouseX <= leftPos + 294 &&
                mouseY >= topPos + 53 && mouseY <= topPos + 213) {
            // A vertical delta of 1.0 scrolls 22 pixels toward the top, and the result is clamped
            // to 0 to rulesMaximum.
            rulesScroll = Math.max(0, Math.min(rulesMaximum, rulesScroll - (int)(vertical * 22.0)));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // Keys 266 and 267 jump 100 pixels back or forward, but only while the rules are shown.
        if (rulesVisible && (key == 266 || key == 267)) {
            rulesScroll = Math.max(0, Math.min(rulesMaximum, rulesScroll + (key == 266
                    ? -100 : 100)));
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }

    @Override
    public void containerTick() {
        super.containerTick();
        // Counts container ticks since the screen was created; this class only increments it.
        screenTicks++;
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // super.render calls renderBg, where a subclass that calls rules sets this flag again, so
        // the handlers follow what the last frame drew.
        rulesVisible = false;
        super.render(g, mouseX, mouseY, partialTick);
        // Drawn after everything else, so the tooltip for the hovered slot sits on top.
        renderTooltip(g, mouseX, mouseY);
    }
}
