/*
 * Checks InfoActivity's info screen: the version label, the outside links, the optional
 * confirmation before leaving the app, the share buttons and the back button. Every click goes
 * through tap, so each assertion reads the one intent that click started. Share targets are faked
 * with installApp, which registers activities and intent filters on the shadow package manager
 * before the share buttons are tapped.
 */
package net.zennetro.picosweet.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import net.zennetro.picosweet.InfoActivity;
import net.zennetro.picosweet.core.R;
import net.zennetro.picosweet.util.ApplicationConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest {

    /** Installs an app whose activity PKG/.Share takes the given action and type. */
    static void installApp(Activity activity, String pkg, String action, String type) {
        // The activity name is the package plus .Share, so installApp(info, "com.facebook.katana",
        // ...) registers com.facebook.katana.Share.
        ComponentName share = new ComponentName(pkg, pkg + ".Share");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents passed to startActivity count as carrying CATEGORY_DEFAULT, so a filter
        // without it would not match them.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType(type);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // A bad MIME type means broken test setup, so the checked exception becomes an
            // assertion failure and callers need no throws clause.
            throw new AssertionError(e);
        }
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(share, filter);
    }

    static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Work a click posts to the main looper runs here, before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the click started nothing; each call takes its intent off the queue, so a
        // later tap never sees an earlier one.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void infoScreenShowsVersionSendsEachEntryAndGoesBack() throws Exception {
        Activity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        String version = info.getPackageManager().getPackageInfo(info.getPackageName(), 0).versionName;
        assertEquals("Version " + version, ((TextView) info.findViewById(R.id.info_ver_num)).getText().toString());

        Intent web = tap(info, R.id.info_website_url);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The website view keeps its URL string in its tag, and the view intent must carry exactly
        // that Uri.
        assertEquals(Uri.parse((String) info.findViewById(R.id.info_website_url).getTag()), web.getData());
        Intent dev = tap(info, R.id.info_dev_url_button);
        assertEquals(Intent.ACTION_VIEW, dev.getAction());
        assertEquals("http", dev.getData().getScheme());
        Intent mail = tap(info, R.id.info_ad_mail_button);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // A static flag, so it is put back in finally; otherwise later tests in the same process
        // would still be asked to confirm.
        ApplicationConfig.confirm_before_outside = true;
        try {
            // With the flag on, the click only shows the dialog; the positive button then opens
            // the same page as before.
            assertNull(tap(info, R.id.info_website_url));
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(info.getString(R.string.top_dialog_external_web_message), shadowOf(ask).getMessage().toString());
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(web.getData(), shadowOf(info).getNextStartedActivity().getData());
        } finally {
            ApplicationConfig.confirm_before_outside = false;
        }

        // share the app: the store page while Facebook is missing, then the apps with the info texts
        assertEquals(View.VISIBLE, info.findViewById(R.id.info_share_layout).getVisibility());
        // With no Facebook app registered yet, the button opens the install URL from
        // ApplicationConfig.
        assertEquals(Uri.parse(ApplicationConfig.social_facebook_install_url),
                tap(info, R.id.info_share_layout_facebook).getData());
        installApp(info, "com.facebook.katana", Intent.ACTION_SEND, "text/plain");
        installApp(info, "com.twitter.android", Intent.ACTION_SEND, "image/*");
        // Once the package is registered, the same button targets it directly and carries the
        // Facebook text in EXTRA_TEXT.
        Intent facebook = tap(info, R.id.info_share_layout_facebook);
        assertEquals("com.facebook.katana", facebook.getComponent().getPackageName());
        assertEquals(info.getString(R.string.info_share_facebook_text), facebook.getStringExtra(Intent.EXTRA_TEXT));
        Intent twitter = tap(info, R.id.info_share_layout_twitter);
        assertEquals("com.twitter.android", twitter.getComponent().getPackageName());
        assertEquals(info.getString(R.string.info_share_twitter_text), twitter.getStringExtra(Intent.EXTRA_TEXT));
        Intent line = tap(info, R.id.info_share_layout_line);
        assertEquals(Intent.ACTION_VIEW, line.getAction());
        assertEquals("line://msg/text/" + info.getString(R.string.info_share_line_text), line.getData().toString());

        assertFalse(info.isFinishing());
        info.findViewById(R.id.info_back).performClick();
        assertTrue(info.isFinishing());
    }
}
