/*
 * Starts the launcher activity and checks the timed hand-off to the home screen. Nothing happens
 * before SPLASH_TIME_OUT, exactly one MainActivity start follows it, and a home screen built from
 * that very intent shows its six buttons.
 */
package net.zennetro.picosweet.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import net.zennetro.picosweet.MainActivity;
import net.zennetro.picosweet.core.R;
import net.zennetro.picosweet.util.ApplicationConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void startReachesHomeScreenOnceAfterSplashTime() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Idling 100 ms short of the timeout must leave no started activity; the next 200 ms carry
        // the clock 100 ms past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ApplicationConfig.SPLASH_TIME_OUT - 100));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The launcher path hands no DECO_STRING to the home screen.
        assertNull(next.getStringExtra("DECO_STRING"));
        assertTrue(splash.isFinishing());
        // Another full timeout starts nothing more, so the delayed hand-off fires only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ApplicationConfig.SPLASH_TIME_OUT));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Built from the captured intent, so the hand-off intent alone is enough to open home.
        Activity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        for (int id : new int[] {R.id.btn_camera, R.id.btn_album, R.id.btn_item, R.id.btn_news, R.id.btn_info, R.id.btn_recommend}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
    }
}
