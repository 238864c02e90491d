/*
 * Robolectric test, under the Japanese locale qualifier, that the review, share and web sheets
 * unlock after their dialog is accepted. unlock() opens a sheet, confirms the dialog or picks a
 * list item, captures the intent started, and then advances the main looper clock to show the
 * sheet stays locked until 5 s have passed and opens after that. added() is the probe: it taps the
 * sheet's first sticker and compares layer counts. The unlock is stored in "StickerUnlockInfo"
 * under the sheet's item key, and a second editor shows that the unlock persists.
 */
package net.zennetro.picosweet.deco;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import net.zennetro.picosweet.Host;
import net.zennetro.picosweet.core.R;
import net.zennetro.picosweet.util.ApplicationConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class UnlockSheetTest {

    // Taps the sheet's first sticker; true when it was added to the canvas.
    static boolean added(DecoActivity activity) {
        int layers = DecoScreen.layers(activity);
        activity.findViewById(R.id.deco_stk_tab_free01).performClick();
        // A larger layer count is the only sign of success; a locked sheet leaves the count
        // unchanged.
        if (DecoScreen.layers(activity) > layers) {
            activity.findViewById(R.id.deco_footer_sticker).performClick();
            return true;
        }
        return false;
    }

    // Opens the sheet, agrees in the unlock dialog; returns the intent sent, and checks the unlock 5 s later.
    static Intent unlock(DecoActivity activity, String sheet, int buttonId, int choice) {
        DecoScreen.tapSheet(activity, sheet);
        View button = activity.findViewById(buttonId);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertFalse(added(activity));

        button.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A negative choice means accept with the positive button; otherwise the list item at that
        // index is picked (index 3 for the share sheet, whose intent is a mail intent).
        if (choice < 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            shadowOf(dialog).clickOnItem(choice);
        }
        // Idle runs only tasks that are already due, so the started intent is recorded while the
        // delayed unlock is not yet due.
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertFalse(added(activity));

        // 4900 ms is just short of the delay, so the sheet is still locked; the extra 100 ms
        // reaches 5000 ms, when the button hides and the probe succeeds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(added(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, button.getVisibility());
        assertTrue(added(activity));
        assertTrue(activity.getSharedPreferences("StickerUnlockInfo", Context.MODE_PRIVATE)
                .getBoolean("net.zennetro.picosweet.item." + sheet, false));
        return sent;
    }

    @Test
    public void reviewShareAndWebVisitUnlockTheirSheets() throws Exception {
        Host.installUnpaidBilling();
        DecoActivity activity = DecoScreen.openIndex();

        // -1 selects the positive button; the intent returned is what the review dialog started.
        Intent review = unlock(activity, "review", R.id.deco_stk_unlock_review_button, -1);
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertEquals(ApplicationConfig.unlock_review_url, review.getDataString());

        Intent mail = unlock(activity, "share", R.id.deco_stk_unlock_share_button, 3);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(activity.getString(R.string.unlock_share_email_text), mail.getStringExtra(Intent.EXTRA_TEXT));

        Intent web = unlock(activity, "web", R.id.deco_stk_unlock_webpage_button, -1);
        assertEquals(activity.getString(R.string.unlock_webpage_url_w1), web.getDataString());

        // unlocked for good: a new editor shows the sheets open
        DecoActivity again = DecoScreen.openIndex();
        // For each sheet, all three unlock buttons must be gone, not only the sheet's own.
        for (String sheet : new String[] {"review", "share", "web"}) {
            DecoScreen.tapSheet(again, sheet);
            assertEquals(View.GONE, again.findViewById(R.id.deco_stk_unlock_review_button).getVisibility());
            assertEquals(View.GONE, again.findViewById(R.id.deco_stk_unlock_share_button).getVisibility());
            assertEquals(View.GONE, again.findViewById(R.id.deco_stk_unlock_webpage_button).getVisibility());
            assertTrue(added(again));
        }
    }
}
