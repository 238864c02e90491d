/*
 * Checks DecoStringUtil.isBeingEdited on links with a tpl parameter: false with only the first
 * entry, true once one more entry follows it, and false for null or a link with no tpl.
 */
package net.zennetro.picosweet.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DecoStringUtilTest {
    /**
     * Every test link starts with this prefix, so the tpl value is whatever follows the equals
     * sign.
     */
    static final String PREFIX = "http://deco.example/pico/?tpl=";

    @Test
    public void photoAloneIsNotEditedAndAnAddedStickerIs() {
        assertFalse(DecoStringUtil.isBeingEdited(PREFIX + "1|a|;158:158;0;319:319;1:1;0,|"));
        // Identical to the link above except for one extra comma-ended entry after the first.
        assertTrue(DecoStringUtil.isBeingEdited(PREFIX + "1|a|;158:158;0;319:319;1:1;0,s01;100:120;0;80:60;1:1;0,|"));
    }

    @Test
    public void nullOrNoTplIsNotEdited() {
        assertFalse(DecoStringUtil.isBeingEdited(null));
        assertFalse(DecoStringUtil.isBeingEdited("http://deco.example/pico/"));
    }
}
