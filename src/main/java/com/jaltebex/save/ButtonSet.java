/*
 * Keeps 22 Buttons in fixed slots named by the int constants and lays them out for portrait or
 * landscape. GameView.screenScale sets the landscape offsets and the result buttons. The
 * constructor places the buttons for portrait and shows only the main channel. The screen shows
 * and hides slots as dialogs open, feeds touches to the Group and polls isPressed. Several dialogs
 * reuse the same boxes, so only the shown slot of an overlapping pair receives the tap.
 */
package com.jaltebex.save;

import com.jaltebex.solitaire.GameView;

/**
 * The touch buttons of GameView: two full-screen channels, the dialog buttons and the result
 * buttons. Only shown buttons receive touches; the dialogs show and hide their own.
 */
public class ButtonSet {
	// full-screen channels: the screen itself and the settings popup
	public final int index = 0;
	public final int altIndex = 1;
	// restart dialog
	public final int toggleButton = 2;
	public final int optionButton = 3;
	// statistics reset dialog
	public final int confirmIndex = 4;
	public final int cancelIndex = 5;
	// end-game dialog
	public final int endYesButton = 6;
	public final int endNoButton = 7;
	// auto-complete dialog
	public final int yesButton = 8;
	public final int noButton = 9;
	// versus game menu
	public final int giveUpButton = 10;
	public final int keepGoingButton = 11;
	// quit dialog: quit, cancel, featured app
	public final int autoYesButton = 12;
	public final int autoNoButton = 13;
	public final int autoAlwaysButton = 14;
	// update prompt
	public final int primaryButton = 15;
	public final int secondaryButton = 16;
	// result screen buttons and the three stars
	public final int replayButton = 17;
	public final int dealButton = 18;
	public final int slideButton1 = 19;
	public final int slideButton2 = 20;
	public final int slideButton3 = 21;

	/**
	 * 22 must stay one more than the highest slot constant, or the layout writes outside the
	 * array.
	 */
	public final Group group = new Group(22);

	public ButtonSet() {
		applyPortrait();
		reset();
	}

	/** Hides every button and shows the main channel. */
	public void reset() {
		group.clear();
		group.show(index);
	}

	public void applyPortrait() {
		place(0, false);
	}

	public void applyLandscape() {
		// Landscape lifts every dialog by 30 * screenScale units, since y grows downward.
		place(-30 * GameView.screenScale, true);
	}

	// Dialogs are 404 x 304 panels centred at (0, dy) with their buttons in the lower half.
	private void place(float dy, boolean landscape) {
		float s = GameView.screenScale;
		Button[] b = group.slots;
		// 100000-unit boxes contain every touch, so these channels see all touches while shown.
		b[index].set(0, 0, 100000, 100000);
		b[altIndex].set(0, 0, 100000, 100000);
		// A 90 x 90 box at (-90, 70) covers x -135..-45 and y 25..115 when dy is 0.
		b[toggleButton].set(-90, 70 + dy, 90, 90);
		b[optionButton].set(90, 70 + dy, 90, 90);
		b[confirmIndex].set(-90, 70 + dy, 90, 90);
		b[cancelIndex].set(90, 70 + dy, 90, 90);
		b[endYesButton].set(-90, 70 + dy, 90, 90);
		b[endNoButton].set(90, 70 + dy, 90, 90);
		b[yesButton].set(-90, 70 + dy, 90, 90);
		b[noButton].set(90, 70 + dy, 90, 90);
		b[giveUpButton].set(0, -50 + dy, 280, 80);
		b[keepGoingButton].set(0, 50 + dy, 280, 80);
		b[autoYesButton].set(-145, 70 + dy, 90, 90);
		b[autoNoButton].set(-45, 70 + dy, 90, 90);
		b[autoAlwaysButton].set(110, 40 + dy, 100, 100);
		b[primaryButton].set(-90, 70 + dy, 90, 90);
		b[secondaryButton].set(90, 70 + dy, 90, 90);
		// result screen, under the banner; the stars sit where the result animation draws them
		float resultY = !landscape ? 250 : 220 * s;
		b[replayButton].set(-110, resultY, 100, 100);
		b[dealButton].set(110, resultY, 100, 100);
		b[slideButton1].set(-200 * s, !landscape ? -230 : -220 * s + 20, 150, 150);
		b[slideButton2].set(0, !landscape ? -250 : -220 * s, 150, 150);
		b[slideButton3].set(220 * s, !landscape ? -230 : -200 * s + 20, 150, 150);
	}

	/** The buttons and which of them are shown; the touch handler feeds it. */
	public static class Group {
		public final Button[] slots;
		final boolean[] shown;

		Group(int count) {
			slots = new Button[count];
			shown = new boolean[count];
			for (int i = 0; i < count; i++) {
				slots[i] = new Button(0, 0, 0, 0);
			}
		}

		public void show(int i) {
			// Clearing on show drops flags left from earlier touches, so a newly shown dialog
			// never sees an old tap.
			slots[i].clear();
			shown[i] = true;
		}

		public void hide(int i) {
			slots[i].clear();
			shown[i] = false;
		}

		public void clear() {
			for (int i = 0; i < slots.length; i++) {
				hide(i);
			}
		}

		/** True once per tap of button i. */
		public boolean isPressed(int i) {
			// Reading consumes the tap, so a second poll in the same frame returns false.
			if (slots[i].tapped) {
				slots[i].tapped = false;
				return true;
			}
			return false;
		}

		public void touchDown(float x, float y) {
			for (int i = 0; i < slots.length; i++) {
				Button b = slots[i];
				// Every shown box under the point is pressed, so a full-screen channel and a
				// dialog button both get the touch when shown together.
				if (shown[i] && b.contains(x, y)) {
					b.held = true;
					b.pressed = true;
					b.touchX = b.startX = b.moveX = x;
					b.touchY = b.startY = b.moveY = y;
				}
			}
		}

		public void touchMove(float x, float y) {
			for (int i = 0; i < slots.length; i++) {
				Button b = slots[i];
				if (shown[i] && b.held) {
					b.moved = true;
					b.moveX = x;
					b.moveY = y;
				}
			}
		}

		public void touchUp(float x, float y) {
			for (int i = 0; i < slots.length; i++) {
				Button b = slots[i];
				// The up point need not lie inside the box: any held button is tapped, wherever
				// the finger lifts.
				if (shown[i] && b.held) {
					b.held = false;
					b.released = true;
					b.tapped = true;
					b.touchX = b.moveX = x;
					b.touchY = b.moveY = y;
				}
			}
		}
	}
}
