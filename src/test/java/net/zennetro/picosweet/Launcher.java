package net.zennetro.picosweet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import net.zennetro.picosweet.app.SplashActivity;
import net.zennetro.picosweet.util.ApplicationConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host as the launcher would (or with a pico: link given as
 * -Dlaunch.uri=...), lets the splash time pass, follows each started activity and writes a PNG of
 * each screen to target/screens/. Run by name: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        Host.installUnpaidBilling();
        String uri = System.getProperty("launch.uri", "");
        Intent intent = uri.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        Activity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        for (int n = 1; activity != null && n <= 10; n++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ApplicationConfig.SPLASH_TIME_OUT));
            System.out.println("screen " + n + ": " + activity.getClass().getName()
                    + " -> " + Host.snapshot(activity, n + "-" + activity.getClass().getSimpleName()));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }
}
