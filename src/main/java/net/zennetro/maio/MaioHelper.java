/*
 * Wraps the maio video-ad SDK behind static calls. init reads the maio_enabled string resource;
 * only when it parses as true are the media and zone ids loaded and the SDK initialized in
 * non-test mode. canShow and show both return early while disabled, so callers can use them
 * unconditionally. The listener only logs SDK callbacks and keeps the latest can-show value
 * reported for any zone, which canShow logs beside the SDK's own answer.
 */
package net.zennetro.maio;

import android.app.Activity;
import android.media.AudioManager;
import android.util.Log;

import jp.maio.sdk.android.FailNotificationReason;
import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsListener;

import net.zennetro.picosweet.core.R;

public class MaioHelper {
	static final String TAG = "MaioHelper";
	private static String MEDIA_EID;
	private static String ZONE_EID1;
	private static boolean mIsEnabled = false;
	private static boolean mCanShow = false;

	/**
	 * MaioAdsListener
	 */
	private static MaioAdsListener mMaioAdsListener = new MaioAdsListener() {
		@Override
		public void onInitialized() {
			log("App 正常 コールバック", "SDKの準備ができました");
		}

		@Override
		public void onChangedCanShow(String zoneEid, boolean newValue) {
			// Any zone's notification overwrites this single flag.
			mCanShow = newValue;
			log("App 正常 コールバック", "zoneEidの表示可能かの通知");
		}

		@Override
		public void onOpenAd(String zoneEid) {
			log("App 正常 コールバック", "広告が表示されました");
		}

		@Override
		public void onStartedAd(String zoneEid) {
			log("App 正常 コールバック", "広告の再生が開始されました");
		}

		@Override
		public void onFinishedAd(int playtime, boolean skipped, int duration,
								 String zoneEid) {
			log("App 正常 コールバック", "広告の再生が終了しました" + " skipped " + skipped + " duration " + duration);
		}

		@Override
		public void onClosedAd(String zoneEid) {
			log("App 正常 コールバック", "広告が閉じられました");
		}

		@Override
		public void onClickedAd(String zoneEid) {
			log("App 正常 コールバック", "広告クリックされました");
		}

		@Override
		public void onFailed(FailNotificationReason reason, String zoneEid) {
			log("App エラー コールバック", reason.toString());
		}
	};

	public static void init(Activity activity) {
		//SDKの初期化を行います
		log("init", "#1");
		boolean isEnabled = investigateIsEnabled(activity);
		setIsEnabled(isEnabled);
		// A disabled setting leaves the ids null and the SDK uninitialized.
		if (isEnabled()) {
			MEDIA_EID = activity.getString(R.string.maio_media_eid);
			ZONE_EID1 = activity.getString(R.string.maio_zone_eid1);

			MaioAds.setAdTestMode(false);
			MaioAds.init(activity, MEDIA_EID, mMaioAdsListener);
			log("init", "#2");
		}
	}

	/**
	 * Maio有効判定を保存する
	 * @param isEnabled Maio有効フラグ
	 */
	private static void setIsEnabled(boolean isEnabled) {
		mIsEnabled = isEnabled;
	}

	/**
	 * Maio有効判定
	 * @return Maio有効フラグ
	 */
	private static boolean isEnabled() {
		boolean isEnabled = mIsEnabled;
		return isEnabled;
	}

	/**
	 * リソースの設定値から有効無効を判定する
	 *
	 * @return true=有効、false=無効
	 */
	private static boolean investigateIsEnabled(Activity activity) {
		String strEnabled = activity.getString(R.string.maio_enabled);
		// Boolean.parseBoolean gives true only for "true" in any letter case; anything else,
		// including an empty string, disables maio.
		boolean isEnabled = Boolean.parseBoolean(strEnabled);
		return isEnabled;
	}

	public static boolean canShow() {
		if (!isEnabled()) {
			return false;
		}

		// The returned value comes from the SDK, not from mCanShow, which is only logged for
		// comparison.
		boolean result = MaioAds.canShow();
		log("canShow", mCanShow + "," + result);
		return result;
	}

	public static void show() {
		log("show", "");
		if (!isEnabled()) {
			return;
		}

		MaioAds.show();
	}

	/**
	 * 音楽とシステムの音量を手動でミュートする
	 *
	 * @param activity activity
	 */
	static void setAudioMute(Activity activity) {
		AudioManager am = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
		// Flags 0 set the volume to zero without showing the system volume UI.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);
	}


	private static void log(String tag, String message) {
		Log.i(TAG, tag + ":" + message);
	}

}
