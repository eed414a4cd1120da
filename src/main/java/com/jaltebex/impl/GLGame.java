/*
 * Builds the GLSurfaceView, GLGraphics and Audio in onCreate, then drives the screen from the
 * renderer callbacks. onSurfaceCreated stores the new GL and creates or reinitialises the screen,
 * onSurfaceChanged records the size, and onDrawFrame measures the time since the last frame.
 * onPause stops the GL thread before releasing the screen's resources, and disposes the screen
 * only when the activity is finishing. GLGraphics is the state shared by the GL thread and the
 * screens.
 */
package com.jaltebex.impl;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.opengl.GLSurfaceView.Renderer;
import android.os.Bundle;
import android.os.SystemClock;

import com.jaltebex.audio.Audio;
import com.jaltebex.framework.Game;
import com.jaltebex.framework.Screen;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * An activity that shows one GLSurfaceView and is its renderer. The screen is made on the GL thread
 * when the first surface is created and is updated and rendered every frame.
 */
public abstract class GLGame extends Activity implements Game, Renderer {
	protected GLSurfaceView glView;
	GLGraphics glGraphics;
	Audio audio;
	Screen screen;
	long startTime = SystemClock.elapsedRealtimeNanos();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		glView = new GLSurfaceView(this);
		glView.setRenderer(this);
		setContentView(glView);
		glGraphics = new GLGraphics(glView);
		audio = new Audio(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		glView.onResume();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// The screen issues GL calls as soon as it is made, so the GL is handed over first.
		glGraphics.setGL(gl);
		if (screen == null)
			screen = createScreen();
		else
			screen.initGl();
		// Restarting the clock keeps time spent paused or recreating the surface out of the first
		// deltaTime.
		startTime = SystemClock.elapsedRealtimeNanos();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The size is stored before the viewport is set, so code reading GLGraphics sees the new
		// size.
		glGraphics.setSize(width, height);
		gl.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long now = SystemClock.elapsedRealtimeNanos();
		// Converts nanoseconds to seconds: a gap of 16,666,667 ns gives about 0.0167.
		float deltaTime = (now - startTime) / 1000000000.0f;
		startTime = now;
		screen.update(deltaTime);
		screen.render(deltaTime);
	}

	// glView.onPause returns once the GL thread has stopped drawing, so the screen is released here
	// on the UI thread without waiting for anything else.
	@Override
	public void onPause() {
		glView.onPause();
		if (screen != null) {
			screen.releaseResources();
			if (isFinishing())
				screen.dispose();
		}
		super.onPause();
	}

	public GLGraphics getGLGraphics() {
		return glGraphics;
	}

	public Audio getAudio() {
		return audio;
	}
}
