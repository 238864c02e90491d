/*
 * Checks, under Robolectric with native graphics, that each ad slot on the home, info, share and
 * editor screens shows its AdView rather than its web view, and that the AdView really paints
 * pixels. everyAdSlotShowsAnAd walks the screens in order and passes each slot's three view ids to
 * assertAd. The editor is reached by clicking the home screen's item button and building
 * DecoActivity from the intent that click started, so home has to be built first.
 * Host.installUnpaidBilling runs before any activity is built.
 */
package net.zennetro.picosweet.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdView;

import net.zennetro.picosweet.Host;
import net.zennetro.picosweet.InfoActivity;
import net.zennetro.picosweet.MainActivity;
import net.zennetro.picosweet.core.R;
import net.zennetro.picosweet.deco.DecoActivity;
import net.zennetro.picosweet.deco.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdUtilTest {

    /** The slot is shown with the ad view in it, and the ad view draws a loaded ad. */
    static void assertAd(Activity activity, int slot, int webView, int adView) {
        // Only the slot's own visibility is checked here; the caller adds isShown for the first
        // slot of each screen.
        assertEquals(View.VISIBLE, activity.findViewById(slot).getVisibility());
        // The web view sharing the slot must be GONE, so the AdView is the one filling it.
        assertEquals(View.GONE, activity.findViewById(webView).getVisibility());
        AdView ad = (AdView) activity.findViewById(adView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // Measured and laid out by hand at exactly 100×20 so the ad draws into the bitmap whatever
        // the activity's own layout pass did.
        ad.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        ad.layout(0, 0, 100, 20);
        // A new ARGB_8888 bitmap starts all zero, so any nonzero pixel at (2,2) means the ad
        // painted there; the failure message names the slot by its resource entry name.
        Bitmap bm = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        ad.draw(new Canvas(bm));
        assertTrue("no ad drawn in " + activity.getResources().getResourceEntryName(slot), bm.getPixel(2, 2) != 0);
    }

    @Test
    public void everyAdSlotShowsAnAd() throws Exception {
        // The test only makes sense with ads switched on in ApplicationConfig, so it stops here
        // otherwise.
        assertTrue(ApplicationConfig.ad_enabled);
        Host.installUnpaidBilling();

        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // isShown needs the view and every ancestor visible and attached, which is stronger than
        // assertAd's check.
        assertTrue(home.findViewById(R.id.home_footer).isShown());
        assertAd(home, R.id.home_footer, R.id.home_footer_webview, R.id.home_footer_adView);

        Activity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertTrue(info.findViewById(R.id.info_footer).isShown());
        assertAd(info, R.id.info_footer, R.id.info_footer_webview, R.id.info_footer_adView);

        // ShareActivity is started with both extras present, each as an empty string.
        Activity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("DECO_STRING", "").putExtra("DECO_PICTURE_PATH", "")).setup().get();
        assertTrue(share.findViewById(R.id.share_center).isShown());
        assertAd(share, R.id.share_center, R.id.share_center_webview, R.id.share_center_adView);
        assertAd(share, R.id.share_footer, R.id.share_footer_webview, R.id.share_footer_adView);

        // the editor as the item button opens it: the sticker index with its footer on screen
        home.findViewById(R.id.btn_item).performClick();
        // getNextStartedActivity returns the intent the click started, so the editor opens with
        // exactly the extras the button puts in.
        Activity deco = Robolectric.buildActivity(DecoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Running the posted main-looper work lets the editor finish setting up its sticker index
        // before the footers are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(deco.findViewById(R.id.sticker_footer1).isShown());
        assertAd(deco, R.id.sticker_footer1, R.id.sticker_footer1_webview, R.id.sticker_footer1_adView);
        // The second sticker footer and the background footer are checked only through assertAd,
        // not with isShown.
        assertAd(deco, R.id.sticker_footer2, R.id.sticker_footer2_webview, R.id.sticker_footer2_adView);
        assertAd(deco, R.id.bg_footer, R.id.bg_footer_webview, R.id.bg_footer_adView);
    }
}
