/*
 * Accepts only regular files directly inside a directory whose path ends in /cache, named with a
 * tmp_ or crop_ prefix and a .jpg suffix, and last modified before the time given to the
 * constructor.
 */
package net.zennetro.picosweet.util;

import java.io.File;
import java.io.FilenameFilter;

public class CropFilenameFilter_v2 implements FilenameFilter {

	private long mTimeMillis;


	public CropFilenameFilter_v2(long t_millis) {
		this.mTimeMillis = t_millis;
	}


	@Override
	public boolean accept(File dir, String name) {

		File file = new File(dir,name);
		
		// directoryはfalse
		if (file.isDirectory()) return false;

		boolean inCacheDir = dir.getAbsolutePath().endsWith("/cache");

		boolean hasTmpOrCropPrefix;
		if (name.startsWith("tmp_") || name.startsWith("crop_")) hasTmpOrCropPrefix = true;
		else hasTmpOrCropPrefix = false;

		boolean isJpg = name.endsWith(".jpg");

		long fileMillis = file.lastModified();
		boolean isOlder;
		// The comparison is strict, so a file stamped exactly at mTimeMillis is rejected; a
		// missing file reports 0 and counts as older.
		if (fileMillis < this.mTimeMillis) isOlder = true;
		else isOlder = false;

		return (inCacheDir && hasTmpOrCropPrefix && isJpg && isOlder);
	}

}
