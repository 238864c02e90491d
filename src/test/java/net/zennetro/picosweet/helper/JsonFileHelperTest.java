/*
 * Tests JsonFileHelper's parsing of deco strings. After "tpl=", '|' splits the version, OS string,
 * comma-separated items and background. Each item splits by ';' into id, center x:y, angle,
 * width:height, ratio pair, filter and an optional URL-encoded image path. A template list in JSON
 * is also parsed, with a code that has no background part.
 */
package net.zennetro.picosweet.helper;

import net.zennetro.picosweet.entity.JsonCodeEntity;
import net.zennetro.picosweet.entity.JsonStickerInfoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class JsonFileHelperTest {

    JsonCodeEntity parse(String deco) {
        return new JsonFileHelper(RuntimeEnvironment.getApplication()).getParseNewTemplateResult(deco);
    }

    @Test
    public void parsesVersionItemsAndBackground() {
        // The second item has an empty id and a seventh field, %2Fdata%2Fp.jpg; the trailing comma
        // before '|' adds no empty third item.
        JsonCodeEntity code = parse("pico://deco.example/?tpl=1|a|"
                + "s01;100:120;45;80:60;-1:1;2,;158:158;0;319:319;1:1;0;%2Fdata%2Fp.jpg,|bgFFEEF0");

        assertEquals(1, code.versionNo);
        assertEquals("a", code.osString);
        assertEquals("bgFFEEF0", code.backgroundId);
        assertEquals(2, code.stickerInfoArrayList.size());
        JsonStickerInfoEntity s = code.stickerInfoArrayList.get(0);
        assertEquals("s01", s.stickerId);
        assertEquals(100, s.centerX);
        assertEquals(120, s.centerY);
        assertEquals(45, s.angle);
        assertEquals(80, s.width);
        assertEquals(60, s.height);
        // The ratio fields keep their sign: -1 is read as is.
        assertEquals(-1, s.widthRatio);
        assertEquals(1, s.heightRatio);
        assertEquals(2, s.filterId);
        // An item without the seventh field gets a null path, not an empty string.
        assertNull(s.mImageFilePath);
        JsonStickerInfoEntity photo = code.stickerInfoArrayList.get(1);
        assertEquals("", photo.stickerId);
        assertEquals("/data/p.jpg", photo.mImageFilePath);
    }

    @Test
    public void emptyDecoHasNoItemsAndNoBackground() {
        JsonCodeEntity code = parse("pico://deco.example/?tpl=1|a||");

        assertEquals(1, code.versionNo);
        // The "||" ending gives an empty background string (not null) and an empty item list.
        assertEquals("", code.backgroundId);
        assertEquals(0, code.stickerInfoArrayList.size());
    }

    @Test
    public void templateListTakesACodeWithoutBackground() throws Exception {
        // get(0).code.get(0) is the parsed code of the first template in the first list; that code
        // starts at "tpl=", with no scheme, and ends without a "|bg" part.
        JsonCodeEntity code = new JsonFileHelper(RuntimeEnvironment.getApplication()).getParseJsonString(
                "{\"type\":\"t\",\"purchase\":false,\"dir\":\"d\",\"thumbDir\":\"d\",\"templates\":[{\"id\":\"1\","
                + "\"image\":\"1.png\",\"label\":\"One\",\"code\":\"tpl=1|a|s01;100:120;0;80:80;1:1;0\"}]}").get(0).code.get(0);

        assertEquals("", code.backgroundId);
        assertEquals("s01", code.stickerInfoArrayList.get(0).stickerId);
    }
}
