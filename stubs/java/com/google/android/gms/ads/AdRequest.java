package com.google.android.gms.ads;

/** Stand-in for AdMob's ad request (Google Mobile Ads SDK, not served here). */
public final class AdRequest {
	private AdRequest() {}

	public static final class Builder {
		public AdRequest build() { return new AdRequest(); }
	}
}
