/*
 * Wraps one MediaPlayer that Audio has already prepared. Start and pause are guarded with
 * isPlaying, so repeated calls do nothing. dispose stops playback before release, and no method
 * may be called after dispose.
 */
package com.jaltebex.audio;

import android.media.MediaPlayer;

/**
 * A piece of music, prepared and ready to start.
 */
public class Music {
	final MediaPlayer mediaPlayer;

	Music(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	// Starts or resumes the music; does nothing while it plays.
	public void play() {
		if (!mediaPlayer.isPlaying())
			mediaPlayer.start();
	}

	public void pause() {
		if (mediaPlayer.isPlaying())
			mediaPlayer.pause();
	}

	public void setLooping(boolean looping) {
		mediaPlayer.setLooping(looping);
	}

	public void setVolume(float volume) {
		mediaPlayer.setVolume(volume, volume);
	}

	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	public void dispose() {
		if (mediaPlayer.isPlaying())
			mediaPlayer.stop();
		mediaPlayer.release();
	}
}
