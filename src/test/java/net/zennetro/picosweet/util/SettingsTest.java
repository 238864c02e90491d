/*
 * Runs Settings against a local com.sun HttpServer that serves byte bodies from mBodies by path,
 * answers 404 for unknown paths and counts requests per path. setUp serves a 4×3 red PNG at
 * /bg.png, points a SettingsJsonUrl at /settings.json and registers a listener that counts onReady
 * and onError. serveSettings writes a settings JSON whose promo and unlock windows are set
 * relative to now, so each test chooses when the promo ends. promoJack_download is waited for by
 * polling the main looper, while tests calling _promoJack_download check their results after a
 * single idle with no wait.
 */
package net.zennetro.picosweet.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings against a settings JSON and a promo image served on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * One hour in milliseconds, used to open and close the time windows.
     */
    static final long HOUR = 3600000;
    // three bytes a character, so the reads of the body split characters
    static final String JA = new String(new char[6000]).replace("\0", "\u3042");

    HttpServer mServer;
    String mBase;
    /**
     * Concurrent maps because the server's handler thread reads bodies and bumps counters while
     * the test thread writes and reads them.
     */
    final Map<String, byte[]> mBodies = new ConcurrentHashMap<>();
    final Map<String, AtomicInteger> mHits = new ConcurrentHashMap<>();
    Settings mSettings;
    /**
     * Incremented by the listener and read only after the main looper has been idled.
     */
    int mReady, mError;

    @Before
    public void setUp() throws Exception {
        // as on a device, a missing image file decodes to null
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Port 0 lets the system pick a free port; mBase is then built from the port actually
        // bound.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Every request is counted, including those that get a 404.
            mHits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            byte[] body = mBodies.get(path);
            // A length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();

        // The promo image: a 4×3 bitmap filled red and encoded as PNG, so the test can check the
        // decoded size later.
        Bitmap bm = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xffff0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, png);
        mBodies.put("/bg.png", png.toByteArray());

        SettingsJsonUrl url = new SettingsJsonUrl();
        // The server matches only the path, so the formatted time in the query never changes which
        // body is served.
        url.setUrl(mBase + "/settings.json?t=__DATETIME__");
        url.setDateFormat("yyyyMMddHH");
        mSettings = new Settings(RuntimeEnvironment.getApplication());
        mSettings.setUrl(url);
        mSettings.setPromoJackListener(new Settings.PromoJackListener() {
            @Override
            public void onReady() {
                mReady++;
            }

            @Override
            public void onError() {
                mError++;
            }
        });
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    /**
     * Promo starts an hour ago and ends at promoEnd; the "index" page has one image "bg"; title
     * has a default, a "de" and a "ja" value; unlock window w1 spans now, while w2 has no start
     * and ended an hour ago.
     */
    void serveSettings(long promoEnd) {
        long now = System.currentTimeMillis();
        String json = "{\"promo_jack\":{\"enabled\":true,\"start_date\":" + (now - HOUR)
                + ",\"end_date\":" + promoEnd + ",\"index\":{\"bg\":{\"src\":\"" + mBase + "/bg.png\"}}},"
                + "\"title\":\"Title\",\"title.de\":\"Titel\",\"title.ja\":\"" + JA + "\","
                + "\"unlock_webpage_enabled_w1\":true,\"unlock_webpage_start_date_w1\":" + (now - HOUR)
                + ",\"unlock_webpage_end_date_w1\":" + (now + HOUR) + ","
                + "\"unlock_webpage_enabled_w2\":true,\"unlock_webpage_end_date_w2\":" + (now - HOUR) + "}";
        // Encoded as UTF-8, so each character of JA takes three bytes: 6000 characters make 18,000
        // bytes.
        mBodies.put("/settings.json", json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Zero for a path that was never requested.
     */
    int hits(String path) {
        AtomicInteger n = mHits.get(path);
        return n == null ? 0 : n.get();
    }

    @Test
    public void downloadsSettingsAndPromoImageOnAThreadAndPostsReady() throws Exception {
        serveSettings(System.currentTimeMillis() + HOUR);

        // Polls up to 500 × 10 ms = 5 seconds, idling the main looper each time so the posted
        // onReady can run.
        mSettings.promoJack_download("index", new Handler(Looper.getMainLooper()));
        for (int i = 0; i < 500 && mReady == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, mReady);
        assertTrue(mSettings.promoJack_enabled());
        Bitmap bm = mSettings.getPromoJackBitmap("index", "bg");
        assertEquals(4, bm.getWidth());
        assertEquals(3, bm.getHeight());
        // The locale picks the title.<language> key; en_US finds no "title.en" and falls back to
        // plain "title".
        assertEquals("Titel", mSettings.getString("title", "", "de_DE"));
        assertEquals("Title", mSettings.getString("title", "", "en_US"));
        assertEquals(JA, mSettings.getString("title", "", "ja_JP"));
        // A key absent from the JSON gives back the supplied default.
        assertEquals("none", mSettings.getString("missing", "none", "en_US"));
        Settings.UnlockWebpage unlock = mSettings.getUnlockWebpage();
        assertTrue(unlock.enabled("w1"));
        // w2's end is an hour in the past, so it is off even though it is flagged enabled.
        assertFalse(unlock.enabled("w2"));
    }

    @Test
    public void downloadWithinAMinuteReusesSettingsAndCachedImage() {
        serveSettings(System.currentTimeMillis() + HOUR);

        // Two calls in a row: both report ready, yet the JSON and the image are each fetched only
        // once.
        mSettings._promoJack_download("index", new Handler(Looper.getMainLooper()));
        mSettings._promoJack_download("index", new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, mReady);
        assertEquals(1, hits("/settings.json"));
        assertEquals(1, hits("/bg.png"));
    }

    @Test
    public void promoPastItsEndFetchesNoImageAndCallsNoListener() {
        // The promo ended one millisecond before now.
        serveSettings(System.currentTimeMillis() - 1);

        mSettings._promoJack_download("index", new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(mSettings.promoJack_enabled());
        // Neither listener method runs, so callers get no signal at all for an expired promo.
        assertEquals(0, mReady + mError);
        assertEquals(0, hits("/bg.png"));
        assertNull(mSettings.getPromoJackBitmap("index", "bg"));
    }

    @Test
    public void malformedSettingsLeavePromoOff() {
        // Truncated JSON that can't be parsed.
        mBodies.put("/settings.json", "{\"promo_jack\":".getBytes());

        mSettings._promoJack_download("index", new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(mSettings.promoJack_enabled());
        assertEquals(0, mReady + mError);
    }
}
