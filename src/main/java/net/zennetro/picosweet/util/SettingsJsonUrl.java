/*
 * Builds the settings download URL by formatting a time with a SimpleDateFormat pattern and
 * putting the result in place of every __DATETIME__ token in a URL template. Both setters ignore
 * null or empty input, so each must get a real value before buildUrl runs.
 */
package net.zennetro.picosweet.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsJsonUrl {

    static final String TAG = "SettingsJsonUrl";

    String mUrlFormat;
    String mDateFormat;

    public void setUrl(String i_urlFormat) {
        if ( i_urlFormat != null && ! i_urlFormat.isEmpty() ) {
            mUrlFormat = i_urlFormat;
        }
    }

    public void setDateFormat(String i_dateFormat) {
        if ( i_dateFormat != null && ! i_dateFormat.isEmpty() ) {
            mDateFormat = i_dateFormat;
        }
    }

    public String buildUrl() {
        return buildUrl(System.currentTimeMillis());
    }

    /**
     * The formatter uses the device's default time zone and locale, and String.replace substitutes
     * every occurrence of the token.
     */
    public String buildUrl(long i_currentTimeMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat(mDateFormat);
        String s = sdf.format(new Date(i_currentTimeMillis));
        String url = mUrlFormat.replace("__DATETIME__", s);
        Log.v(TAG, "buildUrl=" + url);
        return url;
    }

    /**
     * Formats the current time, so two calls a moment apart can return different strings.
     */
    @Override
    public String toString() {
        return buildUrl();
    }
}
