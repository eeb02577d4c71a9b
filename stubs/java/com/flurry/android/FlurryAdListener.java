package com.flurry.android;

/** Stand-in for Flurry's ad callbacks (not served here). */
public interface FlurryAdListener {
	boolean shouldDisplayAd(String adSpace, FlurryAdType type);
	void onAdClosed(String adSpace);
	void onApplicationExit(String adSpace);
	void onRenderFailed(String adSpace);
	void spaceDidFailToReceiveAd(String adSpace);
	void spaceDidReceiveAd(String adSpace);
	void onAdClicked(String adSpace);
	void onAdOpened(String adSpace);
	void onVideoCompleted(String adSpace);
}
