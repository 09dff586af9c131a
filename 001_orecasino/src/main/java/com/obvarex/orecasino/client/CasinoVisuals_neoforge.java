/*
 * Static drawing helpers for casino screens: easing and colour blending, a felt table background,
 * flipping playing cards, dice, three treasure chests and spinning slot reels. Everything is drawn
 * with flat fills and gradients on a GuiGraphics, and animation comes from callers passing elapsed
 * time, a reveal fraction or a rolling flag each frame. Reel icons are built once from the slot
 * menu's symbol list, and reel scroll position comes from CasinoReelMotion_neoforge.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.SlotMachineMenu_neoforge;

import java.util.Arrays;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

public final class CasinoVisuals_neoforge {
  /**
   * Bit offsets of the alpha, red, green and blue bytes in a packed ARGB int, so mix blends each
   * channel on its own.
   */
  private static final int[] COLOR_SHIFTS = {24, 16, 8, 0};
  /**
   * Pip cells on a 3x3 grid numbered 0 to 8 row by row, indexed by face value; entry 0 is empty,
   * so a value clamped to 0 draws a blank face.
   */
  private static final int[][] DICE_PIPS = {{}, {4}, {0, 8}, {0, 4, 8}, {0, 2, 6, 8}, {0, 2, 4, 6, 8}, {0, 2, 3, 5, 6, 8}};

  private static final ItemStack[] REEL_ICONS =
      Arrays.stream(SlotMachineMenu_neoforge.SYMBOLS).map(symbol -> new ItemStack(symbol.item())).toArray(ItemStack[]::new);

  private CasinoVisuals_neoforge() {}

  public static float clamp(float x) {
    return Math.max(0.0F, Math.min(1.0F, x));
  }

  public static float ease(float x) {
    x = clamp(x);
    // Cubic ease-out, fast at first and slowing to 1; for example x = 0.5 gives 1 - 0.125 = 0.875.
    return 1.0F - (1.0F - x) * (1.0F - x) * (1.0F - x);
  }

  public static int mix(int a, int b, float t) {
    t = clamp(t);
    int color = 0;
    for (int shift : COLOR_SHIFTS)
      color |= Math.round((a >>> shift & 255) * (1.0F - t) + (b >>> shift & 255) * t) << shift;
    return color;
  }

  public static void felt(GuiGraphics g, int x, int y, int width, int height) {
    g.fill(x, y, x + width, y + height, 0xFF5B5743);
    g.fillGradient(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF254638, 0xFF19372D);
    g.fill(x + 1, y + 1, x + width - 1, y + 2, 0xFF325345);
  }

  public static void card(GuiGraphics g, Font font, int card, int x, int y, int width, int height, float reveal) {
    reveal = clamp(reveal);
    // Width follows |2r - 1|, shrinking to the 2-pixel minimum at reveal 0.5 and widening again to
    // fake a flip; width 20 at reveal 0.25 draws 10 wide.
    int drawWidth = Math.max(2, Math.round(width * Math.abs(2.0F * reveal - 1.0F)));
    int dx = x + (width - drawWidth) / 2;
    // A negative card always shows its back, and any card shows its back for the first half of the
    // flip.
    boolean back = card < 0 || reveal < 0.5F;
    g.fill(dx + 1, y + 2, dx + drawWidth + 1, y + height + 2, 0x50000000);
    g.fill(dx, y, dx + drawWidth, y + height, back ? 0xFFAD8A52 : 0xFFC1B599);
    g.fill(dx + 1, y + 1, dx + drawWidth - 1, y + height - 1, back ? 0xFF754238 : 0xFFF1E9D4);
    // Pattern, rank and suit are skipped while the card is under 70% of full width, mid-flip.
    if (drawWidth < width * 0.7F) return;
    if (back) {
      for (int row = y + 4; row < y + height - 3; row += 4)
        for (int col = dx + 4; col < dx + drawWidth - 3; col += 4) g.fill(col, row, col + 1, row + 1, 0xFFD2A76C);
      return;
    }
    // For card 27, rank is 27 mod 13 + 1 = 2 and suit is 2, which draws in red with the diamond
    // shape.
    int rank = Math.floorMod(card, 13) + 1;
    int suit = Math.floorMod(card / 13, 4);
    int color = suit == 1 || suit == 2 ? 0xFF9A4039 : 0xFF273C34;
    String label = rank == 1 ? "A" : rank == 11 ? "J" : rank == 12 ? "Q" : rank == 13 ? "K" : Integer.toString(rank);
    g.drawString(font, label, dx + 3, y + 3, color, false);
    suit(g, suit, dx + drawWidth / 2, y + height - 9, color);
  }

  private static void suit(GuiGraphics g, int suit, int x, int y, int c) {
    // Suit 2 stacks rows of half-width 3 - |row| into a diamond; other suits share two lobes and a
    // body, with suit 1 getting a short lower point and the rest a stem above and below.
    if (suit == 2) for (int row = -3; row <= 3; row++) {
      int w = 3 - Math.abs(row);
      g.fill(x - w, y + row, x + w + 1, y + row + 1, c);
    }
    else {
      g.fill(x - 3, y - 2, x - 1, y + 1, c);
      g.fill(x + 1, y - 2, x + 3, y + 1, c);
      g.fill(x - 2, y - 1, x + 2, y + 3, c);
      if (suit != 1) {
        g.fill(x - 1, y - 4, x + 1, y, c);
        g.fill(x - 1, y + 2, x + 1, y + 5, c);
      }
      else g.fill(x - 1, y + 2, x + 1, y + 4, c);
    }
  }

  public static void die(GuiGraphics g, int value, int x, int y, int size, boolean rolling) {
    g.fill(x + 2, y + 3, x + size + 2, y + size + 3, 0x50000000);
    g.fill(x, y, x + size, y + size, 0xFFB7A88B);
    g.fillGradient(x + 1, y + 1, x + size - 1, y + size - 1, 0xFFFFF5DC, 0xFFD8CFB6);
    if (rolling) g.fill(x + 2, y + 2, x + size - 2, y + 3, 0xFFFFDEA1);
    for (int p : DICE_PIPS[Math.max(0, Math.min(6, value))]) {
      // Column is p % 3 and row p / 3, spaced a quarter of the size apart; with size 16 and p = 8,
      // px = x + 12.
      int px = x + size / 4 + p % 3 * size / 4;
      int py = y + size / 4 + p / 3 * size / 4;
      g.fill(px - 1, py - 1, px + 2, py + 2, 0xFF3E3028);
    }
  }

  public static void treasureChests(GuiGraphics g, Font font, int x, int y, int spacing, int selected, int revealed, float elapsed,
      float duration, boolean moving) {
    for (int i = 0; i < 3; i++) {
      // Lift bobs up to 5 pixels, phase-shifted by 1.4 per chest, and fades linearly to 0 as
      // elapsed reaches duration; max(1, duration) avoids dividing by zero.
      int lift = moving ? (int) (Math.abs(Math.sin(elapsed * 0.55F + i * 1.4F)) * 5.0 * (1.0F - clamp(elapsed / Math.max(1.0F, duration)))) : 0;
      int cx = x + i * spacing;
      int cy = y - lift;
      boolean wins = i == revealed;
      boolean chosen = i == selected;
      int edge = wins ? 0xFFF4CB68 : chosen ? 0xFFB8975D : 0xFF7D634A;
      g.fill(cx - 2, cy + 10, cx + 34, cy + 29, 0x55000000);
      g.fill(cx, cy + 6, cx + 32, cy + 27, edge);
      g.fillGradient(cx + 1, cy + 7, cx + 31, cy + 26, 0xFF925D37, 0xFF4A2B24);
      // A negative revealed index draws all lids closed; otherwise every chest is open and only
      // the revealed one shows gold.
      if (revealed < 0) {
        g.fill(cx - 1, cy + 2, cx + 33, cy + 10, edge);
        g.fill(cx + 1, cy + 3, cx + 31, cy + 8, 0xFFA97146);
        g.fill(cx + 13, cy + 7, cx + 19, cy + 14, edge);
      }
      else {
        g.fill(cx + 2, cy + 7, cx + 30, cy + 15, 0xFF2B211C);
        if (wins) {
          g.fill(cx + 13, cy + 4, cx + 19, cy + 12, 0xFFDAAE46);
          g.fill(cx + 15, cy + 2, cx + 17, cy + 11, 0xFFFFE38A);
          g.fill(cx + 11, cy + 6, cx + 21, cy + 9, 0xFFF6D771);
        }
      }
      // Uses y rather than cy so the number stays still while the chest bobs.
      g.drawCenteredString(font, Integer.toString(i + 1), cx + 16, y + 31, edge);
    }
  }

  public static void reel(GuiGraphics g, int selected, int index, float elapsed, float duration, int x, int y, int width, int height) {
    g.fill(x, y, x + width, y + height, 0xFFA1804F);
    g.fill(x + 2, y + 2, x + width - 2, y + height - 2, 0xFFE7DEC7);
    g.enableScissor(x + 3, y + 3, x + width - 3, y + height - 3);
    float travel = CasinoReelMotion_neoforge.position(selected, index, elapsed, duration, REEL_ICONS.length);
    // The integer part picks the centre symbol and the fraction scrolls the strip by up to one
    // 28-pixel row.
    int current = (int) travel;
    int offset = Math.round((travel - current) * 28.0F);
    for (int row = -1; row <= 1; row++) {
      int yy = y + height / 2 - 8 + row * 28 + offset;
      // Row -1 sits above the centre and shows symbol current + 1, wrapping with floorMod.
      g.renderItem(REEL_ICONS[Math.floorMod(current - row, REEL_ICONS.length)], x + width / 2 - 8, yy);
    }
    g.disableScissor();
    // Shadows fade in at the top and bottom edges, and the two faint lines frame the centre row.
    g.fillGradient(x + 3, y + 3, x + width - 3, y + 13, 0x70000000, 0);
    g.fillGradient(x + 3, y + height - 13, x + width - 3, y + height - 3, 0, 0x70000000);
    g.fill(x + 3, y + height / 2 - 12, x + width - 3, y + height / 2 - 11, 0x40C29C5F);
    g.fill(x + 3, y + height / 2 + 12, x + width - 3, y + height / 2 + 13, 0x40C29C5F);
  }
}
