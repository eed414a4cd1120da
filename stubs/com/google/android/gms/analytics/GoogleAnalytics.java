// Stand-in for Google Analytics' GoogleAnalytics: a local, in-memory replacement so the game's code runs here.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private GoogleAnalytics() {
	}

	public static GoogleAnalytics getInstance(Context context) {
		// Gives a fresh object on every call here, unlike the real singleton instance.
		return new GoogleAnalytics();
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}
}
