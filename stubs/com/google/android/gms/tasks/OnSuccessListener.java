// Stand-in for the Google Play services tasks API's OnSuccessListener: a local, in-memory replacement so the game's code runs here.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
	void onSuccess(TResult result);
}
