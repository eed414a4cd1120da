/*
 * Gives screens the game's Audio and lets the game build its screen.
 */
package com.jaltebex.framework;

import com.jaltebex.audio.Audio;

/**
 * What a screen needs from the running game.
 */
public interface Game {
	public Audio getAudio();

	public Screen createScreen();
}
