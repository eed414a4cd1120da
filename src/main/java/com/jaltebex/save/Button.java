/*
 * Holds a box and the touch flags that ButtonSet.Group writes; clear resets the flags and the held
 * state but leaves the coordinates.
 */
package com.jaltebex.save;

/**
 * One touch area of the ButtonSet: a box centred on x, y (world units). The group sets the
 * flags, the screen reads and clears them.
 */
public class Button {
	public float x, y;
	public float width, height;
	// pressed: finger went down inside; moved: held finger moved; released and tapped: held
	// finger went up.
	public boolean pressed, moved, released, tapped;
	// touchX/touchY: the down point, then the release point; startX/startY: the down point;
	// moveX/moveY: the latest point.
	public float touchX, touchY;
	public float startX, startY;
	public float moveX, moveY;
	/**
	 * Set on a down inside the box and cleared on the up; only a held button takes moves and ups.
	 */
	boolean held;

	public Button(float x, float y, float width, float height) {
		set(x, y, width, height);
	}

	public void set(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public boolean contains(float px, float py) {
		// Edges count as inside: a box at 0 with width 90 takes px 45 but not 45.1.
		return Math.abs(px - x) <= width / 2 && Math.abs(py - y) <= height / 2;
	}

	public void clear() {
		pressed = false;
		moved = false;
		released = false;
		tapped = false;
		held = false;
	}
}
