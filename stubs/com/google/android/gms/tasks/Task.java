// Stand-in for the Google Play services tasks API's Task: a local, in-memory replacement so the game's code runs here.
// The task is already complete; listeners are called on the main looper.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
	private final TResult result;
	private final Exception exception;

	// A null exception means the task succeeded with the result.
	public Task(TResult result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
		if (exception == null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onSuccess(result);
				}
			});
		}
		return this;
	}

	public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
		if (exception != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onFailure(exception);
				}
			});
		}
		return this;
	}
}
