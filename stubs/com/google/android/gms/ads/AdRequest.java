// Stand-in for AdMob's AdRequest: a local, in-memory replacement so the game's code runs here.
package com.google.android.gms.ads;

public class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		/**
		 * Always builds an empty request here, unlike AdMob's builder, which also takes targeting
		 * options.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
