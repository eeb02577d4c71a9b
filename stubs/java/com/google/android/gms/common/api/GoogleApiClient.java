package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' api client (not served here): the connection to the Play
 * Games service. A connect succeeds unless a test called failNextSignIn first.
 */
public class GoogleApiClient {
	public interface Callbacks {
		void onConnected();
		void onConnectionFailed(int errorCode);
	}

	private static int nextFailure;
	private final Callbacks callbacks;
	private boolean connected;

	public GoogleApiClient(Callbacks callbacks) {
		this.callbacks = callbacks;
	}

	/** Test side: the service refuses the next connect with this error code (not 0). */
	public static void failNextSignIn(int errorCode) {
		nextFailure = errorCode;
	}

	public void connect() {
		if (connected)
			return;
		int error = nextFailure;
		nextFailure = 0;
		if (error != 0) {
			callbacks.onConnectionFailed(error);
		} else {
			connected = true;
			callbacks.onConnected();
		}
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
