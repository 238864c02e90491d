// Stand-in for the AdMob class com.google.android.gms.ads.AdRequest (not shipped; an ad service).
// Only what the app calls: new AdRequest.Builder().build(). The request carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
