/*
 * Robolectric tests of ShareActivity. Fake apps are registered in the shadow package manager, a
 * red 40x30 JPEG is written the way the editor saves pictures, and the share screen is opened on
 * it with DECO_STRING and DECO_PICTURE_PATH extras. Each share icon then gets a real touch tap,
 * and the intent it started is inspected. The first test covers installed apps and compares the
 * shared bytes through the content resolver. The second covers missing apps, LINE's install link,
 * and the home button, which asks for confirmation only when the deco string holds edits.
 */
package net.zennetro.picosweet.deco;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import net.zennetro.picosweet.MainActivity;
import net.zennetro.picosweet.Host;
import net.zennetro.picosweet.core.R;
import net.zennetro.picosweet.util.ApplicationConfig;
import net.zennetro.picosweet.util.FileFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareFragmentTest {
    /**
     * EDITED differs from UNEDITED in a second item (heart01) and a background id (bgFF0000); that
     * difference decides whether home asks first.
     */
    static final String EDITED = "pico://open/?tpl=1|a|;158:158;0;319:319;1:1;0,heart01;100:100;0;80:80;1:1;0,|bgFF0000";
    static final String UNEDITED = "pico://open/?tpl=1|a|;158:158;0;319:319;1:1;0,|";

    @Before
    public void setUp() {
        Host.freshPhone();
    }

    /** Installs an app whose activity PKG/.Main takes the given action with the given type or scheme. */
    static void installApp(String pkg, String action, String type, String scheme) throws Exception {
        // The activity is registered before the filter is attached, because the shadow package
        // manager adds filters only to an activity it knows.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(action);
        // The default category lets the filter match implicit starts, which the platform gives
        // CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A null type or scheme leaves that part out: the sharing apps declare a MIME type, the
        // browser an "http" scheme.
        if (type != null) {
            filter.addDataType(type);
        }
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Writes the saved picture as the editor does and opens the share screen on it. */
    static Activity openShare(String decoString, File picture) throws Exception {
        // 0xffff0000 is opaque red in ARGB; the 40 by 30 size is checked later on the image the
        // screen shows.
        Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xffff0000);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // JPEG at quality 90; the bytes written here are the expected payload of every stream
            // share.
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // setup() takes the activity through create, start and resume, so its views exist when the
        // test looks them up.
        return Robolectric.buildActivity(ShareActivity.class, new Intent()
                .putExtra("DECO_STRING", decoString)
                .putExtra("DECO_PICTURE_PATH", picture.getPath())).setup().get();
    }

    /** A finger tap on the view; returns what it started. */
    static Intent tap(Activity activity, int id) {
        View v = activity.findViewById(id);
        // A down and an up at the same point, 50 ms apart, form a tap that reaches touch listeners
        // as well as click listeners, which performClick would skip.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Idling runs handlers the tap posted; getNextStartedActivity gives null when nothing was
        // started, which the tests use to show a tap did nothing.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    static byte[] read(Activity activity, Uri uri) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until read returns -1 (or 0), appending each chunk, so the whole stream is
            // returned as one array.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void shareScreenShowsThePictureAndSendsItToEachApp() throws Exception {
        installApp("com.facebook.katana", Intent.ACTION_SEND, "image/*", null);
        installApp("com.twitter.android", Intent.ACTION_SEND, "image/*", null);
        installApp("com.instagram.android", Intent.ACTION_SEND, "image/*", null);
        File picture = new File(new FileFactory(RuntimeEnvironment.getApplication()).baseDir(), "deco.jpg");
        Activity share = openShare(EDITED, picture);
        // Read after openShare, so the expected bytes are exactly the file the share screen
        // serves.
        byte[] jpeg = Files.readAllBytes(picture.toPath());

        Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.share_saved_image)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
        assertEquals(share.getString(R.string.share_first_message), ShadowToast.getTextOfLatestToast());

        Intent mail = tap(share, R.id.share_social_icon_mail);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:"), mail.getData());
        // Mail gets the plain file URI as its stream, unlike the apps below, which read the file
        // through a content URI.
        assertEquals(Uri.fromFile(picture), mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // Each row pairs an icon id with the package the started intent must name as its explicit
        // target.
        for (Object[] app : new Object[][] {
                {R.id.share_social_icon_facebook, "com.facebook.katana"},
                {R.id.share_social_icon_twitter, "com.twitter.android"},
                {R.id.share_social_icon_instagram, "com.instagram.android"}}) {
            Intent sent = tap(share, (Integer) app[0]);
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(app[1], sent.getComponent().getPackageName());
            // the platform starts an explicit intent only where it matches the app's filter
            assertFalse(share.getPackageManager().queryIntentActivities(
                    new Intent(sent).setComponent(null).setPackage((String) app[1]), 0).isEmpty());
            // the app gets the saved file through the app's file provider
            assertArrayEquals(jpeg, read(share, (Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)));
        }

        Intent line = tap(share, R.id.share_social_icon_line);
        assertEquals(Uri.parse("line://msg/image/" + picture.getPath()), line.getData());

        Intent other = tap(share, R.id.share_social_icon_other);
        assertEquals(Intent.ACTION_SEND, other.getAction());
        assertEquals("image/*", other.getType());
        assertNull(other.getComponent());
        assertArrayEquals(jpeg, read(share, (Uri) other.getParcelableExtra(Intent.EXTRA_STREAM)));

        // back returns to the editor
        assertNull(tap(share, R.id.share_back_button));
        assertTrue(share.isFinishing());
    }

    @Test
    public void missingAppsLeadToStorePagesAndHomeAsksWhileEdited() throws Exception {
        // only a browser: starting an intent nothing resolves fails as on a device
        installApp("com.example.browser", Intent.ACTION_VIEW, null, "http");
        // With checkActivities(true), starting an intent that no activity resolves throws, so
        // every tap below has to start something resolvable or nothing at all.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        File picture = new File(new FileFactory(RuntimeEnvironment.getApplication()).baseDir(), "deco.jpg");
        Activity share = openShare(EDITED, picture);

        // Facebook, Twitter and Instagram are dimmed and take no tap
        assertFalse(share.findViewById(R.id.share_social_icon_facebook).isClickable());
        assertNull(tap(share, R.id.share_social_icon_facebook));
        assertFalse(share.findViewById(R.id.share_social_icon_twitter).isClickable());
        assertNull(tap(share, R.id.share_social_icon_twitter));
        assertFalse(share.findViewById(R.id.share_social_icon_instagram).isClickable());
        assertNull(tap(share, R.id.share_social_icon_instagram));
        // LINE stays tappable and, without its app, starts the install URL from ApplicationConfig.
        assertEquals(Uri.parse(ApplicationConfig.social_line_install_url),
                tap(share, R.id.share_social_icon_line).getData());

        // home while the decoration is edited: asks first, then returns to the home screen
        assertNull(tap(share, R.id.share_home_button));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(share.getString(R.string.share_dialog_message_home), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The mask checks that the CLEAR_TOP bit is set, whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // nothing edited: home at once
        share = openShare(UNEDITED, picture);
        // With UNEDITED no dialog comes up: the tap itself returns the intent for MainActivity.
        assertEquals(MainActivity.class.getName(), tap(share, R.id.share_home_button).getComponent().getClassName());
    }
}
