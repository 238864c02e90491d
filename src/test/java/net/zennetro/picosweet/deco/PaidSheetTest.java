/*
 * Robolectric tests of the premium sticker sheet in the deco editor under two billing setups: the
 * unpaid billing from Host.installUnpaidBilling and a PaidBillingService instance. Each test opens
 * the editor index through DecoScreen, taps the "premium" sheet, and then checks the buy widget,
 * toasts, canvas layer counts and the "StickerUnlockInfo" preference as buying and restoring
 * proceed. In the paid test, the answer from the purchase screen is taken from the service's
 * completePurchase() and passed by hand to onActivityResult with BillingHelper.RC_REQUEST.
 */
package net.zennetro.picosweet.deco;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import net.zennetro.picosweet.Host;
import net.zennetro.picosweet.core.R;
import net.zennetro.picosweet.iab.util.PaidBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaidSheetTest {
    /**
     * Preference key for the premium sheet's unlock flag, following the pattern
     * "net.zennetro.picosweet.item." plus the sheet name that UnlockSheetTest also reads.
     */
    static final String SKU = "net.zennetro.picosweet.item.premium";

    /**
     * Reads the dialog text through its Robolectric shadow; getMessage gives a CharSequence, so
     * toString makes it comparable with getString.
     */
    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Returns true only when the flag is stored in the private "StickerUnlockInfo" preferences; if
     * the key is absent it returns the default, false.
     */
    static boolean unlockInfo(Activity activity) {
        return activity.getSharedPreferences("StickerUnlockInfo", Context.MODE_PRIVATE).getBoolean(SKU, false);
    }

    @Test
    public void unpaidStandIn_sheetStaysLocked() throws Exception {
        Host.installUnpaidBilling();
        DecoActivity activity = DecoScreen.openIndex();
        DecoScreen.tapSheet(activity, "premium");

        // the buy widget shows with the plain label: the stand-in gives no details
        assertEquals(View.VISIBLE, activity.findViewById(R.id.deco_stk_header_widget_buy).getVisibility());
        Button buy = (Button) activity.findViewById(R.id.widget_buy_buy_button);
        assertEquals(activity.getString(R.string.deco_sticker_buy), buy.getText().toString());
        // Layer count before the locked thumb is tapped; if the count is unchanged afterwards, no
        // sticker was added.
        int layers = DecoScreen.layers(activity);
        DecoScreen.thumb(activity, 0).performClick();
        assertEquals(activity.getString(R.string.this_is_paid_item), ShadowToast.getTextOfLatestToast());
        assertEquals(layers, DecoScreen.layers(activity));

        // buy: the purchase is not completed
        buy.performClick();
        DecoScreen.settle();
        // The failure dialog is read only after settle, so the billing answer has had time to
        // arrive.
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.BILLINGHELPER_CANCELED_OR_FAILED), message(failed));
        // A null intent sender request means the purchase screen was never launched.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.deco_stk_header_widget_buy).getVisibility());
        assertFalse(unlockInfo(activity));

        // restore finds nothing owned: no message, the wait screen goes, the sheet stays locked
        activity.findViewById(R.id.widget_buy_restore_button).performClick();
        DecoScreen.settle();
        // assertSame rather than equality: restore raises no new dialog, so the latest dialog is
        // still the failure one.
        assertSame(failed, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, activity.findViewById(R.id.main_wait_screen).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.deco_stk_header_widget_buy).getVisibility());
        // Clearing the toasts makes the next check see a toast from this tap and not the earlier
        // one.
        ShadowToast.reset();
        DecoScreen.thumb(activity, 0).performClick();
        assertEquals(activity.getString(R.string.this_is_paid_item), ShadowToast.getTextOfLatestToast());
        assertEquals(layers, DecoScreen.layers(activity));
    }

    @Test
    public void paidTestService_purchaseUnlocksTheSheet() throws Exception {
        PaidBillingService service = new PaidBillingService();
        Host.installBilling(service);
        DecoActivity activity = DecoScreen.openIndex();
        DecoScreen.tapSheet(activity, "premium");
        Button buy = (Button) activity.findViewById(R.id.widget_buy_buy_button);
        // Once details are available, the label uses the price format; "JPY 120" is the price that
        // PaidBillingService.details puts into every SKU.
        assertEquals(String.format(activity.getString(R.string.deco_sticker_buy_price), "JPY 120"), buy.getText().toString());

        // buy: the Play purchase screen is started, and its answer is fed back
        buy.performClick();
        // The request code shows that the tap launched the purchase screen through an intent
        // sender.
        assertEquals(BillingHelper.RC_REQUEST, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // completePurchase marks the pending SKU as owned, so later purchase queries and buy
        // requests to the service report it as owned.
        activity.onActivityResult(BillingHelper.RC_REQUEST, Activity.RESULT_OK, service.completePurchase());
        DecoScreen.settle();
        assertTrue(unlockInfo(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.deco_stk_header_widget_buy).getVisibility());
        int layers = DecoScreen.layers(activity);
        DecoScreen.thumb(activity, 0).performClick();
        // Unlocked: the same thumb tap now adds exactly one layer.
        assertEquals(layers + 1, DecoScreen.layers(activity));

        // seven taps on the sample bring the widget back; buying again: "already owned"
        activity.findViewById(R.id.deco_footer_sticker).performClick();
        for (int i = 0; i < 7; i++) {
            activity.findViewById(R.id.deco_stk_tab_purchase_sample).performClick();
        }
        // The Button reference from before is reused; because the service now owns the SKU,
        // getBuyIntent answers with the already-owned code.
        buy.performClick();
        DecoScreen.settle();
        assertEquals(activity.getString(R.string.BILLINGHELPER_ITEM_ALREADY_OWNED),
                message(ShadowAlertDialog.getLatestAlertDialog()));
        // The already-owned answer still leaves the widget hidden, so the sheet is treated as
        // bought.
        assertEquals(View.GONE, activity.findViewById(R.id.deco_stk_header_widget_buy).getVisibility());
    }
}
