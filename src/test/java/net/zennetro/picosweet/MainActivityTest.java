/*
 * Drives the home screen the way a user does. openLink starts the splash from a link and follows
 * it to MainActivity. pickFromAlbum answers the album button with a fixed crop URI and returns the
 * editor intent. answer plays the system permission dialog. The tests cover confirming a
 * decoration link, settings fetched from a local HTTP server, the web and info buttons, and the
 * permission flow of the camera button.
 */
package net.zennetro.picosweet;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import net.zennetro.picosweet.app.SplashActivity;
import net.zennetro.picosweet.app.WebViewActivity;
import net.zennetro.picosweet.core.R;
import net.zennetro.picosweet.deco.DecoActivity;
import net.zennetro.picosweet.util.ApplicationConfig;
import net.zennetro.picosweet.util.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Opens the link as the system does and returns the home screen the splash leads to. */
    static Activity openLink(String link) {
        // ACTION_VIEW with the link's URI is what the system delivers when a pico: link is opened.
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // Moving the main looper by the splash time lets the splash start its next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ApplicationConfig.SPLASH_TIME_OUT));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Taps the album button and answers with a cropped picture; returns the editor's intent. */
    static Intent pickFromAlbum(Activity home) {
        home.findViewById(R.id.btn_album).performClick();
        // The album button starts PictureUtilActivity for a result; its answer is given here
        // directly, so no picture is really picked.
        ShadowActivity.IntentForResult picture = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PictureUtilActivity.class.getName(), picture.intent.getComponent().getClassName());
        // The URI does not have to exist: only its string is checked on the editor intent.
        shadowOf(home).receiveResult(picture.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///cache/crop.jpg")));
        Intent deco = shadowOf(home).getNextStartedActivity();
        assertEquals(DecoActivity.class.getName(), deco.getComponent().getClassName());
        assertEquals("file:///cache/crop.jpg", deco.getStringExtra("PICTURE_URI"));
        return deco;
    }

    @Test
    public void picoLinkIsConfirmedThenCarriedToTheEditorWithTheNextPicture() {
        // A template link; the test only carries it through as a string, so its fields are not
        // checked here.
        String link = "pico://open/?tpl=1|a|;158:158;0;319:319;1:1;0,|bgFF0000";

        Activity home = openLink(link);
        // The home screen receives the link's source and string from the splash as extras.
        assertEquals("DECO_SHARE", home.getIntent().getStringExtra("DECO_SOURCE"));
        assertEquals(link, home.getIntent().getStringExtra("DECO_STRING"));
        // A template link asks first: the dialog title is the decoration-share one.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.top_dialog_decoshare_title), shadowOf(ask).getTitle().toString());
        // OK keeps the link, so the next picture opens the editor with this DECO_STRING.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(link, pickFromAlbum(home).getStringExtra("DECO_STRING"));

        // Cancel drops the decoration: the picture opens an empty editor
        home = openLink(link);
        // Cancel, on a new home screen opened with the same link.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty string, not a missing extra, is what the editor gets after Cancel.
        assertEquals("", pickFromAlbum(home).getStringExtra("DECO_STRING"));
    }

    @Test
    public void homeScreenReadsTheSettingsNamedByTheLinkAndWorksWithoutServer() throws Exception {
        // Counts requests per path; the server thread writes to it while the test thread reads it,
        // hence the concurrent map.
        Map<String, Integer> hits = new ConcurrentHashMap<>();
        // Port 0 lets the system choose a free port, which is read back into base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The promo's bg image points back at this server, so the test can see it being fetched.
        String json = "{\"greeting\":\"hello\",\"promo_jack\":{\"enabled\":true,\"start_date\":0,\"end_date\":0,"
                + "\"index\":{\"bg\":{\"src\":\"" + base + "/bg.png\"}}}}";
        server.createContext("/", exchange -> {
            hits.merge(exchange.getRequestURI().getPath(), 1, Integer::sum);
            // /settings.json gets the JSON; any other path gets a one-byte body.
            byte[] body = exchange.getRequestURI().getPath().equals("/settings.json") ? json.getBytes() : new byte[] {1};
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The settings URL is encoded because it is itself the value of a query parameter.
        String link = "pico://open/?settings=" + Uri.encode(base + "/settings.json");
        try {
            Activity home = openLink(link);
            // A settings link does not ask the user, unlike the template link above.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            // the settings arrive on a worker thread; the promo images are fetched after them
            for (int i = 0; i < 500 && !hits.containsKey("/bg.png"); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Each file is fetched exactly once.
            assertEquals(Integer.valueOf(1), hits.get("/settings.json"));
            assertEquals(Integer.valueOf(1), hits.get("/bg.png"));
            Settings settings = Settings.getInstance(home);
            assertEquals("hello", settings.getString("greeting", "", "en_US"));
            assertTrue(settings.promoJack_enabled());
        } finally {
            // The server is stopped even when an assertion fails, so the next part finds nothing
            // listening.
            server.stop(0);
        }

        // the same link with the server gone: the home screen opens and its buttons work
        Activity home = openLink(link);
        // The wait gives the failing fetch time to end before the looper is idled and the buttons
        // are used.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.btn_info).performClick();
        assertEquals(InfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The failed fetch must not close the home screen.
        assertFalse(home.isFinishing());
    }

    @Test
    public void homeButtonsOpenNewsRecommendAndInfo() {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clearNextStartedActivities(); // the permission request of the first resume
        // The pages get an hourly "?v=" stamp such as 2024-05-01-13. The test computes it the same
        // way and could differ if the hour turns during the test.
        String v = new SimpleDateFormat("yyyy-MM-dd-HH").format(System.currentTimeMillis());

        home.findViewById(R.id.btn_news).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(home.getString(R.string.news_url) + "?v=" + v, web.getStringExtra("url"));

        home.findViewById(R.id.btn_recommend).performClick();
        web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(home.getString(R.string.recommend_url) + "?v=" + v, web.getStringExtra("url"));

        home.findViewById(R.id.btn_info).performClick();
        assertEquals(InfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // confirm_before_outside is a shared static; the finally block sets it back to false so
        // later tests do not see it.
        ApplicationConfig.confirm_before_outside = true;
        try {
            home.findViewById(R.id.btn_news).performClick();
            // With the flag on, the tap only shows a dialog and starts nothing yet.
            assertNull(shadowOf(home).getNextStartedActivity());
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(home.getString(R.string.top_dialog_news_message), shadowOf(ask).getMessage().toString());
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // OK then starts the same news URL.
            assertEquals(home.getString(R.string.news_url) + "?v=" + v,
                    shadowOf(home).getNextStartedActivity().getStringExtra("url"));
        } finally {
            ApplicationConfig.confirm_before_outside = false;
        }
    }

    /** Answers a permission request as the system's dialog does. */
    static void answer(Activity activity, ShadowActivity.PermissionsRequest request, int[] results) {
        // The intent carries the names and results under the extras the system's permission dialog
        // uses.
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Delivers the answer through the request code of the activity's own permission request,
        // as the system would.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                request.requestCode, Activity.RESULT_OK, data);
    }

    @Test
    public void cameraAsksForItsPermissionAndGoesOnOnceGranted() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        // The order must match the request: storage first, then camera.
        String[] all = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        // the home screen asks on resume; after the answer it does not ask again within 10 s
        ShadowActivity.PermissionsRequest onResume = shadowOf(home).getLastRequestedPermission();
        assertEquals(MainActivity.PERMISSIONS_REQUEST_ONRESUME, onResume.requestCode);
        assertArrayEquals(all, onResume.requestedPermissions);
        answer(home, onResume, denied);
        controller.pause().resume();
        // The same request object means no new request was made on the second resume.
        assertSame(onResume, shadowOf(home).getLastRequestedPermission());
        shadowOf(home).clearNextStartedActivities();

        // camera denied: the tap brings up the permission request, and nothing else starts
        home.findViewById(R.id.btn_camera).performClick();
        ShadowActivity.PermissionsRequest onCamera = shadowOf(home).getLastRequestedPermission();
        assertEquals(MainActivity.PERMISSIONS_REQUEST_ONCLICKCAMERA, onCamera.requestCode);
        // The permission request is itself a started activity; the next assertion checks that
        // nothing else was started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(home).clearNextStartedActivities();

        // granted: the tap is replayed and the camera starts
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Only the camera is granted; storage stays denied, which is enough for the replayed tap
        // to start the camera.
        answer(home, onCamera, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(PictureUtilActivity.class.getName(), camera.getComponent().getClassName());
        // PICTURE_SOURCE_TYPE tells PictureUtilActivity to use the camera.
        assertEquals("CAMERA", camera.getStringExtra("PICTURE_SOURCE_TYPE"));
    }
}
