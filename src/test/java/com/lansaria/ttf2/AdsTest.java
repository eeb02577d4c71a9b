/*
 * Robolectric tests of the ad layer against fake ad SDKs whose state is static: which ad types
 * canShowAds allows, what a banner or interstitial request shows on the next drawn frame, reload
 * and retry timing, small-banner layout, and the reward and currency messages sent to the engine.
 * Requests only take effect when frame() draws one frame through the launched activity's renderer.
 * Setup and teardown reset the shared fakes and remove any small banner, so tests don't leak into
 * one another.
 */
package com.lansaria.ttf2;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static android.widget.RelativeLayout.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.widget.RelativeLayout;
import com.burstly.lib.currency.CurrencyManager;
import com.chartboost.sdk.Chartboost;
import com.flurry.android.*;
import com.google.android.gms.ads.*;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import java.time.Duration;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	ActivityController<TapTheFrog2Activity> game;
	RelativeLayout layout;
	GLSurfaceView.Renderer r;

	/**
	 * The fakes' event and shown lists are static, so they are cleared for each test.
	 */
	@Before public void up() throws Exception {
		game = Start.launch();
		layout = game.get().getLayout();
		r = Start.renderer(game.get());
		FlurryAgent.events.clear();
		IronSource.shownInterstitials.clear();
	}

	/**
	 * Hides any small banner and draws a frame so the hide takes effect before the next test.
	 */
	@After public void down() { j.hideSmallBanner(); frame(); }

	void frame() { r.onDrawFrame(null); }

	static List<String> eng() { return Start.engine(); }

	/**
	 * told("") is true when any engine call was made at all.
	 */
	static boolean told(String prefix) { return eng().stream().anyMatch(s -> s.startsWith(prefix)); }

	static boolean logged(String name) { return FlurryAgent.events.stream().anyMatch(e -> e.name().equals(name)); }

	/**
	 * Caps the placement only for this check and always removes the cap, even if the check throws.
	 */
	static boolean capped(String placement, int type) {
		IronSource.setCapped(placement, true);
		try { return j.canShowAds(type); } finally { IronSource.setCapped(placement, false); }
	}

	@Test public void adsJob() {
		j.startAds();
		IronSource.interstitialReady();
		IronSource.videoAvailable(true);
		assertTrue(j.canShowAds(201));
		j.showBanner(201);
		frame();
		// Type 201 is expected to show the Main_Menu interstitial, and only on the frame after the
		// request.
		assertEquals(List.of("Main_Menu"), IronSource.shownInterstitials);
		int shows = IronSource.videoShows;
		j.showBanner(1);
		frame();
		assertEquals(shows + 1, IronSource.videoShows);
		eng();
		IronSource.rewardVideo(1);
		IronSource.creditOfferwall(3, 3);
		IronSource.failOfferwallShow(new IronSourceError(1, "x"));
		// Expected: a rewarded video of 1 gives "videoAdsFinished 1 1", offerwall credits of 3
		// give "offerwallAdsFinished 104 3", and a failed offerwall show gives
		// "native_failed_show_ad 104".
		assertEquals(List.of("videoAdsFinished 1 1", "offerwallAdsFinished 104 3", "native_failed_show_ad 104"), eng());
		j.showSmallBanner();
		frame();
		assertSame(layout, AdView.last.getParent().getParent());
	}

	@Test public void handlersFromAnotherVersionJob() {
		Chartboost cb = AddHelper.getChartboost();
		cb.cacheInterstitial("Home");
		assertTrue(cb.show("Home"));
		assertTrue(logged("Ad0_view"));
		cb.dismiss();
		// Dismissing a Chartboost interstitial must cache the same location again.
		assertEquals(List.of("Home"), cb.cached);
		FlurryAds.adSpaceRefreshed("s", true);
		assertTrue(AddHelper.flurryAddEnable);
		assertTrue(FlurryAds.displayAd("s", FlurryAdType.VIDEO_TAKEOVER));
		assertTrue(logged("Ad1_view"));
		eng();
		FlurryAds.videoCompleted("s");
		assertEquals(List.of("videoAdsFinished 1 0"), eng());
		CurrencyManager cm = AddHelper.getCurrencyManager();
		cm.balanceArrived("Clocks", 7);
		// With the counter at 3 and a balance of 7, one second of main-looper time must send
		// "videoAdsFinished 100 7", empty the balance and zero the counter.
		CurrencyListener.requestCounter = 3;
		AddHelper.checkForUpdatedBalanceTimerStatic();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(List.of("videoAdsFinished 100 7"), eng());
		assertEquals(0, cm.getBalance("Clocks"));
		assertEquals(0, CurrencyListener.requestCounter);
	}

	@Test public void nothingBeforeStartAds() {
		IronSource.interstitialReady();
		IronSource.videoAvailable(true);
		IronSource.offerwallAvailable(true);
		int shows = IronSource.videoShows;
		// Before startAds every type is refused, and banner requests made then are dropped, not
		// queued for later.
		for (int type : new int[] {1, 104, 201}) assertFalse(j.canShowAds(type));
		j.showBanner(1);
		j.showSmallBanner();
		frame();
		j.startAds();
		frame();
		assertEquals(shows, IronSource.videoShows);
		// Only the video and GL views are expected, so the early small-banner request left nothing
		// behind.
		assertEquals(2, layout.getChildCount());
		assertTrue(j.canShowAds(1));
	}

	@Test public void canShowAdsByType() {
		j.startAds();
		for (int type : new int[] {1, 104, 201, 202, 203, 300, 301, 999}) assertFalse(j.canShowAds(type));
		IronSource.interstitialReady();
		IronSource.videoAvailable(true);
		IronSource.offerwallAvailable(true);
		for (int type : new int[] {1, 104, 201, 202, 203}) assertTrue(j.canShowAds(type));
		// Each type checks its own placement: 201 Main_Menu, 202 Level_Select, 203 Level_Complete,
		// 1 DefaultRewardedVideo, so capping Level_Select leaves 201 allowed.
		assertFalse(capped("Main_Menu", 201));
		assertFalse(capped("Level_Select", 202));
		assertFalse(capped("Level_Complete", 203));
		assertTrue(capped("Level_Select", 201));
		assertFalse(capped("DefaultRewardedVideo", 1));
		assertFalse(j.canShowAds(300));
		assertFalse(j.canShowAds(999));
		// AdMob: loading since the start, so no new load; loaded: true, no load; shown: a new load.
		InterstitialAd ad = InterstitialAd.last;
		assertEquals(1, ad.requests.size());
		ad.finishLoad();
		assertTrue(j.canShowAds(301));
		j.showBanner(301);
		frame();
		assertEquals(1, ad.shows);
		assertEquals(1, ad.requests.size());
		assertFalse(j.canShowAds(301));
		// Two refused checks after the show add only one request, from 1 to 2, since the second
		// finds a load already running.
		assertFalse(j.canShowAds(301));
		assertEquals(2, ad.requests.size());
	}

	@Test public void interstitialShownOnceOnNextFrameAndReloadedWhenClosed() {
		j.startAds();
		IronSource.interstitialReady();
		j.showBanner(203);
		// Nothing is shown until a frame is drawn, and two frames still show it only once.
		assertTrue(IronSource.shownInterstitials.isEmpty());
		frame();
		frame();
		assertEquals(List.of("Level_Complete"), IronSource.shownInterstitials);
		int loads = IronSource.loads;
		// Closing must start exactly one new load, and 203 stays refused until that load is ready.
		IronSource.closeInterstitial();
		assertEquals(loads + 1, IronSource.loads);
		assertFalse(j.canShowAds(203));
		assertTrue(IronSource.interstitialReady());
		assertTrue(j.canShowAds(203));
	}

	@Test public void failedInterstitialLoadIsRetried() {
		j.startAds();
		int loads = IronSource.loads;
		IronSource.failInterstitialLoad(new IronSourceError(509, "no fill"));
		// After a failed load, thirty seconds of main-looper time must bring exactly one retry.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(loads + 1, IronSource.loads);
		assertTrue(IronSource.interstitialReady());
		assertTrue(j.canShowAds(201));
	}

	@Test public void smallBannerOncePerChange() {
		layout.measure(makeMeasureSpec(800, EXACTLY), makeMeasureSpec(480, EXACTLY));
		layout.layout(0, 0, 800, 480);
		j.startAds();
		j.showSmallBanner();
		// The banner is added on the frame, not at the call; two requests yield one view and one
		// ad request.
		assertEquals(2, layout.getChildCount());
		frame();
		j.showSmallBanner();
		frame();
		assertEquals(3, layout.getChildCount());
		assertEquals(1, AdView.last.requests.size());
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) layout.getChildAt(2).getLayoutParams();
		// On an 800 by 480 layout the banner is expected at 600 by 96, at the bottom and centred.
		assertEquals(600, p.width);
		assertEquals(96, p.height);
		assertEquals(TRUE, p.getRule(ALIGN_PARENT_BOTTOM));
		assertEquals(TRUE, p.getRule(CENTER_HORIZONTAL));
		j.hideSmallBanner();
		frame();
		j.hideSmallBanner();
		frame();
		assertEquals(2, layout.getChildCount());
		assertNull(AdView.last.getParent());
		// A show and a hide before the same frame must leave no banner.
		j.showSmallBanner();
		j.hideSmallBanner();
		frame();
		assertEquals(2, layout.getChildCount());
	}

	@Test public void nothingGrantedForZeroRewardOrCredits() {
		eng();
		IronSource.rewardVideo(0);
		// Zero credits must still return true but send nothing to the engine, like a zero reward.
		assertTrue(IronSource.creditOfferwall(0, 4));
		assertFalse(told(""));
	}

	@Test public void flurryDisplaysOnlyVideoTakeover() {
		FlurryAds.adSpaceRefreshed("s", true);
		// A later failed refresh must clear the flag that a successful one set.
		FlurryAds.adSpaceRefreshed("s", false);
		assertFalse(AddHelper.flurryAddEnable);
		// Only VIDEO_TAKEOVER may display, and refused types must log no view event.
		assertFalse(FlurryAds.displayAd("s", FlurryAdType.WEB_BANNER));
		assertFalse(FlurryAds.displayAd("s", FlurryAdType.WEB_TAKEOVER));
		assertTrue(FlurryAgent.events.isEmpty());
	}

	@Test public void currencyRecheckStopsAtZeroOrWhenPaused() {
		CurrencyManager cm = AddHelper.getCurrencyManager();
		CurrencyListener.requestCounter = 2;
		AddHelper.checkForUpdatedBalanceTimerStatic();
		for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A counter of 2 gives three checks over five seconds, ending at 0.
		assertEquals(3, cm.checks);
		assertEquals(0, CurrencyListener.requestCounter);
		// While paused the timer stops after one check and leaves the counter at 2.
		game.pause();
		CurrencyListener.requestCounter = 2;
		AddHelper.checkForUpdatedBalanceTimerStatic();
		for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(4, cm.checks);
		assertEquals(2, CurrencyListener.requestCounter);
		// Zeroed so the stopped timer does nothing further; no balance arrived, so no reward may
		// be sent.
		CurrencyListener.requestCounter = 0;
		assertFalse(told("videoAdsFinished"));
	}
}
