/*
 * Shared base for the casino panels. It fixes the panel size, builds text under one key prefix,
 * places buttons relative to the panel origin, and draws the framed panel, boxes and width-limited
 * text lines. rules lays out a scrolling column of wrapped paragraphs and sets rulesVisible.
 * method_25394 clears that flag at the start of each call, and the scroll and key handlers act
 * only while it is set.
 */
package com.obvarex.orecasino.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_5481;

public abstract class CasinoPanelScreen<T extends class_1703> extends class_465<T> {
    protected static final int TEXT = -924467;

    protected static final int MUTED = -4673640;

    protected static final int GOLD = -1652859;

    protected static final int GREEN = -6564180;

    protected static final int RED = -877945;

    /**
     * Incremented once per method_37432 call and never reset in this class.
     */
    protected int screenTicks;

    private int rulesScroll;

    private int rulesMaximum;

    private boolean rulesVisible;

    protected CasinoPanelScreen(T menu, class_1661 inventory, class_2561 title) {
        super(menu, inventory, title);
        // field_2792 and field_2779 serve as the panel's width and height in panel, and line's
        // default width is derived from field_2792.
        field_2792 = 304;
        field_2779 = 224;
        field_25270 = 1000;
    }

    protected class_2561 text(String key, Object... args) {
        // Every key gets the business.ore_casino. prefix, so text("bank", n) uses
        // business.ore_casino.bank with n as its argument.
        return class_2561.method_43469("business.ore_casino." + key, args);
    }

    protected CasinoButton button(int x, int y, int width, class_2561 text, Runnable action) {
        // x and y are offsets from field_2776 and field_2800 as they stand at creation time, and
        // the height is always 20.
        return method_37063(new CasinoButton(field_2776 + x, field_2800 + y, width, 20, text, action));
    }

    protected void send(int id) {
        // When either reference is null, the click is dropped and nothing is sent.
        if (field_22787 != null && field_22787.field_1761 != null) {
            field_22787.field_1761.method_2900(field_2797.field_7763, id);
        }
    }

    protected void panel(class_332 g) {
        int x = field_2776;
        int y = field_2800;
        g.method_25294(x - 2, y - 2, x + field_2792 + 2, y + field_2779 + 3, -1828716544);
        g.method_25294(x, y, x + field_2792, y + field_2779, -9479870);
        g.method_25294(x + 1, y + 1, x + field_2792 - 1, y + field_2779 - 1, -14409956);
        g.method_25296(x + 1, y + 1, x + field_2792 - 1, y + 25, -12570071, -13424608);
        g.method_25294(x + 1, y + 25, x + field_2792 - 1, y + 26, -11189195);
        g.method_25294(x + 6, y + 8, x + 8, y + 19, GOLD);
        g.method_51433(field_22793, field_22793.method_27523(field_22785.getString(), 278), x + 13, y + 12, GOLD,
                false);
    }

    protected void information(class_332 g, int x, int y, int width, int height) {
        int px = field_2776 + x;
        int py = field_2800 + y;
        g.method_25294(px, py, px + width, py + height, -11451337);
        g.method_25294(px + 1, py + 1, px + width - 1, py + height - 1, -13752542);
    }

    protected void board(class_332 g, int x, int y, int width, int height) {
        CasinoVisuals.felt(g, field_2776 + x, field_2800 + y, width, height);
    }

    protected void line(class_332 g, class_2561 text, int x, int y, int color) {
        // The default width stops 12 pixels before the right edge: with a width of 304 and x = 16,
        // the text gets 276 pixels.
        line(g, text, x, y, field_2792 - 12 - x, color);
    }

    protected void line(class_332 g, class_2561 text, int x, int y, int width, int color) {
        // Math.max turns a negative width, from an x too far right, into zero.
        g.method_51433(field_22793, field_22793.method_27523(text.getString(), Math.max(0, width)), field_2776 + x,
                field_2800 + y, color, false);
    }

    protected void rules(class_332 g, List<class_2561> paragraphs) {
        rulesVisible = true;
        information(g, 10, 53, 284, 160);
        List<List<class_5481>> sections = new ArrayList<>(paragraphs.size());
        int content = 0;
        for (class_2561 paragraph : paragraphs) {
            List<class_5481> rows = field_22793.method_1728(paragraph, 258);
            sections.add(rows);
            // Each row takes 11 pixels and each paragraph 3 more, so paragraphs of 4, 5 and 6 rows
            // total 15 * 11 + 9 = 174.
            content += rows.size() * 11 + 3;
        }
        // Content up to 142 pixels needs no scroll. 174 gives a maximum of 32, and anything
        // shorter leaves 0 and no slider.
        rulesMaximum = Math.max(0, content - 142);
        // Pulls back a scroll offset left over from longer content on an earlier frame.
        rulesScroll = Math.min(rulesScroll, rulesMaximum);
        int y = 61 - rulesScroll;
        g.method_44379(field_2776 + 17, field_2800 + 59, field_2776 + 286, field_2800 + 205);
        for (List<class_5481> rows : sections) {
            for (class_5481 row : rows) {
                // Rows whose top falls outside 49 to 206 are skipped rather than drawn.
                if (y > 48 && y < 207) {
                    g.method_51430(field_22793, row, field_2776 + 19, field_2800 + y, MUTED, false);
                }
                y += 11;
            }
            y += 3;
        }
        g.method_44380();
        if (rulesMaximum > 0) {
            g.method_25294(field_2776 + 287, field_2800 + 61, field_2776 + 289, field_2800 + 205, -12963800);
            int slider = 24;
            // Maps the scroll onto the 120 pixels the 24-pixel slider can travel, so a scroll of
            // 16 out of 32 gives an offset of 60. The enclosing check keeps rulesMaximum from
            // being zero here.
            int offset = Math.round((float) ((144 - slider) * rulesScroll) / rulesMaximum);
            g.method_25294(field_2776 + 287, field_2800 + 61 + offset, field_2776 + 289, field_2800 + 61 + offset + slider,
                    GOLD);
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        if (rulesVisible && mouseX >= field_2776 + 10 && mouseX <= field_2776 + 294 && mouseY >= field_2800 + 53
                && mouseY <= field_2800 + 213) {
            // A vertical value of 1.0 moves the view 22 pixels toward the top, and the result is
            // clamped to 0 to rulesMaximum.
            rulesScroll = Math.max(0, Math.min(rulesMaximum, rulesScroll - (int) (vertical * 22.0)));
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontal, vertical);
    }

    @Override
    public boolean method_25404(int key, int scan, int modifiers) {
        if (rulesVisible && (key == 266 || key == 267)) {
            // Key 266 moves 100 pixels back and key 267 moves 100 forward, with the same clamp.
            rulesScroll = Math.max(0, Math.min(rulesMaximum, rulesScroll + (key == 266 ? -100 : 100)));
            return true;
        }
        return super.method_25404(key, scan, modifiers);
    }

    @Override
    public void method_37432() {
        super.method_37432();
        screenTicks++;
    }

    @Override
    protected void method_2388(class_332 g, int mouseX, int mouseY) {
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        // Reset at the start of each call, so only a later rules call in the same frame turns
        // scrolling back on.
        rulesVisible = false;
        super.method_25394(g, mouseX, mouseY, partialTick);
        method_2380(g, mouseX, mouseY);
    }
}
