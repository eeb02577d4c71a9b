/*
 * Covers the smaller services the game reaches through j: Play Games sign-in, achievements and
 * scores, Flurry events and the privacy dashboard, the reminder alarm and its notification,
 * SQLHelper records, the share URL and version answers. Games and FlurryAgent expose static lists
 * of what they received, which clear() empties before each test. The engine log shows the
 * onGameCenterSignIn callbacks. Reminder tests read the alarms held by Robolectric's AlarmManager
 * shadow and fire AlarmService by hand.
 */
package com.lansaria.ttf2;

import static com.lansaria.ttf2.Start.engine;
import static com.lansaria.ttf2.Start.launch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgent.Event;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.lansaria.ttf.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class MiscTest {
	/**
	 * Seconds per day; times in this file are Unix seconds.
	 */
	static final long DAY = 86400;
	final Context ctx = RuntimeEnvironment.getApplication();
	final AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
	final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void clear() {
		FlurryAgent.events.clear();
		FlurryAgent.endedEvents.clear();
		FlurryAgent.dashboardRequests.clear();
		Games.Achievements.unlocked.clear();
		Games.Leaderboards.submitted.clear();
	}

	static List<String> signIns() {
		// Reading the log consumes all calls made so far, not only the sign-in ones.
		return engine().stream().filter(s -> s.startsWith("onGameCenterSignIn")).toList();
	}

	static boolean autoLogin(TapTheFrog2Activity a) {
		// AutoLoginGPS in the activity's private preferences decides whether a launch signs in by
		// itself.
		return a.getPreferences(0).getBoolean("AutoLoginGPS", false);
	}

	@Test
	public void playGamesSignInThenUnlocksAndScoresReachTheService() {
		launch();
		j.showLeaderboards();
		// Nothing signs in at launch here, so showLeaderboards signs in first.
		assertEquals(List.of("onGameCenterSignIn true"), signIns());
		assertTrue(j.isGameCenterSignIn());
		j.unlockAchievement("a1");
		j.updateScore("lb", 42);
		assertEquals(List.of("a1"), Games.Achievements.unlocked);
		assertEquals(List.of(new Games.Score("lb", 42)), Games.Leaderboards.submitted);
	}

	@Test
	public void signInOutcomeDecidesAutoLoginOnTheNextStart() {
		TapTheFrog2Activity a = launch().get();
		assertEquals(List.of(), signIns());
		j.showAchievements();
		assertEquals(List.of("onGameCenterSignIn true"), signIns());
		// The flag set by a successful sign-in makes the next launch sign in without being asked.
		assertTrue(autoLogin(a));
		launch();
		assertEquals(List.of("onGameCenterSignIn true"), signIns());
		// Code 4 fails the next sign-in: the false callback follows, the flag is cleared, and the
		// launch after that makes no attempt.
		GoogleApiClient.failNextSignIn(4);
		a = launch().get();
		assertEquals(List.of("onGameCenterSignIn false"), signIns());
		assertFalse(autoLogin(a) || j.isGameCenterSignIn());
		launch();
		assertEquals(List.of(), signIns());
	}

	@Test
	public void gamesScreensNeedSignInAndASignInFailedResultDisconnects() {
		TapTheFrog2Activity a = launch().get();
		j.showAchievements();
		// The first call only signs in and opens no screen; the later calls open screens under 452
		// and 453.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertEquals(List.of("onGameCenterSignIn true"), signIns());
		j.showLeaderboards();
		assertScreen(a, 452, "com.google.android.gms.games.SHOW_LEADERBOARDS");
		j.showAchievements();
		assertScreen(a, 453, "com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		a.onActivityResult(452, 0, null);
		assertTrue(j.isGameCenterSignIn());
		// Only RESULT_SIGN_IN_FAILED disconnects; afterwards unlocks and scores are dropped.
		a.onActivityResult(452, GamesActivityResultCodes.RESULT_SIGN_IN_FAILED, null);
		assertFalse(j.isGameCenterSignIn());
		j.unlockAchievement("a1");
		j.updateScore("lb", 1);
		assertEquals(List.of(), Games.Achievements.unlocked);
		assertEquals(List.of(), Games.Leaderboards.submitted);
	}

	static void assertScreen(TapTheFrog2Activity a, int request, String action) {
		var started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(request, started.requestCode);
		assertEquals(action, started.intent.getAction());
	}

	@Test
	public void flurryEventsGoThroughJ() {
		launch();
		// Emptied again to drop events logged during start-up.
		clear();
		j.logFlurryEvent("e1");
		j.logFlurryTimedEvent("e2");
		j.endFlurryTimedEvent("e2");
		j.logFlurryEventParam("e3", "k", "v");
		assertEquals(List.of(new Event("e1", null, false), new Event("e2", null, true),
				new Event("e3", Map.of("k", "v"), false)), FlurryAgent.events);
		assertEquals(List.of("e2"), FlurryAgent.endedEvents);
	}

	@Test
	public void buyEventsGoThroughTheBillingHelperOthersStraightToFlurry() {
		launch();
		clear();
		TapTheFrog2.tracker.hits.clear();
		// Of these four names, only BuyRemoveAds_1 and BuyClock go through the billing helper:
		// each makes a tracker hit and gets Android_ID, Imei, OrderId and Sku added to any given
		// params; Buy and BuyClocks reach Flurry unchanged.
		j.logFlurryEvent("BuyRemoveAds_1");
		j.logFlurryEventParam("BuyClock", "n", "5");
		j.logFlurryEvent("Buy");
		j.logFlurryEventParam("BuyClocks", "n", "5");
		assertEquals(List.of("BuyRemoveAds_1", "BuyClock"),
				TapTheFrog2.tracker.hits.stream().map(h -> h.get("category")).toList());
		List<Event> ev = FlurryAgent.events;
		assertEquals(Set.of("Android_ID", "Imei", "OrderId", "Sku"), ev.get(0).params().keySet());
		assertEquals(Set.of("n", "Android_ID", "Imei", "OrderId", "Sku"), ev.get(1).params().keySet());
		assertEquals(List.of(new Event("Buy", null, false), new Event("BuyClocks", Map.of("n", "5"), false)), ev.subList(2, 4));
	}

	@Test
	public void privacyDashboardIsAnsweredAndNativeCrashIsLogged() {
		TapTheFrog2Activity a = launch().get();
		clear();
		j.showFlurryPrivacyDashboard();
		// The request carries the activity, and a log line under FlurryPrivacyDashboard containing
		// "successfully" shows it was answered.
		assertSame(a, FlurryAgent.dashboardRequests.get(0).context);
		assertTrue(ShadowLog.getLogsForTag("FlurryPrivacyDashboard").stream().anyMatch(l -> l.msg.contains("successfully")));
		j.nativeCrashed();
		assertEquals(List.of(new Event("nativeCrashed", null, false)), FlurryAgent.events);
	}

	@Test
	public void firedReminderPostsTheNotification() {
		launch();
		// Launch schedules the reminder; firing its saved intent posts the notification.
		var alarm = shadowOf(am).getNextScheduledAlarm();
		new AlarmService().onReceive(ctx, shadowOf(alarm.operation).getSavedIntent());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("TTF2", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(ctx.getString(R.string.InvireMessage), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.ic_notify, n.getSmallIcon().getResId());
		// Record 2 reads 1 after this notification, and a next alarm is scheduled.
		assertEquals(1, SQLHelper.readRecord(2, ctx));
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
	}

	@Test
	public void receiverNotifiesOnlyWithATimeWhileInactive() {
		// Without a time extra nothing is posted, but an alarm is still scheduled.
		TapTheFrog2Activity.activityActive = false;
		new AlarmService().onReceive(ctx, new Intent(ctx, AlarmService.class));
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		TapTheFrog2Activity.activityActive = true;
		// Active with a time: no notification and record 2 stays 0; the static is reset before the
		// asserts so a failure cannot leave it true.
		new AlarmService().onReceive(ctx, new Intent(ctx, AlarmService.class).putExtra("time", 1000L));
		TapTheFrog2Activity.activityActive = false;
		assertEquals(List.of(), shadowOf(nm).getAllNotifications());
		assertEquals(0, SQLHelper.readRecord(2, ctx));
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
	}

	@Test
	public void remindersComeTwoSevenAndSeventeenDaysAfterTheFirstStartInDaytime() {
		TimeZone tz = TimeZone.getDefault();
		// Daytime hours are checked in UTC; the default zone is restored in finally.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			// Integer division floors to today's 00:00 UTC; noon is 43200 s later.
			long midnight = System.currentTimeMillis() / 1000 / DAY * DAY, noon = midnight + DAY / 2;
			// First start a day ago at noon gives tomorrow noon, two days after it; three days ago
			// gives seven days after; ten days ago gives seventeen days after.
			assertEquals(noon + DAY, next(noon - DAY));
			assertEquals(noon + 4 * DAY, next(noon - 3 * DAY));
			assertEquals(noon + 7 * DAY, next(noon - 10 * DAY));
			// Cleared first so no earlier alarm remains; twenty days after the first start no
			// reminder is left.
			AlarmService.cancelAlarm(ctx);
			assertEquals(0, next(noon - 20 * DAY));
			// first start yesterday at h:00 UTC: reminder tomorrow at h:00, 12 h later outside 10:00..21:59
			for (int h : new int[] {9, 10, 21, 22}) {
				long first = midnight - DAY + h * 3600;
				// For h=9: yesterday 09:00 plus two days is tomorrow 09:00, before 10:00, so
				// 21:00; h=22 moves to 10:00 the next day; h=10 and h=21 stay.
				assertEquals(first + 2 * DAY + (h < 10 || h >= 22 ? DAY / 2 : 0), next(first));
			}
		} finally {
			TimeZone.setDefault(tz);
		}
	}

	long next(long firstStart) {
		// Record 1 holds the first start time; each call must leave at most one alarm.
		SQLHelper.addOrUpdateRecord(1, (int) firstStart, ctx);
		AlarmService.setNextAlarm(ctx);
		var alarms = shadowOf(am).getScheduledAlarms();
		assertTrue(alarms.size() <= 1);
		return alarms.isEmpty() ? 0 : alarms.get(0).getTriggerAtMs() / 1000;
	}

	@Test
	public void sqlRecordsAreAddedOnceThenUpdated() {
		// Updating a missing id changes 0 rows and creates nothing; reading it gives 0.
		// addOrUpdateRecord inserts and then overwrites.
		assertEquals(0, SQLHelper.updateRecord(5, 3, ctx));
		assertEquals(0, SQLHelper.readRecord(5, ctx));
		SQLHelper.addOrUpdateRecord(5, 7, ctx);
		assertEquals(7, SQLHelper.readRecord(5, ctx));
		SQLHelper.addOrUpdateRecord(5, 9, ctx);
		assertEquals(9, SQLHelper.readRecord(5, ctx));
		SQLHelper.addRecord(6, 3, ctx);
		assertEquals(1, SQLHelper.updateRecord(6, 4, ctx));
		assertEquals(4, SQLHelper.readRecord(6, ctx));
	}

	@Test
	public void shareOpensTheUrlWithTheEncodedText() {
		TapTheFrog2Activity a = launch().get();
		// The * is replaced by the percent-encoded text, spaces as %20 and & as %26; without a *
		// the text is appended.
		j.openShareUrl("http://s/?t=*", "hi there & you");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://s/?t=hi%20there%20%26%20you", i.getDataString());
		j.openShareUrl("http://s/?t=", "a");
		assertEquals("http://s/?t=a", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void smallAnswersOfJ() {
		launch();
		// Days since the epoch, bounded before and after so a midnight crossing still passes.
		long before = System.currentTimeMillis() / 86400000L;
		int day = j.getDayNumber();
		assertTrue(day >= before && day <= System.currentTimeMillis() / 86400000L);
		assertEquals("1.9.2", j.getVersionString());
		assertEquals("211", j.getVersionCode());
		// Answers -1 for index 3.
		assertEquals(-1, j.getGetJarPrice(3));
	}
}
