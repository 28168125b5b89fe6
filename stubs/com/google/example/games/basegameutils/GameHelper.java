/*
 * Stand-in for the BaseGameUtils sign-in helper of Play Games (Play services cannot be had here).
 * Sign-in always succeeds and tells the listener; the client is connected from then on while the
 * activity is started, until signOut.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
	public static final int CLIENT_GAMES = 0x01;

	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	private final GoogleApiClient mGoogleApiClient = new GoogleApiClient();
	private GameHelperListener mListener = null;
	// The user signed in and has not signed out: connect again on start
	private boolean mConnectOnStart = false;

	public GameHelper(Activity activity, int clientsToUse) {
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public boolean isSignedIn() {
		return mGoogleApiClient.isConnected();
	}

	public void onStart(Activity activity) {
		if (mConnectOnStart) {
			connect();
		}
	}

	public void onStop() {
		mGoogleApiClient.disconnect();
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
	}

	public void beginUserInitiatedSignIn() {
		mConnectOnStart = true;
		connect();
	}

	public void reconnectClient() {
		if (mConnectOnStart) {
			mGoogleApiClient.disconnect();
			connect();
		}
	}

	public void signOut() {
		mConnectOnStart = false;
		mGoogleApiClient.disconnect();
	}

	public void release() {
		mGoogleApiClient.disconnect();
		mListener = null;
	}

	private void connect() {
		mGoogleApiClient.connect();
		mListener.onSignInSucceeded();
	}
}
