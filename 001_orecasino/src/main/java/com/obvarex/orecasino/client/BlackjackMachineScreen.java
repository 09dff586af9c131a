/*
 * Client-side blackjack table screen that draws the board, both hands and the round outcome, and
 * turns button clicks into numbered ids sent through field_22787.field_1761. Each tick,
 * method_37432 compares the menu's roundSequence with the last one seen; a change resets the
 * presentation, and tickCardPresentation then animates the menu's cards one at a time from the
 * shoe to their slots. The presented card counts, the hidden-hole-card flag and the move and pause
 * timers are shared by drawing, result display and control gating. While presentationBusy is true,
 * the outcome text is held back and the betting and action buttons stay disabled.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.BlackjackMachineMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_465;
import net.minecraft.class_5250;

public final class BlackjackMachineScreen extends class_465<BlackjackMachineMenu> {
  private static final int PANEL = 0xF02A1912;
  private static final int PANEL_LIGHT = 0xFF68432C;
  private static final int BORDER = 0xFFB47B3D;
  private static final int GOLD = 0xFFFFD45A;
  private static final int TEXT = 0xFFFFF5DE;
  private static final int MUTED = 0xFFD6C3A5;
  private static final int FELT = 0xFF18543B;
  private static final int FELT_DARK = 0xFF0E3527;
  private static final int CARD = 0xFFF4ECD8;
  private static final int CARD_EDGE = 0xFFCABF9F;
  /**
   * A card travels for 10 ticks, then a 3-tick pause follows, so each card takes about 14 ticks
   * counting the tick that starts it; the opening four cards start at ticks 4, 18, 32 and 46 after
   * a new round.
   */
  private static final int CARD_MOVE_TICKS = 10;
  private static final int CARD_PAUSE_TICKS = 3;

  private final List<CasinoButton> controls = new ArrayList<>();
  private CasinoButton previousCurrency;
  private CasinoButton nextCurrency;
  private CasinoButton decreaseBet;
  private CasinoButton increaseBet;
  private CasinoButton dealButton;
  private CasinoButton hitButton;
  private CasinoButton standButton;
  private CasinoButton doubleButton;
  /**
   * Starts at 0, so a menu that already reports a nonzero sequence when the screen opens triggers
   * a presentation on the first tick.
   */
  private int lastRoundSequence;
  /**
   * Lags field_2797.result(): updatePresentedResult only copies the server value once the cards
   * have finished animating, except for 0 and 6.
   */
  private int presentedResult = 0;
  private int presentedPlayerCards;
  private int presentedDealerCards;
  /**
   * 4 means no opening-deal stage is pending; beginRoundPresentation sets it to 0 and each started
   * opening card moves it up by one.
   */
  private int initialDealStage = 4;
  private int cardMoveTicks;
  private int cardPauseTicks;
  /**
   * Card value of the card in flight; -1 means nothing face-up is moving, and drawCard draws
   * nothing for negative values.
   */
  private int movingCard = -1;
  private int movingCardIndex;
  private boolean movingToDealer;
  private boolean movingCardBack;
  private boolean movingReveal;
  private boolean dealerCardBack;
  private int screenTicks;

  public BlackjackMachineScreen(BlackjackMachineMenu menu, class_1661 inventory, class_2561 title) {
    // 382 is the full width of both panels: the left one is 264 wide and the right one starts at
    // 270 and is 112 wide, ending at 382.
    super(menu, inventory, title); field_2792 = 382; field_2779 = 236;
    this.field_25270 = 1000;
  }

  @Override
  protected void method_25426() {
    super.method_25426();
    // Clearing first keeps the list from holding buttons left over from an earlier call.
    controls.clear();
    int x = field_2776;
    int y = field_2800;
    previousCurrency = control(new CasinoButton(x + 14, y + 168, 20, 18,
        class_2561.method_43470("<"), () -> sendButton(0)));
    nextCurrency = control(new CasinoButton(x + 230, y + 168, 20, 18,
        class_2561.method_43470(">"), () -> sendButton(1)));
    decreaseBet = control(new CasinoButton(x + 14, y + 189, 20, 18,
        class_2561.method_43470("-"), () -> sendButton(2)));
    increaseBet = control(new CasinoButton(x + 230, y + 189, 20, 18,
        class_2561.method_43470("+"), () -> sendButton(3)));
    dealButton = control(new CasinoButton(x + 77, y + 211, 110, 18,
        class_2561.method_43471("gui.ore_casino.blackjack.deal"), () -> sendButton(4)));
    hitButton = control(new CasinoButton(x + 14, y + 211, 68, 18,
        class_2561.method_43471("gui.ore_casino.blackjack.hit"), () -> sendButton(5)));
    standButton = control(new CasinoButton(x + 90, y + 211, 76, 18,
        class_2561.method_43471("gui.ore_casino.blackjack.stand"), () -> sendButton(6)));
    doubleButton = control(new CasinoButton(x + 174, y + 211, 76, 18,
        class_2561.method_43471("gui.ore_casino.blackjack.double"), () -> sendButton(7)));
    this.playSound(class_3417.field_48793, 0.4F, 1.1F);
    // updateControls dereferences every button field, so it must run after they are all created
    // here; the tick handler relies on this having happened.
    updateControls();
  }

  private CasinoButton control(CasinoButton button) {
    controls.add(button);
    // Returns what method_37063 gives back, which is what the button fields store.
    return method_37063(button);
  }

  /**
   * Ids match the buttons built in method_25426: 0 and 1 currency, 2 and 3 bet, 4 deal, 5 hit, 6
   * stand, 7 double.
   */
  private void sendButton(int id) {
    // Without both objects there is nothing to send through, so the click is dropped, with no
    // sound.
    if (field_22787 == null || field_22787.field_1761 == null) {
      return;
    }
    field_22787.field_1761.method_2900(field_2797.field_7763, id);
    if (id == 4) {
      this.playSound(class_3417.field_34376, 0.55F, 0.82F);
    } else if (id == 6 || id == 7) {
      this.playSound(class_3417.field_14962, 0.55F, 0.95F);
    }
  }

  @Override
  protected void method_37432() {
    super.method_37432();
    screenTicks++;

    // Order matters: the round reset happens before the presentation tick, and the result and
    // controls are updated last so they see this tick's busy state.
    if (field_2797.roundSequence() != lastRoundSequence) {
      lastRoundSequence = field_2797.roundSequence();
      beginRoundPresentation();
    }

    tickCardPresentation();
    updatePresentedResult();
    updateControls();
  }

  private void beginRoundPresentation() {
    presentedResult = 0;
    presentedPlayerCards = 0;
    presentedDealerCards = 0;
    dealerCardBack = false;
    initialDealStage = 0;
    cardMoveTicks = 0;
    // The pause delays the first card by 3 ticks after the reset.
    cardPauseTicks = CARD_PAUSE_TICKS;
    movingCard = -1;
  }

  private void tickCardPresentation() {
    // A card in flight blocks all other work; the move finishes on the tick the counter reaches
    // zero, and the next card waits for the following pause.
    if (cardMoveTicks > 0) {
      cardMoveTicks--;
      if (cardMoveTicks == 0) {
        finishCardMove();
      }
      return;
    }
    if (cardPauseTicks > 0) {
      cardPauseTicks--;
      return;
    }

    // Initial deal order: player, dealer, player, dealer hole card.
    if (initialDealStage < 4) {
      // Each stage returns without advancing until the menu reports the needed card, so the deal
      // waits for server data; stage 3 always sends a face-down card (value -1) without checking
      // the dealer count.
      switch (initialDealStage) {
        case 0 -> {
          if (field_2797.playerCardCount() > 0) {
            startCardMove(false, false, false, 0, field_2797.playerCard(0));
          } else {
            return;
          }
        }
        case 1 -> {
          if (field_2797.dealerCardCount() > 0) {
            startCardMove(true, false, false, 0, field_2797.dealerCard(0));
          } else {
            return;
          }
        }
        case 2 -> {
          if (field_2797.playerCardCount() > 1) {
            startCardMove(false, false, false, 1, field_2797.playerCard(1));
          } else {
            return;
          }
        }
        case 3 -> startCardMove(true, true, false, 1, -1);
        default -> {
        }
      }
      // Advanced only after a move has been started, since every missing-card case above returns
      // early.
      initialDealStage++;
      return;
    }

    // After the opening deal, any further player cards are animated in order, one per move, until
    // the presented count catches up.
    if (presentedPlayerCards < field_2797.playerCardCount()) {
      int index = presentedPlayerCards;
      startCardMove(false, false, false, index, field_2797.playerCard(index));
      return;
    }

    // Dealer cards beyond the first two appear only in states 2 and 3: the hole card is revealed
    // first, then any extra dealer cards follow in index order.
    if (field_2797.state() == 2 || field_2797.state() == 3) {
      if (dealerCardBack && field_2797.dealerCardCount() > 1) {
        startCardMove(true, false, true, 1, field_2797.dealerCard(1));
        return;
      }
      if (presentedDealerCards < field_2797.dealerCardCount()) {
        int index = presentedDealerCards;
        startCardMove(true, false, false, index, field_2797.dealerCard(index));
      }
    }
  }

  private void startCardMove(boolean dealer, boolean cardBack, boolean reveal, int index, int card) {
    movingToDealer = dealer;
    movingCardBack = cardBack;
    movingReveal = reveal;
    movingCardIndex = index;
    movingCard = card;
    cardMoveTicks = CARD_MOVE_TICKS;
  }

  private void finishCardMove() {
    // A face-down move does not raise presentedDealerCards, so the hand still draws one face card
    // plus the back at slot 1, and visibleTotal ignores the hidden card.
    if (movingCardBack) {
      dealerCardBack = true;
    } else if (movingToDealer) {
      if (movingReveal) {
        dealerCardBack = false;
      }
      // Math.max keeps the count from shrinking if an index at or below the current count is
      // animated again, such as the revealed hole card at index 1 when one card is shown.
      presentedDealerCards = Math.max(presentedDealerCards, movingCardIndex + 1);
    } else {
      presentedPlayerCards = Math.max(presentedPlayerCards, movingCardIndex + 1);
    }
    movingCard = -1;
    movingCardBack = false;
    movingReveal = false;
    cardPauseTicks = CARD_PAUSE_TICKS;
    // Dealer cards use a lower pitch than player cards.
    this.playSound(class_3417.field_14770, 0.58F, movingToDealer ? 0.88F : 1.02F);
  }

  private void updatePresentedResult() {
    int serverResult = field_2797.result();
    if (serverResult == 0) {
      presentedResult = 0;
    } else if (serverResult == 6 || !presentationBusy()) {
      if (presentedResult != serverResult) {
        playResultSound(serverResult);
      }
      presentedResult = serverResult;
    }
  }

  private boolean presentationBusy() {
    // Busy while a card moves, a pause runs or the opening deal has stages left.
    if (cardMoveTicks > 0 || cardPauseTicks > 0 || initialDealStage < 4) {
      return true;
    }
    if (presentedPlayerCards < field_2797.playerCardCount()) {
      return true;
    }
    // State 2 counts as busy for its whole length, whatever the animation is doing.
    if (field_2797.state() == 2) {
      return true;
    }
    // In state 3 the table is busy until the hole card is turned and every dealer card has landed.
    return field_2797.state() == 3
        && (dealerCardBack || presentedDealerCards < field_2797.dealerCardCount());
  }

  private void updateControls() {
    boolean playing = field_2797.state() == 1;
    boolean resolving = field_2797.state() == 2;
    boolean busy = presentationBusy();
    // Currency, bet and deal are usable only outside states 1 and 2 with no animation running; the
    // four small buttons change field_22763 while the deal button changes field_22764.
    previousCurrency.field_22763 = !playing && !resolving && !busy;
    nextCurrency.field_22763 = !playing && !resolving && !busy;
    decreaseBet.field_22763 = !playing && !resolving && !busy;
    increaseBet.field_22763 = !playing && !resolving && !busy;
    dealButton.field_22764 = !playing && !resolving && !busy;
    // Action buttons set field_22764 from state 1 alone, but field_22763 also needs the animation
    // to be idle.
    hitButton.field_22764 = playing;
    standButton.field_22764 = playing;
    doubleButton.field_22764 = playing;
    hitButton.field_22763 = playing && !busy;
    standButton.field_22763 = playing && !busy;
    // Double follows the menu's canDoubleDown rather than the state check used for hit and stand.
    doubleButton.field_22763 = field_2797.canDoubleDown() && !busy;
  }

  private void playResultSound(int result) {
    switch (result) {
      case 1 -> this.playSound(class_3417.field_14709, 0.9F, 1.18F);
      case 2 -> this.playSound(class_3417.field_14627, 0.8F, 1.12F);
      case 4 -> this.playSound(class_3417.field_14793.comp_349(), 0.6F, 0.9F);
      case 6 -> this.playSound(class_3417.field_48792, 0.65F, 1.0F);
      default -> this.playSound(class_3417.field_14701, 0.5F, 0.92F);
    }
  }

  private void playSound(class_3414 sound, float volume, float pitch) {
    // Sounds are skipped when field_22787 or its field_1724 is null.
    if (field_22787 != null && field_22787.field_1724 != null) {
      field_22787.field_1724.method_5783(sound, volume, pitch);
    }
  }

  @Override
  public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
    super.method_25394(graphics, mouseX, mouseY, partialTick);
  }

  private void drawCasinoBoard(class_332 graphics, int mouseX, int mouseY, float partialTick) {
    int x = field_2776;
    int y = field_2800;

    // Left panel 264 wide for the table, right panel 112 wide from offset 270 for the rules.
    panel(graphics, x, y, 264, field_2779);
    panel(graphics, x + 270, y, 112, field_2779);

    graphics.method_25294(x + 8, y + 8, x + 256, y + 31, PANEL_LIGHT);
    graphics.method_25294(x + 10, y + 10, x + 254, y + 11, 0xFFB07A48);
    graphics.method_25294(x + 8, y + 29, x + 256, y + 32, GOLD);
    graphics.method_51439(field_22793, field_22785, x + 16, y + 15, TEXT, false);
    graphics.method_51439(field_22793, class_2561.method_43470("21"), x + 236, y + 15, GOLD, false);

    graphics.method_25294(x + 9, y + 37, x + 255, y + 160, FELT_DARK);
    graphics.method_25294(x + 12, y + 40, x + 252, y + 157, FELT);
    drawTableArc(graphics, x, y);

    // Totals count only cards that have finished animating, so the displayed number grows as each
    // card lands.
    graphics.method_51439(field_22793, class_2561.method_43469(
        "gui.ore_casino.blackjack.dealer", visibleTotal(true)), x + 20, y + 43, MUTED, false);
    drawDealerHand(graphics, x + 20, y + 55);

    graphics.method_51439(field_22793, class_2561.method_43469(
        "gui.ore_casino.blackjack.player", visibleTotal(false)), x + 20, y + 99, TEXT, false);
    drawPlayerHand(graphics, x + 20, y + 111);
    drawMovingCard(graphics, x, y, partialTick);

    drawResult(graphics, x + 132, y + 148);

    graphics.method_25294(x + 38, y + 165, x + 226, y + 208, 0xB019120E);
    graphics.method_25294(x + 39, y + 166, x + 225, y + 167, BORDER);
    class_1799 wager = new class_1799(field_2797.wagerItem());
    graphics.method_51427(wager, x + 45, y + 169);
    graphics.method_27534(field_22793, class_2561.method_43471(field_2797.wagerItem().method_7876()), x + 132, y + 172, TEXT);
    graphics.method_51439(field_22793, class_2561.method_43469(
        "gui.ore_casino.balance", field_2797.balance()), x + 45, y + 190, MUTED, false);
    class_2561 bet = class_2561.method_43469("gui.ore_casino.bet", field_2797.wagerAmount());
    // Right-aligns the bet text so it ends at offset 218 whatever its width.
    graphics.method_51439(field_22793, bet, x + 218 - field_22793.method_27525(bet), y + 190, GOLD, false);

    drawRules(graphics, x + 270, y);
  }

  private void drawDealerHand(class_332 graphics, int x, int y) {
    // At least two slots are laid out so the face-down hole card has a place at index 1 even while
    // the menu reports one dealer card.
    int targetCount = Math.max(2, field_2797.dealerCardCount());
    for (int index = 0; index < presentedDealerCards; index++) {
      drawCard(graphics, x + cardOffset(index, targetCount), y, field_2797.dealerCard(index));
    }
    if (dealerCardBack) {
      drawCardBack(graphics, x + cardOffset(1, targetCount), y);
    }
  }

  private void drawPlayerHand(class_332 graphics, int x, int y) {
    int targetCount = field_2797.playerCardCount();
    for (int index = 0; index < presentedPlayerCards; index++) {
      drawCard(graphics, x + cardOffset(index, targetCount), y, field_2797.playerCard(index));
    }
  }

  private void drawMovingCard(class_332 graphics, int x, int y, float partialTick) {
    if (cardMoveTicks <= 0) {
      return;
    }
    // Smoothstep easing from the shoe to the card's slot.
    float progress = 1.0F - Math.max(0.0F, cardMoveTicks - partialTick) / CARD_MOVE_TICKS;
    progress = progress * progress * (3.0F - 2.0F * progress);

    int sourceX = x + 225;
    int sourceY = y + 51;
    // Uses the same count rules as drawDealerHand and drawPlayerHand so the card lands exactly
    // where it is drawn afterwards.
    int targetCount = movingToDealer ? Math.max(2, field_2797.dealerCardCount()) : field_2797.playerCardCount();
    int targetX = x + 20 + cardOffset(movingCardIndex, targetCount);
    int targetY = y + (movingToDealer ? 55 : 111);
    int cardX = Math.round(sourceX + (targetX - sourceX) * progress);
    int cardY = Math.round(sourceY + (targetY - sourceY) * progress);

    if (movingCardBack) {
      drawCardBack(graphics, cardX, cardY);
    } else {
      drawCard(graphics, cardX, cardY, movingCard);
    }
  }

  private int visibleTotal(boolean dealer) {
    // Negative card values are skipped before the list goes to BlackjackMachineMenu.handTotal.
    List<Integer> cards = new ArrayList<>();
    int count = dealer ? presentedDealerCards : presentedPlayerCards;
    for (int index = 0; index < count; index++) {
      int card = dealer ? field_2797.dealerCard(index) : field_2797.playerCard(index);
      if (card >= 0) {
        cards.add(card);
      }
    }
    return BlackjackMachineMenu.handTotal(cards);
  }

  private static int cardOffset(int index, int count) {
    // Hands of more than 8 cards tighten the spacing, for example index 2 sits at 50 with 5 cards
    // but at 36 with 9.
    return index * (count > 8 ? 18 : 25);
  }

  private void drawCard(class_332 graphics, int x, int y, int card) {
    if (card < 0) {
      return;
    }
    graphics.method_25294(x, y, x + 22, y + 34, 0xFF241913);
    graphics.method_25294(x + 1, y + 1, x + 21, y + 33, CARD_EDGE);
    graphics.method_25294(x + 2, y + 2, x + 20, y + 32, CARD);
    // Card values pack suit and rank as suit × 13 + rank index; for example 25 gives rank 25 % 13
    // + 1 = 13, shown as K, and suit 1, shown as a red H.
    int rank = card % 13 + 1;
    int suit = card / 13;
    boolean red = suit == 1 || suit == 2;
    int color = red ? 0xFFB12828 : 0xFF25211F;
    String rankText = switch (rank) {
      case 1 -> "A";
      case 11 -> "J";
      case 12 -> "Q";
      case 13 -> "K";
      default -> Integer.toString(rank);
    };
    String suitText = switch (suit) {
      case 0 -> "S";
      case 1 -> "H";
      case 2 -> "D";
      default -> "C";
    };
    graphics.method_51433(field_22793, rankText, x + 4, y + 4, color, false);
    graphics.method_25300(field_22793, suitText, x + 11, y + 19, color);
  }

  private void drawCardBack(class_332 graphics, int x, int y) {
    graphics.method_25294(x, y, x + 22, y + 34, 0xFF241913);
    graphics.method_25294(x + 1, y + 1, x + 21, y + 33, CARD_EDGE);
    graphics.method_25294(x + 3, y + 3, x + 19, y + 31, 0xFF7A2226);
    for (int row = 0; row < 5; row++) {
      // The row parity plus screenTicks / 8 alternates the dot offset between rows and swaps it
      // every 8 ticks, for example row 0 has shift 0 for ticks 0–7 and shift 1 for ticks 8–15.
      int shift = ((row + (screenTicks / 8)) & 1);
      for (int column = 0; column < 3; column++) {
        int px = x + 5 + column * 5 + shift * 2;
        int py = y + 6 + row * 5;
        graphics.method_25294(px, py, px + 2, py + 2, GOLD);
      }
    }
  }

  private void drawResult(class_332 graphics, int centerX, int y) {
    // While cards are still moving, only the dealing text is shown, so a result held in
    // presentedResult is not displayed early.
    if (presentationBusy()) {
      graphics.method_27534(field_22793, class_2561.method_43471("gui.ore_casino.blackjack.dealing"), centerX, y, GOLD);
      return;
    }
    class_5250 result = switch (presentedResult) {
      case 1 -> class_2561.method_43469("gui.ore_casino.blackjack.blackjack", field_2797.payout());
      case 2 -> class_2561.method_43469("gui.ore_casino.blackjack.win", field_2797.payout());
      case 3 -> class_2561.method_43471("gui.ore_casino.blackjack.dealer_win");
      case 4 -> class_2561.method_43469("gui.ore_casino.blackjack.push", field_2797.payout());
      case 5 -> class_2561.method_43471("gui.ore_casino.blackjack.bust");
      case 6 -> class_2561.method_43471("gui.ore_casino.need_items");
      // With no result, the text depends on whether the menu is in state 1.
      default -> field_2797.state() == 1
          ? class_2561.method_43471("gui.ore_casino.blackjack.your_move")
          : class_2561.method_43471("gui.ore_casino.blackjack.ready");
    };
    int color = switch (presentedResult) {
      case 1 -> GOLD;
      case 2 -> 0xFF7FE6A2;
      case 4 -> 0xFF8FD6FF;
      case 6 -> 0xFFFF7777;
      default -> MUTED;
    };
    graphics.method_27534(field_22793, result, centerX, y, color);
  }

  private void drawRules(class_332 graphics, int x, int y) {
    graphics.method_25294(x + 7, y + 8, x + 105, y + 31, PANEL_LIGHT);
    graphics.method_25294(x + 7, y + 29, x + 105, y + 32, GOLD);
    graphics.method_27534(field_22793, class_2561.method_43471("gui.ore_casino.blackjack.rules"), x + 56, y + 15, TEXT);

    graphics.method_27534(field_22793, class_2561.method_43470("BLACKJACK"), x + 56, y + 44, GOLD);
    graphics.method_27534(field_22793, class_2561.method_43471("gui.ore_casino.blackjack.pays_blackjack"), x + 56, y + 58, MUTED);
    graphics.method_27534(field_22793, class_2561.method_43470("WIN"), x + 56, y + 82, 0xFF7FE6A2);
    graphics.method_27534(field_22793, class_2561.method_43471("gui.ore_casino.blackjack.pays_win"), x + 56, y + 96, MUTED);
    graphics.method_27534(field_22793, class_2561.method_43470("PUSH"), x + 56, y + 120, 0xFF8FD6FF);
    graphics.method_27534(field_22793, class_2561.method_43471("gui.ore_casino.blackjack.pays_push"), x + 56, y + 134, MUTED);

    graphics.method_25294(x + 11, y + 155, x + 101, y + 156, BORDER);
    graphics.method_27534(field_22793, class_2561.method_43471("gui.ore_casino.blackjack.dealer_rule"), x + 56, y + 166, TEXT);
    graphics.method_27534(field_22793, class_2561.method_43471("gui.ore_casino.blackjack.double_rule"), x + 56, y + 187, MUTED);
    graphics.method_27534(field_22793, class_2561.method_43471("gui.ore_casino.server_random"), x + 56, y + 216, 0xFF9F8B74);
  }

  private static void drawTableArc(class_332 graphics, int x, int y) {
    graphics.method_25294(x + 37, y + 91, x + 227, y + 93, 0x8078B890);
    graphics.method_25294(x + 48, y + 88, x + 216, y + 90, 0x5078B890);
    graphics.method_25294(x + 62, y + 85, x + 202, y + 87, 0x3078B890);
  }

  private static void panel(class_332 graphics, int x, int y, int width, int height) {
    // Four layers: outer edge, border, fill, then a one-pixel highlight at the top and a shade
    // line at the bottom.
    graphics.method_25294(x, y, x + width, y + height, 0xE0000000);
    graphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, BORDER);
    graphics.method_25294(x + 3, y + 3, x + width - 3, y + height - 3, PANEL);
    graphics.method_25294(x + 4, y + 4, x + width - 4, y + 5, 0xFF7F5634);
    graphics.method_25294(x + 4, y + height - 5, x + width - 4, y + height - 4, 0xFF1B100B);
  }

  protected void method_2388(class_332 graphics, int mouseX, int mouseY) {
  }

  @Override
  protected void method_2389(class_332 graphics, float partialTick, int mouseX, int mouseY) {
    drawCasinoBoard(graphics, mouseX, mouseY, partialTick);
    // The board is drawn as the background so the buttons and slots render on top of it.
  }
}
