/*
 * GLGame calls update and then render once per frame with the same deltaTime. When the surface is
 * recreated it calls initGl instead of building a new screen.
 */
package com.jaltebex.framework;

/**
 * One screen of the game. The game calls these methods on the GL thread, except releaseResources and
 * dispose, which run when the activity pauses.
 */
public abstract class Screen {
	public abstract void update(float deltaTime);

	public abstract void render(float deltaTime);

	/** Sets the GL state up again on a new surface; textures of the old one are gone. */
	public abstract void initGl();

	public abstract void releaseResources();

	public abstract void dispose();
}
