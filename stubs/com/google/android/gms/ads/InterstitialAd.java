// Stand-in for AdMob's InterstitialAd: a local, in-memory replacement so the game's code runs here.
// There is no ad server here: loadAd() makes the ad ready at once, and show() counts the showing and closes it on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	// How many ads have been shown.
	public static int shown = 0;

	private AdListener listener;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
	}

	/**
	 * The id is ignored here, so loadAd works without one, unlike AdMob, which requires it first.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public void show() {
		if (!loaded)
			return;
		loaded = false;
		shown++;
		if (listener != null) {
			final AdListener closed = listener;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					closed.onAdClosed();
				}
			});
		}
	}
}
