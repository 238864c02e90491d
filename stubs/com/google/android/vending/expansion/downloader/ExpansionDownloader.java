// Stand-in for the download part of the Play expansion-file downloader library (not shipped),
// reduced to what XapkDownloaderActivity needs. A download has to be licensed by Google Play's
// licence server first; the server's stand-in (LicenceServer below) always refuses, so every
// request ends as "not licensed" and nothing is fetched.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.util.Log;

public final class ExpansionDownloader {
	private static final String TAG = "ExpansionDownloader";

	private ExpansionDownloader() {}

	/** Asks for the expansion file fileName; returns the answer to show the user. */
	public static String requestFile(Context context, String fileName) {
		int response = LicenceServer.check(context.getPackageName());
		Log.i(TAG, "requestFile: " + fileName + " licence response=" + response);
		if (response != LicenceServer.LICENSED) {
			return fileName + ": not licensed";
		}
		// A licensed answer would carry the file's location; the stand-in server never gives one.
		return fileName + ": no download location";
	}

	/** Stand-in for Google Play's licence server: it refuses every package. */
	static final class LicenceServer {
		static final int LICENSED = 0x0;
		static final int NOT_LICENSED = 0x1;

		private LicenceServer() {}

		static int check(String packageName) {
			return NOT_LICENSED;
		}
	}
}
