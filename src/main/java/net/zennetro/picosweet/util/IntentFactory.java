/*
 * Builds Android intents for picking images, taking photos, cropping, opening this app's own
 * picture activity, and starting other packages or web pages. Static builders need no state.
 * Instance methods use the stored Context to build explicit intents or query the PackageManager.
 * Methods that look for another app return null when it isn't found, so callers must null-check
 * before starting the intent. sbPicoSweet and cropImage chain these lookups and fall back from one
 * candidate to the next.
 */
package net.zennetro.picosweet.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.android.camera.CropImageIntentBuilder;

import java.io.File;
import java.util.List;

import net.zennetro.picosweet.PictureUtilActivity;

public class IntentFactory 
{
	final String TAG = "IntentFactory";
	
	Context mContext;
	
	public IntentFactory(Context i_context) {
		mContext = i_context;
	}
	
	// ******************************************************
	// ギャラリーapp
	// ******************************************************
	
	/**
	 * @return {@link Intent}
	 */
	public static Intent album() {
		// API 18 and below use the GET_CONTENT chooser; API 19 and up use the document picker.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return album_u18();
		} else {
			return album_o19();
		}
	}

	/**
	 * @return {@link Intent}
	 */
	public static Intent album_u18() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		// setAction replaces the ACTION_PICK given to the constructor, so the intent is sent as
		// GET_CONTENT.
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * @return {@link Intent}
	 */
	public static Intent album_o19() {
		Intent intent;
		// 19以上
		intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		// CATEGORY_OPENABLE limits results to documents that can be opened as a stream through the
		// returned URI.
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		return intent;
	}	
	
	/**
	 * @return {@link Intent}
	 */
	public static Intent album_v1() {
		Intent intent;
		// Picks directly from the shared external image collection instead of through a chooser.
		intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// EXTRA_LOCAL_ONLY exists from API 11, so it is added only there; it asks the provider
			// to offer only images already on the device.
			intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		}
		return intent;
	}


// ******************************************************
// カメラapp
// ******************************************************

	/**
	 * @return {@link Intent}
	 */
	public static Intent camera(Uri i_output) {
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// With EXTRA_OUTPUT the camera app writes the full-size photo to this URI, so the caller
		// reads the file there rather than the result data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, i_output);
		return intent;
	}
	
	
	
	



// ******************************************************
// 画像クロップapp
// ******************************************************
	/**
	 * @return {@link Intent}
	 */
	public Intent cropImage(Uri i_src_uri, File i_dst_file) {
		Intent intent = null;
		boolean use_installed_app = false;
		// The installed-app path is tried only when this flag is true; otherwise, or when no known
		// crop activity is found, the internal builder is used.
		if (use_installed_app) {
			intent = cropImageInstalled(i_src_uri, i_dst_file);
		}
		
		if (intent == null) {
			intent = cropImageInternal(i_src_uri, i_dst_file);
		}
		
		return intent;
	}
	

	/**
	 * @return {@link Intent}
	 */
	public Intent cropImageInternal(Uri i_src_uri, File i_dst_file) {
       // The four zeros and the final flag go straight to the builder; the result is written to
       // the destination file's URI.
       CropImageIntentBuilder cropImageIntentBuilder = new CropImageIntentBuilder(
    		   0, 0,//cropViewWdith, cropViewHeight, 
    		   0, 0,//outputWidth, outputHeight,
    		   Uri.fromFile(i_dst_file), 
    		   false);
       
       cropImageIntentBuilder.setSourceImage(i_src_uri);
       Intent intent = cropImageIntentBuilder.getIntent(mContext);
       return intent;		
	}
	

	/**
	 * @return {@link Intent}
	 */
	public Intent cropImageInstalled() {
		PackageManager pm = mContext.getPackageManager();
		    List<ApplicationInfo> list = pm.getInstalledApplications(0);

		    String[] apps = {"com.android.gallery", "com.cooliris.media", "com.android.gallery3d"};
		    String[] clss = {"com.android.camera.CropImage", "com.cooliris.media.CropImage", "com.android.gallery3d.app.CropImage"};
		    int idx = -1;
		    // Scans every installed package against the three candidates. Later matches overwrite
		    // idx, so the match found last in list order wins, not the first candidate.
		    for (ApplicationInfo ai : list) {
		    	Log.i(TAG, "ai.packageName="+ai.packageName);
		    	for (int i=0; i<apps.length; i++) {
		    		String s = apps[i];
			        if (ai.packageName.equals(s)) {
			        	idx = i;
			        }
		    	}
		    }
		    
		    Intent intent = null;
		    if (idx >= 0) {
			    intent = new Intent();
			    
			    // apps and clss are parallel arrays, so the same index picks a package and its
			    // crop activity class.
			    intent.setClassName(apps[idx], clss[idx]);
		    }
		    
		    return intent;
	}
	

	/**
	 * @return {@link Intent}
	 */
	public Intent cropImageInstalled(Uri i_src_uri, File i_dst_file) {
		Intent intent = cropImageInstalled();
	    
	    // A null from the lookup passes through unchanged, which lets cropImage fall back.
	    if (intent != null) {
    	    intent.setData(i_src_uri);
            // Asks for a square 900x900 result (1:1 aspect), scaled, written as JPEG to the
            // destination file.
            intent.putExtra("outputX", 900);
            intent.putExtra("outputY", 900);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            intent.putExtra("noFaceDetection", true); //true or false
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(i_dst_file));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.name());
	    }
	    
        return intent;
	}
	

	/**
	 * @return {@link Intent}
	 */
	public Intent cropImageStd(Uri i_src_uri, File i_dst_file) {
		Intent intent;
        // 3rd
        intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        intent.setData(i_src_uri);
        intent.putExtra("outputX", 900);
        intent.putExtra("outputY", 900);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true); //true or false
        intent.putExtra("return-data", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(i_dst_file));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.name());
        return intent;
	}
	
	
	
	// ******************************************************
	// PictureUtilApp
	// ******************************************************

	public Intent cameraUtil() {
		Intent intent;
		// Explicit intent to this app's own activity; the two builders differ only in the
		// PICTURE_SOURCE_TYPE extra, CAMERA or ALBUM.
		intent = new Intent(mContext, PictureUtilActivity.class);
		intent.putExtra("PICTURE_SOURCE_TYPE", "CAMERA");
		return intent;
	}
	
	public Intent albumUtil() {
		Intent intent;
		intent = new Intent(mContext, PictureUtilActivity.class);
		intent.putExtra("PICTURE_SOURCE_TYPE", "ALBUM");
		return intent;
	}
	

	/**
	 * @return {@link Intent}
	 */
	public static Intent auPicoSweetDownloadPage() {
		Uri uri = Uri.parse("http://ad.apps.fm/7oFj2FbUrqdn6lTOTjFQyU3W8hLFr3lHfLLPTMD-A_wz2ozK9QZ-Exv3IlP7sLnwcsRXYEVjepstTU5CGqgfqw83MWZcqunN7nXz0rv2ecgtGDA_V-Nk2c3Gsx_5jnmi");
		// Opens a fixed web address in whatever app handles ACTION_VIEW for it.
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		return i;
	}
	
	public static Intent sbAppPass() {
	    // Explicit launch of another package's activity with no installed check, so starting it
	    // throws ActivityNotFoundException if that package is absent.
	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.setClassName("com.mobiroo.xgen", "com.mobiroo.xgen.store.activity.StartupActivity");
	    return intent;
	}


	/**
	 * @return {@link Intent}
	 */
	public static Intent sbPicoSweetDownloadPage() {
		Uri uri = Uri.parse("http://ad.apps.fm/WXpmeUdL4E4MQ0I_2cEgAUvce71OZVlNVfS71VqZAqSZtZn1IQLnhq1mdK8M7XaBSSAO5j82H4pbJaHzJxJTEmr1YY7Zu205V9e3AtdboHVty7lt2Zl-1hfjcQeTEhu-__JTTYQsaVjK8WN9Vz9zTQ");
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		return i;
	}
	
	
	public static Intent auPicoSweet() {
	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    // Same unchecked explicit launch as sbAppPass, aimed at a different package.
	    intent.setClassName("com.anjii.pass.picosweet", "com.anjii.pass.picosweet.app.InitActivity");
	    return intent;
	}
	
	
	public Intent sbPicoSweet() {
		// v10が入っていればそちらを使い、なければv9を使う
		Intent intent = sbPicoSweet_v10();
		if (intent == null) {
			intent = sbPicoSweet_v9();
		}
		return intent;
	}
	
	public Intent sbPicoSweet_v9() {
		String pkg  = "com.mobiroo.n.andg.picosweet";
		String cls  = "net.zennetro.picosweet.app.SplashActivity";
		
		ComponentName com = new ComponentName(pkg, cls);
        Intent intent = null;
        // Checks for the activity first, so this method returns null instead of an intent that
        // would fail to start.
        if (isInstalled(com)) {
            Log.i(TAG, "sbPicoSweet_v9");
        	intent = new Intent(Intent.ACTION_MAIN);
        	intent.setComponent(com);
        }
        return intent;
	}
	
	public Intent sbPicoSweet_v10() {
		String pkg  = "com.mobiroo.n.andg.picosweet";
		String cls  = "com.mobiroo.n.andg.picosweet.app.SplashActivity";
		
		ComponentName com = new ComponentName(pkg, cls);
        Intent intent = null;
        if (isInstalled(com)) {
            Log.i(TAG, "sbPicoSweet_v10");
        	intent = new Intent(Intent.ACTION_MAIN);
        	intent.setComponent(com);
        }
        return intent;
	}
	
	
	public boolean isInstalled(String i_pkgname) {
		ApplicationInfo app_info = null;
		PackageManager packageManager = mContext.getPackageManager();
		try {
			// getApplicationInfo throws NameNotFoundException for an unknown package; the catch
			// leaves app_info null, so the method returns false.
			app_info = packageManager.getApplicationInfo(i_pkgname, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		boolean f = app_info != null;
		return f;
	}

	public boolean isInstalled(ComponentName i_component) {
		boolean f = false;
		try {
		    // getActivityInfo throws when the component is missing. Any exception is caught and
		    // counted as not installed.
		    mContext.getPackageManager().getActivityInfo(i_component, 0);
		    f = true;
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
		return f;
	}
}
