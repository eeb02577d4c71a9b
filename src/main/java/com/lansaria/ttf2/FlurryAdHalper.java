package com.lansaria.ttf2;

import android.util.Log;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdType;

/**
 * Flurry ad listener. Only video takeovers may display. The receive and fail callbacks keep
 * AddHelper.flurryAddEnable matching the outcome of the latest refresh.
 */
public class FlurryAdHalper implements FlurryAdListener 
{
	@Override
	public boolean shouldDisplayAd(String adSpace, FlurryAdType flurryAdType) 
	{
		// return true if the main application should display an ad
		
		if(TapTheFrog2Activity.TRACE) Log.i("TTF_ads", "Flurry shouldDisplayAd: " + adSpace + ", flurryAdType: " + flurryAdType);
		// Every other ad type is refused.
		boolean res = flurryAdType == FlurryAdType.VIDEO_TAKEOVER;
		if(TapTheFrog2Activity.TRACE) Log.i("TTF_ads", "Flurry res: " + res);
		return res;
	}

	@Override
	public void onAdClosed(String adSpace) {
		// notification that the ad has closed
		// may have been dismissed by the user
		// or due to an error
		
	}

	@Override
	public void onApplicationExit(String adSpace) {
		// notification that there will be a
		// currently running app leaving the foreground
	}

	@Override
	public void onRenderFailed(String adSpace) {
		// will be called if the ad assets failed to load
	}

	/**
	 * Clears the flag, and it stays cleared until a later spaceDidReceiveAd sets it again.
	 */
	@Override
	public void spaceDidFailToReceiveAd(String adSpace) {
		// will be called if the ad has failed to refresh
		
		AddHelper.flurryAddEnable = false;
		
		if(TapTheFrog2Activity.TRACE) Log.e("TTF_ads", "Flurry spaceDidFailToReceiveAd: " + adSpace);

	}

	@Override
	public void spaceDidReceiveAd(String adSpace) {
		// will be called when the ad has been refreshed
		
		AddHelper.flurryAddEnable = true;
		
		if(TapTheFrog2Activity.TRACE) Log.i("TTF_ads", "Flurry spaceDidReceiveAd: " + adSpace);
	}

	@Override
	public void onAdClicked(String adSpace) 
	{
	}
	
	@Override
	public void onAdOpened(String adSpace) 
	{
		// Counts the view under ad index 1; Chartboost interstitials use index 0.
		AddHelper.logAdEvent(1, AddHelper.EventLogType.view);
		if(TapTheFrog2Activity.TRACE) Log.i("TTF_ads", "Flurry onAdOpened: " + adSpace);
	}
	
	@Override
	public void onVideoCompleted(String adSpace) 
	{
		if(TapTheFrog2Activity.TRACE) Log.i("TTF_ads", "Flurry onVideoCompleted: " + adSpace);
	
		j.videoAdsFinished(1, 0);
	}
}
