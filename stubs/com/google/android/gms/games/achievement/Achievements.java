// Stand-in for Google Play games services' Achievements API: a local, in-memory replacement so the game's code runs here.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedHashSet;
import java.util.Set;

public class Achievements {
	// The ids unlocked so far, in order.
	public static final Set<String> unlocked = new LinkedHashSet<String>();

	public void unlock(GoogleApiClient client, String id) {
		unlocked.add(id);
	}

	// There is no achievements screen here: an empty intent.
	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent();
	}
}
