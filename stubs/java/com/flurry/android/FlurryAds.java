package com.flurry.android;

/**
 * Stand-in for Flurry ads (not served here): holds the app's listener; the test-side methods play
 * the ad server's side.
 */
public final class FlurryAds {
	private static FlurryAdListener listener;

	public static void setAdListener(FlurryAdListener adListener) { listener = adListener; }

	// Test side: the network's answers.

	public static void adSpaceRefreshed(String adSpace, boolean received) {
		if (received) listener.spaceDidReceiveAd(adSpace); else listener.spaceDidFailToReceiveAd(adSpace);
	}

	/** Opens the ad only if the listener accepts its type; returns whether it did. */
	public static boolean displayAd(String adSpace, FlurryAdType type) {
		if (!listener.shouldDisplayAd(adSpace, type)) return false;
		listener.onAdOpened(adSpace);
		return true;
	}

	public static void videoCompleted(String adSpace) { listener.onVideoCompleted(adSpace); }
}
