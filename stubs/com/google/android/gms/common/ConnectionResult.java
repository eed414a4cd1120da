// Stand-in for Google Play services' ConnectionResult (why a sign-in failed): a local, in-memory replacement so the game's code runs here.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
	private final boolean hasResolution;

	/**
	 * Only whether a resolution exists is kept here, while the real result also carries an error
	 * code.
	 */
	public ConnectionResult(boolean hasResolution) {
		this.hasResolution = hasResolution;
	}

	public boolean hasResolution() {
		return hasResolution;
	}

	// There is no sign-in screen here: an empty intent is started, and the run answers it with a result code.
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		activity.startActivityForResult(new Intent(), requestCode);
	}
}
