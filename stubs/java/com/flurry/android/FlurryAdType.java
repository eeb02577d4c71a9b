package com.flurry.android;

/** Stand-in for Flurry's ad types (not served here). */
public enum FlurryAdType { WEB_BANNER, WEB_TAKEOVER, VIDEO_TAKEOVER }
