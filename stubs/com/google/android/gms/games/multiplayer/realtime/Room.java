// Stand-in for Google Play games services' real-time Room: a local, in-memory replacement so the game's code runs here.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public class Room {
	private final String roomId;
	private final ArrayList<Participant> participants;

	public Room(String roomId, ArrayList<Participant> participants) {
		this.roomId = roomId;
		this.participants = participants;
	}

	public String getRoomId() {
		return roomId;
	}

	public ArrayList<Participant> getParticipants() {
		return participants;
	}

	// The participant id of the given player in this room, or null.
	public String getParticipantId(String playerId) {
		for (Participant participant : participants)
			if (participant.getPlayerId().equals(playerId))
				return participant.getParticipantId();
		return null;
	}
}
