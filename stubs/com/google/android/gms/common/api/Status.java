// Stand-in for Google Play services' Status (a call's status code): a local, in-memory replacement so the game's code runs here.
package com.google.android.gms.common.api;

public class Status implements Result {
	private final int statusCode;

	/**
	 * Only the code is kept here, and there is no isSuccess.
	 */
	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public Status getStatus() {
		return this;
	}
}
