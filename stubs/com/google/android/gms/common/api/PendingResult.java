// Stand-in for Google Play services' PendingResult: a local, in-memory replacement so the game's code runs here.
// The answer is known at once; a callback gets it on the main looper, as the service would deliver it.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	/**
	 * There is no await or cancel here, unlike the real PendingResult, so a result comes only
	 * through this callback.
	 */
	public void setResultCallback(final ResultCallback<? super R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
