/*
 * Opens the deco editor with a decoration string whose items name stickers that are unbought or
 * unknown. It then checks which layers reach the canvas and which alert title is shown. Host sets
 * billing up as unpaid before any editor opens. Layers are read from MainEditView.mImages by their
 * addStickerId.
 */
package net.zennetro.picosweet.deco;

import android.app.AlertDialog;
import android.content.Intent;

import net.zennetro.picosweet.Host;
import net.zennetro.picosweet.core.R;
import net.zennetro.picosweet.view.MainEditView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DecoImportTest {

    // The editor as the home screen opens it for a shared decoration and a cropped picture.
    static DecoActivity open(String items) throws Exception {
        // Copies a sample image from the assets into the cache dir as the picture;
        // REPLACE_EXISTING lets every open call reuse the name.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.png");
        Files.copy(new File("src/main/assets/common/images/stamp/basic/sample.png").toPath(), picture.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // The string holds the photo entry, then the given items, each ending in a comma like the
        // photo entry, then the background part.
        return DecoScreen.open(new Intent(RuntimeEnvironment.getApplication(), DecoActivity.class)
                .putExtra("PICTURE_URI", "file://" + picture.getPath())
                .putExtra("DECO_STRING", "pico://deco.example/?tpl=1|a|;158:158;0;319:319;1:1;0," + items + "|bgFFEEF0"));
    }

    // Sticker ids of the canvas layers below the handle ("" = photo).
    static List<String> layers(DecoActivity activity) {
        List<String> ids = new ArrayList<String>();
        for (MainEditView.Img img : activity.getDecoFragment().mMainEditView.mImages) {
            ids.add(img.addStickerId);
        }
        // Drops the last layer; with no layers at all, subList(0, -1) throws
        // IndexOutOfBoundsException.
        return ids.subList(0, ids.size() - 1);
    }

    static String alertTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void importReportsUnboughtAndUnknownItems() throws Exception {
        Host.installUnpaidBilling();
        DecoActivity activity = open("basic01;100:100;0;80:80;1:1;0,premium01;200:200;0;80:80;1:1;0,");
        // Both stickers are placed even though premium01 is not bought; the alert only reports it.
        assertEquals(Arrays.asList("", "basic01", "premium01"), layers(activity));
        assertEquals(activity.getString(R.string.deco_import_not_purchased_item_title), alertTitle());

        activity = open("nosuch01;100:100;0;80:80;1:1;0,basic01;200:200;0;80:80;1:1;0,");
        // The unknown nosuch01 is left out, and basic01 after it still loads.
        assertEquals(Arrays.asList("", "basic01"), layers(activity));
        assertEquals(activity.getString(R.string.deco_import_item_not_exists_title), alertTitle());

        // A decoration made without a photo: its first layer is the unbought sticker.
        activity = DecoScreen.open(new Intent(RuntimeEnvironment.getApplication(), DecoActivity.class)
                .putExtra("PICTURE_URI", "").putExtra("DECO_STRING", "pico://deco.example/?tpl=1|a|premium01;200:200;0;80:80;1:1;0,|bgFFEEF0"));
        // An empty PICTURE_URI and no photo entry leave the sticker as the only layer below the
        // handle.
        assertEquals(Arrays.asList("premium01"), layers(activity));
        assertEquals(activity.getString(R.string.deco_import_not_purchased_item_title), alertTitle());
    }
}
