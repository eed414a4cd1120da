// Stand-in for Google Play games services' RealTimeMessage (a message from the opponent): a local, in-memory replacement so the game's code runs here.
package com.google.android.gms.games.multiplayer.realtime;

/**
 * There is no sender participant id here, unlike the real message.
 */
public class RealTimeMessage {
	private final byte[] messageData;

	public RealTimeMessage(byte[] messageData) {
		this.messageData = messageData;
	}

	public byte[] getMessageData() {
		return messageData;
	}
}
