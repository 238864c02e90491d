package net.zennetro.picosweet.helper;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import net.zennetro.picosweet.util.FilterBox;
import net.zennetro.picosweet.util.Log;

/**
 * Applies the effect of a FilterBox id to a bitmap through GPUImage.
 */
public class GPUImageHelper {

	static final String TAG = "GPUImageHelper";

	private Context mContext;

	public GPUImageHelper(Context context) {
		mContext = context;
	}

	/**
	 * Returns a same-size picture with the effect of filterId; ORIGINAL gives src back.
	 */
	public Bitmap getBitmapWithEffect(Bitmap src, int filterId) {
		Log.d(TAG, "getBitmapWithEffect filterId=" + filterId);
		if (filterId == FilterBox.ORIGINAL) {
			return src;
		}
		GPUImage gpuImage = new GPUImage(mContext);
		gpuImage.setFilter(createFilter(filterId));
		return gpuImage.getBitmapWithFilterApplied(src);
	}

	// The soft-light effects bloom; every other id uses the plain filter.
	private GPUImageFilter createFilter(int filterId) {
		switch (filterId) {
		case FilterBox.BEAUTY:
		case FilterBox.SWEET:
		case FilterBox.LIGHT_LEAK:
		case FilterBox.LIGHT_LEAK2:
			return new GPUImageBloomFilter();
		default:
			return new GPUImageFilter();
		}
	}
}
