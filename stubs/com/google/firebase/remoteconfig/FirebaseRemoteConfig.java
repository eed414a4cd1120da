// Stand-in for Firebase Remote Config: a local, in-memory replacement so the game's code runs here.
// A fetch always succeeds; the values are the ones a run puts in `values` (0 when unset).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
	// key -> value, as a run sets them
	public static final Map<String, Long> values = new HashMap<String, Long>();

	private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

	private FirebaseRemoteConfig() {
	}

	public static FirebaseRemoteConfig getInstance() {
		return instance;
	}

	public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
	}

	public Task<Void> fetch(long cacheExpirationSeconds) {
		return new Task<Void>(null, null);
	}

	public boolean activateFetched() {
		// Always true; the library returns false when no fetched values await activation.
		return true;
	}

	public long getLong(String key) {
		Long value = values.get(key);
		return value == null ? 0 : value;
	}
}
