/*
 * Recolours bitmap drawables either through a GPU effect helper or through per-channel tone curves
 * on an OpenCV matrix. On the curve path, a filter number becomes a PSFilters constant, and that
 * filter's curve table is cut out of a raw text resource and parsed as JSON. applyCurves then
 * remaps each RGBA pixel through lookup arrays, and the matrix is turned back into a new ARGB_8888
 * bitmap. A null curve object leaves the image unchanged. setContext must be called before the GPU
 * path, which hands the context to GPUImageHelper.
 */
package org.norneren.ps_imageprocessor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.DataInputStream;
import java.io.InputStream;

import net.zennetro.picosweet.core.R;
import net.zennetro.picosweet.helper.GPUImageHelper;
import net.zennetro.picosweet.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;

public class FilterManipulator {

	final static private String TAG = "FilterManipulator";
	
	/**
	 * Byte offsets within one pixel of the RGBA matrix that Utils.bitmapToMat produces.
	 */
	final int RED = 0;
	final int GREEN = 1;
	final int BLUE = 2;
	final int ALPHA = 3;
	final double GAMMA = 0.75;

	Resources res = null;
	Context mContext = null;

	public FilterManipulator(Resources res) {
		this.res = res;
	}
	
	public void setContext(Context context) {
		mContext = context;
	}

	public Drawable getFilterDrawable(Drawable src, PSFilters filterID) {
		// The drawable must be a BitmapDrawable, or this cast throws ClassCastException.
		Bitmap src_bmp = ((BitmapDrawable) src).getBitmap();

		Log.d(TAG, String.valueOf(src_bmp.getConfig()));

		Mat imageMat = Utils.bitmapToMat(src_bmp);
		imageMat.convertTo(imageMat, CvType.CV_8UC4);

		// When it succeeds, applyCurves releases imageMat and returns a new matrix, so only the
		// returned matrix is used after this.
		imageMat = applyCurves(imageMat, importKinetic(filterID));

		Bitmap dst_bmp = Bitmap.createBitmap(imageMat.width(), imageMat.height(),
				Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(imageMat, dst_bmp);
		return new BitmapDrawable(res, dst_bmp);
	}
	
	public Drawable getFilterDrawable(Drawable src, int filterNum) {
		Log.i(TAG, "filterNum=" + filterNum);
		
		// The int entry point uses the GPU path; getCurveFilterDrawable is the curve path.
		return getGpuFilterDrawable(src, filterNum);
	}
	
	public Drawable getCurveFilterDrawable(Drawable src, int filterNum) {
		PSFilters filterId = getFilterFromNumber(filterNum);
		return getFilterDrawable(src, filterId);
	}
	
	public Drawable getGpuFilterDrawable(Drawable src, int filterNum) {
		GPUImageHelper gpuImageHelper = new GPUImageHelper(mContext);
		Bitmap bm_src = ((BitmapDrawable) src).getBitmap();
		Bitmap bm_dst = gpuImageHelper.getBitmapWithEffect(bm_src, filterNum);
		return new BitmapDrawable(res, bm_dst);
	}
	
	protected PSFilters getFilterFromNumber(int idx) {
		// An index outside the enum's range throws ArrayIndexOutOfBoundsException here, and any
		// constant not listed below gets IllegalArgumentException.
		PSFilters ret = fromOrdinal(PSFilters.class, idx);
		switch(ret) {
		case ORIGINAL:
		case GREENHILL:
		case SHINNYHILL:
		case SHINNY:
		case OLDSTORY:
		case OLDSHINNY:
		case FALLWIND:
		case WINTERSEA:
		case HIGHCON:
		case F1977:
		case BRANNAN:
		case HEFE:
		case GRAYSCALE:
		case LOADKELVIN:
		case NASHVILLE:
		case XPRO2:
			return ret;
		default:
			throw new IllegalArgumentException("IllegalFilterID is assigned!");
		}
	}

	/**
	 * 整数値から指定列挙型の定数値を返す
	 * @param clazz 列挙型のClassクラス
	 * @param ordinal 列挙型定数値
	 * @return ordinalに対応した列挙型定数値
	 */
	public static <E extends Enum<E>> E fromOrdinal(Class<E> clazz, int ordinal) {
	    E[] constant = clazz.getEnumConstants();
	    // getEnumConstants lists constants in declaration order, so index i is the constant whose
	    // ordinal is i.
	    return constant[ordinal];
	}
	
	protected JSONObject importKinetic(PSFilters filterId) {
		JSONObject result = null;
		// Indexed by ordinal, so the order of these names must match the declaration order of
		// PSFilters.
		String[] filter_array = { "Original", "Greenhill", "Shinnyhill","Shinny",
				"Oldstory", "Oldshinny", "Fallwind", "Wintersea", "Highcon",
				"F1977", "Brannan", "Hefe", "Inkwell", "LoadKelvin", "Nashville",
				"XPRO2" };
		try {

			InputStream in = res.openRawResource(R.raw.kineticcustomfilters);

			// available() is taken as the full length of the raw resource before readFully fills
			// the array.
			byte[] data = new byte[in.available()];

			new DataInputStream(in).readFully(data);
			in.close();

			String theFullList = new String(data);

			String filterName = filter_array[filterId.ordinal()];
			// Original leaves result null, which makes applyCurves return the image untouched.
			if (filterName.equals("Original")) {

			} else if (filterName.equals("Inkwell")) {
				// A one-element "a" array is what applyCurves treats as grayscale.
				result = new JSONObject("{'a':[0]}");

			} else {
				String theFilter = "Kinetic.Filters." + filter_array[filterId.ordinal()];

				// first, slice at theFilter
				int start = theFullList.indexOf(theFilter);
				if (start != -1) {
					theFullList = theFullList.substring(start);

					// Cutting at the first "}" after the name keeps just one object, so the curves
					// block must be the first braces there and hold no nested object. The text
					// from "var curves" on, starting at its "{", is what gets parsed, e.g. var
					// curves = {"r":[...]} yields {"r":[...]}.
					int end = theFullList.indexOf("}");
					if (end != -1) {
						theFullList = theFullList.substring(0, end + 1);

						start = theFullList.indexOf("var curves");

						theFullList = theFullList.substring(start);
						theFullList = theFullList.substring(theFullList.indexOf("{"));
					}
				}

				result = new JSONObject(theFullList);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	protected Mat applyCurves(Mat source, JSONObject filterData) {
		if (filterData != null) {
			Mat outImage = null;
			try {
				JSONArray r, g, b, a;
				int red[] = new int[256];
				int green[] = new int[256];
				int blue[] = new int[256];
				int alpha[] = new int[256];

				boolean grayScale = false;
				a = filterData.getJSONArray("a");
				// A one-element "a" array selects grayscale. Otherwise the r, g, b and a arrays
				// are read, with each entry clamped to at most 255.
				if (a.length() == 1) {
					grayScale = true;
				} else {
					r = filterData.getJSONArray("r");
					g = filterData.getJSONArray("g");
					b = filterData.getJSONArray("b");

					red = new int[r.length()];
					green = new int[g.length()];
					blue = new int[b.length()];
					alpha = new int[a.length()];

					for (int i = 0; i < red.length; i++) {
						red[i] = Math.min(255, r.getInt(i));
						green[i] = Math.min(255, g.getInt(i));
						blue[i] = Math.min(255, b.getInt(i));
						alpha[i] = Math.min(255, a.getInt(i));
					}
				}

				int width = source.cols();
				int channel = source.channels();

				int pix_ch;
				int maxIdx = source.rows() * width * channel;

				byte[] buff = new byte[maxIdx];
				outImage = new Mat(source.size(), CvType.CV_8UC4);
				source.get(0, 0, buff);

				if (grayScale) {
					for (int x = 0; x < maxIdx; x += channel) {
						// Worked example for a pixel of 200,100,0: the average is 100. Red is
						// stored as byte -56, so 100-(-56)=156, which casts to -100. The compound
						// assignment then wraps -56+(-100) to 100, so all three channels become
						// 100 despite the signed bytes.
						float average = ((buff[x + RED] & 0xFF) + (buff[x + GREEN] & 0xFF) + (buff[x + BLUE] & 0xFF)) / 3;
						buff[x + RED] += (byte) Math.round(average - buff[x + RED]);
						buff[x + GREEN] += (byte) Math.round(average - buff[x + GREEN]);
						buff[x + BLUE] += (byte) Math.round(average - buff[x + BLUE]);
					}

					outImage.put(0, 0, buff);

					source.release();

					return outImage;
				}

				// apply the per-channel curves, then the "a" curve to each colour channel
				for (int x = 0; x < maxIdx; x += channel) {

					// Fully transparent pixels keep their colours. Each other pixel passes every
					// colour channel through its own curve and then through the "a" curve, e.g.
					// red 10 becomes red[10]=v and then alpha[v]. The alpha byte itself is never
					// changed.
					if (buff[x + ALPHA] != 0) {
						pix_ch = (buff[x + RED]) & 0xFF;
						buff[x + RED] = (byte) red[pix_ch];

						pix_ch = (buff[x + GREEN]) & 0xFF;
						buff[x + GREEN] = (byte) green[pix_ch];

						pix_ch = (buff[x + BLUE]) & 0xFF;
						buff[x + BLUE] = (byte) blue[pix_ch];

						pix_ch = (buff[x + RED]) & 0xFF;
						buff[x + RED] = (byte) alpha[pix_ch];

						pix_ch = (buff[x + GREEN]) & 0xFF;
						buff[x + GREEN] = (byte) alpha[pix_ch];

						pix_ch = (buff[x + BLUE]) & 0xFF;
						buff[x + BLUE] = (byte) alpha[pix_ch];

						if ((buff[x + 1] & 0xFF) > 180
								&& (buff[x + 1] & 0xFF) < 220
								&& (buff[x] & 0xFF) < 95
								&& (buff[x] & 0xFF) > 120
								&& (buff[x + 2] & 0xFF) < 70 && (buff[x + 2] & 0xFF) > 40) {

						}
					}

				}
				outImage.put(0, 0, buff);

				source.release();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return outImage;
		} else {
			return source;
		}
	}
	
	protected synchronized Mat gammaFilter(Mat src, double gamma) {
	    Mat dst = new Mat();
	    src.copyTo(dst);

	    // Lookup table for Core.LUT, where entry i = 255 * (i/255)^(1/gamma). With gamma 0.75,
	    // entry 128 is about 102, which darkens midtones.
	    Mat lut = new Mat(1, 256, CvType.CV_8UC1);
	    lut.setTo(new Scalar(0.0));

	    assert(gamma > 0);
	    double ig = 1/gamma;

	    for (int i = 0; i < 256; i++) {
	        lut.put(0, i, new double[]{255.0 * Math.pow(1.0*i/255.0,ig)});
	    }

	    Core.LUT(src, lut, dst);

	    return dst;
	}
}
