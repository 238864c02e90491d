/*
 * Stand-in for GPUImage's GPUImage class (jp.co.cyberagent.android.gpuimage). The real one renders
 * the picture through the filter's shaders with OpenGL; this stand-in runs no shader and gives
 * back a same-size copy of the picture. Members are the ones the app calls.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

	private final Context mContext;
	private GPUImageFilter mFilter;

	public GPUImage(Context context) {
		mContext = context;
		mFilter = new GPUImageFilter();
	}

	public void setFilter(GPUImageFilter filter) {
		mFilter = filter;
	}

	/** Returns a new ARGB_8888 bitmap of the same size and pixels as bitmap. */
	public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
		return bitmap.copy(Bitmap.Config.ARGB_8888, true);
	}
}
