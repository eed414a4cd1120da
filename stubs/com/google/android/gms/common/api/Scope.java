// Stand-in for Google Play services' Scope (an access scope a client asks for): a local, in-memory replacement so the game's code runs here.
package com.google.android.gms.common.api;

public final class Scope {
	/**
	 * The uri is ignored here.
	 */
	public Scope(String uri) {
	}
}
