package com.google.android.gms.ads;

/** Stand-in for AdMob's banner size in dp (Google Mobile Ads SDK, not served here). */
public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width, height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
