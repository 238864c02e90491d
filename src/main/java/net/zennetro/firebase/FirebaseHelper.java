/*
 * Starts Firebase, then syncs the device's FCM topic subscriptions with the flags built by
 * TopicsBuilder. Each topic mapped to true is subscribed and each mapped to false is unsubscribed.
 * init must run before buildTopics because that reads the package name from the stored static
 * context. Any exception during init is caught and printed, so startup carries on.
 */
package net.zennetro.firebase;

import android.content.Context;
import android.os.Build;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Map;

import net.zennetro.picosweet.util.ApplicationVars;
import net.zennetro.picosweet.util.Log;

public class FirebaseHelper {
	static final String TAG = "FirebaseHelper";
	private static Context mContext;

	public static void init(Context context) {
		mContext = context;

        try {
            // Firebase must be initialized before the topic calls and the token lookup below.
            FirebaseApp.initializeApp(mContext);
            // サーバと同期
            sendTopic();
            Log.i(TAG, "token=" + getToken());
        } catch (Exception e){
            e.printStackTrace();
        }

	}

	public static String getToken() {
		String token = FirebaseInstanceId.getInstance().getToken();
		return token;
	}

	public static void sendTopic() {
		Map<String, Boolean> topics = buildTopics();
		sendTopic(topics);
	}


	/**
	 * サーバと同期するトピックの値を作って返す
	 */
	public static Map<String, Boolean> buildTopics() {
		// TopicsBuilder(Params) reads only isDeveloper, so the other fields set here do not change
		// the resulting map.
		TopicsBuilder.Params params = new TopicsBuilder.Params();
		params.isDeveloper = ApplicationVars.isDeveloper();
		// mContext is set only by init; calling this first throws NullPointerException.
		params.packageName = mContext.getPackageName();
		params.modelName = Build.MODEL;
		params.showNotification = showNotification();

		return buildTopics(params);

	}

	/**
	 * サーバと同期するトピックの値を作って返す
	 */
	public static Map<String, Boolean> buildTopics(TopicsBuilder.Params params) {
		TopicsBuilder tb = new TopicsBuilder(params);
		Map<String, Boolean> mapTopics = tb.build();
		Log.i(TAG, "buildTopics " + mapTopics.toString());

		return mapTopics;
	}

	/**
	 * プッシュ通知を受け付けるかの判定
	 */
	static boolean showNotification() {
		// 全員プッシュ通知表示する
		boolean showNotification = true;

		Log.i(TAG, "showNotification=" + showNotification);
		return showNotification;
	}

	/**
	 * フラグからTOPICを送信する
	 */
	public static void sendTopic(Map<String, Boolean> topics) {
		// send topic
		for(String topic: topics.keySet()) {
			// Both true and false entries are sent, so disabled topics are actively unsubscribed.
			Boolean on = topics.get(topic);
			sendTopic(topic, on);
		}

	}

	/**
	 * フラグからTOPICを送信する
	 *
	 * @param topic TOPIC名
	 * @param on true=ON false=OFF
	 */
	public static void sendTopic(String topic, Boolean on) {
		// on is unboxed here, so a null value throws NullPointerException.
		if (on) {
			FirebaseMessaging.getInstance().subscribeToTopic(topic);
		} else {
			FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
		}

	}


}
