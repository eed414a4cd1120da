// Stand-in for Google Play services' ResultCallback: a local, in-memory replacement so the game's code runs here.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
	void onResult(R result);
}
