/*
 * Shared between GLGame, which sets the GL and size from its renderer callbacks, and the drawing
 * code, which reads them. gl stays null until the first surface exists.
 */
package com.jaltebex.impl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds the GL of the current surface and its size in pixels.
 */
public class GLGraphics {
	GLSurfaceView glView;
	GL10 gl;
	int width;
	int height;

	public GLGraphics(GLSurfaceView glView) {
		this.glView = glView;
	}

	public GL10 getGl() {
		return gl;
	}

	void setGL(GL10 gl) {
		this.gl = gl;
	}

	void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	// Until onSurfaceChanged has recorded a size, the view's own size is used.
	public int getWidth() {
		return width != 0 ? width : glView.getWidth();
	}

	public int getHeight() {
		return height != 0 ? height : glView.getHeight();
	}
}
