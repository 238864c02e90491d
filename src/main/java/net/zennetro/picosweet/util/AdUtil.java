package net.zennetro.picosweet.util;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Fills an ad slot: the slot shows the AdMob view, the web view stays hidden.
 */
public class AdUtil {
	static final String TAG = "AdUtil";

	public static void init(Activity i_activity, View i_layout, WebView i_webView, AdView i_adView, String i_placement) {
		Log.v(TAG, "init placement=" + i_placement);
		if (i_layout != null) {
			i_layout.setVisibility(View.VISIBLE);
		}
		if (i_webView != null) {
			i_webView.setVisibility(View.GONE);
		}
		if (i_adView != null) {
			i_adView.setVisibility(View.VISIBLE);
			i_adView.loadAd(new AdRequest.Builder().build());
		}
	}
}
