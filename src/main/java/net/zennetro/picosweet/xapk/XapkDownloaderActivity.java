package net.zennetro.picosweet.xapk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.ExpansionDownloader;
import com.google.android.vending.expansion.downloader.Helpers;

import net.zennetro.picosweet.util.ApplicationConfig;
import net.zennetro.picosweet.util.Log;

/**
 * Fetches the main expansion file. Finishes at once when the file is already there; otherwise
 * asks the downloader for it and shows its answer. BACK finishes.
 */
public class XapkDownloaderActivity extends Activity {
	static final private String TAG = "XapkDownloaderActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Xapk xapk = Xapk.createInstance(getApplicationContext());
		if (xapk.exists()) {
			Log.i(TAG, "onCreate:exists");
			finish();
			return;
		}

		String filename = Helpers.getExpansionAPKFileName(
				this, true, ApplicationConfig.xapk_main_fileversion);
		String answer = ExpansionDownloader.requestFile(this, filename);
		Log.i(TAG, "onCreate:" + answer);

		TextView textView = new TextView(this);
		textView.setText(answer);
		setContentView(textView);
	}
}
