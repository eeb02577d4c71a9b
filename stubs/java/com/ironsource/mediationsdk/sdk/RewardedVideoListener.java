package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

/** Stand-in for the IronSource SDK's rewarded video callbacks (not served here). */
public interface RewardedVideoListener {
	void onRewardedVideoAdOpened();
	void onRewardedVideoAdClosed();
	void onRewardedVideoAdStarted();
	void onRewardedVideoAdEnded();
	void onRewardedVideoAdShowFailed(IronSourceError error);
	void onRewardedVideoAdClicked(Placement placement);
	void onRewardedVideoAvailabilityChanged(boolean available);
	void onRewardedVideoAdRewarded(Placement placement);
}
