/*
 * Wraps a Google Mobile Ads banner and interstitial for the game activity. The constructor builds
 * both ad objects, and the interstitial starts loading at once. The banner loads only when
 * showBanner attaches it to the activity layout. showBanner and hideBanner add and remove a
 * container view inside the layout returned by TapTheFrog2Activity.getLayout, so the context must
 * be that activity and hideBanner expects an earlier showBanner. canShowInterstitial also starts
 * interstitial reloads, and closing an interstitial requests a fresh banner ad.
 */
package com.lansaria.ttf2;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class AdMobWrapper {
	Context mContext;
	private final String mBannerKey = "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID";
	private final String mInterstitialKey = "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID";
	private AdView mBannerView;
	private InterstitialAd mInterstitialAd;
	private ViewGroup mBannerRootView;

	public AdMobWrapper(Context context)
	{
		mContext = context;
		
		CreateBanner();
		CreateInterstitial();
	}
	
	/**
	 * Sets up the banner view with the standard banner size and its unit id; no ad is requested
	 * here.
	 */
	void CreateBanner()
	{
		MobileAds.initialize(mContext, mBannerKey);
		mBannerView = new AdView(mContext);
	 	mBannerView.setAdSize(AdSize.BANNER);
	 	mBannerView.setAdUnitId(mBannerKey);
	 	
	 	mBannerView.setAdListener(new BannerListener());
	}
	
	void DestroyBanner()
	{
		mBannerView = null;
	}
	
	void CreateInterstitial()
	{
		mInterstitialAd = new InterstitialAd(mContext);
		mInterstitialAd.setAdUnitId(mInterstitialKey);
		mInterstitialAd.loadAd(CreateAdRequest());
		
		mInterstitialAd.setAdListener(new InterstitialListener());
	}
	
	void DestroyInterstitial()
	{
		mInterstitialAd = null;
	}
	
	public void showBanner()
	{
		TapTheFrog2Activity activity = (TapTheFrog2Activity) mContext;
		RelativeLayout layout = activity.getLayout();
		
		
		// The container is 75% of the layout width and 20% of its height, pinned bottom-centre;
		// for example, a 1280x720 layout gives a 960x144 container.
		int adWidth = (int)(layout.getWidth()*0.75f);
		int adHeight = (int)(layout.getHeight()*0.2);
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adWidth, adHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        	
        // A new container is created on every call, and the field keeps only the latest one, which
        // is the one hideBanner removes.
        mBannerRootView = new RelativeLayout(activity);
        layout.addView(mBannerRootView, params);
        
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        mBannerRootView.addView(mBannerView, bannerParams);
        
        mBannerView.invalidate();
        
        // Each show issues a fresh ad request for the same banner view.
        mBannerView.loadAd(CreateAdRequest());
	}
	
	public void hideBanner()
	{
		TapTheFrog2Activity activity = (TapTheFrog2Activity) mContext;
		RelativeLayout layout = activity.getLayout();
		mBannerRootView.removeView(mBannerView);
		layout.removeView(mBannerRootView);
	}
	
	AdRequest CreateAdRequest()
	{
		AdRequest.Builder request = new AdRequest.Builder();
		return request.build();
	}
	
	/**
	 * Reports whether an interstitial is ready. When none is loaded or loading it starts a load,
	 * so this call still returns false and a later call returns true once loading finishes.
	 */
	public boolean canShowInterstitial()
	{
		boolean result = mInterstitialAd.isLoaded();
		if(!(result || mInterstitialAd.isLoading()))
		{
			//request load interstitial
			AdRequest.Builder request = new AdRequest.Builder();
			mInterstitialAd.loadAd(request.build());
		}
		return result;
	}
	
	public void showInterstitial()
	{
		mInterstitialAd.show();
	}
	
	class BannerListener extends AdListener
	{
		
	}
	
	class InterstitialListener extends AdListener
	{
		@Override
        public void onAdClosed() {
			// After an interstitial is dismissed, the banner view is asked for a new ad.
			mBannerView.loadAd(CreateAdRequest());
		}
	}
}
