package com.flurry.android;

import android.content.Context;

/** Stand-in for Flurry's privacy dashboard request (not served here). */
public final class FlurryPrivacySession {
	public interface Callback {
		void success();
		void failure();
	}

	public static class Request {
		public final Context context;
		public final Callback callback;

		public Request(Context context, Callback callback) {
			this.context = context;
			this.callback = callback;
		}
	}
}
