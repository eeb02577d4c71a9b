package com.lansaria.ttf2;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application. Its analytics tracker receives the purchase events of GoogleBillingHelper.
 */
public class TapTheFrog2 extends Application {
    private static final String TRACKING_ID = "UA-XXXXXXXX-X";

    public static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
    }
}
