/*
 * Checks FilterManipulator, which turns a Drawable into a filtered Drawable chosen either by a
 * PSFilters value or by a FilterBox int id. A curve filter comes from importKinetic as JSON with
 * r, g and b arrays whose values index into array "a", and applyCurves applies it to an OpenCV
 * Mat. Other tests cover grayscale, the original filter through both selectors,
 * getFilterFromNumber's bounds and that every FilterBox id keeps the picture size. setUp gives the
 * manipulator the application's resources and context before each test.
 */
package org.norneren.ps_imageprocessor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.Arrays;

import net.zennetro.picosweet.util.FilterBox;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterManipulatorTest {

	private Context mContext;
	private FilterManipulator mFilter;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		mFilter = new FilterManipulator(mContext.getResources());
		mFilter.setContext(mContext);
	}

	/** A one-row picture holding the given colours. */
	private BitmapDrawable picture(int... colors) {
		// A bitmap one row high with one pixel per given colour, filled from the array.
		Bitmap bm = Bitmap.createBitmap(colors.length, 1, Bitmap.Config.ARGB_8888);
		bm.setPixels(colors, 0, colors.length, 0, 0, colors.length, 1);
		return new BitmapDrawable(mContext.getResources(), bm);
	}

	private static int pixel(Drawable d, int x) {
		// Assumes the drawable is a BitmapDrawable and reads pixel x of row 0.
		return ((BitmapDrawable) d).getBitmap().getPixel(x, 0);
	}

	@Test
	public void curveFilterMapsPixelThroughItsTable() throws Exception {
		JSONObject curves = mFilter.importKinetic(PSFilters.GREENHILL);
		// The expected red is a[r[200]], and in the same way green is a[g[100]] and blue is
		// a[b[50]].
		int r = curves.getJSONArray("a").getInt(curves.getJSONArray("r").getInt(200));
		int g = curves.getJSONArray("a").getInt(curves.getJSONArray("g").getInt(100));
		int b = curves.getJSONArray("a").getInt(curves.getJSONArray("b").getInt(50));

		Drawable out = mFilter.getFilterDrawable(picture(Color.rgb(200, 100, 50)), PSFilters.GREENHILL);

		assertEquals(Color.rgb(r, g, b), pixel(out, 0));
		// Guards against a curve that happens to leave this colour unchanged, which would make the
		// check above meaningless.
		assertNotEquals(Color.rgb(200, 100, 50), pixel(out, 0));
	}

	@Test
	public void curveFilterLeavesTransparentPixel() {
		// Loads OpenCV's native library through bytedeco before any Mat is created.
		Loader.load(opencv_java.class);
		Mat src = new Mat(1, 2, CvType.CV_8UC4);
		// Two four-channel pixels with the same first three bytes; the last byte is 0 for the
		// first and 255 for the second.
		src.put(0, 0, new byte[] { 10, 20, 30, 0, 10, 20, 30, (byte) 255 });

		Mat out = mFilter.applyCurves(src, mFilter.importKinetic(PSFilters.GREENHILL));

		byte[] px = new byte[8];
		out.get(0, 0, px);
		// The transparent pixel keeps all four bytes.
		assertArrayEquals(new byte[] { 10, 20, 30, 0 }, Arrays.copyOf(px, 4));
		// the opaque twin of that pixel is changed
		assertNotEquals(20, px[5]);
	}

	@Test
	public void grayscaleAveragesColourChannels() {
		Drawable out = mFilter.getFilterDrawable(picture(Color.rgb(240, 120, 30), Color.rgb(10, 11, 11)),
				PSFilters.GRAYSCALE);

		// (240 + 120 + 30) / 3 = 130, and (10 + 11 + 11) / 3 = 10.67 gives 10, so the average is
		// truncated, not rounded.
		assertEquals(Color.rgb(130, 130, 130), pixel(out, 0));
		assertEquals(Color.rgb(10, 10, 10), pixel(out, 1));
	}

	@Test
	public void originalGivesPictureBackUnchanged() {
		int[] colors = { Color.rgb(200, 100, 50), Color.rgb(0, 128, 255), Color.BLACK, Color.WHITE };

		// The same colours go through the PSFilters ORIGINAL and the FilterBox ORIGINAL id, and
		// each must come back pixel for pixel.
		Drawable viaCurves = mFilter.getFilterDrawable(picture(colors), PSFilters.ORIGINAL);
		Drawable viaEffect = mFilter.getFilterDrawable(picture(colors), FilterBox.ORIGINAL);

		for (int x = 0; x < colors.length; x++) {
			assertEquals(colors[x], pixel(viaCurves, x));
			assertEquals(colors[x], pixel(viaEffect, x));
		}
	}

	@Test
	public void getFilterFromNumberRefusesIndexOutsideEnum() {
		// Number 12 gives GRAYSCALE, while values().length and -1 throw
		// ArrayIndexOutOfBoundsException, as an array lookup into the enum's values would.
		assertEquals(PSFilters.GRAYSCALE, mFilter.getFilterFromNumber(12));
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> mFilter.getFilterFromNumber(PSFilters.values().length));
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> mFilter.getFilterFromNumber(-1));
	}

	@Test
	public void effectPathKeepsPictureSize() {
		Bitmap src = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.rgb(90, 160, 220));
		// Every int id from FilterBox.ORIGINAL to HEART2 inclusive, each applied to the same 7×5
		// source bitmap.
		for (int id = FilterBox.ORIGINAL; id <= FilterBox.HEART2; id++) {
			Bitmap out = ((BitmapDrawable) mFilter.getFilterDrawable(
					new BitmapDrawable(mContext.getResources(), src), id)).getBitmap();
			assertEquals("width of " + id, 7, out.getWidth());
			assertEquals("height of " + id, 5, out.getHeight());
		}
	}
}
