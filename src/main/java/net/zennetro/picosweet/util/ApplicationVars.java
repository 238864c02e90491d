/*
 * Holds process-wide static values: the context from init, the settings JSON URL and the monthly
 * pass state. init must run before isDeveloper, which builds its path from that context.
 */
package net.zennetro.picosweet.util;

import android.content.Context;

import java.io.File;

/**
 * Values the app sets while it runs.
 */
public class ApplicationVars {
	static final String TAG = "ApplicationVars";

	static Context mContext;
	static SettingsJsonUrl mSettingsJsonUrl;

	/** 0: no monthly pass, 1: valid pass, 2: licence error */
	public static int mMonthlyPay = 0;

	public static void init(Context context) {
		mContext = context;
	}

	/**
	 * True only when developer.txt exists in FileFactory's base folder; the disk is checked again
	 * on every call.
	 */
	public static boolean isDeveloper() {
		String developer_fname = new FileFactory(mContext).baseDir() + "/developer.txt";
		boolean f = new File(developer_fname).exists();
		Log.v(TAG, String.format("isDeveloper:path=%s exists=%b", developer_fname, f));
		return f;
	}

	public static void setSettingsJsonUrl(SettingsJsonUrl i_url) {
		mSettingsJsonUrl = i_url;
	}

	public static SettingsJsonUrl getSettingsJsonUrl() {
		return mSettingsJsonUrl;
	}
}
