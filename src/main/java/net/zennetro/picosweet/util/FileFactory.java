/*
 * Builds File locations for camera, crop and deco images, naming each file from a timestamp
 * formatted to the millisecond, and deletes old crop files. Camera and deco images go to an
 * app-named folder on external storage when it is mounted, otherwise to the app's internal files
 * directory. Crop images go to the cache directory. Only the external app folder is created here;
 * the image files themselves are just paths.
 */
package net.zennetro.picosweet.util;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.zennetro.picosweet.core.R;

public class FileFactory {
	private static final String TAG = "FileFactory";
	
	private Context mContext;

	public FileFactory(Context i_context) {
		this.mContext = i_context;
	}
	
	public File baseDir() {
		File sdDir;
		// The mount state is checked on every call, so one factory can return different
		// directories if storage is mounted or removed between calls.
		if (sdcardReady()) {
			sdDir = sdcardDir();
		} else { 
			sdDir = this.mContext.getFilesDir();
		}
		return sdDir;
	}
	
	public File cameraImage() {
		long t_millis = System.currentTimeMillis();
		return cameraImage(t_millis);
	}
	
	public File cameraImage(long i_msec) {
		File baseDir = baseDir();
		// For example, 0 ms in a UTC default zone gives "1970-01-01_00-00-00_000.jpg". Two calls
		// in the same millisecond give the same name.
		String filename = filenameFormat("yyyy-MM-dd_HH-mm-ss_SSS", "jpg", i_msec);
		File file = new File(baseDir, filename);
		
		Log.i(TAG, "cameraImage:"+file.getPath());
		return file;
	}
	
	public File cropImage() {
	    long t_millis = System.currentTimeMillis();
	    return cropImage_v2(t_millis);
    }
	
	public File cropImage_v2(long i_msec) {
	    File baseDir = cropDir();
        String filename = "crop_"+filenameFormat("yyyy-MM-dd_HH-mm-ss_SSS", "jpg", i_msec);
        File file = new File(baseDir, filename);
        Log.i(TAG, "cropImage:"+file.getPath());
        return file;
    }
	
    public File cropImage_v1(long i_msec) {
        // Same cache directory and name as cropImage_v2, but without the "crop_" prefix.
        File baseDir = mContext.getCacheDir();
        String filename = filenameFormat("yyyy-MM-dd_HH-mm-ss_SSS", "jpg", i_msec);
        File file = new File(baseDir, filename);
        Log.i(TAG, "cropImage:"+file.getPath());
        return file;
    }
	
	public File decoImage() {
		long t_millis = System.currentTimeMillis();
		return decoImage(t_millis);
	}
	
	public File decoImage(long i_msec) {
		File baseDir = baseDir();
		String filename = filenameFormat("yyyy-MM-dd_HH-mm-ss_SSS", "jpg", i_msec);
		File file = new File(baseDir, filename);
		
		Log.i(TAG, "decoImage:"+file.getPath());
		return file;
	}
	
	public String filenameFormat(String i_fmt, String i_ext) {
		return filenameFormat(i_fmt, i_ext, System.currentTimeMillis());
	}
	
	public String filenameFormat(String i_fmt, String i_ext, long i_msec) {
		Date d = new Date( i_msec );
		// SimpleDateFormat uses the device's default locale and time zone, so the same millisecond
		// value can give different names on differently set devices.
		DateFormat df = new SimpleDateFormat( i_fmt );
		String basename = df.format( d );
		String filename = String.format("%s.%s", basename, i_ext);
		return filename;
	}

	public File sdcardDir() {
		File appDir;
		appDir = new File(
				 Environment.getExternalStorageDirectory().getPath()
				 +"/"+mContext.getString(R.string.app_name)+"/"
				 );
		
		if(!appDir.exists()){
		    appDir.mkdirs();
		}
		
		return appDir;
	}
	
	public boolean sdcardReady() {
		String state = Environment.getExternalStorageState();
	    // Only MEDIA_MOUNTED counts, so a read-only mount gives false and baseDir falls back to
	    // internal storage.
	    return state.equals( Environment.MEDIA_MOUNTED );
	}
	
	public String getTmpDirName(){
	    String dir_name = "tmp";
	    try{
	        // Looks up a string resource named "tmp_dir" by name. If it is absent, getIdentifier
	        // returns 0 and getString throws; the catch then keeps the default "tmp".
	        int res_id = mContext.getResources().getIdentifier("tmp_dir", "string", mContext.getPackageName());
	        dir_name = mContext.getString(res_id);
	        
	    }catch(Exception e){
	        Log.w(TAG, "cropImage_v2:"+e.toString());
	        e.printStackTrace();
	    }
	    return dir_name;
	}
	
	public File cropDir(){
	    File baseDir = mContext.getCacheDir();
        return baseDir;
	}
	
	public void clearTmp(){
	    Log.v(TAG, "clearTmp");
	    // The cut-off is now minus one day; the filter gets this time to choose which files in the
	    // cache directory are deleted.
	    long t_millis = System.currentTimeMillis()-DateUtils.DAY_IN_MILLIS;
	    FilenameFilter filenameFilter = new CropFilenameFilter_v2(t_millis);
	    File baseDir = cropDir();
	    File[] files = baseDir.listFiles(filenameFilter);
	    // listFiles returns null when the directory can't be listed, so both null and empty end
	    // the method early.
	    if( files == null || 0==files.length ){
	        return;
	    }
	    Log.v(TAG, "clearTmp files.length="+files.length);
	    for(int i=0; i<files.length; i++){
	        Log.v(TAG, "clearTmp delete file="+files[i].getName());
	        try{
	            files[i].delete();
	        }catch(Exception e){
	            Log.w(TAG, "clearTmp:"+e.toString());
	            e.printStackTrace();
	        }
	    }
	}
}
