// Stand-in for the maio video-ad SDK listener jp.maio.sdk.android.MaioAdsListener (not shipped; an
// ad service). The callbacks the app overrides; empty by default.
package jp.maio.sdk.android;

public class MaioAdsListener {
	public void onInitialized() {}

	public void onChangedCanShow(String zoneEid, boolean newValue) {}

	public void onOpenAd(String zoneEid) {}

	public void onStartedAd(String zoneEid) {}

	public void onFinishedAd(int playtime, boolean skipped, int duration, String zoneEid) {}

	public void onClosedAd(String zoneEid) {}

	public void onClickedAd(String zoneEid) {}

	public void onFailed(FailNotificationReason reason, String zoneEid) {}
}
