// Stand-in for Google Play services' GoogleApiClient (the sign-in client): a local, in-memory replacement so the game's code runs here.
// connect() signs the local player (Players.currentPlayer) in and answers on the main looper after
// CONNECT_MS, as the service answers over the network: by then the game's screen is up.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	// Set by a run to make the next connect() fail with a resolvable result.
	public static boolean failNextConnect = false;
	private static final int CONNECT_MS = 500;

	private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
	private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
	private final List<Api> apis = new ArrayList<Api>();
	private boolean connected = false;
	private boolean connecting = false;

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.connectionCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			client.failedListeners.add(listener);
			return this;
		}

		public Builder addApi(Api api) {
			client.apis.add(api);
			return this;
		}

		/**
		 * The scope is ignored here, while the real builder requests it at sign-in.
		 */
		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}

	public void connect() {
		if (connected || connecting)
			return;
		connecting = true;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!connecting)
					return; // disconnected meanwhile
				connecting = false;
				if (failNextConnect) {
					failNextConnect = false;
					for (OnConnectionFailedListener listener : failedListeners)
						listener.onConnectionFailed(new ConnectionResult(true));
					return;
				}
				connected = true;
				// Callbacks always get a null hint here, while the real client may pass a bundle,
				// for example one holding an invitation under Multiplayer.EXTRA_INVITATION.
				for (ConnectionCallbacks callbacks : connectionCallbacks)
					callbacks.onConnected(null);
			}
		}, CONNECT_MS);
	}

	public void disconnect() {
		connected = false;
		connecting = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public boolean hasConnectedApi(Api api) {
		return connected && apis.contains(api);
	}
}
