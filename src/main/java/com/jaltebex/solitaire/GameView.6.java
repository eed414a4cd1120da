package com.jaltebex.solitaire;

import android.view.GestureDetector;
import android.view.View;
import com.jaltebex.game.EventQueue;
import com.jaltebex.game.MenuButtons;
import com.jaltebex.game.Notice;
import com.jaltebex.game.Panel;
import com.jaltebex.game.QueuedEvent;
import com.jaltebex.game.RatingMath;
import com.jaltebex.game.ResultView;
import com.jaltebex.graphics.Projection;
import com.jaltebex.graphics.SpriteBatch;
import com.jaltebex.graphics.TextRenderer;
import com.jaltebex.impl.BaseView;

import javax.microedition.khronos.opengles.GL10;

/**
 * Main game screen view for Solitaire.
 */
public class GameView extends BaseView implements GestureDetector.OnGestureListener, View.OnTouchListener {
    /** Card scale used by the pile hit tests. */
    public static float cardScale;
    /** Layout scale applied to HUD positions. */
    public static float uiScale;
    /** Screen the pause menu returns to. */
    public int previousScreen;
    public int selectedDeal;
    public int currentDeal;
    /** Currently active top-level screen/mode identifier. */
    public int screenMode;
    public float scrollX;
    public float scrollY;
    /** `true` while the in-game menu is open. */
    public boolean menuOpen;
    public boolean resultVisible;
    /** Two-digit strings used for the clock readout. */
    String[] twoDigits;
    public float resultTimer;
    public boolean skipRequested;
    public String[] labelTexts;
    public int[] labelValues;
    public String[] captionTexts;
    public String[] hintTexts;
    public int frameCounter;
    public float fadeAlpha;
    public float fadeProgress;
    public float screenTime;
    public float fadeTarget;
    public float startDelay;
    public float resultOffsetX;
    public float resultOffsetY;
    public int randomDelay;
    public boolean newDealRequested;
    public boolean roundOver;
    GestureDetector gestureDetector;
    public boolean extrasAvailable;
    public boolean extrasShown;
    private float modeTime;
    public boolean isPortrait;
    public int touchCount;
    public boolean hintVisible;
    public boolean exitRequested;
    public int waitFrames;
    public boolean resultShown;
    public int selection;
    public boolean touchLocked;
    public boolean autoMove;
    public float idleTime;
    public boolean texturesLoaded;
    public boolean bonusGranted;
    GameActivity activity;
    Projection projection;
    SpriteBatch spriteBatch;
    GameLogic gameState;
    MenuButtons menuButtons;
    EventQueue eventQueue;
    public Panel topPanel;
    public Panel bottomPanel;
    public ResultView resultView;
    public final Effects effects;
    public Notice notice;
    /** Temporary text buffer used while composing rating strings. */
    StringBuffer textBuffer;
    TextRenderer textRenderer;

    /** Draws the clock, move and score readouts, or the versus-mode header. */
    public void drawHud() {
        prepareHud();
        float time = gameState.player.time;
        // A negative clock would give negative indices into twoDigits.
        if (time < 0.0F) {
            time = 0.0F;
        }
        // Hours are dropped: 3725 s gives 125 % 3600 / 60 = 2 minutes and 3725 % 60 = 5 seconds,
        // shown as "02:05". twoDigits needs entries 0–59.
        int minutes = (int) (time % 3600.0F / 60.0F);
        int seconds = (int) (time % 60.0F);
        if (minutes >= 60) {
            minutes = 0;
        }
        GL10 gl = renderer.getGl();
        if (!gameState.versusMode) {
            if (screenMode != 8) {
                // Not mirrored, the shift is reversed and stretched by 10 %: a shift of 10 becomes
                // -11. Mirrored, it stays 10.
                float shift = gameState.hud.shift * (!GameActivity.settings.mirrored ? -1.1F : 1.0F);
                TextRenderer minuteRenderer = textRenderer;
                float minuteX = gameState.hud.centerX - 19.0F + shift;
                minuteRenderer.drawText((isPortrait ? 0 : 10) + minuteX,
                        isPortrait ? gameState.hud.textY : -gameState.menuBar.height - 57.0F, twoDigits[minutes], 0, 20);
                TextRenderer colonRenderer = textRenderer;
                float colonX = gameState.hud.centerX + shift;
                colonRenderer.drawText((isPortrait ? 0 : 10) + colonX,
                        isPortrait ? gameState.hud.textY : -gameState.menuBar.height - 57.0F, ":", 0, 20);
                TextRenderer secondRenderer = textRenderer;
                float secondX = gameState.hud.centerX + 18.0F + shift;
                secondRenderer.drawText((isPortrait ? 0 : 10) + secondX,
                        isPortrait ? gameState.hud.textY : -gameState.menuBar.height - 57.0F, twoDigits[seconds], 0, 20);
                textRenderer.drawText((isPortrait ? 140.0F * uiScale : 70.0F) + shift,
                        isPortrait ? gameState.hud.textY : -gameState.menuBar.height - 57.0F,
                        context.getResources().getString(R.string.strMove), 1, 20);
                textRenderer.drawText((isPortrait ? 290.0F * uiScale : 190.0F) + shift,
                        isPortrait ? gameState.hud.textY : -gameState.menuBar.height - 57.0F, gameState.movesText, 2, 20);
                textRenderer.drawText((isPortrait ? -300.0F * uiScale : -170.0F) + shift,
                        isPortrait ? gameState.hud.textY : -gameState.menuBar.height - 57.0F,
                        context.getResources().getString(R.string.strScore), 1, 20);
                textRenderer.drawText((isPortrait ? -140.0F * uiScale : -50.0F) + shift,
                        isPortrait ? gameState.hud.textY : -gameState.menuBar.height - 57.0F,
                        gameState.player.scoreText, 2, 20);
                // Only deal types 0 and 1 have a label; any other value draws none.
                if (gameState.dealType == 0) {
                    textRenderer.drawText(isPortrait ? -310.0F * uiScale : (!GameActivity.settings.mirrored ? 1 : -1) * 31.6F,
                            -gameState.menuBar.height - 57.0F,
                            context.getResources().getString(R.string.strRandomdeal),
                            isPortrait ? 1 : !GameActivity.settings.mirrored ? 1 : 2, 19);
                } else if (gameState.dealType == 1) {
                    textRenderer.drawText(isPortrait ? -310.0F * uiScale : (!GameActivity.settings.mirrored ? 1 : -1) * 31.6F,
                            -gameState.menuBar.height - 57.0F,
                            context.getResources().getString(R.string.strWinningdeal),
                            isPortrait ? 1 : !GameActivity.settings.mirrored ? 1 : 2, 19);
                }
            } else if (screenMode == 8) {
                float shift = gameState.hud.shift * (!GameActivity.settings.mirrored ? -1.1F : 1.0F);
                textRenderer.drawText(shift, isPortrait ? gameState.hud.textY : -gameState.menuBar.height - 57.0F,
                        "Tutorial", 0, 20);
            }
        } else {
            float timeY = gameState.player.badges[0].y + (isPortrait ? 50.0F : 65.0F * uiScale);
            // Landscape gives -130 (or -30 when mirrored). Portrait gives 0.
            float offsetX = (!isPortrait ? GameActivity.settings.mirrored ? 50 : -50 : 0) - (isPortrait ? 0 : 80);
            TextRenderer minuteRenderer = textRenderer;
            float minuteX = gameState.hud.centerX - 19.0F + offsetX;
            minuteRenderer.drawText((isPortrait ? 0 : 10) + minuteX, isPortrait ? gameState.hud.textY : timeY,
                    twoDigits[minutes], 0, 20);
            TextRenderer colonRenderer = textRenderer;
            float colonX = gameState.hud.centerX + offsetX;
            colonRenderer.drawText((isPortrait ? 0 : 10) + colonX, isPortrait ? gameState.hud.textY : timeY, ":", 0, 20);
            TextRenderer secondRenderer = textRenderer;
            float secondX = gameState.hud.centerX + 18.0F + offsetX;
            secondRenderer.drawText((isPortrait ? 0 : 10) + secondX, isPortrait ? gameState.hud.textY : timeY,
                    twoDigits[seconds], 0, 20);
            textRenderer.drawText((isPortrait ? 140.0F * uiScale : 70.0F) + offsetX, isPortrait ? gameState.hud.textY : timeY,
                    context.getResources().getString(R.string.strMove), 1, 20);
            textRenderer.drawText((isPortrait ? 290.0F * uiScale : 190.0F) + offsetX, isPortrait ? gameState.hud.textY : timeY,
                    gameState.movesText, 2, 20);
        }
        if (gameState.versusMode) {
            float playerX = gameState.player.badges[0].x;
            float opponentX = gameState.opponent.badges[0].x;
            float playerY = gameState.player.badges[0].y;
            float nameY = gameState.player.badges[0].y + (isPortrait ? 50.0F : 65.0F * uiScale);
            float barY = gameState.player.badges[0].y + (isPortrait ? 90.0F : 115.0F * uiScale);
            float offsetX;
            if (!isPortrait) {
                // Without the extra -80 used for the clock, the bar, names and badges sit 80 units
                // right of the clock.
                offsetX = GameActivity.settings.mirrored ? 50 : -50;
            } else {
                offsetX = 0.0F;
            }
            textRenderer.drawText(playerX + 31.0F + offsetX, nameY, Assets.localPlayer.name, 1, 17);
            textRenderer.drawText(opponentX - 31.0F + offsetX, nameY, Assets.remotePlayer.name, 2, 17);
            if (isPortrait) {
                textBuffer.setLength(0);
                // The local rating is shown divided by ten with integer division, so 1537 shows as
                // 153.
                textBuffer.append(GameActivity.settings.getRating() / 10);
                textRenderer.drawText(playerX + 31.0F + offsetX, playerY, textBuffer.toString(), 1, 20);
                textRenderer.drawText(opponentX - 31.0F + offsetX, playerY, gameState.opponent.ratingText, 2, 20);
            }
            // Power bar: frame, fills for both sides and the center marker
            spriteBatch.begin(Assets.hudAtlas);
            // The right end reuses the same sprite with x scale -1 to mirror it.
            spriteBatch.drawAligned((isPortrait ? -310.0F * uiScale : -340.0F) + offsetX, barY, 1.0F, 1.0F, 2, Assets.barEnd);
            spriteBatch.drawAligned((isPortrait ? 310.0F * uiScale : 340.0F) + offsetX, barY, -1.0F, 1.0F, 2, Assets.barEnd);
            spriteBatch.draw(offsetX, barY, isPortrait ? 620.0F * uiScale : 680.0F, 1.0F, Assets.barMiddle);
            // Up to 885 power the fill is halfWidth * power / 885, so 885 reaches the bar end.
            // Above 885 the divisor gains 700000 / (300 - time). For example, power 985 at time
            // 100 gives 340 * 985 / (3500 + 885), about 76. The term stays positive only while the
            // clock is below 300.
            float playerFill = (isPortrait ? 310.0F * uiScale : 340.0F)
                    * (gameState.player.power / ((gameState.player.power <= 885 ? 0.0F
                    : 700000.0F / (300.0F - gameState.player.time)) + 885.0F));
            // This unscaled fill only places the sparks. It runs past the bar end once power
            // exceeds 885.
            float playerFillFull = (isPortrait ? 310.0F * uiScale : 340.0F) * (gameState.player.power / 885.0F);
            spriteBatch.drawAligned((isPortrait ? -310.0F * uiScale : -340.0F) + offsetX, barY, playerFill, 1.0F, 1,
                    Assets.barFillLeft);
            float opponentFill = (isPortrait ? 310.0F * uiScale : 340.0F)
                    * (gameState.opponent.power / ((gameState.opponent.power <= 885 ? 0.0F
                    : 700000.0F / (300.0F - gameState.player.time)) + 885.0F));
            float opponentFillFull = (isPortrait ? 310.0F * uiScale : 340.0F) * (gameState.opponent.power / 885.0F);
            spriteBatch.drawAligned((isPortrait ? 310.0F * uiScale : 340.0F) + offsetX, barY, opponentFill, 1.0F, 2,
                    Assets.barFillRight);
            spriteBatch.draw(offsetX, barY + 1.0F, 0.7F, 0.7F, Assets.barCenter);
            spriteBatch.end();
            if (gameState.player.sparks.active) {
                // Assumes each spark set holds at least ten particles.
                for (int spark = 0; spark < 10; spark++) {
                    float sparkX = gameState.player.sparks.particles[spark].x;
                    float sparkY = gameState.player.sparks.particles[spark].y;
                    float alpha = gameState.player.sparks.particles[spark].alpha;
                    float size = gameState.player.sparks.particles[spark].size;
                    int frame = gameState.player.sparks.particles[spark].frame;
                    // Writing alpha into all four channels gives premultiplied colour, which
                    // matches the GL_ONE, GL_ONE_MINUS_SRC_ALPHA blending set in initGl.
                    gl.glColor4f(alpha, alpha, alpha, alpha);
                    spriteBatch.draw((isPortrait ? -310.0F * uiScale : -340.0F) + playerFillFull + sparkX + offsetX,
                            sparkY + barY, size, size, Assets.leftSparks[frame]);
                    spriteBatch.end();
                }
            }
            if (gameState.opponent.sparks.active) {
                for (int spark = 0; spark < 10; spark++) {
                    // X is negated so the opponent's sparks spread towards the bar centre from the
                    // right side.
                    float sparkX = -gameState.opponent.sparks.particles[spark].x;
                    float sparkY = gameState.opponent.sparks.particles[spark].y;
                    float alpha = gameState.opponent.sparks.particles[spark].alpha;
                    float size = gameState.opponent.sparks.particles[spark].size;
                    int frame = gameState.opponent.sparks.particles[spark].frame;
                    gl.glColor4f(alpha, alpha, alpha, alpha);
                    spriteBatch.draw((isPortrait ? 310.0F * uiScale : 340.0F) - opponentFillFull + sparkX + offsetX,
                            sparkY + barY, size, size, Assets.rightSparks[frame]);
                    spriteBatch.end();
                }
            }
            // Restores opaque white so the following text and avatars are not tinted by the last
            // spark's alpha.
            gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            textRenderer.drawText(playerX - 8.0F + offsetX, barY, gameState.player.scoreText, 1, 20);
            textRenderer.drawText(8.0F + opponentX + offsetX, barY, gameState.opponent.scoreText, 2, 20);
            spriteBatch.begin(Assets.avatarAtlas);
            spriteBatch.draw(playerX + offsetX, nameY, 0.8F, 0.8F, Assets.avatars[Assets.localPlayer.avatarIndex]);
            spriteBatch.draw(opponentX + offsetX, nameY, 0.8F, 0.8F, Assets.avatars[Assets.remotePlayer.avatarIndex]);
            spriteBatch.end();
            if (isPortrait) {
                // Rank badges: tier picked by experience / 500, capped at 2
                spriteBatch.begin(Assets.rankAtlas);
                float playerScale = gameState.player.badges[0].scale;
                int experience = GameActivity.settings.getExperience();
                // Badge index is tier * 4 + (min(experience, 1499) % 100) / 25, with the tier
                // capped at 2. For example, experience 1234 gives tier 2 and progress 34, so index
                // 9. rankBadges needs 12 entries.
                int progress = (experience > 1499 ? 1499 : experience) % 100;
                int tier = experience / 500;
                spriteBatch.draw(gameState.player.badges[0].x + offsetX, gameState.player.badges[0].y, playerScale,
                        playerScale, Assets.rankBadges[(tier > 2 ? 2 : tier) * 4 + progress / 25]);
                // Level must be 0–9, otherwise the index runs into the next tier's row of
                // levelBadges.
                spriteBatch.draw(gameState.player.badges[0].x + offsetX,
                        gameState.player.badges[0].y - 12.0F * playerScale, playerScale, playerScale,
                        Assets.levelBadges[(tier > 2 ? 2 : tier) * 10 + gameState.player.level]);
                for (int star = 0; star < 5; star++) {
                    if (gameState.player.badges[0].stars[star].visible) {
                        float starX = gameState.player.badges[0].stars[star].x;
                        float starY = gameState.player.badges[0].stars[star].y;
                        float starScale = gameState.player.badges[0].stars[star].scale;
                        spriteBatch.draw(starX + offsetX, starY, starScale, starScale,
                                Assets.starIcons[tier > 2 ? 2 : tier]);
                    }
                }
                int opponentRank = gameState.opponent.rank;
                // The opponent's badge uses the same formula, fed from its rank instead of the
                // local experience.
                int opponentProgress = (opponentRank > 1499 ? 1499 : opponentRank) % 100;
                int opponentTier = opponentRank / 500;
                float opponentScale = gameState.opponent.badges[0].scale;
                spriteBatch.draw(gameState.opponent.badges[0].x + offsetX, gameState.opponent.badges[0].y, opponentScale,
                        opponentScale, Assets.rankBadges[(opponentTier > 2 ? 2 : opponentTier) * 4 + opponentProgress / 25]);
                spriteBatch.draw(gameState.opponent.badges[0].x + offsetX,
                        gameState.opponent.badges[0].y - 12.0F * opponentScale, opponentScale, opponentScale,
                        Assets.levelBadges[(opponentTier > 2 ? 2 : opponentTier) * 10 + gameState.opponent.level]);
                for (int star = 0; star < 5; star++) {
                    if (gameState.opponent.badges[0].stars[star].visible) {
                        float starX = gameState.opponent.badges[0].stars[star].x;
                        float starY = gameState.opponent.badges[0].stars[star].y;
                        float starScale = gameState.opponent.badges[0].stars[star].scale;
                        spriteBatch.draw(starX + offsetX, starY, starScale, starScale,
                                Assets.starIcons[opponentTier > 2 ? 2 : opponentTier]);
                    }
                }
                spriteBatch.end();
            }
        }
    }

    /** Step value for the current level band, multiplied by the experience tier. */
    public int levelStepValue() {
        // Bands of experience % 100 give these steps: 1–9 → 3, 10–19 → 6, 20–29 → 12, 30–39 → 18,
        // 40–49 → 24, 50–59 keep 30, 60–69 → 36, 70–79 → 42, 80–89 → 48 and 90–99 → 54. A progress
        // of exactly 0 falls through every test and gets 60.
        int step = 30;
        int progress = GameActivity.settings.getExperience() % 100;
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
        // The tier factor is experience / 500 + 1. For example, experience 1234 gives progress 34,
        // step 18, times 3 = 54.
        return step * (GameActivity.settings.getExperience() / 500 + 1);
    }

    /** Threshold for the current level band, multiplied by the experience tier. */
    public int levelThreshold() {
        int progress = GameActivity.settings.getExperience() % 100;
        // Bands of experience % 100 give these thresholds: 1–9 → 30, 10–19 → 100, 20–29 → 300,
        // 30–39 → 600, 40–49 → 1000, 50–59 → 1500, 60–69 → 3000, 70–79 → 4000, 80–89 → 5000 and
        // 90–99 → 7000. A progress of exactly 0 gets 10000. For example, experience 1234 gives 600
        // * 3 = 1800.
        return (progress <= 0 || progress >= 10
                ? progress >= 10 && progress < 20 ? 100
                : progress >= 20 && progress < 30 ? 300
                : progress >= 30 && progress < 40 ? 600
                : progress >= 40 && progress < 50 ? 1000
                : progress >= 50 && progress < 60 ? 1500
                : progress >= 60 && progress < 70 ? 3000
                : progress >= 70 && progress < 80 ? 4000
                : progress >= 80 && progress < 90 ? 5000 : progress >= 90 && progress < 100 ? 7000 : 10000 : 30)
                * (GameActivity.settings.getExperience() / 500 + 1);
    }

    /** Handles up to ten queued events per call. */
    public void drainEventQueue() {
        if (eventQueue != null) {
            // At most ten events per call, so a burst spreads across frames. The first empty poll
            // ends the call.
            for (int n = 0; n < 10; n++) {
                QueuedEvent event = eventQueue.poll();
                if (event == null) {
                    return;
                }
                onQueuedEvent(event.value);
            }
        }
    }

    /** Copies the running game into the snapshot and stores it. */
    public void saveProgress() {
        gameState.snapshot.gameNumber = gameState.gameNumber;
        gameState.snapshot.dealType = gameState.dealType;
        gameState.snapshot.cardState = gameState.cardState;
        gameState.snapshot.layoutState = gameState.layoutState;
        gameState.snapshot.history = gameState.history;
        gameState.snapshot.moveCount = gameState.moveCount;
        gameState.snapshot.scoreValue = gameState.scoreValue;
        gameState.snapshot.elapsedTime = gameState.player.time;
        gameState.snapshot.hintCount = gameState.hintCount;
        gameState.snapshot.undoCount = gameState.undoCount;
        // The snapshot fields are filled before saveGame so the stored game matches the running
        // one.
        GameActivity.settings.saveGame(gameState.snapshot);
    }

    public void resetRound() {
        roundOver = false;
        resultTimer = 0.0F;
        startDelay = 2.0F;
        // Gives 250–490 in steps of 10.
        randomDelay = (GameActivity.random.nextInt(25) + 25) * 10;
        resultOffsetX = 0.0F;
        resultOffsetY = 0.0F;
        resultShown = false;
        // Events left from the previous round are dropped before the new one starts.
        eventQueue.clear();
        startRound();
    }

    /** Computes the bonus points for the finished versus round (at least 10). */
    public void computeReward() {
        int rating = GameActivity.settings.getRating();
        int reward = (int) (RatingMath.winProbability(gameState.opponent.rating, rating)
                * RatingMath.multiplier(GameActivity.settings.getRating() / 10));
        // Truncates the reward and raises it to at least 10.
        int bonus = reward >= 10 ? reward : 10;
        GameActivity.settings.bonusPoints = bonus;
        bonusGranted = true;
        // The opponent's level comes from its rating divided by ten.
        gameState.opponent.level = levelForScore(gameState.opponent.rating / 10);
    }

    public void startRound() {
        // Versus rounds are never written to the saved game.
        if (!gameState.versusMode) {
            saveProgress();
        }
        scrollY = 0.0F;
        scrollX = 0.0F;
        resultVisible = false;
        // The requested deal goes through resolveDeal. currentDeal keeps the result that is dealt
        // and reused by showDeal.
        currentDeal = resolveDeal(selectedDeal);
        setPhase(2);
        deal(true, currentDeal);
    }

    /** Returns the index of the pile under the point, or -1. */
    public int hitTestPile(float x, float y) {
        int hit = -1;
        // The card is 87×125 enlarged by 16 % and 5 %. At cardScale 1 this gives half sizes of
        // about 50.5 and 65.6.
        float halfWidth = 87.0F * cardScale * 1.16F / 2.0F;
        float halfHeight = 125.0F * cardScale * 1.05F / 2.0F;
        // Only piles 2–12 can be hit. When boxes overlap, the highest index wins because later
        // matches overwrite earlier ones.
        for (int pile = 2; pile < 13; pile++) {
            float pileX = gameState.board.piles[pile].x;
            float pileY = gameState.board.piles[pile].y;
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
    public int handleButtonTouch(float x, float y, boolean pressed) {
        // Result is 0 when nothing acted, 1 when the pause menu was just opened and 2 when a touch
        // was consumed. handled keeps 1 only for the supply-mode early return.
        int handled = 1;
        int result = 0;
        for (int item = 0; item < 9; item++) {
            float itemX = gameState.menuBar.items[item].x;
            float itemY = gameState.menuBar.items[item].y;
            if (item < 5) {
                // Bar items 0–4 use a 64×64 box and respond only while the menu is closed.
                if (!menuOpen && x >= itemX - 32.0F && x <= itemX + 32.0F && y >= itemY - 32.0F && y <= itemY + 32.0F) {
                    if (pressed) {
                        gameState.menuBar.items[item].pressed = true;
                    } else {
                        switch (item) {
                            case 0:
                                // An action runs only if the same item was marked on press, so a
                                // press that slides onto another button does nothing.
                                if (gameState.menuBar.items[item].pressed) {
                                    if (GameActivity.settings.soundOn) {
                                        Assets.clickSound.play(0.35F);
                                    }
                                    setScreenMode(6);
                                }
                                result = 2;
                                break;
                            case 1:
                                if (gameState.menuBar.items[item].pressed) {
                                    if (GameActivity.settings.soundOn) {
                                        Assets.clickSound.play(0.35F);
                                    }
                                    setScreenMode(5);
                                }
                                result = 2;
                                break;
                            case 2:
                                if (gameState.menuBar.items[item].pressed) {
                                    if (GameActivity.settings.soundOn) {
                                        Assets.clickSound.play(0.35F);
                                    }
                                    if (screenMode != 5 && screenMode != 6 && screenMode != 7) {
                                        // Reports 1 only when this toggle opens the menu.
                                        result = !menuOpen ? 1 : 2;
                                        toggleMenu();
                                        break;
                                    }
                                    // In modes 5, 6 and 7 this button leaves the screen, going
                                    // back to mode 2 or mode 1.
                                    if (previousScreen == 2) {
                                        setScreenMode(2);
                                        result = 2;
                                        break;
                                    }
                                    setScreenMode(1);
                                    result = 2;
                                    break;
                                }
                                result = 2;
                                break;
                            case 3:
                                // Unlike the other bar items, item 3 ignores the pressed mark.
                                if (screenMode == 1) {
                                    if (roundOver) {
                                        if (GameActivity.settings.soundOn) {
                                            Assets.clickSound.play(0.35F);
                                        }
                                        skipRequested = true;
                                    }
                                    break;
                                }
                                if (screenMode == 2) {
                                    showDeal(currentDeal);
                                }
                                break;
                            case 4:
                                if (gameState.menuBar.items[item].pressed) {
                                    if (screenMode != 2 && screenMode != 1) {
                                        if (screenMode == 5) {
                                            if (GameActivity.settings.soundOn) {
                                                Assets.clickSound.play(0.35F);
                                            }
                                            exitRequested = true;
                                        }
                                        result = 2;
                                        break;
                                    }
                                    undoMove();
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
            } else if (menuOpen && !gameState.versusMode) {
                float offsetY;
                if (isPortrait) {
                    offsetY = 0.0F;
                } else {
                    offsetY = -30.0F * uiScale;
                }
                // Menu entries use a 300×100 box. In landscape the box moves by -30 * uiScale.
                if (x >= itemX - 150.0F && x <= itemX + 150.0F && y >= itemY - 50.0F + offsetY
                        && y < offsetY + (50.0F + itemY)) {
                    if (pressed) {
                        gameState.menuBar.items[item].pressed = true;
                    } else {
                        switch (item) {
                            case 5:
                                if (gameState.menuBar.items[item].pressed) {
                                    if (GameActivity.settings.soundOn) {
                                        Assets.clickSound.play(0.35F);
                                    }
                                    // A new random deal is taken only when returning to screen 0
                                    // with a round still running.
                                    if (previousScreen == 0 && !roundOver) {
                                        selectedDeal = randomDealNumber();
                                        newDealRequested = true;
                                        result = 2;
                                        break;
                                    }
                                }
                                result = 2;
                                break;
                            case 6:
                                if (gameState.menuBar.items[item].pressed) {
                                    // With moves made, a new game needs confirmation, and only in
                                    // mode 1. pendingDealType uses the same 0/1 values as dealType
                                    // in the HUD.
                                    if (gameState.moveCount > 0) {
                                        if (screenMode == 1) {
                                            if (GameActivity.settings.soundOn) {
                                                Assets.clickSound.play(0.35F);
                                            }
                                            gameState.pendingDealType = 0;
                                            confirmNewGame();
                                            result = 2;
                                            break;
                                        }
                                        result = 2;
                                        break;
                                    }
                                    newGame(0, false);
                                    result = 2;
                                    break;
                                }
                                result = 2;
                                break;
                            case 7:
                                if (gameState.menuBar.items[item].pressed) {
                                    if (GameActivity.settings.supplyMode > 0) {
                                        if (GameActivity.settings.soundOn) {
                                            Assets.errorSound.play(1.0F);
                                        }
                                        notice.show(120.0F, 2.0F,
                                                context.getResources()
                                                .getString(R.string.NotSupplyMode));
                                        // This early return leaves menuOpen set and skips clearing
                                        // the pressed marks of the remaining items.
                                        return handled;
                                    }
                                    if (gameState.moveCount > 0) {
                                        if (screenMode == 1) {
                                            if (GameActivity.settings.soundOn) {
                                                Assets.clickSound.play(0.35F);
                                            }
                                            gameState.pendingDealType = 1;
                                            confirmNewGame();
                                            result = 2;
                                            break;
                                        }
                                        result = 2;
                                        break;
                                    }
                                    newGame(1, false);
                                    result = 2;
                                    break;
                                }
                                result = 2;
                                break;
                            case 8:
                                if (gameState.menuBar.items[item].pressed && screenMode == 1) {
                                    if (GameActivity.settings.soundOn) {
                                        Assets.clickSound.play(0.35F);
                                    }
                                    openOptions();
                                }
                                result = 2;
                                break;
                            default:
                                break;
                        }
                        // Any release inside a menu entry closes the menu, including when its
                        // action did not run.
                        menuOpen = false;
                    }
                }
            }
            // The marks are cleared after the switch has read them. Clearing them earlier would
            // block every release action.
            if (!pressed) {
                gameState.menuBar.items[item].pressed = false;
            }
        }
        handled = result;
        return handled;
    }

    @Override
    public void releaseResources() {
        // Null checks allow release before initialisation.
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
    public void setScreenMode(int mode) {
        screenMode = mode;
        // Both mode timers restart on every switch, including a switch to the same mode.
        screenTime = 0.0F;
        modeTime = 0.0F;
        switch (mode) {
            case 1:
            case 2:
                gameState.menuBar.layoutStyle = 2;
                gameState.menuBar.tutorialMode = false;
                // Each mode clears the active buttons before adding its own. An unknown mode keeps
                // the previous buttons.
                menuButtons.active.clear();
                menuButtons.active.add(menuButtons.menuButton);
                break;
            case 3:
                gameState.menuBar.layoutStyle = 2;
                resetSelection();
                menuOpen = false;
                gameState.menuBar.tutorialMode = false;
                menuButtons.active.clear();
                menuButtons.active.add(menuButtons.topOption);
                menuButtons.active.add(menuButtons.upperOption);
                menuButtons.active.add(menuButtons.middleOption);
                menuButtons.active.add(menuButtons.lowerOption);
                menuButtons.active.add(menuButtons.bottomOption);
                break;
            case 4:
                gameState.menuBar.layoutStyle = 2;
                resetSelection();
                menuOpen = false;
                gameState.menuBar.tutorialMode = false;
                menuButtons.active.clear();
                menuButtons.active.add(menuButtons.topOption);
                menuButtons.active.add(menuButtons.upperOption);
                menuButtons.active.add(menuButtons.middleOption);
                menuButtons.active.add(menuButtons.lowerOption);
                menuButtons.active.add(menuButtons.bottomOption);
                break;
            case 5:
                gameState.menuBar.layoutStyle = 1;
                gameState.menuBar.tutorialMode = false;
                menuButtons.active.clear();
                // With extras available, the two extra buttons replace the menu button and
                // extrasShown is set.
                if (!extrasAvailable) {
                    menuButtons.active.add(menuButtons.menuButton);
                    break;
                }
                extrasShown = true;
                menuButtons.active.add(menuButtons.leftExtra);
                menuButtons.active.add(menuButtons.rightExtra);
                break;
            case 6:
            case 7:
                gameState.menuBar.layoutStyle = 0;
                gameState.menuBar.tutorialMode = false;
                resultView.page = 0;
                menuButtons.active.clear();
                menuButtons.active.add(menuButtons.menuButton);
                break;
            case 8:
                gameState.menuBar.layoutStyle = 2;
                menuOpen = false;
                gameState.menuBar.tutorialMode = true;
                menuButtons.active.clear();
                menuButtons.active.add(menuButtons.menuButton);
                break;
            default:
                break;
        }
    }

    @Override
    public void initGl() {
        if (isPortrait) {
            projection.usePortrait();
        } else {
            projection.useLandscape();
        }
        // 3553 is GL_TEXTURE_2D and 3042 is GL_BLEND.
        renderer.getGl().glEnable(3553);
        renderer.getGl().glEnable(3042);
        // Blend factors GL_ONE and GL_ONE_MINUS_SRC_ALPHA, so sprites are drawn as premultiplied
        // alpha.
        renderer.getGl().glBlendFunc(1, 771);
        // Textures load only after the projection and blend state are set.
        loadTextures();
    }
}
