/*
 * Loads an orthographic projection that keeps world units square whatever the surface's shape. The
 * fixed side is 800 units, and the other side follows the width-to-height ratio.
 */
package com.jaltebex.graphics;

import com.jaltebex.impl.GLGraphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * Sets up the view of the game's world: its origin is at the centre of the screen and y grows
 * downwards. In portrait the world is 800 units tall, in landscape 800 units wide.
 */
public class Projection {
	final GLGraphics glGraphics;

	public Projection(GLGraphics glGraphics) {
		this.glGraphics = glGraphics;
	}

	public void load() {
		usePortrait();
	}

	public void usePortrait() {
		float aspect = aspect();
		// Example: a 480 x 800 surface gives aspect 0.6, so the world spans 480 x 800 units.
		apply(400 * aspect, 400);
	}

	public void useLandscape() {
		float aspect = aspect();
		apply(400, 400 / aspect);
	}

	// Width over height; 1 while the surface has no size yet.
	float aspect() {
		int width = glGraphics.getWidth();
		int height = glGraphics.getHeight();
		if (width == 0 || height == 0)
			return 1;
		return (float) width / height;
	}

	void apply(float halfWidth, float halfHeight) {
		GL10 gl = glGraphics.getGl();
		gl.glViewport(0, 0, glGraphics.getWidth(), glGraphics.getHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Passing halfHeight as bottom and -halfHeight as top is what makes y grow downward.
		gl.glOrthof(-halfWidth, halfWidth, halfHeight, -halfHeight, 1, -1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}
}
