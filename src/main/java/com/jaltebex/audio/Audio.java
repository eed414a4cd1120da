/*
 * Opens files from the app's assets and turns them into Sound objects, which all share one
 * SoundPool, or Music objects, each owning its own prepared MediaPlayer. The constructor also
 * points the device's volume keys at the music stream, which both players use. A failed sound load
 * throws, while a failed music load gives null.
 */
package com.jaltebex.audio;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;

/**
 * Loads sounds and music from assets/. Sounds are played by a SoundPool, music by a MediaPlayer each.
 */
public class Audio {
	AssetManager assets;
	SoundPool soundPool;

	public Audio(Activity activity) {
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.assets = activity.getAssets();
		// 20 is the most streams this pool plays at the same time.
		this.soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
	}

	public Sound loadSound(String fileName) {
		try {
			AssetFileDescriptor assetDescriptor = assets.openFd(fileName);
			int soundId = soundPool.load(assetDescriptor, 0);
			assetDescriptor.close();
			// The Sound keeps only the pool and the id, so every loaded sound plays through this
			// one pool.
			return new Sound(soundPool, soundId);
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load sound '" + fileName + "'", e);
		}
	}

	// Returns null when the music cannot be loaded; the game then plays without it.
	public Music loadMusic(String fileName) {
		try {
			AssetFileDescriptor assetDescriptor = assets.openFd(fileName);
			try {
				MediaPlayer mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(assetDescriptor.getFileDescriptor(), assetDescriptor.getStartOffset(), assetDescriptor.getLength());
				mediaPlayer.prepare();
				return new Music(mediaPlayer);
			} finally {
				assetDescriptor.close();
			}
		} catch (IOException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
