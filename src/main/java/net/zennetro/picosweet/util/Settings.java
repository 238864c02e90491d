/*
 * Keeps one settings object that downloads a JSON document from a URL built by SettingsJsonUrl,
 * treats it as fresh for one minute, and answers typed lookups from it with optional per-language
 * overrides. The nested PromoJack reads the document's "promo_jack" section to decide whether a
 * promotion is active. It also fetches that page's images into the cache directory under hashed
 * names and decodes them back as bitmaps. promoJack_download does the refresh and image fetch on a
 * new thread and reports back through the registered listener on the given Handler. UnlockWebpage
 * mixes these JSON lookups with app string resources, keyed by a webpage id suffix.
 */
package net.zennetro.picosweet.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;

public class Settings {

    static final String TAG = "Settings";

    /**
     * Shared instance created lazily by getInstance; the constructor is also public, so separate
     * instances with their own download state can exist alongside it.
     */
    static Settings mInstance = null;


    /**
     * Age in milliseconds (one minute) at or beyond which isExpires reports the downloaded JSON as
     * stale.
     */
    static final long EXPIRES_MILLIS = 60000;

    Context mContext = null;

    SettingsJsonUrl mUrl;

    /**
     * Epoch millis of the last fetch. 0 means never fetched, which isExpires treats as expired;
     * setUrl resets it to 0 so the next refresh fetches from the new URL.
     */
    long mLastDownloaded = 0;

    /**
     * Parsed root of the downloaded document, assigned only in download_json; the getString,
     * getBoolean and getLong lookups read it directly.
     */
    JSONObject mJson;

    String mContents = "";

    FileUtil mFileUtil = null;

    PromoJack mPromoJack = null;


    /**
     * Creation is not synchronized. The Context from the first call is kept for the life of the
     * instance, and contexts passed on later calls are ignored.
     */
    public static Settings getInstance(Context i_context) {
        if ( mInstance == null ) {
            mInstance = new Settings(i_context);
        }
        return mInstance;
    }

    public Settings(Context i_context) {
        mContext = i_context;
        mFileUtil = new FileUtil(mContext);
        mPromoJack = new PromoJack(mContext);
    }

    public void setUrl(SettingsJsonUrl i_url) {
        // A null URL is ignored and keeps the previous one along with its download timestamp.
        if ( i_url != null ) {
            mUrl = i_url;
            mLastDownloaded = 0;
        }
    }

    PromoJackListener mPromoJackListener;

    /**
     * Both callbacks run on the Handler given to promoJack_download. onReady means
     * PromoJack.download returned true, and onError means it returned false.
     */
    public interface PromoJackListener {
        public void onReady();
        public void onError();
    };

    public void setPromoJackListener(PromoJackListener listener) {
        mPromoJackListener = listener;
    }

    /**
     * Each call starts its own thread so the network work stays off the caller's thread; results
     * come back only as a Runnable posted to i_handler.
     */
    public void promoJack_download(String i_page_name, Handler i_handler) {
        final String tmp_name = i_page_name;
        final Handler tmp_handler = i_handler;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                _promoJack_download(tmp_name, tmp_handler);
            }
        };
        Thread th = new Thread(runnable);
        th.start();
    }

    /**
     * Refreshes the JSON only when expired, then checks the promotion window at the current time.
     * If the promotion is disabled nothing is posted, so the listener hears nothing. An exception
     * from the refresh is printed and also posts nothing.
     */
    void _promoJack_download(String i_page_name, Handler i_handler) {
        final String tmp_page_name = i_page_name;
        try {
            if ( isExpires() ) {
                download_json();
            }
            if ( mPromoJack.enabled() ) {
                // Computed on the worker thread and held in a final local so the posted Runnable
                // can read it on the handler's thread.
                final boolean f =  mPromoJack.download(tmp_page_name);
                i_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if ( f ) {
                            mPromoJackListener.onReady();
                        } else {
                            mPromoJackListener.onError();
                        }
                    }
                });
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    public Bitmap getPromoJackBitmap(String i_page_name, String i_img_name) {
        return mPromoJack.getBitmap(i_page_name, i_img_name);
    }

    /**
     * Example: last download at 1000 and now 61000 gives a difference of 60000, equal to
     * EXPIRES_MILLIS, so it is expired; at 60999 it is still fresh.
     */
    public boolean isExpires() {
        boolean f = false;
        if ( mLastDownloaded == 0 ) {
            f = true;
        }
        else if ( EXPIRES_MILLIS <= System.currentTimeMillis() - mLastDownloaded ) {
            f = true;
        }
        return f;
    }

    public boolean promoJack_enabled() {
        return mPromoJack.enabled();
    }

    public String promoJack_getEventNameImp(String i_page_name) {
        return mPromoJack.getEventNameImp(i_page_name);
    }

    /**
     * Sends a GET to the page's impression URL on a new thread and discards the response.
     * getImpUrl returns "" when the page or key is missing, and then no request is made.
     */
    public void promoJack_sendImp(String i_page_name) {
        final String imp_url = mPromoJack.getImpUrl(i_page_name);
        if ( imp_url != null && ! imp_url.isEmpty() ){
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        mFileUtil.http_get_contents(imp_url);
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
            };
            Thread th = new Thread(runnable);
            th.start();
        }
    }

    void setLastDownloaded() {
        setLastDownloaded(System.currentTimeMillis());
    }

    void setLastDownloaded(long i_millis) {
        mLastDownloaded = i_millis;
    }

    /**
     * The timestamp is set right after the fetch and before parsing, so a body that fails to parse
     * still counts as fresh for a minute while the exception goes to the caller. mJson is replaced
     * before the "promo_jack" section is read, so if that key is missing the new root stays but
     * PromoJack keeps its previous section.
     */
    void download_json() throws Exception {
        String url = mUrl.buildUrl();
        Log.v(TAG, "download_json url=" + url);
        mContents = mFileUtil.http_get_contents(url);
        Log.v(TAG, "download_json len=" + mContents.length());
        setLastDownloaded();
        mJson = new JSONObject(mContents);
        mPromoJack.init(mJson.getJSONObject("promo_jack"));
    }

    /**
     * Inner class so it can use the outer mFileUtil. Its mJson holds only the "promo_jack"
     * sub-object, separate from the outer root, and stays null until init is called.
     */
    class PromoJack {
        Context mContext;
        JSONObject mJson = null;

        PromoJack(Context i_context) {
            mContext = i_context;
        }

        void init(JSONObject i_json) {
            mJson = i_json;
        }

        boolean enabled() {
            return enabled(System.currentTimeMillis());
        }

        /**
         * Any lookup failure returns false, including an unset section or a missing key. A
         * start_date or end_date of 0 means no bound on that side; otherwise i_millis must lie
         * within start_date to end_date inclusive. Example: start 100, end 200 gives true for 100
         * and 200 and false for 99 and 201.
         */
        boolean enabled(long i_millis) {
            boolean enabled;
            long start_date, end_date;
            try {
                enabled = mJson.getBoolean("enabled");
                start_date = mJson.getLong("start_date");
                end_date = mJson.getLong("end_date");
                long now = System.currentTimeMillis();
                if ( ! enabled ) {
                    return false;
                }
                else if ( start_date == 0 ) {
                }
                else if ( start_date > i_millis ) {
                    return false;
                }
                if ( end_date == 0 ) {
                }
                else if ( i_millis > end_date ) {
                    return false;
                }
                return true;
            } catch ( Exception e ) {
                return false;
            }
        }

        /**
         * Only the page named "index" has a download plan; any other name returns false, which the
         * caller reports as onError. A true result does not mean every image arrived, because
         * download_image catches its own errors.
         */
        boolean download(String i_page_name) {
            boolean f = false;
            try {
                if ( i_page_name.equals("index") ) {
                    download_index();
                    f = true;
                }
            } catch ( Exception e ) {
            }
            return f;
        }

        /**
         * Fetches the fixed set of eight index images. getBitmap later finds each one only by this
         * same page and image name pair.
         */
        void download_index() {
            download_image(getImageUrl("index", "bg"));
            download_image(getImageUrl("index", "logo"));
            download_image(getImageUrl("index", "btn_news"));
            download_image(getImageUrl("index", "btn_camera"));
            download_image(getImageUrl("index", "btn_album"));
            download_image(getImageUrl("index", "btn_item"));
            download_image(getImageUrl("index", "btn_info"));
            download_image(getImageUrl("index", "btn_recommend"));
        }

        /**
         * Skips URLs that getImageUrl could not resolve. A file already at the hashed path is
         * reused and not fetched again, so changing an image means changing its src URL, which
         * maps to a new file.
         */
        void download_image(String i_url) {
            Log.v(TAG, "download_image url=" + i_url);
            if ( i_url == "" || i_url.isEmpty() ) {
                return;
            }
            try {
                String path = getSavePath(i_url);

                File file = new File(path);
                if ( ! file.exists() ) {
                    Log.v(TAG, "download_image path=" + path);
                    String contents = mFileUtil.http_get_contents_bin(i_url);
                    mFileUtil.file_put_contents(path, contents);
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }

        /**
         * Names the cache file by the MD5 hash of the URL bytes, so equal URLs always share one
         * path; this is what lets download_image and getBitmap agree on the file.
         */
        String getSavePath(String i_url) {
            String dirname = mContext.getCacheDir().getPath();
            String filename = StringUtil.md5hash(i_url.getBytes());
            String path = dirname + "/" + filename;
            return path;
        }

        /**
         * Reads the page's "eventname_imp" from the promo section and returns "" when the page or
         * key is absent or the section is unset.
         */
        String getEventNameImp(String i_page_name) {
            String eventname_imp = "";
            try {
                eventname_imp = mJson.getJSONObject(i_page_name).getString("eventname_imp");
            } catch ( Exception e ) {
            }
            return eventname_imp;
        }

        String getImpUrl(String i_page_name) {
            String imp_url = "";
            try {
                imp_url = mJson.getJSONObject(i_page_name).getString("imp_url");
            } catch ( Exception e ) {
            }
            return imp_url;
        }


        /**
         * Walks page, then image, then "src"; a miss at any level returns "".
         */
        String getImageUrl(String i_page_name, String i_img_name) {
            String img_url = "";
            try {
                img_url = mJson.getJSONObject(i_page_name).getJSONObject(i_img_name).getString("src");
            } catch ( Exception e ) {
            }
            return img_url;
        }

        /**
         * Maps the image back to its cached path and decodes it. BitmapFactory.decodeFile returns
         * null when the file is absent or not an image, and any other exception also yields null.
         */
        Bitmap getBitmap(String i_page_name, String i_img_name) {
            Bitmap bm = null;
            try {
                String url = getImageUrl(i_page_name, i_img_name);
                String path = getSavePath(url);
                bm = BitmapFactory.decodeFile(path);

            } catch ( Exception e ) {
            }
            return bm;
        }

    }

    public String getString(String i_key) {
        return getString(i_key, "");
    }

    /**
     * Locale.toString gives forms like en_US, so its first two characters are the language code
     * used for the override key.
     */
    public String getString(String i_key, String i_default) {
        String locale = Locale.getDefault().toString();
        return getString(i_key, i_default, locale);
    }

    /**
     * Two-step lookup: the plain key replaces the default if present, then the key with ".lang"
     * appended overrides it. Example: i_key "title" and locale "ja_JP" check "title" and then
     * "title.ja". A value that cannot be read as a string is printed and keeps the earlier result.
     * i_locale must have at least two characters for substring to succeed.
     */
    public String getString(String i_key, String i_default, String i_locale) {
        Log.v(TAG, "getString i_key=" + i_key);
        Log.v(TAG, "getString i_locale=" + i_locale);
        String value;
        value = i_default;
        if ( mJson.has(i_key) ) {
            try {
                value = mJson.getString(i_key);
                Log.v(TAG, "getString value=" + value);
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
        String lang = i_locale.substring(0, 2);
        Log.v(TAG, "getString lang=" + lang);
        String key = String.format("%s.%s", i_key, lang);
        Log.v(TAG, "getString key=" + key);
        if ( mJson.has(key) ) {
            try {
                value = mJson.getString(key);
                Log.v(TAG, "getString value=" + value);
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public boolean getBoolean(String i_key) {
        return getBoolean(i_key, false);
    }

    public boolean getBoolean(String i_key, boolean i_default) {
        String locale = Locale.getDefault().toString();
        return getBoolean(i_key, i_default, locale);
    }

    /**
     * Same two-step lookup as the String version. JSONObject.getBoolean also accepts the strings
     * "true" and "false"; any other value is printed and keeps the earlier result.
     */
    public boolean getBoolean(String i_key, boolean i_default, String i_locale) {
        Log.v(TAG, "getBoolean i_key=" + i_key);
        Log.v(TAG, "getBoolean i_locale=" + i_locale);
        boolean value;
        value = i_default;
        if ( mJson.has(i_key) ) {
            try {
                value = mJson.getBoolean(i_key);
                Log.v(TAG, "getBoolean value=" + value);
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
        String lang = i_locale.substring(0, 2);
        Log.v(TAG, "getBoolean lang=" + lang);
        String key = String.format("%s.%s", i_key, lang);
        Log.v(TAG, "getBoolean key=" + key);
        if ( mJson.has(key) ) {
            try {
                value = mJson.getBoolean(key);
                Log.v(TAG, "getBoolean value=" + value);
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public long getLong(String i_key) {
        return getLong(i_key, 0);
    }

    public long getLong(String i_key, long i_default) {
        String locale = Locale.getDefault().toString();
        return getLong(i_key, i_default, locale);
    }

    /**
     * Same two-step lookup. JSONObject.getLong also accepts numeric strings and truncates
     * fractional numbers, so 1.9 becomes 1.
     */
    public long getLong(String i_key, long i_default, String i_locale) {
        Log.v(TAG, "getLong i_key=" + i_key);
        Log.v(TAG, "getLong i_locale=" + i_locale);
        long value;
        value = i_default;
        if ( mJson.has(i_key) ) {
            try {
                value = mJson.getLong(i_key);
                Log.v(TAG, "getLong value=" + value);
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
        String lang = i_locale.substring(0, 2);
        Log.v(TAG, "getLong lang=" + lang);
        String key = String.format("%s.%s", i_key, lang);
        Log.v(TAG, "getLong key=" + key);
        if ( mJson.has(key) ) {
            try {
                value = mJson.getLong(key);
                Log.v(TAG, "getLong value=" + value);
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public UnlockWebpage getUnlockWebpage() {
        return new UnlockWebpage(this);
    }

    /**
     * Reads per-webpage settings whose keys are a base name, "_", and the webpage id. Strings come
     * only from app string resources. Longs and booleans come from the downloaded JSON when the
     * webpage is enabled there, and from resources otherwise.
     */
    public class UnlockWebpage {
        Context mContext;
        Settings mSettings;

        public UnlockWebpage(Settings i_settings) {
            mSettings = i_settings;
            mContext = mSettings.mContext;
        }

        /**
         * The key is looked up as a string resource name in the app's own package. getIdentifier
         * returns 0 when no such resource exists, which leaves "".
         */
        public String getString(String i_key, String i_webpage_id) {
            String key = makeKey(i_key, i_webpage_id);
            String value = "";
            try {
                int res_id = mContext.getResources().getIdentifier(key, "string", mContext.getPackageName());
                if ( res_id != 0 ) {
                    value = mContext.getResources().getString(res_id);
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            return value;
        }

        public long getLong(String i_key, String i_webpage_id) {
            return getLong(i_key, i_webpage_id, 0);
        }

        /**
         * Example: key "unlock_webpage_x" with id "a" reads "unlock_webpage_x_a". Resource text is
         * parsed with Integer.valueOf, so non-integer text throws; the exception is printed and
         * i_default is kept.
         */
        public long getLong(String i_key, String i_webpage_id, long i_default) {
            String key = makeKey(i_key, i_webpage_id);
            long value = i_default;
            try {
                if ( enabled(i_webpage_id) ) {
                    // This path does not pass i_default on: mSettings.getLong falls back to 0 when
                    // the key is absent from the JSON.
                    value = mSettings.getLong(key);
                } else {
                    int res_id = mContext.getResources().getIdentifier(key, "string", mContext.getPackageName());
                    if ( res_id != 0 ) {
                        String s = mContext.getResources().getString(res_id);
                        if ( ! s.isEmpty() ) {
                            value = Integer.valueOf(s);
                        }
                    }
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            return value;
        }


        public boolean getBoolean(String i_key, String i_webpage_id) {
            return getBoolean(i_key, i_webpage_id, false);
        }

        /**
         * Boolean.valueOf yields true only for "true", ignoring case, so any other non-empty
         * resource text gives false rather than i_default.
         */
        public boolean getBoolean(String i_key, String i_webpage_id, boolean i_default) {
            String key = makeKey(i_key, i_webpage_id);
            boolean value = i_default;
            try {
                if ( enabled(i_webpage_id) ) {
                    value = mSettings.getBoolean(key);
                } else {
                    int res_id = mContext.getResources().getIdentifier(key, "string", mContext.getPackageName());
                    if ( res_id != 0 ) {
                        String s = mContext.getResources().getString(res_id);
                        if ( ! s.isEmpty() ) {
                            value = Boolean.valueOf(s);
                        }
                    }
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            return value;
        }

        /**
         * Enabled only when the JSON flag is true and the current time lies within the optional
         * window, using the same zero-means-unbounded rule as PromoJack.enabled. Missing keys read
         * as false and 0, so a webpage absent from the JSON is disabled.
         */
        public boolean enabled(String i_webpage_id) {
            boolean enable = mSettings.getBoolean(makeKey("unlock_webpage_enabled", i_webpage_id), false);
            long start_date = mSettings.getLong(makeKey("unlock_webpage_start_date", i_webpage_id), 0);
            long end_date = mSettings.getLong(makeKey("unlock_webpage_end_date", i_webpage_id), 0);
            if ( ! enable ) {
                return false;
            }
            else if ( start_date == 0 ) {
            }
            else if ( System.currentTimeMillis() < start_date ) {
                return false;
            }
            if ( end_date == 0 ) {
            }
            else if ( end_date < System.currentTimeMillis() ) {
                return false;
            }
            return true;
        }

        public String title(String i_webpage_id) {
            return getString("unlock_webpage_title", i_webpage_id);
        }

        public String message(String i_webpage_id) {
            return getString("unlock_webpage_message", i_webpage_id);
        }

        public String url(String i_webpage_id) {
            return getString("unlock_webpage_url", i_webpage_id);
        }

        public String banner_url(String i_webpage_id) {
            return getString("unlock_webpage_banner_url", i_webpage_id);
        }

        /**
         * An empty id leaves the base key unchanged, so those keys act as settings that apply
         * without any webpage id.
         */
        String makeKey(String i_key, String i_webpage_id) {
            String key = i_key;
            if ( ! i_webpage_id.isEmpty() ) {
                key = String.format("%s_%s", i_key, i_webpage_id);
            }
            return key;
        }

    }


}
