// Stand-in for Google Play games services' RoomConfig (how a room is to be made): a local, in-memory replacement so the game's code runs here.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

public class RoomConfig {
	private final RoomUpdateListener roomUpdateListener;

	private RoomConfig(Builder builder) {
		roomUpdateListener = builder.roomUpdateListener;
	}

	public static Builder builder(RoomUpdateListener listener) {
		return new Builder(listener);
	}

	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
		Bundle criteria = new Bundle();
		criteria.putInt("min_automatch_players", minAutoMatchPlayers);
		criteria.putInt("max_automatch_players", maxAutoMatchPlayers);
		criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
		return criteria;
	}

	public RoomUpdateListener getRoomUpdateListener() {
		return roomUpdateListener;
	}

	public static final class Builder {
		private final RoomUpdateListener roomUpdateListener;

		private Builder(RoomUpdateListener listener) {
			roomUpdateListener = listener;
		}

		/**
		 * The listener is dropped here, unlike Play games services, which keep it in the built
		 * config; the two setters below drop their argument the same way.
		 */
		public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
			return this;
		}

		public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle criteria) {
			return this;
		}

		public RoomConfig build() {
			return new RoomConfig(this);
		}
	}
}
