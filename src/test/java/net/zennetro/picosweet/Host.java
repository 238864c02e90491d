package net.zennetro.picosweet;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.View;

import com.android.vending.billing.BillingServiceStandIn;

import net.zennetro.picosweet.helper.DevicesHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the launcher example and the tests: the device's Play billing service and
 * pictures of the screens.
 */
public final class Host {
    private Host() {}

    /** Registers a billing service's binder as the device's Play billing service. */
    public static void installBilling(IBinder binder) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), binder);
    }

    public static void installUnpaidBilling() {
        installBilling(new BillingServiceStandIn().onBind(new Intent()));
    }

    /**
     * The phone of a test. A phone starts the app in a new process, but statics live on between
     * the tests of one sandbox: the display size read by MyApplication and FileProvider's roots
     * (the data folder of an earlier test) are made anew. Its gallery is that of a phone with
     * legacy storage, as the manifest asks for: it takes an entry with a file path (_data), which
     * Robolectric's media provider refuses, as scoped storage does.
     */
    public static void freshPhone() {
        ReflectionHelpers.setStaticField(DevicesHelper.class, "mInstance", null);
        DevicesHelper.createInstance(RuntimeEnvironment.getApplication());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
    }

    /** Draws a view as the display does after an invalidate (MainEditView places its handle while drawing). */
    public static void frame(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Draws the activity's window, and a dialog showing over it, into target/screens/NAME.png. */
    public static File snapshot(Activity activity, String name) throws Exception {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        Bitmap bm = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        draw(activity.getWindow().getDecorView(), canvas, dm, View.MeasureSpec.EXACTLY);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            canvas.drawColor(0x80000000);
            draw(dialog.getWindow().getDecorView(), canvas, dm, View.MeasureSpec.AT_MOST);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void draw(View root, Canvas canvas, DisplayMetrics dm, int mode) {
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, mode));
        int top = (dm.heightPixels - root.getMeasuredHeight()) / 2;
        root.layout(0, top, dm.widthPixels, top + root.getMeasuredHeight());
        canvas.save();
        canvas.translate(0, top);
        root.draw(canvas);
        canvas.restore();
    }
}
