package net.zennetro.picosweet.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts regular files in a directory ending in "/cache", named tmp_*.jpg or crop_*.jpg, whose
 * modification time is strictly before the given time.
 */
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

		boolean f0 = dir.getAbsolutePath().endsWith("/cache");

		boolean f1;
		if (name.startsWith("tmp_") || name.startsWith("crop_")) f1 = true;
		else f1 = false;

		boolean f2 = name.endsWith(".jpg");

		long t_file = file.lastModified();
		boolean f3;
		if (t_file < this.mTimeMillis) f3 = true;
		else f3 = false;

		return (f0 && f1 && f2 && f3);
	}

}
