/*
 * Checks that FileFactory.clearTmp removes from cropDir only the .jpg files named crop_ or tmp_
 * that are old enough, using empty files whose modification times are moved back by hand.
 */
package net.zennetro.picosweet.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileFactoryTest {

    /**
     * Creates an empty file and sets its modification time ageMillis in the past; the asserts fail
     * if the file was already there or the time can't be set.
     */
    File make(File dir, String name, long ageMillis) throws Exception {
        File f = new File(dir, name);
        assertTrue(f.createNewFile());
        assertTrue(f.setLastModified(System.currentTimeMillis() - ageMillis));
        return f;
    }

    @Test
    public void clearTmpRemovesOnlyDayOldTmpAndCropJpegs() throws Exception {
        FileFactory ff = new FileFactory(RuntimeEnvironment.getApplication());
        File dir = ff.cropDir();
        // 2 × 24 × 3600 × 1000 = 172,800,000 ms, two days.
        long twoDays = 2 * 24 * 3600 * 1000L;
        File oldCrop = make(dir, "crop_a.jpg", twoDays);
        File oldTmp = make(dir, "tmp_b.jpg", twoDays);
        // Only one hour old, so it must survive even though its name and type match.
        File newCrop = make(dir, "crop_c.jpg", 3600 * 1000L);
        // Old enough but with another prefix, and next a matching prefix with a .png ending; both
        // must stay.
        File otherName = make(dir, "photo_d.jpg", twoDays);
        File otherType = make(dir, "crop_e.png", twoDays);

        ff.clearTmp();

        assertFalse(oldCrop.exists());
        assertFalse(oldTmp.exists());
        assertTrue(newCrop.exists());
        assertTrue(otherName.exists());
        assertTrue(otherType.exists());
    }
}
