package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the IronSource mediation SDK (not served here): records what the app asks and calls
 * the app's listeners; the test-side methods at the end play the ad network's side.
 */
public class IronSource {
	public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL }

	private static InterstitialListener interstitialListener;
	private static RewardedVideoListener videoListener;
	private static OfferwallListener offerwallListener;
	private static boolean loadPending, interstitialShowing;
	private static final Set<String> capped = new HashSet<>();

	public static String appKey;
	public static AD_UNIT[] adUnits;
	public static boolean paused;
	public static int loads, creditRequests, videoShows, offerwallShows;
	public static final List<String> shownInterstitials = new ArrayList<>();

	public static String getAdvertiserId(Context context) {
		// Gives the device's ANDROID_ID, where IronSource gives the advertising id.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static void setInterstitialListener(InterstitialListener listener) { interstitialListener = listener; }

	public static void setRewardedVideoListener(RewardedVideoListener listener) { videoListener = listener; }

	public static void setOfferwallListener(OfferwallListener listener) { offerwallListener = listener; }

	public static void init(Activity activity, String key, AD_UNIT... units) {
		appKey = key;
		adUnits = units;
	}

	public static void loadInterstitial() {
		// Only marks a load pending; IronSource fetches the ad and answers through the listener
		// itself.
		loads++;
		loadPending = true;
	}

	/** Credits are answered by the network through onOfferwallAdCredited (see creditOfferwall). */
	public static void getOfferwallCredits() { creditRequests++; }

	public static void onPause(Activity activity) { paused = true; }

	public static void onResume(Activity activity) { paused = false; }

	public static boolean isInterstitialPlacementCapped(String placement) { return capped.contains(placement); }

	public static boolean isRewardedVideoPlacementCapped(String placement) { return capped.contains(placement); }

	public static void showInterstitial(String placement) {
		// Opens even with no ad ready and never calls onInterstitialAdShowSucceeded, unlike
		// IronSource.
		shownInterstitials.add(placement);
		interstitialShowing = true;
		interstitialListener.onInterstitialAdOpened();
	}

	public static void showRewardedVideo() {
		// Opens without checking availability, where IronSource reports
		// onRewardedVideoAdShowFailed when no video is ready.
		videoShows++;
		videoListener.onRewardedVideoAdOpened();
	}

	public static void showOfferwall() {
		offerwallShows++;
		offerwallListener.onOfferwallOpened();
	}

	// Test side: the network's answers.

	/** Answers a pending loadInterstitial; false when no load was asked. */
	public static boolean interstitialReady() {
		if (!loadPending) return false;
		loadPending = false;
		interstitialListener.onInterstitialAdReady();
		return true;
	}

	/** Answers a pending loadInterstitial with a failure, as when the network has no ad. */
	public static void failInterstitialLoad(IronSourceError error) {
		loadPending = false;
		interstitialListener.onInterstitialAdLoadFailed(error);
	}

	public static void setCapped(String placement, boolean cap) {
		if (cap) capped.add(placement); else capped.remove(placement);
	}

	public static void closeInterstitial() {
		if (!interstitialShowing) return;
		interstitialShowing = false;
		interstitialListener.onInterstitialAdClosed();
	}

	public static void videoAvailable(boolean available) { videoListener.onRewardedVideoAvailabilityChanged(available); }

	public static void rewardVideo(int amount) {
		videoListener.onRewardedVideoAdRewarded(new Placement("DefaultRewardedVideo", amount));
	}

	public static void offerwallAvailable(boolean available) { offerwallListener.onOfferwallAvailable(available); }

	public static boolean creditOfferwall(int credits, int totalCredits) {
		return offerwallListener.onOfferwallAdCredited(credits, totalCredits, false);
	}

	public static void failOfferwallShow(IronSourceError error) { offerwallListener.onOfferwallShowFailed(error); }

	public static void closeOfferwall() { offerwallListener.onOfferwallClosed(); }
}
