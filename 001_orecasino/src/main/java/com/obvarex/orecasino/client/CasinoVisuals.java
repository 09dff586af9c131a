/*
 * Static, stateless drawing helpers for casino pieces, plus the clamp, ease and colour mix maths
 * they use. card flips a card by narrowing and widening it around a reveal fraction and draws its
 * rank and suit mark. die places pips on a 3×3 grid, and treasureChests bobs three chests and
 * marks the winning and chosen ones. reel gets a fractional symbol position from
 * CasinoReelMotion.position and draws three symbol rows scrolled by the fraction, with shading
 * drawn over them.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.SlotMachineMenu;

import java.util.Arrays;

import net.minecraft.class_1799;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** Shared card, die, reel, and chest drawing. */
public final class CasinoVisuals {
    /**
     * Bit offsets of the four 8-bit channels of a packed ARGB int, highest byte first.
     */
    private static final int[] COLOR_SHIFTS = {24, 16, 8, 0};
    /**
     * Indexed by face value 0..6, where 0 has no pips; entries are 3×3 grid cells numbered row by
     * row, so 4 is the centre.
     */
    private static final int[][] DICE_PIPS = {
            {}, {4}, {0, 8}, {0, 4, 8}, {0, 2, 6, 8}, {0, 2, 4, 6, 8}, {0, 2, 3, 5, 6, 8}};
    /**
     * Built once in SYMBOLS order; reel wraps indexes with floorMod over this length.
     */
    private static final class_1799[] REEL_ICONS = Arrays.stream(SlotMachineMenu.SYMBOLS)
            .map(symbol -> new class_1799(symbol.item()))
            .toArray(class_1799[]::new);

    private CasinoVisuals() {}

    public static float clamp(float x) {
        return Math.max(0F, Math.min(1F, x));
    }

    /**
     * Cubic ease-out: 0.5 maps to 1 − 0.125 = 0.875.
     */
    public static float ease(float x) {
        x = clamp(x);
        return 1F - (1F - x) * (1F - x) * (1F - x);
    }

    /**
     * Interpolates each channel, alpha included; >>> keeps the top byte unsigned. Mixing
     * 0xFF000000 with 0xFF0000FF at t 0.5 gives blue round(127.5) = 128, so 0xFF000080.
     */
    public static int mix(int a, int b, float t) {
        t = clamp(t);
        int color = 0;
        for (int shift : COLOR_SHIFTS) {
            color |= Math.round((a >>> shift & 255) * (1F - t) + (b >>> shift & 255) * t) << shift;
        }
        return color;
    }

    /**
     * Layers a full rectangle, a two-colour area inset by one pixel, and a one-pixel strip along
     * the inner top edge.
     */
    public static void felt(class_332 g, int x, int y, int width, int height) {
        g.method_25294(x, y, x + width, y + height, 0xFF5B5743);
        g.method_25296(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF254638, 0xFF19372D);
        g.method_25294(x + 1, y + 1, x + width - 1, y + 2, 0xFF325345);
    }

    public static void card(class_332 g, class_327 font, int card, int x, int y, int width, int height, float reveal) {
        reveal = clamp(reveal);
        // The card narrows to an edge at half reveal, then widens showing its face
        int drawWidth = Math.max(2, Math.round(width * Math.abs(2F * reveal - 1F)));
        int dx = x + (width - drawWidth) / 2;
        // A negative card is always drawn face down; otherwise the back shows for the first half
        // of the flip.
        boolean back = card < 0 || reveal < 0.5F;
        g.method_25294(dx + 1, y + 2, dx + drawWidth + 1, y + height + 2, 0x50000000);
        g.method_25294(dx, y, dx + drawWidth, y + height, back ? 0xFFAD8A52 : 0xFFC1B599);
        g.method_25294(dx + 1, y + 1, dx + drawWidth - 1, y + height - 1, back ? 0xFF754238 : 0xFFF1E9D4);
        // Details appear only at 70% width or more; for width 40 that means drawWidth of at least
        // 28.
        if (drawWidth < width * 0.7F) {
            return;
        }
        if (back) {
            for (int row = y + 4; row < y + height - 3; row += 4) {
                for (int col = dx + 4; col < dx + drawWidth - 3; col += 4) {
                    g.method_25294(col, row, col + 1, row + 1, 0xFFD2A76C);
                }
            }
            return;
        }
        // Card 25 gives rank 25 mod 13 + 1 = 13 ("K") and suit 25 / 13 = 1.
        int rank = Math.floorMod(card, 13) + 1;
        int suit = Math.floorMod(card / 13, 4);
        // Suits 1 and 2 share one colour, and suits 0 and 3 share the other.
        int color = suit == 1 || suit == 2 ? 0xFF9A4039 : 0xFF273C34;
        String label = rank == 1 ? "A" : rank == 11 ? "J" : rank == 12 ? "Q" : rank == 13 ? "K" : "" + rank;
        g.method_51433(font, label, dx + 3, y + 3, color, false);
        suit(g, suit, dx + drawWidth / 2, y + height - 9, color);
    }

    /**
     * Suit 2 is a diamond of rows with half-width 3 − |row|; the others share a base shape, with
     * suit 1 adding a short stem and suits 0 and 3 adding a taller one.
     */
    private static void suit(class_332 g, int suit, int x, int y, int c) {
        if (suit == 2) {
            for (int row = -3; row <= 3; ++row) {
                int w = 3 - Math.abs(row);
                g.method_25294(x - w, y + row, x + w + 1, y + row + 1, c);
            }
        } else {
            g.method_25294(x - 3, y - 2, x - 1, y + 1, c);
            g.method_25294(x + 1, y - 2, x + 3, y + 1, c);
            g.method_25294(x - 2, y - 1, x + 2, y + 3, c);
            if (suit != 1) {
                g.method_25294(x - 1, y - 4, x + 1, y, c);
                g.method_25294(x - 1, y + 2, x + 1, y + 5, c);
            } else {
                g.method_25294(x - 1, y + 2, x + 1, y + 4, c);
            }
        }
    }

    public static void die(class_332 g, int value, int x, int y, int size, boolean rolling) {
        g.method_25294(x + 2, y + 3, x + size + 2, y + size + 3, 0x50000000);
        g.method_25294(x, y, x + size, y + size, 0xFFB7A88B);
        g.method_25296(x + 1, y + 1, x + size - 1, y + size - 1, 0xFFFFF5DC, 0xFFD8CFB6);
        if (rolling) {
            g.method_25294(x + 2, y + 2, x + size - 2, y + 3, 0xFFFFDEA1);
        }
        // Pips sit on a 3x3 grid, numbered row by row
        for (int p : DICE_PIPS[Math.max(0, Math.min(6, value))]) {
            // For size 40 the cells fall at offsets 10, 20 and 30, so pip 8 lands at (x+30, y+30).
            int px = x + size / 4 + p % 3 * size / 4;
            int py = y + size / 4 + p / 3 * size / 4;
            g.method_25294(px - 1, py - 1, px + 2, py + 2, 0xFF3E3028);
        }
    }

    public static void treasureChests(class_332 g, class_327 font, int x, int y, int spacing,
                                      int selected, int revealed, float elapsed, float duration, boolean moving) {
        for (int i = 0; i < 3; ++i) {
            // The chests bob up to 5 px, and the bob fades as elapsed nears duration; there is no
            // lift once stopped.
            int lift = moving
                    ? (int) (Math.abs(Math.sin(elapsed * 0.55F + i * 1.4F)) * 5D
                    * (1F - clamp(elapsed / Math.max(1, duration)))) : 0;
            int cx = x + i * spacing;
            int cy = y - lift;
            boolean wins = i == revealed;
            boolean chosen = i == selected;
            int edge = wins ? 0xFFF4CB68 : chosen ? 0xFFB8975D : 0xFF7D634A;
            g.method_25294(cx - 2, cy + 10, cx + 34, cy + 29, 0x55000000);
            g.method_25294(cx, cy + 6, cx + 32, cy + 27, edge);
            g.method_25296(cx + 1, cy + 7, cx + 31, cy + 26, 0xFF925D37, 0xFF4A2B24);
            // A negative reveal means the lids are still closed
            if (revealed < 0) {
                g.method_25294(cx - 1, cy + 2, cx + 33, cy + 10, edge);
                g.method_25294(cx + 1, cy + 3, cx + 31, cy + 8, 0xFFA97146);
                g.method_25294(cx + 13, cy + 7, cx + 19, cy + 14, edge);
            } else {
                g.method_25294(cx + 2, cy + 7, cx + 30, cy + 15, 0xFF2B211C);
                if (wins) {
                    g.method_25294(cx + 13, cy + 4, cx + 19, cy + 12, 0xFFDAAE46);
                    g.method_25294(cx + 15, cy + 2, cx + 17, cy + 11, 0xFFFFE38A);
                    g.method_25294(cx + 11, cy + 6, cx + 21, cy + 9, 0xFFF6D771);
                }
            }
            // The label uses y rather than cy, so the number stays still while the chest bobs.
            g.method_25300(font, Integer.toString(i + 1), cx + 16, y + 31, edge);
        }
    }

    public static void reel(class_332 g, int selected, int index, float elapsed, float duration,
                            int x, int y, int width, int height) {
        g.method_25294(x, y, x + width, y + height, 0xFFA1804F);
        g.method_25294(x + 2, y + 2, x + width - 2, y + height - 2, 0xFFE7DEC7);
        // The symbol rows are drawn between this call and method_44380, using the inner rectangle
        // bounds.
        g.method_44379(x + 3, y + 3, x + width - 3, y + height - 3);
        // The integer part picks the centre symbol and the fraction shifts rows by up to the 28 px
        // pitch; 3.25 gives symbol 3 and offset 7.
        float travel = CasinoReelMotion.position(selected, index, elapsed, duration, REEL_ICONS.length);
        int current = (int) travel;
        int offset = Math.round((travel - current) * 28F);
        for (int row = -1; row <= 1; ++row) {
            int yy = y + height / 2 - 8 + row * 28 + offset;
            // The row above shows current+1 and the row below shows current−1, wrapped by
            // floorMod.
            g.method_51427(REEL_ICONS[Math.floorMod(current - row, REEL_ICONS.length)], x + width / 2 - 8, yy);
        }
        g.method_44380();
        g.method_25296(x + 3, y + 3, x + width - 3, y + 13, 0x70000000, 0);
        g.method_25296(x + 3, y + height - 13, x + width - 3, y + height - 3, 0, 0x70000000);
        g.method_25294(x + 3, y + height / 2 - 12, x + width - 3, y + height / 2 - 11, 0x40C29C5F);
        g.method_25294(x + 3, y + height / 2 + 12, x + width - 3, y + height / 2 + 13, 0x40C29C5F);
    }
}
