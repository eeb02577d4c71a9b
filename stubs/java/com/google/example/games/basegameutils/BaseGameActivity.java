package com.google.example.games.basegameutils;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Play Games samples' BaseGameActivity (outside sample code, not served here): an
 * activity whose GameHelper connects on start when asked and disconnects on stop. Subclasses pass
 * activity results to mHelper themselves.
 */
public abstract class BaseGameActivity extends Activity implements GameHelper.GameHelperListener {
	protected GameHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHelper = new GameHelper(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mHelper.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHelper.onStop();
	}

	public GameHelper getGameHelper() {
		return mHelper;
	}

	protected void enableDebugLog(boolean enabled) {
		mHelper.enableDebugLog(enabled);
	}

	protected boolean isSignedIn() {
		return mHelper.isSignedIn();
	}

	protected void beginUserInitiatedSignIn() {
		mHelper.beginUserInitiatedSignIn();
	}

	protected GameHelper.SignInFailureReason getSignInError() {
		return mHelper.getSignInError();
	}

	protected GoogleApiClient getApiClient() {
		return mHelper.getApiClient();
	}
}
