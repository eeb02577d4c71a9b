/*
 * Handles the Chartboost SDK's delegate callbacks for interstitials and the more-apps page. Every
 * should... query returns true, so requests and displays are never held back. Most did...
 * callbacks only log, and only when TapTheFrog2Activity.TRACE is set. Two callbacks do real work:
 * a dismissed interstitial starts a new cache request for the same location, and a shown
 * interstitial is reported through AddHelper.logAdEvent.
 */
package com.lansaria.ttf2;

import android.util.Log;

import com.chartboost.sdk.ChartboostDelegate;

public class ChartboostDelegateImp implements ChartboostDelegate {
    /**
     * Tag shared by every log call in this delegate.
     */
    private static final String TAG = "TTF_Chartboos";

    @Override
    public boolean shouldDisplayInterstitial(String location) {
        if (TapTheFrog2Activity.TRACE) Log.i(TAG, "SHOULD DISPLAY INTERSTITIAL '" + location + "'?");
        return true;
    }

    @Override
    public boolean shouldRequestInterstitial(String location) {
        if (TapTheFrog2Activity.TRACE) Log.i(TAG, "SHOULD REQUEST INSTERSTITIAL '" + location + "'?");
        return true;
    }

    @Override
    public void didCacheInterstitial(String location) {
        if (TapTheFrog2Activity.TRACE) Log.i(TAG, "INTERSTITIAL '" + location + "' CACHED");
    }

    @Override
    public void didFailToLoadInterstitial(String location) 
    {
        if (TapTheFrog2Activity.TRACE) Log.i(TAG, "INTERSTITIAL '" + location + "' REQUEST FAILED");
    }

    @Override
    public void didDismissInterstitial(String location) {
        // The cache request comes before the log line, so it is made whether or not TRACE is set
        // and the same location gets another interstitial requested after each dismissal.
        AddHelper.getChartboost().cacheInterstitial(location);
        if (TapTheFrog2Activity.TRACE) Log.i(TAG, "INTERSTITIAL '" + location + "' DISMISSED");
    }

    @Override
    public void didCloseInterstitial(String location) 
    {
        if (TapTheFrog2Activity.TRACE) Log.i(TAG, "INSTERSTITIAL '" + location + "' CLOSED");
    }

    @Override
    public void didClickInterstitial(String location) {
        if (TapTheFrog2Activity.TRACE) Log.i(TAG, "DID CLICK INTERSTITIAL '" + location + "'");
    }

    @Override
    public void didShowInterstitial(String location) {
       	if (TapTheFrog2Activity.TRACE) Log.i(TAG, "INTERSTITIAL '" + location + "' SHOWN");
       	// Reports the view with first argument 0; the Flurry listener makes the same call with 1,
       	// so the number keeps the two ad sources apart in AddHelper's event log.
       	AddHelper.logAdEvent(0, AddHelper.EventLogType.view);
    }

    @Override
    public boolean shouldDisplayLoadingViewForMoreApps() {
        return true;
    }

    @Override
    public boolean shouldRequestMoreApps() {
        return true;
    }

    @Override
    public boolean shouldDisplayMoreApps() {
        if (TapTheFrog2Activity.TRACE) Log.i(TAG, "SHOULD DISPLAY MORE APPS?");
        return true;
    }

    @Override
    public void didFailToLoadMoreApps() {
        if (TapTheFrog2Activity.TRACE) Log.i(TAG, "MORE APPS REQUEST FAILED");
    }

    @Override
    public void didCacheMoreApps() {
        if (TapTheFrog2Activity.TRACE) Log.i(TAG, "MORE APPS CACHED");
    }

    @Override
    public void didDismissMoreApps()
    {
        if (TapTheFrog2Activity.TRACE) Log.i(TAG, "MORE APPS DISMISSED");
    }

    @Override
    public void didCloseMoreApps() 
    {
        if (TapTheFrog2Activity.TRACE) Log.i(TAG, "MORE APPS CLOSED");
    }

    @Override
    public void didClickMoreApps() {
        if (TapTheFrog2Activity.TRACE) Log.i(TAG, "MORE APPS CLICKED");
    }

    @Override
    public void didShowMoreApps() {
        if (TapTheFrog2Activity.TRACE) Log.i(TAG, "MORE APPS SHOWED");
    }
    
	@Override
	public boolean shouldRequestInterstitialsInFirstSession() { return true; }
}
