/*
 * Walks the camera path from the home screen to the editor through PictureUtilActivity. The test
 * stands in for the camera or gallery app and the crop screen: pictureFromUtil answers each
 * started activity in turn and returns PictureUtilActivity's result. The home screen then gets
 * that result and starts DecoActivity, and assertPicture checks the size and colour of the
 * editor's base layer. picture() makes the solid test image used at both ends.
 */
package net.zennetro.picosweet;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.android.camera.CropImage;

import net.zennetro.picosweet.core.R;
import net.zennetro.picosweet.deco.DecoActivity;
import net.zennetro.picosweet.view.MainEditView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics give real pixels for compress and getPixel, and the fixed screen qualifiers keep
 * the layout sizes the same from run to run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomePictureTest {

	@Test
	public void cameraOnHomeOpensEditorWithCroppedPhoto() throws Exception {
		Host.freshPhone();
		// With both permissions already granted, the camera tap goes straight to
		// PictureUtilActivity and no permission request comes first.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();

		home.findViewById(R.id.btn_camera).performClick();
		Intent util = shadowOf(home).getNextStartedActivity();
		Intent picked = pictureFromUtil(util, 300, 200, 0xFF3366CC);
		// The picked intent's data is the cropped picture's URI, which the home screen passes on
		// to the editor as PICTURE_URI.
		shadowOf(home).receiveResult(util, Activity.RESULT_OK, picked);

		Intent deco = shadowOf(home).getNextStartedActivity();
		assertEquals(DecoActivity.class.getName(), deco.getComponent().getClassName());
		assertEquals(picked.getData().toString(), deco.getStringExtra("PICTURE_URI"));
		DecoActivity editor = Robolectric.buildActivity(DecoActivity.class, deco).setup().get();
		// The photo is the editor's first image layer, index 0.
		MainEditView.Img base = editor.getDecoFragment().mMainEditView.mImages.get(0);
		assertPicture(base, 300, 200, 0xFF3366CC);
	}


	/**
	 * Runs PictureUtilActivity for the intent util as the camera or gallery app and the crop
	 * screen would: the camera writes a picture of w x h in colour to its output, the gallery
	 * returns one as a file; the crop screen saves it with OK. Returns PictureUtilActivity's result.
	 */
	public static Intent pictureFromUtil(Intent util, int w, int h, int color) throws Exception {
		Activity pu = Robolectric.buildActivity(PictureUtilActivity.class, util).setup().get();
		Intent source = shadowOf(pu).getNextStartedActivity();
		Intent data = null;
		// The source's action decides how to answer. The camera is given a place to write to; the
		// gallery must return a URI.
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(source.getAction())) {
			Uri out = source.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			try (OutputStream os = pu.getContentResolver().openOutputStream(out)) {
				picture(w, h, color).compress(Bitmap.CompressFormat.JPEG, 95, os);
			}
		} else {
			assertEquals(Intent.ACTION_GET_CONTENT, source.getAction());
			File file = new File(pu.getExternalFilesDir(null), "album.jpg");
			try (OutputStream os = new FileOutputStream(file)) {
				picture(w, h, color).compress(Bitmap.CompressFormat.JPEG, 95, os);
			}
			data = new Intent().setData(Uri.fromFile(file));
		}
		// For the camera the result data is null, because the picture is already in the
		// EXTRA_OUTPUT URI.
		shadowOf(pu).receiveResult(source, Activity.RESULT_OK, data);

		Intent crop = shadowOf(pu).getNextStartedActivity();
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		Activity cropScreen = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		ArrayList<View> ok = new ArrayList<View>();
		// The OK button is found by its text rather than by id, and the first match is tapped.
		cropScreen.getWindow().getDecorView().findViewsWithText(ok,
				cropScreen.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
		ok.get(0).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
		// The crop screen's own result intent is handed back, so PictureUtilActivity sees what the
		// crop saved.
		shadowOf(pu).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());

		assertTrue(pu.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pu).getResultCode());
		// Idling runs the work posted on the main looper before the result intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(pu).getResultIntent();
	}

	static Bitmap picture(int w, int h, int color) {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		return bm;
	}

	/** The layer shows a picture of w x h in about the colour (JPEG). */
	public static void assertPicture(MainEditView.Img img, int w, int h, int color) {
		Bitmap shown = ((BitmapDrawable) img.getDrawable()).getBitmap();
		assertEquals(w, shown.getWidth());
		assertEquals(h, shown.getHeight());
		// The centre pixel is sampled, e.g. (150, 100) for a 300 x 200 picture.
		int px = shown.getPixel(w / 2, h / 2);
		// Each channel may differ by up to 7, because JPEG at quality 95 does not keep a solid
		// colour exactly.
		assertTrue(Math.abs(Color.red(px) - Color.red(color)) < 8
				&& Math.abs(Color.green(px) - Color.green(color)) < 8
				&& Math.abs(Color.blue(px) - Color.blue(color)) < 8);
	}
}
