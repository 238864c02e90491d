/*
 * Holds app-wide settings as public static fields that any class can read or reassign at run time,
 * with defaults set when the class loads; init only records a Context.
 */
package net.zennetro.picosweet.util;

import android.content.Context;

/**
 * The app's build settings.
 */
public class ApplicationConfig {
	static final String TAG = "ApplicationConfig";

	/**
	 * Set only by init and null until then; because the field is static, the stored Context lives
	 * as long as the class does.
	 */
	static Context mContext;

	public static boolean is_debug = false;
	public static boolean ad_enabled = true;
	public static boolean facebook_enabled = true;
	public static boolean home_recommend_enabled = true;
	public static boolean info_social_enabled = true;
	public static boolean social_tolot_enabled = false;
	public static boolean confirm_before_outside = false;
	public static String confirm_message_suffix = "";

	// Expansion file: the art ships in the assets
	public static boolean xapk_main_enabled = false;
	public static int xapk_main_fileversion = 1;
	public static long xapk_main_filesize = 0L;

	// Billing
	public static boolean isMonthlyPay = false;
	public static String googleplay_publickey = "";

	/**
	 * Mutable despite its constant-style name; a reassignment changes the value that every later
	 * reader sees.
	 */
	public static int STICKER_LIMIT = 30;
	public static long SPLASH_TIME_OUT = 2000;
	public static String CIPHER_KEY = "heartcamera";
	public static String flurry_api_key = "flurry-key-example";

	public static String unlock_review_url = "http://store.example/review";
	public static String SETTINGS_ANDROID_JSON_URL_FORMAT = "http://settings.example/pico/settings.json?t=__DATETIME__";
	public static String SETTINGS_ANDROID_JSON_URL_DATEFORMAT = "yyyyMMddHH";

	public static String social_facebook_install_url = "http://store.example/details?id=com.facebook.katana";
	public static String social_instagram_install_url = "http://store.example/details?id=com.instagram.android";
	public static String social_twitter_install_url = "http://store.example/details?id=com.twitter.android";
	public static String social_line_install_url = "http://store.example/details?id=line";

	/**
	 * Call this before anything reads mContext; a later call replaces the stored Context.
	 */
	public static void init(Context context) {
		mContext = context;
	}
}
