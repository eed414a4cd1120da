package com.jaltebex.solitaire;

import android.view.GestureDetector;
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

import javax.microedition.khronos.opengles.GL10;

/**
 * Game renderer and touch handler.
 *
 * Draws the board, the toolbar and the dialogs, and starts or resumes games.
 */
public class GameView extends BaseView implements GestureDetector.OnGestureListener, View.OnTouchListener {
	GameActivity activity;
	public String headerLabel;
	StringBuffer textBuffer;
	public boolean hintShown;
	public boolean hintRequested;
	/** Set when the first expanded menu button is tapped. */
	public boolean confirmed;
	TextureSet textures;
	GameLogic gameState;
	/** Index of the featured app shown in the quit dialog. */
	public int lastOption;
	public OptionsMenu boardLayout;
	public boolean dragged;
	ButtonSet buttons;
	GestureDetector gestureDetector;
	SpriteBatch spriteBatch;
	TokenPool eventQueue;
	public final Achievements achievements;
	public boolean firstFrame;
	TextRenderer textRenderer;
	/** Drives the profile badge, which blinks while this is below five. */
	public float elapsedTime;
	/** Canvas extent derived from the screen's aspect ratio. */
	public float animTime;
	public static float screenScale;
	/** Current game mode id. */
	public int gameMode;
	public int deckSize;
	public float boardScale;
	public String[] labels;
	/** Names of the featured apps, indexed by {@link #lastOption}. */
	public String[] appNames;
	public DeckView deck;
	public float cardOffset;
	/** Alpha of the overlay drawn on the game button. */
	private float bounceTimer;
	public LayoutState foundationPile;
	public LayoutState overlayBottom;
	public final CursorState cursor;
	public int animFrame;
	public float dragX;
	public float dragY;
	public FloatingText toast;
	/** True while the two-button menu is shown. */
	public boolean menuExpanded;
	public boolean resumePending;
	public final ValueTable animator;
	public boolean autoPlay;
	/** True when the portrait layout is active. */
	public boolean isPortrait;
	/** Whether the profile button shows its badge. */
	public boolean showProfileBadge;
	public static float columnOffset;
	private ParticleEmitter cardSlider;
	public static float offsetY;
	public static float cardScale;
	public static boolean landscapeMode;
	public short stepCount;

	/**
	 * Recalculates card scaling, layout positions, and particle offsets
	 * based on whether the device is in portrait or landscape mode.
	 */
	public void applyOrientation(boolean portrait) {
		if (portrait) {
			textures.activate();
			float dw = display.width();
			float dh = display.height();

			// Portrait canvas extent. On 1080x1920, dh/dw is about 1.78, so animTime = 800 * 1080
			// / 1920 = 450. On 1200x1600, the ratio 1.33 is below 1.4, so animTime = 400 * 1.333 =
			// 533.
			if (dh / dw < 1.4) {
				animTime = 400 * dh / dw;
			} else {
				animTime = 800 * dw / dh;
			}

			// On 1080x1920 this gives 800 * 1080 / 1920 / 640 = 0.703.
			screenScale = 800f * dw / dh / 640f;
			cardScale = animTime / 653f;
			// With animTime 450, cardScale starts at 0.689 and becomes (441 - 35) / 653 = 0.622.
			if (cardScale * 640f - 35 < cardScale * 653f) {
				cardScale = (cardScale * 640f - 35) / 653f;
			}
			if (cardSlider != null) {
				// In portrait the slider offset is a fixed value; in landscape it is multiplied by
				// screenScale.
				cardSlider.y = !gameState.singleDraw ? -100f : -90f;
			}
			buttons.applyPortrait();
			gameState.initLayout();
			foundationPile.useFixedLayout();
			boardLayout.layoutPortrait();
			deck.resetLayout();
		} else {
			textures.deactivate();
			float dw = display.width();
			float dh = display.height();

			// Same rule as portrait with width and height swapped. 1920x1080 gives animTime = 800
			// * 1080 / 1920 = 450.
			if (dw / dh < 1.4) {
				animTime = 400 * dw / dh;
			} else {
				animTime = 800 * dh / dw;
			}

			screenScale = 800f * dh / dw / 640f;
			cardScale = animTime / 653f;
			if (cardScale * 640f - 35 < cardScale * 653f) {
				cardScale = (cardScale * 640f - 35) / 653f;
			}
			if (cardSlider != null) {
				cardSlider.y = !gameState.singleDraw ? -15f * screenScale : -5f * screenScale;
			}
			buttons.applyLandscape();
			gameState.initNarrowLayout();
			foundationPile.useScaledLayout();
			boardLayout.layoutLandscape();
			deck.updateLayout();
		}
		// Set only after the layout calls, so those calls still see the previous orientation in
		// isPortrait.
		isPortrait = portrait;

		// Must run after initLayout or initNarrowLayout, because it reads the column baseY they
		// produce. It needs at least seven columns. -74.75c + 80c is 5.25c, and -299c + 80c is
		// -219c, each measured against column 6.
		offsetY = Math.abs(-74.75f * cardScale + 80f * cardScale - gameState.board.columns[6].baseY);
		columnOffset = Math.abs(-299f * cardScale + 80f * cardScale - gameState.board.columns[6].baseY);
	}

	/**
	 * Starts a game. Without a chosen seed, a saved game is resumed if one
	 * exists, else a game is dealt from a random seed; with one, the game is
	 * dealt from that seed.
	 */
	public void selectOption(boolean fresh, int seed) {
		if (!fresh) {
			setGameState(1);
			// A slot index above -1 marks an existing saved game.
			if (GameActivity.saveGame.savedGame.slotIndex > -1) {
				loadSavedGame();
			} else {
				// No saved game: deal from a random seed
				processSelection(fresh, GameActivity.rng.nextInt(100000000), false);
			}
		} else {
			// Deal from the chosen seed
			setGameState(2);

			// The seed is stored before dealing, so processSelection already sees it on the game
			// state.
			gameState.seed = seed;
			processSelection(fresh, seed, true);
		}
	}

	/**
	 * Toggles the menu buttons between the default single-icon state and
	 * the expanded two-button state.
	 */
	public void toggleMenu() {
		menuExpanded = !menuExpanded;

		if (menuExpanded) {
			// releaseAll also drops the default button, so only the two menu buttons stay in the
			// pool.
			buttons.pool.releaseAll();
			buttons.pool.add(buttons.primaryButton);
			buttons.pool.add(buttons.secondaryButton);
		} else {
			// Collapsing removes just the two menu buttons and brings the default one back.
			buttons.pool.remove(buttons.primaryButton);
			buttons.pool.remove(buttons.secondaryButton);
			buttons.pool.add(buttons.defaultButton);
		}
	}

	/**
	 * Handles presses on the two expanded menu buttons: the first sets
	 * {@link #confirmed}, the second collapses the menu.
	 */
	public void handleTap() {
		// The first button is checked first and returns early. If both are pressed, the second
		// stays pressed until the next call.
		if (buttons.pool.entries[buttons.primaryButton].pressed) {
			buttons.pool.entries[buttons.primaryButton].pressed = false;
			if (GameActivity.saveGame.soundOn) {
				SolitaireAssets.clickSound.play(0.35f);
			}
			confirmed = true;
			return;
		}
		if (buttons.pool.entries[buttons.secondaryButton].pressed) {
			buttons.pool.entries[buttons.secondaryButton].pressed = false;
			if (GameActivity.saveGame.soundOn) {
				SolitaireAssets.clickSound.play(0.35f);
			}
			toggleMenu();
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
		// Draws a 70% grey, 70% alpha dimming quad behind the dialog. Its width and height swap
		// with the orientation.
		display.glContext().glColor4f(.7f, .7f, .7f, .7f);
		float dw = isPortrait ? screenScale * 64f : 80f;
		float dh = isPortrait ? 80f : screenScale * 64f;
		spriteBatch.draw(0, 0, dw, dh, SolitaireAssets.checkOn);
		spriteBatch.end();

		// Resets the tint, so the dialog is not drawn dimmed.
		display.glContext().glColor4f(1f, 1f, 1f, 1f);

		// Dialog border
		spriteBatch.draw(0, 0 + yOffset, 40, 30, SolitaireAssets.checkOff);
		spriteBatch.draw(0, -152 + yOffset, 40, 1, SolitaireAssets.checkOff);
		// Side edges are placed at x = ±202 and the top and bottom edges at y = ±152.
		spriteBatch.draw(-202, 0 + yOffset, 1, 30, SolitaireAssets.checkOff);
		spriteBatch.draw(0, 152 + yOffset, 40, 1, SolitaireAssets.checkOff);
		spriteBatch.draw(202, 0 + yOffset, 1, 30, SolitaireAssets.checkOff);

		// Rounded corners
		spriteBatch.draw(-202, -152 + yOffset, 1, 1, SolitaireAssets.smallIcon);
		// A negative scale mirrors the single corner sprite to fill the other three corners.
		spriteBatch.draw(202, -152 + yOffset, -1, 1, SolitaireAssets.smallIcon);
		spriteBatch.draw(-202, 152 + yOffset, 1, -1, SolitaireAssets.smallIcon);
		spriteBatch.draw(202, 152 + yOffset, -1, -1, SolitaireAssets.smallIcon);

		// First button
		Button b1 = buttons.pool.entries[buttons.primaryButton];
		spriteBatch.draw(b1.posX, b1.posY, .75f, .75f, SolitaireAssets.cardBackVariants[0]);
		spriteBatch.draw(b1.posX, b1.posY, .75f, .75f, SolitaireAssets.uiIcons[4]);
		spriteBatch.end();

		// Second button
		Button b2 = buttons.pool.entries[buttons.secondaryButton];
		spriteBatch.draw(b2.posX, b2.posY, .75f, .75f, SolitaireAssets.cardBackVariants[1]);
		spriteBatch.draw(b2.posX, b2.posY, .75f, .75f, SolitaireAssets.uiIcons[3]);
		spriteBatch.end();

		// Update message lines
		textRenderer.draw(0, -75.5f + yOffset, context.getResources().getString(R.string.strUpdate1), 0, 22);
		textRenderer.draw(0, -25.5f + yOffset, context.getResources().getString(R.string.strUpdate2), 0, 22);
	}

	/**
	 * Draws the quit confirmation dialog with its two buttons and a featured app icon.
	 */
	public void drawPowerOffPrompt() {
		float yOffset;
		if (isPortrait) {
			yOffset = 0f;
		} else {
			// In landscape the whole dialog moves up by 30 * screenScale.
			yOffset = -30f * screenScale;
		}

		spriteBatch.begin(SolitaireAssets.uiTexture);
		display.glContext().glColor4f(.7f, .7f, .7f, .7f);
		float dw = isPortrait ? screenScale * 64f : 80f;
		float dh = isPortrait ? 80f : screenScale * 64f;
		spriteBatch.draw(0, 0, dw, dh, SolitaireAssets.checkOn);
		spriteBatch.end();

		display.glContext().glColor4f(1f, 1f, 1f, 1f);

		// Dialog border
		spriteBatch.draw(0, 0 + yOffset, 40, 30, SolitaireAssets.checkOff);
		spriteBatch.draw(0, -152 + yOffset, 40, 1, SolitaireAssets.checkOff);
		spriteBatch.draw(-202, 0 + yOffset, 1, 30, SolitaireAssets.checkOff);
		spriteBatch.draw(0, 152 + yOffset, 40, 1, SolitaireAssets.checkOff);
		spriteBatch.draw(202, 0 + yOffset, 1, 30, SolitaireAssets.checkOff);

		// Rounded corners
		spriteBatch.draw(-202, -152 + yOffset, 1, 1, SolitaireAssets.smallIcon);
		spriteBatch.draw(202, -152 + yOffset, -1, 1, SolitaireAssets.smallIcon);
		spriteBatch.draw(-202, 152 + yOffset, 1, -1, SolitaireAssets.smallIcon);
		spriteBatch.draw(202, 152 + yOffset, -1, -1, SolitaireAssets.smallIcon);

		// First button
		Button b1 = buttons.pool.entries[buttons.slotZero];
		spriteBatch.draw(b1.posX, b1.posY, .75f, .75f, SolitaireAssets.cardBackVariants[0]);
		spriteBatch.draw(b1.posX, b1.posY, .75f, .75f, SolitaireAssets.uiIcons[4]);

		// Second button
		Button b2 = buttons.pool.entries[buttons.slotOne];
		spriteBatch.draw(b2.posX, b2.posY, .75f, .75f, SolitaireAssets.cardBackVariants[1]);
		spriteBatch.draw(b2.posX, b2.posY, .75f, .75f, SolitaireAssets.uiIcons[3]);

		// Featured app icon
		Button b3 = buttons.pool.entries[buttons.slotTwo];
		spriteBatch.draw(b3.posX, b3.posY, 1.05f, 1.05f, SolitaireAssets.rankBadges[0]);
		spriteBatch.end();
		// The featured icon lives in a different texture, so the batch is ended and restarted on
		// it.
		spriteBatch.begin(SolitaireAssets.worldTexture);
		// lastOption must be a valid index into both worldMarkers and appNames.
		spriteBatch.draw(b3.posX, b3.posY, 1, 1, SolitaireAssets.worldMarkers[lastOption]);
		spriteBatch.end();

		textRenderer.draw(0, -75.5f + yOffset, context.getResources().getString(R.string.QuestionPoweroff), 0, 25);

		// App name label below the featured app icon
		textRenderer.draw(b3.posX, b3.posY + 60f, appNames[lastOption], 0, 17);
	}

	/** Draws the toolbar: its panels, buttons and labels. */
	public void drawToolbar() {
		GL10 gl = display.glContext();
		spriteBatch.begin(SolitaireAssets.uiTexture);

		// This value is capped at 2 so it can index dotPairs, which needs at least three entries.
		// For example, 1200 / 500 = 2.
		int activeDays = GameActivity.saveGame.elapsedMillis() / 500;
		if (isPortrait) {
			spriteBatch.draw(gameState.wasteStack.x, gameState.wasteStack.y, gameState.wasteStack.width, gameState.wasteStack.height, SolitaireAssets.scrollbar);
			spriteBatch.draw(gameState.wasteStack.x, gameState.wasteStack.y + 21.5f, gameState.wasteStack.width * 10f, 2f, SolitaireAssets.dotPairs[activeDays > 2 ? 2 : activeDays]);
		}
		// The stock strip is drawn with negated y and height, which mirrors it vertically.
		spriteBatch.draw(gameState.stockPile.x, -gameState.stockPile.y, gameState.stockPile.width, -gameState.stockPile.height, SolitaireAssets.scrollbar);
		spriteBatch.draw(gameState.stockPile.currentX, -gameState.stockPile.y, 100 * screenScale, gameState.stockPile.height, SolitaireAssets.divider);
		spriteBatch.draw(gameState.stockPile.slots[0].x, gameState.stockPile.slots[0].y - 9.5f, .7f, .7f, SolitaireAssets.uiIcons[0]);
		spriteBatch.draw(gameState.stockPile.slots[1].x, gameState.stockPile.slots[1].y - 9.5f, .7f, .7f, SolitaireAssets.uiIcons[1]);

		// Profile badge: blinks for the first five seconds, then stays
		if (showProfileBadge) {
			if (elapsedTime < 5f) {
				// The fractional part of the timer makes the badge show during the second half of
				// each second. At 2.7 it shows; at 2.3 it does not.
				float f2 = elapsedTime - (int) elapsedTime;
				if (f2 > 0.5f) {
					spriteBatch.draw(gameState.stockPile.slots[1].x + 20f, gameState.stockPile.slots[1].y - 24.5f, .6f, .6f, SolitaireAssets.numberIcon);
				}
			} else {
				spriteBatch.draw(gameState.stockPile.slots[1].x + 20f, gameState.stockPile.slots[1].y - 24.5f, .6f, .6f, SolitaireAssets.numberIcon);
			}
		}

		// Reset button
		if (gameMode == 2 || gameMode == 4) {
			// Slot 3 is shared by the reset icon, the autoPlay indicator and the percent text.
			// Which one appears depends on the mode and on autoPlay.
			spriteBatch.draw(gameState.stockPile.slots[3].x, gameState.stockPile.slots[3].y - 9.5f, .7f, .7f, SolitaireAssets.uiIcons[10]);
		}

		// Undo button
		if (gameMode != 5 && gameMode != 6 && gameMode != 7) {
			// The negative x scale mirrors the icon. Modes 5, 6 and 7 get no undo; mode 5 shows
			// the achievement button in this slot instead.
			spriteBatch.draw(gameState.stockPile.slots[4].x, gameState.stockPile.slots[4].y - 9.5f, -.7f, .7f, SolitaireAssets.uiIcons[2]);
		}

		if (!gameState.singleDraw && (gameMode == 1 || gameMode == 8)) {
			spriteBatch.draw(gameState.stockPile.x, -gameState.stockPile.y - 54, .8f, .7f, SolitaireAssets.coinIcon);
		}

		if (autoPlay) {
			spriteBatch.draw(gameState.stockPile.slots[3].x, gameState.stockPile.slots[3].y, .27f, .27f, boardScale * 100, SolitaireAssets.pileArt);
			spriteBatch.draw(gameState.stockPile.slots[3].x + 20, gameState.stockPile.slots[3].y - 20f, .3f, .3f, SolitaireAssets.uiIcons[3]);
		}

		// Achievement button
		if (gameMode == 5) {
			spriteBatch.draw(gameState.stockPile.slots[4].x, gameState.stockPile.slots[4].y - 9.5f, .75f, .75f, SolitaireAssets.uiIcons[9]);
		}
		spriteBatch.end();

		spriteBatch.begin(SolitaireAssets.cardsTexture);
		spriteBatch.draw(gameState.stockPile.slots[2].x, gameState.stockPile.slots[2].y - 9.5f, .3712f, 0.33599997f, SolitaireAssets.cardFaces[0]);
		spriteBatch.end();

		// Overlay on the game button while there is no history
		if (gameState.historyIndex < 0) {
			float f2 = bounceTimer;
			// bounceTimer sets all four colour channels, so it fades the overlay's brightness and
			// alpha together.
			gl.glColor4f(f2, f2, f2, f2);
			spriteBatch.draw(gameState.stockPile.slots[2].x, gameState.stockPile.slots[2].y - 9.5f, .3712f, 0.33599997f, SolitaireAssets.overlayTexture);
			spriteBatch.end();
			// The tint goes back to white so the labels below are drawn untinted.
			gl.glColor4f(1f, 1f, 1f, 1f);
		}

		// Labels
		textRenderer.draw(gameState.stockPile.slots[0].x, gameState.stockPile.slots[0].y + 23f, context.getResources().getString(R.string.strOption), 0, 15);
		textRenderer.draw(gameState.stockPile.slots[1].x, gameState.stockPile.slots[1].y + 23f, context.getResources().getString(R.string.strProfile), 0, 15);
		textRenderer.draw(gameState.stockPile.slots[2].x, gameState.stockPile.slots[2].y + 23f, context.getResources().getString(R.string.strGame), 0, 15);
		if (gameMode == 2 || gameMode == 4) {
			textRenderer.draw(gameState.stockPile.slots[3].x, gameState.stockPile.slots[3].y + 23f, context.getResources().getString(R.string.strReset), 0, 15);
		}
		if (gameMode != 5 && gameMode != 6 && gameMode != 7) {
			textRenderer.draw(gameState.stockPile.slots[4].x, gameState.stockPile.slots[4].y + 23f, context.getResources().getString(R.string.strUndo), 0, 15);
		} else if (gameMode == 5) {
			textRenderer.draw(gameState.stockPile.slots[4].x, gameState.stockPile.slots[4].y + 23f, context.getResources().getString(R.string.strAchievement), 0, 15);
		}

		if (gameMode == 1 || gameMode == 3) {
			// The percent text appears only once history exists and autoPlay is not using slot 3.
			if (!autoPlay && gameState.historyIndex > -1) {
				textRenderer.draw(gameState.stockPile.slots[3].x, gameState.stockPile.slots[3].y, gameState.percentText, 0, 20);
			}
		}
	}
}
