/*
 * Routes the game's ad requests to the ad providers and sets up the related SDK listeners. The
 * constructor creates the provider wrappers and stores itself in a static field, so the static
 * methods work only after one AddHelper exists. Game code calls showBanner and showSmallBanner,
 * which only record the wanted ad in static fields. executeBanner, called on every rendered frame,
 * consumes those requests and posts the actual show or hide onto the UI thread. Showing ads and
 * the pause and resume forwarding depend on adsActive, which startAds switches on.
 */
package com.lansaria.ttf2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.burstly.lib.currency.CurrencyManager;
import com.chartboost.sdk.Chartboost;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;

public class AddHelper {
	private Activity activity;

	//ads Info
	public static final String TAG = "TTF_ads";
	private SupersonicAds mSupersonic;
	private AdMobWrapper mAdMob;
	private Chartboost mChartboost;
	private CurrencyManager mCurrencyManager;
	public static boolean flurryAddEnable = false;
	public enum EventLogType { view }
	private static final boolean DONT_USE_ADD = false;
	
	//Ads types
	public static final int BannerTypeSupersonicVideo =				1;
	public static final int BannerTypeSupersonicOfferwall =			104;
	
	public static final int BannerTypeSupersonicInterstitialMainMenu =		201;
	public static final int BannerTypeSupersonicInterstitialLevelsMenu =	202;
	public static final int BannerTypeSupersonicInterstitialResultsMenu =	203;
	
	public static final int BannerTypeOgury =						300;
	public static final int BannerTypeAdMob =						301;
	
	public static final int BannerTypeNone =						-1;

	//Dynamic info
	private static AddHelper instance;
	/**
	 * Holds a single pending full-screen request, using the BannerType codes above, with
	 * BannerTypeNone meaning nothing is pending. A second showBanner before the next frame
	 * overwrites the first, and executeBanner resets this field after reading it.
	 */
	private static int AdsBannerType = BannerTypeNone;
	/**
	 * SmallBannerShown tracks what was last applied and SmallBannerNeed what was last requested;
	 * executeBanner acts only when they differ.
	 */
	private static boolean SmallBannerShown = false;
	private static boolean SmallBannerNeed = false;

	public static boolean adsActive = false;
	
	/**
	 * Must be constructed before any static method is used, since those read instance; a later
	 * construction replaces the instance they use.
	 */
	public AddHelper(Activity context){
		instance = this;
		activity = context;
		mSupersonic = new SupersonicAds(context);
		mAdMob = new AdMobWrapper(context);
		mChartboost = new Chartboost(new ChartboostDelegateImp());
		mCurrencyManager = new CurrencyManager(new CurrencyListener());
		FlurryAds.setAdListener(new FlurryAdHalper());
		if(TapTheFrog2Activity.TRACE) Log.d(TAG, "initAds, adsActive: " + adsActive);
	}
	
	public static Chartboost getChartboost()
	{
		return instance.mChartboost;
	}

	public static CurrencyManager getCurrencyManager()
	{
		return instance.mCurrencyManager;
	}

	/**
	 * Counts an ad event as a Flurry event, e.g. "Ad0_view".
	 */
	public static void logAdEvent(int index, EventLogType type)
	{
		FlurryAgent.logEvent("Ad" + index + "_" + type);
	}

	/**
	 * Asks the currency manager for the balance again about a second later, on the UI thread.
	 */
	public static void checkForUpdatedBalanceTimerStatic()
	{
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
		{
			public void run()
			{
				getCurrencyManager().checkForUpdatedBalance();
			}
		}, 1000);
	}

	public static void startAds()
	{
		if(TapTheFrog2Activity.TRACE) Log.d(TAG, "adsActive = true");
		adsActive = true;
	}

	public void onPause() 
	{
		// While ads are inactive, lifecycle events are not passed on to the Supersonic wrapper.
		if (!adsActive || DONT_USE_ADD) return;
		
		mSupersonic.onPause();
	}

	public void onResume() 
	{
		if (!adsActive || DONT_USE_ADD) return;
		
		mSupersonic.onResume();
	}
	
	public void onStart() 
	{
	}

	public void onStop() 
	{
	}

	public void onDestroy() 
	{
	}
	
	public void onBackPressed() 
	{
	}
	
	public static void loadAds(int type)
	{
	}
	
	/**
	 * Returns false when ads are inactive, for BannerTypeOgury, for unknown codes and when a
	 * provider throws; otherwise it asks the matching provider.
	 */
	public static boolean canShowAds(int type)
	{
		if (!adsActive || DONT_USE_ADD) return false;
		
		try
		{
			boolean res = false;
			switch (type) 
			{
				case BannerTypeSupersonicVideo:
					res = instance.mSupersonic.canShowRewardedVideo();
					break;
					
				case BannerTypeSupersonicInterstitialMainMenu:
					res = instance.mSupersonic.canShowInterstital(SupersonicAds.PlacementMainMenu);
					break;
					
				case BannerTypeSupersonicInterstitialResultsMenu:
					res = instance.mSupersonic.canShowInterstital(SupersonicAds.PlacementResultsMenu);
					break;
					
				case BannerTypeSupersonicInterstitialLevelsMenu:
					res = instance.mSupersonic.canShowInterstital(SupersonicAds.PlacementLevelsMenu);
					break;
					
				case BannerTypeSupersonicOfferwall:
					res = instance.mSupersonic.canShowOfferwall();
					break;
				case BannerTypeAdMob:
					// As a side effect, this starts an interstitial load when none is loaded or
					// loading.
					res = instance.mAdMob.canShowInterstitial();
					break;
					
				case BannerTypeOgury:
					res = false;
					break;
				
				default:
					if(TapTheFrog2Activity.TRACE) Log.w(TAG, "Unknown Banner type: " + type);
					break;
			}
			
			if(TapTheFrog2Activity.TRACE) Log.i(TAG, "canShowAds for " + type + ": " + res);
			
			return res;
		}
		catch (Exception e)
		{
			if(TapTheFrog2Activity.TRACE) Log.e(TAG, "canShowAds failed", e);
		}
		return false;
	}
	
	public static void showBanner(int type)
	{
		if (!adsActive || DONT_USE_ADD) return;
			
		// Only records the request; the ad is shown on the next executeBanner call.
		AdsBannerType = type;
		
		if(TapTheFrog2Activity.TRACE) Log.i(TAG, "show ads: " + AdsBannerType);
	}
	
	public static void showSmallBanner()
	{
		if (!adsActive || DONT_USE_ADD) return;
		
		SmallBannerNeed = true;
		if(TapTheFrog2Activity.TRACE) Log.i(TAG, "Show small banner");
	}
	
	public static void hideSmallBanner()
	{
		// SmallBannerNeed is cleared before the adsActive check, so the hide is recorded whatever
		// the ads state.
		SmallBannerNeed = false;
		if (!adsActive || DONT_USE_ADD) return;
		
		if(TapTheFrog2Activity.TRACE) Log.i(TAG, "Show small banner");
	}
	
	/**
	 * Called from the renderer's onDrawFrame, so it runs on the GL thread; the view work is posted
	 * to the UI thread by the helpers below.
	 */
	public static void executeBanner(){
		if (!adsActive || DONT_USE_ADD) return;
		
		if(AdsBannerType != BannerTypeNone){
			int SavedAdsBannerType = AdsBannerType;
			// The request is cleared before it runs, so each request runs at most once, even if
			// executeBannerInternal throws.
			AdsBannerType = BannerTypeNone;
			try {
				instance.executeBannerInternal(SavedAdsBannerType);
			}
			catch (Exception e)
			{
				if(TapTheFrog2Activity.TRACE) Log.e(TAG, "Failed showBanner");
			}
		}
		
		// Acts only on a change. For example, after showSmallBanner, Need is true and Shown is
		// false, so the banner is shown and Shown becomes true; later frames do nothing until
		// hideSmallBanner.
		if(SmallBannerNeed != SmallBannerShown)
		{
			if(SmallBannerNeed) instance.ShowSmallBannerInternal();
			else instance.HideSmallBannerInternal();
			SmallBannerShown = SmallBannerNeed;
		}
	}
	
	/**
	 * Posted to the UI thread because AdMobWrapper.hideBanner changes the activity's view
	 * hierarchy.
	 */
	private void HideSmallBannerInternal()
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
		        mAdMob.hideBanner();
			};
		});
		
	}
	
	private void ShowSmallBannerInternal()
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
		        mAdMob.showBanner();
			};
		});
	}
	
	/**
	 * Each case posts its work to the UI thread. The AdMob, offerwall and video cases check
	 * availability again there before showing. The Supersonic interstitial cases show directly
	 * with their placement.
	 */
	public void executeBannerInternal(int type)
	{
		switch (type)
		{
			// This type is accepted but does nothing.
			case BannerTypeOgury:
				break;
		        
			case BannerTypeAdMob:
			{
				if(TapTheFrog2Activity.TRACE) Log.i(TAG, "BannerTypeAdMob");
				activity.runOnUiThread(new Runnable()
				{
					public void run() 
					{
						if(mAdMob.canShowInterstitial()) mAdMob.showInterstitial();
					};
				});
			}
			break;
			
			case BannerTypeSupersonicOfferwall:
			{
				if(TapTheFrog2Activity.TRACE) Log.i(TAG, "BannerTypeSupersonic");
				activity.runOnUiThread(new Runnable()
				{
					public void run() 
					{
						if(mSupersonic.canShowOfferwall()) mSupersonic.showOfferwall();
					};
				});
			}
			break;
			
			case BannerTypeSupersonicVideo:
			{
				if(TapTheFrog2Activity.TRACE) Log.i(TAG, "BannerTypeSupersonicVideo");
				activity.runOnUiThread(new Runnable()
				{
					public void run() 
					{
						if(mSupersonic.canShowRewardedVideo()) mSupersonic.showRewardedVideo();
					};
				});
			}
			break;
			
			case BannerTypeSupersonicInterstitialMainMenu:
			{
				if(TapTheFrog2Activity.TRACE) Log.i(TAG, "BannerTypeSupersonicInterstitialMainMenu");
				activity.runOnUiThread(new Runnable()
				{
					public void run() 
					{
						mSupersonic.showInterstitial(SupersonicAds.PlacementMainMenu);
					};
				});
			}
			break;
			
			case BannerTypeSupersonicInterstitialResultsMenu:
			{
				if(TapTheFrog2Activity.TRACE) Log.i(TAG, "BannerTypeSupersonicInterstitialResultsMenu");
				activity.runOnUiThread(new Runnable()
				{
					public void run() 
					{
						mSupersonic.showInterstitial(SupersonicAds.PlacementResultsMenu);
					};
				});
			}
			break;
			
			case BannerTypeSupersonicInterstitialLevelsMenu:
			{
				if(TapTheFrog2Activity.TRACE) Log.i(TAG, "BannerTypeSupersonicInterstitialLevelsMenu");
				activity.runOnUiThread(new Runnable()
				{
					public void run() 
					{
						mSupersonic.showInterstitial(SupersonicAds.PlacementLevelsMenu);
					};
				});
			}
			break;
			
			default:
	        	if(TapTheFrog2Activity.TRACE) Log.w(TAG, "Unknown Banner type: " + type);
	        	break;
		}
	}
}
