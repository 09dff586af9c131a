/*
 * Client-side blackjack table screen that draws its own board, cards and buttons, and animates the
 * deal from data the menu exposes. Each tick it compares menu.roundSequence() with the last value
 * it saw. A change resets the presentation counters. tickCardPresentation then flies one card at a
 * time, with a move phase and then a pause, until the presented card counts catch up with the
 * menu's card counts. presentationBusy() holds back the server's result and locks the buttons
 * until that catch-up is done. Clicks are sent to the server as inventory button ids 0–7, and the
 * whole board is painted from renderBg.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.BlackjackMachineMenu_neoforge;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps only presentation state. Cards, counts, state, result, balance and wager are all read from
 * the menu each tick or frame.
 */
public final class BlackjackMachineScreen_neoforge extends AbstractContainerScreen<BlackjackMachineMenu_neoforge> {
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
     * With these values a card's flight starts every 14 ticks. The move takes 10 decrements and
     * ends with finishCardMove, the pause takes 3, and the next start happens on the following
     * tick.
     */
    private static final int CARD_MOVE_TICKS = 10;
    private static final int CARD_PAUSE_TICKS = 3;

    /**
     * Buttons built by init. The list is cleared there so that a second init, such as after a
     * resize, does not keep stale buttons.
     */
    private final List<CasinoButton_neoforge> controls = new ArrayList<>();
    private CasinoButton_neoforge previousCurrency;
    private CasinoButton_neoforge nextCurrency;
    private CasinoButton_neoforge decreaseBet;
    private CasinoButton_neoforge increaseBet;
    private CasinoButton_neoforge dealButton;
    private CasinoButton_neoforge hitButton;
    private CasinoButton_neoforge standButton;
    private CasinoButton_neoforge doubleButton;
    /**
     * Starts at 0, so if the menu already reports a non-zero sequence, the first containerTick
     * starts a presentation.
     */
    private int lastRoundSequence;
    /**
     * 0 means no result is shown. Any other value is a result code copied from menu.result() once
     * it may be revealed.
     */
    private int presentedResult = 0;
    private int presentedPlayerCards;
    private int presentedDealerCards;
    /**
     * 4 means the opening deal is finished. Starting at 4 means no opening animation runs until a
     * round sequence change resets it to 0.
     */
    private int initialDealStage = 4;
    private int cardMoveTicks;
    private int cardPauseTicks;
    /**
     * -1 means no face card is in flight; drawCard draws nothing for negative values.
     */
    private int movingCard = -1;
    private int movingCardIndex;
    private boolean movingToDealer;
    private boolean movingCardBack;
    private boolean movingReveal;
    /**
     * True while a face-down card sits in dealer slot 1. It is set by the opening deal's fourth
     * move and cleared by the reveal move.
     */
    private boolean dealerCardBack;
    /**
     * Counts ticks only to step the animated pattern on card backs.
     */
    private int screenTicks;

    public BlackjackMachineScreen_neoforge(BlackjackMachineMenu_neoforge menu, Inventory inventory, Component title) {
        // The size is set before init runs, because init places every button relative to leftPos
        // and topPos. The width of 382 covers the 264-wide table panel, a 6-pixel gap and the
        // 112-wide rules panel.
        super(menu, inventory, title); imageWidth = 382; imageHeight = 236;
        // Places the inventory label far below the 236-pixel-high panel.
        this.inventoryLabelY = 1000;
    }

    @Override
    protected void init() {
        super.init();
        controls.clear();
        int x = leftPos;
        int y = topPos;
        // Ids 0–7 are sent through handleInventoryButtonClick, and what each id does is decided by
        // the menu on the server. The hit, stand and double buttons share the bottom row with the
        // deal button, and only one of these groups is visible at a time.
        previousCurrency = control(new CasinoButton_neoforge(x + 14, y + 168, 20, 18, Component.literal("<"), () -> sendButton(0)));
        nextCurrency = control(new CasinoButton_neoforge(x + 230, y + 168, 20, 18, Component.literal(">"), () -> sendButton(1)));
        decreaseBet = control(new CasinoButton_neoforge(x + 14, y + 189, 20, 18, Component.literal("-"), () -> sendButton(2)));
        increaseBet = control(new CasinoButton_neoforge(x + 230, y + 189, 20, 18, Component.literal("+"), () -> sendButton(3)));
        dealButton = control(new CasinoButton_neoforge(x + 77, y + 211, 110, 18, Component.translatable("gui.ore_casino.blackjack.deal"), () -> sendButton(4)));
        hitButton = control(new CasinoButton_neoforge(x + 14, y + 211, 68, 18, Component.translatable("gui.ore_casino.blackjack.hit"), () -> sendButton(5)));
        standButton = control(new CasinoButton_neoforge(x + 90, y + 211, 76, 18, Component.translatable("gui.ore_casino.blackjack.stand"), () -> sendButton(6)));
        doubleButton = control(new CasinoButton_neoforge(x + 174, y + 211, 76, 18, Component.translatable("gui.ore_casino.blackjack.double"), () -> sendButton(7)));
        playSound(SoundEvents.VAULT_OPEN_SHUTTER, 0.4f, 1.1f);
        // Must run after every button is assigned, because updateControls dereferences all eight
        // fields.
        updateControls();
    }

    private CasinoButton_neoforge control(CasinoButton_neoforge button) {
        controls.add(button);
        return this.addRenderableWidget(button);
    }

    private void sendButton(int id) {
        // Without a game mode there is no way to send the click, so nothing happens and no sound
        // plays.
        if (minecraft == null || minecraft.gameMode == null) {
            return;
        }
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        // Only ids 4, 6 and 7 get a local click sound; the currency, bet and hit buttons are
        // silent here.
        if (id == 4) {
            playSound(SoundEvents.BUNDLE_INSERT, 0.55f, 0.82f);
        } else if (id == 6 || id == 7) {
            playSound(SoundEvents.LEVER_CLICK, 0.55f, 0.95f);
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        screenTicks++;
        // A new round sequence restarts the animation from an empty table.
        if (menu.roundSequence() != lastRoundSequence) {
            lastRoundSequence = menu.roundSequence();
            beginRoundPresentation();
        }
        // The card step runs before the result check so that a move finished this tick already
        // counts as presented when the result and buttons are updated.
        tickCardPresentation();
        updatePresentedResult();
        updateControls();
    }

    /**
     * Counts drop to 0 even though the menu already holds the new cards, so they are dealt again
     * visually. The first card waits CARD_PAUSE_TICKS before flying.
     */
    private void beginRoundPresentation() {
        presentedResult = 0;
        presentedPlayerCards = 0;
        presentedDealerCards = 0;
        dealerCardBack = false;
        initialDealStage = 0;
        cardMoveTicks = 0;
        cardPauseTicks = CARD_PAUSE_TICKS;
        movingCard = -1;
    }

    private void tickCardPresentation() {
        // While a card is in flight nothing else starts, so at most one card moves at a time.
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

        // Opening deal: player, dealer, player, then the dealer's face-down card.
        if (initialDealStage < 4) {
            switch (initialDealStage) {
                case 0 -> {
                    // Returning before the increment below keeps the stage unchanged, so the deal
                    // waits here until the menu reports the card.
                    if (menu.playerCardCount() <= 0) return;
                    startCardMove(false, false, false, 0, menu.playerCard(0));
                }
                case 1 -> {
                    if (menu.dealerCardCount() <= 0) return;
                    startCardMove(true, false, false, 0, menu.dealerCard(0));
                }
                case 2 -> {
                    if (menu.playerCardCount() <= 1) return;
                    startCardMove(false, false, false, 1, menu.playerCard(1));
                }
                // The fourth stage flies a card back with card value -1, so no dealer card value
                // is read for it.
                case 3 -> startCardMove(true, true, false, 1, -1);
                default -> {
                }
            }
            initialDealStage++;
            return;
        }

        // After the opening deal, each extra player card such as a hit is flown in by index,
        // starting from the first one not yet presented.
        if (presentedPlayerCards < menu.playerCardCount()) {
            int index = presentedPlayerCards;
            startCardMove(false, false, false, index, menu.playerCard(index));
            return;
        }
        // Dealer cards move only in states 2 and 3. The face-down slot 1 is first revealed with
        // menu.dealerCard(1). After that the reveal has raised presentedDealerCards to 2, and
        // cards from index 2 onward are flown in.
        if (menu.state() == 2 || menu.state() == 3) {
            if (dealerCardBack && menu.dealerCardCount() > 1) {
                startCardMove(true, false, true, 1, menu.dealerCard(1));
            } else if (presentedDealerCards < menu.dealerCardCount()) {
                int index = presentedDealerCards;
                startCardMove(true, false, false, index, menu.dealerCard(index));
            }
        }
    }

    /**
     * index is the slot the card lands in, used for layout. card is -1 for a face-down card.
     */
    private void startCardMove(boolean dealer, boolean cardBack, boolean reveal, int index, int card) {
        movingToDealer = dealer;
        movingCardBack = cardBack;
        movingReveal = reveal;
        movingCardIndex = index;
        movingCard = card;
        cardMoveTicks = CARD_MOVE_TICKS;
    }

    /**
     * A card back only sets the face-down flag and never raises presentedDealerCards. After the
     * opening deal the dealer count is therefore 1 while slot 1 shows the back.
     */
    private void finishCardMove() {
        if (movingCardBack) {
            dealerCardBack = true;
        } else if (movingToDealer) {
            if (movingReveal) dealerCardBack = false;
            // Math.max keeps the presented count from ever decreasing. For example, a reveal of
            // index 1 when the count is already 1 lifts it to 2.
            presentedDealerCards = Math.max(presentedDealerCards, movingCardIndex + 1);
        } else {
            presentedPlayerCards = Math.max(presentedPlayerCards, movingCardIndex + 1);
        }
        movingCard = -1;
        movingCardBack = false;
        movingReveal = false;
        cardPauseTicks = CARD_PAUSE_TICKS;
        // movingToDealer is not reset above, so it still tells which side the finished card went
        // to and gives the dealer a lower pitch.
        playSound(SoundEvents.ITEM_FRAME_ADD_ITEM, 0.58f, movingToDealer ? 0.88f : 1.02f);
    }

    private void updatePresentedResult() {
        int serverResult = menu.result();
        // A server result of 0 clears the shown result at once, even while cards are still moving.
        if (serverResult == 0) {
            presentedResult = 0;
            return;
        }
        // Result 6 is shown at once, while every other result waits until the animation is idle.
        // The sound plays only when the shown value changes, so a held result does not replay it
        // each tick.
        if (serverResult == 6 || !presentationBusy()) {
            if (presentedResult != serverResult) playResultSound(serverResult);
            presentedResult = serverResult;
        }
    }

    /**
     * Busy covers a move or pause in progress, an unfinished opening deal, unpresented player
     * cards, all of state 2, and state 3 until the dealer's back is revealed and every dealer card
     * is shown.
     */
    private boolean presentationBusy() {
        if (cardMoveTicks > 0 || cardPauseTicks > 0 || initialDealStage < 4) return true;
        if (presentedPlayerCards < menu.playerCardCount()) return true;
        if (menu.state() == 2) return true;
        return menu.state() == 3
                && (dealerCardBack || presentedDealerCards < menu.dealerCardCount());
    }

    /**
     * The bet and currency buttons are disabled rather than hidden, while the deal button is
     * hidden. The hit, stand and double buttons show only in state 1.
     */
    private void updateControls() {
        boolean playing = menu.state() == 1;
        boolean resolving = menu.state() == 2;
        boolean busy = presentationBusy();
        previousCurrency.active = !playing && !resolving && !busy;
        nextCurrency.active = !playing && !resolving && !busy;
        decreaseBet.active = !playing && !resolving && !busy;
        increaseBet.active = !playing && !resolving && !busy;
        dealButton.visible = !playing && !resolving && !busy;
        hitButton.visible = playing;
        standButton.visible = playing;
        doubleButton.visible = playing;
        hitButton.active = playing && !busy;
        standButton.active = playing && !busy;
        // Double depends on canDoubleDown() instead of state 1, but it is visible only when state
        // is 1.
        doubleButton.active = menu.canDoubleDown() && !busy;
    }

    private void playResultSound(int result) {
        // Codes 3 and 5, and any unknown code, fall through to the default sound.
        switch (result) {
            case 1 -> playSound(SoundEvents.PLAYER_LEVELUP, 0.9f, 1.18f);
            case 2 -> playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.8f, 1.12f);
            case 4 -> playSound(SoundEvents.NOTE_BLOCK_BELL.value(), 0.6f, 0.9f);
            case 6 -> playSound(SoundEvents.VAULT_INSERT_ITEM_FAIL, 0.65f, 1.0f);
            default -> playSound(SoundEvents.DISPENSER_FAIL, 0.5f, 0.92f);
        }
    }

    private void playSound(SoundEvent sound, float volume, float pitch) {
        // Sounds are played on the local player, so they are silent when no player exists.
        if (minecraft != null && minecraft.player != null) minecraft.player.playSound(sound, volume, pitch);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Layout is in pixels from leftPos and topPos. The dealer row sits at y+55 and the player row
     * at y+111, and drawMovingCard uses the same two values as flight targets.
     */
    private void drawCasinoBoard(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = leftPos;
        int y = topPos;

        panel(graphics, x, y, 264, imageHeight);
        panel(graphics, x + 270, y, 112, imageHeight);
        graphics.fill(x + 8, y + 8, x + 256, y + 31, PANEL_LIGHT);
        graphics.fill(x + 10, y + 10, x + 254, y + 11, 0xFFB07A48);
        graphics.fill(x + 8, y + 29, x + 256, y + 32, GOLD);
        graphics.drawString(font, title, x + 16, y + 15, TEXT, false);
        graphics.drawString(font, Component.literal("21"), x + 236, y + 15, GOLD, false);

        graphics.fill(x + 9, y + 37, x + 255, y + 160, FELT_DARK);
        graphics.fill(x + 12, y + 40, x + 252, y + 157, FELT);
        drawTableArc(graphics, x, y);

        // Totals count presented cards only, so a card still in flight or face down does not
        // change the shown total early.
        graphics.drawString(font, Component.translatable("gui.ore_casino.blackjack.dealer", visibleTotal(true)), x + 20, y + 43, MUTED, false);
        drawDealerHand(graphics, x + 20, y + 55);

        graphics.drawString(font, Component.translatable("gui.ore_casino.blackjack.player", visibleTotal(false)), x + 20, y + 99, TEXT, false);
        drawPlayerHand(graphics, x + 20, y + 111);
        // The flying card is drawn after both hands so it appears over them.
        drawMovingCard(graphics, x, y, partialTick);
        drawResult(graphics, x + 132, y + 148);

        graphics.fill(x + 38, y + 165, x + 226, y + 208, 0xB019120E);
        graphics.fill(x + 39, y + 166, x + 225, y + 167, BORDER);
        // A new stack is built each frame from the menu's current wager item, only for display.
        ItemStack wager = new ItemStack(menu.wagerItem());
        graphics.renderItem(wager, x + 45, y + 169);
        graphics.drawCenteredString(font, Component.translatable(menu.wagerItem().getDescriptionId()), x + 132, y + 172, TEXT);
        graphics.drawString(font, Component.translatable("gui.ore_casino.balance", menu.balance()), x + 45, y + 190, MUTED, false);
        Component bet = Component.translatable("gui.ore_casino.bet", menu.wagerAmount());
        // The bet text is right-aligned so that it ends at x+218, whatever its width.
        graphics.drawString(font, bet, x + 218 - font.width(bet), y + 190, GOLD, false);

        drawRules(graphics, x + 270, y);
    }

    private void drawDealerHand(GuiGraphics graphics, int x, int y) {
        // The count is at least 2 so that the spacing always leaves room for slot 1, where the
        // face-down card sits.
        int targetCount = Math.max(2, menu.dealerCardCount());
        for (int index = 0; index < presentedDealerCards; index++) {
            drawCard(graphics, x + cardOffset(index, targetCount), y, menu.dealerCard(index));
        }
        if (dealerCardBack) {
            drawCardBack(graphics, x + cardOffset(1, targetCount), y);
        }
    }

    private void drawPlayerHand(GuiGraphics graphics, int x, int y) {
        int targetCount = menu.playerCardCount();
        for (int index = 0; index < presentedPlayerCards; index++) {
            drawCard(graphics, x + cardOffset(index, targetCount), y, menu.playerCard(index));
        }
    }

    private void drawMovingCard(GuiGraphics graphics, int x, int y, float partialTick) {
        if (cardMoveTicks <= 0) return;
        // Progress runs from 0 to 1 over the move, with partialTick smoothing between ticks. For
        // example, with cardMoveTicks at 5 and partialTick at 0.5, progress is 1 − 4.5/10 = 0.55,
        // and smoothstep turns it into 0.3025 × 1.9 ≈ 0.575.
        float progress = 1.0f - Math.max(0.0f, cardMoveTicks - partialTick) / CARD_MOVE_TICKS;
        // Smoothstep easing for the card flight.
        progress = progress * progress * (3.0f - 2.0f * progress);
        // Every card starts its flight from this fixed point at the right of the felt.
        int sourceX = x + 225;
        int sourceY = y + 51;
        // Uses the same count rules as the hand drawers, so the card lands exactly on the slot
        // where it will then be drawn.
        int targetCount = movingToDealer ? Math.max(2, menu.dealerCardCount()) : menu.playerCardCount();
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
        List<Integer> cards = new ArrayList<>();
        int count = dealer ? presentedDealerCards : presentedPlayerCards;
        for (int index = 0; index < count; index++) {
            int card = dealer ? menu.dealerCard(index) : menu.playerCard(index);
            // Negative entries are skipped before the hand is totalled by the menu's shared
            // handTotal.
            if (card >= 0) cards.add(card);
        }
        return BlackjackMachineMenu_neoforge.handTotal(cards);
    }

    private static int cardOffset(int index, int count) {
        // Slots are 25 pixels apart, or 18 once the hand has more than 8 cards. For example, index
        // 8 in a 9-card hand sits at 144 instead of 200.
        return index * (count > 8 ? 18 : 25);
    }

    private void drawCard(GuiGraphics graphics, int x, int y, int card) {
        // Negative values, such as a card back's -1, draw nothing.
        if (card < 0) return;

        graphics.fill(x, y, x + 22, y + 34, 0xFF241913);
        graphics.fill(x + 1, y + 1, x + 21, y + 33, CARD_EDGE);
        graphics.fill(x + 2, y + 2, x + 20, y + 32, CARD);

        // Cards are encoded as suit × 13 + (rank − 1). For example, card 25 gives rank 13, shown
        // as "K", and suit 1, shown as "H" in red. Suit values of 3 or more all show "C".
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

        graphics.drawString(font, rankText, x + 4, y + 4, color, false);
        graphics.drawCenteredString(font, suitText, x + 11, y + 19, color);
    }

    private void drawCardBack(GuiGraphics graphics, int x, int y) {
        graphics.fill(x, y, x + 22, y + 34, 0xFF241913);
        graphics.fill(x + 1, y + 1, x + 21, y + 33, CARD_EDGE);
        graphics.fill(x + 3, y + 3, x + 19, y + 31, 0xFF7A2226);
        for (int row = 0; row < 5; row++) {
            // Alternate rows are shifted by 2 pixels, and the shift flips every 8 screen ticks,
            // which makes the gold dots shimmer.
            int shift = (row + screenTicks / 8) & 1;
            for (int column = 0; column < 3; column++) {
                int px = x + 5 + column * 5 + shift * 2;
                int py = y + 6 + row * 5;
                graphics.fill(px, py, px + 2, py + 2, GOLD);
            }
        }
    }

    private void drawResult(GuiGraphics graphics, int centerX, int y) {
        // While the presentation is busy, a dealing message replaces the result, so the outcome is
        // not shown before the cards.
        if (presentationBusy()) {
            graphics.drawCenteredString(font, Component.translatable("gui.ore_casino.blackjack.dealing"), centerX, y, GOLD);
            return;
        }
        Component result = switch (presentedResult) {
            case 1 -> Component.translatable("gui.ore_casino.blackjack.blackjack", menu.payout());
            case 2 -> Component.translatable("gui.ore_casino.blackjack.win", menu.payout());
            case 3 -> Component.translatable("gui.ore_casino.blackjack.dealer_win");
            case 4 -> Component.translatable("gui.ore_casino.blackjack.push", menu.payout());
            case 5 -> Component.translatable("gui.ore_casino.blackjack.bust");
            case 6 -> Component.translatable("gui.ore_casino.need_items");
            // With no result, the text depends on whether the menu is in state 1.
            default -> menu.state() == 1
                    ? Component.translatable("gui.ore_casino.blackjack.your_move")
                    : Component.translatable("gui.ore_casino.blackjack.ready");
        };
        int color = switch (presentedResult) {
            case 1 -> GOLD;
            case 2 -> 0xFF7FE6A2;
            case 4 -> 0xFF8FD6FF;
            case 6 -> 0xFFFF7777;
            default -> MUTED;
        };
        graphics.drawCenteredString(font, result, centerX, y, color);
    }

    /**
     * Draws static text for the rules panel only; nothing here reads the menu.
     */
    private void drawRules(GuiGraphics graphics, int x, int y) {
        graphics.fill(x + 7, y + 8, x + 105, y + 31, PANEL_LIGHT);
        graphics.fill(x + 7, y + 29, x + 105, y + 32, GOLD);
        graphics.drawCenteredString(font, Component.translatable("gui.ore_casino.blackjack.rules"), x + 56, y + 15, TEXT);

        graphics.drawCenteredString(font, Component.literal("BLACKJACK"), x + 56, y + 44, GOLD);
        graphics.drawCenteredString(font, Component.translatable("gui.ore_casino.blackjack.pays_blackjack"), x + 56, y + 58, MUTED);
        graphics.drawCenteredString(font, Component.literal("WIN"), x + 56, y + 82, 0xFF7FE6A2);
        graphics.drawCenteredString(font, Component.translatable("gui.ore_casino.blackjack.pays_win"), x + 56, y + 96, MUTED);
        graphics.drawCenteredString(font, Component.literal("PUSH"), x + 56, y + 120, 0xFF8FD6FF);
        graphics.drawCenteredString(font, Component.translatable("gui.ore_casino.blackjack.pays_push"), x + 56, y + 134, MUTED);
        graphics.fill(x + 11, y + 155, x + 101, y + 156, BORDER);
        graphics.drawCenteredString(font, Component.translatable("gui.ore_casino.blackjack.dealer_rule"), x + 56, y + 166, TEXT);
        graphics.drawCenteredString(font, Component.translatable("gui.ore_casino.blackjack.double_rule"), x + 56, y + 187, MUTED);
        graphics.drawCenteredString(font, Component.translatable("gui.ore_casino.server_random"), x + 56, y + 216, 0xFF9F8B74);
    }

    private static void drawTableArc(GuiGraphics graphics, int x, int y) {
        // Three translucent strips, each shorter and fainter than the one below it, drawn on the
        // felt between the dealer and player rows.
        graphics.fill(x + 37, y + 91, x + 227, y + 93, 0x8078B890);
        graphics.fill(x + 48, y + 88, x + 216, y + 90, 0x5078B890);
        graphics.fill(x + 62, y + 85, x + 202, y + 87, 0x3078B890);
    }

    private static void panel(GuiGraphics graphics, int x, int y, int width, int height) {
        // Each fill is inset from the one before, giving a dark outline, a border ring, the panel
        // body, and a light top edge and dark bottom edge.
        graphics.fill(x, y, x + width, y + height, 0xE0000000);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, BORDER);
        graphics.fill(x + 3, y + 3, x + width - 3, y + height - 3, PANEL);
        graphics.fill(x + 4, y + 4, x + width - 4, y + 5, 0xFF7F5634);
        graphics.fill(x + 4, y + height - 5, x + width - 4, y + height - 4, 0xFF1B100B);
    }

    /**
     * Left empty so the default title and inventory labels are not drawn; the title is drawn by
     * drawCasinoBoard instead.
     */
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {}

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) {
        // The board is drawn as the background, so widgets and items are drawn on top of it.
        drawCasinoBoard(g, mouseX, mouseY, partial);
    }
}
