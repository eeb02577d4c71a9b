package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for AdMob's SDK entry (Google Mobile Ads SDK, not served here): records the app id it was started with. */
public class MobileAds {
	public static String appId;

	public static void initialize(Context context, String applicationId) { appId = applicationId; }
}
