// Stand-in for the maio video-ad SDK class jp.maio.sdk.android.MaioAds (not shipped; an ad service).
// No ads in stock: canShow() is false and show() reports the failure to the listener given to init.
package jp.maio.sdk.android;

import android.app.Activity;

public final class MaioAds {
	private static MaioAdsListener mListener;

	private MaioAds() {}

	public static void setAdTestMode(boolean testMode) {}

	public static void init(Activity activity, String mediaEid, MaioAdsListener listener) {
		mListener = listener;
	}

	public static boolean canShow() {
		return false;
	}

	public static void show() {
		if (mListener != null) {
			mListener.onFailed(FailNotificationReason.AD_STOCK_OUT, null);
		}
	}
}
