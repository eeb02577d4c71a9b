/*
 * Receives Burstly currency balance updates and turns a positive "Clocks" balance into a reward.
 * The new total is passed on the UI thread to j.videoAdsFinished and is then decreased by the same
 * amount through AddHelper's currency manager. When no positive balance arrives, it polls again
 * through AddHelper while requestCounter is above zero and the activity is not paused, using up
 * one count per retry.
 */
package com.lansaria.ttf2;

import android.util.Log;

import com.burstly.lib.currency.BalanceUpdateInfo;
import com.burstly.lib.feature.currency.ICurrencyListener;

import java.util.Map;

public class CurrencyListener implements ICurrencyListener 
{
	/**
	 * Number of further balance checks allowed after an update with no positive balance; it is
	 * reset to 0 as soon as a reward is found.
	 */
	static public int requestCounter = 0;
	private static final String CURRENCY_TYPE = "Clocks";
	
	@Override
	public void didUpdateBalance(Map<String, BalanceUpdateInfo> stringBalanceUpdateInfoMap) 
	{
		if(TapTheFrog2Activity.TRACE) Log.i("TTF_ad", "Burstly.didUpdateBalance: " + stringBalanceUpdateInfoMap.size());
		
		for(final Map.Entry<String, BalanceUpdateInfo> entry : stringBalanceUpdateInfoMap.entrySet())
		{
			if(TapTheFrog2Activity.TRACE) Log.i("TTF_ad", "Burstly.didUpdateBalance: " + entry.getKey() + ", " + entry.getValue().getNewTotal());
		}
		
		final BalanceUpdateInfo info = stringBalanceUpdateInfoMap.get(CURRENCY_TYPE);
		
		// A missing Clocks entry and a total of 0 are treated alike and fall through to the retry
		// branch.
		if(info != null && info.getNewTotal() > 0)
		{
			requestCounter = 0;
			// Balance updated. Release native with added value
			TapTheFrog2Activity.getActivity().runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					// The balance decrease runs in the same Runnable right after the reward call,
					// so it happens only once the amount has been handed over.
					j.videoAdsFinished(100, info.getNewTotal());
					AddHelper.getCurrencyManager().decreaseBalance(info.getNewTotal(), CURRENCY_TYPE);
				}
			});
		}
		else
		{
			Log.i("TTF_ad", "requestCounter=" + requestCounter);
			
			// With requestCounter at 2, two empty updates each trigger one more check, and the
			// third empty update stops the polling because the counter is 0.
			if(requestCounter > 0 && !TapTheFrog2Activity.isPaused())
			{
				requestCounter--;
				AddHelper.checkForUpdatedBalanceTimerStatic();
			}
		}
	}

	/**
	 * A failed update only logs and does not use up or schedule any retry.
	 */
	@Override
	public void didFailToUpdateBalance(Map<String, BalanceUpdateInfo> stringBalanceUpdateInfoMap) 
	{
		if(TapTheFrog2Activity.TRACE) Log.i("TTF_ad", "Burstly.didFailToUpdateBalance");
		
		for(final Map.Entry<String, BalanceUpdateInfo> entry : stringBalanceUpdateInfoMap.entrySet())
		{
			if(TapTheFrog2Activity.TRACE) Log.i("TTF_ad", "Burstly.didFailToUpdateBalance: " + entry.getKey() + ", " + entry.getValue().getNewTotal());
		}
	}
}
