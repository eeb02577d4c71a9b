package com.google.android.gms.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AdMob's interstitial (Google Mobile Ads SDK, not served here): a load stays pending
 * until the test finishes it; show and close as the app and the test ask.
 */
public class InterstitialAd {
	public static InterstitialAd last;
	public String adUnitId;
	public int shows;
	public final List<AdRequest> requests = new ArrayList<>();
	private AdListener listener;
	private boolean loading, loaded, showing;

	public InterstitialAd(Context context) { last = this; }

	public void setAdUnitId(String id) { adUnitId = id; }

	public void setAdListener(AdListener adListener) { listener = adListener; }

	public void loadAd(AdRequest request) {
		requests.add(request);
		loading = true;
	}

	public boolean isLoaded() { return loaded; }

	public boolean isLoading() { return loading; }

	public void show() {
		if (!loaded) return;
		loaded = false;
		showing = true;
		shows++;
	}

	// Test side: the network's answers.

	public void finishLoad() {
		if (!loading) return;
		loading = false;
		loaded = true;
		listener.onAdLoaded();
	}

	public void close() {
		if (!showing) return;
		showing = false;
		listener.onAdClosed();
	}
}
