/*
 * Checks the free-try window: before any write isClicked is false, and after a click is written at
 * t it is true up to t + 3600000 - 1 ms and false from t + 3600000 ms on.
 */
package net.zennetro.maio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FreeTryClickLoggerTest {

    @Test
    public void clickOpensTheWindowForFreetryUnlockSeconds() {
        FreeTryClickLogger logger = new FreeTryClickLogger(RuntimeEnvironment.getApplication(),
                FreeTryClickLogger.BULK_FREETRY_ID);
        long t = 1700000000000L;
        assertFalse(logger.isClicked(t));

        logger.write("ad1", t);

        assertTrue(logger.isClicked(t + 3600 * 1000L - 1));
        // The window is half-open: exactly 3600 s after the click it is already closed.
        assertFalse(logger.isClicked(t + 3600 * 1000L));
    }
}
