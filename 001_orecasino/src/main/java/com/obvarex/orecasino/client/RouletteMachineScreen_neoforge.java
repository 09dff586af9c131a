/*
 * Draws the client screen for a roulette machine: a left panel with a wheel, the result line and
 * wager controls, and a right panel of bet options with their multipliers. Every button and option
 * click is sent to the server as an inventory button id, and the screen only watches the menu's
 * synced values (spin sequence, winning segment, result, balance). When the spin sequence changes,
 * containerTick runs a 128-tick animation that eases the ball onto the centre of the winning
 * segment, then shows the new balance and plays the result sound. While spinTicks or
 * awaitingResult is set, every control is disabled.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.RouletteMachineMenu_neoforge;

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

public final class RouletteMachineScreen_neoforge extends AbstractContainerScreen<RouletteMachineMenu_neoforge> {
   /**
    * Animation length in client ticks. At the usual 20 ticks per second this is 6.4 seconds.
    */
   private static final int SPIN_DURATION = 128;
   /**
    * Angles are in radians with screen y pointing down, so -π/2 points straight up from the wheel
    * centre.
    */
   private static final double TAU = 6.283185307179586;
   private static final int PANEL = -265018599;
   private static final int PANEL_LIGHT = -10140887;
   private static final int BORDER = -6592454;
   private static final int GOLD = -11174;
   private static final int COPPER = -1538998;
   private static final int TEXT = -2594;
   private static final int MUTED = -2570586;
   private static final int FELT = -14396354;
   private static final int WHEEL_RED = -5036498;
   private static final int WHEEL_BLACK = -15395563;
   private static final int WHEEL_GREEN = -15172794;
   private static final int WHEEL_WOOD = -9420251;
   private static final int WHEEL_RADIUS = 50;
   /**
    * Built once when the class loads. It reads SEGMENTS from the menu class, so the wheel layout
    * is fixed for the session.
    */
   private static final int[][] WHEEL_PIXELS = createWheelPixels();
   private final List<CasinoButton_neoforge> controls = new ArrayList();
   private CasinoButton_neoforge spinButton;
   /**
    * Starts at 0, so if the menu's sequence is already non-zero when the screen opens, the first
    * tick starts a spin animation.
    */
   private int lastSpinSequence;
   private int lastResult = 0;
   private int spinTicks;
   private int screenTicks;
   /**
    * -1 means the balance has not been read yet; containerTick fills it on its first pass, and
    * drawing clamps it to 0.
    */
   private int visibleBalance = -1;
   private int celebrationTicks;
   /**
    * Set by a spin click the client thinks it can afford. Cleared when the spin animation starts,
    * or when a result of 3 arrives, so the controls stay locked across the server round trip.
    */
   private boolean awaitingResult;
   private double ballAngle = -1.5707963267948966;
   private double ballStartAngle = -1.5707963267948966;
   /**
    * The target is not normalised and lies several full turns below the start, so that
    * interpolating between the two angles sweeps the ball through those turns.
    */
   private double ballTargetAngle = -1.5707963267948966;
   /**
    * Segment index the ball was in at the last tick sound; a new sound plays only when this
    * changes.
    */
   private int lastTickingPocket = -1;

   public RouletteMachineScreen_neoforge(final RouletteMachineMenu_neoforge menu, final Inventory inventory, final Component title) {
      // The image is 380 wide: a 232-wide wheel panel, a 6-pixel gap and a 142-wide options panel.
      super(menu, inventory, title); this.imageWidth = 380; this.imageHeight = 238;
      // Pushes the inventory label far below the image; renderLabels draws nothing in any case.
      this.inventoryLabelY = 1000;
   }

   /**
    * init runs again on every resize, so the list is cleared before the buttons are rebuilt with
    * new positions. Ids 0 to 5 belong to the three arrow pairs and id 6 to spin.
    */
   protected void init() {
      super.init();
      this.controls.clear();
      int x = this.leftPos;
      int y = this.topPos;
      this.control(new CasinoButton_neoforge(x + 12, y + 149, 20, 18, Component.literal("<"), () -> this.sendButton(0, false)));
      this.control(new CasinoButton_neoforge(x + 200, y + 149, 20, 18, Component.literal(">"), () -> this.sendButton(1, false)));
      this.control(new CasinoButton_neoforge(x + 12, y + 176, 20, 18, Component.literal("-"), () -> this.sendButton(2, false)));
      this.control(new CasinoButton_neoforge(x + 200, y + 176, 20, 18, Component.literal("+"), () -> this.sendButton(3, false)));
      this.control(new CasinoButton_neoforge(x + 12, y + 197, 20, 18, Component.literal("<"), () -> this.sendButton(4, false)));
      this.control(new CasinoButton_neoforge(x + 200, y + 197, 20, 18, Component.literal(">"), () -> this.sendButton(5, false)));
      this.spinButton = this.control(new CasinoButton_neoforge(x + 69, y + 218, 94, 18, Component.translatable("gui.ore_casino.roulette.spin"), () -> this.sendButton(6, true)));
      this.visibleBalance = this.menu.balance();
      this.playSound(SoundEvents.VAULT_OPEN_SHUTTER, 0.45F, 1.05F);
   }

   /**
    * Keeps the button in controls so containerTick can toggle it, and also registers it as a
    * widget so it renders and gets clicks.
    */
   private CasinoButton_neoforge control(final CasinoButton_neoforge button) {
      this.controls.add(button);
      return this.addRenderableWidget(button);
   }

   /**
    * Clicks are ignored while animating or waiting. The affordability check only decides whether
    * to lock the screen and play the lever sound; the click is sent either way, and the server
    * decides. The balance shown is frozen at its pre-spin value until the spin ends.
    */
   private void sendButton(final int id, final boolean startsSpin) {
      if (this.minecraft == null || this.minecraft.gameMode == null) return;
      if (this.spinTicks <= 0 && !this.awaitingResult) {
         if (startsSpin && this.menu.balance() >= this.menu.wagerAmount()) {
            this.visibleBalance = this.menu.balance();
            this.awaitingResult = true;
            this.playSound(SoundEvents.LEVER_CLICK, 0.8F, 0.82F);
         }

         this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
      }
   }

   /**
    * Hit-tests the option rows on the right panel using the same row geometry as drawOptions: rows
    * 44 high every 52 pixels starting 50 below the top. For example, option 1 covers topPos+102 up
    * to topPos+146. A row click sends id 10 plus the option index and consumes the event. Clicks
    * in the 8-pixel gaps between rows go on to the widgets.
    */
   public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
      if (this.spinTicks <= 0 && !this.awaitingResult) {
         if (mouseX >= (double)(this.leftPos + 240) && mouseX < (double)(this.leftPos + 374)) {
            for(int option = 0; option < RouletteMachineMenu_neoforge.OPTIONS.length; ++option) {
               int rowY = this.topPos + 50 + option * 52;
               if (mouseY >= (double)rowY && mouseY < (double)(rowY + 44)) {
                  if (this.minecraft != null && this.minecraft.gameMode != null) {
                     this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 10 + option);
                     this.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.5F, 1.1F);
                  }

                  return true;
               }
            }
         }

         return super.mouseClicked(mouseX, mouseY, button);
      }

      return super.mouseClicked(mouseX, mouseY, button);
   }

   /**
    * The branches are checked in order: a new spin sequence first, then an animation in progress,
    * then a result change with no spin, then an idle refresh. Because of this order, a new
    * sequence always restarts the animation, even mid-spin.
    */
   protected void containerTick() {
      super.containerTick();
      ++this.screenTicks;
      if (this.celebrationTicks > 0) {
         --this.celebrationTicks;
      }

      if (this.visibleBalance < 0) {
         this.visibleBalance = this.menu.balance();
      }

      int sequence = this.menu.spinSequence();
      if (sequence != this.lastSpinSequence) {
         this.lastSpinSequence = sequence;
         this.beginSpin();
      } else if (this.spinTicks > 0) {
         int pocket = this.ballPocket(0.0F);
         if (pocket != this.lastTickingPocket) {
            // Tick pitch falls as the spin goes on. At spinTicks 64 the progress is 0.5, giving a
            // pitch of 1.22 - 0.17 = 1.05.
            double progress = (double)(SPIN_DURATION - this.spinTicks) / (double)SPIN_DURATION;
            this.playSound(SoundEvents.NOTE_BLOCK_HAT.value(), 0.18F, (float)(1.22 - progress * 0.34));
            this.lastTickingPocket = pocket;
         }

         --this.spinTicks;
         if (this.spinTicks == 0) {
            // Storing the normalised target keeps the next spin's start angle in [0, TAU), so
            // backwardDistance and the eight extra turns stay consistent from spin to spin.
            this.ballAngle = normalize(this.ballTargetAngle);
            this.lastTickingPocket = this.menu.winningSegment();
            this.visibleBalance = this.menu.balance();
            this.awaitingResult = false;
            this.playResultSound(this.menu.result());
            this.celebrationTicks = this.menu.result() == 2 ? 60 : 0;
            this.lastResult = this.menu.result();
         }
      } else if (this.menu.result() != this.lastResult) {
         if (this.menu.result() == 3) {
            this.playSound(SoundEvents.VAULT_INSERT_ITEM_FAIL, 0.65F, 1.0F);
            this.awaitingResult = false;
         }

         this.visibleBalance = this.menu.balance();
         this.lastResult = this.menu.result();
      } else if (!this.awaitingResult) {
         this.visibleBalance = this.menu.balance();
      }

      // The spin button is also in controls, so the loop already covers it.
      boolean active = this.spinTicks <= 0 && !this.awaitingResult;

      for(CasinoButton_neoforge control : this.controls) {
         control.active = active;
      }

      if (this.spinButton != null) {
         this.spinButton.active = active;
      }

   }

   /**
    * Each segment spans TAU/N. The centre of segment k sits at -π/2 + (k + 0.5)·TAU/N, the same
    * convention as createWheelPixels and ballPocket. With N = 10 and k = 2, the landing angle is
    * -π/2 + 2.5·0.628 ≈ 0. backwardDistance is the extra decreasing angle in [0, TAU) needed to
    * reach that centre after the full turns.
    */
   private void beginSpin() {
      this.awaitingResult = false;
      this.spinTicks = SPIN_DURATION;
      double segmentAngle = TAU / (double)RouletteMachineMenu_neoforge.SEGMENTS.length;
      double landingAngle = -1.5707963267948966 + ((double)this.menu.winningSegment() + (double)0.5F) * segmentAngle;
      this.ballStartAngle = this.ballAngle;
      double backwardDistance = normalize(this.ballStartAngle - landingAngle);
      // Eight full turns backwards, then on to the middle of the winning pocket.
      this.ballTargetAngle = this.ballStartAngle - (double)8.0F * TAU - backwardDistance;
      // Taken from the start angle, which is where the ball sits on the first animation tick, so
      // no tick sound plays until it crosses into the next segment.
      this.lastTickingPocket = this.ballPocket(0.0F);
   }

   /**
    * Only results 2 and 1 have a sound at the end of a spin; a 3 gets its sound in the
    * result-change branch of containerTick.
    */
   private void playResultSound(final int result) {
      if (result == 2) {
         this.playSound(SoundEvents.PLAYER_LEVELUP, 0.95F, 1.08F);
      } else if (result == 1) {
         this.playSound(SoundEvents.DISPENSER_FAIL, 0.52F, 0.9F);
      }

   }

   /**
    * Plays at the local player, so it does nothing until a player exists.
    */
   private void playSound(final SoundEvent sound, final float volume, final float pitch) {
      if (this.minecraft != null && this.minecraft.player != null) {
         this.minecraft.player.playSound(sound, volume, pitch);
      }

   }

   /**
    * Left empty so the default title and inventory labels are not drawn; the title appears in the
    * left panel's header instead.
    */
   protected void renderLabels(final GuiGraphics graphics, final int mouseX, final int mouseY) {
   }

   public void render(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
      super.render(graphics, mouseX, mouseY, partialTick);
   }

   /**
    * Everything is drawn in the background pass, so the button widgets render on top of the board.
    */
   protected void renderBg(final GuiGraphics g, final float partial, final int mouseX, final int mouseY) {
      drawCasinoBoard(g, mouseX, mouseY, partial);
   }

   /**
    * The two panels sit side by side with a 6-pixel gap, and the wheel box, result line and wager
    * box are all centred on x+116. OPTIONS is indexed directly by selectedOption, so the menu must
    * report an in-range index.
    */
   private void drawCasinoBoard(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
      int x = this.leftPos;
      int y = this.topPos;
      panel(graphics, x, y, 232, this.imageHeight);
      panel(graphics, x + 238, y, 142, this.imageHeight);
      header(graphics, x + 8, y + 8, 216, this.title);
      drawBulbs(graphics, x + 15, y + 34, 202);
      graphics.fill(x + 53, y + 34, x + 179, y + 128, -14937587);
      graphics.fill(x + 56, y + 37, x + 176, y + 125, FELT);
      drawWheel(graphics, x + 116, y + 81, partialTick);
      drawResult(graphics, x + 116, y + 133);
      graphics.fill(x + 34, y + 147, x + 198, y + 216, -1340139759);
      graphics.fill(x + 35, y + 148, x + 197, y + 149, BORDER);
      ItemStack wager = new ItemStack(this.menu.wagerItem());
      graphics.renderItem(wager, x + 41, y + 150);
      graphics.drawCenteredString(this.font, Component.translatable(this.menu.wagerItem().getDescriptionId()), x + 116, y + 153, TEXT);
      graphics.drawCenteredString(this.font, Component.translatable("gui.ore_casino.balance", Math.max(0, this.visibleBalance)), x + 116, y + 165, MUTED);
      graphics.drawCenteredString(this.font, Component.translatable("gui.ore_casino.bet", this.menu.wagerAmount()), x + 116, y + 181, GOLD);
      RouletteMachineMenu_neoforge.Option_neoforge selected = RouletteMachineMenu_neoforge.OPTIONS[this.menu.selectedOption()];
      // Option index 1 uses TEXT instead of its own colour, here and in drawOptions.
      int selectedTextColor = this.menu.selectedOption() == 1 ? TEXT : selected.color();
      graphics.drawCenteredString(this.font, Component.translatable("gui.ore_casino.roulette.bet_on", selected.name()), x + 116, y + 202, selectedTextColor);
      this.drawOptions(graphics, x + 238, y, mouseX, mouseY);
      this.drawConfetti(graphics, x, y);
   }

   /**
    * Draw order sets the layering. First come the offset shadow and the pre-rendered wheel, then
    * the hub rings and eight pegs every 45° at radius 13, then the pointer bar, and last the ball
    * with its shadow, so the ball is always on top.
    */
   private void drawWheel(final GuiGraphics graphics, final int centerX, final int centerY, final float partialTick) {
      fillCircle(graphics, centerX + 2, centerY + 3, 51, 1879048192);
      drawWheelPixels(graphics, centerX, centerY);
      fillCircle(graphics, centerX, centerY, 19, -14412787);
      fillCircle(graphics, centerX, centerY, 16, WHEEL_WOOD);
      fillCircle(graphics, centerX, centerY, 12, -12902379);

      for(int peg = 0; peg < 8; ++peg) {
         double angle = (double)peg * TAU / (double)8.0F;
         int pegX = centerX + (int)Math.round(Math.cos(angle) * (double)13.0F);
         int pegY = centerY + (int)Math.round(Math.sin(angle) * (double)13.0F);
         graphics.fill(pegX - 1, pegY - 1, pegX + 2, pegY + 2, -2516420);
      }

      fillCircle(graphics, centerX, centerY, 8, -7714267);
      fillCircle(graphics, centerX, centerY, 5, GOLD);
      fillCircle(graphics, centerX, centerY, 2, -4686);
      graphics.fill(centerX - 1, centerY - 13, centerX + 2, centerY - 4, -3571664);
      double ballPosition = this.displayedBallAngle(partialTick);
      double ballRadius = this.displayedBallRadius(partialTick);
      int ballX = centerX + (int)Math.round(Math.cos(ballPosition) * ballRadius);
      // At rest the radius is 36, inside the 24 to 42 ring, so the ball sits over the segment
      // colours.
      int ballY = centerY + (int)Math.round(Math.sin(ballPosition) * ballRadius);
      fillCircle(graphics, ballX + 1, ballY + 2, 4, -1879048192);
      fillCircle(graphics, ballX, ballY, 4, -10594998);
      fillCircle(graphics, ballX, ballY, 3, -660528);
      graphics.fill(ballX - 1, ballY - 2, ballX + 1, ballY, -1);
   }

   /**
    * Fills one row per offset, each spanning ±floor(sqrt(r² − dy²)). For r = 4 and dy = 2,
    * sqrt(12) = 3.46 gives 3, so the row covers centerX-3 to centerX+3. The +1 is there because
    * fill's right edge is exclusive.
    */
   private static void fillCircle(final GuiGraphics graphics, final int centerX, final int centerY, final int radius, final int color) {
      for(int offsetY = -radius; offsetY <= radius; ++offsetY) {
         int halfWidth = (int)Math.floor(Math.sqrt((double)(radius * radius - offsetY * offsetY)));
         graphics.fill(centerX - halfWidth, centerY + offsetY, centerX + halfWidth + 1, centerY + offsetY + 1, color);
      }

   }

   /**
    * Builds a 101×101 table indexed [y+50][x+50] from distance to the centre. It has these rings:
    * 48 to 50 the outer rim, 45 to 48 gold, 42 to 45 wood, 24 to 42 the segments, 21 to 24 the
    * divider colour, and below 21 dark. Pixels beyond the radius keep 0.
    */
   private static int[][] createWheelPixels() {
      int size = 101;
      int[][] pixels = new int[size][size];
      double step = TAU / (double)RouletteMachineMenu_neoforge.SEGMENTS.length;

      for(int y = -WHEEL_RADIUS; y <= WHEEL_RADIUS; ++y) {
         for(int x = -WHEEL_RADIUS; x <= WHEEL_RADIUS; ++x) {
            double distance = Math.sqrt((double)(x * x + y * y));
            int color = 0;
            if (distance <= (double)WHEEL_RADIUS) {
               if (distance >= (double)48.0F) {
                  color = -15332088;
               } else if (distance >= (double)45.0F) {
                  color = GOLD;
               } else if (distance >= (double)42.0F) {
                  color = WHEEL_WOOD;
               } else if (distance >= (double)24.0F) {
                  // Adding π/2 makes segment 0 start at the top and go clockwise on screen, which
                  // matches beginSpin's landing angles.
                  double angle = Math.atan2((double)y, (double)x) + 1.5707963267948966;
                  if (angle < (double)0.0F) {
                     angle += TAU;
                  }

                  double segmentPosition = angle / step;
                  int segment = Math.floorMod((int)Math.floor(segmentPosition), RouletteMachineMenu_neoforge.SEGMENTS.length);
                  double fraction = segmentPosition - Math.floor(segmentPosition);
                  // Pixels close to a segment edge form the divider lines.
                  if (!(fraction < 0.045) && !(fraction > 0.955)) {
                     int segmentColor;
                     // A SEGMENTS value of 0 gives red, 1 gives black, and any other value gives
                     // green.
                     switch (RouletteMachineMenu_neoforge.SEGMENTS[segment]) {
                        case 0 -> segmentColor = WHEEL_RED;
                        case 1 -> segmentColor = WHEEL_BLACK;
                        default -> segmentColor = WHEEL_GREEN;
                     }

                     color = segmentColor;
                  } else {
                     color = -2711234;
                  }
               } else if (distance >= (double)21.0F) {
                  color = -2711234;
               } else {
                  color = -14412787;
               }
            }

            pixels[y + WHEEL_RADIUS][x + WHEEL_RADIUS] = color;
         }
      }

      return pixels;
   }

   /**
    * Runs turn up to 10,201 single-pixel fills into a few fills per row.
    */
   private static void drawWheelPixels(final GuiGraphics graphics, final int centerX, final int centerY) {
      // Each row is drawn as runs of equal colour; colour 0 is transparent.
      for(int row = 0; row < WHEEL_PIXELS.length; ++row) {
         int runColor = 0;
         int runStart = 0;

         // The loop goes one column past the end and reads colour 0 there, so the last run in a
         // row is flushed.
         for(int column = 0; column <= WHEEL_PIXELS[row].length; ++column) {
            int color = column < WHEEL_PIXELS[row].length ? WHEEL_PIXELS[row][column] : 0;
            if (color != runColor) {
               if (runColor != 0) {
                  graphics.fill(centerX - WHEEL_RADIUS + runStart, centerY - WHEEL_RADIUS + row, centerX - WHEEL_RADIUS + column, centerY - WHEEL_RADIUS + row + 1, runColor);
               }

               runStart = column;
               runColor = color;
            }
         }
      }

   }

   /**
    * Cubic ease-out on the progress, which partialTick smooths between ticks. At progress 0.5 the
    * ease is 1 − 0.5³ = 0.875, so 87.5% of the sweep is done halfway through and the ball slows
    * toward the end. At progress 1 it reaches the target, which matches the normalised angle set
    * when spinTicks hits 0.
    */
   private double displayedBallAngle(final float partialTick) {
      if (this.spinTicks <= 0) {
         return this.ballAngle;
      } else {
         double progress = Math.max((double)0.0F, Math.min((double)1.0F, ((double)(SPIN_DURATION - this.spinTicks) + (double)partialTick) / (double)SPIN_DURATION));
         double eased = (double)1.0F - Math.pow((double)1.0F - progress, (double)3.0F);
         return this.ballStartAngle + (this.ballTargetAngle - this.ballStartAngle) * eased;
      }
   }

   /**
    * The ball runs on an outer track at radius 46. From progress 0.52 a smoothstep drop brings it
    * in by 10, to the 36 used at rest, so there is no jump when the spin ends. A wobble of ten
    * cycles and 0.55 amplitude fades as the drop grows. At progress 0.76 the drop is 0.5, and
    * sin(15.2π) ≈ −0.59 gives 41 − 0.16 ≈ 40.84.
    */
   private double displayedBallRadius(final float partialTick) {
      if (this.spinTicks <= 0) {
         return (double)36.0F;
      } else {
         double progress = Math.max((double)0.0F, Math.min((double)1.0F, ((double)(SPIN_DURATION - this.spinTicks) + (double)partialTick) / (double)SPIN_DURATION));
         double drop = Math.max((double)0.0F, Math.min((double)1.0F, (progress - 0.52) / 0.48));
         drop = drop * drop * ((double)3.0F - (double)2.0F * drop);
         double trackWobble = Math.sin(progress * TAU * (double)10.0F) * 0.55 * ((double)1.0F - drop);
         return (double)46.0F - drop * (double)10.0F + trackWobble;
      }
   }

   /**
    * Uses the same +π/2 offset as the wheel pixels, so the index returned is the segment drawn
    * under the ball.
    */
   private int ballPocket(final float partialTick) {
      double angle = normalize(this.displayedBallAngle(partialTick) + 1.5707963267948966);
      double step = TAU / (double)RouletteMachineMenu_neoforge.SEGMENTS.length;
      return Math.floorMod((int)Math.floor(angle / step), RouletteMachineMenu_neoforge.SEGMENTS.length);
   }

   /**
    * Each row is drawn in this order: background (selected, then hovered, then plain), a 4-pixel
    * stripe in the option's colour, its item, its name, and the multiplier right-aligned to x+129.
    * A check mark marks the selected row.
    */
   private void drawOptions(final GuiGraphics graphics, final int x, final int y, final int mouseX, final int mouseY) {
      header(graphics, x + 7, y + 8, 128, Component.translatable("gui.ore_casino.roulette.payouts"));
      graphics.drawCenteredString(this.font, Component.translatable("gui.ore_casino.roulette.choose"), x + 71, y + 35, MUTED);

      for(int option = 0; option < RouletteMachineMenu_neoforge.OPTIONS.length; ++option) {
         RouletteMachineMenu_neoforge.Option_neoforge entry = RouletteMachineMenu_neoforge.OPTIONS[option];
         int rowY = y + 50 + option * 52;
         boolean selected = option == this.menu.selectedOption();
         boolean hovered = mouseX >= x + 6 && mouseX < x + 136 && mouseY >= rowY && mouseY < rowY + 44;
         graphics.fill(x + 6, rowY, x + 136, rowY + 44, selected ? -10856912 : (hovered ? -11782107 : -13950952));
         graphics.fill(x + 6, rowY, x + 10, rowY + 44, entry.color());
         graphics.renderItem(new ItemStack(entry.item()), x + 15, rowY + 14);
         int labelColor = option == 1 ? TEXT : entry.color();
         graphics.drawString(this.font, entry.name(), x + 37, rowY + 9, labelColor, false);
         String multiplier = "x" + entry.multiplier();
         graphics.drawString(this.font, multiplier, x + 129 - this.font.width(multiplier), rowY + 27, GOLD, false);
         if (selected) {
            graphics.drawString(this.font, Component.literal("✓"), x + 119, rowY + 8, GOLD, false);
         }
      }

      graphics.drawCenteredString(this.font, Component.translatable("gui.ore_casino.roulette.fair"), x + 71, y + 218, COPPER);
   }

   /**
    * While the spin is animating or waiting, "spinning" is shown, so a new result from the server
    * only appears after the animation ends. On a loss the text names the option of the winning
    * segment.
    */
   private void drawResult(final GuiGraphics graphics, final int centerX, final int y) {
      Component result;
      int color;
      if (this.spinTicks > 0 || this.awaitingResult) {
         result = Component.translatable("gui.ore_casino.roulette.spinning");
         color = GOLD;
      } else {
         switch (this.menu.result()) {
            case 2:
               result = Component.translatable("gui.ore_casino.roulette.win", this.menu.payout());
               color = GOLD;
               break;
            case 3:
               result = Component.translatable("gui.ore_casino.need_items");
               color = -34953;
               break;
            case 1:
               result = Component.translatable("gui.ore_casino.roulette.loss", RouletteMachineMenu_neoforge.OPTIONS[this.menu.winningOption()].name());
               color = MUTED;
               break;
            default:
               result = Component.translatable("gui.ore_casino.roulette.ready");
               color = MUTED;
         }
      }

      graphics.drawCenteredString(this.font, result, centerX, y, color);
   }

   /**
    * Places width/11 + 1 bulbs 11 pixels apart, which is 19 for a width of 202. Every third bulb
    * is lit, and the pattern moves one bulb every 3 screen ticks.
    */
   private void drawBulbs(final GuiGraphics graphics, final int x, final int y, final int width) {
      for(int index = 0; index <= width / 11; ++index) {
         int color = Math.floorMod(index + this.screenTicks / 3, 3) == 0 ? -8759504 : GOLD;
         int bulbX = x + index * 11;
         graphics.fill(bulbX, y, bulbX + 4, y + 4, color);
      }

   }

   /**
    * The 26 pieces are placed from their index and tick counts, with no randomness. Horizontal
    * position moves 2 pixels per tick and wraps across 216. Vertical position falls 3 pixels per
    * elapsed celebration tick and wraps over 195. The elapsed count is taken from 60, the value
    * containerTick sets after a win.
    */
   private void drawConfetti(final GuiGraphics graphics, final int x, final int y) {
      if (this.celebrationTicks > 0) {
         int[] colors = new int[]{GOLD, COPPER, -10100607, -10496001, -36946};

         for(int index = 0; index < 26; ++index) {
            int px = x + 8 + Math.floorMod(index * 47 + this.screenTicks * 2, 216);
            int py = y + 30 + Math.floorMod((60 - this.celebrationTicks) * 3 + index * 19, 195);
            graphics.fill(px, py, px + 2 + (index & 1), py + 3, colors[index % colors.length]);
         }

      }
   }

   /**
    * A 22-high bar with a highlight line near the top and a 3-pixel copper underline; the label is
    * centred 7 pixels down.
    */
   private void header(final GuiGraphics graphics, final int x, final int y, final int width, final Component label) {
      graphics.fill(x, y, x + width, y + 22, PANEL_LIGHT);
      graphics.fill(x + 2, y + 2, x + width - 2, y + 3, -4752829);
      graphics.fill(x, y + 20, x + width, y + 23, COPPER);
      graphics.drawCenteredString(this.font, label, x + width / 2, y + 7, TEXT);
   }

   /**
    * Nested fills: an outer edge, a border inset by 1, a body inset by 3, and one-pixel highlight
    * and shadow lines inside the top and bottom edges.
    */
   private static void panel(final GuiGraphics graphics, final int x, final int y, final int width, final int height) {
      graphics.fill(x, y, x + width, y + height, -536870912);
      graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, BORDER);
      graphics.fill(x + 3, y + 3, x + width - 3, y + height - 3, PANEL);
      graphics.fill(x + 4, y + 4, x + width - 4, y + 5, -8432076);
      graphics.fill(x + 4, y + height - 5, x + width - 4, y + height - 4, -15003637);
   }

   /**
    * Java's % keeps the dividend's sign, so a negative remainder is moved up by TAU. The result is
    * in [0, TAU); for example, −π/2 becomes 3π/2.
    */
   private static double normalize(final double angle) {
      double value = angle % TAU;
      return value < (double)0.0F ? value + TAU : value;
   }
}
