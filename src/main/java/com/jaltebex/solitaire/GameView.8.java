package com.jaltebex.solitaire;

import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import com.jaltebex.graphics.SpriteBatch;
import com.jaltebex.graphics.TextRenderer;
import com.jaltebex.graphics.TextureSet;
import com.jaltebex.impl.BaseView;
import com.jaltebex.save.Button;
import com.jaltebex.save.ButtonSet;
import com.jaltebex.save.DeckView;
import com.jaltebex.save.FloatingText;
import com.jaltebex.save.LayoutState;
import com.jaltebex.save.OptionsMenu;
import com.jaltebex.save.TokenPool;

// === fling handling, menu/reset-dialog drawing, score & XP helpers, per-frame update ===

public class GameView extends BaseView implements GestureDetector.OnGestureListener, View.OnTouchListener {

	public static float scale;
	public int activeIndex;
	public int selectedMode;
	public int returnState;
	public boolean menuOpen;
	public int gameMode;
	public boolean introLastPage;
	public int pendingMove;
	public String[] menuLabels;
	public String[] appPackages;
	public float frameDelta;
	private boolean levelUp;
	private float counter;
	private float progressDen;
	private float totalB;
	private float ratingScale;
	private int bonusCount;
	private String completeText;
	GestureDetector gestureDetector;
	public float flingVelocityX;
	public float flingVelocityY;
	public boolean flagT;
	public boolean flagV;
	public boolean showResetDialog;
	public boolean isPortrait;
	public int difficulty;
	public int lastOption;
	public int lastMode;
	public int animFrame;
	public boolean flagR;
	public boolean statsReset;
	GameActivity activity;
	TextureSet textureSet;
	SpriteBatch spriteBatch;
	GameScreen screen;
	public OptionsMenu optionsMenu;
	ButtonSet buttonSet;
	TokenPool tokenPool;
	public final Achievements achievements;
	public LayoutState topLayout;
	public LayoutState bottomLayout;
	public DeckView deck;
	private float[] alphaValues;
	private float[] alphaTargets;
	private boolean[] animDone;
	private boolean[] animActive;
	public final TableLayout tableLayout;
	public final MoveAnimator moveAnimator;
	public FloatingText toast;
	StringBuffer textBuffer;
	TextRenderer textRenderer;
	public float fadeAlpha;

	/*
	 * Copies the saved undo history into the current screen
	 */
	public void syncUndoState() {
		if (this.screen.undo != null) {
			// At most 1000 moves are copied; the move arrays on the screen must hold min(count,
			// 1000) entries.
			for (int i = 0; i < 1000 && i < GameActivity.settings.undo.count; ++i) {
				this.screen.undo.moveFrom[i] = GameActivity.settings.undo.moveFrom[i];
				this.screen.undo.moveTo[i] = GameActivity.settings.undo.moveTo[i];
				this.screen.undo.moveCards[i] = GameActivity.settings.undo.moveCards[i];
				this.screen.undo.moveFlips[i] = GameActivity.settings.undo.moveFlips[i];
			}
			this.screen.undo.score = GameActivity.settings.undo.score;
			this.screen.undo.time = GameActivity.settings.undo.time;
			this.screen.undo.moves = GameActivity.settings.undo.moves;
			this.screen.undo.passes = GameActivity.settings.undo.passes;
			this.screen.undo.redeals = GameActivity.settings.undo.redeals;
			this.screen.undo.count = GameActivity.settings.undo.count;
			this.screen.undo.drawn = GameActivity.settings.undo.drawn;
			this.screen.undo.first = GameActivity.settings.undo.first;
			this.screen.undo.stockTop = GameActivity.settings.undo.stockTop;
			this.screen.undo.wasteTop = GameActivity.settings.undo.wasteTop;
		}
	}

	public void resetAnimation(final int index) {
		// The fade restarts from 0.8 toward 1.0, and the entry is marked active and not done.
		this.alphaTargets[index] = 1.0f;
		this.alphaValues[index] = 0.8f;
		this.animDone[index] = false;
		this.animActive[index] = true;
	}

	public void random() {
		final Resources resources = this.context.getResources();
		// All 8 stats entries are created if absent and loaded before the screen reads stats[2]
		// below.
		for (int i = 0; i < 8; ++i) {
			if (GameActivity.settings.stats[i] == null) {
				GameActivity.settings.stats[i] = new GameStats();
			}
			GameActivity.settings.stats[i].load(resources);
		}
		if (this.screen != null) {
			this.screen.wastePile.seconds = GameActivity.settings.getRank();
			this.screen.wastePile.timeText = String.valueOf(GameActivity.settings.getRank());
			// The tier is the rank divided by 10, so ranks 0-9 give tier 0.
			final int tier = GameActivity.settings.getRank() / 10;
			this.screen.wastePile.bestMoves = scoreBand(tier);
			this.screen.wastePile.movesText = String.valueOf(resources.getString(R.string.W)) + " " + GameActivity.settings.stats[2].values[2] + " " + resources.getString(R.string.L) +" "+ GameActivity.settings.stats[2].values[3]+"  " + "(" + GameActivity.settings.stats[2].values[1] + ")";
		}
		this.difficulty = 1 + GameActivity.settings.difficulty;
		
		this.ratingScale =this.getScoreBonus();
		this.updateMenuToggles();
	}

	/*
	 * Code to Calculate XP gained
	 */
	public void awardXp(final int xp) {
		final int previousLevel = GameActivity.settings.getLevel();
		this.levelUp = false;
		// counter and progressDen keep the XP and threshold from before the award; totalB holds
		// the threshold after it. Example: xp 80, threshold 100, award 50 gives level +1 and xp
		// 30.
		this.counter = GameActivity.settings.xp;
		int newXp = GameActivity.settings.xp + xp;
		final int scoreBonus = getScoreBonus();
		this.progressDen = scoreBonus;
		this.bonusCount = GameActivity.settings.getLevel();
		// Only one level can be gained per call. Leftover XP above the next threshold carries over
		// and is not checked again here.
		if (newXp >= scoreBonus) {
			if (GameActivity.settings.getLevel() < 1500) {
				GameActivity.settings.level += 1;
				this.levelUp = true;
			}
			newXp -= scoreBonus;
			// every hundredth level gets its own celebration
			if (GameActivity.settings.getLevel() % 100 == 0 && previousLevel % 100 == 99) {
				if (this.isPortrait) {
					this.screen.showMilestonePortrait();
				}
				else {
					this.screen.showMilestoneLandscape();
				}
				// A milestone level starts with zero XP and drops any carry-over.
				newXp = 0;
			}
		}
		// Once the level is at 1500, XP is held at 0.
		if (GameActivity.settings.getLevel() < 1500) {
			GameActivity.settings.xp = newXp;
		}
		else {
			GameActivity.settings.xp = 0;
		}
		this.totalB = getScoreBonus();
		this.textBuffer.setLength(0);
		this.textBuffer.append("+");
		this.textBuffer.append(xp);
		this.textBuffer.append(" XP");
		this.completeText = this.textBuffer.toString();
	}

	public void updateMenuToggles() {
		if (this.optionsMenu != null) {
			// All 25 items are cleared first, so each group below ends with exactly the boxes its
			// setting selects.
			for (int i = 0; i < 25; ++i) {
				this.optionsMenu.items[i].checked = false;
			}
			for (int j = 0; j <= 3; ++j) {
				// Item index is drawOption + 1 for items 0-3 and difficulty + 8 for items 7-10.
				this.optionsMenu.items[j].checked = (j == 1 + GameActivity.settings.drawOption);
			}
			if (!GameActivity.settings.vegasScoring) {
				this.optionsMenu.items[5].checked = true;
			}
			else {
				this.optionsMenu.items[6].checked = true;
			}
			for (int k = 7; k <= 10; ++k) {
				this.optionsMenu.items[k].checked = (k == 8 + GameActivity.settings.difficulty);
			}
			if (!GameActivity.settings.leftHanded) {
				this.optionsMenu.items[12].checked = true;
			}
			else {
				this.optionsMenu.items[13].checked = true;
			}
			if (GameActivity.settings.soundOn) {
				this.optionsMenu.items[19].checked = true;
			}
			// Besides the checkbox, this also starts or pauses the music to match the setting.
			if (GameActivity.settings.musicOn) {
				this.optionsMenu.items[20].checked = true;
				if (SolitaireAssets.music != null) {
					SolitaireAssets.music.start();
				}
			}
			else if (SolitaireAssets.music != null) {
				SolitaireAssets.music.pause();
			}
		}
	}

	public void setMenuIndex(final int activeIndex) {
		this.activeIndex = activeIndex;
	}

	/*
	 * Advances the toast animation
	 */
	public void updateToast() {
		this.toast.update(this.frameDelta);
	}

	public void drawToast() {
		final float toastProgress = this.toast.alpha;
		// Alpha goes into all four colour channels, so the toast bar darkens as it fades.
		this.renderer.getGl().glColor4f(toastProgress, toastProgress, toastProgress, toastProgress);
		this.spriteBatch.begin(SolitaireAssets.atlas);
		this.spriteBatch.draw(0.0f, this.toast.y, this.toast.width, 1.0f, SolitaireAssets.toastBar);
		this.spriteBatch.end();
		this.textRenderer.drawText(0.0f, this.toast.y, this.toast.text, 0, 22);
	}

	/*
	 * Handles taps, drags and page flips on the statistics screen
	 */
	public void updateStatsScreen() {
		this.screen.stockPile.update(this.frameDelta);
		if (this.showResetDialog) {
			if (this.buttonSet.pointer.buttons[this.buttonSet.confirmIndex].released) {
				this.buttonSet.pointer.buttons[this.buttonSet.confirmIndex].released = false;
				if (GameActivity.settings.soundOn) {
					SolitaireAssets.clickSound.play(0.35f);
				}
				this.toast.show(0.0f, 1.2f, this.context.getResources().getString(R.string.strReset));
				// The order matters: the stats are reset, then random() reloads all 8 stats and
				// refreshes the rank text, then the dialog closes and statsReset is raised.
				this.resetStats(this.deck.resetRow);
				this.random();
				this.closeResetDialog();
				this.statsReset = true;
			}
			else if (this.buttonSet.pointer.buttons[this.buttonSet.cancelIndex].released) {
				this.buttonSet.pointer.buttons[this.buttonSet.cancelIndex].released = false;
				if (GameActivity.settings.soundOn) {
					SolitaireAssets.clickSound.play(0.35f);
				}
				this.closeResetDialog();
			}
		}
		else {
			final Button swipe = this.buttonSet.pointer.buttons[this.buttonSet.swipeIndex];
			if (swipe.pressed) {
				swipe.pressed = false;
				final float touchX = swipe.touchX;
				final float touchY = swipe.touchY;
				if (touchY < this.deck.centerY + this.deck.rowHalfHeight && touchY > this.deck.centerY - this.deck.rowHalfHeight) {
					boolean selected;
					if (this.isPortrait) {
						selected = true;
					}
					else if (touchX < 300.0f && touchX > -300.0f) {
						selected = true;
					}
					else if (touchX > 0.0f) {
						// right edge flips to the next page
						if (this.deck.page < 3) {
							if (GameActivity.settings.soundOn) {
								SolitaireAssets.clickSound.play(0.35f);
							}
							this.deck.scroll = 0.0f;
							++this.deck.page;
						}
						selected = false;
					}
					else {
						// left edge flips to the previous page
						if (touchX < 0.0f && this.deck.page > 0) {
							if (GameActivity.settings.soundOn) {
								SolitaireAssets.clickSound.play(0.35f);
							}
							this.deck.scroll = 0.0f;
							--this.deck.page;
						}
						selected = false;
					}
					if (selected) {
						this.flingVelocityY = 0.0f;
						this.deck.dragging = true;
						this.deck.dragMoved = false;
						this.selectRow(touchX, touchY, true);
					}
				}
				else if (touchY < -(this.deck.centerY + this.deck.rowHalfHeight) && this.isPortrait) {
					if (touchX > 100.0f * scale) {
						if (this.deck.page < 3) {
							if (GameActivity.settings.soundOn) {
								SolitaireAssets.clickSound.play(0.35f);
							}
							this.deck.scroll = 0.0f;
							++this.deck.page;
						}
					}
					else if (touchX < -100.0f * scale && this.deck.page > 0) {
						if (GameActivity.settings.soundOn) {
							SolitaireAssets.clickSound.play(0.35f);
						}
						this.deck.scroll = 0.0f;
						--this.deck.page;
					}
				}
				else {
					this.handleMenuTouch(touchX, touchY, true);
				}
			}
			if (swipe.moved) {
				swipe.moved = false;
				if (this.deck.dragging) {
					final float delta = swipe.dragY - swipe.touchY;
					// A drag of more than 5 units counts as a scroll, so releasing the touch will
					// not select a row.
					if (Math.abs(delta) > 5.0f) {
						this.deck.dragMoved = true;
					}
					this.deck.scroll = delta + this.deck.savedScroll;
				}
			}
			if (swipe.released) {
				swipe.released = false;
				final float touchX = swipe.touchX;
				final float touchY = swipe.touchY;
				if (this.deck.dragging) {
					this.deck.dragging = false;
					this.deck.savedScroll = this.deck.scroll;
					// A row is selected on release only if the touch never moved past the drag
					// threshold.
					if (!this.deck.dragMoved) {
						this.selectRow(touchX, touchY, false);
					}
					this.deck.dragMoved = false;
				}
				else {
					this.flingVelocityY = 0.0f;
				}
				this.handleMenuTouch(touchX, touchY, false);
			}
			if (!this.deck.dragging) {
				// ease the list back inside its bounds and apply the fling
				if (this.deck.scroll < 0.0f) {
					this.deck.scroll += -this.deck.scroll * this.frameDelta * 25.0f;
				}
				else if (this.deck.rowCount < this.deck.visibleRows) {
					this.deck.scroll += -this.deck.scroll * this.frameDelta * 25.0f;
				}
				else if (this.deck.scroll > (this.deck.rowCount - this.deck.visibleRows) * 70.0f) {
					this.deck.scroll += ((this.deck.rowCount - this.deck.visibleRows) * 70.0f - this.deck.scroll) * this.frameDelta * 25.0f;
				}
				// The fling decays by 8% per frame and keeps moving the list until it dies out.
				this.flingVelocityY *= 0.92f;
				this.deck.scroll -= this.flingVelocityY / 1.5f;
				this.deck.savedScroll = this.deck.scroll;
			}
		}
	}

	public void drawMenu3() {
		float centerX = 0.0f;
		this.renderBackground();
		final float offsetY = -this.deck.scroll + this.deck.topOffset;
		this.spriteBatch.begin(SolitaireAssets.atlas);
		this.renderer.getGl().glColor4f(0.37f, 0.37f, 0.37f, 0.37f);
		for (int i = 0; i < 24; ++i) {
			// Rows are 70 units apart. Rows outside ±400 in portrait, or ±320*scale in landscape,
			// are not drawn.
			final float n = i * 70 + 35 + offsetY;
			if (this.isPortrait) {
				if (n < -400.0f || n > 400.0f) {
					continue;
				}
			}
			else if (n < -320.0f * GameView.scale || n > 320.0f * GameView.scale) {
				continue;
			}
			this.spriteBatch.draw(0.0f, n,this.isPortrait?58.0f*GameView.scale:64.0f, 0.15f, SolitaireAssets.rowBar);
		}
		this.spriteBatch.end();
		this.renderer.getGl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		for (int j = 0; j < 24; ++j) {
			final float c = this.deck.rows[j].x;
			final float n2 = j * 70 + offsetY;
			if (this.isPortrait) {
				if (n2 < -400.0f || n2 > 400.0f) {
					continue;
				}
			}
			else if (n2 < -320.0f * GameView.scale || n2 > 320.0f * GameView.scale) {
				continue;
			}
			if (GameActivity.settings.stats[0] == null || (j != 0 && j != 12)) {
				continue;
			}
			this.spriteBatch.draw(c, n2, 0.5f, 0.5f, 2, 90.0f, SolitaireAssets.headerIcon);
		}
		this.spriteBatch.end();
		for (int k = 0; k < 24; ++k) {
			final float c2 = this.deck.rows[k].x;
			final float n3 = k * 70 + offsetY;
			if (this.isPortrait) {
				if (n3 < -400.0f || n3 > 400.0f) {
					continue;
				}
			}
			else if (n3 < -320.0f * GameView.scale || n3 > 320.0f * GameView.scale) {
				continue;
			}
			if (GameActivity.settings.stats[0] == null) {
				continue;
			}
			// Rows 0 and 12 are the two section headers, and each header carries a reset label on
			// its right.
			if (k == 0 || k == 12) {
				this.textRenderer.drawText(0.0f, n3,this.deck.labels[k], 0, 20);
				this.textRenderer.drawText(c2-30, n3, this.context.getResources().getString(R.string.strReset), 2, 17);
			}
			else {
				this.textRenderer.drawText((this.isPortrait ? (-270.0f * GameView.scale) : -300.0f), n3,this.deck.labels[k], 1, 20);
				// Rows 0-11 read stats[page*2] and rows 12-23 read stats[page*2+1], using value k
				// % 12. On page 3, row 13 shows stats[7].values[1], so all 8 entries loaded in
				// random() are reachable.
				this.textRenderer.drawText((this.isPortrait ? (270.0f * GameView.scale) : 300.0f), n3, GameActivity.settings.stats[k / 12 + this.deck.page * 2].values[k % 12], 2, 20);
			}
		}

		this.drawMenu2();
		if (this.deck.page == 0) {
			this.textRenderer.drawText(this.isPortrait?0.0f:this.screen.stockPile.slots[4].x,this.isPortrait? this.screen.wasteStack.y:this.screen.stockPile.slots[4].y, this.context.getResources().getString(R.string.strStandard), 0, 22);
		}
		if (this.deck.page == 1) {
			this.textRenderer.drawText(this.isPortrait?0.0f:this.screen.stockPile.slots[4].x, this.isPortrait?this.screen.wasteStack.y:this.screen.stockPile.slots[4].y, this.context.getResources().getString(R.string.strMultiPlay), 0, 22);
		}
		if (this.deck.page == 2) {
			this.textRenderer.drawText(this.isPortrait?0.0f:this.screen.stockPile.slots[4].x, this.isPortrait?this.screen.wasteStack.y:this.screen.stockPile.slots[4].y,this.context.getResources().getString(R.string.strVegas), 0, 22);
		}
		if (this.deck.page == 3) {
			this.textRenderer.drawText(this.isPortrait?centerX:this.screen.stockPile.slots[4].x, this.isPortrait?this.screen.wasteStack.y:this.screen.stockPile.slots[4].y,this.context.getResources().getString(R.string.strVegasCumulative), 0, 22);
		}
		this.spriteBatch.begin(SolitaireAssets.atlas);
		if (this.isPortrait) {
			if (this.deck.page != 0) {
				this.spriteBatch.draw(-250.0f * GameView.scale, this.screen.wasteStack.y, -0.3f, 0.3f, SolitaireAssets.pageArrow);
			}
			if (this.deck.page != 3) {
				this.spriteBatch.draw(250.0f * GameView.scale, this.screen.wasteStack.y, 0.3f, 0.3f, SolitaireAssets.pageArrow);
			}
		}
		else {
			if (this.deck.page != 0) {
				this.spriteBatch.draw(-360.0f, this.optionsMenu.arrowY, -0.45f, 0.45f, SolitaireAssets.pageArrow);
			}
			if (this.deck.page != 3) {
				this.spriteBatch.draw(360.0f, this.optionsMenu.arrowY, 0.45f, 0.45f, SolitaireAssets.pageArrow);
			}
		}
		this.spriteBatch.end();
		if (this.showResetDialog) {
			this.drawResetDialog();
		}
	}

	/*
	 * Drawing the reset dialog box
	 */
	public void drawResetDialog() {
		final float n = 0.0f;
		float n7;
		if (this.isPortrait) {
			n7 = n;
		}
		else {
			// The landscape dialog is offset by -30*scale. The border lines sit at ±202 and ±152,
			// and negative scales mirror the single corner sprite into the other three corners.
			n7 = -30.0f * scale;
		}
		this.spriteBatch.begin(SolitaireAssets.atlas);
		this.spriteBatch.draw(0.0f, n7, 40.0f, 30.0f, SolitaireAssets.panelFill);
		this.spriteBatch.draw(0.0f, -152.0f + n7, 40.0f, 1.0f, SolitaireAssets.panelFill);
		this.spriteBatch.draw(-202.0f, n7, 1.0f, 30.0f, SolitaireAssets.panelFill);
		this.spriteBatch.draw(0.0f, 152.0f + n7, 40.0f, 1.0f, SolitaireAssets.panelFill);
		this.spriteBatch.draw(202.0f, n7, 1.0f, 30.0f, SolitaireAssets.panelFill);
		this.spriteBatch.draw(-202.0f, -152.0f + n7, 1.0f, 1.0f, SolitaireAssets.panelCorner);
		this.spriteBatch.draw(202.0f, -152.0f + n7, -1.0f, 1.0f, SolitaireAssets.panelCorner);
		this.spriteBatch.draw(-202.0f, 152.0f + n7, 1.0f, -1.0f, SolitaireAssets.panelCorner);
		this.spriteBatch.draw(202.0f, 152.0f + n7, -1.0f, -1.0f, SolitaireAssets.panelCorner);
		final Button button = this.buttonSet.pointer.buttons[this.buttonSet.confirmIndex];
		this.spriteBatch.draw(button.x, button.y, 0.75f, 0.75f, SolitaireAssets.buttonFaces[0]);
		this.spriteBatch.draw(button.x, button.y, 0.75f, 0.75f, SolitaireAssets.buttonIcons[4]);
		final Button button2 = this.buttonSet.pointer.buttons[this.buttonSet.cancelIndex];
		this.spriteBatch.draw(button2.x, button2.y, 0.75f, 0.75f, SolitaireAssets.buttonFaces[1]);
		this.spriteBatch.draw(button2.x, button2.y, 0.75f, 0.75f, SolitaireAssets.buttonIcons[3]);
		this.spriteBatch.end();
		this.textRenderer.drawText(0.0f, -85.5f + n7, this.context.getResources().getString(R.string.strwanttocleardata), 0, 25);
		// The chosen row's label is shown only when a row is selected (selectedRow > -1).
		if (this.deck.selectedRow > -1) {
			this.textBuffer.setLength(0);
			this.textBuffer.append("[ ");
			this.textBuffer.append(this.deck.labels[this.deck.selectedRow]);
			this.textBuffer.append(" ]");
			this.textRenderer.drawText(0.0f, n7 + -25.5f, this.textBuffer.toString(), 0, 25);
		}
	}

	@Override
	public boolean onFling(final MotionEvent motionEvent, final MotionEvent motionEvent2, float velocityX, float velocityY) {
		// X velocity is clamped to ±1500 and Y to ±23. With the 0.92 decay and the /1.5 divisor in
		// updateStatsScreen, one frame can move the list by at most about 15.3 units.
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
		// Returning false leaves the fling unconsumed; the velocity is only stored.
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
		// The detector is built lazily on the first touch, with the application context.
		if (this.gestureDetector == null) {
			this.gestureDetector = new GestureDetector(this.context.getApplicationContext(), this);
		}
		// Only game modes 5, 6 and 7 feed the gesture detector, so flingVelocityX and
		// flingVelocityY change only while one of those modes is active.
		if (this.gameMode == 5 || this.gameMode == 6 || this.gameMode == 7) {
			this.gestureDetector.onTouchEvent(touchEvent);
		}
		boolean handled;
		// With no pointer, touches are reported as unhandled and nothing reaches the button set.
		if (this.buttonSet.pointer == null) {
			handled = false;
		}
		else {
			final int width = this.renderer.getWidth();
			final int height = this.renderer.getHeight();
			// screen coordinates are mapped to an 800 unit tall or wide virtual space centred on 0
			switch (touchEvent.getAction()) {
			case 0:
			case 5:
				{
				float x;
				float y;
				if (this.isPortrait) {
					// Touch pixels map into a virtual space 800 units tall in portrait (800 wide
					// in landscape), centred on 0. For a 900x1600 portrait view, x = getX*0.5 -
					// 225 and y = getY*0.5 - 400, so the view centre (450, 800) becomes (0, 0) and
					// the edges become y = -400 and y = 400.
					x = touchEvent.getX() * 800.0f / height - width * 400.0f / height;
					y = touchEvent.getY() * 800.0f / height - 400.0f;
				}
				else {
					x = touchEvent.getX() * 800.0f / width - 400.0f;
					y = touchEvent.getY() * 800.0f / width - height * 400.0f / width;
				}
				this.buttonSet.pointer.touchDown(x, y);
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
				this.buttonSet.pointer.touchUp(x, y);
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
				this.buttonSet.pointer.touchMove(x, y);
				break;
			}
			default:
				break;
			}
			handled = true;
		}
		return handled;
	}

	public void checkAutoMode() {
		// Rounds are scored with mode 4 once the time left drops below 0.1, and not while gameMode
		// is already 4.
		if (this.screen.wastePile.timeLeft < 0.1f && this.gameMode != 4) {
			this.scoreRound(4);
		}
	}

	/*
	 * Method to handle swipes
	 */
	public void handleSwipeEnd() {
		this.screen.update(this.frameDelta);
		this.screen.stockPile.update(this.frameDelta);
		if (this.buttonSet.pointer.buttons[this.buttonSet.swipeIndex].released) {
			this.buttonSet.pointer.buttons[this.buttonSet.swipeIndex].released = false;
			// A swipe ending left of centre goes back a page; any other swipe goes forward. Going
			// back from page 4, or forward onto page 5, leaves the intro.
			if (this.buttonSet.pointer.buttons[this.buttonSet.swipeIndex].touchX < 0.0f) {
				if (this.pendingMove == 4) {
					this.introLastPage = false;
					// A pending game resumes through runMode instead of dealing a new one.
					if (this.screen.pendingGame > -1) {
						runMode(false, this.returnState);
						return;
					}
					// drawSetting is the inverse of drawOption: 0 maps to 1, and every other value
					// maps to 0.
					if (GameActivity.settings.drawOption == 0) {
						this.screen.drawSetting = 1;
					}
					else {
						this.screen.drawSetting = 0;
					}
					if(GameActivity.settings.vegasScoring) {
						this.dealCards(false, getRankCard(), true);
					}else {
						this.dealCards(false, getSuitCard(), true);
					}
					this.setGameState(1);
					return;
				}
				if (this.pendingMove > 0) {
					--this.pendingMove;
				}
				this.introLastPage = false;
			}
			else {
				if (this.pendingMove < 5) {
					++this.pendingMove;
					// Reaching page 4 marks the last intro page and clears the stock pile's
					// dealIndex.
					if (this.pendingMove == 4) {
						this.screen.stockPile.dealIndex = false;
						this.introLastPage = true;
					}
				}
				if (this.pendingMove == 5) {
					this.introLastPage = false;
					if (this.screen.pendingGame > -1) {
						runMode(false, this.returnState);
						return;
					}
					if (GameActivity.settings.drawOption == 0) {
						this.screen.drawSetting = 1;
					}
					else {
						this.screen.drawSetting = 0;
					}
					if(GameActivity.settings.vegasScoring) {
						this.dealCards(false, getRankCard(), true);
					}else {
						this.dealCards(false, getSuitCard(), true);
					}
					this.setGameState(1);
					return;
				}
			}
			// For any other page, the screen shows intro page pendingMove, clamped to the range
			// 0-5.
			this.screen.startGame(this.pendingMove);
		}
	}

}
