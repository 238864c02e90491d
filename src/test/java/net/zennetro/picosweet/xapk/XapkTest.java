/*
 * Checks Xapk's main expansion file. With the feature on, getMainPath is a fixed path under
 * Android/obb on external storage with the file version in its name, and exists is true only for a
 * file of exactly the configured size. With the feature off, the path is empty and exists is false
 * even when the file is there. setUp saves the three ApplicationConfig fields the tests change and
 * tearDown restores them.
 */
package net.zennetro.picosweet.xapk;

import android.os.Environment;

import net.zennetro.picosweet.util.ApplicationConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class XapkTest {
    boolean mEnabled;
    int mVersion;
    long mSize;
    File mObb;

    @Before
    public void setUp() {
        mEnabled = ApplicationConfig.xapk_main_enabled;
        mVersion = ApplicationConfig.xapk_main_fileversion;
        mSize = ApplicationConfig.xapk_main_filesize;
        // The expected path carries version 3, matching the xapk_main_fileversion both tests set.
        mObb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/air.net.andg.heartcamera/main.3.air.net.andg.heartcamera.obb");
    }

    @After
    public void tearDown() {
        ApplicationConfig.xapk_main_enabled = mEnabled;
        ApplicationConfig.xapk_main_fileversion = mVersion;
        ApplicationConfig.xapk_main_filesize = mSize;
    }

    /**
     * Overwrites the obb file with size zero bytes, replacing whatever it held before.
     */
    void writeObb(int size) throws Exception {
        mObb.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(mObb)) {
            out.write(new byte[size]);
        }
    }

    @Test
    public void mainFileExistsOnlyWithTheExactSize() throws Exception {
        ApplicationConfig.xapk_main_enabled = true;
        ApplicationConfig.xapk_main_fileversion = 3;
        ApplicationConfig.xapk_main_filesize = 5;
        Xapk xapk = new Xapk(RuntimeEnvironment.getApplication());

        assertEquals(mObb.getPath(), xapk.getMainPath());
        assertFalse(xapk.exists());
        // Six bytes is one more than the configured 5, so the file still doesn't count; rewriting
        // it at 5 bytes does.
        writeObb(6);
        assertFalse(xapk.exists());
        writeObb(5);
        assertTrue(xapk.exists());
    }

    @Test
    public void disabledXapkHasNoPathEvenWithTheFile() throws Exception {
        ApplicationConfig.xapk_main_enabled = false;
        ApplicationConfig.xapk_main_fileversion = 3;
        ApplicationConfig.xapk_main_filesize = 5;
        // The file is in place before Xapk is constructed, yet with the feature off it is still
        // ignored.
        writeObb(5);
        Xapk xapk = new Xapk(RuntimeEnvironment.getApplication());

        assertEquals("", xapk.getMainPath());
        assertFalse(xapk.exists());
    }
}
