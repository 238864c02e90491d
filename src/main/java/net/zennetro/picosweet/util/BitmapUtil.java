/*
 * Static helpers that decode bitmaps from resources, assets and files, rescale them, build layout
 * parameters for three layout types, and write images to storage. Most sizes and margins are
 * multiplied by DevicesHelper.getDeviceRatioCompToIphone(), which is read from the DevicesHelper
 * singleton on each call. The bitmap helpers and the layout-parameter helpers use the same factor,
 * and resizedBitmap and the wrap-content set*LayoutParams helpers both apply an extra factor of 2.
 * The asset and file loaders catch exceptions raised while opening or decoding and log them.
 * saveImage writes a JPEG, and addGallery then registers that file with the media store.
 */
package net.zennetro.picosweet.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.provider.MediaStore.Images;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.zennetro.picosweet.helper.DevicesHelper;

public final class BitmapUtil {
	
	private static final String LOG_TAG = "BitmapUtil";
	
	/**
	 * Equals the platform's ViewGroup.LayoutParams.WRAP_CONTENT, so the wrap-content helpers let
	 * the view size itself and scale only the margins.
	 */
	private static final int WRAP_CONTENT = -2;

	
	/**
	 * The private constructor keeps the class from being instantiated, since every member is
	 * static.
	 */
	private BitmapUtil(){
		
	}
	
	/**
	 * Decodes at half resolution with inSampleSize 2 and then scales back up by 2 with filtering.
	 * For example, an image the decoder would produce at 400x300 is decoded at about 200x150 and
	 * returned at 400x300.
	 */
	public static Bitmap decodeBitmapFromResourceHalf(int resourceId,Resources resources){
		
		Options options = new Options();
		options.inPreferredConfig = Config.ARGB_8888;
		options.inSampleSize = 2;
		
		Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId,options);
		
		Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()*2 , bitmap.getHeight()*2 , true);
		
		return resizeBitmap;
	}
	
	public static Bitmap decodeBitmapFromResourceOriginal(int resourceId,Resources resources){
		
		// Bitmapを読み込む
		// resizeは行わない

		Options options = new Options();
		// Here "no resize" means no extra createScaledBitmap step; because inScaled keeps its
		// default, decodeResource still applies the platform's resource density scaling.
		options.inPreferredConfig = Config.ARGB_8888;
		
		Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId,options);
		
		return bitmap;
	}
	
	
	
	
	
	/**
	 * Decodes at full size, then resizedBitmap sets the final size from the requested width and
	 * height rather than from the bitmap's own size. For example, imageWidth 50 at ratio 1.5 gives
	 * 150 pixels wide, whatever the source width is.
	 */
	public static Bitmap convertToBitmapFromResource(int imageWidth,int imageHeight,int resourceId,Resources resources){
		
		Options opt=new Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

		Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId, opt);
		
		Log.v(LOG_TAG, String.format("convertToBitmapFromResource w*h=%d*%d", bitmap.getWidth(),bitmap.getHeight()));


		return resizedBitmap(imageWidth, imageHeight, bitmap);
	}
	
	
	/**
	 * Builds FrameLayout params whose size and four margins are each multiplied by the device
	 * ratio and truncated by the int cast. For example, width 100 and left margin 7 at ratio 1.5
	 * give 150 and 10 (10.5 truncated).
	 */
	public static FrameLayout.LayoutParams setLayoutParams( int layoutWidth , int layoutHeight , int originalPositionLeft , int originalPositionTop , int originalPositionRight , int originalPositionBottom) { 
		
		DevicesHelper deviceHelper = DevicesHelper.getInstance();
		
		//レイアウトパラメータをセット 
		FrameLayout.LayoutParams logoLp = 
			new FrameLayout.LayoutParams((int)(layoutWidth*deviceHelper.getDeviceRatioCompToIphone()), 
					(int)(layoutHeight*deviceHelper.getDeviceRatioCompToIphone())); 
		
		logoLp.gravity = Gravity.TOP; 
		
		int marginLeft = (int) (originalPositionLeft * deviceHelper.getDeviceRatioCompToIphone());
		int marginTop = (int) (originalPositionTop * deviceHelper.getDeviceRatioCompToIphone());
		int marginRight = (int) (originalPositionRight * deviceHelper.getDeviceRatioCompToIphone());
		int marginBottom = (int) (originalPositionBottom * deviceHelper.getDeviceRatioCompToIphone());
		
		
		
		logoLp.setMargins(marginLeft,marginTop,marginRight ,marginBottom ); 
		return logoLp;
		
		} 
	
	/**
	 * Same result shape as setLayoutParams but with no ratio applied, so sizes and margins are
	 * used exactly as given.
	 */
	public static FrameLayout.LayoutParams setLayoutParamsNormal( int layoutWidth , int layoutHeight , int originalPositionLeft , int originalPositionTop , int originalPositionRight , int originalPositionBottom) { 
		
		FrameLayout.LayoutParams logoLp = 
			new FrameLayout.LayoutParams(layoutWidth, 
					layoutHeight); 
		
		logoLp.gravity = Gravity.TOP; 
		
		int marginLeft = originalPositionLeft;
		int marginTop = originalPositionTop;
		int marginRight = originalPositionRight;
		int marginBottom = originalPositionBottom;
		
		
		
		logoLp.setMargins(marginLeft,marginTop,marginRight ,marginBottom ); 
		return logoLp;
	} 


	/**
	 * LinearLayout counterpart of setLayoutParams, with the same scaling and truncation; here
	 * gravity is the child's gravity inside the LinearLayout.
	 */
	public static LinearLayout.LayoutParams setLayoutParamsForLinear( int layoutWidth , int layoutHeight , int originalPositionLeft , int originalPositionTop , int originalPositionRight , int originalPositionBottom) { 
		
		DevicesHelper deviceHelper = DevicesHelper.getInstance();
		
		//レイアウトパラメータをセット 
		LinearLayout.LayoutParams logoLp = 
			new LinearLayout.LayoutParams((int)(layoutWidth*deviceHelper.getDeviceRatioCompToIphone()), 
					(int)(layoutHeight*deviceHelper.getDeviceRatioCompToIphone())); 
		
		logoLp.gravity = Gravity.TOP; 
		
		int marginLeft = (int) (originalPositionLeft * deviceHelper.getDeviceRatioCompToIphone());
		int marginTop = (int) (originalPositionTop * deviceHelper.getDeviceRatioCompToIphone());
		int marginRight = (int) (originalPositionRight * deviceHelper.getDeviceRatioCompToIphone());
		int marginBottom = (int) (originalPositionBottom * deviceHelper.getDeviceRatioCompToIphone());
		
		
		
		logoLp.setMargins(marginLeft,marginTop,marginRight ,marginBottom ); 
		return logoLp;
		
		} 
	

	/**
	 * Reads the ratio once and scales all six values with it. RelativeLayout.LayoutParams has no
	 * gravity field, so only size and margins are set.
	 */
	public static RelativeLayout.LayoutParams setLayoutParamsForRelative( int i_layoutWidth , int i_layoutHeight , int i_originalPositionLeft , int i_originalPositionTop , int i_originalPositionRight , int i_originalPositionBottom) { 
		
		DevicesHelper deviceHelper = DevicesHelper.getInstance();
		double ratio = deviceHelper.getDeviceRatioCompToIphone();
		
		int layoutWidth = (int)(i_layoutWidth * ratio);
		int layoutHeight = (int)(i_layoutHeight * ratio);
		int marginLeft = (int)(i_originalPositionLeft * ratio);
		int marginTop = (int)(i_originalPositionTop * ratio);
		int marginRight = (int)(i_originalPositionRight * ratio);
		int marginBottom = (int)(i_originalPositionBottom * ratio);

		//レイアウトパラメータをセット 
		RelativeLayout.LayoutParams logoLp = 
			new RelativeLayout.LayoutParams(layoutWidth, 
					layoutHeight);	
		
		logoLp.setMargins(marginLeft,marginTop,marginRight ,marginBottom ); 
		return logoLp;
		
		} 
	
	// Bitmap自身のサイズを基準に端末比率でリサイズする
	public static Bitmap convertToBitmapFromResourceUsingBitmapWidth(int resourceId,Resources resources){

		// With inScaled false, decodeResource keeps the stored pixel size and skips density
		// scaling, so the only resize is by the ratio in resizedBitmapHalf. For example, 300x200
		// at ratio 1.5 becomes 450x300.
		Options opts=new Options();
		opts.inScaled = false;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

		Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId,opts); 

		Log.v(LOG_TAG, String.format("convertToBitmapFromResourceUsingBitmapWidth w*h=%d*%d", bitmap.getWidth(),bitmap.getHeight()));

		return resizedBitmapHalf(bitmap.getWidth(), bitmap.getHeight(), bitmap);
	}



	/**
	 * Wrap-content FrameLayout params whose margins are doubled and then scaled by the ratio, the
	 * same 2 times ratio factor that resizedBitmap applies to image size. For example, a left
	 * margin of 10 at ratio 1.5 gives 30.
	 */
	public static FrameLayout.LayoutParams setFrameLayoutParams(int originalPositionLeft , int originalPositionTop , int originalPositionRight , int originalPositionBottom ){
		DevicesHelper deviceHelper = DevicesHelper.getInstance();
		
		FrameLayout.LayoutParams frameLp = 
			new FrameLayout.LayoutParams(WRAP_CONTENT, 
					WRAP_CONTENT);
		
		
		
		int marginLeft = (int) (originalPositionLeft *2 * deviceHelper.getDeviceRatioCompToIphone());
		int marginTop = (int) (originalPositionTop * 2 * deviceHelper.getDeviceRatioCompToIphone());
		int marginRight = (int) (originalPositionRight * 2 * deviceHelper.getDeviceRatioCompToIphone());
		int marginBottom = (int) (originalPositionBottom * 2 * deviceHelper.getDeviceRatioCompToIphone());
		
		
		frameLp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
		
		return frameLp;
	}
	
	
	/**
	 * LinearLayout version of setFrameLayoutParams, using the same doubling, ratio and truncation.
	 */
	public static LinearLayout.LayoutParams setLinearLayoutParams(int originalPositionLeft , int originalPositionTop , int originalPositionRight , int originalPositionBottom ){
		DevicesHelper deviceHelper = DevicesHelper.getInstance();
		
		LinearLayout.LayoutParams linearLp = 
			new LinearLayout.LayoutParams(WRAP_CONTENT, 
					WRAP_CONTENT);
		
		
		
		int marginLeft = (int) (originalPositionLeft *2 * deviceHelper.getDeviceRatioCompToIphone());
		int marginTop = (int) (originalPositionTop * 2 * deviceHelper.getDeviceRatioCompToIphone());
		int marginRight = (int) (originalPositionRight * 2 * deviceHelper.getDeviceRatioCompToIphone());
		int marginBottom = (int) (originalPositionBottom * 2 * deviceHelper.getDeviceRatioCompToIphone());
		
		
		linearLp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
		
		return linearLp;
	}
	
	/**
	 * RelativeLayout version of setFrameLayoutParams, using the same margin arithmetic.
	 */
	public static RelativeLayout.LayoutParams setRelativeLayoutParams(int originalPositionLeft , int originalPositionTop , int originalPositionRight , int originalPositionBottom ){
		DevicesHelper deviceHelper = DevicesHelper.getInstance();
		
		RelativeLayout.LayoutParams relativeLp = 
			new RelativeLayout.LayoutParams(WRAP_CONTENT, 
					WRAP_CONTENT);
		
		
		
		int marginLeft = (int) (originalPositionLeft *2 * deviceHelper.getDeviceRatioCompToIphone());
		int marginTop = (int) (originalPositionTop * 2 * deviceHelper.getDeviceRatioCompToIphone());
		int marginRight = (int) (originalPositionRight * 2 * deviceHelper.getDeviceRatioCompToIphone());
		int marginBottom = (int) (originalPositionBottom * 2 * deviceHelper.getDeviceRatioCompToIphone());
		
		
		relativeLp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
		
		return relativeLp;
	}
	
	/**
	 * Target size is the argument times 2 times the ratio, truncated; for example, 50x40 at ratio
	 * 1.5 gives 150x120. The source's aspect ratio is not preserved unless the arguments preserve
	 * it, and createScaledBitmap throws IllegalArgumentException if either result is 0 or less.
	 */
	public static Bitmap resizedBitmap(int imageWidth,int imageHeight,Bitmap bitmap){
		DevicesHelper deviceHelper =DevicesHelper.getInstance();
		Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap, (int) (imageWidth*2*deviceHelper.getDeviceRatioCompToIphone()), (int) (imageHeight*2*deviceHelper.getDeviceRatioCompToIphone()), true);

		Log.v(LOG_TAG, String.format("resizedBitmap w*h=%d*%d", resizeBitmap.getWidth(),resizeBitmap.getHeight()));

		
		return resizeBitmap;
	}
	
	/**
	 * Same as resizedBitmap without the factor 2. The UsingBitmapWidth loaders pass the bitmap's
	 * own size, so their result is the source scaled by the ratio alone.
	 */
	public static Bitmap resizedBitmapHalf(int imageWidth,int imageHeight,Bitmap bitmap){
		DevicesHelper deviceHelper =DevicesHelper.getInstance();
		Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap, (int) (imageWidth*deviceHelper.getDeviceRatioCompToIphone()), (int) (imageHeight*deviceHelper.getDeviceRatioCompToIphone()), true);

		Log.v(LOG_TAG, String.format("resizedBitmapHalf w*h=%d*%d", resizeBitmap.getWidth(),resizeBitmap.getHeight()));

		
		return resizeBitmap;
	}


	/**
	 * Asset version of decodeBitmapFromResourceHalf: decode with inSampleSize 2, then scale by 2.
	 * bm2 is assigned only after both steps succeed, so any Exception leads to a logged null;
	 * OutOfMemoryError is not an Exception and is not caught here.
	 */
	public static Bitmap decodeBitmapFromAssetsHalf(String i_path,Resources i_resources){
		Log.v(LOG_TAG, "decodeBitmapFromAssetsHalf : " +i_path );

		Options opts = new Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inSampleSize = 2;

		Bitmap bm=null;
		Bitmap bm2 = null;
		try{
			// Assetsから画像を取得
			InputStream is = i_resources.getAssets().open(i_path);
			bm = BitmapFactory.decodeStream(is, null, opts);
			is.close();
			bm2 = Bitmap.createScaledBitmap(bm, bm.getWidth() * 2, bm.getHeight() * 2, true);


		}
		catch(Exception e){
			Log.e(LOG_TAG, e.toString());
		}

		return bm2;
	}
	
	
	/**
	 * Decodes an asset at full size with no rescale. OutOfMemoryError is caught separately because
	 * it is not an Exception, and the stream is closed before null is returned; other failures are
	 * logged and also give null.
	 */
	public static Bitmap decodeBitmapFromAssetsOriginal(String i_path,Resources i_resources){

		Options opts = new Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

		Bitmap bm=null;
		InputStream is = null;
		try{
			// Assetsから画像を取得
			is = i_resources.getAssets().open(i_path);
			bm = BitmapFactory.decodeStream(is, null, opts);
			is.close();

		}
		catch(OutOfMemoryError e){
			Log.w(LOG_TAG, "decodeBitmapFromAssetsOriginal:"+e.toString());
			try{ is.close(); }catch(IOException e2){}
		}
		catch(Exception e){
			Log.w(LOG_TAG, "decodeBitmapFromAssetsOriginal:"+e.toString());
		}

		return bm;
	}
	
	
	/**
	 * Decodes an asset at full size, then sizes it from i_w and i_h with resizedBitmap. If opening
	 * or decoding fails the result is null. If only the resize throws, bm still holds the
	 * unresized decode, and that bitmap is returned.
	 */
	public static Bitmap convertToBitmapFromAssets(int i_w,int i_h,String i_path,Resources i_resources){

		Options opts = new Options();

		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		Bitmap bm=null;
		try{
			// Assetsから画像を取得
			InputStream is = i_resources.getAssets().open(i_path);
			bm = BitmapFactory.decodeStream(is, null, opts);
			is.close();
			Log.v(LOG_TAG, String.format("convertToBitmapFromAssets w*h=%d*%d", bm.getWidth(),bm.getHeight()));

			bm = resizedBitmap(i_w, i_h, bm);
		}
		catch(Exception e){
			Log.w(LOG_TAG, "convertToBitmapFromAssets:"+e.toString());
		}
		
		return bm;
	}
	
	
	/**
	 * Asset counterpart of convertToBitmapFromResourceUsingBitmapWidth: decode at the stored size,
	 * then scale by the ratio alone through resizedBitmapHalf.
	 */
	public static Bitmap convertToBitmapFromAssetsUsingBitmapWidth(String i_path,Resources i_resources){

		Options opts = new Options();
		opts.inScaled = false;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

		Bitmap bm=null;
		try{
			// Assetsから画像を取得
			InputStream is = i_resources.getAssets().open(i_path);
			bm = BitmapFactory.decodeStream(is, null, opts);
			is.close();
			
		}
		catch(Exception e){
			Log.w(LOG_TAG, "convertToBitmapFromAssetsUsingBitmapWidth:"+e.toString());
		}
		
		Log.v(LOG_TAG, String.format("convertToBitmapFromAssetsUsingBitmapWidthString : %s : w*h=%d*%d", i_path,bm.getWidth(),bm.getHeight()));


		return resizedBitmapHalf(bm.getWidth(), bm.getHeight(), bm);
	}
	
	
	/**
	 * File version of the half loader; for example, a 1000x800 file decodes at about 500x400 and
	 * is returned at 1000x800. i_resources is not read.
	 */
	public static Bitmap decodeBitmapFromFileHalf(String i_path,Resources i_resources){
		Log.v(LOG_TAG, "decodeBitmapFromFileHalf : " +i_path );

		Options opts = new Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inSampleSize = 2;

		Bitmap bm=null;
		Bitmap bm2 = null;
		try{
			bm = BitmapFactory.decodeFile(i_path, opts);
			bm2 = Bitmap.createScaledBitmap(bm, bm.getWidth() * 2, bm.getHeight() * 2, true);
		}
		catch(Exception e){
			Log.e(LOG_TAG, "decodeBitmapFromFileHalf"+e.toString());
		}

		return bm2;
	}
	
	
	/**
	 * Decodes a file at full size with no rescale. decodeFile returns null for undecodable data
	 * instead of throwing, so that case logs the path and the StringUtil.md5hash of the file's
	 * bytes, which lets a bad file be identified in the log.
	 */
	public static Bitmap decodeBitmapFromFileOriginal(String i_path,Resources i_resources){

		Options opts = new Options();

		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bm=null;
		try{
			bm = BitmapFactory.decodeFile(i_path, opts);
			
			if (bm == null){
				byte[] data = StringUtil.file_get_contents(i_path);
				String md5 = StringUtil.md5hash(data);
				Log.e(LOG_TAG, "md5:" + i_path + ":" + md5);
			}
			
		}
		catch(Exception e){
			Log.e(LOG_TAG, "decodeBitmapFromFileOriginal:"+e.toString());
		}
		
		return bm;
	}
	
	public static Bitmap convertToBitmapFromFile(int i_w,int i_h,String i_path,Resources i_resources){

		Options opts = new Options();
		// Sets the platform's purgeable flag, which lets the pixel memory be reclaimed on platform
		// versions that honour it.
		opts.inPurgeable = true;
	

		
		// Behaves like convertToBitmapFromAssets: null if the decode fails, and the unresized
		// bitmap if only the resize throws.
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bm=null;
		try{
			bm = BitmapFactory.decodeFile(i_path, opts);
			Log.v(LOG_TAG, String.format("convertToBitmapFromFile w*h=%d*%d", bm.getWidth(),bm.getHeight()));

			
			bm = resizedBitmap(i_w, i_h, bm);
		}
		catch(Exception e){
			Log.e(LOG_TAG, "convertToBitmapFromFile:"+e.toString());
		}
		
		return bm;
	}
	
	/**
	 * File counterpart of the UsingBitmapWidth loaders: keeps the stored size, then applies the
	 * ratio only; for example, 640x480 at ratio 0.75 gives 480x360.
	 */
	public static Bitmap convertToBitmapFromFileUsingBitmapWidth(String i_path,Resources i_resources){
		
		Options opts = new Options();
		opts.inScaled = false;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		
		Bitmap bm=null;
		try{
			bm = BitmapFactory.decodeFile(i_path, opts);
		}
		catch(Exception e){
			Log.e(LOG_TAG, "convertToBitmapFromFileUsingBitmapWidth:"+e.toString());
		}
		
		Log.v(LOG_TAG, String.format("convertToBitmapFromFileUsingBitmapWidth : %s : w*h=%d*%d", i_path,bm.getWidth(),bm.getHeight()));
		
		return resizedBitmapHalf(bm.getWidth(), bm.getHeight(), bm);
	}	
	
	// ---------------------------------------------------
	// 画像を保存する
	// MediaStoreには登録されない
	// ---------------------------------------------------
	public static void saveImage(File path,Bitmap bmp) throws Exception {
		// out stays null until the stream opens, so the finally block closes only a stream that
		// was actually created.
		FileOutputStream out=null;

		if (bmp != null)Log.v(LOG_TAG,"saveImage:bitmap != null");
		else Log.v(LOG_TAG,"saveImage:bitmap == null");
		try{
	    	try{
		        out = new FileOutputStream(path);
	    		// Quality 100 is the top JPEG setting. compress writes into out, and flush pushes
	    		// buffered bytes out before the close in finally.
	    		bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);    // 100%処理していきます
    	    	out.flush();
    	    }catch (Exception e) {
    	    	Log.e(LOG_TAG, "saveImage" +e.toString());
    	    	// Write failures are logged and rethrown to the caller; only a failure inside
    	    	// close is logged and swallowed.
    	    	throw e;
    	    }
	    }catch (Throwable e) {
	    	throw e;
	    }finally{
	    	if (out != null) {
	    		try {
	    			out.close();
	    		} catch (IOException e) {
	    			Log.e(LOG_TAG, "saveImage:" +e.toString());
	    		}
	    	}
	    }

	}
	
	
	
	/**
	 * Inserts a media store row for an image file that already exists. Call it after saveImage,
	 * because SIZE reads path.length(), which is 0 for a missing file. DATE_MODIFIED is stored in
	 * seconds, hence the division by 1000.
	 */
	public static void addGallery(File path,Activity i_activity) throws Exception{
		try{
			// 画像をメディアの情報として保存
			ContentValues values = new ContentValues();
			
			values.put(Images.Media.MIME_TYPE, "image/jpeg");
			values.put(Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
			values.put(Images.Media.SIZE, path.length());
			values.put(Images.Media.TITLE, path.getName());
			values.put(Images.Media.DATA, path.getPath());
			
			try{
				int media_orientation;
				// If reading the orientation throws IOException, the row is still inserted, only
				// without ORIENTATION.
				media_orientation = ExifUtil.getMediaOrientation(path.getPath());
				values.put(Images.Media.ORIENTATION, media_orientation);
				Log.v("TAG","addGallery orientaion="+media_orientation);
			}
			catch (IOException e) {
				Log.w(LOG_TAG, "addGallery:"+e.toString());
			}
			
			ContentResolver contentResolver = i_activity.getContentResolver();
			contentResolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		catch (Exception e){
			// Any other Exception from building or inserting the row is logged and rethrown.
			Log.e(LOG_TAG, "addGallery:"+e.toString());
			throw e;
		}	
	}
	

}
