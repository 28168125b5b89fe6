/*
 * Stand-in for Google Play services' API client (Play services cannot be had here): connected or
 * not, and nothing else.
 */
package com.google.android.gms.common.api;

public class GoogleApiClient {
	private boolean mConnected = false;

	public boolean isConnected() {
		return mConnected;
	}

	public void connect() {
		mConnected = true;
	}

	public void disconnect() {
		mConnected = false;
	}
}
