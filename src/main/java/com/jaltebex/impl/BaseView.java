/*
 * Casts the game to GLGame once, so screens reach its activity and GLGraphics directly; any other
 * Game fails with ClassCastException.
 */
package com.jaltebex.impl;

import com.jaltebex.framework.Game;
import com.jaltebex.framework.Screen;

/**
 * A screen drawn with GL. context is the game's activity, display its GL and surface size.
 */
public abstract class BaseView extends Screen {
	public final GLGame context;
	public final GLGraphics display;

	public BaseView(Game game) {
		context = (GLGame) game;
		display = context.getGLGraphics();
	}
}
