/*
 * Checks SettingsJsonUrl.buildUrl: each __DATETIME__ in the URL becomes the given time in the set
 * date format, and setting null or empty values keeps the earlier URL and format.
 */
package net.zennetro.picosweet.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SettingsJsonUrlTest {
    /**
     * GregorianCalendar months are zero-based, so 0 is the first month; with yyyyMMddHH the minute
     * argument 4 never shows up in the output.
     */
    static final long TIME = new GregorianCalendar(2024, 0, 2, 3, 4).getTimeInMillis();

    @Test
    public void replacesEveryDatetimeWithTheFormattedTime() {
        SettingsJsonUrl url = new SettingsJsonUrl();
        url.setUrl("http://127.0.0.1/s.json?t=__DATETIME__&u=__DATETIME__");
        url.setDateFormat("yyyyMMddHH");

        // Both placeholders are replaced, not just the first.
        assertEquals("http://127.0.0.1/s.json?t=2024010203&u=2024010203", url.buildUrl(TIME));
    }

    @Test
    public void nullOrEmptyValuesKeepThePreviousOnes() {
        SettingsJsonUrl url = new SettingsJsonUrl();
        url.setUrl("http://127.0.0.1/s.json?t=__DATETIME__");
        url.setDateFormat("yyyy");
        // a pico: link without a settings parameter gives null
        url.setUrl(null);
        // Empty strings are ignored like nulls, for the URL here and for the format below.
        url.setUrl("");
        url.setDateFormat(null);
        url.setDateFormat("");

        // The first URL and the "yyyy" format survive, so only the four-digit year is inserted.
        assertEquals("http://127.0.0.1/s.json?t=2024", url.buildUrl(TIME));
    }
}
