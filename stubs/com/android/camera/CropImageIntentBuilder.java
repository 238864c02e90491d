// Stand-in for com.android.camera.CropImageIntentBuilder of a crop library (not shipped). Builds
// the explicit intent to the stand-in crop screen CropImage: source picture as the intent data,
// output Uri and output size as extras. The aspect ratio and the last flag are not used.
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class CropImageIntentBuilder {
	private final int mOutputX;
	private final int mOutputY;
	private final Uri mSaveUri;
	private Uri mSourceImage;

	public CropImageIntentBuilder(int aspectX, int aspectY, int outputX, int outputY, Uri saveUri,
			boolean unused) {
		mOutputX = outputX;
		mOutputY = outputY;
		mSaveUri = saveUri;
	}

	public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
		mSourceImage = sourceImage;
		return this;
	}

	public Intent getIntent(Context context) {
		Intent intent = new Intent(context, CropImage.class);
		intent.setData(mSourceImage);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mSaveUri);
		intent.putExtra(CropImage.EXTRA_OUTPUT_X, mOutputX);
		intent.putExtra(CropImage.EXTRA_OUTPUT_Y, mOutputY);
		return intent;
	}
}
