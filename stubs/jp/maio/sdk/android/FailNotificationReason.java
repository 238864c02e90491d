// Stand-in for the maio video-ad SDK enum jp.maio.sdk.android.FailNotificationReason (not shipped;
// an ad service). The one reason the stand-in reports: there is no ad in stock.
package jp.maio.sdk.android;

public enum FailNotificationReason {
	AD_STOCK_OUT
}
