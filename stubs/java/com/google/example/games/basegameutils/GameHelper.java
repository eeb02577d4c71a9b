package com.google.example.games.basegameutils;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesActivityResultCodes;

/**
 * Stand-in for the Play Games samples' GameHelper (outside sample code, not served here): signs in
 * by connecting the api client and tells its listener how that went.
 */
public class GameHelper implements GoogleApiClient.Callbacks {
	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	public static class SignInFailureReason {
		private final int serviceErrorCode;

		SignInFailureReason(int serviceErrorCode) {
			this.serviceErrorCode = serviceErrorCode;
		}

		public int getServiceErrorCode() {
			return serviceErrorCode;
		}

		@Override
		public String toString() {
			return "SignInFailureReason(serviceErrorCode=" + serviceErrorCode + ")";
		}
	}

	private final GameHelperListener listener;
	private final GoogleApiClient client = new GoogleApiClient(this);
	private boolean connectOnStart;
	private boolean debugLog;
	private SignInFailureReason signInError;

	/**
	 * Takes its listener here; the samples' GameHelper takes an activity and client flags, and its
	 * listener through setup.
	 */
	public GameHelper(GameHelperListener listener) {
		this.listener = listener;
	}

	public void setConnectOnStart(boolean connectOnStart) {
		this.connectOnStart = connectOnStart;
	}

	public void enableDebugLog(boolean enabled) {
		debugLog = enabled;
	}

	void onStart() {
		if (connectOnStart)
			client.connect();
	}

	void onStop() {
		client.disconnect();
	}

	public void beginUserInitiatedSignIn() {
		client.connect();
	}

	public void disconnect() {
		client.disconnect();
	}

	/** A Games screen that lost the connection asks for a reconnect. */
	public void onActivityResult(int request, int response, Intent data) {
		if (response == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
			client.disconnect();
			client.connect();
		}
	}

	public boolean isSignedIn() {
		return client.isConnected();
	}

	public GoogleApiClient getApiClient() {
		return client;
	}

	public SignInFailureReason getSignInError() {
		return signInError;
	}

	@Override
	public void onConnected() {
		if (debugLog) Log.d("GameHelper", "signed in");
		signInError = null;
		listener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(int errorCode) {
		// Only records the error; the samples' GameHelper first tries to resolve a resolvable
		// error.
		signInError = new SignInFailureReason(errorCode);
		if (debugLog) Log.d("GameHelper", "sign-in failed: " + signInError);
		listener.onSignInFailed();
	}
}
