package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

/** Stand-in for the IronSource SDK's offerwall callbacks (not served here). */
public interface OfferwallListener {
	void onOfferwallAvailable(boolean isAvailable);
	void onOfferwallOpened();
	void onOfferwallShowFailed(IronSourceError error);
	boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);
	void onGetOfferwallCreditsFailed(IronSourceError error);
	void onOfferwallClosed();
}
