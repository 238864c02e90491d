/*
 * Loads a page into WebViewActivity through its url extra, then calls the WebView's client
 * directly to see how each kind of link is routed. A false return from shouldOverrideUrlLoading
 * keeps the page in the view. A true return means the activity handled the link, and the test
 * reads the intent it started. The intent: link is checked twice: before and after its package is
 * installed on the shadow package manager.
 */
package net.zennetro.picosweet.app;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.zennetro.picosweet.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void webPagesStayInTheViewAndOtherLinksGoToApps() {
        String page = "http://news.example/pico/?v=2024-01-01-10";
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", page)).setup().get();
        WebView wv = (WebView) activity.findViewById(R.id.webView1);
        assertEquals(page, shadowOf(wv).getLastLoadedUrl());
        WebViewClient client = shadowOf(wv).getWebViewClient();

        // http(s) links load in the view
        assertFalse(client.shouldOverrideUrlLoading(wv, "https://apps.example/pico/detail"));
        // A link kept in the view must start no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // an intent: link opens the store page while its app is missing, the app once installed
        String link = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end";
        assertTrue(client.shouldOverrideUrlLoading(wv, link));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // While the package is missing, the package= field of the intent: link becomes the id in
        // the store query.
        assertEquals(Uri.parse("market://details?id=com.example.scanner"), store.getData());

        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.scanner";
        // applicationInfo carries the same package name as the PackageInfo it belongs to.
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        shadowOf(activity.getPackageManager()).installPackage(app);
        assertTrue(client.shouldOverrideUrlLoading(wv, link));
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, scan.getAction());
        assertEquals(Uri.parse("zxing://scan/"), scan.getData());
        assertEquals("com.example.scanner", scan.getPackage());

        // any other scheme is handed to the system
        assertTrue(client.shouldOverrideUrlLoading(wv, "mailto:contact@site.example"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        // mailto goes out as a plain view intent with the link unchanged.
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals(Uri.parse("mailto:contact@site.example"), mail.getData());
    }
}
