// Stand-in for com.google.android.vending.expansion.downloader.Helpers of the Play expansion-file
// downloader library (not shipped). Does the real path, file name and size work the app calls.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class Helpers {
	private Helpers() {}

	/** Folder of the app's expansion files: <external storage>/Android/obb/<package>. */
	public static String getSaveFilePath(Context c) {
		File root = Environment.getExternalStorageDirectory();
		return root.toString() + "/Android/obb/" + c.getPackageName();
	}

	/** main.<version>.<package>.obb, or patch.<version>.<package>.obb. */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/** True when the file exists in the save folder with exactly fileSize bytes. */
	public static boolean doesFileExist(Context c, String fileName, long fileSize,
			boolean deleteFileOnMismatch) {
		File file = new File(getSaveFilePath(c), fileName);
		if (!file.exists()) {
			return false;
		}
		if (file.length() == fileSize) {
			return true;
		}
		if (deleteFileOnMismatch) {
			file.delete();
		}
		return false;
	}
}
