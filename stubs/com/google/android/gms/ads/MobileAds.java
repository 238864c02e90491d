// Stand-in for the AdMob class com.google.android.gms.ads.MobileAds (not shipped; an ad service).
// initialize does nothing: the stand-in AdView needs no set-up.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
	private MobileAds() {}

	public static void initialize(Context context, String applicationCode) {}
}
