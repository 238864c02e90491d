// Stand-in for the Facebook SDK class com.facebook.FacebookSdk (not shipped; sign-in and analytics).
// sdkInitialize does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private FacebookSdk() {}

	public static void sdkInitialize(Context context) {}
}
