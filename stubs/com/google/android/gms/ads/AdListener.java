// Stand-in for AdMob's AdListener: a local, in-memory replacement so the game's code runs here.
package com.google.android.gms.ads;

/**
 * Only onAdClosed exists here, unlike AdMob's AdListener, which also has load and open callbacks.
 */
public abstract class AdListener {
	public void onAdClosed() {
	}
}
