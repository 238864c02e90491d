/*
 * Tests AdEntity's weighted choice, and that create returns null when no ad has a positive weight.
 */
package net.zennetro.picosweet.entity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AdEntityTest {

    @Test
    public void weightsSplitTheRangeAndZeroOrNegativeIsNeverChosen() throws Exception {
        JSONArray ads = new JSONArray("[{\"weight\":4},{\"weight\":0},{\"weight\":7},{\"weight\":-2},{\"weight\":2}]");

        assertEquals(13, AdEntity.totalWeight(ads));
        // Weights 4,0,7,-2,2 give 4+7+2 = 13; draws 0 to 3 pick index 0, draws 4 to 10 pick index
        // 2, and draws 11 to 12 pick index 4, so indices 1 and 3 are never chosen.
        int[] expected = {0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2, 4, 4};
        for (int w = 0; w < expected.length; w++) {
            assertEquals("weight " + w, expected[w], AdEntity.randomChoiceByWeight(ads, w));
        }
    }

    @Test
    public void noPositiveWeightGivesNoAd() throws Exception {
        assertNull(AdEntity.create(new JSONArray("[{\"weight\":0,\"html_name\":\"a.html\"}]")));
    }
}
