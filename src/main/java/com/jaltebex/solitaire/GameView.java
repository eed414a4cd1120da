package com.jaltebex.solitaire;

import android.view.GestureDetector;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.jaltebex.engine.CardDeck;
import com.jaltebex.engine.Event;
import com.jaltebex.engine.EventQueue;
import com.jaltebex.save.GameFlags;
import com.jaltebex.engine.Layout;
import com.jaltebex.save.MessageScheduler;
import com.jaltebex.engine.Notice;
import com.jaltebex.engine.Panel;
import com.jaltebex.engine.TouchControls;
import com.jaltebex.framework.Game;
import com.jaltebex.graphics.SpriteBatcher;
import com.jaltebex.graphics.TextRenderer;
import com.jaltebex.graphics.Texture;
import com.jaltebex.impl.GLScreen;

import javax.microedition.khronos.opengles.GL10;

public class GameView extends GLScreen implements GestureDetector.OnGestureListener, View.OnTouchListener {

	public static boolean landscapeMode;
	public static float columnOffset;
	public static float offsetY;
	public static float cardScale;
	public static float landscapeScale;
	public float cursorScale;
	public int activeIndex;
	public int selectedItem;
	public int lastOption;
	public boolean ready;
	public int gameMode;
	public float scrollX;
	public float scrollY;
	public boolean exitDialogOpen;
	public boolean isDragging;
	public boolean isTouchDown;
	public boolean dialogPending;
	public boolean showHelp;
	public boolean showStore;
	public boolean needsRedraw;
	public boolean pendingRedraw;
	public String shareText;
	String[] timeDigits;
	public float menuOffset;
	public int lastMode;
	public int pendingRefill;
	private String bonusMessage;
	public boolean infoShown;
	public String opponentName;
	public String[] labels;
	public int[] cardOrder;
	public String[] appPackages;
	public String[] appNames;
	public int dealDelay;
	public float animTime;
	public float frameDelta;
	public float elapsedTime;
	public float animAngle;
	public float elapsed;
	public float dragOffsetY;
	public float dragOffsetY2;
	public int frameCount;
	public short pendingAction;
	public boolean moveStarted;
	public boolean autoPlay;
	public boolean showMenu;
	private float anchorY;
	private float dragOffsetX;
	private float boardX;
	private float progress;
	private boolean levelUp;
	private boolean bounceUp;
	private boolean isSwiping;
	private float bounceTimer;
	private float counter;
	private float ratingScale;
	private float progressTotal;
	private int bonusCount;
	private boolean finalBounceDone;
	private boolean phaseTwo;
	private int menuAction;
	private int disconnectReason;
	private String ratingText;
	private String completeText;
	GestureDetector gestureDetector;
	public float cursorX;
	public float cursorY;
	public boolean blinkActive;
	public boolean dragged;
	public boolean visible;
	public boolean animRunning;
	public boolean autoPlayState;
	private float fadeTimer;
	private boolean pilesSwapped;
	public boolean isPortrait;
	public int difficulty;
	private boolean fadeDone;
	private boolean animating;
	private int cardIndex;
	public int animFrame;
	public int animPhase;
	public boolean isLocked;
	public boolean hasWon;
	public int loadStep;
	public boolean submitScore;
	public int scoreToSubmit;
	public boolean pendingLock;
	public int moveType;
	public boolean isHighlighted;
	public boolean hintRequested;
	public float boardScale;
	public boolean pendingHint;
	public boolean pendingDeal;
	public boolean autoMove;
	private float alpha;
	private boolean fadeOutDone;
	public boolean autoCompleteDialogOpen;
	public boolean pendingUndo;
	public boolean hintQueued;
	public boolean trackProgress;
	public boolean exitRequested;
	GameActivity activity;
	Texture textures;
	SpriteBatcher spriteBatch;
	SolitaireGame gameState;
	public Layout boardLayout;
	TouchControls buttons;
	EventQueue eventQueue;
	public final Achievements achievements;
	public Panel foundationPile;
	public Panel overlayBottom;
	public CardDeck deck;
	private float[] alphaValues;
	private float[] alphaTargets;
	private boolean[] animDone;
	private boolean[] animActive;
	private SlideAnimation slideAnimator;
	public final Cursor cursor;
	public final Animator animator;
	public Notice toast;
	private final SlideAnimation[] dealAnimators;
	private final SlideAnimation[] fanSlides;
	StringBuffer textBuffer;
	TextRenderer textRenderer;
	public float scaleBase;

    public GameView(Game context, float viewWidth, float viewHeight) {
                super(context);
                this.blinkActive = false;
                this.dragged = false;
                this.visible = true;
                this.animRunning = false;
                this.autoPlayState = false;
                this.fadeTimer = 0.0F;
                this.pilesSwapped = false;
                this.isPortrait = false;
                this.difficulty = 0;
                this.fadeDone = false;
                this.animating = false;
                this.cardIndex = 0;
                this.animFrame = 0;
                this.animPhase = 0;
                this.isLocked = false;
                this.hasWon = false;
                this.loadStep = 0;
                this.submitScore = false;
                this.scoreToSubmit = 0;
                this.pendingLock = false;
                this.moveType = 0;
                this.isHighlighted = false;
                this.hintRequested = false;
            	this.boardScale = 0.0F;
            	this.pendingHint = false;
            	this.pendingDeal = false;
            	this.autoMove = false;
            	this.alpha = 1.0F;
            	this.fadeOutDone = false;
            	this.autoCompleteDialogOpen = false;
            	this.pendingUndo = false;
            	this.hintQueued = false;
            	this.trackProgress = false;
            	this.exitRequested = false;
            
            this.activity = (GameActivity) context;
            this.textures = new Texture(this.display);
            this.textures.load();
            this.spriteBatch = new SpriteBatcher(this.display, 150);
            this.gameState = new SolitaireGame();
            this.boardLayout = new Layout(this.game);
            this.buttons = new TouchControls();
            this.eventQueue = new EventQueue();
            this.achievements = new Achievements();
            this.foundationPile = new Panel();
            this.overlayBottom = new Panel();
            this.deck = new CardDeck(this.game);
            this.alphaValues = new float[3];
            this.alphaTargets = new float[3];
            this.animDone = new boolean[3];
            this.animActive = new boolean[3];
            this.slideAnimator = new SlideAnimation();
            this.cursor = new Cursor();
            this.animator = new Animator();
            this.toast = new Notice();
            this.dealAnimators = new SlideAnimation[3];
            this.fanSlides = new SlideAnimation[3];
            
            
            // Initialize deal animators
            for (int i = 0; i < 3; i++) {
                this.dealAnimators[i] = new SlideAnimation();
                this.fanSlides[i] = new SlideAnimation();
            }
            
            GL10 gl = this.display.getGL();
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnable(GL10.GL_BLEND);
            // Blending with GL_ONE as the source factor expects texture colours already multiplied
            // by their alpha.
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
            
            int displayWidth = this.display.getWidth();
            int displayHeight = this.display.getHeight();
            
            this.textBuffer = new StringBuffer("");
            
            // Scale that maps the display height onto 800 units. A 1600-pixel-high display gives
            // 0.5.
            this.textRenderer = new TextRenderer(this.game, this.spriteBatch, 800.0F / displayHeight);
            
            // Because isPortrait is set true just above, only the first branch below runs in the
            // constructor.
            this.isPortrait = true;
            this.applyOrientation(this.isPortrait);
            
            float aspectScale;
            if (this.isPortrait) {
                // Width ratio over height ratio. For a 1080x1920 display and an 800-high view 480
                // wide: 2.25 / 2.4 = 0.9375, and 0.9375 / 0.59998 is about 1.5625, so scaleBase
                // becomes 1.5625. Any result under 1.0 is raised to 1.0.
                aspectScale = displayWidth / viewWidth / (displayHeight / viewHeight);
                // Ensure minimum 1.0 scale
                this.scaleBase = Math.abs(aspectScale / 0.59998F) >= 1.0F ?
                    Math.abs(aspectScale / 0.59998F) : 1.0F;
            } else {
                aspectScale = displayHeight / viewHeight / (displayWidth / viewWidth);
                this.scaleBase = Math.abs(aspectScale / 0.59998F) >= 1.0F ?
                    Math.abs(aspectScale / 0.59998F) : 1.0F;
            }
            
            this.setGameState(0);
        }

    
    /**
     * Bands are 200 wide from 1000 to 2399, then 2400 to 2699 is band 8. Everything else is band
     * 9, including 2700 and above and any negative score. For example, 1250 gives 2 and -5 gives
     * 9.
     */
    public static int scoreBand(int score) {
        return (score >= 0 && score <= 999) ? 0 : 
               (score >= 1000 && score <= 1199) ? 1 : 
               (score >= 1200 && score <= 1399) ? 2 : 
               (score >= 1400 && score <= 1599) ? 3 : 
               (score >= 1600 && score <= 1799) ? 4 : 
               (score >= 1800 && score <= 1999) ? 5 : 
               (score >= 2000 && score <= 2199) ? 6 : 
               (score >= 2200 && score <= 2399) ? 7 : 
               (score >= 2400 && score <= 2699) ? 8 : 9;
    }
    
    private void processSelection(boolean freshSelection, int seed, boolean playSound) {
        // The shuffle sound needs both the caller's playSound and the saved sound setting.
        if (playSound && GameActivity.saveGame.soundEnabled) {
            SolitaireAssets.shuffleSound.play(1.0F);
        }
        
        gameState.showTimer = false;
        gameState.newGame(freshSelection, seed, playSound);
        
        // trackProgress is only ever set here, for untimed games above difficulty 0. This method
        // never clears it.
        if (!gameState.timedMode && gameState.difficulty > 0) {
            this.trackProgress = true;
        }
    }
    

    
    private void newGame() {
        this.clearPendingFlags();
        
        // A new game always starts in portrait, whatever the previous orientation was.
        this.isPortrait = true;
        this.applyOrientation(this.isPortrait);
        
        this.menuOffset = 0.0F;
        this.autoPlay = false;
        this.resetFade();
        
        this.loadAppList();
        this.loadHighScores();
        
        this.cursor.resetColors();
        this.animator.refresh();
        
        this.buttons.reset();
        
        SolitaireAssets.effectPool.selection = MessageScheduler.select(this.opponentName);
        
        this.buildTimeLabels();
        this.refreshHud();
        this.copyGameState();
    }
    
    private void clearPendingFlags() {
        this.needsRedraw = false;
        this.moveStarted = false;
        this.showMenu = false;
        this.pendingRedraw = false;
    }
    
    private int processTouchEvents() {
        int surface = 0;
        
        // Check win condition
        if (gameState.solved) {
            // The flag is cleared before anything else, so the bonus, the analytics hit and the
            // next deal happen once per win rather than on every frame.
            gameState.solved = false;
            
            // The bonus shrinks as play takes longer. Untimed, it divides by the elapsed time, so
            // 140 gives 700000 / 140 = 5000. Timed, it divides by the time left out of 300, so a
            // time of 100 gives 700000 / 200 = 3500.
            int scoreBonus = (int)(700000.0F / 
                (!gameState.timedMode ? 
                    gameState.wastePile.time : 
                    300.0F - gameState.wastePile.time));
            
            gameState.wastePile.addScore(scoreBonus, gameState.difficulty);
            
            textBuffer.setLength(0);
            textBuffer.append(gameState.seed);
            // The seed label is turned into a String here because textBuffer is cleared and reused
            // below for the action text.
            String label = textBuffer.toString();
            
            if (gameMode == 1) {
                if (gameState.scoreDelta == 0) {
                    if (GameActivity.tracker != null) {
                        textBuffer.setLength(0);
                        textBuffer.append("Complete Gamemode ");
                        textBuffer.append(gameState.difficulty);
                        if (gameState.difficulty == 0 && !gameState.drawThree) {
                            textBuffer.append(" - 1");
                        }
                        textBuffer.append(" Draw ");
                        textBuffer.append(gameState.drawThree ? 3 : 1);
                        
                        GameActivity.tracker.send(
                            new HitBuilders.EventBuilder()
                                .setCategory("Solitaire")
                                .setAction(textBuffer.toString())
                                .setLabel(label)
                                .setValue(1L)
                                .build());
                    }
                } else if (gameState.scoreDelta == 1 && GameActivity.tracker != null) {
                    textBuffer.setLength(0);
                    textBuffer.append("Complete Gamemode ");
                    textBuffer.append(gameState.difficulty);
                    textBuffer.append(" Draw ");
                    textBuffer.append(gameState.drawThree ? 3 : 1);
                    
                    GameActivity.tracker.send(
                        new HitBuilders.EventBuilder()
                            .setCategory("Solitaire winning")
                            .setAction(textBuffer.toString())
                            .setLabel(label)
                            .setValue(1L)
                            .build());
                }
                
                this.startNewDeal(0);
                
            } else if (gameMode == 2) {
                this.scoreRound(0);
            }
        }
        
        // Process button events if not animating
        if (!gameState.animating) {
            
            // Button 1: Press
            if (buttons.group.slots[buttons.index].pressed) {
                buttons.group.slots[buttons.index].pressed = false;
                float touchX = buttons.group.slots[buttons.index].touchX;
                float touchY = buttons.group.slots[buttons.index].touchY;
                
                if (!exitDialogOpen) {
                    // With no dialog open, a card hit takes priority. handleTouch runs only when
                    // the hit test returns a negative value.
                    int result = this.hitTestCard(touchX, touchY);
                    if (result < 0) {
                        this.handleTouch(touchX, touchY, true);
                    }
                } else {
                    this.handleTouch(touchX, touchY, true);
                }
            }
            
            // Button 2: Release
            if (buttons.group.slots[buttons.index].released) {
                buttons.group.slots[buttons.index].released = false;
                
                if (gameState.sourceColumn > -1) {
                    float touchX = buttons.group.slots[buttons.index].touchX;
                    float touchY = buttons.group.slots[buttons.index].touchY;
                    float endX = buttons.group.slots[buttons.index].dragEndX;
                    float endY = buttons.group.slots[buttons.index].dragEndY;
                    
                    // A move of more than 20 units on either axis marks the release as a drag. For
                    // example, 15 across and 25 down counts. A dragged flag that was already set
                    // stays set.
                    if (Math.abs(endX - touchX) > 20.0F || Math.abs(endY - touchY) > 20.0F) {
                        gameState.dragged = true;
                    }
                    
                    if (gameState.dragged) {
                        // The drop column goes into pendingRefill before the mode-1 onTouch call
                        // is made.
                        gameState.pendingRefill = this.hitTestColumn(
                            gameState.selectedIndex + touchX, 
                            gameState.originX + touchY);
                        
                        gameState.onTouch(touchX, touchY, 1);
                    }
                }
            }
            
            // Button 3: Tap/Click
            if (buttons.group.slots[buttons.index].tapped) {
                buttons.group.slots[buttons.index].tapped = false;
                float touchX = buttons.group.slots[buttons.index].touchX;
                float touchY = buttons.group.slots[buttons.index].touchY;
                int column;
                
                if (gameState.sourceColumn > -1 || gameState.hintShown) {
                    int result = gameState.onTouch(touchX, touchY, 2);
                    surface = result;
                    
                    if (result == 1) {
                        if (gameState.timedMode) {
                            if (GameFlags.enabled) {
                                this.dragOffsetY = 0.0F;
                                this.dragOffsetY2 = this.dragOffsetY;
                            }
                            
                            this.submitScore = true;
                            this.scoreToSubmit = gameState.wastePile.points;
                        }
                    } else if (result == 2) {
                        if (!gameState.animating) {
                            if (!gameState.endDialogShown) {
                                this.toggleEndGameDialog();
                            } else if (gameState.timedMode) {
                                this.submitScore = true;
                                this.scoreToSubmit = gameState.wastePile.points;
                            }
                        }
                        
                        // A win is checked right after result 2. If found, animating is cleared so
                        // input is not held back while the win branch runs on the next call.
                        gameState.solved = gameState.checkWon();
                        if (gameState.solved) {
                            gameState.animating = false;
                        }
                    }
                    column = 0;
                } else {
                    column = this.handleTouch(touchX, touchY, false);
                    
                    // A tap on empty table space inside the play area toggles the stock display
                    if (column < 1 && !exitDialogOpen && 
                        buttons.group.slots[buttons.index].dragEndY < 
                            (!this.isPortrait ? 320.0F * landscapeScale : 400.0F) - 
                            (!gameState.stockPile.expanded ? 80.0F * gameState.stockPile.size : 0.0F) &&
                        buttons.group.slots[buttons.index].dragEndY > 
                            (!this.isPortrait ? -30.0F * landscapeScale : -100.0F)) {
                        gameState.stockPile.expanded = !gameState.stockPile.expanded;
                    }
                }
                
                // Any tap closes the exit dialog unless handleTouch returned 1. The onTouch path
                // sets column to 0, so it always closes there.
                if (column != 1) {
                    exitDialogOpen = false;
                }
            }
        }
        
        return surface;
    }

    /**
     * Each call advances one step. Step 9 loads assets, 10 sets up a new game, and 11 marks the
     * view ready. Step 12 does nothing. From 13 on, once elapsedTime reaches 5, the start logic
     * below runs on every call.
     */
    private void advanceIntro() {
        this.loadStep++;
        
        if (this.loadStep == 9) {
            SolitaireAssets.loadAssets(this.game);
        } else if (this.loadStep == 10) {
            this.newGame();
        } else if (this.loadStep == 11) {
            this.ready = true;
        } else if (this.loadStep > 12 && this.elapsedTime >= 5.0F) {

            if (SolitaireAssets.effectPool != null) {

                // With no saved games and no positive saved seed, a fresh game starts only when
                // activeIndex is 0 and the game is neither timed nor on autoPlay. Otherwise the
                // saved deal is resumed.
                if (GameActivity.saveGame.countSaved() <= 0 && GameActivity.saveGame.state.seed <= 0) {
                    if (this.activeIndex == 0 && !gameState.timedMode && !autoPlay) {
                    this.pendingRefill = 0;
                    gameState.startGame(this.pendingRefill);
                    this.setGameState(8);
                    }
                } else {
                    this.startDeal(false, this.lastOption);
                }

            }

        }
    }

    
    private void drawTitle() {
        this.spriteBatch.beginBatch(SolitaireAssets.atlas);
        
        this.spriteBatch.drawSprite(0.0F, 0.0F, 1.0F, 1.0F, SolitaireAssets.backgroundRegion);
        this.spriteBatch.endBatch();
        
        this.textRenderer.drawText(-500.0F, 600.0F, "Sample Games", 0, 20);
    }

    private void loadSavedGame() {
        // Restoring happens only in gameMode 1. Any other mode leaves the current state untouched.
        if (this.gameMode == 1) {
            this.copyGameState();
            
            gameState.difficulty = GameActivity.saveGame.state.difficulty;
            gameState.scoreDelta = GameActivity.saveGame.state.scoreDelta;
            gameState.drawThree = GameActivity.saveGame.state.drawThree;
            gameState.drawCount = GameActivity.saveGame.state.drawCount;
            gameState.seed = GameActivity.saveGame.state.seed;
            gameState.moveCount = GameActivity.saveGame.state.moveCount;
            gameState.playCount = GameActivity.saveGame.state.playCount;
            gameState.playCountText = String.valueOf(gameState.playCount);
            gameState.attempts = GameActivity.saveGame.state.attempts;
            gameState.successes = GameActivity.saveGame.state.successes;
            // The saved score is added to both the waste and foundation piles.
            gameState.wastePile.addScore(GameActivity.saveGame.state.score, GameActivity.saveGame.getScoreMode());
            gameState.foundationPile.addScore(GameActivity.saveGame.state.score, GameActivity.saveGame.getScoreMode());
            
            this.resetLayout(false);
            
            // Replay the saved moves to rebuild the board
            for (int i = 0; i < gameState.moveCount; i++) {
                if (i < gameState.moveCount) {
                    byte column = GameActivity.saveGame.state.moveSources[i];
                    byte selectedIndex = GameActivity.saveGame.state.moveCards[i];
                    
                    // Each saved move is replayed as a mode-0 call followed by a mode-2 call.
                    // dragged and pendingRefill must be set between the two calls, before the
                    // mode-2 call runs.
                    gameState.onTouch((float)column, (float)selectedIndex, 0);
                    gameState.dragged = GameActivity.saveGame.state.moveDragged[i] == 1;
                    gameState.pendingRefill = GameActivity.saveGame.state.moveTargets[i];
                    gameState.onTouch(0.0F, 0.0F, 2);
                    
                    if (i == gameState.moveCount - 1) {
                        // After the last replayed move, up to four cards ending at drawnIndex are
                        // fanned from pile 1. The scan stops at the first card with value -1.
                        // Right-handed with cardScale 1 and drawnIndex 10, card 10 sits at pile x
                        // - 32, card 9 at pile x, card 8 at +32 and card 7 at +64. Left-handed
                        // mirrors the offsets.
                        for (int j = 0; j < 52 && gameState.board.cards[j].value > -1; j++) {
                            if (gameState.board.drawnIndex >= j && gameState.board.drawnIndex - 3 <= j) {
                                gameState.board.cards[j].x = gameState.board.piles[1].x - 
                                    (GameActivity.saveGame.leftHanded ? 1 : -1) * 32 * cardScale * 
                                        (gameState.board.drawnIndex - j - 1);
                            }
                        }
                    }
                }
            }
            
            if (gameState.difficulty == 0) {
                // Difficulty 0 loses 2 points for every full 10 seconds played. A time of 95 gives
                // 9 * -2 = -18.
                gameState.wastePile.addScore((int)(gameState.wastePile.time / 10.0F) * -2, gameState.difficulty);
            }
            
            // restoring is cleared only after the replay and the time penalty are done.
            gameState.showTimer = false;
            gameState.restoring = false;
        }
    }
    
    /**
     * Only one event is taken per call. Any others stay queued for later calls.
     */
    private void drainEvents() {
        synchronized(this.eventQueue) {
            Event event = this.eventQueue.poll();
            if (event != null) {
                this.setScore(event.value);
            }
        }
    }

    /**
     * Buttons are checked as an else-if chain, so at most one is handled per frame. Any other
     * tapped flag stays set and is handled on a later frame.
     */
    private void dispatchButtonEvents() {
        // The surface code returned by processTouchEvents is not used here.
        this.processTouchEvents();
        
        if (gameState.handleTouchLayout(this.frameDelta)) {
            if (gameState.timedMode) {
                this.submitScore = true;
                this.scoreToSubmit = gameState.wastePile.points;
            }
        }
        
        // The clocks advance only in timed mode, by the same frame delta used for layout.
        if (gameState.timedMode) {
            gameState.wastePile.clock.update(this.frameDelta);
            gameState.foundationPile.clock.update(this.frameDelta);
        }
        
        gameState.stockPile.update(this.frameDelta);
        
        if (this.buttons.group.slots[this.buttons.resetButton].tapped) {
            this.buttons.group.slots[this.buttons.resetButton].tapped = false;
            this.toggleSound();
            this.scoreRound(1);
            
        } else if (this.buttons.group.slots[this.buttons.hintButton].tapped) {
            this.buttons.group.slots[this.buttons.hintButton].tapped = false;
            this.toggleSound();
            
            if (GameActivity.saveGame.soundEnabled) {
                SolitaireAssets.clickSound.play(0.35F);
            }
            

            
        } else if (this.buttons.group.slots[this.buttons.undoButton].tapped) {
            this.buttons.group.slots[this.buttons.undoButton].tapped = false;
            // endDialogShown is set before toggleEndGameDialog is called, for both this button and
            // the help button.
            gameState.endDialogShown = true;
            this.toggleEndGameDialog();
            gameState.drawFromStock();
            
        } else if (this.buttons.group.slots[this.buttons.helpButton].tapped) {
            this.buttons.group.slots[this.buttons.helpButton].tapped = false;
            gameState.endDialogShown = true;
            this.toggleEndGameDialog();
            
        } else if (this.buttons.group.slots[this.buttons.autoButton].tapped) {
            this.buttons.group.slots[this.buttons.autoButton].tapped = false;
            this.toggleReplay();
            
            if (GameActivity.saveGame.soundEnabled) {
                SolitaireAssets.clickSound.play(0.35F);
            }
            
            this.animateTitle(gameState.replayOption, true);

            
        } else if (this.buttons.group.slots[this.buttons.sideButton].tapped) {
            this.buttons.group.slots[this.buttons.sideButton].tapped = false;
            
            if (GameActivity.saveGame.soundEnabled) {
                SolitaireAssets.clickSound.play(0.35F);
            }
            
            this.toggleReplay();
            
        } else if (this.buttons.group.slots[this.buttons.exitButton].tapped) {
            this.buttons.group.slots[this.buttons.exitButton].tapped = false;
            this.showStore = true;
            
            if (GameActivity.saveGame.soundEnabled) {
                SolitaireAssets.clickSound.play(0.35F);
            }
            
        } else if (this.buttons.group.slots[this.buttons.startButton].tapped) {
            this.buttons.group.slots[this.buttons.startButton].tapped = false;
            this.toggleExitDialog();
            
        } else if (this.buttons.group.slots[this.buttons.toggleButton].tapped) {
            this.buttons.group.slots[this.buttons.toggleButton].tapped = false;
            
            if (GameActivity.saveGame.soundEnabled) {
                SolitaireAssets.clickSound.play(0.35F);
            }
            
            this.toggleAutoMove();
            
            // A game is recorded only after at least one play. Difficulty 0 maps to 0 or 1,
            // difficulty 1 to 4 or 5, and difficulty 2 to 6 or 7, using the higher value for draw
            // three. Any other difficulty records 0.
            if (gameState.playCount > 0) {
                byte gamemodeParam = 0;
                
                if (gameState.difficulty == 0) {
                    gamemodeParam = (byte)(!gameState.drawThree ? 0 : 1);
                } else if (gameState.difficulty == 1) {
                    gamemodeParam = (byte)(!gameState.drawThree ? 4 : 5);
                } else if (gameState.difficulty == 2) {
                    gamemodeParam = (byte)(!gameState.drawThree ? 6 : 7);
                }
                
                this.recordGame(gamemodeParam, 1);
                this.refreshHud();
            }
            
            // The new deal reuses the current seed and plays the shuffle sound if sound is on.
            this.processSelection(
                false, 
                gameState.seed, 
                true);
                
        } else if (this.buttons.group.slots[this.buttons.optionButton].tapped) {
            this.buttons.group.slots[this.buttons.optionButton].tapped = false;
            
            if (GameActivity.saveGame.soundEnabled) {
                SolitaireAssets.clickSound.play(0.35F);
            }
            
            this.toggleAutoMove();
            
        } else if (this.buttons.group.slots[this.buttons.pileButton].tapped) {
            this.buttons.group.slots[this.buttons.pileButton].tapped = false;
            this.autoCompleteDialogOpen = true;
            
            if (GameActivity.saveGame.soundEnabled) {
                SolitaireAssets.clickSound.play(0.35F);
            }
        }

    }


}
