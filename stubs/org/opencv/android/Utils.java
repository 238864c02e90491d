/*
 * Stand-in for OpenCV's org.opencv.android.Utils (the Android glue of OpenCV). The one-argument
 * bitmapToMat the app calls is served by no OpenCV build, so this class replaces the library's
 * class of the same name. It loads the OpenCV natives (bytedeco's build) once and copies the
 * pixels as RGBA bytes through the real org.opencv.core.Mat (CV_8UC4). Members are the ones the
 * app calls.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

	private static boolean sLoaded = false;

	private static synchronized void loadNatives() {
		if (!sLoaded) {
			Loader.load(opencv_java.class);
			sLoaded = true;
		}
	}

	/** Returns a new CV_8UC4 Mat (rows = height) holding the bitmap's pixels as R, G, B, A bytes. */
	public static Mat bitmapToMat(Bitmap bmp) {
		loadNatives();
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] argb = new int[w * h];
		bmp.getPixels(argb, 0, w, 0, 0, w, h);
		byte[] rgba = new byte[w * h * 4];
		for (int i = 0; i < argb.length; i++) {
			rgba[i * 4]     = (byte) (argb[i] >> 16);
			rgba[i * 4 + 1] = (byte) (argb[i] >> 8);
			rgba[i * 4 + 2] = (byte) argb[i];
			rgba[i * 4 + 3] = (byte) (argb[i] >>> 24);
		}
		Mat mat = new Mat(h, w, CvType.CV_8UC4);
		mat.put(0, 0, rgba);
		return mat;
	}

	/** Writes a CV_8UC4 Mat of the bitmap's size (R, G, B, A bytes) into the mutable bitmap. */
	public static void matToBitmap(Mat mat, Bitmap bmp) {
		loadNatives();
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		byte[] rgba = new byte[w * h * 4];
		mat.get(0, 0, rgba);
		int[] argb = new int[w * h];
		for (int i = 0; i < argb.length; i++) {
			argb[i] = ((rgba[i * 4 + 3] & 0xFF) << 24) | ((rgba[i * 4] & 0xFF) << 16)
					| ((rgba[i * 4 + 1] & 0xFF) << 8) | (rgba[i * 4 + 2] & 0xFF);
		}
		bmp.setPixels(argb, 0, w, 0, 0, w, h);
	}
}
