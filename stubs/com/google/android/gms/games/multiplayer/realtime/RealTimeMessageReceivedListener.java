// Stand-in for Google Play games services' RealTimeMessageReceivedListener: a local, in-memory replacement so the game's code runs here.
package com.google.android.gms.games.multiplayer.realtime;

public interface RealTimeMessageReceivedListener {
	void onRealTimeMessageReceived(RealTimeMessage message);
}
