package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/** Stand-in for Google Analytics' EasyTracker: logs each call under tag "Analytics". */
public class EasyTracker {
	private static final EasyTracker INSTANCE = new EasyTracker();

	public static EasyTracker getInstance(Context context) {
		return INSTANCE;
	}

	public void activityStart(Activity activity) {
		// Only logs, whereas EasyTracker sends hits to Analytics.
		Log.i("Analytics", "activityStart " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.i("Analytics", "activityStop " + activity.getClass().getSimpleName());
	}
}
