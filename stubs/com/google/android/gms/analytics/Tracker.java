// Stand-in for Google Analytics' Tracker: a local, in-memory replacement so the game's code runs here.
// Nothing is sent anywhere: the screen name and every hit are kept for a run to read.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	public String screenName = null;
	// Every hit sent, in order.
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	/**
	 * The three enable switches are ignored here, while the real tracker changes what it reports.
	 */
	public void enableAutoActivityTracking(boolean enabled) {
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void enableExceptionReporting(boolean enabled) {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		hits.add(new HashMap<String, String>(params));
	}
}
