package net.zennetro.maio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import net.zennetro.picosweet.Host;
import net.zennetro.picosweet.core.R;
import net.zennetro.picosweet.deco.DecoActivity;
import net.zennetro.picosweet.deco.DecoScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BulkFreetryButtonTest {

    // The button works out its look when it is drawn.
    static BulkFreetryButton drawn(DecoActivity activity) {
        BulkFreetryButton button = (BulkFreetryButton) activity.findViewById(R.id.btn_freetry_sheet);
        button.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        return button;
    }

    // Taps the first sticker of the sheet; true when it was added to the canvas.
    static boolean added(DecoActivity activity) {
        int layers = DecoScreen.layers(activity);
        ShadowToast.reset();
        DecoScreen.thumb(activity, 0).performClick();
        if (DecoScreen.layers(activity) > layers) {
            activity.findViewById(R.id.deco_footer_sticker).performClick();
            return true;
        }
        assertEquals(activity.getString(R.string.this_is_paid_item), ShadowToast.getTextOfLatestToast());
        return false;
    }

    @Test
    public void freeTryOpensTheTrialSheetForItsPeriod() throws Exception {
        Host.installUnpaidBilling();
        DecoActivity activity = DecoScreen.openIndex();
        DecoScreen.tapSheet(activity, "trial");

        BulkFreetryButton button = drawn(activity);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(1f, button.getAlpha(), 0f);
        assertFalse(added(activity));

        // OK: no video in stock; the click is recorded a second later
        button.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.bulk_freetry_dialog_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MaioHelper.canShow());
        assertFalse(added(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0.5f, drawn(activity).getAlpha(), 0f);
        assertTrue(added(activity));

        // the logger reads the wall clock (System.currentTimeMillis), which the host's looper clock
        // does not move: the period is let pass by moving the recorded click back by it
        FreeTryClickLogger logger = new FreeTryClickLogger(activity, FreeTryClickLogger.BULK_FREETRY_ID);
        long period = Long.parseLong(activity.getString(R.string.freetry_unlock_seconds)) * 1000;
        logger.write(logger.getAdId(), logger.getLastClicked() - period + 60000);
        assertTrue(added(activity));
        logger.write(logger.getAdId(), logger.getLastClicked() - 60000);
        assertFalse(added(activity));
        assertEquals(1f, drawn(activity).getAlpha(), 0f);
    }
}
