/*
 * Wraps the ironSource SDK for one activity: the constructor registers interstitial, rewarded
 * video and offerwall listeners, then starts the SDK for those three ad units. The listeners keep
 * availability flags that the can-show methods read, and each show method calls the SDK only when
 * its check passes. Rewards, offerwall credits and offerwall show failures go on to j from the
 * activity's UI thread, tagged with an AddHelper banner type. The host activity must forward its
 * pause and resume to onPause and onResume so the SDK follows the activity's lifecycle.
 */
package com.lansaria.ttf2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class SupersonicAds
{
    private static final String TAG = "TTF_ads_Supersonic";
	private static final String mAdNetwork = "Supersonic";

	private String mUserId;
	private Activity mActivity;
	
	private final String mAppKey = "YOUR_IRONSOURCE_APP_KEY";
	
	/**
	 * These flags start false and are changed only by listener callbacks, so nothing is shown
	 * before the SDK has reported an ad.
	 */
	private boolean mIsInterstitialAvailable = false;
	private boolean mIsVideoAvailable = false;
	private boolean mIsOfferwallAvailable = false;

	/**
	 * Passed as the placement argument to canShowInterstital and showInterstitial, where the SDK
	 * checks capping per name.
	 */
	public static final String PlacementMainMenu = "Main_Menu";
	public static final String PlacementLevelsMenu = "Level_Select";
	public static final String PlacementResultsMenu = "Level_Complete";
	
	/**
	 * Any exception is caught and only logged, so construction does not throw; if getAdvertiserId
	 * fails, initSupersonic is skipped and every flag stays false.
	 */
	public SupersonicAds(Activity activity)
	{
		try {
			mActivity      = activity;
			mUserId		   = IronSource.getAdvertiserId(activity);

			if (TapTheFrog2Activity.TRACE)
				Log.d(TAG, "initSupersonic");

			initSupersonic();
		}
		catch (Exception e) {
			if (TapTheFrog2Activity.TRACE)
				Log.e(TAG, "initSupersonic failed", e);
		}
	}

	private void initSupersonic() {
		try
		{
			if (TapTheFrog2Activity.TRACE)
				Log.d(TAG, "initSupersonic");

			// Listeners are registered before init, so they are in place for any callback the SDK
			// makes once started.
			IronSource.setInterstitialListener(mInterstitialListener);
			IronSource.setRewardedVideoListener(mRewardedVideoListener);
			IronSource.setOfferwallListener(mOfferwallListener);

			IronSource.init(mActivity, mAppKey, IronSource.AD_UNIT.OFFERWALL, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);

			// Only the first interstitial load happens here; each later one starts in
			// onInterstitialAdClosed, or after a failed load or show.
			IronSource.loadInterstitial();
			// Asks once at start for credits; the answer arrives through onOfferwallAdCredited or
			// onGetOfferwallCreditsFailed.
			IronSource.getOfferwallCredits();
		}
		catch (Exception e) {
			if (TapTheFrog2Activity.TRACE)
				Log.e(TAG, "initSupersonic failed", e);
		}
	}

	public void onPause() {
		IronSource.onPause(mActivity);
	}

	public void onResume() {
		IronSource.onResume(mActivity);
	}

	public boolean canShowInterstital(String placement)
	{
		// Both must hold: a loaded ad and an uncapped placement, so a ready ad with a capped
		// "Main_Menu" still gives false.
		return mIsInterstitialAvailable && !IronSource.isInterstitialPlacementCapped(placement);
	}

	public void showInterstitial(String placement)
	{
		if(canShowInterstital(placement))
		{
			IronSource.showInterstitial(placement);
		}
	}

	public boolean canShowRewardedVideo()
	{
		// Capping is checked against the fixed name "DefaultRewardedVideo", whatever placement the
		// SDK then plays.
		return mIsVideoAvailable && !IronSource.isRewardedVideoPlacementCapped("DefaultRewardedVideo");
	}

	public void showRewardedVideo()
	{
		if(canShowRewardedVideo())
		{
			// The flag is not cleared here; it changes only when the SDK calls
			// onRewardedVideoAvailabilityChanged.
			IronSource.showRewardedVideo();
		}
	}

	public void showOfferwall()
	{
		if(canShowOfferwall())
		{
			IronSource.showOfferwall();
		}
	}

	public boolean canShowOfferwall()
	{
		// Unlike the other checks, no capping test is made; the flag alone decides.
		return mIsOfferwallAvailable;
	}

	private InterstitialListener mInterstitialListener = new InterstitialListener()
	{
		@Override
		public void onInterstitialAdReady()
		{
			// Cleared again only on close or show failure; a later load failure leaves it as it
			// is.
			mIsInterstitialAvailable = true;
		}

		@Override
		public void onInterstitialAdLoadFailed(IronSourceError error){
			if (TapTheFrog2Activity.TRACE)
				Log.e(TAG, "IronSourceInterstitialListener onInterstitialLoadFail: " + error);
			// Retried after a pause, so a load that finds no ad is not the last one.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				public void run() {
					// Runs on the main looper 30 seconds later; if that load fails too, another
					// retry is scheduled, so retries go on until one load succeeds.
					IronSource.loadInterstitial();
				}
			}, 30000);
		}

		@Override
		public void onInterstitialAdOpened(){

		}

		@Override
		public void onInterstitialAdClosed(){
			// Cleared before the reload, so canShowInterstital gives false until
			// onInterstitialAdReady fires again.
			mIsInterstitialAvailable = false;
			IronSource.loadInterstitial();
		}

		@Override
		public void onInterstitialAdShowSucceeded(){

		}

		@Override
		public void onInterstitialAdShowFailed(IronSourceError error){
			if (TapTheFrog2Activity.TRACE)
				Log.e(TAG, "IronSourceInterstitialListener onInterstitialShowFail: " + error);
			// The failed ad is spent, as after a close.
			mIsInterstitialAvailable = false;
			IronSource.loadInterstitial();
		}

		@Override
		public void onInterstitialAdClicked(){

		}
	};

	private RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener()
	{
		@Override
		public void onRewardedVideoAdOpened()
		{
			Log.e(TAG, "IronSourceRewardedVideoListener onRewardedVideoAdOpened");
		}

		@Override
		public void onRewardedVideoAdClosed()
		{
			if (TapTheFrog2Activity.TRACE)
				Log.e(TAG, "IronSourceRewardedVideoListener onRewardedVideoAdClosed");
		}

		@Override
		public void onRewardedVideoAdStarted() {
			if (TapTheFrog2Activity.TRACE)
				Log.e(TAG, "IronSourceRewardedVideoListener onVideoStart");
		}

		@Override
		public void onRewardedVideoAdEnded() {
			if (TapTheFrog2Activity.TRACE)
				Log.e(TAG, "IronSourceRewardedVideoListener onVideoEnd");
		}

		@Override
		public void onRewardedVideoAdShowFailed(IronSourceError error)
		{
			if (TapTheFrog2Activity.TRACE)
				Log.e(TAG, "onRewardedVideoAdShowFailed error:"+ error);
		}

		@Override
		public void onRewardedVideoAdClicked(Placement placement)
		{
			if (TapTheFrog2Activity.TRACE)
				Log.e(TAG, "onRewardedVideoAdClicked:"+ placement.getPlacementName());
		}

		@Override
		public void onRewardedVideoAvailabilityChanged(final boolean available)
		{
			if (TapTheFrog2Activity.TRACE)
				Log.e(TAG, "IronSourceRewardedVideoListener onVideoAvailabilityChanged " + available);

			// The only place this flag changes, following the SDK's value in both directions.
			mIsVideoAvailable = available;
		}

		@Override
		public void onRewardedVideoAdRewarded(final Placement placement)
		{

			int amount = placement.getRewardAmount();
			// A zero or negative reward ends here without reporting anything.
			if(amount <= 0)
				return;


			// The report is posted to the activity's UI thread rather than made inside this
			// callback.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (TapTheFrog2Activity.TRACE)
						Log.e(TAG, "SupersonicRewardedVideoListener onRewardedVideoAdRewarded: "+placement.toString());

					// Always reports a result of 1; the placement's reward amount is not passed on.
					j.videoAdsFinished(AddHelper.BannerTypeSupersonicVideo, 1);
				}
			});
		}
	};

	private OfferwallListener mOfferwallListener = new OfferwallListener() {
		@Override
		public void onOfferwallAvailable(boolean isAvailable) {
			// The only place the offerwall flag changes.
			mIsOfferwallAvailable = isAvailable;
		}

		@Override
		public void onOfferwallOpened() {

			if (TapTheFrog2Activity.TRACE)
				Log.e(TAG, "IronSourceOfferwallListener onOfferwallOpened");
		}

		@Override
		public void onOfferwallShowFailed(final IronSourceError supersonicError) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (TapTheFrog2Activity.TRACE)
						Log.e(TAG, "SupersonicOfferwallListener onOfferwallShowFail: "+ String.valueOf(supersonicError));

					// Reports the failure to j with the offerwall banner type, from the UI thread.
					j.native_failed_show_ad(AddHelper.BannerTypeSupersonicOfferwall);
				}
			});
		}

		@Override
		public boolean onOfferwallAdCredited(final int credits, final int totalCredits, final boolean totalCreditsFlag) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (TapTheFrog2Activity.TRACE)
						Log.e(TAG, "SupersonicOfferwallListener onOfferwallAdCredited: "+
							"credits="+credits+", total="+totalCredits+", creditsAreTotal="+totalCreditsFlag);

					// Only credits is passed on; totalCredits and the flag are logged. With
					// credits=0 nothing is reported, with credits=5 j.offerwallAdsFinished gets 5.
					if(credits <= 0)
						return;


					j.offerwallAdsFinished(AddHelper.BannerTypeSupersonicOfferwall, credits);
				}
			});

			// Returns true at once, before the posted runnable runs, telling the SDK the credits
			// were taken.
			return true;
		}

		@Override
		public void onGetOfferwallCreditsFailed(IronSourceError error) {
			if (TapTheFrog2Activity.TRACE)
				Log.e(TAG, "IronSourceOfferwallListener onGetOfferwallCreditsFail: " + error);
		}

		@Override
		public void onOfferwallClosed() {
			if (TapTheFrog2Activity.TRACE)
				Log.e(TAG, "SupersonicOfferwallListener onOfferwallClosed");
			// Asks for credits again after each close, so credits earned while the offerwall was
			// open arrive through onOfferwallAdCredited.
			IronSource.getOfferwallCredits();
		}
	};
}
