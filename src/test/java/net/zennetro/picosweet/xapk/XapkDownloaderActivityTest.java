/*
 * Checks the expansion-file download prompts. With xapk_main_enabled forced on and no file
 * present, the home panel and the sticker index and sheet buttons open XapkDownloaderActivity,
 * which shows a text ending "not licensed"; once a file of the configured size is in place, the
 * home panel turns INVISIBLE. setUp saves the flag and the current Xapk singleton, clears the
 * private static mInstance by reflection and calls createInstance after turning the flag on.
 * tearDown puts both back so other tests see the original flag and singleton.
 */
package net.zennetro.picosweet.xapk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.zennetro.picosweet.MainActivity;
import net.zennetro.picosweet.core.R;
import net.zennetro.picosweet.deco.DecoActivity;
import net.zennetro.picosweet.deco.DecoScreen;
import net.zennetro.picosweet.util.ApplicationConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Native graphics: a picture file that is not there decodes to nothing, as on a device.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XapkDownloaderActivityTest {
    boolean mEnabled;
    Xapk mXapk;

    /**
     * Writes Xapk's private static mInstance through reflection; null clears it.
     */
    static void setInstance(Xapk xapk) throws Exception {
        Field f = Xapk.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, xapk);
    }

    // MyApplication made the Xapk at start with the expansion file off: start again with it on.
    @Before
    public void setUp() throws Exception {
        mEnabled = ApplicationConfig.xapk_main_enabled;
        mXapk = Xapk.getInstance();
        ApplicationConfig.xapk_main_enabled = true;
        // The flag is already on when the field is cleared and createInstance runs.
        setInstance(null);
        Xapk.createInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        ApplicationConfig.xapk_main_enabled = mEnabled;
        setInstance(mXapk);
    }

    // Starts the downloader as asked and gives its answer.
    static String download(Activity from) {
        // Takes the most recent intent started from the activity and checks that it targets the
        // downloader before building it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(XapkDownloaderActivity.class.getName(), next.getComponent().getClassName());
        Activity downloader = Robolectric.buildActivity(XapkDownloaderActivity.class, next).setup().get();
        // The downloader must stay open instead of finishing straight away.
        assertFalse(downloader.isFinishing());
        // The answer is the text of the first child of the downloader's content view, which is
        // cast to TextView.
        return ((TextView) ((ViewGroup) downloader.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void missingFileIsOfferedAndRefused_presentFileHidesThePanel() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View panel = home.findViewById(R.id.top_xapk_download_panel);
        // The panel is VISIBLE because no expansion file exists yet.
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.findViewById(R.id.xapk_download_button).performClick();
        assertTrue(download(home).endsWith("not licensed"));

        // a sheet whose art is only in the expansion file: index and sheet offer the download
        DecoActivity deco = DecoScreen.openIndex();
        // The "basic" sheet's sample now names a picture that is not there, which under native
        // graphics decodes to nothing.
        deco.getStickerBox3().getSheet("basic").mSample = "xapk-only.png";
        deco.findViewById(R.id.deco_footer_sticker).performClick();
        deco.findViewById(R.id.deco_footer_sticker).performClick();
        // Runs posted work so the index has refreshed before its download button is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, deco.findViewById(R.id.deco_stk_index_xapk).getVisibility());
        DecoScreen.tapSheet(deco, "pastel");
        // "pastel" keeps its own art, so its sheet offers no download.
        assertEquals(View.GONE, deco.findViewById(R.id.deco_stk_sheet_xapk).getVisibility());
        DecoScreen.tapSheet(deco, "basic");
        View sheetButton = deco.findViewById(R.id.deco_stk_sheet_xapk);
        assertEquals(View.VISIBLE, sheetButton.getVisibility());
        sheetButton.findViewById(R.id.xapk_download_button).performClick();
        assertTrue(download(deco).endsWith("not licensed"));

        // the file in place, of the configured size
        File obb = new File(Xapk.getInstance().getMainPath());
        // Creates the obb folder so the empty file can be written.
        obb.getParentFile().mkdirs();
        new FileOutputStream(obb).close();
        // The file is empty, so this holds only while xapk_main_filesize is 0 in this
        // configuration.
        assertEquals(ApplicationConfig.xapk_main_filesize, obb.length());
        assertTrue(Xapk.getInstance().exists());
        // A new home screen re-checks the file, and with it present the panel turns INVISIBLE.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.top_xapk_download_panel).getVisibility());
    }
}
