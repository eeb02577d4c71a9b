package com.chartboost.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Chartboost SDK (not served here): caches interstitials when its delegate allows;
 * the test-side methods show and dismiss them as the network would.
 */
public class Chartboost {
	private final ChartboostDelegate delegate;
	public final List<String> cached = new ArrayList<>();
	public final List<String> shown = new ArrayList<>();
	private String showing;

	public Chartboost(ChartboostDelegate delegate) { this.delegate = delegate; }

	public void cacheInterstitial(String location) {
		if (!delegate.shouldRequestInterstitial(location)) return;
		cached.add(location);
		delegate.didCacheInterstitial(location);
	}

	// Test side: the network's answers.

	/** Shows a cached location if the delegate lets it; returns whether it showed. */
	public boolean show(String location) {
		if (!cached.contains(location) || !delegate.shouldDisplayInterstitial(location)) return false;
		cached.remove(location);
		shown.add(location);
		showing = location;
		delegate.didShowInterstitial(location);
		return true;
	}

	public void dismiss() {
		String location = showing;
		showing = null;
		if (location != null) delegate.didDismissInterstitial(location);
	}
}
