package com.jaltebex.solitaire;

import android.view.GestureDetector;
import android.view.View;
import com.jaltebex.save.Button;
import com.jaltebex.save.ButtonSet;
import com.jaltebex.save.DeckView;
import com.jaltebex.save.FloatingText;
import com.jaltebex.save.GameFlags;
import com.jaltebex.save.LayoutState;
import com.jaltebex.save.OptionsMenu;
import com.jaltebex.graphics.SpriteBatch;
import com.jaltebex.graphics.TextRenderer;
import com.jaltebex.graphics.TextureSet;
import com.jaltebex.impl.BaseView;

import javax.microedition.khronos.opengles.GL10;

public class GameView extends BaseView implements GestureDetector.OnGestureListener, View.OnTouchListener {

	public static float columnOffset;

	public static float offsetY;

	public static float cardScale;

	public static float screenScale;

	public float cursorX;

	public int activeIndex;

	public int moveType;

	public int lastOption;

	public boolean isTouchDown;

	public int gameMode;

	public float dragX;

	public float dragY;

	public boolean exitDialogOpen;

	public boolean animating;

	public boolean autoCompleteDialogOpen;

	public float frameDelta;

	public float elapsedTime;

	public float animAngle;

	public float dragOffsetY;

	public float dragOffsetY2;

	public float bounceOffset;

	public int dealDelay;

	public short pendingAction;

	public boolean autoPlay;

	public boolean pendingHint;

	private float boardX;

	private boolean finalBounceDone;

	private int bannerCount;

	GestureDetector gestureDetector;

	public float cardScale2;

	public boolean autoMove;

	public boolean dragged;

	public boolean swipeActive;

	public boolean dialogPending;

	private float bounceTimer;

	private boolean bounceUp;

	public boolean isPortrait;

	public int menuState;

	public int animFrame;

	public boolean hasWon;

	public boolean menuVisible;

	public int selectedIndex;

	public boolean isLocked;

	public boolean showHint;

	public float boardScale;

	public boolean gameOverShown;

	public boolean isDragging;

	GameActivity activity;

	TextureSet textures;

	SpriteBatch spriteBatch;

	GameLogic gameState;

	public OptionsMenu boardLayout;

	ButtonSet buttons;

	DeckView deckView;

	public final Achievements achievements;

	public LayoutState overlayTop;

	public LayoutState overlayBottom;

	private float[] alphaValues;

	private float[] alphaTargets;

	private boolean[] animDone;

	public final CardAnimator animator;

	public final DragCursor cursor;

	public FloatingText toast;

	private final StarAnimator[] dealAnimators;

	StringBuffer textBuffer;

	TextRenderer textRenderer;

	/**
	 * Hit-tests the 13 board slots: 0 and 1 are the stock and waste, 2 to 5 map to
	 * foundations[0..3], and 6 to 12 are the tableau. It returns the picked row only for a tableau
	 * column. Slots 0 to 5 call pickCard and still return -1, and a miss returns -1 without
	 * picking.
	 */
	public int findPileAt(float column, float tableauCard) {

		// The box is a half-size card scaled up slightly. At cardScale 1 it is ±50.46 wide and
		// ±65.625 tall.
		float pileRegionWidth = 87f * cardScale * 1.16f / 2;
		float pileRegionHeight = 125f * cardScale * 1.05f / 2;

		int rowPile = -1;

		for (int tableauCardIndex = 0; tableauCardIndex < 13; tableauCardIndex++) {
			if (tableauCardIndex < 6) {
				if (column >= gameState.board.columns[tableauCardIndex].x
						- pileRegionWidth
						&& column <= gameState.board.columns[tableauCardIndex].x
								+ pileRegionWidth
						&& tableauCard >= gameState.board.columns[tableauCardIndex].y
								- pileRegionHeight
						&& tableauCard <= gameState.board.columns[tableauCardIndex].y
								+ pileRegionHeight) {

					if (tableauCardIndex == 0 && gameState.historyIndex > -1) {
						gameState.pickCard(tableauCardIndex, 0, 0);
						return rowPile;
					}
					if (tableauCardIndex == 1) {
						if (gameState.board.dealIndex - 1 > -1
								&& gameState.board.waste
										[gameState.board.dealIndex - 1].suit > -1) {
							gameState.originX = column;
							gameState.originY = tableauCard;
							gameState.pickCard(tableauCardIndex, 0, 0);
							return rowPile;
						}

					}
					if (tableauCardIndex > 1 && tableauCardIndex < 6) {
						if (gameState.board.
								foundations[tableauCardIndex - 2][0].suit > -1) {
							gameState.originX = column;
							gameState.originY = tableauCard;
							gameState.pickCard(tableauCardIndex, 0, 0);
							return rowPile;
						}
					}

				}
			} else if (column >= gameState.board.columns[tableauCardIndex].x
					- pileRegionWidth
					&& column <= gameState.board.columns[tableauCardIndex].x
							+ pileRegionWidth
					&& tableauCard >= gameState.board.columns[tableauCardIndex].y
							- pileRegionHeight
					&& (isPortrait ? tableauCard <= 400
							: tableauCard <= 320 * screenScale
									- (gameState.stockPile.flipped ? 0
											: 74.549995f))
					&& tableauCardIndex > 5) {

				// indices 6 to 12 are the tableau columns
				int pileCardCount = gameState.board
						.tableauCount(tableauCardIndex - 6);

				int faceDownCount = gameState.board
						.hiddenTableauCount(tableauCardIndex - 6);

				int faceUpCardCount = pileCardCount - faceDownCount;

				if (pileCardCount > 0) {
					float dragBoundTop = ((faceDownCount + 1) - 6.5f)
							* 11.5f * cardScale + 5.75f
							* cardScale - offsetY;

					float dragBoundBottom = (pileCardCount - 6.5f)
							* 46f * cardScale + 23f
							* cardScale - columnOffset
							- faceDownCount * 34.5f * cardScale;

					float adjustedTouchY = dragBoundTop
							+ Math.abs(dragBoundTop
									- dragBoundBottom) / 2;

					if (!(tableauCard <= dragBoundTop)) {
						if (tableauCard <= dragBoundBottom) {

							// Integer truncation plus the 0.5 * faceUpCardCount term maps the
							// midpoint adjustedTouchY to the middle face-up card, counted from the
							// first face-up card; with 4 face-up cards a touch at the midpoint
							// gives (int) 2.0 = 2. The clamps keep the result within the face-up
							// run.
							int cardOffset = (int) ((tableauCard - adjustedTouchY)
									/ 46f / cardScale + 0.5f * faceUpCardCount);
							if (cardOffset < 0)
								cardOffset = 0;
							if (cardOffset > faceUpCardCount - 1)
								cardOffset = faceUpCardCount - 1;
							// rowPile counts from the bottom of the whole column, so the face-down
							// cards are added back before pickCard receives it.
							rowPile = cardOffset + faceDownCount;

						} else if (tableauCard <= (pileCardCount - 6.5f)
								* 46f
								* cardScale
								+ 23f
								* cardScale
								+ 80f
								* cardScale
								- columnOffset
								- faceDownCount * 34.5f * cardScale) {
							rowPile = faceUpCardCount - 1
									+ faceDownCount;
						}
						if (rowPile > -1) {
							gameState.originX = column;
							gameState.originY = tableauCard;
							gameState.pickCard(tableauCardIndex, rowPile,
									0);
							return rowPile;
						}
					}
				}
			}
		}

		return rowPile;
	}

	@Override
	public void dispose() {

	}

	@Override
	public void render(float dt) {

		frameDelta = dt;

		// Animation steps use the capped delta, so a long frame moves things at most 0.019 s.
		// elapsedTime still adds the raw dt.
		final float FRAME_CAP = 0.019f;
		if (frameDelta > FRAME_CAP) {
			frameDelta = FRAME_CAP;
		}

		elapsedTime += dt;

		GL10 gl = display.gl();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		// glClear uses the clear colour already in effect, so the colour set here applies from the
		// next frame's clear onward.
		gl.glClearColor(0, 0, 0, 1);

		// Any gameMode outside 0 to 8 runs no mode update or draw this frame. The logic below
		// still runs.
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
			drawBoard2();
			break;
		case 7:
			handleInput();
			drawMenu3();
			break;
		case 8:
			handleSwipeEnd();
			drawTutorial();
			break;
		}

		if (toast.visible) {
			updateHeader();
			drawHeader();
		}

		// While historyIndex is negative the timer rises at 3x speed to 1 and then falls at 1x to
		// 0. That is about 0.33 s up and 1 s down.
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
		if (gameState.running) {

			gameState.update(frameDelta, gameMode);

			if (activeIndex >= 2 && activeIndex <= 5) {
				if (gameState.singleDraw) {
					drainEvents2();
					checkAutoMode();
				}
			}
		}

		if (activeIndex >= 2 && activeIndex <= 5) {
			if (GameFlags.enabled) {

				dragOffsetY2 += frameDelta;

				// Below dealDelay the score steps by 5, 10 or 15 after a pause of 1 + dragOffsetY
				// seconds. A higher rating() gives shorter pauses: 1 + [0,3) above 9000, 3 + [0,6)
				// at or below 8500.
				if (gameState.foundationPile.score < dealDelay) {
					if (animAngle < 1 + dragOffsetY) {
						animAngle += frameDelta;
					} else {
						animAngle = 0;
						int val = GameActivity.rng
								.nextInt(GameActivity.saveGame.rating() / 10 > 900 ? 3
										: 6);
						dragOffsetY = (GameActivity.saveGame.rating() / 10 > 850 ? 1
										: 3) + val;
						pendingAction += GameActivity.rng.nextInt(3) * 5 + 5;

						setScore(pendingAction);

					}

				} else {
					// From dealDelay up to 885 the score steps every 0.15 s.
					if (gameState.foundationPile.score <= 885) {

						if (animAngle < 0.15f) {
							animAngle += frameDelta;
						} else {
							animAngle = 0;

							pendingAction += (GameActivity.rng.nextInt(3) * 5 + 5);

							setScore(pendingAction);
							if (gameState.foundationPile.score > 870) {

								if (activeIndex >= 2 && activeIndex <= 5) {
									if (gameState.singleDraw) {

										if (gameMode != 4) {

											// The time bonus is 700000 / (300 - timeLeft). With
											// 100 s left that is 700000 / 200 = 3500 points.
											gameState.foundationPile.score += (int) (700000.0f / (300.0f - gameState.wastePile.timeLeft));

											gameState.foundationPile.scoreText = String
													.valueOf(gameState.foundationPile.score);

											// scoreRound(2) is passed when this score is at least
											// wastePile.score, otherwise scoreRound(0).
											int winRank = gameState.foundationPile.score < gameState.wastePile.score ? 1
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

		// boardScale grows by the capped frame time while autoPlay is set. Nothing here resets it.
		if (autoPlay) {
			boardScale += frameDelta;

		}

	}

	/**
	 * Banner i starts once value - ratio passes 0.4, 0.8 or 1.2, and only for i below bannerCount.
	 * It fades in at 1.9 per second until past 0.95, then plays the sound, starts its star
	 * animator and is marked done. After that it fades back and settles at 0.80.
	 */
	public void updateBannerBounce(float dt, float value, float ratio) {

		for (int i = 0; i < 3; i++) {
			if (i < bannerCount) {
				if (value - ratio > (0.4f * (i + 1))) {

					if (animDone[i]) {
						if (alphaValues[i] <= 0.80f) {
							alphaValues[i] = 0.80f;
							// finalBounceDone is set only when the third banner settles.
							if (i == 2) {
								finalBounceDone = true;
							}
						} else {
							alphaValues[i] -= dt * 1.90f;
						}
					} else {

						if (alphaValues[i] <= 0.95f) {
							alphaValues[i] += dt * 1.9f;
						} else {
							float bannerX = 0;
							float bannerY = 0;
							switch (i) {
							case 0:
								bannerX = boardX - 200f * screenScale;
								bannerY = isPortrait ? -230f
										: screenScale * -220f + 20f;
								break;
							case 1:
								bannerX = boardX;
								bannerY = isPortrait ? -250f
										: screenScale * -220f;
								break;
							case 2:
								bannerX = 220f * screenScale + boardX;
								bannerY = isPortrait ? -230f
										: -200f * screenScale + 20f;
								break;
							}

							if (GameActivity.saveGame.soundOn) {
								SolitaireAssets.starSound.play(0.5f);
							}

							dealAnimators[i].start(bannerX, bannerY);
							alphaTargets[i] = 1.0f;
							animDone[i] = true;
						}

					}

				}

			}

		}

	}

	public void handleLayoutTouch(float touchX, float touchY, boolean isActive) {

		// once widened, the hit width carries over to the entries that follow
		float buttonHalfWidth = 40f;
		float layoutOffsetY = boardLayout.topY - boardLayout.scrollOffset;
		float buttonOffsetY = 0.0f;

		for (int i = 0; i < 25; i++) {

			buttonOffsetY = boardLayout.items[i].y + layoutOffsetY;

			float buttonX = boardLayout.items[i].x;
			float buttonY = buttonOffsetY;

			float buttonHalfHeight = 32f;

			// Items 7, 11, 14, 18 and 21 are never hit-tested, but they still have pressed cleared
			// on release.
			if (!(i == 7 || i == 11 || i == 14 || i == 18 || i == 21)) {

				if (i == 0 || i == 4 || i == 15 || i == 16 || i == 17
						|| i == 19 || i == 20 || i == 22 || i == 23) {
					buttonHalfWidth = isPortrait ? 460f * screenScale
							: 600f;

				}

				// The hit box runs from buttonHalfWidth + 10 left of the item's x to only 10 to
				// its right.
				if (touchX >= buttonX - buttonHalfWidth - 10
						&& touchX <= buttonX + 10
						&& touchY >= buttonY - buttonHalfHeight
						&& touchY <= buttonY + buttonHalfHeight)
					if (isActive) {
						boardLayout.items[i].pressed = true;
					} else if (boardLayout.items[i].pressed) {
						onMenuCommand(i);
					}

			}
			if (!isActive) {
				boardLayout.items[i].pressed = false;
			}

		}

	}

	/**
	 * Once the score reaches 885 it only moves upward, so a late smaller pendingAction cannot pull
	 * it back.
	 */
	public void setScore(short score2) {

		if (gameState.foundationPile.score < 885
				|| gameState.foundationPile.score <= score2) {
			gameState.foundationPile.score = score2;
			textBuffer.setLength(0);
			textBuffer.append(gameState.foundationPile.score);
			gameState.foundationPile.scoreText = textBuffer.toString();
			gameState.foundationPile.timer.restart();
		}
	}

	/**
	 * action 0 is a win, 1 a loss and 2 an abandon. currentStreak is positive for a run of wins,
	 * negative for a run of losses and 0 after an abandon.
	 */
	public void updateStats(int index, int action) {
		switch (action) {
		case 0:

			GameActivity.saveGame.stats[index].gamesWon++;

			if (GameActivity.saveGame.stats[index].currentStreak < 0) {
				GameActivity.saveGame.stats[index].currentStreak = 1;
			} else {
				GameActivity.saveGame.stats[index].currentStreak++;
			}

			if (GameActivity.saveGame.stats[index].currentStreak > GameActivity.saveGame.stats[index].bestStreak) {
				GameActivity.saveGame.stats[index].bestStreak = GameActivity.saveGame.stats[index].currentStreak;

			}

			GameActivity.saveGame.stats[index].totalScore += (long) gameState.wastePile.score;
			// Truncated percentage: 7 of 9 gives (int) 77.7 = 77. With zero attempts the float
			// division gives NaN (0 after the cast) or infinity (Integer.MAX_VALUE).
			GameActivity.saveGame.stats[index].totalPercent += (long) (int) ((float) gameState.successes / gameState.attempts * 100);

			float timeValue = gameState.wastePile.timeLeft;

			// Stats slots 2 and 3 store elapsed time from a 300 s countdown. 120 s left is
			// recorded as 180.
			if (index > 1 && index < 4) {
				timeValue = 300f - timeValue;
			}

			GameActivity.saveGame.stats[index].totalTime += timeValue;
			GameActivity.saveGame.stats[index].totalDraws += gameState.drawCount;
			GameActivity.saveGame.stats[index].totalMoves += gameState.moveCount;

			// A fewestMoves or bestTime of 0 or less means unset, so the first win stores its
			// value directly.
			if (GameActivity.saveGame.stats[index].fewestMoves > 0) {
				if (GameActivity.saveGame.stats[index].fewestMoves > gameState.moveCount) {
					GameActivity.saveGame.stats[index].fewestMoves = gameState.moveCount;
				}
			} else
				GameActivity.saveGame.stats[index].fewestMoves = gameState.moveCount;

			if (GameActivity.saveGame.stats[index].bestTime > 0) {
				if (GameActivity.saveGame.stats[index].bestTime > timeValue) {
					GameActivity.saveGame.stats[index].bestTime = timeValue;
				}
			} else
				GameActivity.saveGame.stats[index].bestTime = timeValue;

			if (gameState.wastePile.score >
					GameActivity.saveGame.stats[index].bestScore) {
				GameActivity.saveGame.stats[index].bestScore =
					gameState.wastePile.score;
			}

			break;
		case 1:
			GameActivity.saveGame.stats[index].gamesLost++;
			if (GameActivity.saveGame.stats[index].currentStreak > 0)
				GameActivity.saveGame.stats[index].currentStreak = -1;
			else
				GameActivity.saveGame.stats[index].currentStreak--;
			break;
		case 2:
			GameActivity.saveGame.stats[index].gamesAbandoned++;

			GameActivity.saveGame.stats[index].currentStreak = 0;
			break;
		}
	}

	public void restartGame(int dealType, boolean countLoss) {
		if (countLoss) {
			// Maps gameType and drawThree to a stats slot: type 0 gives 0 or 1, type 1 gives 4 or
			// 5, type 2 gives 6 or 7. Any other type falls back to 0.
			updateStats(gameState.gameType == 0 ? !gameState.drawThree ? 0 : 1
					: gameState.gameType == 1 ? !gameState.drawThree ? 4 : 5
					: gameState.gameType == 2 ? !gameState.drawThree ? 6 : 7
					: 0, 1);
			saveStats();
		}
		if (gameState.gameType == 2) {
			if (gameState.drawThree) {
				GameActivity.saveGame.lastScoreDrawThree = gameState.wastePile.score;
			} else {
				GameActivity.saveGame.lastScoreDrawOne = gameState.wastePile.score;
			}
		}
		gameState.dealType = dealType;
		int fallbackSeed = !GameActivity.saveGame.altDealMode ? randomSuitCard()
				: randomRankCard();
		// For gameType 0 with dealType 0, nextInt(10) > 7 (8 or 9, so 2 in 10) gives a raw seed in
		// [0, 100000000). Otherwise the seed comes from randomSuitCard or randomRankCard, chosen
		// by altDealMode.
		int seed = gameState.gameType < 1 && dealType == 0
				? GameActivity.rng.nextInt(10) > 7 ? GameActivity.rng.nextInt(100000000)
						: !GameActivity.saveGame.altDealMode ? randomSuitCard()
								: randomRankCard()
				: fallbackSeed;
		// With dealType 1 or more the computed seed is ignored and a fresh card-based one is
		// drawn.
		processSelection(false, dealType >= 1
				? !GameActivity.saveGame.altDealMode ? randomSuitCard()
						: randomRankCard()
				: seed, true);
		setGameState(1);
	}

	public void attachTouchListener(View view) {
		view.setOnTouchListener(this);
	}

	public void toggleEndGameDialog() {
		animating = !animating;
		if (animating) {
			buttons.group.hide(buttons.menuButton);
			buttons.group.show(buttons.yesButton);
			buttons.group.show(buttons.noButton);
		} else {
			buttons.group.hide(buttons.yesButton);
			buttons.group.hide(buttons.noButton);
			buttons.group.show(buttons.menuButton);
		}
	}

	public void toggleAutoCompleteDialog() {
		if (GameActivity.saveGame.soundOn)
			SolitaireAssets.clickSound.play(0.35f);
		autoCompleteDialogOpen = !autoCompleteDialogOpen;
		if (autoCompleteDialogOpen) {
			buttons.group.hide(buttons.menuButton);
			buttons.group.show(buttons.autoYesButton);
			buttons.group.show(buttons.autoNoButton);
			buttons.group.show(buttons.autoAlwaysButton);
		} else {
			buttons.group.hide(buttons.autoYesButton);
			buttons.group.hide(buttons.autoNoButton);
			buttons.group.hide(buttons.autoAlwaysButton);
			buttons.group.show(buttons.menuButton);
		}
	}

	public void toggleExitDialog() {
		exitDialogOpen = !exitDialogOpen;
		// Opening without singleDraw only flips the flag and leaves the buttons alone. Closing
		// always restores the menu button.
		if (exitDialogOpen) {
			if (gameState.singleDraw) {
				buttons.group.hide(buttons.menuButton);
				buttons.group.show(buttons.giveUpButton);
				buttons.group.show(buttons.keepGoingButton);
			}
		} else {

			buttons.group.hide(buttons.giveUpButton);
			buttons.group.hide(buttons.keepGoingButton);
			buttons.group.show(buttons.menuButton);
		}
	}

	public void drawEndGameDialog() {

		// In landscape the dialog sits 30 * screenScale lower on the y axis.
		float startY = isPortrait ? 0 : -30 * screenScale;

		// The panel is one sprite stretched for the body and edges. The corner sprite is mirrored
		// with negative scales for the other three corners.
		spriteBatch.begin(SolitaireAssets.uiTexture);
		spriteBatch.draw(0, startY, 40f, 30f, SolitaireAssets.checkOff);
		spriteBatch.draw(0, startY - 152f, 40f, 1f, SolitaireAssets.checkOff);
		spriteBatch.draw(-202f, startY, 1f, 30f, SolitaireAssets.checkOff);
		spriteBatch.draw(0, startY + 152f, 40f, 1f, SolitaireAssets.checkOff);
		spriteBatch.draw(202f, startY, 1f, 30f, SolitaireAssets.checkOff);

		spriteBatch.draw(-202f, startY - 152f, 1f, 1f, SolitaireAssets.smallIcon);
		spriteBatch.draw(202f, startY - 152f, -1f, 1f, SolitaireAssets.smallIcon);
		spriteBatch.draw(-202f, startY + 152f, 1f, -1f, SolitaireAssets.smallIcon);
		spriteBatch.draw(202f, startY + 152f, -1f, -1f, SolitaireAssets.smallIcon);

		Button btn = buttons.group.items[buttons.endYesButton];
		spriteBatch.draw(btn.x, btn.y, 0.75f, 0.75f,
				SolitaireAssets.cardBackVariants[0]);
		spriteBatch.draw(btn.x, btn.y, 0.75f, 0.75f,
				SolitaireAssets.uiIcons[4]);

		btn = buttons.group.items[buttons.endNoButton];
		spriteBatch.draw(btn.x, btn.y, 0.75f, 0.75f,
				SolitaireAssets.cardBackVariants[1]);
		spriteBatch.draw(btn.x, btn.y, 0.75f, 0.75f,
				SolitaireAssets.uiIcons[3]);

		spriteBatch.end();

		textRenderer.drawText(0, startY - 55.5f, context
				.getResources().getString(R.string.strWanttoEndGame1),
				0, 25);

	}

	public void drawAutoCompleteDialog() {

		float startY = isPortrait ? 0 : -30 * screenScale;
		spriteBatch.begin(SolitaireAssets.uiTexture);

		spriteBatch.draw(0, startY, 40f, 30f, SolitaireAssets.checkOff);
		spriteBatch.draw(0, startY - 152f, 40f, 1f, SolitaireAssets.checkOff);
		spriteBatch.draw(-202f, startY, 1f, 30f, SolitaireAssets.checkOff);
		spriteBatch.draw(0, startY + 152f, 40f, 1f, SolitaireAssets.checkOff);
		spriteBatch.draw(202f, startY, 1f, 30f, SolitaireAssets.checkOff);

		spriteBatch.draw(-202f, startY - 152f, 1f, 1f, SolitaireAssets.smallIcon);
		spriteBatch.draw(202f, startY - 152f, -1f, 1f, SolitaireAssets.smallIcon);
		spriteBatch.draw(-202f, startY + 152f, 1f, -1f, SolitaireAssets.smallIcon);
		spriteBatch.draw(202f, startY + 152f, -1f, -1f, SolitaireAssets.smallIcon);

		Button btn = buttons.group.items[buttons.yesButton];
		spriteBatch.draw(btn.x, btn.y, 0.75f, 0.75f,
				SolitaireAssets.cardBackVariants[0]);
		spriteBatch.draw(btn.x, btn.y, 0.75f, 0.75f, SolitaireAssets.uiIcons[4]);

		btn = buttons.group.items[buttons.noButton];
		spriteBatch.draw(btn.x, btn.y, 0.75f, 0.75f,
				SolitaireAssets.cardBackVariants[1]);
		spriteBatch.draw(btn.x, btn.y, 0.75f, 0.75f, SolitaireAssets.uiIcons[3]);

		spriteBatch.end();

		textRenderer.drawText(0, startY - 75.5f, context
				.getResources().getString(R.string.DoyouwantAutoComplete),
				0, 25);

	}

	public void drawMenuDialog() {

		float dialogX = 0;
		float dialogY = isPortrait ? dialogX : -30 * screenScale;
		spriteBatch.begin(SolitaireAssets.uiTexture);
		spriteBatch.draw(dialogX, dialogY, 30f, 30f, SolitaireAssets.checkOff);
		spriteBatch.draw(dialogX, dialogY - 152f, 30f, 1f, SolitaireAssets.checkOff);
		spriteBatch.draw(dialogX - 152f, dialogY, 1f, 30f, SolitaireAssets.checkOff);
		spriteBatch.draw(dialogX, dialogY + 152f, 30f, 1f, SolitaireAssets.checkOff);
		spriteBatch.draw(dialogX + 152f, dialogY, 1f, 30f, SolitaireAssets.checkOff);

		spriteBatch.draw(dialogX - 152f, dialogY - 152f, 1f, 1f, SolitaireAssets.smallIcon);
		spriteBatch.draw(dialogX + 152f, dialogY - 152f, -1f, 1f, SolitaireAssets.smallIcon);
		spriteBatch.draw(dialogX - 152f, dialogY + 152f, 1f, -1f, SolitaireAssets.smallIcon);
		spriteBatch.draw(dialogX + 152f, dialogY + 152f, -1f, -1f, SolitaireAssets.smallIcon);

		if (!gameState.singleDraw) {
			spriteBatch.draw(0, gameState.stockPile.slots[5].y + 37.5f + dialogY,
					280f, 0.5f, SolitaireAssets.dotDark);
			spriteBatch.draw(0, gameState.stockPile.slots[6].y + 37.5f + dialogY,
					280f, 0.5f, SolitaireAssets.dotDark);
			spriteBatch.draw(0, gameState.stockPile.slots[7].y + 37.5f + dialogY,
					280f, 0.5f, SolitaireAssets.dotDark);
			spriteBatch.draw(gameState.stockPile.slots[5].x - 100, dialogY
					+ gameState.stockPile.slots[5].y, 0.6f, 0.6f,
					SolitaireAssets.uiIcons[6]);

		} else {
			spriteBatch.draw(0, gameState.stockPile.slots[6].y + 37.5f + dialogY,
					280f, 0.5f, SolitaireAssets.dotDark);
		}
		spriteBatch.end();

		if (!gameState.singleDraw) {

			textRenderer.drawText(gameState.stockPile.slots[5].x, dialogY
					+ gameState.stockPile.slots[5].y, context
					.getResources().getString(R.string.strMultiPlay),
					0, 25);

			textRenderer.drawText(gameState.stockPile.slots[6].x, dialogY
					+ gameState.stockPile.slots[6].y, context
					.getResources().getString(R.string.strRandomdeal),
					0, 25);
			// The grey tint must be reset to white before the replay label, or that label would be
			// drawn dimmed too.
			if (GameActivity.saveGame.winningDealLock > 0) {
				display.gl().glColor4f(0.35f, 0.35f, 0.35f, 0.35f);
			}
			textRenderer.drawText(gameState.stockPile.slots[7].x, dialogY
					+ gameState.stockPile.slots[7].y, context
					.getResources().getString(R.string.strWinningdeal),
					0, 25);

			if (GameActivity.saveGame.winningDealLock > 0) {
				display.gl().glColor4f(1, 1, 1, 1);
			}
			textRenderer.drawText(gameState.stockPile.slots[8].x, dialogY
					+ gameState.stockPile.slots[8].y, context
					.getResources().getString(R.string.strReplay),
					0, 25);

		} else {

			Button btn = buttons.group.items[buttons.giveUpButton];
			textRenderer.drawText(btn.x, btn.y, context
					.getResources().getString(R.string.strGiveup),
					0, 25);

			btn = buttons.group.items[buttons.keepGoingButton];
			textRenderer.drawText(btn.x, btn.y, context
					.getResources().getString(R.string.strKeepgoing),
					0, 25);
		}
	}

	public void handleTapAction() {

		// The deal button locks input and, with GameFlags enabled, switches to menu index 4.
		if (buttons.group.isPressed(buttons.dealButton)) {
			isLocked = true;

			if (GameFlags.enabled) {
				setMenuIndex(4);
			}

		}

		if (buttons.group.isPressed(buttons.replayButton)) {
			pendingHint = true;

			selectOption(false, lastOption);

		}

	}

	public void handleMenuButtons() {
		if (buttons.group.isPressed(buttons.dealButton)) {
			// A dealType other than 0 or 1 starts no new deal here, but the state is still set to
			// 1.
			if (gameState.dealType == 0) {
				gameState.dealType = 0;
				processSelection(false, GameActivity.rng.nextInt(100000000), true);
			} else if (gameState.dealType == 1) {
				gameState.dealType = 1;
				processSelection(false, randomSuitCard(), true);
			}

			setGameState(1);

			updateHintFlags();
			animFrame = 0;
		}

		if (buttons.group.isPressed(buttons.replayButton)) {
			// This runs before selectOption, so the replay starts with lastDeal.step at -1.
			GameActivity.saveGame.lastDeal.step = -1;

			// The seed is held across selectOption and written back, so a replay keeps
			// gameState.seed unchanged.
			int last3t = gameState.seed;

			selectOption(false, gameState.seed);

			gameState.seed = last3t;

			updateHintFlags();
			animFrame = 4;
		}
	}

	public void updateHintFlags() {
		// The check at 9 runs first. From then on isDragging stays true and hasWon is no longer
		// set here, even though 9 is a multiple of 3.
		if (GameActivity.saveGame.playCount() == 9) {
			isDragging = true;
		}
		if (!isDragging && GameActivity.saveGame.playCount() % 3 == 0) {
			hasWon = true;
		}
	}
}
