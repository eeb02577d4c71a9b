package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Flurry analytics (not served here): records the events, ended timed events, open
 * sessions and privacy dashboard requests; the dashboard answers its callback, success while a
 * session is open.
 */
public final class FlurryAgent {
	public record Event(String name, Map<String, String> params, boolean timed) {}

	public static final List<Event> events = new ArrayList<>();
	public static final List<String> endedEvents = new ArrayList<>();
	public static final List<Context> sessions = new ArrayList<>();
	public static final List<FlurryPrivacySession.Request> dashboardRequests = new ArrayList<>();

	public static void logEvent(String name) { events.add(new Event(name, null, false)); }

	public static void logEvent(String name, boolean timed) { events.add(new Event(name, null, timed)); }

	public static void logEvent(String name, Map<String, String> params) { events.add(new Event(name, params, false)); }

	public static void endTimedEvent(String name) { endedEvents.add(name); }

	public static void onStartSession(Context context) { sessions.add(context); }

	public static void onEndSession(Context context) { sessions.remove(context); }

	public static void openPrivacyDashboard(FlurryPrivacySession.Request request) {
		dashboardRequests.add(request);
		if (sessions.isEmpty()) request.callback.failure(); else request.callback.success();
	}
}
