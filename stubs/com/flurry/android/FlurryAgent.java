// Stand-in for the Flurry analytics SDK class com.flurry.android.FlurryAgent (not shipped; an
// analytics service). Only the members the app calls; events are written to android.util.Log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {}

	/** The stand-in has no log of its own to tune; events are always logged. */
	public static void setLogLevel(int level) {}

	public static void setLogEnabled(boolean enabled) {}

	public static void init(Context context, String apiKey) {
		Log.i(TAG, "init");
	}

	public static void onStartSession(Context context) {
		Log.i(TAG, "onStartSession: " + context.getClass().getName());
	}

	public static void logEvent(String eventName) {
		Log.i(TAG, "logEvent: " + eventName);
	}

	public static void logEvent(String eventName, Map<String, String> parameters) {
		Log.i(TAG, "logEvent: " + eventName + " " + parameters);
	}
}
