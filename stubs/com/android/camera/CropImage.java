// Stand-in for the crop screen com.android.camera.CropImage of a crop library (not shipped),
// started through CropImageIntentBuilder. Shows the picture (intent data, opened through the
// ContentResolver) with OK and Cancel. OK writes the whole picture, scaled to outputX x outputY
// when both are > 0, as JPEG to the file: Uri in MediaStore.EXTRA_OUTPUT and returns RESULT_OK;
// Cancel and BACK return RESULT_CANCELED. The UI is built in code.
package com.android.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {
	private static final String TAG = "CropImage";

	static final String EXTRA_OUTPUT_X = "outputX";
	static final String EXTRA_OUTPUT_Y = "outputY";

	private static final int JPEG_QUALITY = 90;

	private Bitmap mBitmap;
	private Uri mSaveUri;
	private int mOutputX;
	private int mOutputY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);

		mSaveUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		mOutputX = getIntent().getIntExtra(EXTRA_OUTPUT_X, 0);
		mOutputY = getIntent().getIntExtra(EXTRA_OUTPUT_Y, 0);
		mBitmap = load(getIntent().getData());
		if (mBitmap == null || mSaveUri == null) {
			Log.w(TAG, "no picture or no output: " + getIntent().getData() + " -> " + mSaveUri);
			finish();
			return;
		}

		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageBitmap(mBitmap);

		Button okButton = new Button(this);
		okButton.setText(android.R.string.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		Button cancelButton = new Button(this);
		cancelButton.setText(android.R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.addView(cancelButton, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(okButton, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(imageView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	/** Decodes the picture at uri; null when it cannot be read. */
	private Bitmap load(Uri uri) {
		if (uri == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.e(TAG, "load: " + e);
			return null;
		} finally {
			if (in != null) {
				try { in.close(); } catch (IOException e) { Log.e(TAG, "load: " + e); }
			}
		}
	}

	/** Writes the picture to the output Uri as JPEG and returns RESULT_OK. */
	private void save() {
		Bitmap out = mBitmap;
		if (mOutputX > 0 && mOutputY > 0) {
			out = Bitmap.createScaledBitmap(mBitmap, mOutputX, mOutputY, true);
		}
		OutputStream os = null;
		try {
			os = new FileOutputStream(mSaveUri.getPath());
			out.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os);
			os.close();
			os = null;
			setResult(RESULT_OK);
		} catch (IOException e) {
			Log.e(TAG, "save: " + e);
			setResult(RESULT_CANCELED);
		} finally {
			if (os != null) {
				try { os.close(); } catch (IOException e) { Log.e(TAG, "save: " + e); }
			}
		}
		finish();
	}
}
