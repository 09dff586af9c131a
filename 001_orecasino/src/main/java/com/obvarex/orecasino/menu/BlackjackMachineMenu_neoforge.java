/*
 * Runs one blackjack round per menu on the server as a state machine: button clicks move it from
 * ready to the player's turn, then the dealer's turn, then round over. Each step copies the hands,
 * totals, stake and result into the data slots that the getters read. The deck and both hands live
 * only in fields. syncHands publishes them, showing only the dealer's first card until the dealer
 * turn, and checkpoint hands them to the bound machine. Money moves only through the machine: deal
 * opens a round, doubleDown asks for the extra stake, and settle finishes and collects. Dealer
 * draws happen in broadcastChanges on a tick schedule, not in the click handler.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.OreCasinoMod_neoforge;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class BlackjackMachineMenu_neoforge extends CasinoBusinessMenu_neoforge {
    /**
     * These button ids, state codes and result codes are the values the screen sends and reads
     * back through the getters.
     */
    public static final int BUTTON_PREVIOUS_CURRENCY = 0, BUTTON_NEXT_CURRENCY = 1;
    public static final int BUTTON_DECREASE_BET = 2, BUTTON_INCREASE_BET = 3, BUTTON_DEAL = 4;
    public static final int BUTTON_HIT = 5, BUTTON_STAND = 6, BUTTON_DOUBLE = 7;
    public static final int STATE_READY = 0, STATE_PLAYER_TURN = 1, STATE_DEALER_TURN = 2, STATE_ROUND_OVER = 3;
    public static final int RESULT_NONE = 0, RESULT_BLACKJACK = 1, RESULT_WIN = 2, RESULT_DEALER_WIN = 3;
    public static final int RESULT_PUSH = 4, RESULT_BUST = 5, RESULT_INSUFFICIENT = 6;
    public static final int MAX_CARDS = 11;

    private static final int DATA_CURRENCY = 0, DATA_BET = 1, DATA_STATE = 2, DATA_RESULT = 3, DATA_PAYOUT = 4;
    private static final int DATA_BALANCE = 5, DATA_ROUND_SEQUENCE = 6, DATA_PLAYER_COUNT = 7;
    private static final int DATA_DEALER_COUNT = 8, DATA_PLAYER_TOTAL = 9, DATA_DEALER_TOTAL = 10;
    private static final int DATA_WAGER_ITEM_ID_LOW = 11, DATA_WAGER_ITEM_ID_HIGH = 12;
    /**
     * Each hand gets MAX_CARDS consecutive slots: player cards at 13 to 23 and dealer cards at 24
     * to 34. The stake sits at 35, so DATA_SIZE is 36.
     */
    private static final int DATA_PLAYER_CARDS = 13, DATA_DEALER_CARDS = DATA_PLAYER_CARDS + MAX_CARDS;
    private static final int DATA_STAKE = DATA_DEALER_CARDS + MAX_CARDS;
    private static final int DATA_SIZE = DATA_STAKE + 1;

    private final Inventory playerInventory;
    private final ContainerData data;
    private final ContainerLevelAccess access;
    private final List<Integer> deck = new ArrayList<>(52);
    private final List<Integer> playerCards = new ArrayList<>(), dealerCards = new ArrayList<>();
    /**
     * deckIndex is the next card to draw. Each hand is capped at MAX_CARDS, so a round draws at
     * most 22 of the 52 cards and draw stays inside the deck.
     */
    private int deckIndex;
    /**
     * These fields capture the bet at deal time. roundWager is the base that payouts and
     * applyPayout use, and it doubles on doubleDown.
     */
    private int roundWager;
    private Item roundWagerItem;
    /**
     * Both values are game-time ticks. actionLockedUntil refuses player buttons until the current
     * animation ends, and nextDealerActionTime spaces the dealer's steps 14 ticks apart.
     */
    private long actionLockedUntil, nextDealerActionTime;
    /**
     * roundId is set by a successful deal and cleared in settle once the machine accepts the
     * finish.
     */
    private UUID roundId;

    @Override public UUID roundId() { return roundId; }
    @Override protected String rulesKey() { return "blackjack"; }
    /**
     * The cap is the 5:2 blackjack return, the largest gross this table pays: a wager of 10 gives
     * 25 before applyPayout.
     */
    @Override protected int maximumPayout() { return applyPayout(wagerAmount() * 5 / 2, wagerAmount()); }
    /**
     * checkpoint sends the deck, draw position and both hands to the machine under the current
     * round id. With no machine bound it stores nothing.
     */
    private void checkpoint() {
        if (machine != null)
            machine.checkpoint(roundId, deck, deckIndex, playerCards, dealerCards);
    }

    /**
     * This constructor takes no level or position: it uses blank data slots and a NULL access, and
     * binds no machine.
     */
    public BlackjackMachineMenu_neoforge(int id, Inventory inv){
        this(id, inv, new SimpleContainerData(DATA_SIZE), ContainerLevelAccess.NULL);
    }

    public BlackjackMachineMenu_neoforge(int id, Inventory inv, Level level, BlockPos pos){
        this(id, inv, new SimpleContainerData(DATA_SIZE), ContainerLevelAccess.create(level, pos));
        // bind runs after the delegate constructor so that data exists. It attaches the machine
        // and writes its minimum bet into DATA_BET, and then the wager item and balance are
        // derived from that.
        bind(level, pos, data, DATA_BET); syncWagerItem(); updateBalance();
    }

    private BlackjackMachineMenu_neoforge(int id, Inventory inv, ContainerData data, ContainerLevelAccess access){
        super(OreCasinoMod_neoforge.BLACKJACK_MACHINE_MENU.get(), id, inv);
        checkContainerDataCount(data, DATA_SIZE); this.playerInventory = inv; this.data = data; this.access = access;
        addDataSlots(data);
    }

    @Override
    public boolean clickMenuButton(Player player, int id){
        // Every button must pass authorize first. The three business ids then bypass the game
        // state machine entirely.
        if(!authorize(player, id)) return false;
        if(id == CasinoBusinessMenu_neoforge.MANAGE || id == CasinoBusinessMenu_neoforge.HISTORY ||
                id == CasinoBusinessMenu_neoforge.COLLECT) return businessAction(player, id);
        // Game buttons change state only on the server; the client just reports the click as
        // accepted.
        if (player.level().isClientSide) return true;
        if (state() == STATE_PLAYER_TURN) {
            // Hit, stand and double are refused while the deal or draw animation is still running.
            if (player.level().getGameTime() < actionLockedUntil) return false;
            switch (id) {
                case BUTTON_HIT -> hit(player);
                case BUTTON_STAND -> stand(player);
                case BUTTON_DOUBLE -> doubleDown(player);
                default -> { return false; }
            }
        } else if (state() == STATE_DEALER_TURN) {
            // The dealer turn accepts no buttons; advanceDealer drives it from broadcastChanges.
            return false;
        } else {
            // The ready and round-over states share the betting controls, so a new deal can start
            // straight from a finished round.
            switch (id) {
            case BUTTON_PREVIOUS_CURRENCY -> changeCurrency(-1);
            case BUTTON_NEXT_CURRENCY -> changeCurrency(1);
            case BUTTON_DECREASE_BET -> changeBet(-1);
            case BUTTON_INCREASE_BET -> changeBet(1);
            case BUTTON_DEAL -> deal(player);
            default -> { return false; }
            }
        }
        // Accepted actions refresh the balance and push the slots at once. Refused ones have
        // already returned false.
        updateBalance(); broadcastChanges(); return true;
    }

    private void changeCurrency(int delta) {
        // floorMod wraps in both directions: with 5 currencies, index 0 stepped by -1 becomes 4.
        data.set(DATA_CURRENCY, Math.floorMod(data.get(DATA_CURRENCY) + delta, CasinoWagers_neoforge.itemCount()));
        syncWagerItem(); resetResult();
    }

    private void changeBet(int delta) {
        // The bet index is clamped to the machine's minimum and maximum bet indexes from the
        // business data.
        data.set(DATA_BET, Math.max(minimumBetIndex(), Math.min(maximumBetIndex(), data.get(DATA_BET) + delta)));
        resetResult();
    }

    /**
     * Any betting change drops the last round's result and cards, so the table shows a clean ready
     * state.
     */
    private void resetResult() { data.set(DATA_STATE, STATE_READY); data.set(DATA_RESULT, RESULT_NONE); data.set(DATA_PAYOUT, 0); playerCards.clear(); dealerCards.clear(); syncHands(true); }
    private void syncWagerItem() {
        // When a machine is bound, its own currency overrides the locally selected index.
        int id = BuiltInRegistries.ITEM.getId(machine == null ? CasinoWagers_neoforge.item(data.get(DATA_CURRENCY)) : machine.currency());
        data.set(DATA_WAGER_ITEM_ID_LOW, id & 0xFFFF); data.set(DATA_WAGER_ITEM_ID_HIGH, (id >>> 16) & 0xFFFF);
    }

    private void deal(Player player) {
        Item selectedItem = wagerItem(); int selectedWager = wagerAmount();
        // The machine is asked to start a round with the wager, the maximumPayout cap and 40
        // ticks. A null id means it declined, which shows as RESULT_INSUFFICIENT while the state
        // stays unchanged.
        roundId = beginConfiguredRound(player, selectedWager, maximumPayout(), 40);
        if (roundId == null) { data.set(DATA_RESULT, RESULT_INSUFFICIENT); data.set(DATA_PAYOUT, 0); return; }
        roundWagerItem = selectedItem; roundWager = selectedWager; data.set(DATA_STAKE, roundWager);
        actionLockedUntil = player.level().getGameTime() + 40L;
        shuffle(player); playerCards.clear(); dealerCards.clear();
        // Cards are dealt alternately, player then dealer twice, from a freshly shuffled deck.
        playerCards.add(draw()); dealerCards.add(draw()); playerCards.add(draw()); dealerCards.add(draw());
        data.set(DATA_RESULT, RESULT_NONE); checkpoint();
        // The sequence is masked so it stays non-negative: Integer.MAX_VALUE plus 1 wraps to 0.
        data.set(DATA_PAYOUT, 0); data.set(DATA_ROUND_SEQUENCE, (data.get(DATA_ROUND_SEQUENCE) + 1) & 0x7FFFFFFF);
        tableAnimation(40);
        boolean playerBlackjack = isBlackjack(playerCards), dealerBlackjack = isBlackjack(dealerCards);
        if (playerBlackjack || dealerBlackjack) {
            // Naturals settle at once. Two naturals push and return the wager. The player's alone
            // pays wager*5/2 with integer division (10 gives 25, 3 gives 7). The dealer's alone
            // pays nothing.
            if (playerBlackjack && dealerBlackjack) settle(RESULT_PUSH, roundWager);
            else if (playerBlackjack) settle(RESULT_BLACKJACK, roundWager * 5 / 2);
            else settle(RESULT_DEALER_WIN, 0);
        } else {
            // Otherwise the player acts, with only the dealer's first card published.
            data.set(DATA_STATE, STATE_PLAYER_TURN); syncHands(false);
        }
    }

    private void hit(Player player) {
        // A full hand stands instead of drawing a twelfth card.
        if (playerCards.size() >= MAX_CARDS) { stand(player); return; }
        data.set(DATA_RESULT, RESULT_NONE); actionLockedUntil = player.level().getGameTime() + 12L;
        playerCards.add(draw()); tableAnimation(12); int total = handTotal(playerCards);
        // A bust settles with no payout before the dealer plays, and exactly 21 stands
        // automatically.
        if (total > 21) settle(RESULT_BUST, 0); else if (total == 21) stand(player); else syncHands(false);
    }

    private void doubleDown(Player player) {
        // Doubling is allowed only on the first two cards and only with a live round.
        if (playerCards.size() != 2 || roundWagerItem == null) return;
        // The machine must accept the extra stake. If it refuses, the player keeps playing the
        // original bet.
        if (!machine.doubleWager(player, roundId)) { data.set(DATA_RESULT, RESULT_INSUFFICIENT); data.set(DATA_PAYOUT, 0); syncHands(false); return; }
        data.set(DATA_RESULT, RESULT_NONE); actionLockedUntil = player.level().getGameTime() + 12L;
        roundWager *= 2; data.set(DATA_STAKE, roundWager);
        playerCards.add(draw()); tableAnimation(12);
        // Doubling draws exactly one card, then the hand either busts or stands.
        if (handTotal(playerCards) > 21) settle(RESULT_BUST, 0);
        else stand(player);
    }

    /**
     * stand reveals the dealer's hand and schedules the first dealer step 14 ticks later; no card
     * is drawn here.
     */
    private void stand(Player player) {
        data.set(DATA_STATE, STATE_DEALER_TURN); data.set(DATA_RESULT, RESULT_NONE); syncHands(true);
        nextDealerActionTime = player.level().getGameTime() + 14L;
        tableAnimation(14);
    }

    /**
     * Each call does at most one dealer step once its time has come. The dealer draws while under
     * 17, and handTotal counts a soft 17 as 17, so the dealer stands on it. Otherwise the round
     * settles.
     */
    private void advanceDealer(Player player) {
        if (state() != STATE_DEALER_TURN || player.level().getGameTime() < nextDealerActionTime) return;
        if (handTotal(dealerCards) < 17 && dealerCards.size() < MAX_CARDS) {
            dealerCards.add(draw()); tableAnimation(14); syncHands(true); nextDealerActionTime = player.level().getGameTime() + 14L; return;
        }
        settleDealerResult();
    }

    private void settleDealerResult() {
        while(handTotal(dealerCards) < 17 && dealerCards.size() < MAX_CARDS) dealerCards.add(draw());
        int playerTotal = handTotal(playerCards), dealerTotal = handTotal(dealerCards);
        // A dealer bust wins for the standing player. A win returns twice roundWager, so after a
        // double a base bet of 10 returns 40.
        if (dealerTotal > 21 || playerTotal > dealerTotal) settle(RESULT_WIN, roundWager * 2);
        else if (playerTotal == dealerTotal) settle(RESULT_PUSH, roundWager);
        else settle(RESULT_DEALER_WIN, 0);
    }

    private void settle(int result, int payout) {
        // The gross is adjusted by the current payout percent before the machine sees it.
        payout = applyPayout(payout, roundWager);
        // If the machine does not accept the finish, nothing changes and the round stays open.
        if (!machine.finish(roundId, payout)) return;
        machine.collect(playerInventory.player); roundId = null; data.set(DATA_STATE, STATE_ROUND_OVER);
        data.set(DATA_RESULT, result); data.set(DATA_PAYOUT, payout); syncHands(true);
    }

    private void shuffle(Player player) {
        deck.clear(); for(int i = 0; i < 52; i++) deck.add(i);
        // This is a Fisher-Yates shuffle of cards 0 to 51, using the player's random source.
        for(int i = deck.size() - 1; i > 0; i--) { int j = player.getRandom().nextInt(i + 1); int card = deck.get(i); deck.set(i, deck.get(j)); deck.set(j, card); }
        deckIndex = 0;
    }
    private int draw() { return deck.get(deckIndex++); }

    private void syncHands(boolean revealDealer) {
        checkpoint(); data.set(DATA_PLAYER_COUNT, playerCards.size());
        data.set(DATA_DEALER_COUNT, revealDealer ? dealerCards.size() : Math.min(1, dealerCards.size()));
        data.set(DATA_PLAYER_TOTAL, handTotal(playerCards));
        data.set(DATA_DEALER_TOTAL, revealDealer ? handTotal(dealerCards) : visibleDealerTotal());
        for(int i = 0; i < MAX_CARDS; i++) {
            // Cards are stored plus one so that 0 marks an empty slot; playerCard and dealerCard
            // subtract the one back.
            data.set(DATA_PLAYER_CARDS + i, i < playerCards.size() ? playerCards.get(i) + 1 : 0);
            // When the dealer's hand is hidden, only slot 0 carries the up card and every later
            // slot reads empty.
            data.set(DATA_DEALER_CARDS + i, revealDealer && i < dealerCards.size() ? dealerCards.get(i) + 1 : i == 0 && !dealerCards.isEmpty() ? dealerCards.get(0) + 1 : 0);
        }
    }

    private int visibleDealerTotal() { return dealerCards.isEmpty() ? 0 : handTotal(List.of(dealerCards.get(0))); }
    /**
     * A card's rank is card % 13 + 1, so cards 0, 13, 26 and 39 are aces and ranks above 10 count
     * as 10. Each ace starts at 11 and drops to 1, one at a time, while the total is over 21: ace,
     * ace and 9 gives 31, then 21.
     */
    public static int handTotal(List<Integer> cards) {
        int total = 0, aces = 0;
        for(int card : cards) { int rank = card % 13 + 1; if(rank == 1) { aces++; total += 11; } else total += Math.min(rank, 10); }
        while(total > 21 && aces-- > 0) total -= 10;
        return total;
    }
    /**
     * A natural needs exactly two cards, so a three-card 21 does not qualify.
     */
    private static boolean isBlackjack(List<Integer> cards) { return cards.size() == 2 && handTotal(cards) == 21; }

    /**
     * The balance is the count of the current wager item in the player's inventory.
     */
    private void updateBalance() { syncWagerItem(); data.set(DATA_BALANCE, CasinoWagers_neoforge.count(playerInventory, wagerItem())); }
    @Override public void broadcastChanges() {
        // On the server, every broadcast also gives the dealer a chance to take its next timed
        // step.
        if (!playerInventory.player.level().isClientSide)
            advanceDealer(playerInventory.player);
        updateBalance();
        super.broadcastChanges();
    }
    /**
     * On the server the menu also needs a bound machine that still considers the player usable.
     */
    @Override public boolean stillValid(Player player) { return stillValid(access, player, OreCasinoMod_neoforge.BLACKJACK_MACHINE.get()) && (player.level().isClientSide || (machine != null && machine.usable(player))); }
    /**
     * Closing mid-round settles it immediately: the dealer draws out and the hands are compared,
     * instead of the round being left open.
     */
    @Override public void removed(Player player) { if (!player.level().isClientSide && (state() == STATE_PLAYER_TURN || state() == STATE_DEALER_TURN)) settleDealerResult(); super.removed(player); }
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
    /**
     * The two 16-bit halves are rejoined into the registry id: low | high << 16.
     */
    public Item wagerItem() { int id = data.get(DATA_WAGER_ITEM_ID_LOW) & 0xFFFF | (data.get(DATA_WAGER_ITEM_ID_HIGH) & 0xFFFF) << 16; return BuiltInRegistries.ITEM.byId(id); }
    @Override public int wagerAmount() { return CasinoWagers_neoforge.amount(data.get(DATA_BET)); }
    public int state() { return data.get(DATA_STATE); }
    public int result() { return data.get(DATA_RESULT); }
    public int payout() { return data.get(DATA_PAYOUT); }
    public int roundStake() { return data.get(DATA_STAKE); }
    public int balance() { return data.get(DATA_BALANCE); }
    public int roundSequence() { return data.get(DATA_ROUND_SEQUENCE); }
    /**
     * Counts are clamped to MAX_CARDS so indexes stay inside each hand's slot range.
     */
    public int playerCardCount() { return Math.min(MAX_CARDS, data.get(DATA_PLAYER_COUNT)); }
    public int dealerCardCount() { return Math.min(MAX_CARDS, data.get(DATA_DEALER_COUNT)); }
    public int playerCard(int index) { return data.get(DATA_PLAYER_CARDS + index) - 1; }
    public int dealerCard(int index) { return data.get(DATA_DEALER_CARDS + index) - 1; }
    public int playerTotal() { return data.get(DATA_PLAYER_TOTAL); }
    public int dealerTotal() { return data.get(DATA_DEALER_TOTAL); }
    /**
     * This check uses the current balance against the selected wager amount.
     */
    public boolean canDoubleDown() { return state() == STATE_PLAYER_TURN && playerCardCount() == 2 && balance() >= wagerAmount(); }
    @Override public TableSnapshot_neoforge tableSnapshot() {
        // Snapshot layout: entries 0 to 3 hold the card counts and totals, 4 to 14 the player's
        // cards and 15 to 25 the dealer's, with -1 for an empty position.
        int[] visible = new int[26]; visible[0] = playerCardCount(); visible[1] = dealerCardCount(); visible[2] = playerTotal(); visible[3] = dealerTotal();
        for(int i = 0; i < MAX_CARDS; i++) { visible[4 + i] = i < playerCardCount() ? playerCard(i) : -1; visible[15 + i] = i < dealerCardCount() ? dealerCard(i) : -1; }
        // 2 identifies the blackjack table
        return TableSnapshot_neoforge.of(2, state(), result(), state() == STATE_READY ? wagerAmount() : roundStake(),
            payout(), wagerItem(), 0, visible);
    }
}
