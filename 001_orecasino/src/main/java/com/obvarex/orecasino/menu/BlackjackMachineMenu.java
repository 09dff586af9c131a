/*
 * Runs a blackjack table inside a menu: on the server, button clicks deal from a shuffled 52-card
 * deck, play the player's hit, stand and double choices, pace the dealer over time and settle the
 * wager through the bound machine. All values the screen shows (bet, state, result, payout,
 * balance, cards, totals, wager item) live in a 36-slot int data block, which the getters near the
 * end read back. A round moves from READY or ROUND_OVER through deal to PLAYER_TURN, then stand to
 * DEALER_TURN, which advances on each method_7623 call until settle sets ROUND_OVER. The deck,
 * index and both hands are checkpointed to the machine after each change.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.OreCasinoMod;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3913;
import net.minecraft.class_3914;
import net.minecraft.class_3919;
import net.minecraft.class_7923;

public final class BlackjackMachineMenu extends CasinoBusinessMenu {
  public static final int BUTTON_PREVIOUS_CURRENCY = 0;
  public static final int BUTTON_NEXT_CURRENCY = 1;
  public static final int BUTTON_DECREASE_BET = 2;
  public static final int BUTTON_INCREASE_BET = 3;
  public static final int BUTTON_DEAL = 4;
  public static final int BUTTON_HIT = 5;
  public static final int BUTTON_STAND = 6;
  public static final int BUTTON_DOUBLE = 7;

  public static final int STATE_READY = 0;
  public static final int STATE_PLAYER_TURN = 1;
  public static final int STATE_DEALER_TURN = 2;
  public static final int STATE_ROUND_OVER = 3;

  public static final int RESULT_NONE = 0;
  public static final int RESULT_BLACKJACK = 1;
  public static final int RESULT_WIN = 2;
  public static final int RESULT_DEALER_WIN = 3;
  public static final int RESULT_PUSH = 4;
  public static final int RESULT_BUST = 5;
  public static final int RESULT_INSUFFICIENT = 6;

  /**
   * Upper bound on cards per hand and the number of data slots per hand. With both hands capped at
   * 11, a round draws at most 22 of the 52 cards, so draw never runs past the deck.
   */
  public static final int MAX_CARDS = 11;

  private static final int DATA_CURRENCY = 0;
  private static final int DATA_BET = 1;
  private static final int DATA_STATE = 2;
  private static final int DATA_RESULT = 3;
  private static final int DATA_PAYOUT = 4;
  private static final int DATA_BALANCE = 5;
  private static final int DATA_ROUND_SEQUENCE = 6;
  private static final int DATA_PLAYER_COUNT = 7;
  private static final int DATA_DEALER_COUNT = 8;
  private static final int DATA_PLAYER_TOTAL = 9;
  private static final int DATA_DEALER_TOTAL = 10;
  private static final int DATA_WAGER_ITEM_ID_LOW = 11;
  private static final int DATA_WAGER_ITEM_ID_HIGH = 12;
  /**
   * Player cards use slots 13..23 and dealer cards 24..34, one slot per MAX_CARDS position.
   */
  private static final int DATA_PLAYER_CARDS = 13;
  private static final int DATA_DEALER_CARDS = 24;
  private static final int DATA_STAKE = 35;
  private static final int DATA_SIZE = 36;

  private final class_1661 playerInventory;
  private final class_3913 data;
  private final class_3914 access;
  private final List<Integer> deck = new ArrayList<>(52);
  private final List<Integer> playerCards = new ArrayList<>();
  private final List<Integer> dealerCards = new ArrayList<>();
  /**
   * Position of the next card to draw; shuffle resets it to 0.
   */
  private int deckIndex;
  /**
   * Stake of the open round, captured at deal and doubled by doubleDown; payouts are computed from
   * this, not from the currently selected bet.
   */
  private int roundWager;
  private class_1792 roundWagerItem;
  /**
   * Time before which player-turn clicks are refused, so animations finish before the next action.
   */
  private long actionLockedUntil;
  private long nextDealerActionTime;
  /**
   * Null when no round is open; set by deal and cleared by a successful settle.
   */
  private UUID roundId;

  @Override public UUID roundId() { return roundId; }
  @Override protected String rulesKey() { return "blackjack"; }
  /**
   * Bounded by the natural blackjack payout, wager * 5 / 2 before applyPayout; a wager of 10 gives
   * 25.
   */
  @Override protected int maximumPayout() { return applyPayout(wagerAmount() * 5 / 2, wagerAmount()); }

  /**
   * Skipped when no machine is bound, as with the client constructor.
   */
  private void checkpoint() {
    if (machine != null) {
      machine.checkpoint(roundId, deck, deckIndex, playerCards, dealerCards);
    }
  }

  /**
   * Uses the default access field_17304 and binds no machine.
   */
  public BlackjackMachineMenu(final int containerId, final class_1661 inventory) {
    this(containerId, inventory, new class_3919(DATA_SIZE), class_3914.field_17304);
  }

  public BlackjackMachineMenu(final int containerId, final class_1661 inventory, final class_1937 level, final class_2338 pos) {
    // Binds to the machine at pos, then fills the wager item and balance slots so the first screen
    // shows them.
    this(containerId, inventory, new class_3919(DATA_SIZE), class_3914.method_17392(level, pos));
    bind(level, pos, data, DATA_BET);
    syncWagerItem();
    updateBalance();
  }

  private BlackjackMachineMenu(
    final int containerId,
    final class_1661 inventory,
    final class_3913 data,
    final class_3914 access
  ) {
    // The data block is passed to method_17361 and method_17360 before any slot is written.
    super(OreCasinoMod.BLACKJACK_MACHINE_MENU, containerId, inventory);
    this.method_17361(data, DATA_SIZE);
    this.playerInventory = inventory;
    this.data = data;
    this.access = access;
    this.method_17360(data);
  }

  @Override
  public boolean method_7604(final class_1657 player, final int id) {
    // Business buttons are handled before the side check, so they reach businessAction on both
    // sides; game buttons only act on the server, and the client just returns true.
    if (!authorize(player, id)) return false;
    if (id == CasinoBusinessMenu.MANAGE || id == CasinoBusinessMenu.HISTORY || id == CasinoBusinessMenu.COLLECT) return businessAction(player, id);
    if (player.method_37908().field_9236) return true;
    if (state() == STATE_PLAYER_TURN) {
      // Clicks during the lock are refused and do not sync.
      if (player.method_37908().method_8510() < actionLockedUntil) return false;
      switch (id) {
        case BUTTON_HIT -> hit(player);
        case BUTTON_STAND -> stand(player);
        case BUTTON_DOUBLE -> doubleDown(player);
        default -> { return false; }
      }
    } else if (state() == STATE_DEALER_TURN) {
      // The dealer plays on its own timer, so every click is refused during its turn.
      return false;
    } else {
      switch (id) {
        case BUTTON_PREVIOUS_CURRENCY -> changeCurrency(-1);
        case BUTTON_NEXT_CURRENCY -> changeCurrency(1);
        case BUTTON_DECREASE_BET -> changeBet(-1);
        case BUTTON_INCREASE_BET -> changeBet(1);
        case BUTTON_DEAL -> deal(player);
        default -> { return false; }
      }
    }
    // Only reached after an accepted action; refreshes the balance and pushes the changed data.
    updateBalance();
    this.method_7623();
    return true;
  }

  private void changeCurrency(final int delta) {
    // floorMod wraps both ways: with 5 currencies, index 0 minus 1 gives 4.
    data.method_17391(DATA_CURRENCY, Math.floorMod(data.method_17390(DATA_CURRENCY) + delta, CasinoWagers.itemCount()));
    syncWagerItem();
    resetResult();
  }

  private void changeBet(final int delta) {
    // Clamped to the range from minimumBetIndex to maximumBetIndex, so repeated presses at either
    // end do nothing.
    data.method_17391(DATA_BET, Math.max(minimumBetIndex(), Math.min(maximumBetIndex(), data.method_17390(DATA_BET) + delta)));
    resetResult();
  }

  /**
   * Changing currency or bet discards the last round's display, clearing both hands and returning
   * to READY.
   */
  private void resetResult() {
    data.method_17391(DATA_STATE, STATE_READY);
    data.method_17391(DATA_RESULT, RESULT_NONE);
    data.method_17391(DATA_PAYOUT, 0);
    playerCards.clear();
    dealerCards.clear();
    syncHands(true);
  }

  private void syncWagerItem() {
    // A bound machine's currency wins over the locally selected index.
    final int itemId = class_7923.field_41178.method_10206(
      machine == null ? CasinoWagers.item(data.method_17390(DATA_CURRENCY)) : machine.currency()
    );
    // The registry id is split into two 16-bit halves that wagerItem joins again; id 70000 is
    // stored as low 4464 and high 1.
    data.method_17391(DATA_WAGER_ITEM_ID_LOW, itemId & 0xFFFF);
    data.method_17391(DATA_WAGER_ITEM_ID_HIGH, itemId >>> 16 & 0xFFFF);
  }

  private void deal(final class_1657 player) {
    final class_1792 selectedItem = wagerItem();
    final int selectedWager = wagerAmount();
    // Returns null when the round cannot start, and the round is then abandoned with
    // RESULT_INSUFFICIENT.
    roundId = beginConfiguredRound(player, selectedWager, maximumPayout(), 40);
    if (roundId == null) {
      data.method_17391(DATA_RESULT, RESULT_INSUFFICIENT);
      data.method_17391(DATA_PAYOUT, 0);
      return;
    }
    // Item and wager are read before the round begins, so later bet changes cannot alter the
    // stake.
    roundWagerItem = selectedItem;
    roundWager = selectedWager;
    data.method_17391(DATA_STAKE, roundWager);
    actionLockedUntil = player.method_37908().method_8510() + 40L;
    shuffle(player);
    this.playerCards.clear();
    this.dealerCards.clear();
    // Cards are dealt alternately, player first, as at a real table.
    this.playerCards.add(draw());
    this.dealerCards.add(draw());
    this.playerCards.add(draw());
    this.dealerCards.add(draw());
    data.method_17391(DATA_RESULT, RESULT_NONE);
    checkpoint();
    data.method_17391(DATA_PAYOUT, 0);
    // Incremented so the screen can detect a new deal; the mask wraps the value to 0 instead of
    // going negative.
    data.method_17391(DATA_ROUND_SEQUENCE, data.method_17390(DATA_ROUND_SEQUENCE) + 1 & 0x7FFFFFFF);
    tableAnimation(40);

    final boolean playerBlackjack = isBlackjack(this.playerCards);
    final boolean dealerBlackjack = isBlackjack(this.dealerCards);
    // A natural on either side ends the round at once; player blackjack pays wager * 5 / 2 with
    // integer division, so a bet of 5 yields 12.
    if (playerBlackjack || dealerBlackjack) {
      if (playerBlackjack && dealerBlackjack) {
        settle(RESULT_PUSH, roundWager);
      } else if (playerBlackjack) {
        settle(RESULT_BLACKJACK, roundWager * 5 / 2);
      } else {
        settle(RESULT_DEALER_WIN, 0);
      }
      return;
    }

    // Dealer's second card stays hidden during the player's turn.
    data.method_17391(DATA_STATE, STATE_PLAYER_TURN);
    syncHands(false);
  }

  private void hit(final class_1657 player) {
    // At the card limit a hit becomes a stand instead of drawing.
    if (this.playerCards.size() >= MAX_CARDS) {
      stand(player);
      return;
    }
    data.method_17391(DATA_RESULT, RESULT_NONE);
    actionLockedUntil = player.method_37908().method_8510() + 12L;
    this.playerCards.add(draw());
    tableAnimation(12);
    final int total = handTotal(this.playerCards);
    if (total > 21) {
      settle(RESULT_BUST, 0);
    } else if (total == 21) {
      // Reaching exactly 21 stands automatically, since no further card can help.
      stand(player);
    } else {
      syncHands(false);
    }
  }

  private void doubleDown(final class_1657 player) {
    // Doubling is allowed only on the first two cards of an open round.
    if (this.playerCards.size() != 2 || roundWagerItem == null) return;
    // If the extra stake cannot be taken, the player keeps playing the undoubled hand.
    if (!machine.doubleWager(player, roundId)) {
      data.method_17391(DATA_RESULT, RESULT_INSUFFICIENT);
      data.method_17391(DATA_PAYOUT, 0);
      syncHands(false);
      return;
    }
    data.method_17391(DATA_RESULT, RESULT_NONE);
    actionLockedUntil = player.method_37908().method_8510() + 12L;
    // Later payouts use the doubled stake: a win on 10 doubled pays 40.
    roundWager *= 2;
    data.method_17391(DATA_STAKE, roundWager);
    this.playerCards.add(draw());
    tableAnimation(12);
    if (handTotal(this.playerCards) > 21) {
      settle(RESULT_BUST, 0);
    } else {
      // After doubling, exactly one card is drawn and the hand stands.
      stand(player);
    }
  }

  /**
   * Reveals the dealer's hand and schedules the first dealer step 14 time units later; the dealer
   * moves only from advanceDealer.
   */
  private void stand(final class_1657 player) {
    data.method_17391(DATA_STATE, STATE_DEALER_TURN);
    data.method_17391(DATA_RESULT, RESULT_NONE);
    syncHands(true);
    nextDealerActionTime = player.method_37908().method_8510() + 14L;
    tableAnimation(14);
  }

  /**
   * Called on every server-side method_7623, it draws at most one dealer card per step, 14 time
   * units apart, so the draws animate one by one.
   */
  private void advanceDealer(final class_1657 player) {
    if (state() != STATE_DEALER_TURN || player.method_37908().method_8510() < nextDealerActionTime) return;
    // Dealer hits below 17 and stands on any 17, including a soft 17, since handTotal counts an
    // ace as 11 whenever that stays at 21 or under.
    if (handTotal(this.dealerCards) < 17 && this.dealerCards.size() < MAX_CARDS) {
      this.dealerCards.add(draw());
      tableAnimation(14);
      syncHands(true);
      nextDealerActionTime = player.method_37908().method_8510() + 14L;
    } else {
      settleDealerResult();
    }
  }

  private void settleDealerResult() {
    // Draws any remaining dealer cards at once; reached normally only when the dealer already
    // stands, but on close it finishes the dealer immediately.
    while (handTotal(this.dealerCards) < 17 && this.dealerCards.size() < MAX_CARDS) {
      this.dealerCards.add(draw());
    }
    final int playerTotal = handTotal(this.playerCards);
    final int dealerTotal = handTotal(this.dealerCards);
    // A dealer bust wins for the player whatever the player total; a win returns twice the stake
    // and a push returns the stake.
    if (dealerTotal > 21 || playerTotal > dealerTotal) {
      settle(RESULT_WIN, roundWager * 2);
    } else if (playerTotal == dealerTotal) {
      settle(RESULT_PUSH, roundWager);
    } else {
      settle(RESULT_DEALER_WIN, 0);
    }
  }

  private void settle(final int result, final int payout) {
    final int awarded = applyPayout(payout, roundWager);
    // If the machine refuses to finish the round, nothing changes and the round stays open.
    if (!machine.finish(roundId, awarded)) return;
    machine.collect(playerInventory.field_7546);
    roundId = null;
    data.method_17391(DATA_STATE, STATE_ROUND_OVER);
    data.method_17391(DATA_RESULT, result);
    data.method_17391(DATA_PAYOUT, awarded);
    syncHands(true);
  }

  private void shuffle(final class_1657 player) {
    deck.clear();
    for (int card = 0; card < 52; card++) deck.add(card);
    // Backward Fisher–Yates pass: each position swaps with an index drawn by method_43048(index +
    // 1), from the player's method_59922 source.
    for (int index = deck.size() - 1; index > 0; index--) {
      final int swapIndex = player.method_59922().method_43048(index + 1);
      final int card = deck.get(index);
      deck.set(index, deck.get(swapIndex));
      deck.set(swapIndex, card);
    }
    deckIndex = 0;
  }

  /**
   * No bounds check; the per-hand caps keep deckIndex below 22 within one round.
   */
  private int draw() {
    return deck.get(deckIndex++);
  }

  // Card slots hold card + 1 so that 0 marks an empty slot; the dealer's hole cards stay hidden until revealed.
  private void syncHands(final boolean revealDealer) {
    checkpoint();
    data.method_17391(DATA_PLAYER_COUNT, this.playerCards.size());
    // While hidden, the count is at most 1 and only slot 0 holds a card; a hidden dealer hand of
    // king and 7 shows count 1 and total 10.
    data.method_17391(DATA_DEALER_COUNT, revealDealer ? this.dealerCards.size() : Math.min(1, this.dealerCards.size()));
    data.method_17391(DATA_PLAYER_TOTAL, handTotal(this.playerCards));
    data.method_17391(DATA_DEALER_TOTAL, revealDealer ? handTotal(this.dealerCards) : visibleDealerTotal());
    for (int index = 0; index < MAX_CARDS; index++) {
      data.method_17391(DATA_PLAYER_CARDS + index, index < this.playerCards.size() ? this.playerCards.get(index) + 1 : 0);
      data.method_17391(
        DATA_DEALER_CARDS + index,
        revealDealer && index < this.dealerCards.size()
          ? this.dealerCards.get(index) + 1
          : index == 0 && !this.dealerCards.isEmpty() ? this.dealerCards.get(0) + 1 : 0
      );
    }
  }

  /**
   * Totals the first card alone, so a shown ace reads 11.
   */
  private int visibleDealerTotal() {
    return this.dealerCards.isEmpty() ? 0 : handTotal(List.of(this.dealerCards.get(0)));
  }

  /**
   * Cards 0..51 map to ranks card % 13 + 1; face cards count 10 and each ace counts 11 until the
   * total exceeds 21, then drops to 1 one ace at a time. Ace, ace, 9 starts at 31 and ends at 21.
   */
  public static int handTotal(final List<Integer> cards) {
    int total = 0;
    int aces = 0;
    for (final Integer card : cards) {
      final int rank = card % 13 + 1;
      if (rank == 1) {
        aces++;
        total += 11;
      } else {
        total += Math.min(rank, 10);
      }
    }
    while (total > 21 && aces-- > 0) total -= 10;
    return total;
  }

  private static boolean isBlackjack(final List<Integer> cards) {
    return cards.size() == 2 && handTotal(cards) == 21;
  }

  private void updateBalance() {
    syncWagerItem();
    // Balance is the count of the current wager item in the player's inventory.
    data.method_17391(DATA_BALANCE, CasinoWagers.count(playerInventory, wagerItem()));
  }

  @Override
  public void method_7623() {
    // Dealer pacing depends on this method being called repeatedly on the server.
    if (!playerInventory.field_7546.method_37908().field_9236) advanceDealer(playerInventory.field_7546);
    updateBalance();
    super.method_7623();
  }

  @Override
  public boolean method_7597(final class_1657 player) {
    // Client-side copies pass once the access check holds; the server also needs a bound, usable
    // machine.
    return method_17695(this.access, player, OreCasinoMod.BLACKJACK_MACHINE)
      && (player.method_37908().field_9236 || machine != null && machine.usable(player));
  }

  @Override
  public void method_7595(final class_1657 player) {
    // Closing mid-round settles at once, standing the player's current hand and finishing the
    // dealer, so no round stays open.
    if (!player.method_37908().field_9236 && (state() == STATE_PLAYER_TURN || state() == STATE_DEALER_TURN)) {
      settleDealerResult();
    }
    super.method_7595(player);
  }

  @Override
  public class_1799 method_7601(final class_1657 player, final int index) {
    return class_1799.field_8037;
  }

  /**
   * Joins the two 16-bit halves written by syncWagerItem.
   */
  public class_1792 wagerItem() {
    final int itemId = data.method_17390(DATA_WAGER_ITEM_ID_LOW) & 0xFFFF
      | (data.method_17390(DATA_WAGER_ITEM_ID_HIGH) & 0xFFFF) << 16;
    return class_7923.field_41178.method_10200(itemId);
  }

  @Override
  public int wagerAmount() {
    return CasinoWagers.amount(data.method_17390(DATA_BET));
  }

  public int state() { return data.method_17390(DATA_STATE); }
  public int result() { return data.method_17390(DATA_RESULT); }
  public int payout() { return data.method_17390(DATA_PAYOUT); }
  public int roundStake() { return data.method_17390(DATA_STAKE); }
  public int balance() { return data.method_17390(DATA_BALANCE); }
  public int roundSequence() { return data.method_17390(DATA_ROUND_SEQUENCE); }
  public int playerCardCount() { return Math.min(MAX_CARDS, data.method_17390(DATA_PLAYER_COUNT)); }
  public int dealerCardCount() { return Math.min(MAX_CARDS, data.method_17390(DATA_DEALER_COUNT)); }
  /**
   * Slots store card + 1, so an empty slot reads -1.
   */
  public int playerCard(final int index) { return data.method_17390(DATA_PLAYER_CARDS + index) - 1; }
  public int dealerCard(final int index) { return data.method_17390(DATA_DEALER_CARDS + index) - 1; }
  public int playerTotal() { return data.method_17390(DATA_PLAYER_TOTAL); }
  public int dealerTotal() { return data.method_17390(DATA_DEALER_TOTAL); }

  public boolean canDoubleDown() {
    // During the player's turn the bet cannot change, so wagerAmount equals the round's starting
    // stake here.
    return state() == STATE_PLAYER_TURN && playerCardCount() == 2 && balance() >= wagerAmount();
  }

  @Override
  public TableSnapshot tableSnapshot() {
    // Layout: 0-3 hold counts and totals, 4..14 player cards, 15..25 dealer cards, with -1 for
    // empty positions.
    final int[] visible = new int[26];
    visible[0] = playerCardCount();
    visible[1] = dealerCardCount();
    visible[2] = playerTotal();
    visible[3] = dealerTotal();
    for (int i = 0; i < MAX_CARDS; i++) {
      visible[4 + i] = i < playerCardCount() ? playerCard(i) : -1;
      visible[15 + i] = i < dealerCardCount() ? dealerCard(i) : -1;
    }
    // Shows the selected bet before a deal and the round stake, doubled if applicable, afterwards.
    return TableSnapshot.of(2, state(), result(), state() == STATE_READY ? wagerAmount() : roundStake(), payout(), wagerItem(), 0, visible);
  }
}
