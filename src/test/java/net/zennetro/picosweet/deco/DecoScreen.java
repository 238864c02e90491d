package net.zennetro.picosweet.deco;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import net.zennetro.picosweet.core.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Test steps on the editor screen: open it, tap a sheet of the sticker index, find its thumbs. */
public final class DecoScreen {
    private DecoScreen() {}

    /** The editor as the home screen's sticker button opens it (MainActivity: no picture, ITEM=stamp/index). */
    public static DecoActivity openIndex() throws InterruptedException {
        return open(new Intent(RuntimeEnvironment.getApplication(), DecoActivity.class)
                .putExtra("PICTURE_URI", "").putExtra("DECO_STRING", "").putExtra("ITEM", "stamp/index"));
    }

    public static DecoActivity open(Intent intent) throws InterruptedException {
        DecoActivity activity = Robolectric.buildActivity(DecoActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper until the billing worker (IabHelper's thread) has answered. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                busy |= t.getName().equals("IabHelper") && t.isAlive();
            }
            if (!busy) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("billing did not answer");
    }

    /** Taps the sheet's tile on the sticker index. */
    public static void tapSheet(DecoActivity activity, String sheetId) {
        activity.findViewById(R.id.deco_sticker_index).findViewWithTag(sheetId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The n-th sticker thumb of a sheet in the purchase layout (rows of four). */
    public static View thumb(DecoActivity activity, int n) {
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.deco_stk_add_layout);
        return ((ViewGroup) rows.getChildAt(n / 4)).getChildAt(n % 4);
    }

    /** Layers on the canvas (photo and stickers). */
    public static int layers(DecoActivity activity) {
        return activity.getDecoFragment().mMainEditView.mImages.size();
    }
}
