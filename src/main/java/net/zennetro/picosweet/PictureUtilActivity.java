/*
 * Runs a short picture pipeline for a caller and returns the result through setResult. The
 * "PICTURE_SOURCE_TYPE" extra picks either a camera capture into a prepared file or an album pick;
 * an album result is first copied to a cache file. Both paths then launch a crop step whose output
 * file is returned to the caller as a file URI. mPictureFile, mPictureUri and mCropImgFile carry
 * state between these chained startActivityForResult calls, and any failed or cancelled step
 * finishes the activity.
 */
package net.zennetro.picosweet;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.zennetro.picosweet.util.BitmapUtil;
import net.zennetro.picosweet.util.FileFactory;
import net.zennetro.picosweet.util.IntentFactory;
import net.zennetro.picosweet.util.Log;
import net.zennetro.picosweet.util.UriForFile;

public class PictureUtilActivity extends Activity {

    private static final String TAG = "PictureUtilActivity";

    /**
     * Each request code tells onActivityResult which step of the chain just returned.
     */
    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_ALBUM_U18 = 101;
    private static final int REQUEST_ALBUM_O19 = 102;
    private static final int REQUEST_CROP_IMAGE = 103;

    FileFactory mFileFactory;
    File mPictureFile;
    /**
     * The image the crop step reads: the camera output URI, the picked content URI, or, after
     * save_temp, the file URI of the cached copy.
     */
    Uri mPictureUri;
    File mCropImgFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A window feature must be requested before any content is set; this activity never sets a
        // content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mFileFactory = new FileFactory(this);

        // "CAMERA" starts camera capture; any other value starts the album picker.
        String picture_source_type = getIntent().getStringExtra("PICTURE_SOURCE_TYPE");
        if(picture_source_type.equals("CAMERA"))
            action_cameraActivity();
        else
            action_albumActivity();
    }

    @Override
    protected void	onDestroy(){
        mPictureFile = null;
        mPictureUri = null;
        mCropImgFile = null;
        mFileFactory = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int i_requestCode, int i_resultCode, Intent i_data) {
        super.onActivityResult(i_requestCode, i_resultCode, i_data);
        // st records the branch for the final log: 1 camera, 2 and 3 album, 4 crop done, 5
        // cancelled or unknown request.
        int st = -1;
        try {
            // Camera and album results all converge on the crop step, which reads mPictureUri.
            if (i_requestCode == REQUEST_CAMERA && i_resultCode == RESULT_OK) {
                st = 1;
                // The captured file is registered with the gallery before cropping.
                BitmapUtil.addGallery(mPictureFile, this);
                adjust_picture_orientation();
                action_cropImageActivity();
            }
            else if (i_requestCode == REQUEST_ALBUM_U18 && i_resultCode == RESULT_OK) {
                st = 2;
                result_albumActivity_u18(i_data);
                adjust_picture_orientation();
                action_cropImageActivity();
            }
            else if (i_requestCode == REQUEST_ALBUM_O19 && i_resultCode == RESULT_OK) {
                st = 3;
                result_albumActivity_o19(i_data);
                adjust_picture_orientation();
                action_cropImageActivity();
            }
            else if (i_requestCode == REQUEST_CROP_IMAGE && i_resultCode == RESULT_OK) {
                st = 4;
                result_ok();
                finish();
            }
            else {
                // Any non-OK result, including a cancelled crop, ends the flow with
                // RESULT_CANCELED for the caller.
                st = 5;
                setResult(RESULT_CANCELED, null);
                finish();
            }
        }catch(Exception e) {
            Log.e(TAG, "onActivityResult:" + e.toString());
            e.printStackTrace();
            // This path finishes without setResult, so the caller gets the activity's default
            // RESULT_CANCELED.
            finish();
        }
        Log.v(TAG, "onActivityResult:st=" + st);
    }

    private void action_cameraActivity() {
        mPictureFile = mFileFactory.cameraImage();
        // The camera intent writes to this URI, built from the file by UriForFile, and the crop
        // step later reads the same URI.
        mPictureUri = getUriForFile(mPictureFile);

        Log.i(TAG, "action_cameraActivity:" + mPictureUri);
        Intent intent = IntentFactory.camera(mPictureUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void action_albumActivity() {
        // API 18 and below use REQUEST_ALBUM_U18, later versions REQUEST_ALBUM_O19; both results
        // get the same handling.
        if (Build.VERSION.SDK_INT <= 18)
            action_albumActivity_u18();
        else
            action_albumActivity_o19();
    }

    @TargetApi(11)
    void action_albumActivity_u18() {
        Intent intent = IntentFactory.album_u18();
        startActivityForResult(intent, REQUEST_ALBUM_U18);
    }

    @TargetApi(19)
    void action_albumActivity_o19() {
        Intent intent = IntentFactory.album_u18();
        startActivityForResult(intent, REQUEST_ALBUM_O19);
    }

    private void adjust_picture_orientation() {
    }

    private void action_cropImageActivity() {
        IntentFactory intent_factory = new IntentFactory(this);
        // A crop output file is obtained for each crop; result_ok later hands its file URI back to
        // the caller.
        mCropImgFile = mFileFactory.cropImage();
        Intent intent = intent_factory.cropImage(mPictureUri, mCropImgFile);
        startActivityForResult(intent, REQUEST_CROP_IMAGE);
    }

    private void result_albumActivity_u18(Intent i_data) {
        mPictureUri = i_data.getData();
        Log.v(TAG, "result_albumActivity_u18:" + mPictureUri);
        save_temp();
    }

    private void result_albumActivity_o19(Intent i_data) {
        mPictureUri = i_data.getData();
        Log.v(TAG, "result_albumActivity_o19:" + mPictureUri);
        save_temp();
    }

    /**
     * Copies the picked image into cacheDir/tmp.jpg in 1 MB chunks so the crop step gets a plain
     * file URI instead of the picker's content URI.
     */
    void save_temp(){
        File dir = getApplicationContext().getCacheDir();
        File album_tmp = new File(dir, "tmp.jpg");

        String album_tmp_path = album_tmp.getAbsolutePath();
        Log.v(TAG, "save_tmp:album_tmp=" + album_tmp_path);
        byte[] buf = new byte[1024 * 1024];

        InputStream in = null;
        OutputStream out = null;
        {
            try {
                File newFile = new File(album_tmp_path);
                // Each pick reuses the same tmp.jpg, so an earlier copy is removed first.
                if(newFile.exists()) newFile.delete();

                in = getContentResolver().openInputStream(mPictureUri);
                out = new FileOutputStream(newFile);
                while (true) {
                    final int size = in.read(buf);
                    if (size == -1) {
                        break;
                    }
                    out.write(buf, 0, size);
                }
                // Closing and nulling the streams here keeps the finally block from closing them a
                // second time.
                out.close(); out = null;
                in.close(); in = null;

                Log.v(TAG, "save_tmp:length=" + newFile.length());

                // mPictureFile and mPictureUri are replaced only after a complete copy; on failure
                // mPictureUri keeps the picked content URI.
                mPictureFile = newFile;
                mPictureUri = Uri.fromFile(mPictureFile);
                Log.v(TAG, "save_tmp:mPictureUri=" + mPictureUri);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null)
                    try { out.close(); } catch(Exception e) {e.printStackTrace();}
                if (in != null)
                    try { in.close(); } catch(Exception e) {e.printStackTrace();}
            }
        }
    }

    private void result_ok() {
        Intent data = new Intent();
        data.setData(Uri.fromFile(mCropImgFile));
        setResult(RESULT_OK, data);
    }

    // 共通メソッド

    private Uri getUriForFile(File file) {
        // Delegates to UriForFile with the application context; action_cameraActivity passes the
        // result to the camera intent as its output target.
        Context context = getApplicationContext();
        return UriForFile.get(context, file);
    }
}
