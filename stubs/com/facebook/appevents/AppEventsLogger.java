// Stand-in for the Facebook SDK class com.facebook.appevents.AppEventsLogger (not shipped;
// analytics). activateApp and deactivateApp do nothing.
package com.facebook.appevents;

import android.content.Context;

public final class AppEventsLogger {
	private AppEventsLogger() {}

	public static void activateApp(Context context) {}

	public static void deactivateApp(Context context) {}
}
