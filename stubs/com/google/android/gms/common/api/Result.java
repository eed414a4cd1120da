// Stand-in for Google Play services' Result (what a call answers): a local, in-memory replacement so the game's code runs here.
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
