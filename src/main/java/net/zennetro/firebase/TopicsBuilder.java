/*
 * Builds the map of FCM topic names to subscribe flags that FirebaseHelper syncs. The no-argument
 * constructor puts all five topics as false, so every map holds each key and a sync explicitly
 * unsubscribes the ones not enabled. The Params constructor then turns tester on only for
 * developer builds and googleplay always on. Setters overwrite single entries.
 */
package net.zennetro.firebase;

import java.util.HashMap;
import java.util.Map;

public class TopicsBuilder {

    public static class Params {
        /**
         * デバッグ版判定
         */
        public boolean isDeveloper = false;
        /**
         * app package name
         */
        public String packageName = "";
        /**
         * 端末のモデル名
         */
        public String modelName = "";

        /**
         * プッシュ通知表示設定
         */
        public boolean showNotification = false;

    }

    static final String TESTER = "tester";
    static final String GOOGLEPLAY = "googleplay";
    static final String APPPASS = "apppass";
    static final String SMARTPASS = "smartpass";
    static final String MIRAIE = "miraie";

	private Map<String, Boolean> mTopics = new HashMap<>();

    public TopicsBuilder() {
        setTester(false);
        setGoogleplay(false);
        setApppass(false);
        setSmartpass(false);
        setMiraie(false);
    }
    public TopicsBuilder(Params params) {
        // Runs the all-false defaults first, so the two puts below only override tester and
        // googleplay.
        this();
        setTester(params.isDeveloper);
        setGoogleplay(true);
    }

	/**
	 * TOPICを返す
	 * @return TOPICのMap
	 */
	public Map<String, Boolean> build() {
		// Returns the internal map itself, so later setter calls change a map already handed out.
		return mTopics;
	}

	/**
	 * テスター判定をセットする
	 */
    public void setTester(Boolean enable) {
		mTopics.put(TESTER, enable);
    }

	/**
	 * GooglePlayアプリ判定をセットする
	 */
	public void setGoogleplay(Boolean enable) {
		mTopics.put(GOOGLEPLAY, enable);
	}

	/**
	 * アプリ課金判定をセットする
	 */
	public void setApppass(Boolean enable) {
		mTopics.put(APPPASS, enable);
	}

	/**
	 * スマパス登録済みか判定
	 */
	public void setSmartpass(Boolean enable) {
		mTopics.put(SMARTPASS, enable);
	}

	/**
	 * ミライエ登録済みか判定
	 */
	public void setMiraie(Boolean enable) {
		mTopics.put(MIRAIE, enable);
	}

}
