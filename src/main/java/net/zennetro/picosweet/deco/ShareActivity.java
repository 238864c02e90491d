/*
 * Shows the share screen full screen with no title bar and adds the share fragment only when the
 * activity is first created. The fragment can read, through the two getters, the decoration string
 * and picture path that the launching intent passed.
 */
package net.zennetro.picosweet.deco;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import net.zennetro.picosweet.core.R;
import net.zennetro.picosweet.util.Log;

/**
 * Hosts ShareFragment for the saved decoration (extras DECO_STRING, DECO_PICTURE_PATH).
 */
public class ShareActivity extends FragmentActivity
{
	private static final String TAG = "ShareActivity";

	private String mDecoString = "";
	private String mDecoPicturePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.v(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share);

		// A missing extra leaves the field as an empty string, so neither getter returns null.
		if (getIntent().getStringExtra("DECO_STRING") != null) {
			mDecoString = getIntent().getStringExtra("DECO_STRING");
		}
		if (getIntent().getStringExtra("DECO_PICTURE_PATH") != null) {
			mDecoPicturePath = getIntent().getStringExtra("DECO_PICTURE_PATH");
		}

		// On recreation the fragment manager restores the fragment, so adding it again would
		// create a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
				.add(R.id.container, ShareFragment.newInstanceFragment())
				.commit();
		}
	}

	public String getDecoString()
	{
		return mDecoString;
	}

	public String getDecoPicturePath()
	{
		return mDecoPicturePath;
	}
}
