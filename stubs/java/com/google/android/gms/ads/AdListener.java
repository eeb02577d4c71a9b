package com.google.android.gms.ads;

/** Stand-in for AdMob's ad callbacks (Google Mobile Ads SDK, not served here). */
public abstract class AdListener {
	public void onAdLoaded() {}

	public void onAdClosed() {}
}
