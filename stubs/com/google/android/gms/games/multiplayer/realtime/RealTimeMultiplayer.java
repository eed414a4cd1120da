// Stand-in for Google Play games services' RealTimeMultiplayer API: a local, in-memory replacement so the game's code runs here.
// There is no game server here: a created room holds only the local player, and no opponent joins.
// A run that plays the opponent reads what was sent and calls the activity's listener methods itself.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.List;

public class RealTimeMultiplayer {
	// Every reliable message sent, in order.
	public static final List<byte[]> sent = new ArrayList<byte[]>();
	// The participant id of the local player in every room made here.
	public static final String LOCAL_PARTICIPANT_ID = "p_1";

	private static int roomCount = 0;

	public interface ReliableMessageSentCallback {
		void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
	}

	public void create(GoogleApiClient client, RoomConfig config) {
		ArrayList<Participant> participants = new ArrayList<Participant>();
		participants.add(new Participant(LOCAL_PARTICIPANT_ID, Players.currentPlayer.getPlayerId(), Participant.STATUS_JOINED));
		final Room room = new Room("room_" + (++roomCount), participants);
		final RoomUpdateListener listener = config.getRoomUpdateListener();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onRoomCreated(GamesStatusCodes.STATUS_OK, room);
			}
		});
	}

	public void leave(GoogleApiClient client, final RoomUpdateListener listener, final String roomId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId);
			}
		});
	}

	/**
	 * The callback is never called here, unlike the real service, which reports each delivery to
	 * it; the returned token is the message's index in sent.
	 */
	public int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback, byte[] messageData, String roomId, String recipientParticipantId) {
		sent.add(messageData);
		return sent.size() - 1;
	}

	/**
	 * Declining does nothing here.
	 */
	public void declineInvitation(GoogleApiClient client, String invitationId) {
	}
}
