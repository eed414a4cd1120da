package com.jaltebex.solitaire;

import android.view.GestureDetector;
import android.view.View;
import com.jaltebex.graphics.SpriteBatch;
import com.jaltebex.graphics.TextRenderer;
import com.jaltebex.graphics.TextureSet;
import com.jaltebex.impl.BaseView;
import com.jaltebex.save.ButtonSet;
import com.jaltebex.save.DeckView;
import com.jaltebex.save.FloatingText;
import com.jaltebex.save.GameFlags;
import com.jaltebex.save.LayoutState;
import com.jaltebex.save.OptionsMenu;
import com.jaltebex.save.TokenPool;

public class GameView extends BaseView implements GestureDetector.OnGestureListener, View.OnTouchListener {

    public int difficulty;
    public boolean dragged;
    public boolean autoCompleteDialogOpen;
    public boolean updatePromptOpen;
    public boolean infoShown;
    public boolean showChatPanel;
    public boolean hasWon;
    public boolean isHighlighted;
    public boolean exitDialogOpen;
    public boolean autoMoveEnabled;
    public boolean pendingUndo;

    public int dragPile;
    public LayoutState foundationPile;
    public int cardOrder[];
    public int activeIndex;

    GestureDetector gestureDetector;
    private float anchorY;
    public FloatingText toast;
    public float animAngle;
    public float frameDelta;
    private float alpha;
    private boolean fadeDone;
    public float elapsedTime;
    public boolean isPortrait;
    public float viewScale;
    public float boardScale;
    private boolean isSwiping;
    public float cardOffset;
    public DeckView deck;
    GameActivity activity;
    TextureSet textures;
    SpriteBatch spriteBatch;
    private float ratingScale;
    public static boolean landscapeMode;
    private int disconnectReason;
    public static float cardScale;
    StringBuffer textBuffer;
    TextRenderer textRenderer;
    ButtonSet buttons;
    public int animPhase;
    public String opponentName;
    public String labels[];
    public boolean isTouchDown;
    public boolean isLocked;
    public boolean isDragging;
    public final ValueTable animator;
    public OptionsMenu boardLayout;
    public int animFrame;
    public boolean animating;
    public boolean isProcessing;
    public boolean hintActive;
    public float hintScale;
    public boolean soundFlag;
    public static float screenScale;
    TokenPool eventQueue;
    public float animTime;
    GameLogic gameState;

    private void drawBoard() {
        drawBackground();
        int cardBackVariant = GameActivity.saveGame.cardBackIndex;
        spriteBatch.begin(Assets.cardsTexture);
        float slotX = gameState.board.columns[0].x;
        float slotY = gameState.board.columns[0].y;
        // stockIndex equal to stockCount means the stock is used up. It then shows an empty slot
        // with a focus ring and no shadow.
        if (gameState.board.stockIndex != gameState.board.stockCount) {
            spriteBatch.draw(slotX, slotY, 1.12F * cardScale, 1.07F * cardScale, Assets.cardShadow);
        }
        spriteBatch.draw(slotX, slotY, 1.12F * cardScale, 1.07F * cardScale, gameState.board.stockIndex == gameState.board.stockCount ? Assets.emptySlot : Assets.cardBacks[cardBackVariant]);
        if (gameState.board.stockIndex == gameState.board.stockCount) {
            spriteBatch.draw(slotX, slotY, 0.8F * cardScale, 0.8F * cardScale, Assets.focusRing);
        }
        // The hint icon appears only when drawCount equals the current draw size: 3 in draw-three
        // mode, 1 otherwise.
        if (gameState.hintCount > 0 && gameState.drawCount == (!gameState.drawThree ? 1 : 3)) {
            // A batch is bound to a single texture, so it is ended and restarted on the UI texture
            // for the icon, then rebound to the card texture for the rest of the board.
            spriteBatch.end();
            spriteBatch.begin(Assets.uiTexture);
            spriteBatch.draw(slotX, slotY, cardScale, cardScale, Assets.hintIcons[3]);
            spriteBatch.end();
            spriteBatch.begin(Assets.cardsTexture);
        }
        for (int slot = 2; slot < 13; slot++) {
            float sx = gameState.board.columns[slot].x;
            float sy = gameState.board.columns[slot].y;
            if (slot < 6) {
                spriteBatch.draw(sx, sy, cardScale, 1.05F * cardScale, Assets.columnShadow);
            }
            spriteBatch.draw(sx, sy, 1.12F * cardScale, 1.07F * cardScale, slot < 2 ? Assets.cardBacks[cardBackVariant] : Assets.emptySlot);
        }
        for (int pile = 0; pile < 7; pile++) {
            for (int pos = 0; pos < 26; pos++) {
                // Locked cards are skipped here and drawn in the later pass. Cells with a negative
                // value or suit are empty and are never drawn.
                if (gameState.board.tableau[pile][pos].locked) {
                    continue;
                }
                int rank = gameState.board.tableau[pile][pos].value;
                int suit = gameState.board.tableau[pile][pos].suit;
                if (rank <= -1 || suit <= -1) {
                    continue;
                }
                float cx = gameState.board.tableau[pile][pos].x;
                float cy = gameState.board.tableau[pile][pos].y;
                if (gameState.board.tableau[pile][pos].placed) {
                    if (!gameState.board.tableau[pile][pos].animating) {
                        spriteBatch.draw(cx, cy, 1.05F * cardScale, 1.07F * cardScale, Assets.cardShadow);
                        // Card faces are laid out 13 per suit, so the index is suit * 13 + rank.
                        // For example, suit 2, rank 5 is face 31. Rank must stay in 0..12 and suit
                        // in 0..3.
                        spriteBatch.draw(cx, cy, 1.12F * cardScale, 1.07F * cardScale, Assets.cardFaces[(suit * 13) + rank]);
                        continue;
                    }
                    // A card being flipped is squeezed horizontally by its scale. It shows its
                    // back until its frame passes 4, then its face.
                    float cellScale = gameState.board.tableau[pile][pos].scale;
                    float cellAngle = gameState.board.tableau[pile][pos].offset;
                    int cellFrame = gameState.board.tableau[pile][pos].frame;
                    spriteBatch.draw(cx, cy, 1.05F * cardScale * cellScale, 1.07F * cardScale, 0.0F, cellAngle, Assets.cardShadow);
                    spriteBatch.draw(cx, cy, 1.12F * cardScale * cellScale, 1.07F * cardScale, 0.0F, cellAngle, cellFrame > 4 ? Assets.cardFaces[rank + (suit * 13)] : Assets.cardBacks[cardBackVariant]);
                } else {
                    spriteBatch.draw(cx, cy, 1.05F * cardScale, 1.07F * cardScale, Assets.cardShadow);
                    spriteBatch.draw(cx, cy, 1.12F * cardScale, 1.07F * cardScale, Assets.cardBacks[cardBackVariant]);
                }
            }
        }
        for (int suit = 0; suit < 4; suit++) {
            for (int pos = 0; pos < 13; pos++) {
                if (gameState.board.foundations[suit][pos].locked) {
                    continue;
                }
                int rank = gameState.board.foundations[suit][pos].value;
                int s = gameState.board.foundations[suit][pos].suit;
                int top = gameState.board.topIndex(suit);
                // only the top three cards of each foundation are drawn
                if (rank <= -1 || s <= -1 || pos > top || pos < top - 2) {
                    continue;
                }
                float fx = gameState.board.foundations[suit][pos].x;
                float fy = gameState.board.foundations[suit][pos].y;
                if (pos == 0) {
                    spriteBatch.draw(fx, fy, 1.05F * cardScale, 1.07F * cardScale, Assets.cardShadow);
                }
                spriteBatch.draw(fx, fy, 1.12F * cardScale, 1.07F * cardScale, Assets.cardFaces[rank + (s * 13)]);
            }
        }
        // Everything is drawn in order, so later passes cover earlier ones: board, then locked
        // cards, then the held card, then the hand.
        for (int w = 0; w < 52; w++) {
            // Only a window of the waste ending at wasteIndex is drawn. That is 5 cards in
            // draw-one mode and 8 in draw-three mode. For example, wasteIndex 10 in draw-three
            // mode draws entries 3 through 10.
            if (gameState.board.wasteIndex >= w && gameState.board.wasteIndex - (!gameState.drawThree ? 4 : 7) <= w) {
                // Here "suit" holds the card value and "i" holds the suit. The face index is still
                // value + suit * 13, as everywhere else.
                int suit = gameState.board.waste[w].value;
                int i = gameState.board.waste[w].suit;
                if (suit > -1 && i > -1) {
                    float wx = gameState.board.waste[w].x;
                    float wy = gameState.board.waste[w].y;
                    spriteBatch.draw(wx, wy, 1.05F * cardScale, 1.07F * cardScale, Assets.cardShadow);
                    spriteBatch.draw(wx, wy, 1.12F * cardScale, 1.07F * cardScale, Assets.cardFaces[suit + (i * 13)]);
                }
            }
        }
        // locked cards are drawn in a second pass so they stay on top
        for (int suit = 0; suit < 7; suit++) {
            for (int pos = 0; pos < 26; pos++) {
                if (!gameState.board.tableau[suit][pos].locked) {
                    continue;
                }
                int rank = gameState.board.tableau[suit][pos].value;
                int s = gameState.board.tableau[suit][pos].suit;
                if (rank <= -1 || s <= -1) {
                    continue;
                }
                float cx = gameState.board.tableau[suit][pos].x;
                float cy = gameState.board.tableau[suit][pos].y;
                if (gameState.board.tableau[suit][pos].placed) {
                    spriteBatch.draw(cx, cy, 1.05F * cardScale, 1.07F * cardScale, Assets.cardShadow);
                    spriteBatch.draw(cx, cy, 1.12F * cardScale, 1.07F * cardScale, Assets.cardFaces[rank + (s * 13)]);
                } else {
                    spriteBatch.draw(cx, cy, 1.05F * cardScale, 1.07F * cardScale, Assets.cardShadow);
                    spriteBatch.draw(cx, cy, 1.12F * cardScale, 1.07F * cardScale, Assets.cardBacks[cardBackVariant]);
                }
            }
        }
        for (int suit = 0; suit < 4; suit++) {
            for (int pos = 0; pos < 13; pos++) {
                if (!gameState.board.foundations[suit][pos].locked) {
                    continue;
                }
                int rank = gameState.board.foundations[suit][pos].value;
                int s = gameState.board.foundations[suit][pos].suit;
                if (rank <= -1 || s <= -1) {
                    continue;
                }
                float fx = gameState.board.foundations[suit][pos].x;
                float fy = gameState.board.foundations[suit][pos].y;
                if (pos == 0) {
                    spriteBatch.draw(fx, fy, 1.05F * cardScale, 1.07F * cardScale, Assets.cardShadow);
                }
                spriteBatch.draw(fx, fy, 1.12F * cardScale, 1.07F * cardScale, Assets.cardFaces[rank + (s * 13)]);
            }
        }
        if (gameState.holdingCard) {
            float hx = gameState.board.heldCard.x;
            float hy = gameState.board.heldCard.y;
            spriteBatch.draw(hx, hy, 1.05F * cardScale, 1.07F * cardScale, Assets.cardShadow);
            spriteBatch.draw(hx, hy, 1.12F * cardScale, 1.07F * cardScale, Assets.cardBacks[cardBackVariant]);
        }
        // The hand is drawn last in the card batch, so it always sits above every other card.
        for (int suit = 0; suit < 13; suit++) {
            int rank = gameState.board.hand[suit].value;
            int s = gameState.board.hand[suit].suit;
            if (rank > -1 && s > -1) {
                float hx = gameState.board.hand[suit].x;
                float hy = gameState.board.hand[suit].y;
                spriteBatch.draw(hx, hy, 1.05F * cardScale, 1.07F * cardScale, Assets.cardShadow);
                spriteBatch.draw(hx, hy, 1.12F * cardScale, 1.07F * cardScale, Assets.cardFaces[rank + (s * 13)]);
            }
        }
        // The card batch is closed before drawHud, which begins its own batches.
        spriteBatch.end();
        drawHud();
        spriteBatch.begin(Assets.uiTexture);
        for (int suit = 0; suit < 4; suit++) {
            if (!gameState.board.columns[suit + 2].locked) {
                continue;
            }
            for (int p = 0; p < 16; p++) {
                float fx = gameState.board.columns[suit + 2].particles[p].x;
                float fy = gameState.board.columns[suit + 2].particles[p].y;
                float fa = gameState.board.columns[suit + 2].particles[p].alpha;
                float fr = gameState.board.columns[suit + 2].angle * 180.0F;
                // Each particle is tinted by its alpha on all four channels. The colour is reset
                // to opaque white after the loop so the dialogs below are not faded.
                display.getGl().glColor4f(fa, fa, fa, fa);
                spriteBatch.draw(fx, fy, 0.2F, 0.2F, fr, Assets.glowSprite);
                spriteBatch.end();
            }
        }
        display.getGl().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        // Dialogs are drawn after the board, in this order. When several are open, the later ones
        // cover the earlier ones.
        if (exitDialogOpen) {
            drawMenuDialog();
        }
        if (animating) {
            drawAutoCompleteDialog();
        }
        if (showChatPanel) {
            drawEndGameDialog();
        }
        if (autoMoveEnabled) {
            drawMenu();
        }
        if (autoCompleteDialogOpen) {
            drawPowerOffPrompt();
        }
    }

    private void requestRestart(boolean confirm) {
        gameState.undoing = true;
        gameState.board.inputEnabled = false;
        // The undo flag is set and board input is turned off before the deal starts again with the
        // same seed, so the same layout is dealt.
        gameState.startGame(confirm, gameState.seed, true);
    }

    /**
     * Pulses alpha between about 0.98 and 1.02, moving 0.037 per unit of deltaTime. It turns
     * around only after crossing a bound, so alpha can overshoot slightly.
     */
    private void animateTitle(float deltaTime) {
        if (!fadeDone) {
            alpha += 0.037F * deltaTime;
            if (alpha >= 1.02F) {
                fadeDone = true;
            }
        } else {
            alpha -= 0.037F * deltaTime;
            if (alpha <= 0.98F) {
                fadeDone = false;
            }
        }
    }

    private void resumeGame(int saveSlot) {
        if (GameActivity.saveGame.soundEnabled) {
            Assets.shuffleSound.play(1.0F);
        }
        // The undo flag is cleared before the saved slot is resumed.
        gameState.undoing = false;
        gameState.resume(saveSlot);
    }

    public void drawFrame() {
        drawBoard();
        drawOverlay();
    }

    /**
     * One frame of game logic, in a fixed order. Input is read first, then the delayed prompt and
     * tap actions, then the game state, avatars and effects advance. Pending deals are handled
     * last.
     */
    public void updateFrame() {
        processTouchEvents();
        // The pending prompt opens the menu once, after 3.5 seconds of elapsed time. The flag is
        // then cleared.
        if (GameFlags.pendingPrompt && elapsedTime > 3.5F) {
            if (GameFlags.pendingPrompt) {
                setMenuIndex(0);
            }
            GameFlags.pendingPrompt = false;
        }
        handleTapAction();
        gameState.update(frameDelta);
        // Avatars are animated only in online games.
        if (gameState.online) {
            gameState.player.avatar.update(frameDelta);
            gameState.opponent.avatar.update(frameDelta);
        }
        gameState.effects.update(frameDelta);
        animate(frameDelta);
        processPendingDeals();
    }

    public void drawStatusMessage() {
        drawBoard();
        drawOverlay();
        // Blinks the message: it shows only during the second half of each whole second of elapsed
        // time.
        if (elapsedTime - (int) elapsedTime > 0.5F) {
            switch (activeIndex) {
                case 0:
                    textRenderer.drawText(0.0F, anchorY - 50.0F,
                            context.getResources().getString(R.string.strOppLeft), 0, 25);
                    break;
                case 4:
                    textRenderer.drawText(0.0F, anchorY - 50.0F,
                            context.getResources().getString(R.string.strOppWaitingforRematch), 0, 25);
                    break;
                case 5:
                    textRenderer.drawText(0.0F, anchorY - 50.0F,
                            context.getResources().getString(R.string.strOppWantToRematch), 0, 25);
                    break;
                case 6:
                    // 0 reports the opponent's disconnect and 1 reports our own. Any other reason
                    // draws nothing.
                    if (disconnectReason == 0) {
                        textRenderer.drawText(0.0F, anchorY - 50.0F,
                                context.getResources().getString(R.string.strOppDisconnected), 0, 25);
                    } else if (disconnectReason == 1) {
                        textRenderer.drawText(0.0F, anchorY - 50.0F,
                                context.getResources().getString(R.string.strMeDisconnected), 0, 25);
                    }
                    break;
            }
        }
    }

    public void drawBackground() {
        int tableStyle = GameActivity.saveGame.tableStyle;
        // Table styles 0 and 1 live in the base background texture. Higher styles live in the
        // extra texture.
        if (tableStyle <= 1) {
            spriteBatch.begin(Assets.baseBackgroundTexture);
        } else {
            spriteBatch.begin(Assets.extraBackgroundTexture);
        }
        display.getGl().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        // In landscape the background is rotated by 90 degrees.
        spriteBatch.draw(0.0F, 0.0F, viewScale, viewScale, isPortrait ? 0.0F : 90.0F, Assets.backgrounds[tableStyle]);
        spriteBatch.end();
    }

    public void updateSwipe() {
        gameState.effects.update(frameDelta);
        if (updatePromptOpen) {
            handleTap();
            return;
        }
        if (pendingUndo) {
            animAngle = animAngle + (frameDelta * 12.0F);
        }
        if (buttons.input.layers[buttons.gameLayer].pressed) {
            buttons.input.layers[buttons.gameLayer].pressed = false;
            float tapX = buttons.input.layers[buttons.gameLayer].touchX;
            float tapY = buttons.input.layers[buttons.gameLayer].touchY;
            // A press outside the deck's vertical band is handled at once as a tap. A press inside
            // starts a list drag.
            if (tapY >= deck.centerY + deck.halfHeight || tapY <= deck.centerY - deck.halfHeight) {
                handleTouch(tapX, tapY, true);
            } else {
                deck.dragging = true;
            }
        }
        if (buttons.input.layers[buttons.gameLayer].moved) {
            buttons.input.layers[buttons.gameLayer].moved = false;
            if (deck.dragging) {
                // The scroll follows the finger, measured from where the drag began.
                deck.scroll = (deck.scrollStart + buttons.input.layers[buttons.gameLayer].moveY) - buttons.input.layers[buttons.gameLayer].touchY;
                // The spinner turns only when the list is pulled past its end. Rows are 90 units
                // apart. With 20 rows and 8 visible, the end is at (20 + 1 - 8) * 90 = 1170. Lists
                // of 9 rows or fewer, or 200 or more, never trigger this.
                if (pendingUndo || deck.scroll <= (deck.count + 1 - deck.visibleCount) * 90.0F || deck.count <= 9 || deck.count >= 200) {
                } else {
                    isSwiping = true;
                    animAngle = animAngle + ((buttons.input.layers[buttons.gameLayer].moveY - buttons.input.layers[buttons.gameLayer].touchY) * 0.0015F);
                }
            }
        }
        if (buttons.input.layers[buttons.gameLayer].released) {
            buttons.input.layers[buttons.gameLayer].released = false;
            float endX = buttons.input.layers[buttons.gameLayer].touchX;
            float endY = buttons.input.layers[buttons.gameLayer].touchY;
            if (deck.dragging) {
                deck.dragging = false;
                isSwiping = false;
                deck.scrollStart = deck.scroll;
                // Releasing past the end starts a load: pendingUndo is set and the row count grows
                // by one, capped at 199.
                if (deck.scroll > (deck.count + 1 - deck.visibleCount) * 90.0F && deck.count > 9 && deck.count < 200) {
                    pendingUndo = true;
                    if (deck.count < 199) {
                        deck.count++;
                    }
                }
            } else {
                cardOffset = 0.0F;
            }
            // Any release that handleTouch does not report as 1 closes the exit dialog.
            if (handleTouch(endX, endY, false) != 1) {
                exitDialogOpen = false;
            }
        }
        if (!deck.dragging) {
            // ease the list back into its scroll range
            if (deck.scroll < 0.0F) {
                deck.scroll += (-deck.scroll) * frameDelta * 25.0F;
            } else if (deck.count < deck.visibleCount) {
                deck.scroll += (-deck.scroll) * frameDelta * 25.0F;
            } else if (deck.scroll > (deck.count - deck.visibleCount) * 90.0F) {
                deck.scroll += (((deck.count - deck.visibleCount) * 90.0F) - deck.scroll) * frameDelta * 25.0F;
            }
            // Leftover fling speed decays by 8% per frame and keeps moving the list. scrollStart
            // is synced so the next drag starts from here.
            cardOffset = 0.92F * cardOffset;
            deck.scroll -= cardOffset / 1.5F;
            deck.scrollStart = deck.scroll;
        }
    }

    public void drawPlayerPanel() {
        float panelX = deck.x;
        float scrollY = deck.y - deck.scroll;
        float nameColor;
        drawBackground();
        spriteBatch.begin(Assets.uiTexture);
        display.getGl().glColor4f(0.37F, 0.37F, 0.37F, 0.37F);
        for (int s = 0; s < deck.count; s++) {
            // Row backgrounds sit half a row (45) below each row's centre line.
            float slotY = 90 * s + 45 + scrollY;
            if (isPortrait) {
                // Rows outside ±400 in portrait, or ±320 * screenScale in landscape, are culled.
                if (slotY < -400.0F || slotY > 400.0F) {
                    continue;
                }
            } else if (slotY < -320.0F * screenScale || slotY > 320.0F * screenScale) {
                continue;
            }
            spriteBatch.draw(panelX, slotY, isPortrait ? 60.0F * screenScale : 52.0F, 0.15F, Assets.rowBackground);
        }
        spriteBatch.end();
        display.getGl().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        if (pendingUndo) {
            // The spinner turns in 30-degree steps for each whole unit of animAngle. The pull
            // spinner below turns the other way.
            nameColor = 30 * (int) animAngle;
            spriteBatch.draw(panelX, ((deck.count - 1) * 90) + scrollY, 0.7F, 0.7F, nameColor, Assets.spinner);
        }
        if (isSwiping) {
            nameColor = -30 * (int) animAngle;
            spriteBatch.draw(panelX, (deck.count * 90) + scrollY, 0.7F, 0.7F, nameColor, Assets.spinner);
        }
        spriteBatch.end();
        for (int p = 0; p < deck.count; p++) {
            if (Assets.effectSlots[p] == null) {
                continue;
            }
            float cellY = (p * 90) + scrollY;
            if (isPortrait) {
                if (cellY < -400.0F || cellY > 400.0F) {
                    continue;
                }
            } else if (cellY < -320.0F * screenScale || cellY > 320.0F * screenScale) {
                continue;
            }
            textRenderer.drawText(panelX + (isPortrait ? -230.0F * screenScale : -210.0F), cellY, Assets.effectSlots[p].rankText, 2, 20);
            textRenderer.drawText((isPortrait ? -190.0F * screenScale : -180.0F) + 29.2F + panelX, cellY, Assets.effectSlots[p].name, 1, 20);
            textRenderer.drawText(panelX + (isPortrait ? 220.0F * screenScale : 200.0F), cellY, Assets.effectSlots[p].scoreText, 2, 20);
        }
        spriteBatch.begin(Assets.worldTilesTexture);
        for (int p = 0; p < deck.count; p++) {
            if (Assets.effectSlots[p] == null) {
                continue;
            }
            spriteBatch.draw(panelX + (isPortrait ? -190.0F * screenScale : -180.0F), (p * 90) + scrollY, 0.8F, 0.8F, Assets.worldTiles[Assets.effectSlots[p].tileIndex]);
        }
        spriteBatch.end();
        spriteBatch.begin(Assets.badgeTexture);
        for (int p = 0; p < deck.count; p++) {
            float cellY = (p * 90) + scrollY;
            if (isPortrait) {
                if (cellY < -400.0F || cellY > 400.0F) {
                    continue;
                }
            } else if (cellY < -320.0F * screenScale || cellY > 320.0F * screenScale) {
                continue;
            }
            if (p < 3) {
                // The top three rows get medal icons in reverse index order, so row 0 uses
                // badgeIcons[2].
                spriteBatch.draw(panelX + (isPortrait ? -230.0F * screenScale : -210.0F) - 35.0F, cellY, 0.35F, 0.35F, 0, Assets.badgeIcons[2 - p]);
            }
            if (Assets.effectSlots[p] == null) {
                continue;
            }
            // This local cardScale hides the static field of the same name for the rest of the
            // loop.
            float cardScale = Assets.effectSlots[p].badge.scale;
            int zone = Assets.effectSlots[p].points;
            // Badge sprite index: the points are capped at 1499 before taking the remainder, the
            // band is points / 500 capped at 2, and each band has four symbols 25 points apart. So
            // 1230 points gives 8 + 30 / 25 = 9, and 1600 points gives 8 + 99 / 25 = 11. The index
            // never leaves 0..11.
            int bandOffset = (zone > 1499 ? 1499 : zone) % 100;
            int band = zone / 500;
            if (band > 2) band = 2;
            int symbolIndex = band * 4 + (bandOffset / 25);
            spriteBatch.draw(panelX + (isPortrait ? Assets.effectSlots[p].badge.x : Assets.effectSlots[p].badge.landscapeX), Assets.effectSlots[p].badge.y + scrollY, cardScale, cardScale, Assets.suitSymbols[symbolIndex]);
            // Rank numerals use ten slots per band, so the tier picks one of ten numerals inside
            // the same band as the symbol.
            spriteBatch.draw(panelX + (isPortrait ? Assets.effectSlots[p].badge.x : Assets.effectSlots[p].badge.landscapeX), Assets.effectSlots[p].badge.y - (12.0F * cardScale) + scrollY, cardScale, cardScale, Assets.rankNumbers[(band * 10) + Assets.effectSlots[p].tier]);
            for (int c = 0; c < 5; c++) {
                if (Assets.effectSlots[p].badge.dots[c].visible) {
                    nameColor = Assets.effectSlots[p].badge.dots[c].x;
                    float dotX = Assets.effectSlots[p].badge.dots[c].landscapeX;
                    float dotY = Assets.effectSlots[p].badge.dots[c].y;
                    float dotScale = Assets.effectSlots[p].badge.dots[c].scale;
                    SpriteBatch subBatch = spriteBatch;
                    float xOff = panelX;
                    // Dots use their x position in portrait and their landscape x otherwise.
                    if (!isPortrait) {
                        nameColor = dotX;
                    }
                    subBatch.draw(xOff + nameColor, scrollY + dotY, dotScale, dotScale, Assets.badgeIcons[band]);
                }
            }
        }
        spriteBatch.end();
        // In portrait the header background is drawn after the rows, so it covers any row scrolled
        // beneath it.
        if (isPortrait) {
            if (GameActivity.saveGame.tableStyle <= 1) {
                spriteBatch.begin(Assets.baseBackgroundTexture);
            } else {
                spriteBatch.begin(Assets.extraBackgroundTexture);
            }
            spriteBatch.draw(0.0F, -188.0F - (107.0F * viewScale), viewScale, viewScale, Assets.backgroundHeaders[GameActivity.saveGame.tableStyle]);
            spriteBatch.end();
        }
        drawHeader();
        int levelProgress = GameActivity.saveGame.getLevel();
        int progInBand = (levelProgress > 1499 ? 1499 : levelProgress) % 100;
        // progBand is capped at 2 at every use below, matching the capping used for the list rows.
        int progBand = levelProgress / 500;
        spriteBatch.begin(Assets.badgeTexture);
        float HUD_CARD_SIZE = gameState.player.badges[1].scale;
        spriteBatch.draw(gameState.player.badges[1].x, gameState.player.badges[1].y, HUD_CARD_SIZE, HUD_CARD_SIZE, Assets.suitSymbols[(progBand > 2 ? 2 : progBand) * 4 + (progInBand / 25)]);
        spriteBatch.draw(gameState.player.badges[1].x, gameState.player.badges[1].y - (12.0F * HUD_CARD_SIZE), HUD_CARD_SIZE, HUD_CARD_SIZE, Assets.rankNumbers[(progBand > 2 ? 2 : progBand) * 10 + gameState.player.tier]);
        for (int c = 0; c < 5; c++) {
            if (gameState.player.badges[1].dots[c].visible) {
                float dotX = gameState.player.badges[1].dots[c].x;
                float dotY = gameState.player.badges[1].dots[c].y;
                float dotScale = gameState.player.badges[1].dots[c].scale;
                spriteBatch.draw(dotX, dotY, dotScale, dotScale, Assets.badgeIcons[progBand > 2 ? 2 : progBand]);
            }
        }
        spriteBatch.end();
        spriteBatch.begin(Assets.worldTilesTexture);
        spriteBatch.draw((isPortrait ? screenScale * -90.0F : -340.0F) - 15.0F,
                isPortrait ? -302.0F : 0.0F, 1.0F, 1.0F, Assets.worldTiles[Assets.localPlayer.tileIndex]);
        spriteBatch.end();
        spriteBatch.begin(Assets.uiTexture);
        spriteBatch.draw(gameState.player.badges[1].x, isPortrait ? -220.0F : screenScale * -110.0F, 1.0F, 1.0F, Assets.barBackground);
        // The bar fill covers experience / ratingScale of its width.
        spriteBatch.drawPartial(gameState.player.badges[1].x - 46.0F, isPortrait ? -220.0F : screenScale * -110.0F,
                1.0F, 1.0F, GameActivity.saveGame.experience / ratingScale, 1, Assets.barFill);
        spriteBatch.end();
        textBuffer.setLength(0);
        textBuffer.append("Lv. ");
        textBuffer.append(GameActivity.saveGame.getLevel());
        textRenderer.drawText(gameState.player.badges[1].x, isPortrait ? -220.0F : screenScale * -110.0F,
                textBuffer.toString(), 0, 20);
        // Names longer than 10 characters use the smaller font.
        int nameFont = Assets.localPlayer.name.length() > 10 ? 20 : 23;
        textRenderer.drawText((isPortrait ? screenScale * -90.0F + 34.0F : -310.0F) - 15.0F,
                isPortrait ? -302.0F : 0.0F, Assets.localPlayer.name, 1, nameFont);
        int statusFont;
        if (gameState.player.title.length() <= 17) {
            statusFont = 21;
        } else if (gameState.player.title.length() > 17) {
            statusFont = 20;
        } else if (gameState.player.title.length() > 23) {
            statusFont = 19;
        } else {
            statusFont = 18;
        }
        textRenderer.drawText((isPortrait ? screenScale * -90.0F - 24.0F : -364.0F) - 15.0F,
                isPortrait ? -260.0F : 80.0F * screenScale, gameState.player.title, 1, statusFont);
        textBuffer.setLength(0);
        textBuffer.append(context.getResources().getString(R.string.strRating));
        textBuffer.append(". ");
        // The stored rating is shown divided by 10, truncated by integer division.
        textBuffer.append(GameActivity.saveGame.getRating() / 10);
        textRenderer.drawText((isPortrait ? screenScale * -90.0F - 24.0F : -364.0F) - 15.0F,
                isPortrait ? -220.0F : 160.0F * screenScale, textBuffer.toString(), 1, 21);
        if (Assets.ownEntry != null) {
            if (Assets.ownEntry.rank < 10) {
                statusFont = 29;
            } else if (Assets.ownEntry.rank > 9) {
                statusFont = 28;
            } else if (Assets.ownEntry.rank > 99) {
                statusFont = 27;
            } else if (Assets.ownEntry.rank > 999) {
                statusFont = 26;
            }
            textBuffer.setLength(0);
            textBuffer.append(Assets.ownEntry.rank);
            textRenderer.drawText(isPortrait ? -gameState.player.badges[1].x : 125.0F + gameState.player.badges[1].x,
                    isPortrait ? -240.0F : screenScale * -150.0F,
                    textBuffer.toString(), 0, statusFont);
            textRenderer.drawText(isPortrait ? -gameState.player.badges[1].x : 125.0F + gameState.player.badges[1].x,
                    isPortrait ? -302.0F : screenScale * -260.0F,
                    context.getString(R.string.MyRank), 0, 23);
        }
        if (isPortrait) {
            spriteBatch.begin(Assets.uiTexture);
            spriteBatch.draw(0.0F, -177.0F, 640.0F * screenScale, 2.5F, Assets.divider);
            spriteBatch.end();
        }
        if (exitDialogOpen) {
            drawMenuDialog();
        }
        if (updatePromptOpen) {
            drawUpdatePrompt();
        }
    }

    /**
     * Opening a panel disables the game layer so board touches stop, and enables the panel's
     * button and back layers together. Closing reverses this exactly. The same pattern is used by
     * the other toggles.
     */
    public void toggleSound() {
        dragged = !dragged;
        if (dragged) {
            buttons.input.disable(buttons.gameLayer);
            buttons.input.enable(buttons.soundLayer);
            buttons.input.enable(buttons.soundBackLayer);
        } else {
            buttons.input.disable(buttons.soundLayer);
            buttons.input.disable(buttons.soundBackLayer);
            buttons.input.enable(buttons.gameLayer);
        }
    }

    public void toggleAutoMove() {
        autoMoveEnabled = !autoMoveEnabled;
        if (autoMoveEnabled) {
            buttons.input.disable(buttons.gameLayer);
            buttons.input.enable(buttons.menuLayer);
            buttons.input.enable(buttons.menuBackLayer);
        } else {
            buttons.input.disable(buttons.menuLayer);
            buttons.input.disable(buttons.menuBackLayer);
            buttons.input.enable(buttons.gameLayer);
        }
    }

    public void toggleReplay() {
        showChatPanel = !showChatPanel;
        if (showChatPanel) {
            buttons.input.disable(buttons.gameLayer);
            buttons.input.enable(buttons.replayLayer);
            buttons.input.enable(buttons.replayBackLayer);
        } else {
            buttons.input.disable(buttons.replayLayer);
            buttons.input.disable(buttons.replayBackLayer);
            buttons.input.enable(buttons.gameLayer);
        }
    }

}
