/*
 * Drives DecoActivity on a phone-sized screen with native graphics. It applies a filter to a photo
 * layer, adds photos from the camera and the album, saves to the gallery, recreates the activity,
 * leaves it, and loads a picture that does not exist. Each editor opens from an intent with
 * PICTURE_URI and DECO_STRING; photo() writes a one-colour JPEG so pixels can be checked later.
 * setUp routes AsyncTasks to a paused executor, so a filter job waits until finishFilter runs it
 * and then the main looper. In MainEditView.mImages the photo comes first, and added layers go
 * just below the last entry.
 */
package net.zennetro.picosweet.deco;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import net.zennetro.picosweet.HomePictureTest;
import net.zennetro.picosweet.MainActivity;
import net.zennetro.picosweet.Host;
import net.zennetro.picosweet.core.R;
import net.zennetro.picosweet.util.BackgroundBox;
import net.zennetro.picosweet.util.FileFactory;
import net.zennetro.picosweet.util.FilterBox;
import net.zennetro.picosweet.view.MainEditView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's photo jobs: filter, add a photo, save, reopen, leave, unreadable picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")	// 720 px wide, the width the unedited deco strings are written for
public class DecoPhotoJobsTest {
	/**
	 * Opaque colour of the generated photo; JPEG is lossy, so pixels read back are compared with
	 * assertColor's tolerance.
	 */
	private static final int PHOTO = 0xFFCC3366;
	/**
	 * Prefix of every decoration string here; the share intent's DECO_STRING starts with it too.
	 */
	private static final String DECO = "http://deco.example/pico/?tpl=1|a|";

	/**
	 * AsyncTasks queue here and run only on runAll, so a test can look at the editor while a
	 * filter is still pending.
	 */
	private final PausedExecutorService mWorker = new PausedExecutorService();

	@Before
	public void setUp() {
		// Set before each test opens an editor, so every task of the test goes to mWorker.
		ShadowPausedAsyncTask.overrideExecutor(mWorker);
		Host.freshPhone();
	}

	@Test
	public void filterOnSelectedPhotoReplacesPictureAndIsRecorded_stickerRefuses() throws Exception {
		DecoActivity a = editor(photo(), "");
		draw(a);
		MainEditView.Img second = addPhoto(a, R.id.deco_photo_album_button, 160, 240, 0xFF33CC66);
		MainEditView.Img img = a.getDecoFragment().mMainEditView.mImages.get(0);
		tap(a, 40, 40);
		assertTrue(img.pSelectFlg);
		View strip = a.findViewById(R.id.deco_filter_selecter);
		assertEquals(View.VISIBLE, strip.getVisibility());
		// While a photo is selected, the effect button toggles the filter strip between visible
		// and invisible.
		a.findViewById(R.id.deco_center_effect).performClick();
		assertEquals(View.INVISIBLE, strip.getVisibility());
		a.findViewById(R.id.deco_center_effect).performClick();
		assertEquals(View.VISIBLE, strip.getVisibility());

		Bitmap before = ((BitmapDrawable) img.getDrawable()).getBitmap();
		View progress = a.findViewById(R.id.main_progressview);
		// Without finish the filter task is still queued in mWorker, so the progress view is
		// showing.
		GridView menu = tapCandylip(a, false);
		assertEquals(View.VISIBLE, progress.getVisibility());
		finishFilter();
		assertEquals(View.GONE, progress.getVisibility());
		Bitmap after = ((BitmapDrawable) img.getDrawable()).getBitmap();
		// The filter gives the layer a new bitmap of the same size and records its id on that
		// layer only.
		assertNotSame(before, after);
		assertEquals(before.getWidth(), after.getWidth());
		assertEquals(before.getHeight(), after.getHeight());
		assertEquals(FilterBox.CANDY_LIP, img.addFilterId);
		// The applied filter's cell in the strip gets a white background.
		assertEquals(Color.WHITE, ((ColorDrawable) menu.getChildAt(1).getBackground()).getColor());
		assertEquals(0, second.addFilterId);
		// Re-tapping the applied filter keeps the filtered picture and its id.
		tapCandylip(a, true);
		// Tapping the filter already applied leaves the very same bitmap object in place.
		assertSame(after, ((BitmapDrawable) img.getDrawable()).getBitmap());
		assertEquals(FilterBox.CANDY_LIP, img.addFilterId);
		// The second photo shows no filter until the same one is applied to it.
		tap(a, second.centerX, second.centerY);
		assertTrue(second.pSelectFlg);
		// For the unfiltered second photo the white cell is position 0, so the strip follows the
		// selected layer.
		assertEquals(Color.WHITE, ((ColorDrawable) menu.getChildAt(0).getBackground()).getColor());
		Bitmap plain = ((BitmapDrawable) second.getDrawable()).getBitmap();
		tapCandylip(a, true);
		assertNotSame(plain, ((BitmapDrawable) second.getDrawable()).getBitmap());
		// The export ends with the second photo's flip 1:1 and filter id, then an empty background
		// part, since no background was picked.
		assertTrue(a.getDecoFragment().deco_export().endsWith(";1:1;" + FilterBox.CANDY_LIP + ",|"));

		// A sticker selected on top of the photo refuses the effect.
		DecoActivity b = editor(photo(), DECO + ";158:158;0;319:319;1:1;0,basic01;158:100;0;120:120;1:1;0,|bgFFEEF0");
		draw(b);
		b.findViewById(R.id.deco_center_effect).performClick();
		assertEquals(b.getString(R.string.deco_sticker_cant_use_filter_effect), ShadowToast.getTextOfLatestToast());
		// After the refusal the strip stays hidden.
		assertEquals(View.INVISIBLE, b.findViewById(R.id.deco_filter_selecter).getVisibility());
	}

	@Test
	public void photoFromCameraAndFromAlbumLandsOnCanvas() throws Exception {
		DecoActivity a = editor(photo(), "");
		draw(a);
		int[] buttons = {R.id.deco_photo_camera_button, R.id.deco_photo_album_button};
		int[][] pictures = {{300, 200, 0xFF3366CC}, {160, 240, 0xFF33CC66}};
		for (int i = 0; i < 2; i++) {
			MainEditView.Img added = addPhoto(a, buttons[i], pictures[i][0], pictures[i][1], pictures[i][2]);
			List<MainEditView.Img> images = a.getDecoFragment().mMainEditView.mImages;
			// The editor starts with two layers and each added photo adds one: 3 after the camera,
			// 4 after the album.
			assertEquals(3 + i, images.size());
			// A new photo goes just below the last layer, not at the very end.
			assertSame(added, images.get(images.size() - 2));
			assertTrue(added.pSelectFlg);
			HomePictureTest.assertPicture(added, pictures[i][0], pictures[i][1], pictures[i][2]);
			// Picking a photo closes the photo source panel.
			assertEquals(View.GONE, a.findViewById(R.id.deco_photo_layout).getVisibility());
		}
	}

	/** Footer photo, camera or album button, a picture of the given size and colour; returns the layer it became. */
	private static MainEditView.Img addPhoto(Activity a, int button, int width, int height, int color) throws Exception {
		a.findViewById(R.id.deco_footer_photo).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.deco_photo_layout).getVisibility());
		a.findViewById(button).performClick();
		// Both the camera and the album button start another activity whose result carries the
		// picked picture.
		Intent util = shadowOf(a).getNextStartedActivity();
		Intent picked = HomePictureTest.pictureFromUtil(util, width, height, color);
		// Delivering this RESULT_OK result is what adds the layer.
		shadowOf(a).receiveResult(util, Activity.RESULT_OK, picked);
		draw(a);
		List<MainEditView.Img> images = ((DecoActivity) a).getDecoFragment().mMainEditView.mImages;
		MainEditView.Img added = images.get(images.size() - 2);
		// The layer keeps the path of the file named by the result Uri.
		assertEquals(picked.getData().getPath(), added.mImageFilePath);
		return added;
	}

	@Test
	public void saveWritesJpegToGalleryAndOpensShareWithDecoString() throws Exception {
		DecoActivity a = editor(photo(), "");
		DecoFragment f = a.getDecoFragment();
		draw(a);
		// selectPhoto leaves the photo selected, so the filter and flip that follow act on it.
		selectPhoto(a);
		tapCandylip(a, true);
		a.findViewById(R.id.deco_center_flip).performClick();
		// Background cell 7; its colour string is needed to build the expected DECO_STRING.
		String bg = pickBackground(a, 7);

		a.findViewById(R.id.deco_footer_save).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.deco_dialog_save_title), shadowOf(confirm).getTitle());
		// Saving starts only from the dialog's positive button; idling lets its work finish and
		// start the share screen.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// Flip turns the photo's 1:1 into -1:1, then comes the filter id, and the background
		// colour follows with its # replaced by bg.
		assertEquals(DECO + ";158:158;0;319:319;-1:1;" + FilterBox.CANDY_LIP + ",|" + bg.replace("#", "bg"),
				share.getStringExtra("DECO_STRING"));
		File saved = new File(share.getStringExtra("DECO_PICTURE_PATH"));
		// The picture file goes into FileFactory's base folder.
		assertEquals(new FileFactory(a).baseDir(), saved.getParentFile());
		BitmapFactory.Options opts = new BitmapFactory.Options();
		Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath(), opts);
		assertEquals("image/jpeg", opts.outMimeType);
		// The saved JPEG is as wide as the editor's root frame layout, and its centre is still
		// close to the photo colour.
		assertEquals(f.mRootFrameLayoutWidth, jpeg.getWidth());
		assertColor(PHOTO, jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() / 2));
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(a.getContentResolver()).getInsertStatements();
		// The last content resolver insert registers the file with the media store, its path in
		// the DATA column.
		ShadowContentResolver.InsertStatement gallery = inserts.get(inserts.size() - 1);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getUri());
		assertEquals(saved.getPath(), gallery.getContentValues().getAsString(MediaStore.Images.Media.DATA));
	}

	@Test
	public void saveThatCannotBeWrittenSaysSoAndOpensNoShare() throws Exception {
		DecoActivity a = editor(photo(), "");
		draw(a);
		// Storage is reported mounted, and then a plain file is made at the folder's path;
		// createNewFile must return true, so nothing stood there before, and a folder of that name
		// can no longer be created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a file stands where the app's picture folder on the card should be
		assertTrue(new File(Environment.getExternalStorageDirectory(), a.getString(R.string.app_name)).createNewFile());
		a.findViewById(R.id.deco_footer_save).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.error_failed_to_save_image), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void rotationKeepsOneEditorWithTheDecoration() throws Exception {
		ActivityController<DecoActivity> c = editorController(photo(), "");
		String bg = pickBackground(c.get(), 3);
		// recreate destroys the activity and builds a new one, as a configuration change does.
		DecoActivity a = c.recreate().get();
		// One fragment and one view in the container after recreation, so the fragment was not
		// added a second time.
		assertEquals(1, a.getSupportFragmentManager().getFragments().size());
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.container)).getChildCount());
		// The picked background survives the recreation.
		assertTrue(a.getDecoFragment().deco_export().endsWith("|" + bg.replace("#", "bg")));
	}

	@Test
	public void decoStringPutsItemsBackWithFilterFlipAndBackground() throws Exception {
		// As the assertions below read it, the sticker's 100:120 gives its centre, 30 its angle in
		// degrees and -1:1 its mirror flag, and the photo entry's last field is its filter id.
		String deco = DECO + ";158:158;0;319:319;1:1;" + FilterBox.CANDY_LIP + ",basic01;100:120;30;150:150;-1:1;0,|bgFFCC00";
		DecoActivity a = editor(photo(), deco);
		List<MainEditView.Img> images = a.getDecoFragment().mMainEditView.mImages;
		assertEquals(3, images.size());
		MainEditView.Img photo = images.get(0), sticker = images.get(1);
		assertEquals("", photo.addStickerId);
		assertEquals(FilterBox.CANDY_LIP, photo.addFilterId);
		assertFalse(photo.flipFlg);
		assertColor(PHOTO, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(100, 100));
		assertEquals("basic01", sticker.addStickerId);
		assertTrue(sticker.flipFlg);
		assertEquals(Math.toRadians(30), sticker.angle, 1e-4);
		// The stored x is scaled in integer steps: 100*2 = 200, *720 = 144000, /640 = 225, *620 =
		// 139500, /640 = 217; the same steps turn y 120 into 261.
		assertEquals(100 * 2 * 720 / 640 * 620 / 640, (int) sticker.centerX);
		assertEquals(120 * 2 * 720 / 640 * 620 / 640, (int) sticker.centerY);
		// bgFFCC00 becomes the opaque colour 0xFFFFCC00 on the root frame layout.
		assertEquals(0xFFFFCC00, ((ColorDrawable) a.findViewById(R.id.deco_root_framelayout).getBackground()).getColor());
		// Exported positions are recomputed, so only their shape is matched; the pattern expects
		// filter id 20 on the photo, which matches only while FilterBox.CANDY_LIP is 20.
		assertTrue(a.getDecoFragment().deco_export().matches(
				"http://deco\\.example/pico/\\?tpl=1\\|a\\|;\\d+:\\d+;0;\\d+:\\d+;1:1;20,basic01;\\d+:\\d+;\\d+;\\d+:\\d+;-1:1;0,\\|bgFFCC00"));
	}

	@Test
	public void backLeavesAtOnceWhenUneditedAndAsksFirstWhenEdited() throws Exception {
		DecoActivity a = editor(photo(), "");
		// Nothing has been changed yet, so back starts the home screen at once with
		// FLAG_ACTIVITY_CLEAR_TOP as its only flag and shows no dialog.
		a.findViewById(R.id.deco_footer_back).performClick();
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
		assertNull(ShadowDialog.getLatestDialog());

		// Picking a background counts as an edit.
		pickBackground(a, 3);
		// An activity acts on the back key at its up event after a tracked down, so both are sent.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.deco_dialog_back_title), shadowOf(ask).getTitle());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
		// Only confirming the dialog leaves for the home screen.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unreadablePictureShowsLoadFailedToast() {
		File missing = new File(RuntimeEnvironment.getApplication().getFilesDir(), "missing.jpg");
		DecoActivity a = editor(Uri.fromFile(missing).toString(), "");
		// A missing file gives the load-failed toast, yet the photo layer is still made with a
		// drawable.
		assertEquals(a.getString(R.string.error_failed_to_load_cropped_image), ShadowToast.getTextOfLatestToast());
		assertNotNull(a.getDecoFragment().mMainEditView.mImages.get(0).getDrawable());
	}

	private static DecoActivity editor(String pictureUri, String deco) {
		return editorController(pictureUri, deco).get();
	}

	private static ActivityController<DecoActivity> editorController(String pictureUri, String deco) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DecoActivity.class)
				.putExtra("PICTURE_URI", pictureUri).putExtra("DECO_STRING", deco);
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// when tests read them.
		return Robolectric.buildActivity(DecoActivity.class, intent).setup();
	}

	/** A 200 x 200 JPEG in the PHOTO colour, as the crop screen leaves it; returns its file Uri. */
	private static String photo() throws Exception {
		// Written under the same name on each call, so a second call overwrites the first picture.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crop.jpg");
		Bitmap bm = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		bm.eraseColor(PHOTO);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG is lossy, so pixels read back from this file are compared with assertColor's
			// tolerance.
			bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return Uri.fromFile(file).toString();
	}

	private static void draw(Activity a) {
		// Passes the window's decor view to Host.frame; tests call it after opening, tapping or
		// adding a photo, before they read layer positions or strip cells.
		Host.frame(a.getWindow().getDecorView());
	}

	private static void tap(Activity a, float x, float y) {
		View canvas = ((DecoActivity) a).getDecoFragment().mMainEditView;
		long t = SystemClock.uptimeMillis();
		// A down and then an up 80 ms later at the same point, sent straight to the canvas view.
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
		draw(a);
	}

	/** The photo opens selected without an outline: a first tap on its centre takes the selection off, a second selects it. */
	private static void selectPhoto(Activity a) {
		MainEditView.Img photo = ((DecoActivity) a).getDecoFragment().mMainEditView.mImages.get(0);
		tap(a, photo.centerX, photo.centerY);
		assertFalse(photo.pSelectFlg);
		tap(a, photo.centerX, photo.centerY);
		assertTrue(photo.pSelectFlg);
	}

	/** Taps the Candylip cell of the filter strip; with finish, lets the filter task run to its end. */
	private GridView tapCandylip(Activity a, boolean finish) {
		GridView menu = (GridView) a.findViewById(R.id.deco_filter_menu);
		// Checks that position 1 holds the Candylip entry before clicking it, so a reordered list
		// fails here instead of applying another filter.
		assertEquals(FilterBox.CANDY_LIP, ((FilterBox.DecoFilterEntity) menu.getItemAtPosition(1)).mId);
		menu.performItemClick(menu.getChildAt(1), 1, menu.getItemIdAtPosition(1));
		if (finish) {
			finishFilter();
		}
		return menu;
	}

	private void finishFilter() {
		// Runs the queued filter task, then idles the main looper so its result reaches the
		// editor.
		mWorker.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Footer background, colour sheet, cell position; returns the colour picked. */
	private static String pickBackground(Activity a, int position) {
		a.findViewById(R.id.deco_footer_background).performClick();
		// Lets the colour sheet open before its grid is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		GridView colors = (GridView) a.findViewById(R.id.deco_bg_color_gridview);
		colors.performItemClick(colors.getChildAt(position), position, position);
		// Returns BackgroundBox's colour for that position, which assumes the grid lists the
		// colours in the same order.
		return BackgroundBox.getInstance(a).getBackground("color", position);
	}

	private static void assertColor(int expected, int actual) {
		// Red, green and blue must each be within 7 of the expected value; alpha is ignored, and
		// the failure message is the actual colour in hex.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(actual) - Color.red(expected)) < 8
				&& Math.abs(Color.green(actual) - Color.green(expected)) < 8
				&& Math.abs(Color.blue(actual) - Color.blue(expected)) < 8);
	}
}
