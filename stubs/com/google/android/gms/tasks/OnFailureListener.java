// Stand-in for the Google Play services tasks API's OnFailureListener: a local, in-memory replacement so the game's code runs here.
package com.google.android.gms.tasks;

public interface OnFailureListener {
	void onFailure(Exception exception);
}
