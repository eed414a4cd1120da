package com.jaltebex.solitaire;

import android.view.GestureDetector;
import android.view.View;
import com.jaltebex.impl.BaseView;
import com.jaltebex.graphics.SpriteBatch;
import com.jaltebex.graphics.TextRenderer;
import com.jaltebex.graphics.TextureSet;
import com.jaltebex.save.Button;
import com.jaltebex.save.ButtonSet;
import com.jaltebex.save.FloatingText;
import com.jaltebex.save.LayoutState;
import com.jaltebex.save.TokenPool;

import javax.microedition.khronos.opengles.GL10;

// =========================================================================
// Main Solitaire View
// Handles rendering, touch input, animations, and game states
// =========================================================================
public class GameView extends BaseView implements GestureDetector.OnGestureListener, View.OnTouchListener {
	GameActivity activity;

	TextureSet textures;
	
	// Game logic
	GameLogic gameState;
	
	// Text rendering
	TextRenderer textRenderer;
	StringBuffer textBuffer;
	
	// Gesture detection
	GestureDetector gestureDetector;
	
	// Button groups
	ButtonSet buttons;
	
	// Display properties
	public boolean isPortrait;
	
	public boolean dragging;
	public int dragPile;
	
	// Game mode
	public int gameMode;
	public int difficulty;
	public int dealMode;
	public int lastMode;
	
	public int animPhase;
	public boolean autoMove;
	
	public int lastOption;
	public int animFrame;
	
	// Rendering helpers
	SpriteBatch spriteBatch;
	
	public boolean hasWon;
	public boolean gameOver;
	public boolean pileReleased;
	public boolean dragged;
	public boolean rematched;
	public boolean undoing;
	public boolean isHighlighted;
	String[] timeDigits;
	
	TokenPool eventQueue;
	
	public FloatingText toast;
	
	// Particle systems
	private final ParticleEmitter[] dealAnimators;
	private final ParticleEmitter[] fanSlides;
	
	public final AchievementLog achievements;

	private float boardX;

	private float anchorY;

	private float slideOffset;
	
	public float frameDelta;
	
	private int bonusCount;
	
	private float progressDen;

	private float progress;

	private boolean animRunning;

	private int disconnectReason;

	private boolean ready;

	private boolean phaseTwo;

	private boolean finalBounceDone;

	private float counter;
	
	public final Palette cursor;
	public final ValueTable animator;
	private String completeText;
	private String ratingText;
	private String resultText;

	private float[] alphaValues, alphaTargets;
	private boolean[] animDone;
	
	public float viewScale;
	public int frameCount;
	
	public float elapsedTime;
	
	public float animAngle;
	
	private float scale;
	
	public static float cardScale, screenScale;
	
	public static float columnOffset;
	
	public LayoutState overlayBottom;
	public LayoutState foundationPile;
	
	public int randomSuitCard() {
        return cursor.colors[randomSuitIndex()];
    }
	public int randomSuitIndex() {
	        return GameActivity.rng.nextInt(cursor.colors.length);
	    }
	public int randomRankCard() {
        return animator.values[randomRankIndex()];
    }
	public int randomRankIndex() {
        return GameActivity.rng.nextInt(animator.values.length);
    }
	
	// Undo: restart the deal and replay all recorded moves but the last one
	public void replayMoves() {
	    // With an empty history, no sound plays and no restart happens.
	    if (gameState.historyIndex > 0) {
	        if (GameActivity.saveGame.soundOn) {
	            SolitaireAssets.undoSound.play(1.0f);
	        }
	        
	        // Reset the game to start
	        requestRestart(gameState.singleDraw);
	        
	        // The selected index packs column and row as row * 19 + column, so 44 gives column 6
	        // and row 2.
	        int targetCol = gameState.board.selectedIndex % 19;
	        int targetRow = gameState.board.selectedIndex / 19;
	        int moveType = 0; // 0 and 2 pick the score update at the end
	        boolean shouldRecordMove = true;
	        
	        // Process each move
	        for (int moveIndex = 0; moveIndex < gameState.historyIndex; moveIndex++) {
	            byte sourceCol = gameState.undoHistory.sourcePiles[moveIndex];
	            byte sourceRow = gameState.undoHistory.targetPiles[moveIndex];
	            
	            // Simulate the move
	            if (moveIndex < gameState.historyIndex - 1) {
	                gameState.onTouch((float) sourceCol, (float) sourceRow, 0);
	                gameState.hasSelection = (gameState.undoHistory.sourceFlags[moveIndex] == 1);
	                gameState.selectedIndex = gameState.undoHistory.targetFlags[moveIndex];
	                gameState.onTouch(0f, 0f, 2);
	            }
	            
	            // Handle the final move: place the moved cards back where they came from
	            if (moveIndex == gameState.historyIndex - 1) {
	                // Board ready is true only while the final move's cards are positioned, and it
	                // is cleared again before the loop ends.
	                gameState.board.ready = true;
	                
	                // Column ranges: 0 and 1 are the stock and waste, 2 to 5 are foundations
	                // (indexed sourceCol - 2), 6 to 12 are tableau columns (indexed sourceCol -
	                // 6), and 13 is handled only as a target.
	                if (sourceCol > -1 && sourceCol < 6) {
	                    if (sourceCol < 2) {
	                        if (targetCol > 1 && targetCol < 6) {
	                            // Position waste cards
	                            for (int i = 0; i < 52 && gameState.board.waste[i].suit > -1; i++) {
	                                // Only the top four waste cards, from dealIndex - 3 to
	                                // dealIndex, are fanned 32 * cardScale apart, and mirroring
	                                // flips the direction. Unmirrored with dealIndex 5, card 3
	                                // sits on column 1, card 2 sits one step right and card 5 two
	                                // steps left.
	                                if (gameState.board.dealIndex >= i && gameState.board.dealIndex - 3 <= i) {
	                                    gameState.board.waste[i].x = gameState.board.columns[1].x - 
	                                        (GameActivity.saveGame.mirrored ? 1 : -1) * 32 * cardScale * (gameState.board.dealIndex - i - 2);
	                                }
	                            }
	                            
	                            // Position the current card
	                            gameState.board.waste[gameState.board.dealIndex - 1].x = gameState.board.columns[targetCol].x;
	                            gameState.board.waste[gameState.board.dealIndex - 1].y = gameState.board.columns[targetCol].y;
	                            gameState.board.waste[gameState.board.dealIndex - 1].locked = true;
	                        } else if (targetCol > 5 && targetCol < 13) {
	                            // Count the cards in the target column that are not placed
	                            int foundationIndex = 0;
	                            for (int i = 0; i < 26; i++) {
	                                if (gameState.board.tableau[targetCol - 6][i].suit > -1 && 
	                                    !gameState.board.tableau[targetCol-6][i].placed) {
	                                    foundationIndex++;
	                                }
	                            }
	                            
	                            // Position waste cards
	                            for (int i = 0; i < 52 && gameState.board.waste[i].suit > -1; i++) {
	                                if (gameState.board.dealIndex >= i && gameState.board.dealIndex - 3 <= i) {
	                                    gameState.board.waste[i].x = gameState.board.columns[1].x - 
	                                        (GameActivity.saveGame.mirrored ? 1 : -1) * 32 * cardScale * (gameState.board.dealIndex - i - 2);
	                                }
	                            }
	                            
	                            // Position the current card
	                            gameState.board.waste[gameState.board.dealIndex - 1].x = gameState.board.columns[targetCol].x;
	                            // Tableau y is (row - 6.5) * 46 * cardScale + 80 * cardScale -
	                            // columnOffset - unplaced * 34.5 * cardScale. With row 2, one
	                            // unplaced card, cardScale 1 and offset 0, that gives -207 + 80 -
	                            // 34.5 = -161.5.
	                            gameState.board.waste[gameState.board.dealIndex - 1].y = ((targetRow) - 6.5f) * 46.0f * cardScale + 80 * cardScale -
	                                columnOffset - foundationIndex * 34.5f * cardScale;
	                            gameState.board.waste[gameState.board.dealIndex - 1].locked = true;
	                        } else if (targetCol == 13) {
	                            // Position waste cards
	                            for (int i = 0; i < 52 && gameState.board.waste[i].suit > -1; i++) {
	                                if (gameState.board.dealIndex >= i && gameState.board.dealIndex - 2 <= i) {
	                                    gameState.board.waste[i].x = gameState.board.columns[1].x - 
	                                        (GameActivity.saveGame.mirrored ? 1 : -1) * 32 * cardScale * (gameState.board.dealIndex - i);
	                                }
	                            }
	                            gameState.board.waste[gameState.board.dealIndex].y = gameState.board.columns[1].y;
	                            
	                            // The slide starts only while stock cards remain.
	                            if (gameState.board.stockIndex < gameState.board.stockTotal) {
	                                gameState.startSlide();
	                            }
	                            
	                            // Move type 1 skips both score updates at the end. Type 0 calls
	                            // updateScore(1) and type 2 calls updateScore(0).
	                            moveType = 1;
	                        }
	                    } else {
	                        if (targetCol < 6) {
	                            // A foundation to foundation move gets no score update and is not
	                            // recorded again.
	                            if (targetCol > 1 && targetCol < 6 && sourceCol > 1 && sourceCol < 6) {
	                                moveType = 1;
	                                shouldRecordMove = false;
	                            }
	                            
	                            // Position waste cards
	                            for (int i = 0; i < 52 && gameState.board.waste[i].suit > -1; i++) {
	                                if (gameState.board.dealIndex >= i && gameState.board.dealIndex - 3 <= i) {
	                                    gameState.board.waste[i].x = gameState.board.columns[1].x - 
	                                        (GameActivity.saveGame.mirrored ? 1 : -1) * 32 * cardScale * (gameState.board.dealIndex - i - 1);
	                                }
	                            }
	                            
	                            gameState.board.foundations[sourceCol - 2][sourceRow].x = gameState.board.columns[targetCol].x;
	                            gameState.board.foundations[sourceCol - 2][sourceRow].y = gameState.board.columns[targetCol].y;
	                            gameState.board.foundations[sourceCol - 2][sourceRow].locked = true;
	                        } else if (targetCol > 5 && targetCol < 13) {
	                            if (sourceCol > 1 && sourceCol < 6) {
	                                moveType = 2;
	                            }
	                            
	                            // Position waste cards
	                            for (int i = 0; i < 52 && gameState.board.waste[i].suit > -1; i++) {
	                                if (gameState.board.dealIndex >= i && gameState.board.dealIndex - 3 <= i) {
	                                    gameState.board.waste[i].x = gameState.board.columns[1].x - 
	                                        (GameActivity.saveGame.mirrored ? 1 : -1) * 32 * cardScale * (gameState.board.dealIndex - i - 1);
	                                }
	                            }
	                            
	                            // Count the cards in the target column that are not placed
	                            int foundationIndex = 0;
	                            for (int i = 0; i < 26; i++) {
	                                if (gameState.board.tableau[targetCol - 6][i].suit > -1 && 
	                                    !gameState.board.tableau[targetCol-6][i].placed) {
	                                    foundationIndex++;
	                                }
	                            }
	                            
	                            // The foundation's top card, at count - 1, is the one moved, so
	                            // the foundation must hold at least one card here.
	                            int foundationCount = gameState.board.foundationCount(sourceCol - 2);
	                            gameState.board.foundations[sourceCol - 2][foundationCount-1].x = gameState.board.columns[targetCol].x;
	                            gameState.board.foundations[sourceCol - 2][foundationCount-1].y = ((targetRow) - 6.5f) * 46.0f * cardScale + 80 * cardScale -
	                                columnOffset - foundationIndex * 34.5f * cardScale;
	                            gameState.board.foundations[sourceCol - 2][foundationCount-1].locked = true;
	                        }
	                    }
	                } else if (sourceCol > 5 && sourceCol < 13) {
	                    if (targetCol > -1 && targetCol < 6) {
	                        // Position waste cards
	                        for (int i = 0; i < 52 && gameState.board.waste[i].suit > -1; i++) {
	                            if (gameState.board.dealIndex >= i && gameState.board.dealIndex - 3 <= i) {
	                                gameState.board.waste[i].x = gameState.board.columns[1].x - 
	                                    (GameActivity.saveGame.mirrored ? 1 : -1) * 32 * cardScale * (gameState.board.dealIndex - i - 1);
	                            }
	                        }
	                        
	                        gameState.board.tableau[sourceCol - 6][sourceRow].x = gameState.board.columns[targetCol].x;
	                        gameState.board.tableau[sourceCol - 6][sourceRow].y = gameState.board.columns[targetCol].y;
	                        gameState.board.tableau[sourceCol - 6][sourceRow].locked = true;
	                    } else if (targetCol > 5 && targetCol < 13) {
	                        // Check if we need to change move type
	                        if (targetCol > 5 && targetCol < 13 && sourceCol > 5 && sourceCol < 13) {
	                            // A tableau to tableau move between two row 0 slots gets no score
	                            // update and is not recorded. Otherwise the score update is
	                            // skipped only when the cards beneath the source and the target
	                            // have equal value.
	                            if (targetRow == 0 && sourceRow == 0) {
	                                moveType = 1;
	                                shouldRecordMove = false;
	                            } else if (targetRow > 0 && sourceRow > 0) {
	                                if (gameState.board.tableau[targetCol - 6][targetRow - 1].value == 
	                                    gameState.board.tableau[sourceCol - 6][sourceRow - 1].value) {
	                                    moveType = 1;
	                                }
	                            }
	                        }
	                        
	                        // Position waste cards
	                        for (int i = 0; i < 52 && gameState.board.waste[i].suit > -1; i++) {
	                            if (gameState.board.dealIndex >= i && gameState.board.dealIndex - 3 <= i) {
	                                gameState.board.waste[i].x = gameState.board.columns[1].x - 
	                                    (GameActivity.saveGame.mirrored ? 1 : -1) * 32 * cardScale * (gameState.board.dealIndex - i - 1);
	                            }
	                        }
	                        
	                        // Count the cards in the target column that are not placed
	                        int placedCount = 0;
	                        for (int i = 0; i < 26; i++) {
	                            if (gameState.board.tableau[targetCol - 6][i].suit > -1 && 
	                                !gameState.board.tableau[targetCol-6][i].placed) {
	                                placedCount++;
	                            }
	                        }
	                        
	                        // Update tableau positions
	                        for (int i = sourceRow; i < 26; i++) {
	                            if (gameState.board.tableau[sourceCol-6][i].suit > -1) {
	                                gameState.board.tableau[sourceCol-6][i].x = gameState.board.columns[targetCol].x;
	                                gameState.board.tableau[sourceCol-6][i].y = ((targetRow + i - sourceRow) - 6.5f) * 46.0f * cardScale + 80 * cardScale -
	                                    columnOffset - placedCount * 34.5f * cardScale;
	                                gameState.board.tableau[sourceCol-6][i].locked = true;
	                            }
	                        }
	                    }
	                }
	                
	                gameState.board.ready = false;
	            }
	        }
	        
	        // Update game state after replay
	        gameState.historyIndex--;
	        if (gameState.historyIndex < 0) gameState.historyIndex = 0;
	        gameState.board.ready = false;
	        // drawCount rises once per undo and scales the single-draw penalty, so the third undo
	        // costs -6.
	        gameState.drawCount++;
	        
	        // Score penalty when difficulty is 0
	        if (gameState.difficulty == 0) {
	            if (!gameState.singleDraw) {
	                // Without single draw, the penalty is -2 for every full 10 units of timeLeft,
	                // so 125 costs -24.
	                gameState.wastePile.addScore(((int)gameState.wastePile.timeLeft/10)*-2, gameState.difficulty);
	            } else {
	                gameState.wastePile.addScore(gameState.drawCount * -2, gameState.difficulty);
	            }
	        }
	        
	        // Record the replayed move
	        if (shouldRecordMove) {
	            gameState.recordMove(false);
	        }
	        
	        // Update score based on move type
	        if (moveType == 0) {
	            gameState.updateScore(1);
	        } else if (moveType == 2) {
	            gameState.updateScore(0);
	        }
	    }
	    
	    // This is cleared even when there was nothing to undo, so the undo flag never stays set.
	    gameState.undoing = false;
	}
	/**
	 * Draw the start/restart game dialog
	 */
	public void drawMenu() {

        // In landscape the whole dialog moves up by 30 * screenScale.
        float menuY = isPortrait ? 0 : (-GameView.screenScale * 30);

        // 边框
        spriteBatch.bind(SolitaireAssets.uiTexture);
        // One fill sprite, stretched, forms the body and the edges. The frame spans plus or minus
        // 202 by 152, and negative scales mirror the single corner sprite into all four corners.
        spriteBatch.draw(0,                menuY,        40, 30, SolitaireAssets.checkOff);   // 中
        spriteBatch.draw(0,                menuY - 152,  40, 1,  SolitaireAssets.checkOff);   // 顶
        spriteBatch.draw(-202,             menuY,        1,  30, SolitaireAssets.checkOff);   // 左
        spriteBatch.draw(0,                menuY + 152,  40, 1,  SolitaireAssets.checkOff);   // 底
        spriteBatch.draw(202,              menuY,        1,  30, SolitaireAssets.checkOff);   // 右
        spriteBatch.draw(-202,             menuY - 152,  1,  1,  SolitaireAssets.smallIcon);  // 左上
        spriteBatch.draw(202,              menuY - 152, -1,  1,  SolitaireAssets.smallIcon);  // 右上
        spriteBatch.draw(-202,             menuY + 152,  1, -1,  SolitaireAssets.smallIcon);  // 左下
        spriteBatch.draw(202,              menuY + 152, -1, -1,  SolitaireAssets.smallIcon);  // 右下

        // The selected and hover slots double as the dialog's two buttons.
        Button leftBtn = buttons.group.buttons[buttons.selected];
        spriteBatch.draw(leftBtn.x, leftBtn.y,0.75f, 0.75f, SolitaireAssets.cardBackVariants[0]);
        spriteBatch.draw(leftBtn.x, leftBtn.y, 0.75f, 0.75f,SolitaireAssets.uiIcons[4]);

        Button rightBtn = buttons.group.buttons[buttons.hover];
        spriteBatch.draw(rightBtn.x, rightBtn.y, 0.75f, 0.75f,SolitaireAssets.cardBackVariants[1]);
        spriteBatch.draw(rightBtn.x, rightBtn.y, 0.75f, 0.75f,SolitaireAssets.uiIcons[3]);

        // The sprite batch is ended before the title text is drawn over it.
        spriteBatch.end();
        
        textRenderer.drawText(0, menuY-65.5f, context.getResources().getString(R.string.startrestartgame), 0, 25);
    }

    /**
     * Reset the result panel animation
     */
    public void resetAnimation() {
        // 根据 reason 确定起始位置
        if (disconnectReason == 0) boardX = -500;
        else if (disconnectReason == 1) boardX = 500;
        else boardX = 500;

        // 重置状态
        ready = false;
        finalBounceDone = false;
        phaseTwo = false;
        anchorY = 0;
        slideOffset = 0;

        // There are three panels of 16 particles each. Their origins sit at boardX - 135, boardX -
        // 45 and boardX + 45.
        for (int i = 0; i < 3; i++) {
            // alphaValues is used as the draw scale and alphaTargets as the grey tint in
            // drawFrame2, so each figure starts at scale 0.7 and tint 0.3.
            alphaValues[i] = 0.7f;
            alphaTargets[i] = 0.3f;
            animDone[i] = false;
            for (int j = 0; j < 16; j++) {
                fanSlides[i].particles[j].setOrigin(boardX + (i - 1.5f) * 90, anchorY);
                fanSlides[i].particles[j].respawn();
            }
        }

        // progress is drawn as the horizontal scale of the bar at 518, so a zero progressDen would
        // make it infinite or NaN.
        progress = counter / progressDen;
        animRunning = true;
    }

    // ------------------------------------------------------------------ //
    //  渲染
    // ------------------------------------------------------------------ //

    /**
     * Draws the result panel: banner, particles, rating, buttons and the status line.
     */
    public void drawFrame2() {

        float digitX = -20 * screenScale;

        GL10 gl = glGame.gl();
        spriteBatch.bind(SolitaireAssets.uiTexture);
        gl.glColor4f(0.7f, 0.7f, 0.7f, 0.7f);
        // This is a dim full-screen overlay. Its scale axes swap with orientation so it covers
        // both layouts.
        spriteBatch.draw(0, 0, isPortrait ? 64 * screenScale : 80, isPortrait ? 80 : 64 * screenScale, SolitaireAssets.checkOn);

        // 背景
        if (finalBounceDone && disconnectReason == 0) {
        	spriteBatch.draw(boardX, isPortrait ? -250 : -220 * screenScale, cardScale* 1.7f, cardScale* 1.7f, animAngle*30, SolitaireAssets.backgroundArt);
        }
        spriteBatch.end();

        // 立绘
        gl.glColor4f(alphaTargets[0], alphaTargets[0], alphaTargets[0], 1f);
        spriteBatch.draw(boardX - 200*screenScale, isPortrait ? -230 : (-220 * screenScale) + 20, alphaValues[0], alphaValues[0], SolitaireAssets.characterArt);
        spriteBatch.end();

        gl.glColor4f(alphaTargets[1], alphaTargets[1], alphaTargets[1], 1f);
        spriteBatch.draw(boardX, isPortrait ? -250 : (-220 * screenScale), alphaValues[1], alphaValues[1], SolitaireAssets.characterArt);
        spriteBatch.end();

        gl.glColor4f(alphaTargets[2], alphaTargets[2], alphaTargets[2], 1f);
        spriteBatch.draw(boardX + 220*screenScale, isPortrait ? -230 : (-200 * screenScale) + 20, alphaValues[2], alphaValues[2], SolitaireAssets.characterArt);
        spriteBatch.end();

        // 粒子特效
        spriteBatch.bind(SolitaireAssets.cardsTexture); 
        for (int i = 0; i < 3; i++) {
            if (dealAnimators[i].active) {
                for (int j = 0; j < 16; j++) {
                    float curPosX = dealAnimators[i].particles[j].posX;
                    float curPosY = dealAnimators[i].particles[j].posY;
                    float curAlpha = dealAnimators[i].particles[j].alpha;
                    float curAngle = animAngle * 180f;
                    float curScale = dealAnimators[i].particles[i].scale;
                    // All four channels are set to alpha, so a particle darkens as it fades.
                    glGame.gl().glColor4f(curAlpha, curAlpha, curAlpha, curAlpha);
                    spriteBatch.draw(curPosX, curPosY, curScale, curScale, curAngle, SolitaireAssets.sparkleA);
                    spriteBatch.end();
                }
            }
        }

        if (disconnectReason == 0) {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 16; j++) {
                    float curPosX = fanSlides[i].particles[j].posX;
                    float curPosY = fanSlides[i].particles[j].posY;
                    float curAlpha = fanSlides[i].particles[j].alpha;
                    float curAngle = fanSlides[i].particles[j].spin * 180f;
                    float curScale = fanSlides[i].particles[i].scale;
                    glGame.gl().glColor4f(curAlpha, curAlpha, curAlpha, curAlpha);
                    spriteBatch.draw(curPosX, curPosY, curScale, curScale, curAngle, SolitaireAssets.sparkleB);
                    spriteBatch.end();
                }
            }
        }

        // 对话框面板
        spriteBatch.bind(SolitaireAssets.uiTexture);
        gl.glColor4f(1, 1, 1, 1);

        if (disconnectReason == 0) {
            // Scaling width by scale and height by 1 / scale stretches one way while squashing the
            // other, so scale 1.25 gives 1.125 by 0.72.
            spriteBatch.draw(boardX, anchorY, 0.9f * scale, 0.9f * (1f / scale), SolitaireAssets.bannerWide);
        } else if (disconnectReason == 1){
            spriteBatch.draw(boardX, anchorY, 0.9f * scale, 0.9f * (1f / scale), SolitaireAssets.bannerWideAlt);
        } else if (disconnectReason == 2) {
            spriteBatch.draw(boardX, anchorY, 0.9f * scale, 0.9f * (1f / scale), SolitaireAssets.bannerNarrow);
        }

        if (ready) {
            Button leftBtn = buttons.group.buttons[buttons.restart];
            spriteBatch.draw(leftBtn.x, leftBtn.y,0.8f, 0.8f, SolitaireAssets.cardBackVariants[1]);
            spriteBatch.draw(leftBtn.x, leftBtn.y, 0.8f, 0.8f,SolitaireAssets.uiIcons[3]);
            Button rightBtn = buttons.group.buttons[buttons.rematch];
            spriteBatch.draw(rightBtn.x, rightBtn.y, 0.8f, 0.8f,SolitaireAssets.cardBackVariants[0]);
            spriteBatch.draw(rightBtn.x, rightBtn.y, 0.8f, 0.8f,SolitaireAssets.uiIcons[4]);

            spriteBatch.draw(-gameState.wastePile.digits[2].x + 5 + digitX, gameState.wastePile.digits[2].y, 1.0f, 1.0f, SolitaireAssets.menuButton);

            // progress scales only the width, so the bar fills from 0 to 1.
            spriteBatch.draw(-gameState.wastePile.digits[2].x + 5 - 46 + digitX, gameState.wastePile.digits[2].y, 1.0f, 1.0f, progress, 1, SolitaireAssets.menuButtonAlt);
        }

        spriteBatch.end();

        if (ready) {
        	spriteBatch.bind(SolitaireAssets.rankTexture);


            int totalScore = GameActivity.saveGame.score();
            // The score is capped at 1499 so the tier, score / 500, stays within 0 to 2. The
            // symbol index is tier * 4 + (score % 100) / 25, so 1234 gives 2 * 4 + 34 / 25 = 9.
            if (totalScore > 1499) totalScore = 1499;
            int color = totalScore % 100;
            int suitType = totalScore / 500;
            if (suitType > 2) suitType = 2;

            float digitScale = gameState.wastePile.digits[2].scale;
            spriteBatch.draw(gameState.wastePile.digits[2].x + digitX, gameState.wastePile.digits[2].y, digitScale, digitScale, SolitaireAssets.suitSymbols[suitType * 4 + color / 25]);

            // This needs bestMoves between 0 and 9 so the index stays inside the tier's block of
            // ten rank numbers.
            spriteBatch.draw(gameState.wastePile.digits[2].x + digitX, gameState.wastePile.digits[2].y - 12 * digitScale, digitScale, digitScale, SolitaireAssets.rankNumbers[suitType * 10 + gameState.wastePile.bestMoves]);

            for (int i = 0; i < 5; i++) {
                if (gameState.wastePile.digits[2].parts[i].visible) {
                    float partX = gameState.wastePile.digits[2].parts[i].x;
                    float partY = gameState.wastePile.digits[2].parts[i].y;
                    float partScale = gameState.wastePile.digits[2].parts[i].size;
                    spriteBatch.draw(partX + digitX, partY, partScale, partScale, SolitaireAssets.rankSmall[suitType]);
                }
            }

            spriteBatch.end();

            textRenderer.drawText(-gameState.wastePile.digits[2].x + 5 + digitX, gameState.wastePile.digits[2].y - 30, completeText, 0, 15);
            textRenderer.drawText(-gameState.wastePile.digits[2].x + 5 + digitX, gameState.wastePile.digits[2].y - 30 - 25, ratingText, 0, 12);

            // Only modes 3 and 4 get the labelled level or result lines and button captions.
            if (gameMode == 3) {
                textBuffer.setLength(0);
                textBuffer.append("Lv. ");
                textBuffer.append(bonusCount);
                textRenderer.drawText(-gameState.wastePile.digits[2].x + 5 + digitX, gameState.wastePile.digits[2].y, textBuffer.toString(), 0, 18);
                textRenderer.drawText(-gameState.wastePile.digits[2].x + 5 + digitX,gameState.wastePile.digits[2].y + 30, context.getResources().getString(R.string.strExp), 0, 15);

                Button restartButton = buttons.group.buttons[buttons.restart];
                textRenderer.drawText(restartButton.x, restartButton.y + 70, context.getResources().getString(R.string.strComplete), 0, 20);

                Button rematchButton = buttons.group.buttons[buttons.rematch];
                textRenderer.drawText(rematchButton.x, rematchButton.y + 70, context.getResources().getString(R.string.strNewGame), 0, 20);
            } else if (gameMode == 4) {
                // Result text is green for reason 0 and red for reason 1. Other reasons keep the
                // current colour.
                if (disconnectReason == 0) gl.glColor4f(0.05f, 0.9f, 0.05f, 1);
                else if (disconnectReason == 1) gl.glColor4f(0.9f, 0.1f, 0.1f, 1);

                textRenderer.drawText(-gameState.wastePile.digits[2].x + 5 + digitX, gameState.wastePile.digits[2].y, resultText, 0, 18);

                // The colour goes back to white so later text is not tinted.
                gl.glColor4f(1, 1, 1, 1);
                textRenderer.drawText(-gameState.wastePile.digits[2].x + 5 + digitX, gameState.wastePile.digits[2].y + 30, context.getResources().getString(R.string.strRating), 0, 15);

                Button restartButton = buttons.group.buttons[buttons.restart];
                textRenderer.drawText(restartButton.x, restartButton.y + 70, context.getResources().getString(R.string.strExit), 0, 20);

                Button rematchButton = buttons.group.buttons[buttons.rematch];
                textRenderer.drawText(rematchButton.x, rematchButton.y + 70, context.getResources().getString(R.string.strRematch), 0, 20);
            }
        }
        float timeRemaining = gameState.wastePile.timeLeft;
        // Negative time shows as 0:00. The modulo keeps minutes and seconds within 0 to 59, so
        // timeDigits needs 60 entries. For example, 3725 gives 2 minutes and 5 seconds.
        if(timeRemaining < 0f) timeRemaining = 0f;
        int minutes = (int) ((timeRemaining%3600f)/60f);
        int seconds = (int) (timeRemaining%60f);
        if(minutes >= 60) minutes = 0;
        // The status line is drawn only in portrait, so every isPortrait test inside this branch
        // takes its portrait arm.
        if (isPortrait) {
            if (gameState.singleDraw == false) {
                if (gameMode != 8) {
                	// The line follows the waste stack offset. Unless mirrored, that offset is
                	// reversed and scaled by 1.1.
                	float f = gameState.wasteStack.offset * (GameActivity.saveGame.mirrored == false ? -1.1f : 1);
                    textRenderer.drawText(gameState.wasteStack.x - 19 + f + (isPortrait ? 0 : 10), isPortrait ? gameState.wasteStack.y : (-gameState.stockPile.y) - 57, timeDigits[minutes], 0, 20);

                    textRenderer.drawText(gameState.wasteStack.x + f + (isPortrait ? 0 : 10), isPortrait ? gameState.wasteStack.y : (-gameState.stockPile.y) - 57, ":", 0, 20);

                    textRenderer.drawText(gameState.wasteStack.x + 18 + f + (isPortrait ? 0 : 10), isPortrait ? gameState.wasteStack.y : (-gameState.stockPile.y) - 57, timeDigits[seconds], 0, 20);

                    textRenderer.drawText((isPortrait ? 140 * screenScale : 70) + f, isPortrait ? gameState.wasteStack.y : (-gameState.stockPile.y) - 57, context.getResources().getString(R.string.strMove), 1, 20);

                    textRenderer.drawText((isPortrait ? 290 * screenScale : 190) + f, isPortrait ? gameState.wasteStack.y : (-gameState.stockPile.y) - 57, gameState.moveCountText, 2, 20);

                    textRenderer.drawText((isPortrait ? -300 * screenScale : -170) + f, isPortrait ? gameState.wasteStack.y : (-gameState.stockPile.y) - 57, context.getResources().getString(R.string.strScore), 1, 20);

                    textRenderer.drawText((isPortrait ? -140 * screenScale : -50) + f, isPortrait ? gameState.wasteStack.y : (-gameState.stockPile.y) - 57, gameState.wastePile.scoreText, 2, 20);
                } else if (gameMode == 8) {
                	float f = gameState.wasteStack.offset * (GameActivity.saveGame.mirrored == false ? -1.1f : 1);
                    // Mode 8 shows a fixed label instead of the time, moves and score.
                    textRenderer.drawText(f, isPortrait ? gameState.wasteStack.y : (-gameState.stockPile.y) - 57, "Tutorial", 0, 20);
                }
            } else {
            	// In single draw mode only the time and moves are drawn, with no score.
            	float y = gameState.wastePile.digits[0].y + 50;
            	float f = (isPortrait ? 0 : (GameActivity.saveGame.mirrored ? 50 : -50)) - (isPortrait ? 0 : 80);
                textRenderer.drawText(gameState.wasteStack.x - 19 + f + (isPortrait ? 0 : 10), isPortrait ? gameState.wasteStack.y : y, timeDigits[minutes], 0, 20);
                textRenderer.drawText(gameState.wasteStack.x + f + (isPortrait ? 0 : 10), isPortrait ? gameState.wasteStack.y : y, ":", 0, 20);
                textRenderer.drawText(gameState.wasteStack.x + 18 + f + (isPortrait ? 0 : 10), isPortrait ? gameState.wasteStack.y : y, timeDigits[seconds], 0, 20);
                textRenderer.drawText((isPortrait ? 140 * screenScale : 70) + f, isPortrait ? gameState.wasteStack.y : y, context.getResources().getString(R.string.strMove), 1, 20);

                textRenderer.drawText((isPortrait ? 290 * screenScale : 190) + f, isPortrait ? gameState.wasteStack.y : y, gameState.moveCountText, 2, 20);
            }
        }
    }
	
}
