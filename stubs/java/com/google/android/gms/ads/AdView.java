package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for AdMob's banner view (Google Mobile Ads SDK, not served here): records its setup and load requests. */
public class AdView extends View {
	public static AdView last;
	public AdSize adSize;
	public String adUnitId;
	public AdListener adListener;
	public final List<AdRequest> requests = new ArrayList<>();

	public AdView(Context context) {
		super(context);
		last = this;
	}

	public void setAdSize(AdSize size) { adSize = size; }

	public void setAdUnitId(String id) { adUnitId = id; }

	public void setAdListener(AdListener listener) { adListener = listener; }

	/**
	 * Only records the request; AdMob would fetch an ad and call its listener.
	 */
	public void loadAd(AdRequest request) { requests.add(request); }

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (adSize.width * density), (int) (adSize.height * density));
	}
}
