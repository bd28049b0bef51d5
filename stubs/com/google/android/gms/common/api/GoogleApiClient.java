/*
 * Stand-in for Google Play services' GoogleApiClient: connect() connects at once on the calling
 * (main) thread and tells the connection callbacks; the stand-in never fails to connect.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Here connect() calls each registered onConnected with a null hint before returning, unlike
 * Google Play services, which connects in the background; addApi and addScope are ignored.
 */
public class GoogleApiClient {

	private List<ConnectionCallbacks> connectionCallbacks;
	private boolean connected;

	private GoogleApiClient(List<ConnectionCallbacks> connectionCallbacks) {
		this.connectionCallbacks = connectionCallbacks;
	}

	public boolean isConnected() {
		return connected;
	}

	public void connect() {
		connected = true;
		for (ConnectionCallbacks callbacks : connectionCallbacks) {
			callbacks.onConnected(null);
		}
	}

	public void disconnect() {
		connected = false;
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	public static class Builder {

		private List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addApi(Api api, Object options) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks.add(callbacks);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(connectionCallbacks);
		}
	}
}
