// Stand-in for Google Play services' Api (a service a client asks for): a local, in-memory replacement so the game's code runs here.
package com.google.android.gms.common.api;

public final class Api {
	/**
	 * The name is ignored here, while the real Api keeps it.
	 */
	public Api(String name) {
	}
}
