/*
 * Runs the whole solitaire screen as one mode machine: render calls an update method and a draw
 * method for the current gameMode, which covers intro loading, solo and versus play, the two
 * result panels, the profile leaderboard, settings, statistics and the tutorial. onTouch maps
 * screen touches into an 800-unit virtual space and stores them in ButtonSet slots, which the
 * update methods poll and clear flag by flag. Board rules and card positions live in gameState;
 * this class deals, replays saved or undone moves, scores rounds and writes stats, rating and
 * experience to GameActivity.saveGame. Mode changes go through setGameState, and applyOrientation
 * must run before the static scales are read.
 */
package com.jaltebex.solitaire;

import android.view.GestureDetector;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.jaltebex.save.DeckView;
import com.jaltebex.save.Token;
import com.jaltebex.save.TokenPool;
import com.jaltebex.save.GameFlags;
import com.jaltebex.save.OptionsMenu;
import com.jaltebex.save.MessageScheduler;
import com.jaltebex.save.FloatingText;
import com.jaltebex.save.LayoutState;
import com.jaltebex.save.ButtonSet;
import com.jaltebex.framework.Game;
import com.jaltebex.graphics.SpriteBatch;
import com.jaltebex.graphics.TextRenderer;
import com.jaltebex.graphics.Projection;
import com.jaltebex.impl.BaseView;
import com.jaltebex.save.Button;
import android.content.res.Resources;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * Main game screen: draws the board, toolbar, dialogs, tutorial, result panel and the settings,
 * statistics and leaderboard screens, starts or resumes games, and turns touches and menu ids
 * into game and settings changes. The main screen reads touches from buttons.index, the popup
 * from buttons.altIndex.
 */
public class GameView extends BaseView implements GestureDetector.OnGestureListener, View.OnTouchListener {


	public static boolean landscapeMode;
	/**
	 * Distance between column 6's anchor y and the tableau base line at -219 * cardScale,
	 * recomputed by every applyOrientation call; replayMoves and pickCardAt subtract it when they
	 * turn a tableau row number into a y position, so a stale value would misplace every tableau
	 * card.
	 */
	public static float columnOffset;
	/**
	 * Distance between column 6's anchor y and 5.25 * cardScale, recomputed by applyOrientation;
	 * pickCardAt subtracts it when it finds the top edge of a column's face-up run.
	 */
	public static float offsetY;
	/** Card scale used by the pile hit tests. */
	public static float cardScale;
	/** Layout scale applied to HUD positions. */
	public static float screenScale;
	public float cursorScale;
	/**
	 * Versus phase. startRound sets 2, scoreRound sets 3, a rematch tap in an AI match sets 4, and
	 * a pending prompt in updateFrame returns it to 0. render treats 2 to 5 as a live match,
	 * drawStatusMessage has text for 0, 4, 5 and 6, and the tutorial, matchmaking and the game
	 * button's return target all check it.
	 */
	public int matchState;
	public int selectedItem;
	/**
	 * Passed as the seed to startOrResumeGame(false, ...), whose untimed branch never reads its
	 * seed, so this value does not choose the deal.
	 */
	public int lastOption;
	/**
	 * Raised at intro step 11, one frame after setUpSession has run at step 10.
	 */
	public boolean ready;
	/** Current game mode id. */
	public int gameMode;
	public float scrollX;
	public float scrollY;
	/** `true` while the in-game menu is open. */
	public boolean gameMenuOpen;
	/**
	 * Request flags for other code to act on. Of the ones declared from here to
	 * scoreSubmitRequested, only syncNowRequested and scoreSubmitRequested are ever reset after
	 * construction, by clearPendingFlags.
	 */
	public boolean rateDialogRequested;
	public boolean developerPageRequested;
	public boolean achievementCheckRequested;
	public boolean signInTapped;
	public boolean signOutTapped;
	public boolean syncNowRequested;
	public boolean scoreSubmitRequested;
	/**
	 * Built by scoreRound from versus stats slot 2 as wins, losses, deals, player level and the
	 * local player's tile index, joined by hyphens.
	 */
	public String shareText;
	/** Two-digit strings used for the clock readout. */
	String[] timeDigits;
	public float menuOffset;
	public int lastMode;
	/**
	 * Tutorial page, 0 to 5. Pages 0 to 4 are drawn; updateTutorial leaves the tutorial for a game
	 * on reaching 5, or on a left-half tap while on page 4.
	 */
	public int tutorialPage;
	private String bonusMessage;
	public boolean achievementsListRequested;
	/**
	 * Passed to MessageScheduler.select during setUpSession to choose
	 * SolitaireAssets.localPlayer.index, the worldTiles entry drawn beside the local player's
	 * name.
	 */
	public String playerCountry;
	/**
	 * Parallel tables filled by loadAiOpponents, 104 entries each; entry i of one pairs with entry
	 * i of the other.
	 */
	public String[] aiNames;
	public int[] aiFlags;
	/**
	 * Parallel tables of five entries filled by loadAppList; featuredApp indexes appNames when the
	 * quit prompt is drawn.
	 */
	public String[] appPackages;
	public String[] appNames;
	/**
	 * Opponent score below which an AI match advances slowly. resetGame draws it as (25 +
	 * nextInt(25)) * 10, so it lies between 250 and 490 in steps of 10.
	 */
	public int aiSlowPhaseScore;
	/** Canvas extent derived from the screen's aspect ratio. */
	public float canvasExtent;
	/**
	 * Frame time used by every update, taken from render's dt but capped at 0.019 s; elapsedTime
	 * still adds the uncapped dt.
	 */
	public float frameDelta;
	/** Drives the profile badge, which blinks while this is below five. */
	public float elapsedTime;
	/**
	 * Shared timer and angle: render uses it to time AI score steps, the leaderboard spins its
	 * loading icon with it, and the result panel rotates bursts and the win background by it. All
	 * of these read and write the same value.
	 */
	public float animAngle;
	public float elapsed;
	/**
	 * Extra seconds the AI waits between slow-phase steps. render redraws it after each step as a
	 * base of 1 or 3 plus nextInt(3) or nextInt(6), depending on the player's rating; resetGame
	 * starts it at 2.
	 */
	public float aiStepPause;
	/**
	 * Grows by frameDelta in render while an AI match is live, and returns to 0 when a tap scores
	 * a move in a timed AI match.
	 */
	public float timeSincePlayerScored;
	/** Index of the featured app shown in the quit dialog. */
	public int featuredApp;
	/**
	 * The AI's running score; render adds 5, 10 or 15 at each step and pushes the total through
	 * setOpponentScore.
	 */
	public short aiScore;
	public boolean matchmakingRequested;
	/**
	 * True while a matchmaking search is shown. It turns toolbar slot 3 into a spinner, lets slot
	 * 3 cancel the search in mode 1, hides the percent text, and blocks the tutorial and a second
	 * matchmaking request.
	 */
	public boolean matchmakingActive;
	public boolean showMenu;
	/**
	 * Result banner y. resetAnimation puts it at 0, and animate eases it toward bannerAnchor.y
	 * once resultReady is set; the win sparkles are anchored to it too.
	 */
	private float anchorY;
	/**
	 * Seconds since resetAnimation, summed in animate. The panel starts sliding after 0.1, stars
	 * start no earlier than 0.8, the buttons appear after 2.0, experience moves after 2.7 and star
	 * taps count after 3.0.
	 */
	private float resultTime;
	/**
	 * Result panel x. resetAnimation starts it at -500 for a win and 500 otherwise, animate eases
	 * it to 0, and the figures, sparkles and bursts are positioned relative to it.
	 */
	private float resultPanelX;
	/**
	 * Fill fraction of the result panel's experience bar: shownXp over thresholdBefore during the
	 * first fill, over thresholdAfter afterwards.
	 */
	private float progress;
	/**
	 * Set by awardXp when the award raised playerLevel. animate then fills the bar to the end,
	 * adds one to shownLevel and refills from 0.
	 */
	private boolean levelUp;
	/**
	 * Direction of the bounceTimer swing in render: false while rising at 3 per second, true while
	 * falling at 1 per second.
	 */
	private boolean bounceUp;
	/**
	 * Set while the leaderboard is dragged past its last row and the list can still grow;
	 * drawPlayerPanel then shows a turning icon below the last row.
	 */
	private boolean pulledPastEnd;
	/** Alpha of the overlay drawn on the game button. */
	private float bounceTimer;
	/**
	 * Experience shown on the result bar; animate eases it toward saveGame.playerExp or climbs it
	 * linearly during a level-up.
	 */
	private float shownXp;
	/**
	 * levelThreshold() cached by refreshHud; the profile's experience bar divides playerExp by it.
	 */
	private float xpThreshold;
	private float progressTotal;
	/**
	 * Level printed on the result panel; it starts at the level before the award and gains one
	 * when the level-up fill completes.
	 */
	private int shownLevel;
	/**
	 * Set when the third star settles at 0.8, by either updateBannerBounce or a replay;
	 * drawResultPanel shows the rotating win background only after that.
	 */
	private boolean finalBounceDone;
	/**
	 * Second half of a level-up fill: the bar has restarted at 0 and now measures against
	 * thresholdAfter.
	 */
	private boolean phaseTwo;
	/**
	 * Which settings popup was chosen: 0 card backs and 2 table backgrounds open the style popup,
	 * while 1 only shows a toast.
	 */
	private int stylePopupKind;
	/**
	 * Outcome shown by the result panel: 0 win, 1 loss, 2 draw. It picks the banner, the slide-in
	 * side, whether sparkles show, the rating color and the disconnect text.
	 */
	private int roundResult;
	/**
	 * Rating change text such as +14, built from the rating points divided by 10.
	 */
	private String ratingText;
	/**
	 * Award text such as +360 XP, built by awardXp from the amount it was given.
	 */
	private String xpText;
	// Gesture detection
	GestureDetector gestureDetector;
	public float cursorX;
	public float cursorY;
	/** Whether the profile button shows its badge. */
	public boolean updateAvailable;
	/**
	 * True while the statistics reset dialog is open; updateStatsScreen then reads only its
	 * confirm and cancel slots.
	 */
	public boolean resetPromptOpen;
	public boolean visible;
	/**
	 * Set by resetAnimation; animate leaves the result panel alone until it is true.
	 */
	public boolean animRunning;
	public boolean autoPlayState;
	private float fadeTimer;
	/**
	 * True while the card-back or background popup is open over the settings list; its touches
	 * arrive on buttons.altIndex instead of the main slot.
	 */
	private boolean stylePopupOpen;
	// Display properties
	/** True when the portrait layout is active. */
	public boolean isPortrait;
	/**
	 * Requested screen mode, written as saveGame.screenMode + 1 by refreshHud and the screen-mode
	 * menu entries, so it runs from 1 to 3.
	 */
	public int orientationRequest;
	/**
	 * Direction of the title alpha swing in animateTitle: false while rising, true while falling.
	 */
	private boolean fadeDone;
	/**
	 * True while the auto-complete prompt is open. It is a separate flag from gameState.animating,
	 * which blocks board input.
	 */
	private boolean animating;
	private int cardIndex;
	/**
	 * Set to 0 after a new solo deal and to 4 after a solo replay.
	 */
	public int adWaitTicks;
	public int roomExitCount;
	public boolean rematchRequested;
	public boolean adRequested;
	/**
	 * Intro step counter, advanced once per frame by advanceIntro while in mode 0.
	 */
	public int loadStep;
	public boolean scoreSendRequested;
	/**
	 * Score sent with scoreSendRequested or resultSendRequested; every path copies
	 * playerScore.score into it.
	 */
	public int scoreToSend;
	public boolean resultSendRequested;
	/**
	 * Code sent with a round result: scoreRound uses 2 for a win by finishing and 3 for giving up.
	 */
	public int resultCode;
	public boolean facebookRequested;
	/**
	 * Seconds of matchmaking; drawToolbar turns it into the spinner angle at 100 degrees per
	 * second.
	 */
	public float matchmakingTime;
	public boolean leaveRoomRequested;
	public boolean pendingDeal;
	public boolean autoMove;
	/**
	 * Title fade value swung by animateTitle around 1.0; resetFade puts it back to 1.
	 */
	private float alpha;
	private boolean fadeOutDone;
	public boolean quitPromptOpen;
	/**
	 * True while more leaderboard rows are being fetched. It keeps the loading icon turning, and
	 * while it is set a drag past the end no longer shows the pull icon.
	 */
	public boolean moreScoresRequested;
	public boolean matchmakingCancelRequested;
	public boolean trackProgress;
	public boolean exitGame;
	public int matchmakingRetries;
	GameActivity activity;
	Projection projection;
	// Rendering helpers
	SpriteBatch spriteBatch;
	// Game logic
	GameLogic gameState;
	public OptionsMenu optionsMenu;
	// Button groups
	ButtonSet buttons;
	/**
	 * Queue of opponent score tokens; drainEvents and drainEventQueue take from it only inside
	 * synchronized(eventQueue), and resetGame drops its contents at the start of a round.
	 */
	TokenPool eventQueue;
	public final Achievements achievements;
	/**
	 * Scroll and drag state of the leaderboard rows on the profile screen (mode 5), where rows are
	 * 90 units apart.
	 */
	public LayoutState leaderboardList;
	public LayoutState overlayBottom;
	/**
	 * Rows, labels, page, selection and scroll of the statistics screen (mode 7), where rows are
	 * 70 units apart.
	 */
	public DeckView statsList;
	/**
	 * Per-star state for the three result stars: draw scale, grey tint, whether the star's burst
	 * has fired, and whether a tap is replaying it. All four arrays are indexed 0 to 2.
	 */
	private float[] starScales;
	private float[] starTints;
	private boolean[] starBurstDone;
	private boolean[] starReplaying;
	/**
	 * Only its y is used, as the height the result banner eases to; applyOrientation sets it per
	 * orientation and per match type.
	 */
	private ParticleEmitter bannerAnchor;
	/**
	 * Seed tables: drawOneDeals.colors and drawThreeDeals.values hold deal seeds that the random
	 * pickers and drawOneSeed index into.
	 */
	public final Palette drawOneDeals;
	public final ValueTable drawThreeDeals;
	public FloatingText toast;
	// Particle systems
	private final ParticleEmitter[] starBursts;
	private final ParticleEmitter[] winSparkles;
	// Text rendering
	/** Temporary text buffer used while composing rating strings. */
	StringBuffer textBuffer;
	TextRenderer textRenderer;
	/**
	 * Background draw scale from the aspect ratio, never below 1, set once in the constructor and
	 * used by drawBackground and the profile's bar art.
	 */
	public float viewScale;

    /**
     * Sets up state in dependency order: scalar fields, then the projection, sprite batch and game
     * objects, then GL blend state, the text renderer, the portrait layout and viewScale. It ends
     * in mode 0 so the first frames run the intro loader.
     */
    public GameView(Game context, float viewWidth, float viewHeight) {
                super(context);
                this.updateAvailable = false;
                // the remote version is checked once it is known (GameActivity.gameLoop)
                this.versionCheckPending = true;
                this.resetPromptOpen = false;
                this.visible = true;
                this.animRunning = false;
                this.autoPlayState = false;
                this.fadeTimer = 0.0F;
                this.stylePopupOpen = false;
                this.isPortrait = false;
                this.orientationRequest = 0;
                this.fadeDone = false;
                this.animating = false;
                this.cardIndex = 0;
                this.adWaitTicks = 0;
                this.roomExitCount = 0;
                this.rematchRequested = false;
                this.adRequested = false;
                this.loadStep = 0;
                this.scoreSendRequested = false;
                this.scoreToSend = 0;
                this.resultSendRequested = false;
                this.resultCode = 0;
                this.scoreSendRequested = false;
                this.facebookRequested = false;
            	this.matchmakingTime = 0.0F;
            	this.leaveRoomRequested = false;
            	this.pendingDeal = false;
            	this.autoMove = false;
            	this.alpha = 1.0F;
            	this.fadeOutDone = false;
            	this.quitPromptOpen = false;
            	this.moreScoresRequested = false;
            	this.matchmakingCancelRequested = false;
            	this.trackProgress = false;
            	this.exitGame = false;
            
            // The Game passed in must be a GameActivity; any other type makes this cast throw
            // ClassCastException before any drawing object exists.
            this.activity = (GameActivity) context;
            this.projection = new Projection(this.display);
            this.projection.load();
            this.spriteBatch = new SpriteBatch(this.display, 150);
            this.gameState = new GameLogic();
            this.optionsMenu = new OptionsMenu(this.context);
            this.buttons = new ButtonSet();
            this.eventQueue = new TokenPool();
            this.achievements = new Achievements();
            this.leaderboardList = new LayoutState();
            this.overlayBottom = new LayoutState();
            this.statsList = new DeckView(this.context);
            // The star arrays and both emitter arrays hold exactly three entries, one per result
            // star, and every loop over them counts to 3.
            this.starScales = new float[3];
            this.starTints = new float[3];
            this.starBurstDone = new boolean[3];
            this.starReplaying = new boolean[3];
            this.bannerAnchor = new ParticleEmitter();
            this.drawOneDeals = new Palette();
            this.drawThreeDeals = new ValueTable();
            this.toast = new FloatingText();
            this.starBursts = new ParticleEmitter[3];
            this.winSparkles = new ParticleEmitter[3];
            
            
            // Initialize deal animators
            for (int i = 0; i < 3; i++) {
                this.starBursts[i] = new ParticleEmitter();
                this.winSparkles[i] = new ParticleEmitter();
            }
            
            GL10 gl = this.display.getGl();
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnable(GL10.GL_BLEND);
            // Blending with GL_ONE for the source assumes premultiplied colors, which is why fades
            // in this class tint with glColor4f(a, a, a, a): all four channels scale together, so
            // a sprite dims and turns transparent at once.
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
            
            int displayWidth = this.display.getWidth();
            int displayHeight = this.display.getHeight();
            
            this.textBuffer = new StringBuffer("");
            
            // 800 divided by the pixel height is the number of virtual units per pixel when the
            // view is 800 units tall, the same scale onTouch uses in portrait.
            this.textRenderer = new TextRenderer(this.context, this.spriteBatch, 800.0F / displayHeight);
            
            this.isPortrait = true;
            // The layout must exist before construction continues, since setGameState and later
            // frames read cardScale, screenScale and the board anchors that it fills in.
            this.applyOrientation(this.isPortrait);
            
            float aspectScale;
            if (this.isPortrait) {
                // Width ratio over height ratio. For a 1080x1920 display and an 800-high view 480
                // wide: 2.25 / 2.4 = 0.9375, and 0.9375 / 0.59998 is about 1.5625, so viewScale
                // becomes 1.5625. Any result under 1.0 is raised to 1.0.
                aspectScale = displayWidth / viewWidth / (displayHeight / viewHeight);
                // Ensure minimum 1.0 scale
                this.viewScale = Math.abs(aspectScale / 0.59998F) >= 1.0F ?
                    Math.abs(aspectScale / 0.59998F) : 1.0F;
            } else {
                // Landscape uses the same ratio with width and height swapped.
                aspectScale = displayHeight / viewHeight / (displayWidth / viewWidth);
                this.viewScale = Math.abs(aspectScale / 0.59998F) >= 1.0F ?
                    Math.abs(aspectScale / 0.59998F) : 1.0F;
            }
            
            // Mode 0 has no case in setGameState, so this only records the mode and clears the
            // timers; render then runs advanceIntro each frame.
            this.setGameState(0);
        }

    
    /**
     * Maps a score to a band from 0 to 9: below 1000 is 0, then one band per 200 up to 2399, a
     * band of 300 for 2400 to 2699, and 9 for anything higher or negative. refreshHud and
     * prepareLossStake pass rating / 10, so rating 14500 gives 1450 and band 3. The band picks a
     * block of rankNumbers, so it must stay within 0 to 9.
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
    
    /**
     * Starts a fresh deal for seed. The shuffle sound plays only when both playSound and the
     * effect setting allow it, undoing is cleared so the deal is not treated as part of a replay,
     * and newGame builds the board.
     */
    private void dealGame(boolean timedMatch, int seed, boolean playSound) {
        if (playSound && GameActivity.saveGame.effectSound) {
            SolitaireAssets.shuffleSound.play(1.0F);
        }
        
        gameState.undoing = false;
        gameState.newGame(timedMatch, seed, playSound);
        
        // trackProgress is only ever set here, for untimed games above scoring mode 0. This method
        // never clears it.
        if (!gameState.timedMatch && gameState.scoringMode > 0) {
            this.trackProgress = true;
        }
    }
    

    
    /**
     * Runs once at intro step 10, after loadAssets at step 9, because the flag lookup, the time
     * labels and refreshHud read loaded resources. copyGameState comes last so the saved move list
     * is already in undoHistory before advanceIntro may resume it.
     */
    private void setUpSession() {
        this.clearPendingFlags();
        
        this.isPortrait = true;
        this.applyOrientation(this.isPortrait);
        
        this.menuOffset = 0.0F;
        this.matchmakingActive = false;
        this.resetFade();
        
        this.loadAppList();
        this.loadAiOpponents();
        
        this.drawOneDeals.resetColors();
        this.drawThreeDeals.refresh();
        
        this.buttons.reset();
        
        // The country string picks the world tile drawn for the local player in the HUD and
        // profile.
        SolitaireAssets.localPlayer.index = MessageScheduler.select(this.playerCountry);
        
        this.buildTimeLabels();
        this.refreshHud();
        this.copyGameState();
    }
    
    /**
     * Only these four requests are reset when a session starts; every other request flag keeps its
     * value.
     */
    private void clearPendingFlags() {
        this.syncNowRequested = false;
        this.matchmakingRequested = false;
        this.showMenu = false;
        this.scoreSubmitRequested = false;
    }
    
    /**
     * One frame of board input for modes 1, 2 and 3. A pending win is paid out first, then the
     * main slot's press, drag and tap flags are handled and cleared, unless gameState.animating
     * blocks input. It returns the mode-2 onTouch result of a tap on a held pile, and 0 otherwise.
     */
    private int processTouchEvents() {
        int tapResult = 0;
        
        // Check win condition
        if (gameState.solved) {
            // solved is cleared at once, so the bonus and the end-of-game call run a single time
            // per win.
            gameState.solved = false;
            
            // The win bonus is 700000 divided by the seconds played: untimed games count up in
            // timeLeft, timed ones count down from 300. A 140-second game earns 5000.
            int scoreBonus = (int)(700000.0F / 
                (!gameState.timedMatch ? 
                    gameState.playerScore.timeLeft : 
                    300.0F - gameState.playerScore.timeLeft));
            
            gameState.playerScore.addScore(scoreBonus, gameState.scoringMode);
            
            // The seed goes into the event label first, because textBuffer is reused right after
            // for the action text.
            textBuffer.setLength(0);
            textBuffer.append(gameState.seed);
            String label = textBuffer.toString();
            
            // Solo play (mode 1) logs the completion and opens the solo result through
            // completeDeal; versus play (mode 2) scores the round as a player win.
            if (gameMode == 1) {
                if (gameState.dealType == 0) {
                    if (GameActivity.tracker != null) {
                        textBuffer.setLength(0);
                        textBuffer.append("Complete Gamemode ");
                        textBuffer.append(gameState.scoringMode);
                        if (gameState.scoringMode == 0 && !gameState.drawThree) {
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
                } else if (gameState.dealType == 1 && GameActivity.tracker != null) {
                    textBuffer.setLength(0);
                    textBuffer.append("Complete Gamemode ");
                    textBuffer.append(gameState.scoringMode);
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
                
                this.completeDeal(0);
                
            } else if (gameMode == 2) {
                this.scoreRound(0);
            }
        }
        
        // Process button events if not animating
        if (!gameState.animating) {
            
            // Button 1: Press
            if (buttons.group.slots[buttons.index].pressed) {
                // Each flag is cleared when read, so one press is handled in one frame only.
                buttons.group.slots[buttons.index].pressed = false;
                float touchX = buttons.group.slots[buttons.index].touchX;
                float touchY = buttons.group.slots[buttons.index].touchY;
                
                if (!gameMenuOpen) {
                    // pickCardAt returns a tableau row when it picked one. -1 covers both misses
                    // and stock, waste or foundation picks, which therefore still reach
                    // handleTouch and may mark a toolbar slot.
                    int result = this.pickCardAt(touchX, touchY);
                    if (result < 0) {
                        this.handleTouch(touchX, touchY, true);
                    }
                } else {
                    // With the game menu open the board is not picked; the touch only marks a menu
                    // entry.
                    this.handleTouch(touchX, touchY, true);
                }
            }
            
            // Button 2: Drag
            if (buttons.group.slots[buttons.index].moved) {
                buttons.group.slots[buttons.index].moved = false;
                
                // Drags matter only while a pile is held.
                if (gameState.sourcePile > -1) {
                    float touchX = buttons.group.slots[buttons.index].moveX;
                    float touchY = buttons.group.slots[buttons.index].moveY;
                    float endX = buttons.group.slots[buttons.index].startX;
                    float endY = buttons.group.slots[buttons.index].startY;
                    
                    // A move counts as a drag once it is more than 20 units from the start on
                    // either axis; until then dragged stays false and nothing is sent to
                    // gameState.
                    if (Math.abs(endX - touchX) > 20.0F || Math.abs(endY - touchY) > 20.0F) {
                        gameState.dragged = true;
                    }
                    
                    if (gameState.dragged) {
                        // The drop column goes into dropPile before the mode-1 onTouch call
                        // is made.
                        gameState.dropPile = this.hitTestPile(
                            gameState.offsetX + touchX, 
                            gameState.offsetY + touchY);
                        
                        gameState.onTouch(touchX, touchY, 1);
                    }
                }
            }
            
            // Button 3: Tap/Click
            if (buttons.group.slots[buttons.index].tapped) {
                buttons.group.slots[buttons.index].tapped = false;
                float touchX = buttons.group.slots[buttons.index].touchX;
                float touchY = buttons.group.slots[buttons.index].touchY;
                int touchResult;
                
                // While a pile is held or a draw is pending, the release completes the move in
                // gameState; otherwise it goes to the toolbar and menu.
                if (gameState.sourcePile > -1 || gameState.pendingDraw) {
                    int result = gameState.onTouch(touchX, touchY, 2);
                    tapResult = result;
                    
                    // Result 1 is a scoring move: in a timed match the new score is queued for
                    // sending, and in an AI match both AI timers restart from 0.
                    if (result == 1) {
                        if (gameState.timedMatch) {
                            if (GameFlags.aiMatch) {
                                this.aiStepPause = 0.0F;
                                this.timeSincePlayerScored = this.aiStepPause;
                            }
                            
                            this.scoreSendRequested = true;
                            this.scoreToSend = gameState.playerScore.score;
                        }
                    } else if (result == 2) {
                        // Result 2 offers auto-complete once per game; once the offer has been
                        // answered, a timed match sends the score instead. The win check runs
                        // either way, and a win clears gameState.animating so the next frame's
                        // check pays the bonus.
                        if (!gameState.animating) {
                            if (!gameState.autoCompleteAsked) {
                                this.toggleAutoCompletePrompt();
                            } else if (gameState.timedMatch) {
                                this.scoreSendRequested = true;
                                this.scoreToSend = gameState.playerScore.score;
                            }
                        }
                        
                        gameState.solved = gameState.checkWon();
                        if (gameState.solved) {
                            gameState.animating = false;
                        }
                    }
                    touchResult = 0;
                } else {
                    // handleTouch returns 0 when the point hit nothing, which is what lets the
                    // collapse toggle below run.
                    touchResult = this.handleTouch(touchX, touchY, false);
                    
                    // A tap on empty table space inside the play area toggles the stock display
                    if (touchResult < 1 && !gameMenuOpen && 
                        buttons.group.slots[buttons.index].startY < 
                            (!this.isPortrait ? 320.0F * screenScale : 400.0F) - 
                            (!gameState.toolbar.collapsed ? 80.0F * gameState.toolbar.scale : 0.0F) &&
                        buttons.group.slots[buttons.index].startY > 
                            (!this.isPortrait ? -30.0F * screenScale : -100.0F)) {
                        gameState.toolbar.collapsed = !gameState.toolbar.collapsed;
                    }
                }
                
                // Any tap closes the game menu unless handleTouch returned 1. The onTouch path
                // sets touchResult to 0, so it always closes there.
                if (touchResult != 1) {
                    gameMenuOpen = false;
                }
            }
        }
        
        return tapResult;
    }

    /**
     * Intro loader driven by render once per frame in mode 0. Steps 9 to 11 load assets, set up
     * the session and raise ready; from step 13 on, once 5 s have passed since setGameState(0), it
     * starts play. It keeps running every frame until one of those branches changes gameMode.
     */
    private void advanceIntro() {
        this.loadStep++;
        
        if (this.loadStep == 9) {
            SolitaireAssets.loadAssets(this.context);
        } else if (this.loadStep == 10) {
            this.setUpSession();
        } else if (this.loadStep == 11) {
            this.ready = true;
        } else if (this.loadStep > 12 && this.elapsedTime >= 5.0F) {

            if (SolitaireAssets.localPlayer != null) {

                // With no saved games and no positive saved seed, a fresh game starts only when
                // the match state is 0 and the game is neither timed nor matchmaking. Otherwise the
                // saved deal is resumed.
                if (GameActivity.saveGame.getTotalGamesPlayed() <= 0 && GameActivity.saveGame.notation.seed <= 0) {
                    // If a versus state blocks the tutorial, nothing starts and the same check
                    // repeats next frame.
                    if (this.matchState == 0 && !gameState.timedMatch && !matchmakingActive) {
                    this.tutorialPage = 0;
                    gameState.startTutorialPage(this.tutorialPage);
                    this.setGameState(8);
                    }
                } else {
                    // Untimed, so startOrResumeGame resumes a saved game when notation.lastIndex
                    // is above -1 and otherwise deals from a random seed.
                    this.startOrResumeGame(false, this.lastOption);
                }

            }

        }
    }

    
    /**
     * Loading screen: the world panel at full scale and a fixed caption above the centre.
     */
    private void drawTitle() {
        this.spriteBatch.begin(SolitaireAssets.worldTexture);
        
        this.spriteBatch.draw(0.0F, 0.0F, 1.0F, 1.0F, SolitaireAssets.worldMapPanel);
        this.spriteBatch.end();
        
        this.textRenderer.drawText(-500.0F, 600.0F, "Sample Games", 0, 20);
    }

    /**
     * Rebuilds a saved solo game by replaying its moves; it acts only in mode 1, which
     * startOrResumeGame sets before calling. The seed and options are copied before requestRestart
     * because newGame deals from gameState.seed, and requestRestart leaves undoing set until the
     * replay and time penalty finish.
     */
    private void loadSavedGame() {
        if (this.gameMode == 1) {
            // Copies the saved move lists into undoHistory too, so later undos and saves see the
            // same history as the save.
            this.copyGameState();
            
            gameState.scoringMode = GameActivity.saveGame.notation.scoringMode;
            gameState.dealType = GameActivity.saveGame.notation.dealType;
            gameState.drawThree = GameActivity.saveGame.notation.drawThree;
            gameState.undoCount = GameActivity.saveGame.notation.undoCount;
            gameState.seed = GameActivity.saveGame.notation.seed;
            gameState.historyIndex = GameActivity.saveGame.notation.lastIndex;
            gameState.moveCount = GameActivity.saveGame.notation.moveCount;
            // The move counter text is built once here; the HUD only prints the string.
            gameState.moveCountText = String.valueOf(gameState.moveCount);
            gameState.attempts = GameActivity.saveGame.notation.attempts;
            gameState.successes = GameActivity.saveGame.notation.successes;
            // The saved time is restored on both the waste and foundation piles.
            gameState.playerScore.timeLeft = GameActivity.saveGame.notation.time;
            gameState.opponentScore.timeLeft = GameActivity.saveGame.notation.time;
            
            this.requestRestart(false);
            
            // Replay the saved moves to rebuild the board
            for (int i = 0; i < gameState.historyIndex; i++) {
                if (i < gameState.historyIndex) {
                    // Moves are read from the save's notation arrays, one byte for the pile and
                    // one for the row.
                    byte sourcePile = GameActivity.saveGame.notation.sourcePiles[i];
                    byte sourceRow = GameActivity.saveGame.notation.sourceRows[i];
                    
                    // Each saved move is replayed as a mode-0 call followed by a mode-2 call.
                    // dragged and dropPile must be set between the two calls, before the
                    // mode-2 call runs.
                    gameState.onTouch(sourcePile, sourceRow, 0);
                    gameState.dragged = GameActivity.saveGame.notation.dragFlags[i] == 1;
                    gameState.dropPile = GameActivity.saveGame.notation.dropPiles[i];
                    gameState.onTouch(0.0F, 0.0F, 2);
                    
                    if (i == gameState.historyIndex - 1) {
                        // After the last replayed move, up to four cards ending at dealIndex are
                        // fanned from pile 1. The scan stops at the first card with value -1.
                        // Right-handed with cardScale 1 and dealIndex 10, card 10 sits at pile x
                        // + 32, card 9 at pile x, card 8 at -32 and card 7 at -64. Left-handed
                        // mirrors the offsets.
                        for (int j = 0; j < gameState.board.waste.length && gameState.board.waste[j].value > -1; j++) {
                            if (gameState.board.dealIndex >= j && gameState.board.dealIndex - 3 <= j) {
                                gameState.board.waste[j].x = gameState.board.anchors[1].x - 
                                    (GameActivity.saveGame.rightHand ? 1 : -1) * 32 * cardScale * 
                                        (gameState.board.dealIndex - j - 1);
                            }
                        }
                    }
                }
            }
            
            if (gameState.scoringMode == 0) {
                // Scoring mode 0 loses 2 points for every full 10 seconds played. A time of 95 gives
                // 9 * -2 = -18.
                gameState.playerScore.addScore((int)(gameState.playerScore.timeLeft / 10.0F) * -2, gameState.scoringMode);
            }
            
            // undoing is cleared only after the replay and the time penalty are done.
            gameState.undoing = false;
        }
    }
    
    /**
     * Takes at most one queued opponent score per call; render calls it each frame of a live timed
     * match, while drainEventQueue can take up to ten.
     */
    public void drainEvents() {
        synchronized(this.eventQueue) {
            Token event = this.eventQueue.takeFirst();
            if (event != null) {
                this.setOpponentScore(event.value);
            }
        }
    }

    /**
     * Per-frame update for modes 1 and 2: board input, game, sparkle and toolbar updates, then the
     * dialog buttons. The buttons form one else-if chain, so at most one dialog tap is handled per
     * frame and any other waits for the next.
     */
    private void dispatchButtonEvents() {
        // The tap result returned by processTouchEvents is not used here.
        this.processTouchEvents();
        
        // A true return from update queues a score send, in timed matches only.
        if (gameState.update(this.frameDelta)) {
            if (gameState.timedMatch) {
                this.scoreSendRequested = true;
                this.scoreToSend = gameState.playerScore.score;
            }
        }
        
        if (gameState.timedMatch) {
            gameState.playerScore.sparks.update(this.frameDelta);
            gameState.opponentScore.sparks.update(this.frameDelta);
        }
        
        gameState.toolbar.update(this.frameDelta);
        
        // Giving up closes the menu first, then scores the round as result 1, a loss that also
        // costs a star.
        if (this.buttons.group.slots[this.buttons.giveUpButton].tapped) {
            this.buttons.group.slots[this.buttons.giveUpButton].tapped = false;
            this.toggleGameMenu();
            this.scoreRound(1);
            
        } else if (this.buttons.group.slots[this.buttons.keepGoingButton].tapped) {
            this.buttons.group.slots[this.buttons.keepGoingButton].tapped = false;
            this.toggleGameMenu();
            
            if (GameActivity.saveGame.effectSound) {
                SolitaireAssets.clickSound.play(0.35F);
            }
            

            
        } else if (this.buttons.group.slots[this.buttons.yesButton].tapped) {
            this.buttons.group.slots[this.buttons.yesButton].tapped = false;
            // autoCompleteAsked is set before the auto-complete prompt is toggled, for both this button and
            // the help button.
            gameState.autoCompleteAsked = true;
            this.toggleAutoCompletePrompt();
            // Auto-complete starts right after its prompt closes.
            gameState.startAnimation();
            
        } else if (this.buttons.group.slots[this.buttons.noButton].tapped) {
            this.buttons.group.slots[this.buttons.noButton].tapped = false;
            gameState.autoCompleteAsked = true;
            this.toggleAutoCompletePrompt();
            
        } else if (this.buttons.group.slots[this.buttons.endYesButton].tapped) {
            // Confirming the end-game prompt redeals with the deal type chosen in the menu
            // (pendingDealType) and records the abandoned game as a loss.
            this.buttons.group.slots[this.buttons.endYesButton].tapped = false;
            this.toggleEndGamePrompt();
            
            if (GameActivity.saveGame.effectSound) {
                SolitaireAssets.clickSound.play(0.35F);
            }
            
            this.restartGame(pendingDealType, true);

            
        } else if (this.buttons.group.slots[this.buttons.endNoButton].tapped) {
            this.buttons.group.slots[this.buttons.endNoButton].tapped = false;
            
            if (GameActivity.saveGame.effectSound) {
                SolitaireAssets.clickSound.play(0.35F);
            }
            
            this.toggleEndGamePrompt();
            
        } else if (this.buttons.group.slots[this.buttons.autoYesButton].tapped) {
            this.buttons.group.slots[this.buttons.autoYesButton].tapped = false;
            // Nothing here acts on exitGame beyond raising it.
            this.exitGame = true;
            
            if (GameActivity.saveGame.effectSound) {
                SolitaireAssets.clickSound.play(0.35F);
            }
            
        } else if (this.buttons.group.slots[this.buttons.autoNoButton].tapped) {
            this.buttons.group.slots[this.buttons.autoNoButton].tapped = false;
            // toggleQuitPrompt plays its own click, so none is played here.
            this.toggleQuitPrompt();
            
        } else if (this.buttons.group.slots[this.buttons.toggleButton].tapped) {
            // Left button of the restart prompt: it closes the prompt, records a loss for a
            // started game and redeals.
            this.buttons.group.slots[this.buttons.toggleButton].tapped = false;
            
            if (GameActivity.saveGame.effectSound) {
                SolitaireAssets.clickSound.play(0.35F);
            }
            
            this.toggleRestartPrompt();
            
            // A game is recorded only after at least one play. Scoring mode 0 maps to 0 or 1,
            // scoring mode 1 to 4 or 5, and scoring mode 2 to 6 or 7, using the higher value for draw
            // three. Any other scoring mode records 0.
            if (gameState.moveCount > 0) {
                byte gamemodeParam = 0;
                
                if (gameState.scoringMode == 0) {
                    gamemodeParam = (byte)(!gameState.drawThree ? 0 : 1);
                } else if (gameState.scoringMode == 1) {
                    gamemodeParam = (byte)(!gameState.drawThree ? 4 : 5);
                } else if (gameState.scoringMode == 2) {
                    gamemodeParam = (byte)(!gameState.drawThree ? 6 : 7);
                }
                
                this.updateStats(gamemodeParam, 1);
                this.refreshHud();
            }
            
            // dealGame is given the current seed, so the same layout is dealt again.
            this.dealGame(
                false, 
                gameState.seed, 
                true);
                
        } else if (this.buttons.group.slots[this.buttons.optionButton].tapped) {
            // Right button of the restart prompt only closes it.
            this.buttons.group.slots[this.buttons.optionButton].tapped = false;
            
            if (GameActivity.saveGame.effectSound) {
                SolitaireAssets.clickSound.play(0.35F);
            }
            
            this.toggleRestartPrompt();
            
        } else if (this.buttons.group.slots[this.buttons.autoAlwaysButton].tapped) {
            // The quit prompt's featured-app tile raises developerPageRequested.
            this.buttons.group.slots[this.buttons.autoAlwaysButton].tapped = false;
            this.developerPageRequested = true;
            
            if (GameActivity.saveGame.effectSound) {
                SolitaireAssets.clickSound.play(0.35F);
            }
        }

    }





    /** True while the update prompt is shown. */
    public boolean updatePromptOpen;
    /**
     * Open state of the end-game and restart prompts; drawBoard draws each dialog while its flag
     * is set.
     */
    public boolean endGamePromptOpen;
    public boolean restartPromptOpen;

    /**
     * Vertical fling speed from onFling, clamped to ±23. The list screens scroll by it divided by
     * 1.5 and multiply it by 0.92 each frame, and presses or undragged releases set it back to 0.
     */
    public float flingVelocityY;
    public boolean isProcessing;
    public boolean hintActive;
    public float hintScale;
    public boolean soundFlag;

    /**
     * Draws one board frame in layers: background, stock, slot frames, tableau, foundations and
     * the waste window, then locked cards, the sliding card and the held hand on top, then the
     * HUD, foundation sparkles and open dialogs. Faces come from cardFaces[suit * 13 + rank], so
     * rank must be 0 to 12 and suit 0 to 3; -1 marks an empty cell, which is skipped.
     */
    private void drawBoard() {
        drawBackground();
        // styleCardBack selects the back for every face-down card; the style popup keeps it
        // between 0 and 2.
        int cardBackVariant = GameActivity.saveGame.styleCardBack;
        spriteBatch.begin(SolitaireAssets.cardsTexture);
        float slotX = gameState.board.anchors[0].x;
        float slotY = gameState.board.anchors[0].y;
        // stockIndex equal to stockTotal means the stock is used up. It then shows an empty slot
        // with a focus ring and no shadow.
        if (gameState.board.stockIndex != gameState.board.stockTotal) {
            spriteBatch.draw(slotX, slotY, 1.12F * cardScale, 1.07F * cardScale, SolitaireAssets.cardShadow);
        }
        // An empty stock shows the plain frame plus the cursor icon instead of a card back.
        spriteBatch.draw(slotX, slotY, 1.12F * cardScale, 1.07F * cardScale, gameState.board.stockIndex == gameState.board.stockTotal ? SolitaireAssets.cardFrame : SolitaireAssets.cardBacks[cardBackVariant]);
        if (gameState.board.stockIndex == gameState.board.stockTotal) {
            spriteBatch.draw(slotX, slotY, 0.8F * cardScale, 0.8F * cardScale, SolitaireAssets.cursorIcon);
        }
        // The hint icon appears only when stockPasses equals the current draw size: 3 in draw-three
        // mode, 1 otherwise.
        if (gameState.scoringMode > 0 && gameState.stockPasses == (!gameState.drawThree ? 1 : 3)) {
            spriteBatch.end();
            spriteBatch.begin(SolitaireAssets.uiTexture);
            spriteBatch.draw(slotX, slotY, cardScale, cardScale, SolitaireAssets.uiIcons[3]);
            spriteBatch.end();
            spriteBatch.begin(SolitaireAssets.cardsTexture);
        }
        // Slots 2 to 5 get an extra frame under their outline, and every slot from 2 up draws
        // cardFrame as its outline.
        for (int slot = 2; slot < gameState.board.anchors.length; slot++) {
            float sx = gameState.board.anchors[slot].x;
            float sy = gameState.board.anchors[slot].y;
            if (slot < 6) {
                spriteBatch.draw(sx, sy, cardScale, 1.05F * cardScale, SolitaireAssets.cardFrameAlt);
            }
            spriteBatch.draw(sx, sy, 1.12F * cardScale, 1.07F * cardScale, slot < 2 ? SolitaireAssets.cardBacks[cardBackVariant] : SolitaireAssets.cardFrame);
        }
        for (int pile = 0; pile < gameState.board.tableau.length; pile++) {
            for (int pos = 0; pos < gameState.board.tableau[pile].length; pos++) {
                // Locked cards are skipped here and drawn in the later pass.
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
                if (gameState.board.tableau[pile][pos].faceUp) {
                    // A face-up card that is not active is drawn flat; an active one is mid-flip.
                    if (!gameState.board.tableau[pile][pos].active) {
                        spriteBatch.draw(cx, cy, 1.05F * cardScale, 1.07F * cardScale, SolitaireAssets.cardShadow);
                        spriteBatch.draw(cx, cy, 1.12F * cardScale, 1.07F * cardScale, SolitaireAssets.cardFaces[(suit * 13) + rank]);
                        continue;
                    }
                    // During a flip, scale narrows the card horizontally and vertOffset is passed
                    // as the angle; frames 0 to 4 still show the back and frames above 4 the face.
                    float cellScale = gameState.board.tableau[pile][pos].scale;
                    float cellAngle = gameState.board.tableau[pile][pos].vertOffset;
                    int cellFrame = gameState.board.tableau[pile][pos].frameIndex;
                    spriteBatch.draw(cx, cy, 1.05F * cardScale * cellScale, 1.07F * cardScale, 0, cellAngle, SolitaireAssets.cardShadow);
                    spriteBatch.draw(cx, cy, 1.12F * cardScale * cellScale, 1.07F * cardScale, 0, cellAngle, cellFrame > 4 ? SolitaireAssets.cardFaces[rank + (suit * 13)] : SolitaireAssets.cardBacks[cardBackVariant]);
                } else {
                    spriteBatch.draw(cx, cy, 1.05F * cardScale, 1.07F * cardScale, SolitaireAssets.cardShadow);
                    spriteBatch.draw(cx, cy, 1.12F * cardScale, 1.07F * cardScale, SolitaireAssets.cardBacks[cardBackVariant]);
                }
            }
        }
        for (int suit = 0; suit < gameState.board.foundations.length; suit++) {
            for (int pos = 0; pos < gameState.board.foundations[suit].length; pos++) {
                if (gameState.board.foundations[suit][pos].locked) {
                    continue;
                }
                int rank = gameState.board.foundations[suit][pos].value;
                int s = gameState.board.foundations[suit][pos].suit;
                int top = gameState.board.foundationCount(suit) - 1;
                // only the top three cards of each foundation are drawn
                if (rank <= -1 || s <= -1 || pos > top || pos < top - 2) {
                    continue;
                }
                float fx = gameState.board.foundations[suit][pos].x;
                float fy = gameState.board.foundations[suit][pos].y;
                // Only the bottom card of a foundation gets a shadow, so stacked cards do not
                // darken each other.
                if (pos == 0) {
                    spriteBatch.draw(fx, fy, 1.05F * cardScale, 1.07F * cardScale, SolitaireAssets.cardShadow);
                }
                spriteBatch.draw(fx, fy, 1.12F * cardScale, 1.07F * cardScale, SolitaireAssets.cardFaces[rank + (s * 13)]);
            }
        }
        for (int w = 0; w < gameState.board.waste.length; w++) {
            // Only a window of the waste ending at dealIndex is drawn. That is 5 cards in
            // draw-one mode and 8 in draw-three mode. For example, dealIndex 10 in draw-three
            // mode draws entries 3 through 10.
            if (gameState.board.dealIndex >= w && gameState.board.dealIndex - (!gameState.drawThree ? 4 : 7) <= w) {
                int rank = gameState.board.waste[w].value;
                int suit = gameState.board.waste[w].suit;
                if (rank > -1 && suit > -1) {
                    float wx = gameState.board.waste[w].x;
                    float wy = gameState.board.waste[w].y;
                    spriteBatch.draw(wx, wy, 1.05F * cardScale, 1.07F * cardScale, SolitaireAssets.cardShadow);
                    spriteBatch.draw(wx, wy, 1.12F * cardScale, 1.07F * cardScale, SolitaireAssets.cardFaces[rank + (suit * 13)]);
                }
            }
        }
        // locked cards are drawn in a second pass so they stay on top
        for (int pile = 0; pile < gameState.board.tableau.length; pile++) {
            for (int pos = 0; pos < gameState.board.tableau[pile].length; pos++) {
                if (!gameState.board.tableau[pile][pos].locked) {
                    continue;
                }
                int rank = gameState.board.tableau[pile][pos].value;
                int s = gameState.board.tableau[pile][pos].suit;
                if (rank <= -1 || s <= -1) {
                    continue;
                }
                float cx = gameState.board.tableau[pile][pos].x;
                float cy = gameState.board.tableau[pile][pos].y;
                if (gameState.board.tableau[pile][pos].faceUp) {
                    spriteBatch.draw(cx, cy, 1.05F * cardScale, 1.07F * cardScale, SolitaireAssets.cardShadow);
                    spriteBatch.draw(cx, cy, 1.12F * cardScale, 1.07F * cardScale, SolitaireAssets.cardFaces[rank + (s * 13)]);
                } else {
                    spriteBatch.draw(cx, cy, 1.05F * cardScale, 1.07F * cardScale, SolitaireAssets.cardShadow);
                    spriteBatch.draw(cx, cy, 1.12F * cardScale, 1.07F * cardScale, SolitaireAssets.cardBacks[cardBackVariant]);
                }
            }
        }
        for (int suit = 0; suit < gameState.board.foundations.length; suit++) {
            for (int pos = 0; pos < gameState.board.foundations[suit].length; pos++) {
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
                    spriteBatch.draw(fx, fy, 1.05F * cardScale, 1.07F * cardScale, SolitaireAssets.cardShadow);
                }
                spriteBatch.draw(fx, fy, 1.12F * cardScale, 1.07F * cardScale, SolitaireAssets.cardFaces[rank + (s * 13)]);
            }
        }
        // The card moving from stock to waste is drawn face down.
        if (gameState.sliding) {
            float hx = gameState.board.slidingCard.x;
            float hy = gameState.board.slidingCard.y;
            spriteBatch.draw(hx, hy, 1.05F * cardScale, 1.07F * cardScale, SolitaireAssets.cardShadow);
            spriteBatch.draw(hx, hy, 1.12F * cardScale, 1.07F * cardScale, SolitaireAssets.cardBacks[cardBackVariant]);
        }
        // Held cards are drawn after everything else so they stay above the piles they pass over.
        for (int card = 0; card < gameState.board.hand.length; card++) {
            int rank = gameState.board.hand[card].value;
            int s = gameState.board.hand[card].suit;
            if (rank > -1 && s > -1) {
                float hx = gameState.board.hand[card].x;
                float hy = gameState.board.hand[card].y;
                spriteBatch.draw(hx, hy, 1.05F * cardScale, 1.07F * cardScale, SolitaireAssets.cardShadow);
                spriteBatch.draw(hx, hy, 1.12F * cardScale, 1.07F * cardScale, SolitaireAssets.cardFaces[rank + (s * 13)]);
            }
        }
        spriteBatch.end();
        // drawHud begins and ends its own batches, so the card batch is ended first.
        drawHud();
        spriteBatch.begin(SolitaireAssets.uiTexture);
        // Foundation slots 2 to 5 sparkle while active. Each particle gets its own alpha through
        // glColor4f, and end is called after every draw, so each sprite goes out with the tint set
        // just before it.
        for (int suit = 0; suit < 4; suit++) {
            if (!gameState.board.anchors[suit + 2].active) {
                continue;
            }
            for (int p = 0; p < gameState.board.anchors[suit + 2].particles.length; p++) {
                float fx = gameState.board.anchors[suit + 2].particles[p].posX;
                float fy = gameState.board.anchors[suit + 2].particles[p].posY;
                float fa = gameState.board.anchors[suit + 2].particles[p].alpha;
                float fr = gameState.board.anchors[suit + 2].elapsed * 180.0F;
                display.getGl().glColor4f(fa, fa, fa, fa);
                spriteBatch.draw(fx, fy, 0.2F, 0.2F, fr, SolitaireAssets.starIcon);
                spriteBatch.end();
            }
        }
        // Restores white so the dialogs and later text are not tinted.
        display.getGl().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        // Dialogs are drawn in this order, so a later one covers an earlier one if both are open.
        if (gameMenuOpen) {
            drawMenuDialog();
        }
        if (animating) {
            drawAutoCompleteDialog();
        }
        if (endGamePromptOpen) {
            drawEndGameDialog();
        }
        if (restartPromptOpen) {
            drawRestartPrompt();
        }
        if (quitPromptOpen) {
            drawQuitPrompt();
        }
    }

    /**
     * Redeals the current gameState.seed for a replay: undoing is set and board.ready cleared
     * before newGame, and callers then replay moves with onTouch. Callers set the seed first and
     * clear undoing when the replay ends.
     */
    private void requestRestart(boolean timedMatch) {
        gameState.undoing = true;
        gameState.board.ready = false;
        gameState.newGame(timedMatch, gameState.seed, true);
    }

    /**
     * Swings alpha by 0.037 per second between the limits 1.02 and 0.98, so one swing of 0.04
     * takes a little over a second.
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

    /**
     * The toolbar reset in mode 2 passes currentDeal here, so the versus board restarts from the
     * seed chosen for the round.
     */
    private void restartSeededDeal(int saveSlot) {
        if (GameActivity.saveGame.effectSound) {
            SolitaireAssets.shuffleSound.play(1.0F);
        }
        gameState.undoing = false;
        gameState.startSeededGame(saveSlot);
    }

    /**
     * Mode 3 draw: the board with the solo result panel over it.
     */
    public void drawFrame() {
        drawBoard();
        drawResultPanel();
    }

    /**
     * Mode 4 update, the versus result: board input, a pending prompt that returns matchState to 0
     * after 3.5 s, the rematch and exit buttons, game, sparkle and toolbar updates, the panel
     * animation and star taps.
     */
    public void updateFrame() {
        processTouchEvents();
        if (GameFlags.pendingPrompt && elapsedTime > 3.5F) {
            if (GameFlags.pendingPrompt) {
                setMatchState(0);
            }
            GameFlags.pendingPrompt = false;
        }
        handleVersusResultButtons();
        gameState.update(frameDelta);
        if (gameState.timedMatch) {
            gameState.playerScore.sparks.update(frameDelta);
            gameState.opponentScore.sparks.update(frameDelta);
        }
        gameState.toolbar.update(frameDelta);
        animate(frameDelta);
        handleStarTaps();
    }

    /**
     * Versus result draw. The status line blinks, showing only in the second half of each second
     * of elapsedTime, and roundResult picks which disconnect text state 6 shows.
     */
    public void drawStatusMessage() {
        drawBoard();
        drawResultPanel();
        if (elapsedTime - (int) elapsedTime > 0.5F) {
            switch (matchState) {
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
                    if (roundResult == 0) {
                        textRenderer.drawText(0.0F, anchorY - 50.0F,
                                context.getResources().getString(R.string.strOppDisconnected), 0, 25);
                    } else if (roundResult == 1) {
                        textRenderer.drawText(0.0F, anchorY - 50.0F,
                                context.getResources().getString(R.string.strMeDisconnected), 0, 25);
                    }
                    break;
            }
        }
    }

    /**
     * Styles 0 and 1 come from boardTexture and 2 and 3 from boardTexture2, while boardFrames is
     * indexed by the style itself, so it needs four entries. Landscape rotates the same art by 90
     * degrees.
     */
    public void drawBackground() {
        int tableStyle = GameActivity.saveGame.styleBackground;
        if (tableStyle <= 1) {
            spriteBatch.begin(SolitaireAssets.boardTexture);
        } else {
            spriteBatch.begin(SolitaireAssets.boardTexture2);
        }
        display.getGl().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        spriteBatch.draw(0.0F, 0.0F, viewScale, viewScale, isPortrait ? 0.0F : 90.0F, SolitaireAssets.boardFrames[tableStyle]);
        spriteBatch.end();
    }

    /**
     * Mode 5 update for the leaderboard on the profile screen. An open update prompt takes all
     * input. Otherwise presses inside the list start a drag, releases past the end request more
     * rows, and between drags the list eases back into range and coasts on the fling speed.
     */
    public void updateSwipe() {
        gameState.toolbar.update(frameDelta);
        if (updatePromptOpen) {
            handleUpdatePromptTap();
            return;
        }
        if (moreScoresRequested) {
            // The loading icon turns while rows are requested: animAngle gains 12 per second and
            // is drawn in 30-degree steps.
            animAngle = animAngle + (frameDelta * 12.0F);
        }
        if (buttons.group.slots[buttons.index].pressed) {
            buttons.group.slots[buttons.index].pressed = false;
            float tapX = buttons.group.slots[buttons.index].touchX;
            float tapY = buttons.group.slots[buttons.index].touchY;
            // A press outside the list's vertical band is handled at once as a tap. A press inside
            // starts a list drag.
            if (tapY >= leaderboardList.listCenterY + leaderboardList.listHalfHeight || tapY <= leaderboardList.listCenterY - leaderboardList.listHalfHeight) {
                handleTouch(tapX, tapY, true);
            } else {
                leaderboardList.dragging = true;
            }
        }
        if (buttons.group.slots[buttons.index].moved) {
            buttons.group.slots[buttons.index].moved = false;
            if (leaderboardList.dragging) {
                // scroll is the scroll at drag start plus the distance moved; dragging upward
                // increases it, since virtual y grows downward.
                leaderboardList.scroll = (leaderboardList.savedScroll + buttons.group.slots[buttons.index].touchY) - buttons.group.slots[buttons.index].moveY;
                // The last scroll position is (count + 1 - visibleRows) * 90; with 20 rows and 8
                // visible that is 1170. Past it, and only with 10 to 199 rows and no load running,
                // the pull is marked and the icon turns with the drag.
                if (moreScoresRequested || leaderboardList.scroll <= (leaderboardList.count + 1 - leaderboardList.visibleRows) * 90.0F || leaderboardList.count <= 9 || leaderboardList.count >= 200) {
                } else {
                    pulledPastEnd = true;
                    animAngle = animAngle + ((buttons.group.slots[buttons.index].touchY - buttons.group.slots[buttons.index].moveY) * 0.0015F);
                }
            }
        }
        if (buttons.group.slots[buttons.index].released) {
            buttons.group.slots[buttons.index].released = false;
            float endX = buttons.group.slots[buttons.index].touchX;
            float endY = buttons.group.slots[buttons.index].touchY;
            if (leaderboardList.dragging) {
                leaderboardList.dragging = false;
                pulledPastEnd = false;
                leaderboardList.savedScroll = leaderboardList.scroll;
                // Releasing past the end starts a load: more scores are requested and the row count
                // grows by one, capped at 199.
                if (leaderboardList.scroll > (leaderboardList.count + 1 - leaderboardList.visibleRows) * 90.0F && leaderboardList.count > 9 && leaderboardList.count < 200) {
                    moreScoresRequested = true;
                    if (leaderboardList.count < 199) {
                        leaderboardList.count++;
                    }
                }
            } else {
                flingVelocityY = 0.0F;
            }
            // Any release that handleTouch does not report as 1 closes the game menu.
            if (handleTouch(endX, endY, false) != 1) {
                gameMenuOpen = false;
            }
        }
        if (!leaderboardList.dragging) {
            // ease the list back into its scroll range
            if (leaderboardList.scroll < 0.0F) {
                // Each easing step closes frameDelta * 25 of the gap; at the 0.019 s cap that is
                // 0.475 of the gap per frame.
                leaderboardList.scroll += (-leaderboardList.scroll) * frameDelta * 25.0F;
            } else if (leaderboardList.count < leaderboardList.visibleRows) {
                // A list shorter than its visible rows always eases back to 0.
                leaderboardList.scroll += (-leaderboardList.scroll) * frameDelta * 25.0F;
            } else if (leaderboardList.scroll > (leaderboardList.count - leaderboardList.visibleRows) * 90.0F) {
                leaderboardList.scroll += (((leaderboardList.count - leaderboardList.visibleRows) * 90.0F) - leaderboardList.scroll) * frameDelta * 25.0F;
            }
            // Leftover fling speed decays by 8% per frame and keeps moving the list. savedScroll
            // is synced so the next drag starts from here.
            flingVelocityY = 0.92F * flingVelocityY;
            leaderboardList.scroll -= flingVelocityY / 1.5F;
            leaderboardList.savedScroll = leaderboardList.scroll;
        }
    }

    /**
     * Mode 5 draw: leaderboard rows, the player's profile block and the toolbar. Rows sit 90 units
     * apart from originY - scroll and are culled outside ±400 in portrait or ±320 * screenScale in
     * landscape. Rank badges use tier = level / 500 capped at 2 and symbol = tier * 4 +
     * (min(level, 1499) % 100) / 25, so suitSymbols needs 12 entries.
     */
    public void drawPlayerPanel() {
        float panelX = leaderboardList.originX;
        float scrollY = leaderboardList.originY - leaderboardList.scroll;
        float angleOrX;
        drawBackground();
        spriteBatch.begin(SolitaireAssets.uiTexture);
        display.getGl().glColor4f(0.37F, 0.37F, 0.37F, 0.37F);
        for (int s = 0; s < leaderboardList.count; s++) {
            // Row backgrounds are offset by 45, so each tile sits halfway between two rows' text.
            float slotY = 90 * s + 45 + scrollY;
            if (isPortrait) {
                if (slotY < -400.0F || slotY > 400.0F) {
                    continue;
                }
            } else if (slotY < -320.0F * screenScale || slotY > 320.0F * screenScale) {
                continue;
            }
            spriteBatch.draw(panelX, slotY, isPortrait ? 60.0F * screenScale : 52.0F, 0.15F, SolitaireAssets.dimTile);
        }
        spriteBatch.end();
        display.getGl().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        if (moreScoresRequested) {
            // Truncating animAngle before multiplying gives 30-degree steps, about twelve a second
            // while loading, one full turn per second.
            angleOrX = 30 * (int) animAngle;
            spriteBatch.draw(panelX, ((leaderboardList.count - 1) * 90) + scrollY, 0.7F, 0.7F, angleOrX, SolitaireAssets.pileArt);
        }
        if (pulledPastEnd) {
            angleOrX = -30 * (int) animAngle;
            // The pull-past-end icon turns the opposite way.
            spriteBatch.draw(panelX, (leaderboardList.count * 90) + scrollY, 0.7F, 0.7F, angleOrX, SolitaireAssets.pileArt);
        }
        spriteBatch.end();
        for (int p = 0; p < leaderboardList.count; p++) {
            if (SolitaireAssets.leaderboardEntries[p] == null) {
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
            textRenderer.drawText(panelX + (isPortrait ? -230.0F * screenScale : -210.0F), cellY, SolitaireAssets.leaderboardEntries[p].rankLabel, 2, 20);
            textRenderer.drawText((isPortrait ? -190.0F * screenScale : -180.0F) + 29.2F + panelX, cellY, SolitaireAssets.leaderboardEntries[p].name, 1, 20);
            textRenderer.drawText(panelX + (isPortrait ? 220.0F * screenScale : 200.0F), cellY, SolitaireAssets.leaderboardEntries[p].scoreText, 2, 20);
        }
        spriteBatch.begin(SolitaireAssets.worldTexture);
        for (int p = 0; p < leaderboardList.count; p++) {
            if (SolitaireAssets.leaderboardEntries[p] == null) {
                continue;
            }
            spriteBatch.draw(panelX + (isPortrait ? -190.0F * screenScale : -180.0F), (p * 90) + scrollY, 0.8F, 0.8F, SolitaireAssets.worldTiles[SolitaireAssets.leaderboardEntries[p].index]);
        }
        spriteBatch.end();
        spriteBatch.begin(SolitaireAssets.rankTexture);
        for (int p = 0; p < leaderboardList.count; p++) {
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
                // rankSmall[2].
                spriteBatch.draw(panelX + (isPortrait ? -230.0F * screenScale : -210.0F) - 35.0F, cellY, 0.35F, 0.35F, 0, SolitaireAssets.rankSmall[2 - p]);
            }
            if (SolitaireAssets.leaderboardEntries[p] == null) {
                continue;
            }
            float cardScale = SolitaireAssets.leaderboardEntries[p].layout.scale;
            int playerLevel = SolitaireAssets.leaderboardEntries[p].playerLevel;
            // Example: level 730 gives tier 1 and offset 30, so suitSymbols[5]; levels above 1499
            // use 1499's offset.
            int bandOffset = (playerLevel > 1499 ? 1499 : playerLevel) % 100;
            int band = playerLevel / 500;
            if (band > 2) band = 2;
            int symbolIndex = band * 4 + (bandOffset / 25);
            spriteBatch.draw(panelX + (isPortrait ? SolitaireAssets.leaderboardEntries[p].layout.centerX : SolitaireAssets.leaderboardEntries[p].layout.landscapeX), SolitaireAssets.leaderboardEntries[p].layout.rowY + scrollY, cardScale, cardScale, SolitaireAssets.suitSymbols[symbolIndex]);
            // The level digit picks rankNumbers[band * 10 + level], so the entry's level must be 0
            // to 9.
            spriteBatch.draw(panelX + (isPortrait ? SolitaireAssets.leaderboardEntries[p].layout.centerX : SolitaireAssets.leaderboardEntries[p].layout.landscapeX), SolitaireAssets.leaderboardEntries[p].layout.rowY - (12.0F * cardScale) + scrollY, cardScale, cardScale, SolitaireAssets.rankNumbers[(band * 10) + SolitaireAssets.leaderboardEntries[p].level]);
            // Up to five pips per entry, each with its own portrait and landscape x.
            for (int c = 0; c < 5; c++) {
                if (SolitaireAssets.leaderboardEntries[p].layout.cards[c].visible) {
                    angleOrX = SolitaireAssets.leaderboardEntries[p].layout.cards[c].x;
                    float landscapeX = SolitaireAssets.leaderboardEntries[p].layout.cards[c].landscapeX;
                    float dotY = SolitaireAssets.leaderboardEntries[p].layout.cards[c].rowY;
                    float dotScale = SolitaireAssets.leaderboardEntries[p].layout.cards[c].size;
                    if (!isPortrait) {
                        angleOrX = landscapeX;
                    }
                    spriteBatch.draw(panelX + angleOrX, scrollY + dotY, dotScale, dotScale, SolitaireAssets.rankSmall[band]);
                }
            }
        }
        spriteBatch.end();
        if (isPortrait) {
            if (GameActivity.saveGame.styleBackground <= 1) {
                spriteBatch.begin(SolitaireAssets.boardTexture);
            } else {
                spriteBatch.begin(SolitaireAssets.boardTexture2);
            }
            // Portrait covers the area under the list with the board's bar art, matched to the
            // current background texture.
            spriteBatch.draw(0.0F, -188.0F - (107.0F * viewScale), viewScale, viewScale, SolitaireAssets.boardFrameBars[GameActivity.saveGame.styleBackground]);
            spriteBatch.end();
        }
        drawToolbar();
        // The profile badge repeats the row badge formula for the local player's level.
        int levelProgress = GameActivity.saveGame.getPlayerLevel();
        int progInBand = (levelProgress > 1499 ? 1499 : levelProgress) % 100;
        int progBand = levelProgress / 500;
        spriteBatch.begin(SolitaireAssets.rankTexture);
        float badgeScale = gameState.playerScore.badges[1].scale;
        spriteBatch.draw(gameState.playerScore.badges[1].centerX, gameState.playerScore.badges[1].rowY, badgeScale, badgeScale, SolitaireAssets.suitSymbols[(progBand > 2 ? 2 : progBand) * 4 + (progInBand / 25)]);
        spriteBatch.draw(gameState.playerScore.badges[1].centerX, gameState.playerScore.badges[1].rowY - (12.0F * badgeScale), badgeScale, badgeScale, SolitaireAssets.rankNumbers[(progBand > 2 ? 2 : progBand) * 10 + gameState.playerScore.ratingBand]);
        for (int c = 0; c < 5; c++) {
            if (gameState.playerScore.badges[1].cards[c].visible) {
                float dotX = gameState.playerScore.badges[1].cards[c].x;
                float dotY = gameState.playerScore.badges[1].cards[c].rowY;
                float dotScale = gameState.playerScore.badges[1].cards[c].size;
                spriteBatch.draw(dotX, dotY, dotScale, dotScale, SolitaireAssets.rankSmall[progBand > 2 ? 2 : progBand]);
            }
        }
        spriteBatch.end();
        spriteBatch.begin(SolitaireAssets.worldTexture);
        spriteBatch.draw((isPortrait ? screenScale * -90.0F : -340.0F) - 15.0F,
                isPortrait ? -302.0F : 0.0F, 1.0F, 1.0F, SolitaireAssets.worldTiles[SolitaireAssets.localPlayer.index]);
        spriteBatch.end();
        spriteBatch.begin(SolitaireAssets.uiTexture);
        spriteBatch.draw(gameState.playerScore.badges[1].centerX, isPortrait ? -220.0F : screenScale * -110.0F, 1.0F, 1.0F, SolitaireAssets.menuButton);
        // The bar fill covers experience / xpThreshold of its width.
        spriteBatch.drawPartial(gameState.playerScore.badges[1].centerX - 46.0F, isPortrait ? -220.0F : screenScale * -110.0F,
                1.0F, 1.0F, GameActivity.saveGame.playerExp / xpThreshold, 1, SolitaireAssets.menuButtonAlt);
        spriteBatch.end();
        textBuffer.setLength(0);
        textBuffer.append("Lv. ");
        textBuffer.append(GameActivity.saveGame.getPlayerLevel());
        textRenderer.drawText(gameState.playerScore.badges[1].centerX, isPortrait ? -220.0F : screenScale * -110.0F,
                textBuffer.toString(), 0, 20);
        // Names longer than 10 characters use the smaller font so they fit beside the tile.
        int nameFont = SolitaireAssets.localPlayer.name.length() > 10 ? 20 : 23;
        textRenderer.drawText((isPortrait ? screenScale * -90.0F + 34.0F : -310.0F) - 15.0F,
                isPortrait ? -302.0F : 0.0F, SolitaireAssets.localPlayer.name, 1, nameFont);
        int statusFont;
        // Font by record length: up to 17 characters use 21, 18 to 23 use 20, longer use 19.
        if (gameState.playerScore.recordText.length() <= 17) {
            statusFont = 21;
        } else if (gameState.playerScore.recordText.length() > 23) {
            statusFont = 19;
        } else if (gameState.playerScore.recordText.length() > 17) {
            statusFont = 20;
        } else {
            statusFont = 18;
        }
        textRenderer.drawText((isPortrait ? screenScale * -90.0F - 24.0F : -364.0F) - 15.0F,
                isPortrait ? -260.0F : 80.0F * screenScale, gameState.playerScore.recordText, 1, statusFont);
        textBuffer.setLength(0);
        textBuffer.append(context.getResources().getString(R.string.strRating));
        textBuffer.append(". ");
        // Rating is stored ten times the shown value, so 14500 prints as 1450.
        textBuffer.append(GameActivity.saveGame.getRating() / 10);
        textRenderer.drawText((isPortrait ? screenScale * -90.0F - 24.0F : -364.0F) - 15.0F,
                isPortrait ? -220.0F : 160.0F * screenScale, textBuffer.toString(), 1, 21);
        if (SolitaireAssets.ownRankEntry != null) {
            // Larger rank numbers get smaller fonts: 1 to 9 use 29, 10 to 99 use 28, 100 to 999
            // use 27, above 999 use 26.
            if (SolitaireAssets.ownRankEntry.rank < 10) {
                statusFont = 29;
            } else if (SolitaireAssets.ownRankEntry.rank > 999) {
                statusFont = 26;
            } else if (SolitaireAssets.ownRankEntry.rank > 99) {
                statusFont = 27;
            } else if (SolitaireAssets.ownRankEntry.rank > 9) {
                statusFont = 28;
            }
            textBuffer.setLength(0);
            textBuffer.append(SolitaireAssets.ownRankEntry.rank);
            textRenderer.drawText(isPortrait ? -gameState.playerScore.badges[1].centerX : 125.0F + gameState.playerScore.badges[1].centerX,
                    isPortrait ? -240.0F : screenScale * -150.0F,
                    textBuffer.toString(), 0, statusFont);
            textRenderer.drawText(isPortrait ? -gameState.playerScore.badges[1].centerX : 125.0F + gameState.playerScore.badges[1].centerX,
                    isPortrait ? -302.0F : screenScale * -260.0F,
                    context.getString(R.string.MyRank), 0, 23);
        }
        if (isPortrait) {
            spriteBatch.begin(SolitaireAssets.uiTexture);
            spriteBatch.draw(0.0F, -177.0F, 640.0F * screenScale, 2.5F, SolitaireAssets.divider);
            spriteBatch.end();
        }
        // Dialogs are drawn last so they cover the profile.
        if (gameMenuOpen) {
            drawMenuDialog();
        }
        if (updatePromptOpen) {
            drawUpdatePrompt();
        }
    }

    /**
     * Swaps the main touch slot for the reset dialog's confirm and cancel slots; a second call
     * swaps them back. The restart, end-game, auto-complete and quit toggles follow the same
     * pattern with their own slots.
     */
    public void toggleResetPrompt() {
        resetPromptOpen = !resetPromptOpen;
        if (resetPromptOpen) {
            buttons.group.hide(buttons.index);
            buttons.group.show(buttons.confirmIndex);
            buttons.group.show(buttons.cancelIndex);
        } else {
            buttons.group.hide(buttons.confirmIndex);
            buttons.group.hide(buttons.cancelIndex);
            buttons.group.show(buttons.index);
        }
    }

    /**
     * Restart prompt: toggleButton restarts and optionButton closes, as dispatchButtonEvents
     * handles them.
     */
    public void toggleRestartPrompt() {
        restartPromptOpen = !restartPromptOpen;
        if (restartPromptOpen) {
            buttons.group.hide(buttons.index);
            buttons.group.show(buttons.toggleButton);
            buttons.group.show(buttons.optionButton);
        } else {
            buttons.group.hide(buttons.toggleButton);
            buttons.group.hide(buttons.optionButton);
            buttons.group.show(buttons.index);
        }
    }

    public void toggleEndGamePrompt() {
        endGamePromptOpen = !endGamePromptOpen;
        if (endGamePromptOpen) {
            buttons.group.hide(buttons.index);
            buttons.group.show(buttons.endYesButton);
            buttons.group.show(buttons.endNoButton);
        } else {
            buttons.group.hide(buttons.endYesButton);
            buttons.group.hide(buttons.endNoButton);
            buttons.group.show(buttons.index);
        }
    }




	public boolean moreGamesRequested;
	
	// Game mode
	public int matchDealIndex;
	
	public boolean gameOver;
	public boolean pileReleased;
	public boolean rematched;
	public boolean undoing;
	
	/**
	 * Level threshold from before the last award; the result bar's first fill runs against it, and
	 * resetAnimation divides by it.
	 */
	private float thresholdBefore;

	/**
	 * Raised by animate 2 s into the result animation once the panel has settled; it shows the
	 * buttons and the experience bar and lets the banner rise.
	 */
	private boolean resultReady;

	private String resultText;

	/**
	 * Banner stretch: width is scaled by it and height by its inverse, so 1 keeps the banner at
	 * 0.9 both ways.
	 */
	private float scale = 1.0f;
	
	/**
	 * A uniform pick from the draw-one seed table; an empty table makes nextInt throw
	 * IllegalArgumentException.
	 */
	public int randomDrawOneSeed() {
        return drawOneDeals.colors[randomDrawOneIndex()];
    }
	public int randomDrawOneIndex() {
	        return GameActivity.rng.nextInt(this.drawOneDeals.colors.length);
	    }
	public int randomDrawThreeSeed() {
        return drawThreeDeals.values[randomDrawThreeIndex()];
    }
	public int randomDrawThreeIndex() {
        return GameActivity.rng.nextInt(this.drawThreeDeals.values.length);
    }
	
	// Undo: restart the deal and replay all recorded moves but the last one
	public void replayMoves() {
	    // Undo: the deal is restarted from its seed and every recorded move but the last is
	    // replayed through onTouch. The last move's cards are then placed at that move's target
	    // and locked, so they are drawn in the locked pass, and the counters, penalties and score
	    // are adjusted. board.lastTarget packs the target as row * 19 + column, so 45 means column
	    // 7, row 2.
	    if (gameState.historyIndex > 0) {
	        if (GameActivity.saveGame.effectSound) {
	            SolitaireAssets.undoSound.play(1.0f);
	        }
	        
	        // Reset the game to start
	        requestRestart(gameState.timedMatch);
	        
	        int targetCol = gameState.board.lastTarget % 19;
	        int targetRow = gameState.board.lastTarget / 19;
	        // moveType 1 skips the score update, 0 calls updateScore(1) and 2 calls
	        // updateScore(0); shouldRecordMove false skips countMove.
	        int moveType = 0; // 0 and 2 pick the score update at the end
	        boolean shouldRecordMove = true;
	        
	        // Process each move
	        for (int moveIndex = 0; moveIndex < gameState.historyIndex; moveIndex++) {
	            byte sourceCol = gameState.undoHistory.sourcePiles[moveIndex];
	            byte sourceRow = gameState.undoHistory.sourceRows[moveIndex];
	            
	            // Simulate the move
	            if (moveIndex < gameState.historyIndex - 1) {
	                // Replayed moves follow the same pick, drag flag, drop pile and release order
	                // as loadSavedGame.
	                gameState.onTouch(sourceCol, sourceRow, 0);
	                gameState.dragged = (gameState.undoHistory.dragFlags[moveIndex] == 1);
	                gameState.dropPile = gameState.undoHistory.dropPiles[moveIndex];
	                gameState.onTouch(0f, 0f, 2);
	            }
	            
	            // Handle the final move: place the moved cards back where they came from
	            if (moveIndex == gameState.historyIndex - 1) {
	                // board.ready is raised only while the last move's cards are positioned and
	                // cleared again afterwards.
	                gameState.board.ready = true;
	                
	                // Columns: 0 and 1 are stock and waste, 2 to 5 foundations, 6 to 12 tableau;
	                // target column 13 is handled only for sources 0 and 1.
	                if (sourceCol > -1 && sourceCol < 6) {
	                    if (sourceCol < 2) {
	                        if (targetCol > 1 && targetCol < 6) {
	                            // Position waste cards
	                            for (int i = 0; i < gameState.board.waste.length && gameState.board.waste[i].suit > -1; i++) {
	                                // Only the top four waste cards, from dealIndex - 3 to
	                                // dealIndex, are fanned 32 * cardScale apart, and rightHand
	                                // flips the direction. Without rightHand, with dealIndex 5, card 3
	                                // sits on column 1, card 2 sits one step right and card 5 two
	                                // steps left.
	                                if (gameState.board.dealIndex >= i && gameState.board.dealIndex - 3 <= i) {
	                                    // When the source is column 0 or 1 and the target a
	                                    // foundation or tableau column, the fan uses dealIndex - i
	                                    // - 2, one step more than the other branches.
	                                    gameState.board.waste[i].x = gameState.board.anchors[1].x - 
	                                        (GameActivity.saveGame.rightHand ? 1 : -1) * 32 * cardScale * (gameState.board.dealIndex - i - 2);
	                                }
	                            }
	                            
	                            // Position the current card
	                            gameState.board.waste[gameState.board.dealIndex - 1].x = gameState.board.anchors[targetCol].x;
	                            gameState.board.waste[gameState.board.dealIndex - 1].y = gameState.board.anchors[targetCol].y;
	                            gameState.board.waste[gameState.board.dealIndex - 1].locked = true;
	                        } else if (targetCol > 5 && targetCol < 13) {
	                            // Count the cards in the target column that are not face up
	                            int faceDownCount = 0;
	                            // Counts face-down cards in the target column; each one shortens
	                            // the card step from 46 to 11.5 units, which the 34.5 term below
	                            // removes.
	                            for (int i = 0; i < gameState.board.tableau[targetCol - 6].length; i++) {
	                                if (gameState.board.tableau[targetCol - 6][i].suit > -1 && 
	                                    !gameState.board.tableau[targetCol-6][i].faceUp) {
	                                    faceDownCount++;
	                                }
	                            }
	                            
	                            // Position waste cards
	                            for (int i = 0; i < gameState.board.waste.length && gameState.board.waste[i].suit > -1; i++) {
	                                if (gameState.board.dealIndex >= i && gameState.board.dealIndex - 3 <= i) {
	                                    gameState.board.waste[i].x = gameState.board.anchors[1].x - 
	                                        (GameActivity.saveGame.rightHand ? 1 : -1) * 32 * cardScale * (gameState.board.dealIndex - i - 2);
	                                }
	                            }
	                            
	                            // Position the current card
	                            gameState.board.waste[gameState.board.dealIndex - 1].x = gameState.board.anchors[targetCol].x;
	                            // Tableau row y is (row - 6.5) * 46 * cardScale + 80 * cardScale -
	                            // columnOffset - hidden * 34.5 * cardScale. With cardScale 1, row
	                            // 3 and two hidden cards that is -150 - columnOffset.
	                            gameState.board.waste[gameState.board.dealIndex - 1].y = ((targetRow) - 6.5f) * 46.0f * cardScale + 80 * cardScale -
	                                columnOffset - faceDownCount * 34.5f * cardScale;
	                            gameState.board.waste[gameState.board.dealIndex - 1].locked = true;
	                        } else if (targetCol == 13) {
	                            // Position waste cards
	                            for (int i = 0; i < gameState.board.waste.length && gameState.board.waste[i].suit > -1; i++) {
	                                // Column 13 uses a three-card window with offsets of dealIndex
	                                // - i, and the waste card at dealIndex returns to the waste
	                                // anchor's y.
	                                if (gameState.board.dealIndex >= i && gameState.board.dealIndex - 2 <= i) {
	                                    gameState.board.waste[i].x = gameState.board.anchors[1].x - 
	                                        (GameActivity.saveGame.rightHand ? 1 : -1) * 32 * cardScale * (gameState.board.dealIndex - i);
	                                }
	                            }
	                            gameState.board.waste[gameState.board.dealIndex].y = gameState.board.anchors[1].y;
	                            
	                            // The slide only starts while the stock still has cards.
	                            if (gameState.board.stockIndex < gameState.board.stockTotal) {
	                                gameState.startSlide();
	                            }
	                            
	                            moveType = 1;
	                        }
	                    } else {
	                        if (targetCol < 6) {
	                            // Foundation to foundation counts as no move and no score change.
	                            if (targetCol > 1 && targetCol < 6 && sourceCol > 1 && sourceCol < 6) {
	                                moveType = 1;
	                                shouldRecordMove = false;
	                            }
	                            
	                            // Position waste cards
	                            for (int i = 0; i < gameState.board.waste.length && gameState.board.waste[i].suit > -1; i++) {
	                                if (gameState.board.dealIndex >= i && gameState.board.dealIndex - 3 <= i) {
	                                    gameState.board.waste[i].x = gameState.board.anchors[1].x - 
	                                        (GameActivity.saveGame.rightHand ? 1 : -1) * 32 * cardScale * (gameState.board.dealIndex - i - 1);
	                                }
	                            }
	                            
	                            // The foundation card at sourceRow is placed on the target slot.
	                            gameState.board.foundations[sourceCol - 2][sourceRow].x = gameState.board.anchors[targetCol].x;
	                            gameState.board.foundations[sourceCol - 2][sourceRow].y = gameState.board.anchors[targetCol].y;
	                            gameState.board.foundations[sourceCol - 2][sourceRow].locked = true;
	                        } else if (targetCol > 5 && targetCol < 13) {
	                            // Foundation to tableau makes moveType 2, which calls
	                            // updateScore(0).
	                            if (sourceCol > 1 && sourceCol < 6) {
	                                moveType = 2;
	                            }
	                            
	                            // Position waste cards
	                            for (int i = 0; i < gameState.board.waste.length && gameState.board.waste[i].suit > -1; i++) {
	                                if (gameState.board.dealIndex >= i && gameState.board.dealIndex - 3 <= i) {
	                                    gameState.board.waste[i].x = gameState.board.anchors[1].x - 
	                                        (GameActivity.saveGame.rightHand ? 1 : -1) * 32 * cardScale * (gameState.board.dealIndex - i - 1);
	                                }
	                            }
	                            
	                            // Count the cards in the target column that are not face up
	                            int faceDownCount = 0;
	                            for (int i = 0; i < gameState.board.tableau[targetCol - 6].length; i++) {
	                                if (gameState.board.tableau[targetCol - 6][i].suit > -1 && 
	                                    !gameState.board.tableau[targetCol-6][i].faceUp) {
	                                    faceDownCount++;
	                                }
	                            }
	                            
	                            int foundationCount = gameState.board.foundationCount(sourceCol - 2);
	                            // The top foundation card is the one at foundationCount - 1.
	                            gameState.board.foundations[sourceCol - 2][foundationCount-1].x = gameState.board.anchors[targetCol].x;
	                            gameState.board.foundations[sourceCol - 2][foundationCount-1].y = ((targetRow) - 6.5f) * 46.0f * cardScale + 80 * cardScale -
	                                columnOffset - faceDownCount * 34.5f * cardScale;
	                            gameState.board.foundations[sourceCol - 2][foundationCount-1].locked = true;
	                        }
	                    }
	                } else if (sourceCol > 5 && sourceCol < 13) {
	                    if (targetCol > -1 && targetCol < 6) {
	                        // Position waste cards
	                        for (int i = 0; i < gameState.board.waste.length && gameState.board.waste[i].suit > -1; i++) {
	                            if (gameState.board.dealIndex >= i && gameState.board.dealIndex - 3 <= i) {
	                                gameState.board.waste[i].x = gameState.board.anchors[1].x - 
	                                    (GameActivity.saveGame.rightHand ? 1 : -1) * 32 * cardScale * (gameState.board.dealIndex - i - 1);
	                            }
	                        }
	                        
	                        gameState.board.tableau[sourceCol - 6][sourceRow].x = gameState.board.anchors[targetCol].x;
	                        gameState.board.tableau[sourceCol - 6][sourceRow].y = gameState.board.anchors[targetCol].y;
	                        gameState.board.tableau[sourceCol - 6][sourceRow].locked = true;
	                    } else if (targetCol > 5 && targetCol < 13) {
	                        // Check if we need to change move type
	                        if (targetCol > 5 && targetCol < 13 && sourceCol > 5 && sourceCol < 13) {
	                            // Between tableau columns, row 0 to row 0 counts as no move; for
	                            // deeper rows, equal values under the source and target also skip
	                            // the score update.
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
	                        for (int i = 0; i < gameState.board.waste.length && gameState.board.waste[i].suit > -1; i++) {
	                            if (gameState.board.dealIndex >= i && gameState.board.dealIndex - 3 <= i) {
	                                gameState.board.waste[i].x = gameState.board.anchors[1].x - 
	                                    (GameActivity.saveGame.rightHand ? 1 : -1) * 32 * cardScale * (gameState.board.dealIndex - i - 1);
	                            }
	                        }
	                        
	                        // Count the cards in the target column that are not face up
	                        int faceDownCount = 0;
	                        for (int i = 0; i < gameState.board.tableau[targetCol - 6].length; i++) {
	                            if (gameState.board.tableau[targetCol - 6][i].suit > -1 && 
	                                !gameState.board.tableau[targetCol-6][i].faceUp) {
	                                faceDownCount++;
	                            }
	                        }
	                        
	                        // Update tableau positions
	                        for (int i = sourceRow; i < 26; i++) {
	                            // Every card from sourceRow down moves with the run, keeping its
	                            // offset from sourceRow; the loop reads rows up to 25, so tableau
	                            // columns need at least 26 cells.
	                            if (gameState.board.tableau[sourceCol-6][i].suit > -1) {
	                                gameState.board.tableau[sourceCol-6][i].x = gameState.board.anchors[targetCol].x;
	                                gameState.board.tableau[sourceCol-6][i].y = ((targetRow + i - sourceRow) - 6.5f) * 46.0f * cardScale + 80 * cardScale -
	                                    columnOffset - faceDownCount * 34.5f * cardScale;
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
	        // historyIndex never drops below 0 here.
	        if (gameState.historyIndex < 0) gameState.historyIndex = 0;
	        gameState.board.ready = false;
	        // undoCount rises once per undo and scales the single-draw penalty, so the third undo
	        // costs -6.
	        gameState.undoCount++;
	        
	        // Score penalty when scoringMode is 0
	        if (gameState.scoringMode == 0) {
	            // Untimed games charge 2 points per full 10 seconds of timeLeft: 95.7 s is cast to
	            // 95, divided to 9, so -18.
	            if (!gameState.timedMatch) {
	                gameState.playerScore.addScore(((int)gameState.playerScore.timeLeft/10)*-2, gameState.scoringMode);
	            } else {
	                gameState.playerScore.addScore(gameState.undoCount * -2, gameState.scoringMode);
	            }
	        }
	        
	        // Record the replayed move
	        if (shouldRecordMove) {
	            // countMove(false) runs unless the undone move was one of the no-op cases above.
	            gameState.countMove(false);
	        }
	        
	        // Update score based on move type
	        if (moveType == 0) {
	            gameState.updateScore(1);
	        } else if (moveType == 2) {
	            gameState.updateScore(0);
	        }
	    }
	    
	    // undoing is cleared even when there was nothing to undo.
	    gameState.undoing = false;
	}
	/**
	 * Draw the start/restart game dialog
	 */
	public void drawRestartPrompt() {

        // The dialog is nine pieces: a 40 by 30 fill, four edge strips at ±152 vertically and ±202
        // horizontally, and one corner image mirrored with negative scales. Landscape lifts it by
        // 30 * screenScale, like the other dialogs.
        float menuY = isPortrait ? 0 : (-GameView.screenScale * 30);

        // 边框
        spriteBatch.begin(SolitaireAssets.uiTexture);
        spriteBatch.draw(0,                menuY,        40, 30, SolitaireAssets.dialogFill);   // 中
        spriteBatch.draw(0,                menuY - 152,  40, 1,  SolitaireAssets.dialogFill);   // 顶
        spriteBatch.draw(-202,             menuY,        1,  30, SolitaireAssets.dialogFill);   // 左
        spriteBatch.draw(0,                menuY + 152,  40, 1,  SolitaireAssets.dialogFill);   // 底
        spriteBatch.draw(202,              menuY,        1,  30, SolitaireAssets.dialogFill);   // 右
        spriteBatch.draw(-202,             menuY - 152,  1,  1,  SolitaireAssets.dialogCorner);  // 左上
        spriteBatch.draw(202,              menuY - 152, -1,  1,  SolitaireAssets.dialogCorner);  // 右上
        spriteBatch.draw(-202,             menuY + 152,  1, -1,  SolitaireAssets.dialogCorner);  // 左下
        spriteBatch.draw(202,              menuY + 152, -1, -1,  SolitaireAssets.dialogCorner);  // 右下

        // The toggleButton and optionButton slots are the dialog's two buttons.
        Button leftBtn = buttons.group.slots[buttons.toggleButton];
        // Each dialog button is a background plus an icon at the same position.
        spriteBatch.draw(leftBtn.x, leftBtn.y,0.75f, 0.75f, SolitaireAssets.dialogButtons[0]);
        spriteBatch.draw(leftBtn.x, leftBtn.y, 0.75f, 0.75f,SolitaireAssets.uiIcons[4]);

        Button rightBtn = buttons.group.slots[buttons.optionButton];
        spriteBatch.draw(rightBtn.x, rightBtn.y, 0.75f, 0.75f,SolitaireAssets.dialogButtons[1]);
        spriteBatch.draw(rightBtn.x, rightBtn.y, 0.75f, 0.75f,SolitaireAssets.uiIcons[3]);

        spriteBatch.end();
        
        textRenderer.drawText(0, menuY-65.5f, context.getResources().getString(R.string.startrestartgame), 0, 25);
    }

    /**
     * Reset the result panel animation
     */
    public void resetAnimation() {
        // 根据 roundResult 确定起始位置
        if (roundResult == 0) resultPanelX = -500;
        else if (roundResult == 1) resultPanelX = 500;
        else resultPanelX = 500;

        // 重置状态
        resultReady = false;
        // Callers run awardXp and set roundResult before this, because the start side above and
        // the bar fraction below read them.
        finalBounceDone = false;
        phaseTwo = false;
        anchorY = 0;
        // resultTime restarts here, so every phase in animate is timed from this call.
        resultTime = 0;

        // There are three panels of 16 particles each. Their origins sit at resultPanelX - 135,
        // resultPanelX - 45 and resultPanelX + 45.
        for (int i = 0; i < 3; i++) {
            // starScales is used as the draw scale and starTints as the grey tint in the result
            // panel, so each figure starts at scale 0.7 and tint 0.3.
            starScales[i] = 0.7f;
            starTints[i] = 0.3f;
            starBurstDone[i] = false;
            for (int j = 0; j < winSparkles[i].particles.length; j++) {
                winSparkles[i].particles[j].setOrigin(resultPanelX + (i - 1.5f) * 90, anchorY);
                winSparkles[i].particles[j].respawn();
            }
        }

        // progress is drawn as the horizontal scale of the result panel's bar, so a zero thresholdBefore would
        // make it infinite or NaN.
        progress = shownXp / thresholdBefore;
        // animate starts moving the panel on the next frame.
        animRunning = true;
    }

    // ------------------------------------------------------------------ //
    //  渲染
    // ------------------------------------------------------------------ //

    /**
     * Draws the result panel: banner, particles, rating, buttons and the status line.
     */
    public void drawResultPanel() {

        // Pushes the badge and bar group left by 20 * screenScale.
        float digitX = -20 * screenScale;

        GL10 gl = display.getGl();
        spriteBatch.begin(SolitaireAssets.uiTexture);
        gl.glColor4f(0.7f, 0.7f, 0.7f, 0.7f);
        // Dims the whole screen at 0.7 before the panel is drawn.
        spriteBatch.draw(0, 0, isPortrait ? 64 * screenScale : 80, isPortrait ? 80 : 64 * screenScale, SolitaireAssets.dimTile);

        // 背景
        if (finalBounceDone && roundResult == 0) {
        	// The rotating win background appears only after the third star settles, turned by
        	// animAngle * 30 degrees.
        	spriteBatch.draw(resultPanelX, isPortrait ? -250 : -220 * screenScale, cardScale* 1.7f, cardScale* 1.7f, animAngle*30, SolitaireAssets.backgroundArt);
        }
        spriteBatch.end();

        // 立绘
        gl.glColor4f(starTints[0], starTints[0], starTints[0], 1f);
        // Each figure is tinted by its starTints value: grey 0.3 until its star fires, full 1.0
        // after.
        spriteBatch.draw(resultPanelX - 200*screenScale, isPortrait ? -230 : (-220 * screenScale) + 20, starScales[0], starScales[0], SolitaireAssets.characterArt);
        spriteBatch.end();

        gl.glColor4f(starTints[1], starTints[1], starTints[1], 1f);
        spriteBatch.draw(resultPanelX, isPortrait ? -250 : (-220 * screenScale), starScales[1], starScales[1], SolitaireAssets.characterArt);
        spriteBatch.end();

        gl.glColor4f(starTints[2], starTints[2], starTints[2], 1f);
        spriteBatch.draw(resultPanelX + 220*screenScale, isPortrait ? -230 : (-200 * screenScale) + 20, starScales[2], starScales[2], SolitaireAssets.characterArt);
        spriteBatch.end();

        // 粒子特效
        spriteBatch.begin(SolitaireAssets.cardsTexture); 
        for (int i = 0; i < 3; i++) {
            // Star bursts are drawn only while their emitter is active, all turning with
            // animAngle.
            if (starBursts[i].active) {
                for (int j = 0; j < starBursts[i].particles.length; j++) {
                    float curPosX = starBursts[i].particles[j].posX;
                    float curPosY = starBursts[i].particles[j].posY;
                    float curAlpha = starBursts[i].particles[j].alpha;
                    float curAngle = animAngle * 180f;
                    float curScale = starBursts[i].particles[j].scale;
                    display.getGl().glColor4f(curAlpha, curAlpha, curAlpha, curAlpha);
                    spriteBatch.draw(curPosX, curPosY, curScale, curScale, curAngle, SolitaireAssets.sparkleA);
                    spriteBatch.end();
                }
            }
        }

        // Win sparkles are drawn on every frame of a win, each with its own spin.
        if (roundResult == 0) {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < winSparkles[i].particles.length; j++) {
                    float curPosX = winSparkles[i].particles[j].posX;
                    float curPosY = winSparkles[i].particles[j].posY;
                    float curAlpha = winSparkles[i].particles[j].alpha;
                    float curAngle = winSparkles[i].particles[j].spin * 180f;
                    float curScale = winSparkles[i].particles[j].scale;
                    display.getGl().glColor4f(curAlpha, curAlpha, curAlpha, curAlpha);
                    spriteBatch.draw(curPosX, curPosY, curScale, curScale, curAngle, SolitaireAssets.sparkleB);
                    spriteBatch.end();
                }
            }
        }

        // 对话框面板
        spriteBatch.begin(SolitaireAssets.uiTexture);
        gl.glColor4f(1, 1, 1, 1);

        if (roundResult == 0) {
            // Banner art by outcome: wide for a win, alternate wide for a loss, narrow for a draw.
            spriteBatch.draw(resultPanelX, anchorY, 0.9f * scale, 0.9f * (1f / scale), SolitaireAssets.bannerWide);
        } else if (roundResult == 1){
            spriteBatch.draw(resultPanelX, anchorY, 0.9f * scale, 0.9f * (1f / scale), SolitaireAssets.bannerWideAlt);
        } else if (roundResult == 2) {
            spriteBatch.draw(resultPanelX, anchorY, 0.9f * scale, 0.9f * (1f / scale), SolitaireAssets.bannerNarrow);
        }

        // Buttons and the experience bar wait for resultReady, 2 s in.
        if (resultReady) {
            Button leftBtn = buttons.group.slots[buttons.replayButton];
            spriteBatch.draw(leftBtn.x, leftBtn.y,0.8f, 0.8f, SolitaireAssets.dialogButtons[1]);
            spriteBatch.draw(leftBtn.x, leftBtn.y, 0.8f, 0.8f,SolitaireAssets.uiIcons[3]);
            Button rightBtn = buttons.group.slots[buttons.dealButton];
            spriteBatch.draw(rightBtn.x, rightBtn.y, 0.8f, 0.8f,SolitaireAssets.dialogButtons[0]);
            spriteBatch.draw(rightBtn.x, rightBtn.y, 0.8f, 0.8f,SolitaireAssets.uiIcons[4]);

            spriteBatch.draw(-gameState.playerScore.badges[2].centerX + 5 + digitX, gameState.playerScore.badges[2].rowY, 1.0f, 1.0f, SolitaireAssets.menuButton);

            // The bar fill is drawn at progress of its width, 0 to 1.
            spriteBatch.drawPartial(-gameState.playerScore.badges[2].centerX + 5 - 46 + digitX, gameState.playerScore.badges[2].rowY, 1.0f, 1.0f, progress, 1, SolitaireAssets.menuButtonAlt);
        }

        spriteBatch.end();

        if (resultReady) {
        	spriteBatch.begin(SolitaireAssets.rankTexture);


            int totalScore = GameActivity.saveGame.getPlayerLevel();
            if (totalScore > 1499) totalScore = 1499;
            // Same tier formula as the profile badge: level 260 gives tier 0 and offset 60, so
            // suitSymbols[2].
            int color = totalScore % 100;
            int suitType = totalScore / 500;
            if (suitType > 2) suitType = 2;

            float digitScale = gameState.playerScore.badges[2].scale;
            spriteBatch.draw(gameState.playerScore.badges[2].centerX + digitX, gameState.playerScore.badges[2].rowY, digitScale, digitScale, SolitaireAssets.suitSymbols[suitType * 4 + color / 25]);

            // This needs ratingBand between 0 and 9 so the index stays inside the tier's block of
            // ten rank numbers.
            spriteBatch.draw(gameState.playerScore.badges[2].centerX + digitX, gameState.playerScore.badges[2].rowY - 12 * digitScale, digitScale, digitScale, SolitaireAssets.rankNumbers[suitType * 10 + gameState.playerScore.ratingBand]);

            for (int i = 0; i < 5; i++) {
                if (gameState.playerScore.badges[2].cards[i].visible) {
                    float partX = gameState.playerScore.badges[2].cards[i].x;
                    float partY = gameState.playerScore.badges[2].cards[i].rowY;
                    float partScale = gameState.playerScore.badges[2].cards[i].size;
                    spriteBatch.draw(partX + digitX, partY, partScale, partScale, SolitaireAssets.rankSmall[suitType]);
                }
            }

            spriteBatch.end();

            textRenderer.drawText(-gameState.playerScore.badges[2].centerX + 5 + digitX, gameState.playerScore.badges[2].rowY - 30, xpText, 0, 15);
            textRenderer.drawText(-gameState.playerScore.badges[2].centerX + 5 + digitX, gameState.playerScore.badges[2].rowY - 30 - 25, ratingText, 0, 12);

            // Mode 3 labels the buttons for a solo result and shows the level and experience; mode
            // 4 labels them for a versus result and shows the rating change.
            if (gameMode == 3) {
                textBuffer.setLength(0);
                textBuffer.append("Lv. ");
                textBuffer.append(shownLevel);
                textRenderer.drawText(-gameState.playerScore.badges[2].centerX + 5 + digitX, gameState.playerScore.badges[2].rowY, textBuffer.toString(), 0, 18);
                textRenderer.drawText(-gameState.playerScore.badges[2].centerX + 5 + digitX,gameState.playerScore.badges[2].rowY + 30, context.getResources().getString(R.string.strExp), 0, 15);

                Button restartButton = buttons.group.slots[buttons.replayButton];
                textRenderer.drawText(restartButton.x, restartButton.y + 70, context.getResources().getString(R.string.strComplete), 0, 20);

                Button rematchButton = buttons.group.slots[buttons.dealButton];
                textRenderer.drawText(rematchButton.x, rematchButton.y + 70, context.getResources().getString(R.string.strNewGame), 0, 20);
            } else if (gameMode == 4) {
                // The rating change is green for a win and red for a loss; a draw keeps the white
                // set earlier.
                if (roundResult == 0) gl.glColor4f(0.05f, 0.9f, 0.05f, 1);
                else if (roundResult == 1) gl.glColor4f(0.9f, 0.1f, 0.1f, 1);

                textRenderer.drawText(-gameState.playerScore.badges[2].centerX + 5 + digitX, gameState.playerScore.badges[2].rowY, ratingText, 0, 18);

                gl.glColor4f(1, 1, 1, 1);
                textRenderer.drawText(-gameState.playerScore.badges[2].centerX + 5 + digitX, gameState.playerScore.badges[2].rowY + 30, context.getResources().getString(R.string.strRating), 0, 15);

                Button restartButton = buttons.group.slots[buttons.replayButton];
                textRenderer.drawText(restartButton.x, restartButton.y + 70, context.getResources().getString(R.string.strExit), 0, 20);

                Button rematchButton = buttons.group.slots[buttons.dealButton];
                textRenderer.drawText(rematchButton.x, rematchButton.y + 70, context.getResources().getString(R.string.strRematch), 0, 20);
            }
        }
        // A negative clock is clamped to 0 before indexing timeDigits.
        float timeRemaining = gameState.playerScore.timeLeft;
        if(timeRemaining < 0f) timeRemaining = 0f;
        int minutes = (int) ((timeRemaining%3600f)/60f);
        int seconds = (int) (timeRemaining%60f);
        if(minutes >= 60) minutes = 0;
        // The header readout here is drawn only in portrait.
        if (isPortrait) {
            if (gameState.timedMatch == false) {
                if (gameMode != 8) {
                	// The line follows the waste stack offset. Unless rightHand is set, that offset is
                	// reversed and scaled by 1.1.
                	float f = gameState.headerBar.offset * (GameActivity.saveGame.rightHand == false ? -1.1f : 1);
                    textRenderer.drawText(gameState.headerBar.base.x - 19 + f + (isPortrait ? 0 : 10), isPortrait ? gameState.headerBar.topY : (-gameState.toolbar.topY) - 57, timeDigits[minutes], 0, 20);

                    textRenderer.drawText(gameState.headerBar.base.x + f + (isPortrait ? 0 : 10), isPortrait ? gameState.headerBar.topY : (-gameState.toolbar.topY) - 57, ":", 0, 20);

                    textRenderer.drawText(gameState.headerBar.base.x + 18 + f + (isPortrait ? 0 : 10), isPortrait ? gameState.headerBar.topY : (-gameState.toolbar.topY) - 57, timeDigits[seconds], 0, 20);

                    textRenderer.drawText((isPortrait ? 140 * screenScale : 70) + f, isPortrait ? gameState.headerBar.topY : (-gameState.toolbar.topY) - 57, context.getResources().getString(R.string.strMove), 1, 20);

                    textRenderer.drawText((isPortrait ? 290 * screenScale : 190) + f, isPortrait ? gameState.headerBar.topY : (-gameState.toolbar.topY) - 57, gameState.moveCountText, 2, 20);

                    textRenderer.drawText((isPortrait ? -300 * screenScale : -170) + f, isPortrait ? gameState.headerBar.topY : (-gameState.toolbar.topY) - 57, context.getResources().getString(R.string.strScore), 1, 20);

                    textRenderer.drawText((isPortrait ? -140 * screenScale : -50) + f, isPortrait ? gameState.headerBar.topY : (-gameState.toolbar.topY) - 57, gameState.playerScore.scoreText, 2, 20);
                } else if (gameMode == 8) {
                	float f = gameState.headerBar.offset * (GameActivity.saveGame.rightHand == false ? -1.1f : 1);
                    textRenderer.drawText(f, isPortrait ? gameState.headerBar.topY : (-gameState.toolbar.topY) - 57, "Tutorial", 0, 20);
                }
            } else {
            	// Timed matches draw the clock and moves but no score label.
            	float y = gameState.playerScore.badges[0].rowY + 50;
            	float f = (isPortrait ? 0 : (GameActivity.saveGame.rightHand ? 50 : -50)) - (isPortrait ? 0 : 80);
                textRenderer.drawText(gameState.headerBar.base.x - 19 + f + (isPortrait ? 0 : 10), isPortrait ? gameState.headerBar.topY : y, timeDigits[minutes], 0, 20);
                textRenderer.drawText(gameState.headerBar.base.x + f + (isPortrait ? 0 : 10), isPortrait ? gameState.headerBar.topY : y, ":", 0, 20);
                textRenderer.drawText(gameState.headerBar.base.x + 18 + f + (isPortrait ? 0 : 10), isPortrait ? gameState.headerBar.topY : y, timeDigits[seconds], 0, 20);
                textRenderer.drawText((isPortrait ? 140 * screenScale : 70) + f, isPortrait ? gameState.headerBar.topY : y, context.getResources().getString(R.string.strMove), 1, 20);

                textRenderer.drawText((isPortrait ? 290 * screenScale : 190) + f, isPortrait ? gameState.headerBar.topY : y, gameState.moveCountText, 2, 20);
            }
        }
    }
	



	public float lastMessageTime;

	public float matchClock;

	public float bounceOffset;

	/**
	 * Stars earned for the round, 0 to 3, from computeStarCount; it also limits how many stars
	 * bounce and how many can be tapped.
	 */
	private int starCount;

	public float cardScale2;

	public boolean swipeActive;

	public int menuState;

	public boolean menuVisible;

	public int selectedIndex;

	public boolean showHint;

	public boolean gameOverShown;

	/**
	 * Hit-tests the 13 board slots: 0 and 1 are the stock and waste, 2 to 5 map to
	 * foundations[0..3], and 6 to 12 are the tableau. It returns the picked row only for a tableau
	 * column. Slots 0 to 5 call onTouch and still return -1, and a miss returns -1 without
	 * picking.
	 */
	public int pickCardAt(float touchX, float touchY) {

		// Half extents of a slot's hit box: with cardScale 1, about 50.5 units across and 65.6
		// units up and down from the anchor.
		float pileRegionWidth = 87f * cardScale * 1.16f / 2;
		float pileRegionHeight = 125f * cardScale * 1.05f / 2;

		int row = -1;

		for (int slot = 0; slot < gameState.board.anchors.length; slot++) {
			if (slot < 6) {
				if (touchX >= gameState.board.anchors[slot].x
						- pileRegionWidth
						&& touchX <= gameState.board.anchors[slot].x
								+ pileRegionWidth
						&& touchY >= gameState.board.anchors[slot].y
								- pileRegionHeight
						&& touchY <= gameState.board.anchors[slot].y
								+ pileRegionHeight) {

					// The stock only responds once historyIndex is above -1, so not after
					// completeDeal clears it.
					if (slot == 0 && gameState.historyIndex > -1) {
						gameState.onTouch(slot, 0, 0);
						return row;
					}
					if (slot == 1) {
						// The waste responds only when its top card, at dealIndex - 1, exists.
						if (gameState.board.dealIndex - 1 > -1
								&& gameState.board.waste
										[gameState.board.dealIndex - 1].suit > -1) {
							gameState.originX = touchX;
							gameState.originY = touchY;
							gameState.onTouch(slot, 0, 0);
							return row;
						}

					}
					if (slot > 1 && slot < 6) {
						// A foundation responds only when its first cell holds a card.
						if (gameState.board.
								foundations[slot - 2][0].suit > -1) {
							gameState.originX = touchX;
							gameState.originY = touchY;
							gameState.onTouch(slot, 0, 0);
							return row;
						}
					}

				}
			} else if (touchX >= gameState.board.anchors[slot].x
					- pileRegionWidth
					&& touchX <= gameState.board.anchors[slot].x
							+ pileRegionWidth
					&& touchY >= gameState.board.anchors[slot].y
							- pileRegionHeight
					&& (isPortrait ? touchY <= 400
							: touchY <= 320 * screenScale
									- (gameState.toolbar.collapsed ? 0
											: 74.549995f))
					&& slot > 5) {

				// indices 6 to 12 are the tableau columns
				int pileCardCount = gameState.board
						.tableauCount(slot - 6);

				// Tableau columns accept touches from the anchor's top edge down to y 400 in
				// portrait, or to 320 * screenScale, less 74.55 while the toolbar is expanded, in
				// landscape.
				int faceDownCount = gameState.board
						.hiddenTableauCount(slot - 6);

				int faceUpCardCount = pileCardCount - faceDownCount;

				if (pileCardCount > 0) {
					// dragBoundTop steps 11.5 units per hidden card; dragBoundBottom uses the
					// 46-unit face-up step minus 34.5 per hidden card, the same rule replayMoves
					// uses.
					float dragBoundTop = ((faceDownCount + 1) - 6.5f)
							* 11.5f * cardScale + 5.75f
							* cardScale - offsetY;

					float dragBoundBottom = (pileCardCount - 6.5f)
							* 46f * cardScale + 23f
							* cardScale - columnOffset
							- faceDownCount * 34.5f * cardScale;

					// adjustedTouchY is the middle of the face-up span.
					float adjustedTouchY = dragBoundTop
							+ Math.abs(dragBoundTop
									- dragBoundBottom) / 2;

					if (!(touchY <= dragBoundTop)) {
						if (touchY <= dragBoundBottom) {

							// Rows are counted from the middle: a touch at the midpoint of three
							// face-up cards gives 0 + 1.5, truncated to 1, the middle card. The
							// result is clamped to the run.
							int faceUpIndex = (int) ((touchY - adjustedTouchY)
									/ 46f / cardScale + 0.5f * faceUpCardCount);
							if (faceUpIndex < 0)
								faceUpIndex = 0;
							if (faceUpIndex > faceUpCardCount - 1)
								faceUpIndex = faceUpCardCount - 1;
							// row counts from the bottom of the whole column, so the face-down
							// cards are added back before onTouch receives it.
							row = faceUpIndex + faceDownCount;

						} else if (touchY <= (pileCardCount - 6.5f)
								* 46f
								* cardScale
								+ 23f
								* cardScale
								+ 80f
								* cardScale
								- columnOffset
								- faceDownCount * 34.5f * cardScale) {
							// Below the run but within 80 * cardScale of its end picks the last
							// card, whose full face extends past the run's band.
							row = faceUpCardCount - 1
									+ faceDownCount;
						}
						// A picked row stores the touch as the drag origin before onTouch picks
						// the cards up.
						if (row > -1) {
							gameState.originX = touchX;
							gameState.originY = touchY;
							gameState.onTouch(slot, row,
									0);
							return row;
						}
					}
				}
			}
		}

		return row;
	}

	@Override
	public void dispose() {

	}

	@Override
	public void render(float dt) {

		// Per-frame entry. frameDelta is capped at 0.019 s so one slow frame cannot jump
		// animations or timers forward by much; elapsedTime still adds the full dt, so blink and
		// intro timers stay on wall time.
		frameDelta = dt;

		final float FRAME_CAP = 0.019f;
		if (frameDelta > FRAME_CAP) {
			frameDelta = FRAME_CAP;
		}

		elapsedTime += dt;

		GL10 gl = display.getGl();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		// The clear color is set after the clear, so it applies from the next frame's clear.
		gl.glClearColor(0, 0, 0, 1);

		// Each mode has an update and a draw step: 0 loads, 1 and 2 play solo and versus, 3 and 4
		// show results, 5 profile, 6 settings, 7 statistics, 8 tutorial.
		switch (gameMode) {
		case 0:
			advanceIntro();
			drawTitle();
			break;
		case 1:
		case 2:
			dispatchButtonEvents();
			drawBoard();
			break;
		case 3:
			tick();
			drawFrame();
			break;
		case 4:
			updateFrame();
			drawStatusMessage();
			break;
		case 5:
			updateSwipe();
			drawPlayerPanel();
			break;
		case 6:
			update();
			drawSettingsScreen();
			break;
		case 7:
			updateStatsScreen();
			drawStatsScreen();
			break;
		case 8:
			updateTutorial();
			drawTutorial();
			break;
		}

		// The toast is updated and drawn over every mode.
		if (toast.alive) {
			updateToast();
			drawToast();
		}

		// While historyIndex is below 0, as after completeDeal, bounceTimer rises at 3 per second
		// to 1, then falls at 1 per second to 0, pulsing the overlay on the toolbar's game button.
		if (gameState.historyIndex < 0) {
			if (!bounceUp) {
				bounceTimer += frameDelta * 3.0f;
				if (bounceTimer >= 1.0f) {
					bounceUp = true;
				}
			} else {
				bounceTimer -= frameDelta;

				if (bounceTimer <= 0f) {
					bounceUp = false;

				}
			}
		}
		// The game clock only advances while gameState runs it; in a live timed match each tick
		// also takes one queued opponent score and checks for time up.
		if (gameState.clockRunning) {

			gameState.advanceClock(frameDelta, gameMode);

			if (matchState >= 2 && matchState <= 5) {
				if (gameState.timedMatch) {
					drainEvents();
					checkTimeUp();
				}
			}
		}

		if (matchState >= 2 && matchState <= 5) {
			if (GameFlags.aiMatch) {

				// Slow phase: animAngle counts up to 1 + aiStepPause before each step.
				timeSincePlayerScored += frameDelta;

				// In the slow phase the score steps by 5, 10 or 15 after a pause of 1 + step pause
				// seconds. A higher rating() gives shorter pauses: 1 + [0,3) above 9000, 3 + [0,6)
				// at or below 8500.
				if (gameState.opponentScore.score < aiSlowPhaseScore) {
					if (animAngle < 1 + aiStepPause) {
						animAngle += frameDelta;
					} else {
						animAngle = 0;
						// Example: rating 8000 gives a base of 3 and nextInt(6), so a pause of 3
						// to 8 and a wait of 4 to 9 seconds in all.
						int val = GameActivity.rng
								.nextInt(GameActivity.saveGame.getRating() / 10 > 900 ? 3
										: 6);
						aiStepPause = (GameActivity.saveGame.getRating() / 10 > 850 ? 1
										: 3) + val;
						aiScore += GameActivity.rng.nextInt(3) * 5 + 5;

						setOpponentScore(aiScore);

					}

				} else {
					// From the end of the slow phase up to 885 the score steps every 0.15 s.
					if (gameState.opponentScore.score <= 885) {

						if (animAngle < 0.15f) {
							animAngle += frameDelta;
						} else {
							animAngle = 0;

							aiScore += (GameActivity.rng.nextInt(3) * 5 + 5);

							setOpponentScore(aiScore);
							// Once the AI passes 870 it finishes: outside mode 4 it adds the same
							// time bonus a player win earns, and the round is scored from the
							// player's side.
							if (gameState.opponentScore.score > 870) {

								if (matchState >= 2 && matchState <= 5) {
									if (gameState.timedMatch) {

										if (gameMode != 4) {

											// With 140 seconds played (timeLeft 160) the bonus is
											// 5000.
											gameState.opponentScore.score += (int) (700000.0f / (300.0f - gameState.playerScore.timeLeft));

											gameState.opponentScore.scoreText = String
													.valueOf(gameState.opponentScore.score);

											// scoreRound(2) is passed when this score is at least
											// playerScore.score, otherwise scoreRound(0).
											int winRank = gameState.opponentScore.score < gameState.playerScore.score ? 1
													: 0;
											animAngle = 0;

											scoreRound(winRank == 0 ? 2 : 0);

										}

									}
								}
							}
						}
					}
				}

			}

		}

		// The matchmaking time grows by the capped frame time while matchmaking is active.
		// Nothing here resets it.
		if (matchmakingActive) {
			matchmakingTime += frameDelta;

		}

	}

	/**
	 * Banner i starts once value - ratio passes 0.4, 0.8 or 1.2, and only for i below starCount.
	 * It fades in at 1.9 per second until past 0.95, then plays the sound, starts its star
	 * animator and is marked done. After that it fades back and settles at 0.80.
	 */
	public void updateBannerBounce(float dt, float value, float ratio) {

		for (int i = 0; i < 3; i++) {
			if (i < starCount) {
				// animate passes resultTime and 0.4, so the stars start at 0.8, 1.2 and 1.6 s at
				// the earliest.
				if (value - ratio > (0.4f * (i + 1))) {

					if (starBurstDone[i]) {
						if (starScales[i] <= 0.80f) {
							starScales[i] = 0.80f;
							if (i == 2) {
								// Only the third star sets finalBounceDone, so with fewer than
								// three stars the win background never shows.
								finalBounceDone = true;
							}
						} else {
							starScales[i] -= dt * 1.90f;
						}
					} else {

						if (starScales[i] <= 0.95f) {
							starScales[i] += dt * 1.9f;
						} else {
							float bannerX = 0;
							float bannerY = 0;
							switch (i) {
							case 0:
								bannerX = resultPanelX - 200f * screenScale;
								bannerY = isPortrait ? -230f
										: screenScale * -220f + 20f;
								break;
							case 1:
								bannerX = resultPanelX;
								bannerY = isPortrait ? -250f
										: screenScale * -220f;
								break;
							case 2:
								bannerX = 220f * screenScale + resultPanelX;
								bannerY = isPortrait ? -230f
										: -200f * screenScale + 20f;
								break;
							}

							if (GameActivity.saveGame.effectSound) {
								SolitaireAssets.starSound.play(0.5f);
							}

							// The burst sits on this star's figure, at the positions
							// drawResultPanel uses.
							starBursts[i].burst(bannerX, bannerY);
							starTints[i] = 1.0f;
							starBurstDone[i] = true;
						}

					}

				}

			}

		}

	}

	/**
	 * Settings list hit test, called with pressed true on a press inside the list and false on a
	 * release without drag. A press marks the item under the finger, a release on a marked item
	 * runs onMenuCommand(i), and every release clears all marks. Items 7, 11, 14, 18 and 21 never
	 * respond.
	 */
	public void handleLayoutTouch(float touchX, float touchY, boolean pressed) {

		// each entry starts from the narrow hit width; the wide entries below widen it
		float buttonHalfWidth = 40f;
		float layoutOffsetY = optionsMenu.topOffset - optionsMenu.scroll;
		float buttonOffsetY = 0.0f;

		for (int i = 0; i < optionsMenu.itemCount; i++) {

			buttonOffsetY = optionsMenu.items[i].y + layoutOffsetY;

			float buttonX = optionsMenu.items[i].x;
			float buttonY = buttonOffsetY;

			float buttonHalfHeight = 32f;
			buttonHalfWidth = 40f;

			if (!(i == 7 || i == 11 || i == 14 || i == 18 || i == 21)) {

				if (i == 0 || i == 4 || i == 15 || i == 16 || i == 17
						|| i == 19 || i == 20 || i == 22 || i == 23) {
					buttonHalfWidth = isPortrait ? 460f * screenScale
							: 600f;

				}

				// The hit box reaches from 10 units right of the item's x to halfWidth + 10 to its
				// left: 50 units for narrow entries, and 460 * screenScale or 600 for the wide
				// ones.
				if (touchX >= buttonX - buttonHalfWidth - 10
						&& touchX <= buttonX + 10
						&& touchY >= buttonY - buttonHalfHeight
						&& touchY <= buttonY + buttonHalfHeight)
					if (pressed) {
						optionsMenu.items[i].hidden = true;
					} else if (optionsMenu.items[i].hidden) {
						onMenuCommand(i);
					}

			}
			if (!pressed) {
				optionsMenu.items[i].hidden = false;
			}

		}

	}

	/**
	 * Once the score reaches 885 it only moves upward, so a late smaller score cannot pull
	 * it back.
	 */
	public void setOpponentScore(short score) {

		// Example: at 890, a late 880 is ignored and 900 is taken; below 885 any value is taken,
		// even a lower one.
		if (gameState.opponentScore.score < 885
				|| gameState.opponentScore.score <= score) {
			gameState.opponentScore.score = score;
			textBuffer.setLength(0);
			textBuffer.append(gameState.opponentScore.score);
			gameState.opponentScore.scoreText = textBuffer.toString();
			gameState.opponentScore.sparks.start();
		}
	}

	/**
	 * action 0 is a win, 1 a loss and 2 an abandon. streak is positive for a run of wins,
	 * negative for a run of losses and 0 after an abandon.
	 */
	public void updateStats(int index, int action) {
		// Slots: 0 and 1 standard, 2 and 3 versus, 4 and 5 and 6 and 7 by scoring mode, the odd
		// slot of each pair for draw three.
		switch (action) {
		case 0:

			GameActivity.saveGame.statistics[index].wins++;

			if (GameActivity.saveGame.statistics[index].streak < 0) {
				GameActivity.saveGame.statistics[index].streak = 1;
			} else {
				GameActivity.saveGame.statistics[index].streak++;
			}

			if (GameActivity.saveGame.statistics[index].streak > GameActivity.saveGame.statistics[index].bestStreak) {
				GameActivity.saveGame.statistics[index].bestStreak = GameActivity.saveGame.statistics[index].streak;

			}

			// totalMoves sums the player's scores and moves keeps the best one; totalScore sums
			// move counts.
			GameActivity.saveGame.statistics[index].totalMoves += gameState.playerScore.score;
			// The success percentage is successes / attempts * 100, truncated before it is added.
			GameActivity.saveGame.statistics[index].unusedTimestamp += (long) (int) ((float) gameState.successes / gameState.attempts * 100);

			float timeValue = gameState.playerScore.timeLeft;

			// Versus slots 2 and 3 store elapsed time, 300 - timeLeft, since that clock counts
			// down.
			if (index > 1 && index < 4) {
				timeValue = 300f - timeValue;
			}

			GameActivity.saveGame.statistics[index].totalTime += timeValue;
			GameActivity.saveGame.statistics[index].unusedCounter += gameState.undoCount;
			GameActivity.saveGame.statistics[index].totalScore += gameState.moveCount;

			// A bestMoves or bestTime of 0 or less means unset, so the first win stores its
			// value directly.
			if (GameActivity.saveGame.statistics[index].bestMoves > 0) {
				if (GameActivity.saveGame.statistics[index].bestMoves > gameState.moveCount) {
					GameActivity.saveGame.statistics[index].bestMoves = gameState.moveCount;
				}
			} else
				GameActivity.saveGame.statistics[index].bestMoves = gameState.moveCount;

			if (GameActivity.saveGame.statistics[index].bestTime > 0) {
				if (GameActivity.saveGame.statistics[index].bestTime > timeValue) {
					GameActivity.saveGame.statistics[index].bestTime = timeValue;
				}
			} else
				GameActivity.saveGame.statistics[index].bestTime = timeValue;

			if (gameState.playerScore.score >
					GameActivity.saveGame.statistics[index].moves) {
				GameActivity.saveGame.statistics[index].moves =
					gameState.playerScore.score;
			}

			break;
		case 1:
			GameActivity.saveGame.statistics[index].losses++;
			// A loss after a win run restarts at -1; after losses it grows more negative, so -2
			// becomes -3.
			if (GameActivity.saveGame.statistics[index].streak > 0)
				GameActivity.saveGame.statistics[index].streak = -1;
			else
				GameActivity.saveGame.statistics[index].streak--;
			break;
		case 2:
			GameActivity.saveGame.statistics[index].deals++;

			GameActivity.saveGame.statistics[index].streak = 0;
			break;
		}
	}

	// Cumulative Vegas keeps the score of the game that ends as the running total of the next.
	private void carryVegasTotal() {
		if (gameState.scoringMode == 2) {
			if (gameState.drawThree) {
				GameActivity.saveGame.lasVegasThreeCardScore = gameState.playerScore.score;
			} else {
				GameActivity.saveGame.lasVegasOneCardScore = gameState.playerScore.score;
			}
		}
	}

	/**
	 * Abandons the current game and deals a new one of dealType: countLoss records the old game as
	 * a loss, Vegas totals carry over, and the board returns to mode 1. Every call draws
	 * fallbackSeed from rng, dealType 0 with scoring mode 0 draws again for seed, and dealType 1
	 * or more draws yet another table seed for the deal itself.
	 */
	public void restartGame(int dealType, boolean countLoss) {
		if (countLoss) {
			// Maps scoringMode and drawThree (draw three) to a stats slot: type 0 gives 0 or 1, type 1 gives 4 or
			// 5, type 2 gives 6 or 7. Any other type falls back to 0.
			updateStats(gameState.scoringMode == 0 ? !gameState.drawThree ? 0 : 1
					: gameState.scoringMode == 1 ? !gameState.drawThree ? 4 : 5
					: gameState.scoringMode == 2 ? !gameState.drawThree ? 6 : 7
					: 0, 1);
			refreshHud();
		}
		carryVegasTotal();
		gameState.dealType = dealType;
		int fallbackSeed = !GameActivity.saveGame.threeCard ? randomDrawOneSeed()
				: randomDrawThreeSeed();
		// For scoring mode 0 with dealType 0, nextInt(10) > 7 (8 or 9, so 2 in 10) gives a raw seed in
		// [0, 100000000). Otherwise the seed comes from the draw-one or draw-three deal table,
		// chosen by threeCard.
		int seed = gameState.scoringMode < 1 && dealType == 0
				? GameActivity.rng.nextInt(10) > 7 ? GameActivity.rng.nextInt(100000000)
						: !GameActivity.saveGame.threeCard ? randomDrawOneSeed()
								: randomDrawThreeSeed()
				: fallbackSeed;
		// dealType 1 or more ignores seed and takes a fresh pick from the table chosen by
		// threeCard.
		dealGame(false, dealType >= 1
				? !GameActivity.saveGame.threeCard ? randomDrawOneSeed()
						: randomDrawThreeSeed()
				: seed, true);
		setGameState(1);
	}

	/**
	 * Routes the view's touches to onTouch below.
	 */
	public void attachTouchListener(View view) {
		view.setOnTouchListener(this);
	}

	/**
	 * Opens or closes the auto-complete prompt by swapping the main slot for the yes and no slots;
	 * drawBoard shows the dialog while animating is set.
	 */
	public void toggleAutoCompletePrompt() {
		animating = !animating;
		if (animating) {
			buttons.group.hide(buttons.index);
			buttons.group.show(buttons.yesButton);
			buttons.group.show(buttons.noButton);
		} else {
			buttons.group.hide(buttons.yesButton);
			buttons.group.hide(buttons.noButton);
			buttons.group.show(buttons.index);
		}
	}

	/**
	 * Unlike the other toggles this plays a click on both open and close, and it shows three
	 * slots: yes, no and the featured-app tile.
	 */
	public void toggleQuitPrompt() {
		if (GameActivity.saveGame.effectSound)
			SolitaireAssets.clickSound.play(0.35f);
		quitPromptOpen = !quitPromptOpen;
		if (quitPromptOpen) {
			buttons.group.hide(buttons.index);
			buttons.group.show(buttons.autoYesButton);
			buttons.group.show(buttons.autoNoButton);
			buttons.group.show(buttons.autoAlwaysButton);
		} else {
			buttons.group.hide(buttons.autoYesButton);
			buttons.group.hide(buttons.autoNoButton);
			buttons.group.hide(buttons.autoAlwaysButton);
			buttons.group.show(buttons.index);
		}
	}

	/**
	 * Outside a timed match no slots change, because handleTouch hit-tests the untimed menu
	 * entries by position.
	 */
	public void toggleGameMenu() {
		gameMenuOpen = !gameMenuOpen;
		// Opening outside a timed match only flips the flag and leaves the buttons alone. Closing
		// always restores the menu button.
		if (gameMenuOpen) {
			if (gameState.timedMatch) {
				buttons.group.hide(buttons.index);
				buttons.group.show(buttons.giveUpButton);
				buttons.group.show(buttons.keepGoingButton);
			}
		} else {

			buttons.group.hide(buttons.giveUpButton);
			buttons.group.hide(buttons.keepGoingButton);
			buttons.group.show(buttons.index);
		}
	}

	/**
	 * Same nine-piece frame as the restart prompt, over the endYesButton and endNoButton slots.
	 */
	public void drawEndGameDialog() {

		float startY = isPortrait ? 0 : -30 * screenScale;

		spriteBatch.begin(SolitaireAssets.uiTexture);
		spriteBatch.draw(0, startY, 40f, 30f, SolitaireAssets.dialogFill);
		spriteBatch.draw(0, startY - 152f, 40f, 1f, SolitaireAssets.dialogFill);
		spriteBatch.draw(-202f, startY, 1f, 30f, SolitaireAssets.dialogFill);
		spriteBatch.draw(0, startY + 152f, 40f, 1f, SolitaireAssets.dialogFill);
		spriteBatch.draw(202f, startY, 1f, 30f, SolitaireAssets.dialogFill);

		spriteBatch.draw(-202f, startY - 152f, 1f, 1f, SolitaireAssets.dialogCorner);
		spriteBatch.draw(202f, startY - 152f, -1f, 1f, SolitaireAssets.dialogCorner);
		spriteBatch.draw(-202f, startY + 152f, 1f, -1f, SolitaireAssets.dialogCorner);
		spriteBatch.draw(202f, startY + 152f, -1f, -1f, SolitaireAssets.dialogCorner);

		Button btn = buttons.group.slots[buttons.endYesButton];
		spriteBatch.draw(btn.x, btn.y, 0.75f, 0.75f,
				SolitaireAssets.dialogButtons[0]);
		spriteBatch.draw(btn.x, btn.y, 0.75f, 0.75f,
				SolitaireAssets.uiIcons[4]);

		btn = buttons.group.slots[buttons.endNoButton];
		spriteBatch.draw(btn.x, btn.y, 0.75f, 0.75f,
				SolitaireAssets.dialogButtons[1]);
		spriteBatch.draw(btn.x, btn.y, 0.75f, 0.75f,
				SolitaireAssets.uiIcons[3]);

		spriteBatch.end();

		textRenderer.drawText(0, startY - 55.5f, context
				.getResources().getString(R.string.strWanttoEndGame1),
				0, 25);

	}

	/**
	 * Same frame again, over the yes and no slots, with the text at -75.5 instead of -55.5.
	 */
	public void drawAutoCompleteDialog() {

		float startY = isPortrait ? 0 : -30 * screenScale;
		spriteBatch.begin(SolitaireAssets.uiTexture);

		spriteBatch.draw(0, startY, 40f, 30f, SolitaireAssets.dialogFill);
		spriteBatch.draw(0, startY - 152f, 40f, 1f, SolitaireAssets.dialogFill);
		spriteBatch.draw(-202f, startY, 1f, 30f, SolitaireAssets.dialogFill);
		spriteBatch.draw(0, startY + 152f, 40f, 1f, SolitaireAssets.dialogFill);
		spriteBatch.draw(202f, startY, 1f, 30f, SolitaireAssets.dialogFill);

		spriteBatch.draw(-202f, startY - 152f, 1f, 1f, SolitaireAssets.dialogCorner);
		spriteBatch.draw(202f, startY - 152f, -1f, 1f, SolitaireAssets.dialogCorner);
		spriteBatch.draw(-202f, startY + 152f, 1f, -1f, SolitaireAssets.dialogCorner);
		spriteBatch.draw(202f, startY + 152f, -1f, -1f, SolitaireAssets.dialogCorner);

		Button btn = buttons.group.slots[buttons.yesButton];
		spriteBatch.draw(btn.x, btn.y, 0.75f, 0.75f,
				SolitaireAssets.dialogButtons[0]);
		spriteBatch.draw(btn.x, btn.y, 0.75f, 0.75f, SolitaireAssets.uiIcons[4]);

		btn = buttons.group.slots[buttons.noButton];
		spriteBatch.draw(btn.x, btn.y, 0.75f, 0.75f,
				SolitaireAssets.dialogButtons[1]);
		spriteBatch.draw(btn.x, btn.y, 0.75f, 0.75f, SolitaireAssets.uiIcons[3]);

		spriteBatch.end();

		textRenderer.drawText(0, startY - 75.5f, context
				.getResources().getString(R.string.DoyouwantAutoComplete),
				0, 25);

	}

	/**
	 * Square 30 by 30 frame with edges at ±152. Untimed games list four entries at toolbar slots 5
	 * to 8 with separators; timed matches label the give-up and keep-going buttons.
	 */
	public void drawMenuDialog() {

		float dialogX = 0;
		float dialogY = isPortrait ? dialogX : -30 * screenScale;
		spriteBatch.begin(SolitaireAssets.uiTexture);
		spriteBatch.draw(dialogX, dialogY, 30f, 30f, SolitaireAssets.dialogFill);
		spriteBatch.draw(dialogX, dialogY - 152f, 30f, 1f, SolitaireAssets.dialogFill);
		spriteBatch.draw(dialogX - 152f, dialogY, 1f, 30f, SolitaireAssets.dialogFill);
		spriteBatch.draw(dialogX, dialogY + 152f, 30f, 1f, SolitaireAssets.dialogFill);
		spriteBatch.draw(dialogX + 152f, dialogY, 1f, 30f, SolitaireAssets.dialogFill);

		spriteBatch.draw(dialogX - 152f, dialogY - 152f, 1f, 1f, SolitaireAssets.dialogCorner);
		spriteBatch.draw(dialogX + 152f, dialogY - 152f, -1f, 1f, SolitaireAssets.dialogCorner);
		spriteBatch.draw(dialogX - 152f, dialogY + 152f, 1f, -1f, SolitaireAssets.dialogCorner);
		spriteBatch.draw(dialogX + 152f, dialogY + 152f, -1f, -1f, SolitaireAssets.dialogCorner);

		if (!gameState.timedMatch) {
			spriteBatch.draw(0, gameState.toolbar.slots[5].y + 37.5f + dialogY,
					280f, 0.5f, SolitaireAssets.dotDark);
			spriteBatch.draw(0, gameState.toolbar.slots[6].y + 37.5f + dialogY,
					280f, 0.5f, SolitaireAssets.dotDark);
			spriteBatch.draw(0, gameState.toolbar.slots[7].y + 37.5f + dialogY,
					280f, 0.5f, SolitaireAssets.dotDark);
			spriteBatch.draw(gameState.toolbar.slots[5].x - 100, dialogY
					+ gameState.toolbar.slots[5].y, 0.6f, 0.6f,
					SolitaireAssets.uiIcons[6]);

		} else {
			spriteBatch.draw(0, gameState.toolbar.slots[6].y + 37.5f + dialogY,
					280f, 0.5f, SolitaireAssets.dotDark);
		}
		spriteBatch.end();

		if (!gameState.timedMatch) {

			textRenderer.drawText(gameState.toolbar.slots[5].x, dialogY
					+ gameState.toolbar.slots[5].y, context
					.getResources().getString(R.string.strMultiPlay),
					0, 25);

			textRenderer.drawText(gameState.toolbar.slots[6].x, dialogY
					+ gameState.toolbar.slots[6].y, context
					.getResources().getString(R.string.strRandomdeal),
					0, 25);
			// The winning-deal entry is greyed when saveGame.gameMode is above 0, the same
			// condition under which handleTouch refuses it.
			if (GameActivity.saveGame.gameMode > 0) {
				display.getGl().glColor4f(0.35f, 0.35f, 0.35f, 0.35f);
			}
			textRenderer.drawText(gameState.toolbar.slots[7].x, dialogY
					+ gameState.toolbar.slots[7].y, context
					.getResources().getString(R.string.strWinningdeal),
					0, 25);

			if (GameActivity.saveGame.gameMode > 0) {
				display.getGl().glColor4f(1, 1, 1, 1);
			}
			textRenderer.drawText(gameState.toolbar.slots[8].x, dialogY
					+ gameState.toolbar.slots[8].y, context
					.getResources().getString(R.string.strReplay),
					0, 25);

		} else {

			Button btn = buttons.group.slots[buttons.giveUpButton];
			textRenderer.drawText(btn.x, btn.y, context
					.getResources().getString(R.string.strGiveup),
					0, 25);

			btn = buttons.group.slots[buttons.keepGoingButton];
			textRenderer.drawText(btn.x, btn.y, context
					.getResources().getString(R.string.strKeepgoing),
					0, 25);
		}
	}

	/**
	 * Versus result buttons: dealButton, labelled rematch, raises rematchRequested and in an AI
	 * match moves to state 4; replayButton, labelled exit, asks to leave the room and returns to a
	 * solo game.
	 */
	public void handleVersusResultButtons() {

		if (buttons.group.isPressed(buttons.dealButton)) {
			rematchRequested = true;

			if (GameFlags.aiMatch) {
				setMatchState(4);
			}

		}

		if (buttons.group.isPressed(buttons.replayButton)) {
			leaveRoomRequested = true;

			startOrResumeGame(false, lastOption);

		}

	}

	/**
	 * Solo result buttons: dealButton, labelled new game, deals the same deal type again and
	 * returns to mode 1; replayButton restarts play through startOrResumeGame. Both may schedule a
	 * rate dialog or an ad.
	 */
	public void handleSoloResultButtons() {
		if (buttons.group.isPressed(buttons.dealButton)) {
			// Random deals take a raw seed below 100000000; winning deals take a seed from the
			// draw-one table.
			if (gameState.dealType == 0) {
				gameState.dealType = 0;
				dealGame(false, GameActivity.rng.nextInt(100000000), true);
			} else if (gameState.dealType == 1) {
				gameState.dealType = 1;
				dealGame(false, randomDrawOneSeed(), true);
			}

			setGameState(1);

			scheduleRateOrAd();
			adWaitTicks = 0;
		}

		if (buttons.group.isPressed(buttons.replayButton)) {
			// This runs before the restart, so the replay starts with notation.lastIndex at -1.
			GameActivity.saveGame.notation.lastIndex = -1;

			// The seed is held across the restart and written back, so a replay keeps
			// gameState.seed unchanged.
			int seed = gameState.seed;

			startOrResumeGame(false, gameState.seed);

			gameState.seed = seed;

			scheduleRateOrAd();
			adWaitTicks = 4;
		}
	}

	/**
	 * Example: at 6 games an ad is requested, at 9 the rate dialog.
	 */
	public void scheduleRateOrAd() {
		// The check at 9 runs first. From then on the rate request stays true and the ad request
		// is no longer set here, even though 9 is a multiple of 3.
		if (GameActivity.saveGame.getTotalGamesPlayed() == 9) {
			rateDialogRequested = true;
		}
		if (!rateDialogRequested && GameActivity.saveGame.getTotalGamesPlayed() % 3 == 0) {
			adRequested = true;
		}
	}


	public String headerLabel;
	public boolean hintShown;
	/** Set when the update prompt's first button is tapped. */
	public boolean updateRequested;
	public boolean firstFrame;
	public int deckSize;
	public boolean resumePending;
	public short stepCount;

	/**
	 * Recalculates card scaling, layout positions, and particle offsets
	 * based on whether the device is in portrait or landscape mode.
	 */
	public void applyOrientation(boolean portrait) {
		if (portrait) {
			projection.usePortrait();
			float dw = display.getWidth();
			float dh = display.getHeight();

			// Portrait canvas extent. On 1080x1920, dh/dw is about 1.78, so the extent is 800 * 1080
			// / 1920 = 450. On 1200x1600, the ratio 1.33 is below 1.4, so it is 400 * 1.333 =
			// 533.
			if (dh / dw < 1.4) {
				canvasExtent = 400 * dh / dw;
			} else {
				canvasExtent = 800 * dw / dh;
			}

			// screenScale compares the aspect ratio with 640 by 800: 1080x1920 gives 800 * 0.5625
			// / 640, about 0.70.
			screenScale = 800f * dw / dh / 640f;
			cardScale = canvasExtent / 653f;
			// With an extent of 450, cardScale starts at 0.689 and becomes (441 - 35) / 653 = 0.622.
			if (cardScale * 640f - 35 < cardScale * 653f) {
				cardScale = (cardScale * 640f - 35) / 653f;
			}
			// bannerAnchor sets where the result banner settles: -100 or -90 in portrait depending
			// on timedMatch, a multiple of screenScale in landscape.
			if (bannerAnchor != null) {
				bannerAnchor.y = !gameState.timedMatch ? -100f : -90f;
			}
			// Buttons, board, leaderboard, settings and stats each get the layout for this
			// orientation before isPortrait is updated below.
			buttons.applyPortrait();
			gameState.layoutPortrait();
			leaderboardList.useFixedLayout();
			optionsMenu.layoutPortrait();
			statsList.resetLayout();
		} else {
			projection.useLandscape();
			float dw = display.getWidth();
			float dh = display.getHeight();

			// Same rule as portrait with width and height swapped. 1920x1080 gives an extent of 800
			// * 1080 / 1920 = 450.
			if (dw / dh < 1.4) {
				canvasExtent = 400 * dw / dh;
			} else {
				canvasExtent = 800 * dh / dw;
			}

			screenScale = 800f * dh / dw / 640f;
			cardScale = canvasExtent / 653f;
			if (cardScale * 640f - 35 < cardScale * 653f) {
				cardScale = (cardScale * 640f - 35) / 653f;
			}
			if (bannerAnchor != null) {
				bannerAnchor.y = !gameState.timedMatch ? -15f * screenScale : -5f * screenScale;
			}
			buttons.applyLandscape();
			gameState.layoutLandscape();
			leaderboardList.useScaledLayout();
			optionsMenu.layoutLandscape();
			statsList.updateLayout();
		}
		isPortrait = portrait;

		// Must run after layoutPortrait or layoutLandscape, because it reads the column y they
		// produce. It needs at least seven columns. -74.75c + 80c is 5.25c, and -299c + 80c is
		// -219c, each measured against column 6.
		offsetY = Math.abs(-74.75f * cardScale + 80f * cardScale - gameState.board.anchors[6].y);
		columnOffset = Math.abs(-299f * cardScale + 80f * cardScale - gameState.board.anchors[6].y);
	}

	/**
	 * Starts a game. Outside a timed match, a saved game is resumed if one
	 * exists, else a game is dealt from a random seed; a timed match is
	 * dealt from the given seed.
	 */
	public void startOrResumeGame(boolean timedMatch, int seed) {
		if (!timedMatch) {
			// Mode 1 is set first because loadSavedGame only acts while gameMode is 1.
			setGameState(1);
			if (GameActivity.saveGame.notation.lastIndex > -1) {
				loadSavedGame();
			} else {
				// No saved game: deal from a random seed
				dealGame(timedMatch, GameActivity.rng.nextInt(100000000), false);
			}
		} else {
			// Deal from the chosen seed
			setGameState(2);

			// The seed is stored before dealing, so dealGame already sees it on the game
			// state.
			gameState.seed = seed;
			dealGame(timedMatch, seed, true);
		}
	}

	/**
	 * Opens or closes the update prompt, swapping the menu button for
	 * the prompt's two buttons.
	 */
	public void toggleUpdatePrompt() {
		updatePromptOpen = !updatePromptOpen;

		if (updatePromptOpen) {
			// Opening clears every slot, not just the main one, so only the two prompt buttons can
			// be touched.
			buttons.group.clear();
			buttons.group.show(buttons.primaryButton);
			buttons.group.show(buttons.secondaryButton);
		} else {
			buttons.group.hide(buttons.primaryButton);
			buttons.group.hide(buttons.secondaryButton);
			buttons.group.show(buttons.index);
		}
	}

	/**
	 * Handles presses on the update prompt's two buttons: the first asks
	 * for the store page, the second closes the prompt.
	 */
	public void handleUpdatePromptTap() {
		// The first button only raises updateRequested and leaves the prompt open; the second
		// closes it.
		if (buttons.group.slots[buttons.primaryButton].pressed) {
			buttons.group.slots[buttons.primaryButton].pressed = false;
			if (GameActivity.saveGame.effectSound) {
				SolitaireAssets.clickSound.play(0.35f);
			}
			updateRequested = true;
			return;
		}
		if (buttons.group.slots[buttons.secondaryButton].pressed) {
			buttons.group.slots[buttons.secondaryButton].pressed = false;
			if (GameActivity.saveGame.effectSound) {
				SolitaireAssets.clickSound.play(0.35f);
			}
			toggleUpdatePrompt();
		}
	}

	/**
	 * Draws the update dialog with its two buttons.
	 */
	public void drawUpdatePrompt() {
		float yOffset;
		if (isPortrait) {
			yOffset = 0f;
		} else {
			yOffset = -30f * screenScale;
		}

		spriteBatch.begin(SolitaireAssets.uiTexture);
		// Dims the screen with the 0.7 tint, then restores white for the dialog.
		display.getGl().glColor4f(.7f, .7f, .7f, .7f);
		float dw = isPortrait ? screenScale * 64f : 80f;
		float dh = isPortrait ? 80f : screenScale * 64f;
		spriteBatch.draw(0, 0, dw, dh, SolitaireAssets.dimTile);
		spriteBatch.end();

		display.getGl().glColor4f(1f, 1f, 1f, 1f);

		// Dialog border
		spriteBatch.draw(0, 0 + yOffset, 40, 30, SolitaireAssets.dialogFill);
		spriteBatch.draw(0, -152 + yOffset, 40, 1, SolitaireAssets.dialogFill);
		spriteBatch.draw(-202, 0 + yOffset, 1, 30, SolitaireAssets.dialogFill);
		spriteBatch.draw(0, 152 + yOffset, 40, 1, SolitaireAssets.dialogFill);
		spriteBatch.draw(202, 0 + yOffset, 1, 30, SolitaireAssets.dialogFill);

		// Rounded corners
		spriteBatch.draw(-202, -152 + yOffset, 1, 1, SolitaireAssets.dialogCorner);
		spriteBatch.draw(202, -152 + yOffset, -1, 1, SolitaireAssets.dialogCorner);
		spriteBatch.draw(-202, 152 + yOffset, 1, -1, SolitaireAssets.dialogCorner);
		spriteBatch.draw(202, 152 + yOffset, -1, -1, SolitaireAssets.dialogCorner);

		// First button
		Button b1 = buttons.group.slots[buttons.primaryButton];
		spriteBatch.draw(b1.x, b1.y, .75f, .75f, SolitaireAssets.dialogButtons[0]);
		spriteBatch.draw(b1.x, b1.y, .75f, .75f, SolitaireAssets.uiIcons[4]);
		spriteBatch.end();

		// Second button
		Button b2 = buttons.group.slots[buttons.secondaryButton];
		spriteBatch.draw(b2.x, b2.y, .75f, .75f, SolitaireAssets.dialogButtons[1]);
		spriteBatch.draw(b2.x, b2.y, .75f, .75f, SolitaireAssets.uiIcons[3]);
		spriteBatch.end();

		// Update message lines
		textRenderer.drawText(0, -75.5f + yOffset, context.getResources().getString(R.string.strUpdate1), 0, 22);
		textRenderer.drawText(0, -25.5f + yOffset, context.getResources().getString(R.string.strUpdate2), 0, 22);
	}

	/**
	 * Draws the quit confirmation dialog with its two buttons and a featured app icon.
	 */
	public void drawQuitPrompt() {
		float yOffset;
		if (isPortrait) {
			yOffset = 0f;
		} else {
			yOffset = -30f * screenScale;
		}

		spriteBatch.begin(SolitaireAssets.uiTexture);
		display.getGl().glColor4f(.7f, .7f, .7f, .7f);
		float dw = isPortrait ? screenScale * 64f : 80f;
		float dh = isPortrait ? 80f : screenScale * 64f;
		spriteBatch.draw(0, 0, dw, dh, SolitaireAssets.dimTile);
		spriteBatch.end();

		display.getGl().glColor4f(1f, 1f, 1f, 1f);

		// Dialog border
		spriteBatch.draw(0, 0 + yOffset, 40, 30, SolitaireAssets.dialogFill);
		spriteBatch.draw(0, -152 + yOffset, 40, 1, SolitaireAssets.dialogFill);
		spriteBatch.draw(-202, 0 + yOffset, 1, 30, SolitaireAssets.dialogFill);
		spriteBatch.draw(0, 152 + yOffset, 40, 1, SolitaireAssets.dialogFill);
		spriteBatch.draw(202, 0 + yOffset, 1, 30, SolitaireAssets.dialogFill);

		// Rounded corners
		spriteBatch.draw(-202, -152 + yOffset, 1, 1, SolitaireAssets.dialogCorner);
		spriteBatch.draw(202, -152 + yOffset, -1, 1, SolitaireAssets.dialogCorner);
		spriteBatch.draw(-202, 152 + yOffset, 1, -1, SolitaireAssets.dialogCorner);
		spriteBatch.draw(202, 152 + yOffset, -1, -1, SolitaireAssets.dialogCorner);

		// First button
		Button b1 = buttons.group.slots[buttons.autoYesButton];
		spriteBatch.draw(b1.x, b1.y, .75f, .75f, SolitaireAssets.dialogButtons[0]);
		spriteBatch.draw(b1.x, b1.y, .75f, .75f, SolitaireAssets.uiIcons[4]);

		// Second button
		Button b2 = buttons.group.slots[buttons.autoNoButton];
		spriteBatch.draw(b2.x, b2.y, .75f, .75f, SolitaireAssets.dialogButtons[1]);
		spriteBatch.draw(b2.x, b2.y, .75f, .75f, SolitaireAssets.uiIcons[3]);

		// Featured app icon
		Button b3 = buttons.group.slots[buttons.autoAlwaysButton];
		// The featured-app tile is a checkbox frame with the app's world marker drawn over it from
		// a second texture.
		spriteBatch.draw(b3.x, b3.y, 1.05f, 1.05f, SolitaireAssets.checkBoxes[0]);
		spriteBatch.end();
		spriteBatch.begin(SolitaireAssets.worldTexture);
		// The featured app index must be valid into both worldMarkers and appNames.
		spriteBatch.draw(b3.x, b3.y, 1, 1, SolitaireAssets.worldMarkers[featuredApp]);
		spriteBatch.end();

		textRenderer.drawText(0, -75.5f + yOffset, context.getResources().getString(R.string.QuestionPoweroff), 0, 25);

		// App name label below the featured app icon
		textRenderer.drawText(b3.x, b3.y + 60f, appNames[featuredApp], 0, 17);
	}

	/** Draws the toolbar: its panels, buttons and labels. */
	public void drawToolbar() {
		GL10 gl = display.getGl();
		spriteBatch.begin(SolitaireAssets.uiTexture);

		// tier = level / 500, capped at 2 below, picks the stripe color under the header.
		int tier = GameActivity.saveGame.getPlayerLevel() / 500;
		if (isPortrait) {
			spriteBatch.draw(gameState.headerBar.base.x, gameState.headerBar.topY, gameState.headerBar.width, gameState.headerBar.scale, SolitaireAssets.barStrip);
			spriteBatch.draw(gameState.headerBar.base.x, gameState.headerBar.topY + 21.5f, gameState.headerBar.width * 10f, 2f, SolitaireAssets.dotPairs[tier > 2 ? 2 : tier]);
		}
		// The toolbar strip is drawn with a negative y scale, flipping its art.
		spriteBatch.draw(gameState.toolbar.base.x, -gameState.toolbar.topY, gameState.toolbar.width, -gameState.toolbar.scale, SolitaireAssets.barStrip);
		// The divider marks the focused slot at currentX.
		spriteBatch.draw(gameState.toolbar.currentX, -gameState.toolbar.topY, 100 * screenScale, gameState.toolbar.scale, SolitaireAssets.divider);
		spriteBatch.draw(gameState.toolbar.slots[0].x, gameState.toolbar.slots[0].y - 9.5f, .7f, .7f, SolitaireAssets.uiIcons[0]);
		spriteBatch.draw(gameState.toolbar.slots[1].x, gameState.toolbar.slots[1].y - 9.5f, .7f, .7f, SolitaireAssets.uiIcons[1]);

		// Profile badge: blinks for the first five seconds, then stays
		if (updateAvailable) {
			if (elapsedTime < 5f) {
				float secondFraction = elapsedTime - (int) elapsedTime;
				if (secondFraction > 0.5f) {
					spriteBatch.draw(gameState.toolbar.slots[1].x + 20f, gameState.toolbar.slots[1].y - 24.5f, .6f, .6f, SolitaireAssets.numberIcon);
				}
			} else {
				spriteBatch.draw(gameState.toolbar.slots[1].x + 20f, gameState.toolbar.slots[1].y - 24.5f, .6f, .6f, SolitaireAssets.numberIcon);
			}
		}

		// Reset button
		if (gameMode == 2 || gameMode == 4) {
			// Slot 3 is shared by the reset icon, the matchmaking indicator and the percent text.
			// Which one appears depends on the mode and on matchmaking.
			spriteBatch.draw(gameState.toolbar.slots[3].x, gameState.toolbar.slots[3].y - 9.5f, .7f, .7f, SolitaireAssets.uiIcons[10]);
		}

		// Undo button
		if (gameMode != 5 && gameMode != 6 && gameMode != 7) {
			spriteBatch.draw(gameState.toolbar.slots[4].x, gameState.toolbar.slots[4].y - 9.5f, -.7f, .7f, SolitaireAssets.uiIcons[2]);
		}

		if (!gameState.timedMatch && (gameMode == 1 || gameMode == 8)) {
			spriteBatch.draw(gameState.toolbar.base.x, -gameState.toolbar.topY - 54, .8f, .7f, SolitaireAssets.coinIcon);
		}

		if (matchmakingActive) {
			// The spinner turns 100 degrees per second of matchmaking, with a small close icon
			// beside it.
			spriteBatch.draw(gameState.toolbar.slots[3].x, gameState.toolbar.slots[3].y, .27f, .27f, matchmakingTime * 100, SolitaireAssets.pileArt);
			spriteBatch.draw(gameState.toolbar.slots[3].x + 20, gameState.toolbar.slots[3].y - 20f, .3f, .3f, SolitaireAssets.uiIcons[3]);
		}

		// Achievement button
		if (gameMode == 5) {
			spriteBatch.draw(gameState.toolbar.slots[4].x, gameState.toolbar.slots[4].y - 9.5f, .75f, .75f, SolitaireAssets.uiIcons[9]);
		}
		spriteBatch.end();

		spriteBatch.begin(SolitaireAssets.cardsTexture);
		// Slot 2, the game button, shows the first card face as its icon.
		spriteBatch.draw(gameState.toolbar.slots[2].x, gameState.toolbar.slots[2].y - 9.5f, .3712f, 0.33599997f, SolitaireAssets.cardFaces[0]);
		spriteBatch.end();

		// Overlay on the game button while there is no history
		if (gameState.historyIndex < 0) {
			// The overlay alpha follows bounceTimer, so the game button pulses while historyIndex
			// is below 0.
			gl.glColor4f(bounceTimer, bounceTimer, bounceTimer, bounceTimer);
			spriteBatch.draw(gameState.toolbar.slots[2].x, gameState.toolbar.slots[2].y - 9.5f, .3712f, 0.33599997f, SolitaireAssets.cardFrame);
			spriteBatch.end();
			gl.glColor4f(1f, 1f, 1f, 1f);
		}

		// Labels
		textRenderer.drawText(gameState.toolbar.slots[0].x, gameState.toolbar.slots[0].y + 23f, context.getResources().getString(R.string.strOption), 0, 15);
		textRenderer.drawText(gameState.toolbar.slots[1].x, gameState.toolbar.slots[1].y + 23f, context.getResources().getString(R.string.strProfile), 0, 15);
		textRenderer.drawText(gameState.toolbar.slots[2].x, gameState.toolbar.slots[2].y + 23f, context.getResources().getString(R.string.strGame), 0, 15);
		if (gameMode == 2 || gameMode == 4) {
			textRenderer.drawText(gameState.toolbar.slots[3].x, gameState.toolbar.slots[3].y + 23f, context.getResources().getString(R.string.strReset), 0, 15);
		}
		if (gameMode != 5 && gameMode != 6 && gameMode != 7) {
			textRenderer.drawText(gameState.toolbar.slots[4].x, gameState.toolbar.slots[4].y + 23f, context.getResources().getString(R.string.strUndo), 0, 15);
		} else if (gameMode == 5) {
			textRenderer.drawText(gameState.toolbar.slots[4].x, gameState.toolbar.slots[4].y + 23f, context.getResources().getString(R.string.strAchievement), 0, 15);
		}

		if (gameMode == 1 || gameMode == 3) {
			// The percent text appears only once history exists and matchmaking is not using slot 3.
			if (!matchmakingActive && gameState.historyIndex > -1) {
				textRenderer.drawText(gameState.toolbar.slots[3].x, gameState.toolbar.slots[3].y, gameState.percentText, 0, 20);
			}
		}
	}


    /**
     * Seed of the current versus deal, from startRound; the toolbar reset redeals it.
     */
    public int currentDeal;
    public boolean resultVisible;
    public int frameCounter;
    public float fadeAlpha;
    public float fadeProgress;
    public float fadeTarget;
    private float modeTime;
    public int touchCount;
    public boolean hintVisible;
    public int waitFrames;
    public boolean resultShown;
    public int selection;
    public boolean touchLocked;
    public float idleTime;
    public boolean texturesLoaded;
    public boolean bonusGranted;
    /**
     * Deal type picked in the game menu, 0 random or 1 winning, and used when the end-game prompt
     * is confirmed.
     */
    public int pendingDealType;

    /** Draws the clock, move and score readouts, or the versus-mode header. */
    public void drawHud() {
        // buildTimeLabels returns at once after its first run, so calling it each frame costs
        // little.
        buildTimeLabels();
        float time = gameState.playerScore.timeLeft;
        // A negative clock would give negative indices into timeDigits.
        if (time < 0.0F) {
            time = 0.0F;
        }
        // Hours are dropped: 3725 s gives 125 % 3600 / 60 = 2 minutes and 3725 % 60 = 5 seconds,
        // shown as "02:05". timeDigits needs entries 0–59.
        int minutes = (int) (time % 3600.0F / 60.0F);
        int seconds = (int) (time % 60.0F);
        if (minutes >= 60) {
            minutes = 0;
        }
        GL10 gl = display.getGl();
        // Untimed games show clock, moves and score in the header, plus the deal type under the
        // toolbar; timed matches show clock and moves and the versus bar below.
        if (!gameState.timedMatch) {
            if (gameMode != 8) {
                float shift = gameState.headerBar.offset * (!GameActivity.saveGame.rightHand ? -1.1F : 1.0F);
                float minuteX = gameState.headerBar.base.x - 19.0F + shift;
                textRenderer.drawText((isPortrait ? 0 : 10) + minuteX,
                        isPortrait ? gameState.headerBar.topY : -gameState.toolbar.topY - 57.0F, timeDigits[minutes], 0, 20);
                float colonX = gameState.headerBar.base.x + shift;
                textRenderer.drawText((isPortrait ? 0 : 10) + colonX,
                        isPortrait ? gameState.headerBar.topY : -gameState.toolbar.topY - 57.0F, ":", 0, 20);
                float secondX = gameState.headerBar.base.x + 18.0F + shift;
                textRenderer.drawText((isPortrait ? 0 : 10) + secondX,
                        isPortrait ? gameState.headerBar.topY : -gameState.toolbar.topY - 57.0F, timeDigits[seconds], 0, 20);
                textRenderer.drawText((isPortrait ? 140.0F * screenScale : 70.0F) + shift,
                        isPortrait ? gameState.headerBar.topY : -gameState.toolbar.topY - 57.0F,
                        context.getResources().getString(R.string.strMove), 1, 20);
                textRenderer.drawText((isPortrait ? 290.0F * screenScale : 190.0F) + shift,
                        isPortrait ? gameState.headerBar.topY : -gameState.toolbar.topY - 57.0F, gameState.moveCountText, 2, 20);
                textRenderer.drawText((isPortrait ? -300.0F * screenScale : -170.0F) + shift,
                        isPortrait ? gameState.headerBar.topY : -gameState.toolbar.topY - 57.0F,
                        context.getResources().getString(R.string.strScore), 1, 20);
                textRenderer.drawText((isPortrait ? -140.0F * screenScale : -50.0F) + shift,
                        isPortrait ? gameState.headerBar.topY : -gameState.toolbar.topY - 57.0F,
                        gameState.playerScore.scoreText, 2, 20);
                if (gameState.dealType == 0) {
                    // In landscape the deal label sits 31.6 units toward the hand side and is
                    // aligned by hand too.
                    textRenderer.drawText(isPortrait ? -310.0F * screenScale : (!GameActivity.saveGame.rightHand ? 1 : -1) * 31.6F,
                            -gameState.toolbar.topY - 57.0F,
                            context.getResources().getString(R.string.strRandomdeal),
                            isPortrait ? 1 : !GameActivity.saveGame.rightHand ? 1 : 2, 19);
                } else if (gameState.dealType == 1) {
                    textRenderer.drawText(isPortrait ? -310.0F * screenScale : (!GameActivity.saveGame.rightHand ? 1 : -1) * 31.6F,
                            -gameState.toolbar.topY - 57.0F,
                            context.getResources().getString(R.string.strWinningdeal),
                            isPortrait ? 1 : !GameActivity.saveGame.rightHand ? 1 : 2, 19);
                }
            } else if (gameMode == 8) {
                float shift = gameState.headerBar.offset * (!GameActivity.saveGame.rightHand ? -1.1F : 1.0F);
                textRenderer.drawText(shift, isPortrait ? gameState.headerBar.topY : -gameState.toolbar.topY - 57.0F,
                        "Tutorial", 0, 20);
            }
        } else {
            // Timed rows sit 50 units below the badge row in portrait and 65 * screenScale in
            // landscape.
            float timeY = gameState.playerScore.badges[0].rowY + (isPortrait ? 50.0F : 65.0F * screenScale);
            float offsetX = (!isPortrait ? GameActivity.saveGame.rightHand ? 50 : -50 : 0) - (isPortrait ? 0 : 80);
            float minuteX = gameState.headerBar.base.x - 19.0F + offsetX;
            textRenderer.drawText((isPortrait ? 0 : 10) + minuteX, isPortrait ? gameState.headerBar.topY : timeY,
                    timeDigits[minutes], 0, 20);
            float colonX = gameState.headerBar.base.x + offsetX;
            textRenderer.drawText((isPortrait ? 0 : 10) + colonX, isPortrait ? gameState.headerBar.topY : timeY, ":", 0, 20);
            float secondX = gameState.headerBar.base.x + 18.0F + offsetX;
            textRenderer.drawText((isPortrait ? 0 : 10) + secondX, isPortrait ? gameState.headerBar.topY : timeY,
                    timeDigits[seconds], 0, 20);
            textRenderer.drawText((isPortrait ? 140.0F * screenScale : 70.0F) + offsetX, isPortrait ? gameState.headerBar.topY : timeY,
                    context.getResources().getString(R.string.strMove), 1, 20);
            textRenderer.drawText((isPortrait ? 290.0F * screenScale : 190.0F) + offsetX, isPortrait ? gameState.headerBar.topY : timeY,
                    gameState.moveCountText, 2, 20);
        }
        if (gameState.timedMatch) {
            float playerX = gameState.playerScore.badges[0].centerX;
            float opponentX = gameState.opponentScore.badges[0].centerX;
            float playerY = gameState.playerScore.badges[0].rowY;
            float nameY = gameState.playerScore.badges[0].rowY + (isPortrait ? 50.0F : 65.0F * screenScale);
            float barY = gameState.playerScore.badges[0].rowY + (isPortrait ? 90.0F : 115.0F * screenScale);
            float offsetX;
            if (!isPortrait) {
                offsetX = GameActivity.saveGame.rightHand ? 50 : -50;
            } else {
                offsetX = 0.0F;
            }
            textRenderer.drawText(playerX + 31.0F + offsetX, nameY, SolitaireAssets.localPlayer.name, 1, 17);
            textRenderer.drawText(opponentX - 31.0F + offsetX, nameY, SolitaireAssets.remotePlayer.name, 2, 17);
            if (isPortrait) {
                textBuffer.setLength(0);
                textBuffer.append(GameActivity.saveGame.getRating() / 10);
                textRenderer.drawText(playerX + 31.0F + offsetX, playerY, textBuffer.toString(), 1, 20);
                textRenderer.drawText(opponentX - 31.0F + offsetX, playerY, gameState.opponentScore.ratingText, 2, 20);
            }
            // Power bar: frame, fills for both sides and the center marker
            spriteBatch.begin(SolitaireAssets.uiTexture);
            spriteBatch.drawAligned((isPortrait ? -310.0F * screenScale : -340.0F) + offsetX, barY, 1.0F, 1.0F, 2, SolitaireAssets.separatorLeft);
            spriteBatch.drawAligned((isPortrait ? 310.0F * screenScale : 340.0F) + offsetX, barY, -1.0F, 1.0F, 2, SolitaireAssets.separatorLeft);
            spriteBatch.draw(offsetX, barY, isPortrait ? 620.0F * screenScale : 680.0F, 1.0F, SolitaireAssets.separatorFill);
            // The bar fill is score over 885, so 442 fills half of it. Above 885 the denominator
            // grows by 700000 / (300 - timeLeft), the bonus a finish adds.
            float playerFill = (isPortrait ? 310.0F * screenScale : 340.0F)
                    * (gameState.playerScore.score / ((gameState.playerScore.score <= 885 ? 0.0F
                    : 700000.0F / (300.0F - gameState.playerScore.timeLeft)) + 885.0F));
            // The full-scale fill, score / 885, places the sparks at the end of the fill.
            float playerFillFull = (isPortrait ? 310.0F * screenScale : 340.0F) * (gameState.playerScore.score / 885.0F);
            spriteBatch.drawAligned((isPortrait ? -310.0F * screenScale : -340.0F) + offsetX, barY, playerFill, 1.0F, 1,
                    SolitaireAssets.smallSeparatorLeft);
            float opponentFill = (isPortrait ? 310.0F * screenScale : 340.0F)
                    * (gameState.opponentScore.score / ((gameState.opponentScore.score <= 885 ? 0.0F
                    : 700000.0F / (300.0F - gameState.playerScore.timeLeft)) + 885.0F));
            float opponentFillFull = (isPortrait ? 310.0F * screenScale : 340.0F) * (gameState.opponentScore.score / 885.0F);
            spriteBatch.drawAligned((isPortrait ? 310.0F * screenScale : 340.0F) + offsetX, barY, opponentFill, 1.0F, 2,
                    SolitaireAssets.smallSeparatorFill);
            // A marker sits at the centre of the bar.
            spriteBatch.draw(offsetX, barY + 1.0F, 0.7F, 0.7F, SolitaireAssets.numberIcon);
            spriteBatch.end();
            if (gameState.playerScore.sparks.active) {
                // Sparks are read from ten particles, so each sparks emitter needs at least ten.
                for (int spark = 0; spark < 10; spark++) {
                    float sparkX = gameState.playerScore.sparks.particles[spark].posX;
                    float sparkY = gameState.playerScore.sparks.particles[spark].posY;
                    float alpha = gameState.playerScore.sparks.particles[spark].alpha;
                    float size = gameState.playerScore.sparks.particles[spark].size;
                    int frame = gameState.playerScore.sparks.particles[spark].frame;
                    gl.glColor4f(alpha, alpha, alpha, alpha);
                    spriteBatch.draw((isPortrait ? -310.0F * screenScale : -340.0F) + playerFillFull + sparkX + offsetX,
                            sparkY + barY, size, size, SolitaireAssets.starIcon);
                    spriteBatch.end();
                }
            }
            if (gameState.opponentScore.sparks.active) {
                for (int spark = 0; spark < 10; spark++) {
                    // The opponent's sparks mirror the player's: x is negated and measured from
                    // the right end.
                    float sparkX = -gameState.opponentScore.sparks.particles[spark].posX;
                    float sparkY = gameState.opponentScore.sparks.particles[spark].posY;
                    float alpha = gameState.opponentScore.sparks.particles[spark].alpha;
                    float size = gameState.opponentScore.sparks.particles[spark].size;
                    int frame = gameState.opponentScore.sparks.particles[spark].frame;
                    gl.glColor4f(alpha, alpha, alpha, alpha);
                    spriteBatch.draw((isPortrait ? 310.0F * screenScale : 340.0F) - opponentFillFull + sparkX + offsetX,
                            sparkY + barY, size, size, SolitaireAssets.starIcon);
                    spriteBatch.end();
                }
            }
            gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            textRenderer.drawText(playerX - 8.0F + offsetX, barY, gameState.playerScore.scoreText, 1, 20);
            textRenderer.drawText(8.0F + opponentX + offsetX, barY, gameState.opponentScore.scoreText, 2, 20);
            spriteBatch.begin(SolitaireAssets.worldTexture);
            spriteBatch.draw(playerX + offsetX, nameY, 0.8F, 0.8F, SolitaireAssets.worldTiles[SolitaireAssets.localPlayer.index]);
            spriteBatch.draw(opponentX + offsetX, nameY, 0.8F, 0.8F, SolitaireAssets.worldTiles[SolitaireAssets.remotePlayer.index]);
            spriteBatch.end();
            if (isPortrait) {
                // Rank badges: tier picked by experience / 500, capped at 2
                spriteBatch.begin(SolitaireAssets.rankTexture);
                float playerScale = gameState.playerScore.badges[0].scale;
                int experience = GameActivity.saveGame.getPlayerLevel();
                // Badge index is tier * 4 + (min(experience, 1499) % 100) / 25, with the tier
                // capped at 2. For example, experience 1234 gives tier 2 and progress 34, so index
                // 9. suitSymbols needs 12 entries.
                int progress = (experience > 1499 ? 1499 : experience) % 100;
                int tier = experience / 500;
                spriteBatch.draw(gameState.playerScore.badges[0].centerX + offsetX, gameState.playerScore.badges[0].rowY, playerScale,
                        playerScale, SolitaireAssets.suitSymbols[(tier > 2 ? 2 : tier) * 4 + progress / 25]);
                // Level must be 0–9, otherwise the index runs into the next tier's row of
                // rankNumbers.
                spriteBatch.draw(gameState.playerScore.badges[0].centerX + offsetX,
                        gameState.playerScore.badges[0].rowY - 12.0F * playerScale, playerScale, playerScale,
                        SolitaireAssets.rankNumbers[(tier > 2 ? 2 : tier) * 10 + gameState.playerScore.ratingBand]);
                for (int star = 0; star < 5; star++) {
                    if (gameState.playerScore.badges[0].cards[star].visible) {
                        float starX = gameState.playerScore.badges[0].cards[star].x;
                        float starY = gameState.playerScore.badges[0].cards[star].rowY;
                        float starScale = gameState.playerScore.badges[0].cards[star].size;
                        spriteBatch.draw(starX + offsetX, starY, starScale, starScale,
                                SolitaireAssets.rankSmall[tier > 2 ? 2 : tier]);
                    }
                }
                // The opponent badge uses opponentScore.level in place of the player level.
                int opponentRank = gameState.opponentScore.level;
                int opponentProgress = (opponentRank > 1499 ? 1499 : opponentRank) % 100;
                int opponentTier = opponentRank / 500;
                float opponentScale = gameState.opponentScore.badges[0].scale;
                spriteBatch.draw(gameState.opponentScore.badges[0].centerX + offsetX, gameState.opponentScore.badges[0].rowY, opponentScale,
                        opponentScale, SolitaireAssets.suitSymbols[(opponentTier > 2 ? 2 : opponentTier) * 4 + opponentProgress / 25]);
                spriteBatch.draw(gameState.opponentScore.badges[0].centerX + offsetX,
                        gameState.opponentScore.badges[0].rowY - 12.0F * opponentScale, opponentScale, opponentScale,
                        SolitaireAssets.rankNumbers[(opponentTier > 2 ? 2 : opponentTier) * 10 + gameState.opponentScore.ratingBand]);
                for (int star = 0; star < 5; star++) {
                    if (gameState.opponentScore.badges[0].cards[star].visible) {
                        float starX = gameState.opponentScore.badges[0].cards[star].x;
                        float starY = gameState.opponentScore.badges[0].cards[star].rowY;
                        float starScale = gameState.opponentScore.badges[0].cards[star].size;
                        spriteBatch.draw(starX + offsetX, starY, starScale, starScale,
                                SolitaireAssets.rankSmall[opponentTier > 2 ? 2 : opponentTier]);
                    }
                }
                spriteBatch.end();
            }
        }
    }

    /** Step value for the current level band, multiplied by the experience tier. */
    public int baseXpBonus() {
        // Steps by level % 100: 1-9 give 3, 10-19 give 6, 20-29 12, 30-39 18, 40-49 24, 50-59 keep
        // 30, then 36, 42, 48 and 54 per ten, and exactly 0 gives 60. Level 1234 has progress 34
        // and tier 2, so 18 * 3 = 54.
        int step = 30;
        int progress = GameActivity.saveGame.getPlayerLevel() % 100;
        if (progress > 0 && progress < 10) {
            step = 3;
        } else if (progress >= 10 && progress < 20) {
            step = 6;
        } else if (progress >= 20 && progress < 30) {
            step = 12;
        } else if (progress >= 30 && progress < 40) {
            step = 18;
        } else if (progress >= 40 && progress < 50) {
            step = 24;
        } else if (progress < 50 || progress >= 60) {
            step = progress >= 60 && progress < 70 ? 36
                    : progress >= 70 && progress < 80 ? 42
                    : progress >= 80 && progress < 90 ? 48 : progress >= 90 && progress < 100 ? 54 : 60;
        }
        return step * (GameActivity.saveGame.getPlayerLevel() / 500 + 1);
    }

    /** Threshold for the current level band, multiplied by the experience tier. */
    public int levelThreshold() {
        // Thresholds by level % 100: 1-9 give 30, then 100, 300, 600, 1000, 1500, 3000, 4000, 5000
        // and 7000 per ten, and 0 gives 10000, all times level / 500 + 1. Level 25 needs 300;
        // level 1234 needs 600 * 3 = 1800.
        int progress = GameActivity.saveGame.getPlayerLevel() % 100;
        return (progress <= 0 || progress >= 10
                ? progress >= 10 && progress < 20 ? 100
                : progress >= 20 && progress < 30 ? 300
                : progress >= 30 && progress < 40 ? 600
                : progress >= 40 && progress < 50 ? 1000
                : progress >= 50 && progress < 60 ? 1500
                : progress >= 60 && progress < 70 ? 3000
                : progress >= 70 && progress < 80 ? 4000
                : progress >= 80 && progress < 90 ? 5000 : progress >= 90 && progress < 100 ? 7000 : 10000 : 30)
                * (GameActivity.saveGame.getPlayerLevel() / 500 + 1);
    }

    /** Handles up to ten queued events per call. */
    public void drainEventQueue() {
        // Ten per call bounds the time spent under the lock; the loop stops early once the queue
        // is empty.
        if (eventQueue != null) {
            synchronized (eventQueue) {
                for (int n = 0; n < 10; n++) {
                    Token event = eventQueue.takeFirst();
                    if (event == null) {
                        return;
                    }
                    setOpponentScore(event.value);
                }
            }
        }
    }

    /** Copies the running game into the snapshot and stores it. */
    public void saveRunningGame() {
        // Copies the game's counters into undoHistory, alongside the move arrays it already holds,
        // and hands the whole record to the save.
        gameState.undoHistory.seed = gameState.seed;
        gameState.undoHistory.dealType = gameState.dealType;
        gameState.undoHistory.drawThree = gameState.drawThree;
        gameState.undoHistory.scoringMode = gameState.scoringMode;
        gameState.undoHistory.lastIndex = gameState.historyIndex;
        gameState.undoHistory.moveCount = gameState.moveCount;
        gameState.undoHistory.attempts = gameState.attempts;
        gameState.undoHistory.time = gameState.playerScore.timeLeft;
        gameState.undoHistory.successes = gameState.successes;
        gameState.undoHistory.undoCount = gameState.undoCount;
        GameActivity.saveGame.copyNotation(gameState.undoHistory);
    }

    /**
     * Prepares a versus round: stops matchmaking, resets the AI timers and slow-phase limit,
     * clears the match clocks and queued opponent scores, then starts the round.
     */
    public void resetGame() {
        matchmakingActive = false;
        animAngle = 0.0F;
        aiStepPause = 2.0F;
        aiSlowPhaseScore = (GameActivity.rng.nextInt(25) + 25) * 10;
        lastMessageTime = 0.0F;
        matchClock = 0.0F;
        resultShown = false;
        // Queued scores from a previous round are dropped, so none reaches the new round.
        eventQueue.releaseAll();
        startRound();
    }

    /**
     * Stores the rating a loss of this versus round would cost (at least 10), charged at the next
     * start if the round is never scored, and sets the opponent's level from its rating.
     */
    public void prepareLossStake() {
        int rating = GameActivity.saveGame.getRating();
        int reward = (int) (MessageScheduler.scaleFor(gameState.opponentScore.rating, rating)
                * MessageScheduler.scaleFor(GameActivity.saveGame.getRating() / 10));
        int bonus = reward >= 10 ? reward : 10;
        // scoreRound clears minusRating, so the stake stays only for a round that is never scored.
        GameActivity.saveGame.minusRating = bonus;
        bonusGranted = true;
        // The opponent band uses rating / 10, like the player's.
        gameState.opponentScore.ratingBand = scoreBand(gameState.opponentScore.rating / 10);
    }

    /**
     * Untimed progress is saved first, so startOrResumeGame can resume it after the match.
     * currentDeal turns the matchmaking deal index into a seed, and the round deals from it in
     * mode 2.
     */
    public void startRound() {
        if (!gameState.timedMatch) {
            saveRunningGame();
        }
        scrollY = 0.0F;
        scrollX = 0.0F;
        resultVisible = false;
        // The deal index is turned into its seed. currentDeal keeps the seed that is dealt and
        // reused by the Reset button.
        currentDeal = drawOneSeed(matchDealIndex);
        setMatchState(2);
        startOrResumeGame(true, currentDeal);
    }

    /** Returns the index of the pile under the point, or -1. */
    public int hitTestPile(float x, float y) {
        int hit = -1;
        float halfWidth = 87.0F * cardScale * 1.16F / 2.0F;
        float halfHeight = 125.0F * cardScale * 1.05F / 2.0F;
        // Stock and waste, 0 and 1, are never drop targets; later piles overwrite earlier hits, so
        // the highest matching index wins.
        for (int pile = 2; pile < gameState.board.anchors.length; pile++) {
            float pileX = gameState.board.anchors[pile].x;
            float pileY = gameState.board.anchors[pile].y;
            if (pile < 6) {
                if (x >= pileX - halfWidth && x <= pileX + halfWidth && y >= pileY - halfHeight
                        && y <= pileY + halfHeight) {
                    hit = pile;
                }
            } else if (x >= pileX - halfWidth && x <= pileX + halfWidth && y >= pileY - halfHeight) {
                // Tableau piles extend downwards without a lower bound
                hit = pile;
            }
        }
        return hit;
    }

    /**
     * Handles a touch on the menu bar and the pause-menu items. With {@code pressed} the item is only
     * marked; on release the marked item's action runs.
     */
    public int handleTouch(float x, float y, boolean pressed) {
        // Returns 0 when nothing was hit, 1 when the game button opened the menu, 2 for any other
        // handled item; callers close the game menu on anything but 1.
        int handled = 1;
        int result = 0;
        for (int item = 0; item < gameState.toolbar.slots.length; item++) {
            float itemX = gameState.toolbar.slots[item].x;
            float itemY = gameState.toolbar.slots[item].y;
            if (item < 5) {
                // Toolbar slots 0 to 4 have 64-unit boxes and ignore touches while the game menu
                // is open.
                if (!gameMenuOpen && x >= itemX - 32.0F && x <= itemX + 32.0F && y >= itemY - 32.0F && y <= itemY + 32.0F) {
                    if (pressed) {
                        gameState.toolbar.slots[item].hidden = true;
                    } else {
                        switch (item) {
                            case 0:
                                if (gameState.toolbar.slots[item].hidden) {
                                    if (GameActivity.saveGame.effectSound) {
                                        SolitaireAssets.clickSound.play(0.35F);
                                    }
                                    // Options opens settings (mode 6) and profile opens mode 5,
                                    // each only if the press was marked on the same slot.
                                    setGameState(6);
                                }
                                result = 2;
                                break;
                            case 1:
                                if (gameState.toolbar.slots[item].hidden) {
                                    if (GameActivity.saveGame.effectSound) {
                                        SolitaireAssets.clickSound.play(0.35F);
                                    }
                                    setGameState(5);
                                }
                                result = 2;
                                break;
                            case 2:
                                if (gameState.toolbar.slots[item].hidden) {
                                    if (GameActivity.saveGame.effectSound) {
                                        SolitaireAssets.clickSound.play(0.35F);
                                    }
                                    // In play modes the game button toggles the menu; from
                                    // profile, settings or statistics it returns to versus play
                                    // when matchState is 2 and to solo play otherwise.
                                    if (gameMode != 5 && gameMode != 6 && gameMode != 7) {
                                        result = !gameMenuOpen ? 1 : 2;
                                        toggleGameMenu();
                                        break;
                                    }
                                    if (matchState == 2) {
                                        setGameState(2);
                                        result = 2;
                                        break;
                                    }
                                    setGameState(1);
                                    result = 2;
                                    break;
                                }
                                result = 2;
                                break;
                            // Slot 3 acts on release without the press mark: in mode 1 it cancels
                            // a running search, in mode 2 it restarts the round's deal. It leaves
                            // result at 0, so the menu closes.
                            case 3:
                                if (gameMode == 1) {
                                    if (matchmakingActive) {
                                        if (GameActivity.saveGame.effectSound) {
                                            SolitaireAssets.clickSound.play(0.35F);
                                        }
                                        matchmakingCancelRequested = true;
                                    }
                                    break;
                                }
                                if (gameMode == 2) {
                                    restartSeededDeal(currentDeal);
                                }
                                break;
                            case 4:
                                // Undo runs only in modes 1 and 2; mode 5 uses the slot for the
                                // achievements list.
                                if (gameState.toolbar.slots[item].hidden) {
                                    if (gameMode != 2 && gameMode != 1) {
                                        if (gameMode == 5) {
                                            if (GameActivity.saveGame.effectSound) {
                                                SolitaireAssets.clickSound.play(0.35F);
                                            }
                                            achievementsListRequested = true;
                                        }
                                        result = 2;
                                        break;
                                    }
                                    replayMoves();
                                    result = 2;
                                    break;
                                }
                                result = 2;
                                break;
                            default:
                                break;
                        }
                    }
                }
            } else if (gameMenuOpen && !gameState.timedMatch) {
                // Menu entries 5 to 8 respond only while the untimed menu is open.
                float offsetY;
                if (isPortrait) {
                    offsetY = 0.0F;
                } else {
                    offsetY = -30.0F * screenScale;
                }
                // Menu entries use a 300×100 box. In landscape the box moves by -30 * screenScale.
                if (x >= itemX - 150.0F && x <= itemX + 150.0F && y >= itemY - 50.0F + offsetY
                        && y < offsetY + (50.0F + itemY)) {
                    if (pressed) {
                        gameState.toolbar.slots[item].hidden = true;
                    } else {
                        switch (item) {
                            case 5:
                                if (gameState.toolbar.slots[item].hidden) {
                                    if (GameActivity.saveGame.effectSound) {
                                        SolitaireAssets.clickSound.play(0.35F);
                                    }
                                    // Matchmaking starts with a new random deal only outside a versus match
                                    // (match state 0) and while no search is running.
                                    if (matchState == 0 && !matchmakingActive) {
                                        matchDealIndex = randomDrawOneIndex();
                                        matchmakingRequested = true;
                                        result = 2;
                                        break;
                                    }
                                }
                                result = 2;
                                break;
                            case 6:
                                if (gameState.toolbar.slots[item].hidden) {
                                    // Random deal: with moves made in mode 1 it asks for
                                    // confirmation first; with no moves it deals at once without
                                    // recording a loss.
                                    if (gameState.moveCount > 0) {
                                        if (gameMode == 1) {
                                            if (GameActivity.saveGame.effectSound) {
                                                SolitaireAssets.clickSound.play(0.35F);
                                            }
                                            pendingDealType = 0;
                                            toggleEndGamePrompt();
                                            result = 2;
                                            break;
                                        }
                                        result = 2;
                                        break;
                                    }
                                    restartGame(0, false);
                                    result = 2;
                                    break;
                                }
                                result = 2;
                                break;
                            case 7:
                                if (gameState.toolbar.slots[item].hidden) {
                                    if (GameActivity.saveGame.gameMode > 0) {
                                        if (GameActivity.saveGame.effectSound) {
                                            SolitaireAssets.failSound.play(1.0F);
                                        }
                                        toast.spawn(120.0F, 2.0F,
                                                context.getResources()
                                                .getString(R.string.NotSupplyMode));
                                        // This early return leaves the game menu open and skips
                                        // clearing the pressed marks of the remaining items.
                                        return handled;
                                    }
                                    if (gameState.moveCount > 0) {
                                        if (gameMode == 1) {
                                            if (GameActivity.saveGame.effectSound) {
                                                SolitaireAssets.clickSound.play(0.35F);
                                            }
                                            pendingDealType = 1;
                                            toggleEndGamePrompt();
                                            result = 2;
                                            break;
                                        }
                                        result = 2;
                                        break;
                                    }
                                    restartGame(1, false);
                                    result = 2;
                                    break;
                                }
                                result = 2;
                                break;
                            case 8:
                                if (gameState.toolbar.slots[item].hidden && gameMode == 1) {
                                    if (GameActivity.saveGame.effectSound) {
                                        SolitaireAssets.clickSound.play(0.35F);
                                    }
                                    toggleRestartPrompt();
                                }
                                result = 2;
                                break;
                            default:
                                break;
                        }
                        // Any release inside an entry's box closes the menu, even when the entry
                        // did nothing.
                        gameMenuOpen = false;
                    }
                }
            }
            // Every release clears the press marks, so a press that slides off an item does not
            // fire it later.
            if (!pressed) {
                gameState.toolbar.slots[item].hidden = false;
            }
        }
        handled = result;
        return handled;
    }

    @Override
    public void releaseResources() {
        // Releases the text renderer and drops the batch's texture reference; the null checks let
        // this run even if either was never created.
        if (textRenderer != null) {
            textRenderer.release();
        }
        if (spriteBatch != null) {
            spriteBatch.texture = null;
        }
    }

    @Override
    public void update(float delta) {}

    /** Switches the screen mode and sets up the menu bar and visible buttons for it. */
    public void setGameState(int mode) {
        gameMode = mode;
        // elapsedTime restarts on each mode change, so blink phases, the intro's 5-second wait and
        // the 3.5-second prompt delay count from here.
        elapsedTime = 0.0F;
        modeTime = 0.0F;
        switch (mode) {
            case 1:
            case 2:
                // focusIndex marks the toolbar slot for the mode: 2 for play, results and
                // tutorial, 1 for profile, 0 for settings and statistics.
                gameState.toolbar.focusIndex = 2;
                gameState.toolbar.collapsed = false;
                buttons.group.clear();
                buttons.group.show(buttons.index);
                break;
            case 3:
                gameState.toolbar.focusIndex = 2;
                resetFade();
                gameMenuOpen = false;
                gameState.toolbar.collapsed = false;
                buttons.group.clear();
                buttons.group.show(buttons.replayButton);
                buttons.group.show(buttons.dealButton);
                // The three slide buttons are the result stars that handleStarTaps replays.
                buttons.group.show(buttons.slideButton1);
                buttons.group.show(buttons.slideButton2);
                buttons.group.show(buttons.slideButton3);
                break;
            case 4:
                gameState.toolbar.focusIndex = 2;
                resetFade();
                gameMenuOpen = false;
                gameState.toolbar.collapsed = false;
                buttons.group.clear();
                buttons.group.show(buttons.replayButton);
                buttons.group.show(buttons.dealButton);
                buttons.group.show(buttons.slideButton1);
                buttons.group.show(buttons.slideButton2);
                buttons.group.show(buttons.slideButton3);
                break;
            case 5:
                gameState.toolbar.focusIndex = 1;
                gameState.toolbar.collapsed = false;
                buttons.group.clear();
                // With an update available, the update prompt opens: its two buttons replace the
                // menu button.
                if (!updateAvailable) {
                    buttons.group.show(buttons.index);
                    break;
                }
                updatePromptOpen = true;
                buttons.group.show(buttons.primaryButton);
                buttons.group.show(buttons.secondaryButton);
                break;
            case 6:
            case 7:
                gameState.toolbar.focusIndex = 0;
                gameState.toolbar.collapsed = false;
                statsList.page = 0;
                buttons.group.clear();
                buttons.group.show(buttons.index);
                break;
            case 8:
                gameState.toolbar.focusIndex = 2;
                gameMenuOpen = false;
                // The tutorial starts with the toolbar collapsed; page 4 expands it again.
                gameState.toolbar.collapsed = true;
                buttons.group.clear();
                buttons.group.show(buttons.index);
                break;
            default:
                break;
        }
    }

    @Override
    public void initGl() {
        // Restores the projection for the current orientation, then re-enables GL state and sets
        // the blend function.
        if (isPortrait) {
            projection.usePortrait();
        } else {
            projection.useLandscape();
        }
        display.getGl().glEnable(3553);
        display.getGl().glEnable(3042);
        display.getGl().glBlendFunc(1, 771);
        // Textures load only after the projection and blend state are set: GameActivity reloads
        // them when this returns.
    }



	public boolean syncSoonRequested;
	public boolean roundOver;
	private float thresholdAfter;

	public void animate(float deltaTime) {

		// Result animation, run each frame in modes 3 and 4 once resetAnimation has set
		// animRunning; the title fade at the end runs on every call.
		if (animRunning) {
			resultTime += deltaTime;
			if (resultTime > 0.1f) {
				// Eases resultPanelX toward 0 by dt*15 of the gap each frame. At 60 fps it keeps 0.75 of
				// itself, so 300 drops under 1 after about 20 frames. A step longer than 1/15 s
				// overshoots past 0.
				resultPanelX += (0 - resultPanelX) * deltaTime * 15f;

				if (Math.abs(resultPanelX) < 1) {
					// Banner bounce and ready wait for the board to settle within 1 unit, then
					// pass 0.4 s and 2.0 s. Nothing here clears ready, so later drift of resultPanelX
					// does not stop the timer.
					if (resultTime > 0.4f) {
						updateBannerBounce(deltaTime, resultTime, 0.4f);
					}
					if (resultTime > 2.0f) {
						resultReady = true;
					}
				}
				if (resultReady) {
					// The banner eases toward bannerAnchor.y by 7 times frameDelta of the gap per
					// frame.
					anchorY += (bannerAnchor.y - anchorY) * deltaTime * 7f;
					if (resultTime > 2.7f) {
						if (!levelUp) {
							// Without a level-up the bar eases toward the new experience by 2
							// times frameDelta per frame.
							shownXp += (GameActivity.saveGame.playerExp - shownXp) * deltaTime * 2f;
						} else {
							if (!phaseTwo) { // First half of progress animation
								if (progress <= 1) {
									// Phase one climbs linearly at 20 units/s until shownXp
									// reaches thresholdBefore. Then shownLevel gains one and phase two
									// eases from 0 toward playerExp.
									shownXp += deltaTime * 20;
								}
								if (progress >= 1f)
								{
									shownLevel += 1;
									phaseTwo = true;
									shownXp = 0;
									progress = 0;
								}

							} else {
								shownXp += (GameActivity.saveGame.playerExp - shownXp) * deltaTime * 2f;

							}
						}
						if (!phaseTwo) {
							// thresholdBefore and thresholdAfter must be nonzero: 0/0 gives NaN, neither test
							// above then holds, and phase one never ends. The ratio is set after
							// the tests, so they see last frame's value.
							progress = shownXp / thresholdBefore;
						} else
							progress = shownXp / thresholdAfter;
					}
				}
			}


			// Emitters advance every frame, even before their stars fire.
			for (int i = 0; i < 3; i++) {
				starBursts[i].update(frameDelta);
				winSparkles[i].advance(frameDelta);
				for (int k = 0; k < winSparkles[i].particles.length; k++) {
					// Re-anchors all 16 particles of each fill emitter every frame, at x offsets
					// -135, -45 and +45 from resultPanelX. Each emitter needs at least 16 particles.
					winSparkles[i].particles[k].setOrigin(resultPanelX + (i - 1.5f) * 90f, anchorY);
				}

			}

		}


		animateTitle(deltaTime);
	}


	public void handleStatsTouch(float x, float y, boolean down) {
		float cardSize=screenScale;
		float viewX=isPortrait?460*cardSize:600;
		for (int i = 0; i < statsList.count; i++) {

			float testX = statsList.rows[i].x;
			float testY = statsList.rows[i].y + (statsList.offsetY + (-statsList.scroll));
			if (i == 0 || i == 12) {

				if (x >= testX-viewX-10 && x <= testX+10 && y >= testY - 32 && y <= testY + 32) {
					if (down)
					{
						statsList.rows[i].hidden=true;


					}
					else {
						if (statsList.rows[i].hidden) {
							if (GameActivity.saveGame.effectSound)
							{
								SolitaireAssets.clickSound.play(0.35f);
							}

							// Card 0 maps to even indices and card 12 to odd ones: page 1
							// with card 12 gives 3.
							statsList.statsIndex = (i / 12) + (statsList.page * 2);

							statsList.selectedRow=i;
							int wins=GameActivity.saveGame.getWins(statsList.statsIndex);
							if(wins>2)
								toggleResetPrompt();

							else
							{
								toast.spawn(0,1.7f,context.getResources().getString(R.string.strthreewins));

							}
						}
					}
				}
			}

			if(!down)
				statsList.rows[i].hidden=false;
		}

	}

	public void onMenuCommand(int id) {
		// Commands that open a screen or start a game clear this; settings changes leave it set,
		// so they are saved soon.
		boolean syncSoon=true;
		switch (id) {
			case 0:

				setGameState(7);
				syncSoon=false;
				break;
			case 1:
				GameActivity.saveGame.gameMode=0;
				break;
			case 2:
				GameActivity.saveGame.gameMode=1;break;
			case 3:
				GameActivity.saveGame.gameMode=2;break;
			case 4:
				if(matchState==0&&!gameState.timedMatch&&!matchmakingActive) {
					saveRunningGame();
					tutorialPage=0;
					gameState.startTutorialPage(tutorialPage);
					setGameState(8);
				}
				syncSoon=false;
				break;
			case 5:GameActivity.saveGame.threeCard=false;break;//1 Draw
			case 6:GameActivity.saveGame.threeCard=true;break;//3 Draw
			case 8:
				GameActivity.saveGame.screenMode=0;
				// The orientation request runs 1 to 3, one above screenMode.
				orientationRequest=GameActivity.saveGame.screenMode+1;
				break;

			case 9:GameActivity.saveGame.screenMode=1;orientationRequest=GameActivity.saveGame.screenMode+1;break;
			case 10:GameActivity.saveGame.screenMode=2;orientationRequest=GameActivity.saveGame.screenMode+1;break;
			case 12:

				GameActivity.saveGame.rightHand=false;
				// Both draw modes lay out the board the same way. Only orientation picks the
				// layout and whether the toolbar runs.
				if(isPortrait)
				{
					gameState.board.layoutPortrait();
					gameState.toolbar.layoutPortrait();

				}
				else
				{
					gameState.board.layoutLandscape();
					gameState.toolbar.layoutLandscape();
				}
				break;
			case 13:
				GameActivity.saveGame.rightHand=true;
				if(isPortrait)
				{
					gameState.board.layoutPortrait();
					gameState.toolbar.layoutPortrait();


				}
				else {

					gameState.board.layoutLandscape();
					gameState.toolbar.layoutLandscape();
				}
				break;

			case 15:
				stylePopupKind=0; toggleStylePopup();syncSoon=false;break;
			case 16:
				stylePopupKind=1;
				toast.spawn(0, 1.3f, context.getResources().getString(R.string.Comingsoon));syncSoon=false;break;
			case 17:
				stylePopupKind=2; toggleStylePopup();syncSoon=false;break;

			case 19://Sound
				GameActivity.saveGame.effectSound =!GameActivity.saveGame.effectSound;
				optionsMenu.items[19].glowing=GameActivity.saveGame.effectSound;
				break;
			case 20:
				GameActivity.saveGame.music =!GameActivity.saveGame.music;
				optionsMenu.items[20].glowing=GameActivity.saveGame.music;
				break;
			// More Games opens its store page; the row also checks the achievements, the only call the code has for it
			case 22:	moreGamesRequested=true;achievementCheckRequested=true;syncSoon=false;break;
			case 24:
				if(GameActivity.signedIn) { signOutTapped=true;;syncSoon=false;}
				else{ signInTapped=true;syncSoon=false;}
				break;
			case 23:
				facebookRequested=true;
				syncSoon=false;

				break;//Facebook
		}
		// The click plays after the switch, so switching sound on clicks at once and switching it
		// off stays silent. Unhandled ids still click and still ask for a save.
		if (GameActivity.saveGame.effectSound)
			SolitaireAssets.clickSound.play(0.35f);
		updateMenuToggles();
		syncSoonRequested=syncSoon;

	}
	public void loadAppList() {
		appNames = new String[5];
		appPackages = new String[5];

		appNames[0] = context.getResources().getString(R.string.str_app1);
		appPackages[0] = "com.jaltebex.solitaire";

		appNames[1] = context.getResources().getString(R.string.str_app2);
		appPackages[1] ="com.jaltebex.spidersolitaire";

		appNames[2] = context.getResources().getString(R.string.str_app3);
		appPackages[2] = "com.jaltebex.freecell";

		appNames[3] = context.getResources().getString(R.string.str_app4);
		appPackages[3] = "com.jaltebex.projecto";

		appNames[4] = context.getResources().getString(R.string.str_app5);
		appPackages[4] = "com.jaltebex.blockpuzzleultimate";
		featuredApp= GameActivity.rng.nextInt(5);
		if (featuredApp == 0) {
			featuredApp =4;
		}}

	public void updateStarReplays(float deltaTime) {

		for (int i = 0; i < 3; i++) {

			if (starReplaying[i]) {

				if (!starBurstDone[i]) {
					// Fades in at 1.9 per second, about 0.5 s from 0. Then one burst and the star
					// sound fire; starBurstDone keeps both to once per slot.
					if (starScales[i] <= 0.95f)
						starScales[i] += deltaTime * 1.9f;
					else {
						float centerY = 0;
						float centerX = 0;
						switch (i)
						{
							case 0:
								centerX = resultPanelX - 200 * screenScale;
								centerY = (isPortrait ? -230 : -220*screenScale+20);
								break;
							case 1:

								centerX = resultPanelX;
								centerY = (isPortrait ? -250 : -220 * screenScale);
								break;
							case 2:

								centerX = resultPanelX + 220 * screenScale;
								centerY = (isPortrait ? -230 : -200*screenScale+20);
								break;
						}

						if (GameActivity.saveGame.effectSound)
							SolitaireAssets.starSound.play(0.5f);

						starBursts[i].burst(centerX, centerY);
						starBurstDone[i] = true;
					}

				} else {

					if (starScales[i] <= 0.8f) {
						starScales[i] = 0.8f;
						if (i == 2) { finalBounceDone = true; }
						starReplaying[i] = false;
					} else {
						starScales[i] -= deltaTime * 1.9f;


					}
				}
			}


		}
	}

	public void scoreRound(int result) {
		int outcome;
		boolean gaveUp=false;
		switch(result)
		{

			case 0:resultSendRequested=true;scoreToSend=gameState.playerScore.score;resultCode=2;
				outcome =0;
				break;
			case 1:resultSendRequested=true;scoreToSend=gameState.playerScore.score;resultCode=3;
			{
				outcome =1;
				gaveUp=true;
				break;
			}
			case 2:

			{
				outcome =1;

				break;
			}
			case 3:

			{
				outcome =0;
				break;
			}
			case 4:


				if(gameState.playerScore.score>gameState.opponentScore.score)
				{
					outcome =0;
				}
				else if(gameState.playerScore.score<gameState.opponentScore.score)
				{

					outcome =1;
				}
				else
				{
					outcome =2;
				}

				break;
			default:
				outcome =-1;
				break;
		}
		GameActivity.saveGame.minusRating =0;


		int rating=GameActivity.saveGame.getRating();
		float expectedScore=MessageScheduler.scaleFor(gameState.opponentScore.rating, rating);
		float maxChange=MessageScheduler.scaleFor(GameActivity.saveGame.getRating() / 10);

		float points;

		starCount=computeStarCount();

		if(outcome==0)	{

			// Win coins are (1-expectedScore)*maxChange, truncated and at least 10, and none once
			// score/10 reaches 2600. The rating shows coins/10, so the floor of 10 reads "+1".
			points=(int)((1.0f-expectedScore)*maxChange);
			if(points<10)
				points=10;
			if(GameActivity.saveGame.getRating() / 10>=2600)
				points=0;
			GameActivity.saveGame.rating+=(int)points;
			textBuffer.setLength(0);
			textBuffer.append("+");
			textBuffer.append((int)points/10);
			ratingText=textBuffer.toString();
			updateStats(!gameState.drawThree?2:3,0);

            points=baseXpBonus();
			textBuffer.setLength(0);
			textBuffer.append("Winning Bouns! +");
			// The message multiplies by 2+0.3*starCount, the award below by 3+0.3*starCount.
			// With bonus 100 and starCount 2 it reads +260 and awards 360.
			textBuffer.append((int)(points*(2+0.3f*starCount)));
			bonusMessage=textBuffer.toString();
			 points=points*(3+0.3f*starCount);

			awardXp((int)points );
			roundResult=0;
    		if (GameActivity.saveGame.effectSound)
				SolitaireAssets.winSound.play(0.7f);
		}
		else
		if(outcome==1)	{
			points=(int)(expectedScore*maxChange);
			if(points<10)
				points=10;
			if(GameActivity.saveGame.getRating() / 10<=700)
				points=0;
			GameActivity.saveGame.rating-=(int)points;
			textBuffer.setLength(0);
			textBuffer.append("-");
			textBuffer.append((int)points/10);
			ratingText=textBuffer.toString();
			// Only result 1 lowers starCount, and never below 0.
			if(gaveUp && starCount>0)
				starCount--;
            updateStats(!gameState.drawThree?2:3,1);

            points=baseXpBonus();
			textBuffer.setLength(0);
			textBuffer.append("MultiPlayer Bonus! +");
			// Reads 0.5+0.3*starCount; awards 1.5+0.3*starCount.
			textBuffer.append((int)(points*(0.5f+0.3f*starCount)));
			bonusMessage=textBuffer.toString();
			 points=points*(1.5f+0.3f*starCount);
			awardXp((int)points );
			roundResult=1;
			if (GameActivity.saveGame.effectSound)
				SolitaireAssets.loseSound.play(0.5f);

		}
		else
		{
			textBuffer.setLength(0);
			textBuffer.append("+");
			textBuffer.append(0);
			ratingText=textBuffer.toString();
			bonusMessage="";
			updateStats(!gameState.drawThree?2:3,2);

			awardXp(baseXpBonus()/5);

			roundResult=2;
			if (GameActivity.saveGame.effectSound)
				SolitaireAssets.winSound.play(0.7f);

		}
		gameState.opponentScore.ratingText = String.valueOf(gameState.opponentScore.rating/10);
		shareText= GameActivity.saveGame.statistics[2].wins+"-"+
				GameActivity.saveGame.statistics[2].losses+"-"+
				GameActivity.saveGame.statistics[2].deals+"-"+
				GameActivity.saveGame.getPlayerLevel()+"-"+
				SolitaireAssets.localPlayer.index;
		refreshHud();
		scoreSubmitRequested =true;syncNowRequested=true;
		roundOver=true;
		resetAnimation();

		setMatchState(3);
		setGameState(4);
	}

	public void resetFade() {
		alpha=1;fadeDone=false;
	}





	public void completeDeal(int result) {
		switch(result)
		{

			case 0:
				if (GameActivity.saveGame.effectSound)
					SolitaireAssets.winSound.play(0.7f);
				// Deal stats use slots 0, 4 and 6 by scoring mode, or the next odd slot in variant
				// mode, apart from the 2 and 3 used by scoreRound. Any other scoring mode falls back
				// to slot 0.
				updateStats((gameState.scoringMode==0)?(!gameState.drawThree?0:1):
						gameState.scoringMode==1?(!gameState.drawThree?4:5):
								gameState.scoringMode==2?(!gameState.drawThree?6:7):0,0);
				carryVegasTotal();


				starCount=computeStarCount();
				float xpBonus=baseXpBonus();
				// A random deal (dealType 0) shows the award above the base bonus in the message:
				// bonus 100 with starCount 2 reads +160 and awards 260.
				if(gameState.dealType==0)
				{
			    	textBuffer.setLength(0);
					textBuffer.append(context.getResources().getString(R.string.strRandomdeal));
					textBuffer.append(" Bouns! +");
					textBuffer.append((int)(xpBonus*(1+0.3f*starCount)));
					bonusMessage=textBuffer.toString();}
				else bonusMessage="";

				awardXp(gameState.dealType==0?(int)(xpBonus*(2+0.3f*starCount)):(int)xpBonus);

				roundResult=0;
				syncSoonRequested=true;
				gameState.historyIndex=-1;
				refreshHud();
				resetAnimation();

				break;
		}
		syncNowRequested=true;
		setGameState(3);
	}



	public int drawOneSeed(int n) {
		return drawOneDeals.colors[n];
	}

	public void loadAiOpponents() {
    	// The name and flag tables are parallel and fixed at 104 entries; index i of one pairs with
    	// index i of the other.
    	aiFlags=new int[104];
		aiNames=new String[104];

		aiNames[0]="Player001";
		aiFlags[0]=222;
		aiNames[1]="Player002";
		aiFlags[1]=94;
		aiNames[2]="Player003";
		aiFlags[2]=97;
		aiNames[3]="Player004";
		aiFlags[3]=193;
		aiNames[4]="Player005";
		aiFlags[4]=104;
		aiNames[5]="Player006";
		aiFlags[5]=172;
		aiNames[6]="Player007";
		aiFlags[6]=172;
		aiNames[7]="Player008";
		aiFlags[7]=80;
		aiNames[8]="Player007";
		aiFlags[8]=66;
		aiNames[9]="Player009";
		aiFlags[9]=104;
		aiNames[10]="Player010";
		aiFlags[10]=192;
		aiNames[11]="Player011";
		aiFlags[11]=168;
		aiNames[12]="Player012";
		aiFlags[12]=117;
		aiNames[13]="Player013";
		aiFlags[13]=173;
		aiNames[14]="Player014";
		aiFlags[14]=200;
		aiNames[15]="Player015";
		aiFlags[15]=76;
		aiNames[16]="Player016";
		aiFlags[16]=172;
		aiNames[17]="Player017";
		aiFlags[17]=102;
		aiNames[18]="Player018";
		aiFlags[18]=76;
		aiNames[19]="Player019";
		aiFlags[19]=76;
		aiNames[20]="Player020";
		aiFlags[20]=193;
		aiNames[21]="Player021";
		aiFlags[21]=104;
		aiNames[22]="Player022";
		aiFlags[22]=38;
		aiNames[23]="Player023";
		aiFlags[23]=139;
		aiNames[24]="Player024";
		aiFlags[24]=168;
		aiNames[25]="Player025";
		aiFlags[25]=104;
		aiNames[26]="Player026";
		aiFlags[26]=104;
		aiNames[27]="Player027";
		aiFlags[27]=76;
		aiNames[28]="Player028";
		aiFlags[28]=200;
		aiNames[29]="Player029";
		aiFlags[29]=76;
		aiNames[30]="Player030";
		aiFlags[30]=76;
		aiNames[31]="Player031";
		aiFlags[31]=95;
		aiNames[32]="Player032";
		aiFlags[32]=173;
		aiNames[33]="Player033";
		aiFlags[33]=173;
		aiNames[34]="Player034";
		aiFlags[34]=207;
		aiNames[35]="Player035";
		aiFlags[35]=98;
		aiNames[36]="Player036";
		aiFlags[36]=205;
		aiNames[37]="Player037";
		aiFlags[37]=167;
		aiNames[38]="Player038";
		aiFlags[38]=192;
		aiNames[39]="Player039";
		aiFlags[39]=222;
		aiNames[40]="Player040";
		aiFlags[40]=222;
		aiNames[41]="Player041";
		aiFlags[41]=98;
		aiNames[42]="Player042";
		aiFlags[42]=102;
		aiNames[43]="Player043";
		aiFlags[43]=165;
		aiNames[44]="Player044";
		aiFlags[44]=212;
		aiNames[45]="Player045";
		aiFlags[45]=222;
		aiNames[46]="Player046";
		aiFlags[46]=31;
		aiNames[47]="Player047";
		aiFlags[47]=125;
		aiNames[48]="Player048";
		aiFlags[48]=31;
		aiNames[49]="Player049";
		aiFlags[49]=193;
		aiNames[50]="Player050";
		aiFlags[50]=222;
		aiNames[51]="Player051";
		aiFlags[51]=94;
		aiNames[52]="Player052";
		aiFlags[52]=97;
		aiNames[53]="Player053";
		aiFlags[53]=193;
		aiNames[54]="Player054";
		aiFlags[54]=104;
		aiNames[55]="Player055";
		aiFlags[55]=172;
		aiNames[56]="Player056";
		aiFlags[56]=172;
		aiNames[57]="Player057";
		aiFlags[57]=80;
		aiNames[58]="Player058";
		aiFlags[58]=66;
		aiNames[59]="Player059";
		aiFlags[59]=104;
		aiNames[60]="Player060";
		aiFlags[60]=192;
		aiNames[61]="Player061";
		aiFlags[61]=168;
		aiNames[62]="Player062";
		aiFlags[62]=117;
		aiNames[63]="Player063";
		aiFlags[63]=173;
		aiNames[64]="Player064";
		aiFlags[64]=200;
		aiNames[65]="Player065";
		aiFlags[65]=76;
		aiNames[66]="Player066";
		aiFlags[66]=172;
		aiNames[67]="Player067";
		aiFlags[67]=102;
		aiNames[68]="Player068";
		aiFlags[68]=76;
		aiNames[69]="Player069";
		aiFlags[69]=76;
		aiNames[70]="Player070";
		aiFlags[70]=193;
		aiNames[71]="Player071";
		aiFlags[71]=104;
		aiNames[72]="Player072";
		aiFlags[72]=38;
		aiNames[73]="Player073";
		aiFlags[73]=139;
		aiNames[74]="Player074";
		aiFlags[74]=168;
		aiNames[75]="Player075";
		aiFlags[75]=104;
		aiNames[76]="Player076";
		aiFlags[76]=104;
		aiNames[77]="Player077";
		aiFlags[77]=76;
		aiNames[78]="Player078";
		aiFlags[78]=200;
		aiNames[79]="Player079";
		aiFlags[79]=76;
		aiNames[80]="Player080";
		aiFlags[80]=76;
		aiNames[81]="Player081";
		aiFlags[81]=95;
		aiNames[82]="Player082";
		aiFlags[82]=173;
		aiNames[83]="Player083";
		aiFlags[83]=173;
		aiNames[84]="Player084";
		aiFlags[84]=207;
		aiNames[85]="Player085";
		aiFlags[85]=98;
		aiNames[86]="Player086";
		aiFlags[86]=205;
		aiNames[87]="Player087";
		aiFlags[87]=167;
		aiNames[88]="Player088";
		aiFlags[88]=192;
		aiNames[89]="Player089";
		aiFlags[89]=222;
		aiNames[90]="Player090";
		aiFlags[90]=222;
		aiNames[91]="Player091";
		aiFlags[91]=98;
		aiNames[92]="Player092";
		aiFlags[92]=222;
		aiNames[93]="Player093";
		aiFlags[93]=102;
				aiNames[94]="Player094";
		aiFlags[94]=165;
		aiNames[95]="Player095";
		aiFlags[95]=212;
		aiNames[96]="Player096";
		aiFlags[96]=222;
		aiNames[97]="Player097";
		aiFlags[97]=31;
		aiNames[98]="Player098";
		aiFlags[98]=125;
		aiNames[99]="Player099";
		aiFlags[99]=31;
		aiNames[100]="Player100";
		aiFlags[100]=193;
		aiNames[101]="Player101";
		aiFlags[101]=193;
		aiNames[102]="Player102";
		aiFlags[102]=193;
		aiNames[103]="Player103";
		aiFlags[103]=222;

	}

	public void buildTimeLabels() {
		if (textRenderer != null) {
			if (timeDigits == null) {
				timeDigits = new String[60];
				// draw every label once off-screen so it is cached
				for (int i = 0; i < timeDigits.length; i++) {
					if (i < 10) {timeDigits[i]="0"+ i; }
					else { timeDigits[i]= Integer.toString(i); }
					textRenderer.drawText(0f, -500f, timeDigits[i], 0, 20);
				}
				for (int i = 0; i < 100; i++) {
					textRenderer.drawText(-500f, -500f, Integer.toString(i), 0, 20);
				}

			}
		}
	}
	public void clearScoreRecord(int mIndex) {

		// A negative index is a no-op; any other must lie within statistics.
		if(mIndex>-1)
		{
			GameActivity.saveGame.statistics[mIndex].wins=0;
			GameActivity.saveGame.statistics[mIndex].losses=0;
			GameActivity.saveGame.statistics[mIndex].deals=0;
			GameActivity.saveGame.statistics[mIndex].streak=0;
			GameActivity.saveGame.statistics[mIndex].bestStreak=0;
			GameActivity.saveGame.statistics[mIndex].unusedTimestamp=0;
			GameActivity.saveGame.statistics[mIndex].moves=0;

			GameActivity.saveGame.statistics[mIndex].totalMoves=0;
			GameActivity.saveGame.statistics[mIndex].totalTime=0;
			GameActivity.saveGame.statistics[mIndex].bestTime=0;
			GameActivity.saveGame.statistics[mIndex].bestMoves=0;

			GameActivity.saveGame.statistics[mIndex].totalScore=0;
			GameActivity.saveGame.statistics[mIndex].unusedCounter=0;
		}

	}




	public int selectedMode;
	public boolean introLastPage;
	public String[] menuLabels;
	public float flingVelocityX;
	public boolean versionCheckPending;
	public boolean flagR;
	public boolean statsReset;

	/*
	 * Copies the saved undo history into the current screen
	 */
	public void copyGameState() {
		if (this.gameState.undoHistory != null) {
			for (int i = 0; i < 1000 && i < GameActivity.saveGame.notation.lastIndex; ++i) {
				this.gameState.undoHistory.sourcePiles[i] = GameActivity.saveGame.notation.sourcePiles[i];
				this.gameState.undoHistory.sourceRows[i] = GameActivity.saveGame.notation.sourceRows[i];
				this.gameState.undoHistory.dragFlags[i] = GameActivity.saveGame.notation.dragFlags[i];
				this.gameState.undoHistory.dropPiles[i] = GameActivity.saveGame.notation.dropPiles[i];
			}
			this.gameState.undoHistory.attempts = GameActivity.saveGame.notation.attempts;
			this.gameState.undoHistory.time = GameActivity.saveGame.notation.time;
			this.gameState.undoHistory.moveCount = GameActivity.saveGame.notation.moveCount;
			this.gameState.undoHistory.successes = GameActivity.saveGame.notation.successes;
			this.gameState.undoHistory.dealType = GameActivity.saveGame.notation.dealType;
			this.gameState.undoHistory.lastIndex = GameActivity.saveGame.notation.lastIndex;
			this.gameState.undoHistory.undoCount = GameActivity.saveGame.notation.undoCount;
			this.gameState.undoHistory.drawThree = GameActivity.saveGame.notation.drawThree;
			this.gameState.undoHistory.seed = GameActivity.saveGame.notation.seed;
			this.gameState.undoHistory.scoringMode = GameActivity.saveGame.notation.scoringMode;
		}
	}

	public void resetAnimation(final int index) {
		this.starTints[index] = 1.0f;
		this.starScales[index] = 0.8f;
		this.starBurstDone[index] = false;
		this.starReplaying[index] = true;
	}

	public void refreshHud() {
		final Resources resources = this.context.getResources();
		for (int i = 0; i < GameActivity.saveGame.statistics.length; ++i) {
			if (GameActivity.saveGame.statistics[i] == null) {
				GameActivity.saveGame.statistics[i] = new GameStats();
			}
			GameActivity.saveGame.statistics[i].load(resources);
		}
		if (this.gameState != null) {
			this.gameState.playerScore.rating = GameActivity.saveGame.getRating();
			this.gameState.playerScore.ratingText = String.valueOf(GameActivity.saveGame.getRating());
			final int tier = GameActivity.saveGame.getRating() / 10;
			this.gameState.playerScore.ratingBand = scoreBand(tier);
			this.gameState.playerScore.recordText = String.valueOf(resources.getString(R.string.W)) + " " + GameActivity.saveGame.statistics[2].values[2] + " " + resources.getString(R.string.L) +" "+ GameActivity.saveGame.statistics[2].values[3]+"  " + "(" + GameActivity.saveGame.statistics[2].values[1] + ")";
		}
		this.orientationRequest = 1 + GameActivity.saveGame.screenMode;
		
		this.xpThreshold =this.levelThreshold();
		this.updateMenuToggles();
	}

	/*
	 * Code to Calculate XP gained
	 */
	public void awardXp(final int xp) {
		final int previousLevel = GameActivity.saveGame.getPlayerLevel();
		this.levelUp = false;
		// shownXp and thresholdBefore keep the XP and threshold from before the award;
		// thresholdAfter holds the threshold after it. Example: xp 80, threshold 100, award 50
		// gives level +1 and xp 30.
		this.shownXp = GameActivity.saveGame.playerExp;
		int newXp = GameActivity.saveGame.playerExp + xp;
		final int threshold = levelThreshold();
		this.thresholdBefore = threshold;
		this.shownLevel = GameActivity.saveGame.getPlayerLevel();
		if (newXp >= threshold) {
			if (GameActivity.saveGame.getPlayerLevel() < 1500) {
				GameActivity.saveGame.playerLevel += 1;
				this.levelUp = true;
			}
			newXp -= threshold;
			// every hundredth level gets its own celebration
			if (GameActivity.saveGame.getPlayerLevel() % 100 == 0 && previousLevel % 100 == 99) {
				if (this.isPortrait) {
					this.gameState.layoutPortrait();
				}
				else {
					this.gameState.layoutLandscape();
				}
				newXp = 0;
			}
		}
		if (GameActivity.saveGame.getPlayerLevel() < 1500) {
			GameActivity.saveGame.playerExp = newXp;
		}
		else {
			GameActivity.saveGame.playerExp = 0;
		}
		this.thresholdAfter = levelThreshold();
		this.textBuffer.setLength(0);
		this.textBuffer.append("+");
		this.textBuffer.append(xp);
		this.textBuffer.append(" XP");
		this.xpText = this.textBuffer.toString();
	}

	public void updateMenuToggles() {
		if (this.optionsMenu != null) {
			for (int i = 0; i < this.optionsMenu.itemCount; ++i) {
				this.optionsMenu.items[i].glowing = false;
			}
			for (int j = 0; j <= 3; ++j) {
				// Item index is gameMode + 1 for items 0-3 and screenMode + 8 for items 7-10.
				this.optionsMenu.items[j].glowing = (j == 1 + GameActivity.saveGame.gameMode);
			}
			if (!GameActivity.saveGame.threeCard) {
				this.optionsMenu.items[5].glowing = true;
			}
			else {
				this.optionsMenu.items[6].glowing = true;
			}
			for (int k = 7; k <= 10; ++k) {
				this.optionsMenu.items[k].glowing = (k == 8 + GameActivity.saveGame.screenMode);
			}
			if (!GameActivity.saveGame.rightHand) {
				this.optionsMenu.items[12].glowing = true;
			}
			else {
				this.optionsMenu.items[13].glowing = true;
			}
			if (GameActivity.saveGame.effectSound) {
				this.optionsMenu.items[19].glowing = true;
			}
			if (GameActivity.saveGame.music) {
				this.optionsMenu.items[20].glowing = true;
				if (SolitaireAssets.bgmMusic != null) {
					SolitaireAssets.bgmMusic.play();
				}
			}
			else if (SolitaireAssets.bgmMusic != null) {
				SolitaireAssets.bgmMusic.pause();
			}
		}
	}

	public void setMatchState(final int state) {
		this.matchState = state;
	}

	/*
	 * Advances the toast animation
	 */
	public void updateToast() {
		this.toast.update(this.frameDelta);
	}

	public void drawToast() {
		final float toastProgress = this.toast.alpha;
		this.display.getGl().glColor4f(toastProgress, toastProgress, toastProgress, toastProgress);
		this.spriteBatch.begin(SolitaireAssets.uiTexture);
		this.spriteBatch.draw(0.0f, this.toast.positionY, this.toast.widthScale, 1.0f, SolitaireAssets.bannerNarrow);
		this.spriteBatch.end();
		this.textRenderer.drawText(0.0f, this.toast.positionY, this.toast.text, 0, 22);
	}

	/*
	 * Handles taps, drags and page flips on the statistics screen
	 */
	public void updateStatsScreen() {
		this.gameState.toolbar.update(this.frameDelta);
		if (this.resetPromptOpen) {
			if (this.buttons.group.slots[this.buttons.confirmIndex].released) {
				this.buttons.group.slots[this.buttons.confirmIndex].released = false;
				if (GameActivity.saveGame.effectSound) {
					SolitaireAssets.clickSound.play(0.35f);
				}
				this.toast.spawn(0.0f, 1.2f, this.context.getResources().getString(R.string.strReset));
				// The order matters: the stats are reset, then refreshHud() reloads all 8 stats and
				// refreshes the rank text, then the dialog closes and statsReset is raised.
				this.clearScoreRecord(this.statsList.statsIndex);
				this.refreshHud();
				this.toggleResetPrompt();
				this.statsReset = true;
			}
			else if (this.buttons.group.slots[this.buttons.cancelIndex].released) {
				this.buttons.group.slots[this.buttons.cancelIndex].released = false;
				if (GameActivity.saveGame.effectSound) {
					SolitaireAssets.clickSound.play(0.35f);
				}
				this.toggleResetPrompt();
			}
		}
		else {
			final Button swipe = this.buttons.group.slots[this.buttons.index];
			if (swipe.pressed) {
				swipe.pressed = false;
				final float touchX = swipe.touchX;
				final float touchY = swipe.touchY;
				if (touchY < this.statsList.listCenterY + this.statsList.listHalfHeight && touchY > this.statsList.listCenterY - this.statsList.listHalfHeight) {
					boolean selected;
					if (this.isPortrait) {
						selected = true;
					}
					else if (touchX < 300.0f && touchX > -300.0f) {
						selected = true;
					}
					else if (touchX > 0.0f) {
						// right edge flips to the next page
						if (this.statsList.page < 3) {
							if (GameActivity.saveGame.effectSound) {
								SolitaireAssets.clickSound.play(0.35f);
							}
							this.statsList.scroll = 0.0f;
							++this.statsList.page;
						}
						selected = false;
					}
					else {
						// left edge flips to the previous page
						if (touchX < 0.0f && this.statsList.page > 0) {
							if (GameActivity.saveGame.effectSound) {
								SolitaireAssets.clickSound.play(0.35f);
							}
							this.statsList.scroll = 0.0f;
							--this.statsList.page;
						}
						selected = false;
					}
					if (selected) {
						this.flingVelocityY = 0.0f;
						this.statsList.dragging = true;
						this.statsList.dragMoved = false;
						this.handleStatsTouch(touchX, touchY, true);
					}
				}
				else if (touchY < -(this.statsList.listCenterY + this.statsList.listHalfHeight) && this.isPortrait) {
					if (touchX > 100.0f * screenScale) {
						if (this.statsList.page < 3) {
							if (GameActivity.saveGame.effectSound) {
								SolitaireAssets.clickSound.play(0.35f);
							}
							this.statsList.scroll = 0.0f;
							++this.statsList.page;
						}
					}
					else if (touchX < -100.0f * screenScale && this.statsList.page > 0) {
						if (GameActivity.saveGame.effectSound) {
							SolitaireAssets.clickSound.play(0.35f);
						}
						this.statsList.scroll = 0.0f;
						--this.statsList.page;
					}
				}
				else {
					this.handleTouch(touchX, touchY, true);
				}
			}
			if (swipe.moved) {
				swipe.moved = false;
				if (this.statsList.dragging) {
					final float delta = swipe.touchY - swipe.moveY;
					if (Math.abs(delta) > 5.0f) {
						this.statsList.dragMoved = true;
					}
					this.statsList.scroll = delta + this.statsList.savedScroll;
				}
			}
			if (swipe.released) {
				swipe.released = false;
				final float touchX = swipe.touchX;
				final float touchY = swipe.touchY;
				if (this.statsList.dragging) {
					this.statsList.dragging = false;
					this.statsList.savedScroll = this.statsList.scroll;
					if (!this.statsList.dragMoved) {
						this.handleStatsTouch(touchX, touchY, false);
					}
					this.statsList.dragMoved = false;
				}
				else {
					this.flingVelocityY = 0.0f;
				}
				this.handleTouch(touchX, touchY, false);
			}
			if (!this.statsList.dragging) {
				// ease the list back inside its bounds and apply the fling
				if (this.statsList.scroll < 0.0f) {
					this.statsList.scroll += -this.statsList.scroll * this.frameDelta * 25.0f;
				}
				else if (this.statsList.count < this.statsList.visibleRows) {
					this.statsList.scroll += -this.statsList.scroll * this.frameDelta * 25.0f;
				}
				else if (this.statsList.scroll > (this.statsList.count - this.statsList.visibleRows) * 70.0f) {
					this.statsList.scroll += ((this.statsList.count - this.statsList.visibleRows) * 70.0f - this.statsList.scroll) * this.frameDelta * 25.0f;
				}
				this.flingVelocityY *= 0.92f;
				this.statsList.scroll -= this.flingVelocityY / 1.5f;
				this.statsList.savedScroll = this.statsList.scroll;
			}
		}
	}

	public void drawStatsScreen() {
		float centerX = 0.0f;
		this.drawBackground();
		final float offsetY = -this.statsList.scroll + this.statsList.offsetY;
		this.spriteBatch.begin(SolitaireAssets.uiTexture);
		this.display.getGl().glColor4f(0.37f, 0.37f, 0.37f, 0.37f);
		for (int i = 0; i < this.statsList.count; ++i) {
			final float rowY = i * 70 + 35 + offsetY;
			if (this.isPortrait) {
				if (rowY < -400.0f || rowY > 400.0f) {
					continue;
				}
			}
			else if (rowY < -320.0f * GameView.screenScale || rowY > 320.0f * GameView.screenScale) {
				continue;
			}
			this.spriteBatch.draw(0.0f, rowY,this.isPortrait?58.0f*GameView.screenScale:64.0f, 0.15f, SolitaireAssets.dimTile);
		}
		this.spriteBatch.end();
		this.display.getGl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		for (int j = 0; j < this.statsList.count; ++j) {
			final float rowX = this.statsList.rows[j].x;
			final float rowY = j * 70 + offsetY;
			if (this.isPortrait) {
				if (rowY < -400.0f || rowY > 400.0f) {
					continue;
				}
			}
			else if (rowY < -320.0f * GameView.screenScale || rowY > 320.0f * GameView.screenScale) {
				continue;
			}
			if (GameActivity.saveGame.statistics[0] == null || (j != 0 && j != 12)) {
				continue;
			}
			this.spriteBatch.draw(rowX, rowY, 0.5f, 0.5f, 2, 90.0f, SolitaireAssets.coinIcon);
		}
		this.spriteBatch.end();
		for (int k = 0; k < this.statsList.count; ++k) {
			final float rowX = this.statsList.rows[k].x;
			final float rowY = k * 70 + offsetY;
			if (this.isPortrait) {
				if (rowY < -400.0f || rowY > 400.0f) {
					continue;
				}
			}
			else if (rowY < -320.0f * GameView.screenScale || rowY > 320.0f * GameView.screenScale) {
				continue;
			}
			if (GameActivity.saveGame.statistics[0] == null) {
				continue;
			}
			if (k == 0 || k == 12) {
				this.textRenderer.drawText(0.0f, rowY,this.statsList.labels[k], 0, 20);
				this.textRenderer.drawText(rowX-30, rowY, this.context.getResources().getString(R.string.strReset), 2, 17);
			}
			else {
				this.textRenderer.drawText((this.isPortrait ? (-270.0f * GameView.screenScale) : -300.0f), rowY,this.statsList.labels[k], 1, 20);
				// Rows 0-11 read stats[page*2] and rows 12-23 read stats[page*2+1], using value k
				// % 12. On page 3, row 13 shows stats[7].values[1], so all 8 entries loaded in
				// refreshHud() are reachable.
				this.textRenderer.drawText((this.isPortrait ? (270.0f * GameView.screenScale) : 300.0f), rowY, GameActivity.saveGame.statistics[k / 12 + this.statsList.page * 2].values[k % 12], 2, 20);
			}
		}

		this.drawToolbar();
		if (this.statsList.page == 0) {
			this.textRenderer.drawText(this.isPortrait?0.0f:this.gameState.toolbar.slots[4].x,this.isPortrait? this.gameState.headerBar.topY:this.gameState.toolbar.slots[4].y, this.context.getResources().getString(R.string.strStandard), 0, 22);
		}
		if (this.statsList.page == 1) {
			this.textRenderer.drawText(this.isPortrait?0.0f:this.gameState.toolbar.slots[4].x, this.isPortrait?this.gameState.headerBar.topY:this.gameState.toolbar.slots[4].y, this.context.getResources().getString(R.string.strMultiPlay), 0, 22);
		}
		if (this.statsList.page == 2) {
			this.textRenderer.drawText(this.isPortrait?0.0f:this.gameState.toolbar.slots[4].x, this.isPortrait?this.gameState.headerBar.topY:this.gameState.toolbar.slots[4].y,this.context.getResources().getString(R.string.strVegas), 0, 22);
		}
		if (this.statsList.page == 3) {
			this.textRenderer.drawText(this.isPortrait?centerX:this.gameState.toolbar.slots[4].x, this.isPortrait?this.gameState.headerBar.topY:this.gameState.toolbar.slots[4].y,this.context.getResources().getString(R.string.strVegasCumulative), 0, 22);
		}
		this.spriteBatch.begin(SolitaireAssets.uiTexture);
		if (this.isPortrait) {
			if (this.statsList.page != 0) {
				this.spriteBatch.draw(-250.0f * GameView.screenScale, this.gameState.headerBar.topY, -0.3f, 0.3f, SolitaireAssets.coinIcon);
			}
			if (this.statsList.page != 3) {
				this.spriteBatch.draw(250.0f * GameView.screenScale, this.gameState.headerBar.topY, 0.3f, 0.3f, SolitaireAssets.coinIcon);
			}
		}
		else {
			if (this.statsList.page != 0) {
				this.spriteBatch.draw(-360.0f, this.optionsMenu.listCenterY, -0.45f, 0.45f, SolitaireAssets.coinIcon);
			}
			if (this.statsList.page != 3) {
				this.spriteBatch.draw(360.0f, this.optionsMenu.listCenterY, 0.45f, 0.45f, SolitaireAssets.coinIcon);
			}
		}
		this.spriteBatch.end();
		if (this.resetPromptOpen) {
			this.drawResetDialog();
		}
	}

	/*
	 * Drawing the reset dialog box
	 */
	public void drawResetDialog() {
		final float portraitY = 0.0f;
		float dialogY;
		if (this.isPortrait) {
			dialogY = portraitY;
		}
		else {
			dialogY = -30.0f * screenScale;
		}
		this.spriteBatch.begin(SolitaireAssets.uiTexture);
		this.spriteBatch.draw(0.0f, dialogY, 40.0f, 30.0f, SolitaireAssets.dialogFill);
		this.spriteBatch.draw(0.0f, -152.0f + dialogY, 40.0f, 1.0f, SolitaireAssets.dialogFill);
		this.spriteBatch.draw(-202.0f, dialogY, 1.0f, 30.0f, SolitaireAssets.dialogFill);
		this.spriteBatch.draw(0.0f, 152.0f + dialogY, 40.0f, 1.0f, SolitaireAssets.dialogFill);
		this.spriteBatch.draw(202.0f, dialogY, 1.0f, 30.0f, SolitaireAssets.dialogFill);
		this.spriteBatch.draw(-202.0f, -152.0f + dialogY, 1.0f, 1.0f, SolitaireAssets.dialogCorner);
		this.spriteBatch.draw(202.0f, -152.0f + dialogY, -1.0f, 1.0f, SolitaireAssets.dialogCorner);
		this.spriteBatch.draw(-202.0f, 152.0f + dialogY, 1.0f, -1.0f, SolitaireAssets.dialogCorner);
		this.spriteBatch.draw(202.0f, 152.0f + dialogY, -1.0f, -1.0f, SolitaireAssets.dialogCorner);
		final Button button = this.buttons.group.slots[this.buttons.confirmIndex];
		this.spriteBatch.draw(button.x, button.y, 0.75f, 0.75f, SolitaireAssets.dialogButtons[0]);
		this.spriteBatch.draw(button.x, button.y, 0.75f, 0.75f, SolitaireAssets.uiIcons[4]);
		final Button button2 = this.buttons.group.slots[this.buttons.cancelIndex];
		this.spriteBatch.draw(button2.x, button2.y, 0.75f, 0.75f, SolitaireAssets.dialogButtons[1]);
		this.spriteBatch.draw(button2.x, button2.y, 0.75f, 0.75f, SolitaireAssets.uiIcons[3]);
		this.spriteBatch.end();
		this.textRenderer.drawText(0.0f, -85.5f + dialogY, this.context.getResources().getString(R.string.strwanttocleardata), 0, 25);
		// The chosen row's label is shown only when a row is selected (hoverIndex > -1).
		if (this.statsList.selectedRow > -1) {
			this.textBuffer.setLength(0);
			this.textBuffer.append("[ ");
			this.textBuffer.append(this.statsList.labels[this.statsList.selectedRow]);
			this.textBuffer.append(" ]");
			this.textRenderer.drawText(0.0f, dialogY + -25.5f, this.textBuffer.toString(), 0, 25);
		}
	}

	@Override
	public boolean onFling(final MotionEvent motionEvent, final MotionEvent motionEvent2, float velocityX, float velocityY) {
		if (velocityX > 1500.0f) {
			velocityX = 1500.0f;
		}
		else if (velocityX < -1500.0f) {
			velocityX = -1500.0f;
		}
		if (velocityY > 23.0f) {
			velocityY = 23.0f;
		}
		else if (velocityY < -23.0f) {
			velocityY = -23.0f;
		}
		this.flingVelocityX = velocityX;
		this.flingVelocityY = velocityY;
		return false;
	}

	@Override
	public void onLongPress(final MotionEvent motionEvent) {
	}

	@Override
	public boolean onScroll(final MotionEvent motionEvent, final MotionEvent motionEvent2, final float distanceX, final float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(final MotionEvent motionEvent) {
	}

	@Override
	public boolean onDown(final MotionEvent motionEvent) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(final MotionEvent motionEvent) {
		return false;
	}

	@Override
	public boolean onTouch(final View touchTarget, final MotionEvent touchEvent) {
		if (this.gestureDetector == null) {
			this.gestureDetector = new GestureDetector(this.context.getApplicationContext(), this);
		}
		// Only game modes 5, 6 and 7 feed the gesture detector, so both fling
		// velocities change only while one of those modes is active.
		if (this.gameMode == 5 || this.gameMode == 6 || this.gameMode == 7) {
			this.gestureDetector.onTouchEvent(touchEvent);
		}
		boolean handled;
		if (this.buttons.group == null) {
			handled = false;
		}
		else {
			final int width = this.display.getWidth();
			final int height = this.display.getHeight();
			// screen coordinates are mapped to an 800 unit tall or wide virtual space centred on 0
			switch (touchEvent.getAction()) {
			case 0:
			case 5:
				{
				float x;
				float y;
				if (this.isPortrait) {
					x = touchEvent.getX() * 800.0f / height - width * 400.0f / height;
					y = touchEvent.getY() * 800.0f / height - 400.0f;
				}
				else {
					x = touchEvent.getX() * 800.0f / width - 400.0f;
					y = touchEvent.getY() * 800.0f / width - height * 400.0f / width;
				}
				this.buttons.group.touchDown(x, y);
				break;
			}
			case 1:
			case 3:
			case 4:
			case 6: {
				float x;
				float y;
				if (this.isPortrait) {
					x = touchEvent.getX() * 800.0f / height - width * 400.0f / height;
					y = touchEvent.getY() * 800.0f / height - 400.0f;
				}
				else {
					x = touchEvent.getX() * 800.0f / width - 400.0f;
					y = touchEvent.getY() * 800.0f / width - height * 400.0f / width;
				}
				this.buttons.group.touchUp(x, y);
				break;
			}
			case 2:
			{
				float x;
				float y;
				if (this.isPortrait) {
					x = touchEvent.getX() * 800.0f / height - width * 400.0f / height;
					y = touchEvent.getY() * 800.0f / height - 400.0f;
				}
				else {
					x = touchEvent.getX() * 800.0f / width - 400.0f;
					y = touchEvent.getY() * 800.0f / width - height * 400.0f / width;
				}
				this.buttons.group.touchMove(x, y);
				break;
			}
			default:
				break;
			}
			handled = true;
		}
		return handled;
	}

	public void checkTimeUp() {
		if (this.gameState.playerScore.timeLeft < 0.1f && this.gameMode != 4) {
			this.scoreRound(4);
		}
	}

	/*
	 * Tutorial input: a tap turns the page or leaves the tutorial
	 */
	public void updateTutorial() {
		this.gameState.update(this.frameDelta);
		this.gameState.toolbar.update(this.frameDelta);
		if (this.buttons.group.slots[this.buttons.index].released) {
			this.buttons.group.slots[this.buttons.index].released = false;
			if (this.buttons.group.slots[this.buttons.index].touchX < 0.0f) {
				if (this.tutorialPage == 4) {
					this.introLastPage = false;
					// A pending game is resumed instead of dealing a new one.
					if (this.gameState.historyIndex > -1) {
						startOrResumeGame(false, this.lastOption);
						return;
					}
					// Standard scoring (gameMode 0) gets a winning deal (dealType 1), every other mode
					// a random one (dealType 0).
					if (GameActivity.saveGame.gameMode == 0) {
						this.gameState.dealType = 1;
					}
					else {
						this.gameState.dealType = 0;
					}
					if(GameActivity.saveGame.threeCard) {
						this.dealGame(false, randomDrawThreeSeed(), true);
					}else {
						this.dealGame(false, randomDrawOneSeed(), true);
					}
					this.setGameState(1);
					return;
				}
				if (this.tutorialPage > 0) {
					--this.tutorialPage;
				}
				this.introLastPage = false;
			}
			else {
				if (this.tutorialPage < 5) {
					++this.tutorialPage;
					if (this.tutorialPage == 4) {
						this.gameState.toolbar.collapsed = false;
						this.introLastPage = true;
					}
				}
				if (this.tutorialPage == 5) {
					this.introLastPage = false;
					if (this.gameState.historyIndex > -1) {
						startOrResumeGame(false, this.lastOption);
						return;
					}
					if (GameActivity.saveGame.gameMode == 0) {
						this.gameState.dealType = 1;
					}
					else {
						this.gameState.dealType = 0;
					}
					if(GameActivity.saveGame.threeCard) {
						this.dealGame(false, randomDrawThreeSeed(), true);
					}else {
						this.dealGame(false, randomDrawOneSeed(), true);
					}
					this.setGameState(1);
					return;
				}
			}
			// For any other page, the screen shows that intro page, clamped to the range
			// 0-5.
			this.gameState.startTutorialPage(this.tutorialPage);
		}
	}



	public String[] menuStrings;
	public boolean restartQueued;
	public float layoutOffset;

	/**
	 * The current tutorial page, 0 to 4, drawn over the board. A glColor4f tint stays in effect
	 * for later draws, so each page sets white again before plain text.
	 */
	public void drawTutorial()
	{
		drawBoard();
		
		switch(tutorialPage)
		{
			case 0:
				spriteBatch.begin(SolitaireAssets.uiTexture);
				display.getGl().glColor4f(0.7F, 0.7F, 0.7F, 0.7F);
				spriteBatch.draw(0.0F, 0.0F, isPortrait ? 64.0F*screenScale : 80.0F, isPortrait ? 80.0F : 64.0F*screenScale, SolitaireAssets.dimTile);
				spriteBatch.end();
				display.getGl().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
				textRenderer.drawText(0.0F, isPortrait ? -50.0F : -120.0F*screenScale, context.getResources().getString(R.string.strtu1), 0, 25);
				textRenderer.drawText(0.0F, (isPortrait ? -50.0F : -120.0F*screenScale)+40.0F, context.getResources().getString(R.string.strtu2), 0, 25);
				textRenderer.drawText(0.0F, (isPortrait ? -50.0F : -120.0F*screenScale)+80.0F, context.getResources().getString(R.string.strtu3), 0, 25);
				textRenderer.drawText(0.0F, (isPortrait ? -50.0F : -120.0F*screenScale)+180.0F, context.getResources().getString(R.string.strtu4), 0, 30);
				break;
			case 1:
				spriteBatch.begin(SolitaireAssets.uiTexture);
				display.getGl().glColor4f(0.2F, 0.2F, 0.2F, 0.2F);
				spriteBatch.draw(0.0F, 0.0F, isPortrait ? 64.0F*screenScale : 80.0F, isPortrait ? 80.0F : 64.0F*screenScale, SolitaireAssets.dimTile);
				spriteBatch.end();
				display.getGl().glColor4f(0.0F, 1.0F, 0.0F, 1.0F);
				textRenderer.drawText(gameState.board.anchors[0].x, gameState.board.anchors[0].y, "C", 0, 35);
				textRenderer.drawText(gameState.board.anchors[9].x, gameState.board.anchors[9].y, "B", 0, 35);
				
				display.getGl().glColor4f(1.0F, 0.0F, 0.0F, 1.0F);
				textRenderer.drawText(gameState.board.anchors[4].x, gameState.board.anchors[4].y-10.0F, "A", 0, 35);
				
				display.getGl().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
				textRenderer.drawText(0.0F, isPortrait ? -50.0F : -50.0F*screenScale, context.getResources().getString(R.string.strtu5), 0, 25);
				textRenderer.drawText(0.0F, (isPortrait ? -50.0F : -50.0F*screenScale)+40.0F, context.getResources().getString(R.string.strtu6), 0, 25);
				textRenderer.drawText(0.0F, (isPortrait ? -50.0F : -50.0F*screenScale)+80.0F, context.getResources().getString(R.string.strtu7), 0, 25);
				break;
			case 2:
				display.getGl().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
				spriteBatch.begin(SolitaireAssets.uiTexture);
				for(int i = 8; i < 13; i++)
				{
					spriteBatch.draw(gameState.board.anchors[i].x, gameState.board.anchors[i].y-10.0F, 0.5F, 0.5F, SolitaireAssets.uiIcons[4]);
				}
				spriteBatch.end();
				display.getGl().glColor4f(0.0F, 1.0F, 0.0F, 1.0F);
				
				textRenderer.drawText(gameState.board.anchors[9].x, gameState.board.anchors[9].y, "B", 0, 35);
				display.getGl().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
				
				textRenderer.drawText(-80.0F, isPortrait ? -100.0F : -100.0F*screenScale, context.getResources().getString(R.string.strtu8), 1, 23);
				textRenderer.drawText(-80.0F, (isPortrait ? -100.0F : -100.0F*screenScale)+40.0F, context.getResources().getString(R.string.strtu9), 1, 23);
				textRenderer.drawText(-80.0F, (isPortrait ? -100.0F : -100.0F*screenScale)+80.0F, context.getResources().getString(R.string.strtu10), 1, 23);
				textRenderer.drawText(-80.0F, (isPortrait ? -100.0F : -100.0F*screenScale)+150.0F, context.getResources().getString(R.string.strtu11), 1, 23);
				textRenderer.drawText(-80.0F, (isPortrait ? -100.0F : -100.0F*screenScale)+190.0F, context.getResources().getString(R.string.strtu12), 1, 23);
				break;
			case 3:
				display.getGl().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
				spriteBatch.begin(SolitaireAssets.uiTexture);
				for(int i = 2; i < 6; i++)
				{
					spriteBatch.draw(gameState.board.anchors[i].x, gameState.board.anchors[i].y-10.0F, 0.5F, 0.5F, SolitaireAssets.uiIcons[4]);
				}
				spriteBatch.end();
				display.getGl().glColor4f(1.0F, 0.0F, 0.0F, 1.0F);
				
				textRenderer.drawText(gameState.board.anchors[3].x, gameState.board.anchors[3].y, "A", 0, 35);
				display.getGl().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
				
				textRenderer.drawText(-80.0F, isPortrait ? -100.0F : -100.0F*screenScale, context.getResources().getString(R.string.strtu14), 1, 23);
				textRenderer.drawText(-80.0F, (isPortrait ? -100.0F : -100.0F*screenScale)+40.0F, context.getResources().getString(R.string.strtu15), 1, 23);
				textRenderer.drawText(-80.0F, (isPortrait ? -100.0F : -100.0F*screenScale)+80.0F, context.getResources().getString(R.string.strtu16), 1, 23);
				textRenderer.drawText(-80.0F, (isPortrait ? -100.0F : -100.0F*screenScale)+150.0F, context.getResources().getString(R.string.strtu17), 1, 23);
				textRenderer.drawText(-80.0F, (isPortrait ? -100.0F : -100.0F*screenScale)+190.0F, context.getResources().getString(R.string.strtu18), 1, 23);
				
				break;
			case 4:
				spriteBatch.begin(SolitaireAssets.uiTexture);
				spriteBatch.draw(-90.0F, gameState.toolbar.slots[7].y-10.0F + (isPortrait ? 0.0F : -30.0F*screenScale), 0.8F, 0.8F, SolitaireAssets.uiIcons[4]);
				// blink the highlighted card every other half second
				if((elapsedTime-(int)elapsedTime) > 0.5F)
				{
					spriteBatch.draw(gameState.toolbar.slots[2].x, gameState.toolbar.slots[2].y, 0.65F, 0.65F, SolitaireAssets.dialogButtons[0]);
				}
				spriteBatch.draw(0.0F, 170.0F, 1.5F, 1.0F, SolitaireAssets.blankRegion);
				spriteBatch.end();
				textRenderer.drawText(0.0F, 170.0F, context.getResources().getString(R.string.strtu19), 0, 23);

				break;
				
			default:
				break;
		}
		
		// Page counter, e.g. page 2 shows "3 / 5".
		textBuffer.setLength(0);
		textBuffer.append(tutorialPage+1);
		textBuffer.append(" / 5");
		textRenderer.drawText(0.0F, isPortrait ? 250.0F : 250.0F * screenScale, this.textBuffer.toString(), 0, 23);
		
		if(tutorialPage < 4)
		{
			spriteBatch.begin(SolitaireAssets.uiTexture);
			
			if(tutorialPage > 0)
			{
				spriteBatch.draw(isPortrait ? -200.0F*screenScale : -300.0F, isPortrait ? 250.0F : 100.0F*screenScale, -0.8F, 0.8F, SolitaireAssets.wheelIcon);
			}
			
			spriteBatch.draw(isPortrait ? 200.0F*screenScale : 300.0F, isPortrait ? 250.0F : 100.0F*screenScale, 0.8F, 0.8F, SolitaireAssets.wheelIcon);
			spriteBatch.end();
		}
	}

	public void update()
	{
		this.gameState.toolbar.update(frameDelta);
		
		// touch down
		if (buttons.group.slots[buttons.index].pressed)
		{
			buttons.group.slots[buttons.index].pressed = false;
			
			float px = buttons.group.slots[buttons.index].touchX;
			float py = buttons.group.slots[buttons.index].touchY;
			
			// A touch within listHalfHeight of listCenterY counts as on the list. It may start a drag, so
			// momentum is reset and handleLayoutTouch is told it is a press.
			if(py < (optionsMenu.listCenterY + optionsMenu.listHalfHeight) && py > optionsMenu.listCenterY - optionsMenu.listHalfHeight)
			{
				flingVelocityY = 0.0F;
				optionsMenu.dragging = true;
				optionsMenu.dragMoved = false;
				handleLayoutTouch(px, py, true);
			}
			else
			{
				handleTouch(px, py, true);
			}
		}
		
		// dragging scrolls the list
		if (buttons.group.slots[buttons.index].moved)
		{
			buttons.group.slots[buttons.index].moved = false;
			if(optionsMenu.dragging)
			{
				// savedScroll holds the scroll offset from when the drag began, so the list follows
				// the finger: scroll = drag distance + savedScroll.
				float delta = buttons.group.slots[buttons.index].touchY-buttons.group.slots[buttons.index].moveY;
				
				if(Math.abs(delta) > 5.0F)
				{
					optionsMenu.dragMoved = true;
				}
				
				optionsMenu.scroll = delta+optionsMenu.savedScroll;
			}
		}
		
		// touch up
		if (buttons.group.slots[buttons.index].released)
		{
			buttons.group.slots[buttons.index].released = false;
			float px = buttons.group.slots[buttons.index].touchX;
			float py = buttons.group.slots[buttons.index].touchY;

			if(optionsMenu.dragging)
			{
				optionsMenu.dragging = false;
				optionsMenu.savedScroll = optionsMenu.scroll;
				if(!optionsMenu.dragMoved)
				{
					handleLayoutTouch(px, py, false);
				}
				optionsMenu.dragMoved = false;
			}
			else
			{
				flingVelocityY = 0.0F;
			}
			// Any touch result other than 1 closes the game menu.
			if(handleTouch(px, py, false) != 1)
			{
				gameMenuOpen = false;
			}
		}
		
		if(!optionsMenu.dragging)
		{
			if(optionsMenu.scroll < 0.0F)
			{
				optionsMenu.scroll +=  (-optionsMenu.scroll*frameDelta*25.0F);
			}
			else if(optionsMenu.itemCount < optionsMenu.visibleRows)
			{
				optionsMenu.scroll +=  (-optionsMenu.scroll*frameDelta*25.0F);
			}
			else if(optionsMenu.scroll > (optionsMenu.itemCount - optionsMenu.visibleRows) * 70.0F)
			{
				optionsMenu.scroll +=  ((optionsMenu.itemCount - optionsMenu.visibleRows) * 70.0F - optionsMenu.scroll)*frameDelta*25.0F;
			}
			flingVelocityY *= 0.92F;
			
			optionsMenu.scroll -= flingVelocityY/1.5F;
			
			optionsMenu.savedScroll = optionsMenu.scroll;
		}
		if(stylePopupOpen)
		{
			handleStylePopupTouch();
		}
	}

	public void drawSettingsScreen()
	{
		float scroll = -optionsMenu.scroll + optionsMenu.topOffset;
		
		drawBackground();

		int i;
		float k, l;
		spriteBatch.begin(SolitaireAssets.uiTexture);
		display.getGl().glColor4f(0.37F, 0.37F, 0.37F, 0.37F);
		for(i = 0; i < optionsMenu.itemCount; i++)
		{
			k = i*70 + 35 + scroll;
			
			if(isPortrait ? k < -400.0F : k < -320.0F*screenScale)
			{
				continue;
			}
			else if(isPortrait ? k > 400.0F : k > 320.0F*screenScale)
			{
				break;
			}
			
			if(i != 3 && i != 6 && i != 10 && i != 13 && i != 17 && i != 20 && i != 24)
			{
				spriteBatch.draw(0.0F, k, isPortrait ? 50.0F*screenScale : 64.0F, 0.1F, SolitaireAssets.dimTile);
			}
		}
		spriteBatch.end();
		display.getGl().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
		for(i = 0; i < optionsMenu.itemCount; i++)
		{
			k = i*70 + 35 + scroll;
			
			if(isPortrait ? k < -400.0F : k < -320.0F*screenScale)
			{
				continue;
			}
			else if(isPortrait ? k > 400.0F : k > 320.0F*screenScale)
			{
				break;
			}
			
			if(i == 3 || i == 6 ||i == 10 ||i == 13 ||i == 17 ||i == 20 ||i == 24)
			{
				spriteBatch.draw(0.0F, k, isPortrait ? 64.0F*screenScale : 80.0F, 0.2F, SolitaireAssets.dimTile);
			}
		}
		
		for(i = 0; i < optionsMenu.itemCount; i++)
		{
			l = optionsMenu.items[i].x;
			k = optionsMenu.items[i].y + scroll;
			
			boolean glows = optionsMenu.items[i].glowing ? true : false;
			
			// item positions are not ordered, so out-of-range items are only skipped
			if(isPortrait ? k < -400.0F : k < -320.0F*screenScale)
			{
				continue;
			}
			else if(isPortrait ? k > 400.0F : k > 320.0F*screenScale)
			{
				continue;
			}
			
			if(i != 0 && i != 4 && i != 7 && i != 11 && i != 14 && i != 18 && i != 21)
			{
				if(i == 15 || i == 16 || i == 17 || i == 22 || i == 23 || i == 24)
				{
					spriteBatch.draw(l, k, 0.5F, 0.5F, 2, 90.0F, SolitaireAssets.coinIcon);
				}
				else
				{
					spriteBatch.drawAligned(l, k, i < 18 ? 0.4F : 0.5F, i < 18 ? 0.4F : 0.5F, 2, i < 18 ? SolitaireAssets.checkBoxes[glows ? 1 : 0] : SolitaireAssets.bigButtons[(glows ? 1 : 0) + (i == 20 ? 2 : 0)]);
				}
			}
			else
			{
				if(i == 0)
				{
					spriteBatch.draw(l, k, 0.5F, 0.5F, 2, 90.0F, SolitaireAssets.coinIcon);
				}
				else if(i == 4)
				{
					if(matchState == 0 && !gameState.timedMatch && !this.matchmakingActive)
					{
						spriteBatch.draw(l, k, 0.5F, 0.5F, 2, 90.0F, SolitaireAssets.coinIcon);
					}
				}
			}
		}
		
		spriteBatch.end();
		
		for(i = 0; i < optionsMenu.itemCount; i++)
		{
			k = i*70 + scroll;
			
			if(isPortrait ? k < -400.0F : k < -320.0F*screenScale)
			{
				continue;
			}
			else if(isPortrait ? k > 400.0F : k > 320.0F*screenScale)
			{
				break;
			}
			
			if(i == 0)
			{
				textRenderer.drawText(optionsMenu.items[i].x-30.0F, optionsMenu.items[i].y + scroll, context.getResources().getString(R.string.strStatistics), 2, 17);
			}
			else if(i == 4)
			{
				if(matchState == 0 && !gameState.timedMatch && !this.matchmakingActive)
				{
					textRenderer.drawText(optionsMenu.items[i].x-30.0F, optionsMenu.items[i].y + scroll, "How to Play?", 2, 17);
				}
			}
			else if(i == 24)
			{
				if(GameActivity.signedIn)
				{
					display.getGl().glColor4f(0.1F, 1.0F, 0.1F, 1.0F);
					textRenderer.drawText(optionsMenu.items[i].x-30.0F, optionsMenu.items[i].y + scroll, context.getResources().getString(R.string.strConnected), 2, 17);
				}
				else
				{
					display.getGl().glColor4f(1.0F, 0.2F, 0.2F, 1.0F);
					textRenderer.drawText(optionsMenu.items[i].x-30.0F, optionsMenu.items[i].y + scroll, context.getResources().getString(R.string.strNotConnected), 2, 17);
				}
				display.getGl().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
			}
			
			textRenderer.drawText((isPortrait ? -230.0F*screenScale : -300.0F), k, optionsMenu.labels[i], 1, 20);
		}
		
		drawToolbar();
		if(stylePopupOpen)
		{
			drawStylePopup();
		}
	}
	
    public void handleStylePopupTouch()
    {
    	int choice;

    	// In landscape the popup sits 30*screenScale higher. Its drawing uses the same offset, so
    	// hit testing and drawing line up.
    	float paddingY = isPortrait ? 0.0F : -30.0F*screenScale;
    	
    	if (buttons.group.slots[buttons.altIndex].released)
    	{
    		this.buttons.group.slots[buttons.altIndex].released = false;
    		float px = buttons.group.slots[buttons.altIndex].touchX;
    		float py = buttons.group.slots[buttons.altIndex].touchY;
    		
    		// a tap outside the popup closes it
    		if(px > 110.0F || px < -110.0F || py > 110.0F + paddingY || py < -110.0F + paddingY)
    		{
    			if(GameActivity.saveGame.effectSound)
    			{
    				SolitaireAssets.clickSound.play(0.35F);
    			}
    			toggleStylePopup();
    			syncSoonRequested = true;
    			return;
    		}
    		
    		switch(this.stylePopupKind)
    		{
    			case 0:
    				choice = (int)((buttons.group.slots[buttons.altIndex].touchX/100.0F)+1.5F);
    				if(choice < 0)
    				{
    					choice = 0;
    				}
    				if(choice > 2)
    				{
    					choice = 2;
    				}
    				GameActivity.saveGame.styleCardBack = choice;
    				break;
    			case 2:
    				choice = (int)((buttons.group.slots[buttons.altIndex].touchX/120.0F)+1.0F);
    				int row = (int)(((buttons.group.slots[buttons.altIndex].touchY-paddingY)/120.0F)+1.0F);
    				
    				if(choice < 0)
    				{
    					choice = 0;
    				}
    				if(choice > 1)
    				{
    					choice = 1;
    				}
    				if(row < 0)
    				{
    					row = 0;
    				}
    				if(row > 1)
    				{
    					row = 1;
    				}
    				
    				// column, row -> mode
    				//0 0 0
    				//1 0 1 
    				//0 1 2
    				//1 1 3
    				if(choice == 0)
    				{
    					if(row == 0)
    					{
    						choice = 0;
    					}
    					else if(row == 1)
    					{
    						choice = 2;		
    					}
    					else
    					{
    						choice = 0;
    					}
    				}
    				else
    				{
    					if(row == 0)
    					{
    						choice = 1;
    					}
    					else if(row == 1)
    					{
    						choice = 3;		
    					}
    					else
    					{
    						choice = 0;
    					}
    				}
    				GameActivity.saveGame.styleBackground = choice;
    				break;
    			default:
    				break;
    		}
    		
    		if(GameActivity.saveGame.effectSound)
    		{
    			SolitaireAssets.clickSound.play(0.35F);
    		}
    	}
    }
    
    public void drawStylePopup()
    {
    	float paddingY = isPortrait ? 0.0F : -30.0F*screenScale;

    	spriteBatch.begin(SolitaireAssets.uiTexture);
    	spriteBatch.draw(0.0F, paddingY, 30.0F, 30.0F, SolitaireAssets.dialogFill);
    	
    	spriteBatch.draw(0.0F, -152.0F + paddingY, 30.0F, 1.0F, SolitaireAssets.dialogFill);
    	spriteBatch.draw(-152.0F, paddingY, 1.0F, 30.0F, SolitaireAssets.dialogFill);
    	
    	spriteBatch.draw(0.0F, 152.0F + paddingY, 30.0F, 1.0F, SolitaireAssets.dialogFill);
    	spriteBatch.draw(152.0F, paddingY, 1.0F, 30.0F, SolitaireAssets.dialogFill);
    	
    	spriteBatch.draw(-152.0F, -152.0F + paddingY, 1.0F, 1.0F, SolitaireAssets.dialogCorner);
    	spriteBatch.draw(152.0F, -152.0F + paddingY, -1.0F, 1.0F, SolitaireAssets.dialogCorner);
    	spriteBatch.draw(-152.0F, 152.0F + paddingY, 1.0F, -1.0F, SolitaireAssets.dialogCorner);
    	spriteBatch.draw(152.0F, 152.0F + paddingY, -1.0F, -1.0F, SolitaireAssets.dialogCorner);
    	
    	spriteBatch.draw(150.0F,  -150.0F + paddingY, 0.9F, 0.9F, SolitaireAssets.closeButton);
    	spriteBatch.draw(150.0F,  -150.0F + paddingY, 0.6F, 0.6F, SolitaireAssets.uiIcons[3]);

    	spriteBatch.end();

    	float x;
    	int i;
    	switch(this.stylePopupKind)
    	{
    		case 0:
    			spriteBatch.begin(SolitaireAssets.cardsTexture);
    			for(i = 0; i < 3; i++)
    			{
    				// (i - 1.5) * 100 + 50 gives x = -100, 0, 100. The styleCardBack marker uses
    				// the same formula, so it sits under the chosen back.
    				spriteBatch.draw(((i-1.5F)*100.0F) + 50.0F, paddingY, 0.784F, 0.73499995F, SolitaireAssets.cardBacks[i]);
    			}
    			spriteBatch.end();
    			
    			spriteBatch.begin(SolitaireAssets.uiTexture);
    			spriteBatch.draw(((GameActivity.saveGame.styleCardBack-1.5F)*100.0F) + 50.0F, -65.0F + paddingY, 0.5F, 0.5F, SolitaireAssets.uiIcons[4]);
    			spriteBatch.end();
    			break;
    			
    		case 2:
				spriteBatch.begin(SolitaireAssets.boardTexture);
				for(int j = 0, l = -1; j < 2; j++, l++)
				{
					i = l*60;
					x = j*60;
					spriteBatch.draw(i + x, -60.0F + paddingY, 0.5F, 0.5F, SolitaireAssets.boardCorners[j]);
				}
				spriteBatch.end();
				
				spriteBatch.begin(SolitaireAssets.boardTexture2);
				for(int j = 0, l = -1; j < 2; j++, l++)
				{
					i = l*60;
					x = j*60;

					spriteBatch.draw(i + x, 60.0F + paddingY, 0.5F, 0.5F, SolitaireAssets.boardCorners[j+2]);
				}
				spriteBatch.end();
    			break; 
    		default:
    			break;
    	}
    }

	public void toggleStylePopup()
	{
		stylePopupOpen = !stylePopupOpen;
		if(stylePopupOpen)
		{
			buttons.group.show(buttons.altIndex);
			buttons.group.hide(buttons.index);
		}
		else
		{
			buttons.group.hide(buttons.altIndex);
			buttons.group.show(buttons.index);
		}
	}
    
	public int computeStarCount()
	{
		int stars;
		int points = 0;
		if(GameActivity.saveGame.getPlayerLevel() > 35)
		{
			int successRate = (int)((gameState.successes/(float)gameState.attempts)*100.0F);
			if( successRate >= 0 && successRate <= 13)
			{
				points += 1;
			}
			else if( successRate > 13 && successRate <= 36)
			{
				points += 1;
			}
			else if( successRate > 36 && successRate <= 59)
			{
				points += 2;
			}
			else
			{
				points += 3;
			}
		}
		
		float time;
		if(!gameState.timedMatch)
		{
			time = gameState.playerScore.timeLeft;
		}
		else
		{
			// In a timed match the time counts down from 300, so the remaining time is scored.
			time = 300.0F-gameState.playerScore.timeLeft;
		}
		if( time >= 0 && time <= (GameActivity.saveGame.getPlayerLevel() > 35 ? 100 : 115))
		{
			points += 3;
		}
		else if( time > (GameActivity.saveGame.getPlayerLevel() > 35 ? 100 : 115) && time <= (GameActivity.saveGame.getPlayerLevel() > 35 ? 145 : 175))
		{
			points += 2;
		}
		else if(  time > (GameActivity.saveGame.getPlayerLevel() > 35 ? 145 : 175) && time <= (GameActivity.saveGame.getPlayerLevel() > 35 ? 175 : 235) )
		{
			points += 1;
		}
		else
		{
			points += 1;
		}	
		
		int score = this.gameState.playerScore.score;
		if( score >= 0 && score <= 1300)
		{
			points += 1;
		}
		else if( score > 1300 && score <= 4600)
		{
			points += 1;
		}
		else if( score > 4600 && score <= 6900)
		{
			points += 2;
		}
		else
		{
			points += 3;
		}
		
		float maxPoints = GameActivity.saveGame.getPlayerLevel() > 35 ? 9.0F : 6.0F;
		points = (int)(points / maxPoints * 100.0F);
		
		if(points >= 0 && points <= 19)
		{
			stars = 1;
		}
		else
		if(points > 19 && points <= 42)
		{
			stars = 1;
		}
		else
		if(points >= 42 && points <= 65)
		{
			stars = 2;
		}
		else
		{
			stars = 3;
		}
		
		if(GameActivity.saveGame.getPlayerLevel() < 20)
		{
			stars = 3;
		}
		
		if(gameState.scoringMode > 0)
		{
			stars = 3;
		}

		if(gameState.drawThree)
		{
			stars = 3;
		}
		
		if(gameState.historyIndex < 6)
		{
			stars = 0;
		}
		
		return stars;
	}
	
	public void tick()
	{
		processTouchEvents();
		
		handleSoloResultButtons();
		
		gameState.toolbar.update(frameDelta);
		gameState.update(frameDelta);
		animate(frameDelta);
		handleStarTaps();
	}
	
	/**
	 * Slide buttons are polled only once resultTime passes 3, and only as many as starCount.
	 * Each release is cleared, so it resets its animation once.
	 */
	public void handleStarTaps()
	{
		if(this.resultTime > 3.0F)
		{
			if(starCount > 0)
				if(this.buttons.group.slots[this.buttons.slideButton1].released)
				{
					this.buttons.group.slots[this.buttons.slideButton1].released = false;
				
					resetAnimation(0);
				}
			if(starCount > 1)
				if(this.buttons.group.slots[this.buttons.slideButton2].released)
				{
					this.buttons.group.slots[this.buttons.slideButton2].released = false;
			
					resetAnimation(1);
				}
			if(starCount > 2)
				if(this.buttons.group.slots[this.buttons.slideButton3].released)
				{
					this.buttons.group.slots[this.buttons.slideButton3].released = false;

					resetAnimation(2);
				}
			updateStarReplays(frameDelta);
		}	
		return;
	}

}
