// Stand-in for Firebase Remote Config's settings: a local, in-memory replacement so the game's code runs here.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
	private FirebaseRemoteConfigSettings() {
	}

	public static final class Builder {
		public FirebaseRemoteConfigSettings build() {
			return new FirebaseRemoteConfigSettings();
		}
	}
}
