package net.zennetro.picosweet.view;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import net.zennetro.picosweet.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The unlocked sheet's banner: an image from a URL, kept in the cache folder. */
@RunWith(RobolectricTestRunner.class)
public class WebCacheImageViewTest {
    HttpServer mServer;
    final AtomicInteger mHits = new AtomicInteger();
    String mUrl;

    @Before
    public void setUp() throws Exception {
        Host.freshPhone();
        // as on a device, a broken image file decodes to null
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Bitmap bm = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xff3366cc);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] body = png.toByteArray();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            if (mHits.getAndIncrement() == 0) {
                // the first answer breaks off after a few bytes
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(body, 0, 20);
                exchange.getResponseBody().flush();
                throw new IOException("connection dropped");
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/banner.png";
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    /** A new banner for the URL, shown; waits for its download. */
    WebCacheImageView show(int expireSeconds) throws InterruptedException {
        WebCacheImageView v = new WebCacheImageView(RuntimeEnvironment.getApplication());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        v.setExpireSeconds(expireSeconds);
        v.setUri(mUrl);
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        v.show();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                t.join(5000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return v;
    }

    @Test
    public void brokenDownloadIsFetchedAgainAndAMonthLongCacheIsKept() throws Exception {
        assertNull(show(86400).getDrawable());
        assertEquals(1, mHits.get());

        // the next showing fetches it again instead of taking the broken file for a fresh one
        assertNotNull(show(86400).getDrawable());
        assertEquals(2, mHits.get());

        // kept for thirty days, the file just fetched is shown from the cache
        assertNotNull(show(30 * 86400).getDrawable());
        assertEquals(2, mHits.get());
    }
}
