/*
 * Shows an image from a URL and caches it as a file in the app cache directory, named by the
 * SHA-256 hex of the URL. setUri must be called before show, because show checks the cache file
 * that setUri picks. A cached file that has not expired is shown at once. When the file is missing
 * or expired, a new thread downloads it and then posts decoding and display to the main looper.
 * Once shown, the view becomes visible and is sized to the device width, with the height scaled
 * from the bitmap.
 */
package net.zennetro.picosweet.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.parse.codec.digest.DigestUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

import net.zennetro.picosweet.helper.DevicesHelper;
import net.zennetro.picosweet.util.Log;

public class WebCacheImageView extends ImageView
{
    private static final String TAG = "WebCacheImageView";
    
    Context mContext = null;
    String mUri = "";
    File mFile = null;
    Bitmap mBitmap = null;
    /**
     * Cache lifetime in seconds, one day (86,400) by default, measured from the cache file's
     * last-modified time.
     */
    int mExpireSeconds = 60*60*24;
    
    public WebCacheImageView(Context context)
    {
        super(context);
        mContext = context;
    }
    
    public WebCacheImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }
    
    public WebCacheImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
    }
    
    public void setExpireSeconds(int seconds)
    {
        mExpireSeconds = seconds;
    }
    
    public void setUri(String uri)
    {
        mUri = uri;
        // The same URL always maps to the same file, so views showing one URL share a single cache
        // entry.
        mFile = getCacheFile(mUri);
    }
    
    public void show()
    {
        try
        {
            boolean f_download = false;
            boolean f_show = false;
            int st = 0;
            
            // If setUri was never called, mFile is null and the exception is caught and logged
            // below.
            if ( false == mFile.exists())
            {
                st = 1;
                f_download = true; // cache file does not exist.
            }else if (true == isExpires())
            {
                st = 2;
                f_download = true; // cache file is expired.
            }else
            {
                st = 3;
                f_show = true; // cache file exists and not expires.
            }
            Log.v(TAG, String.format("setUri:st=%d,f_download=%b,f_show=%b", st, f_download, f_show));
            
            if (true == f_download)
            {
                Runnable download_runnable = new Runnable() {
                    
                    @Override
                    public void run()
                    {
                        download();
                        // Only from Ice Cream Sandwich on is anything posted after the download.
                        // Below that API level the download just fills the cache and nothing is
                        // displayed.
                        if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
                            // Views may only be changed on the main thread, so decoding and the
                            // layout update are posted to its looper.
                            Handler ui_handler = new Handler(mContext.getMainLooper());
                            Runnable ui_runnable = new Runnable() {
                                @Override
                                public void run()
                                {
                                    // Runs even if the download failed; decoding then gives null
                                    // and only the width is set.
                                    showImageFile();
                                    setDeviceWidth();
                                }
                            };
                            ui_handler.post(ui_runnable);
                        }
                    }
                };
                Thread dthread = new Thread(download_runnable);
                dthread.start();

            }
            if (true == f_show)
            {
                showImageFile();
                setDeviceWidth();
            }
        }catch(Exception ex)
        {
            Log.e("AdUtil", "init_imageview_websrc2:" + ex.toString());
        }
    }
    
    private File getCacheFile(String uri)
    {
        String fname = DigestUtils.sha256Hex(uri);
        File f = new File(mContext.getCacheDir(), fname);
        String full = f.getAbsolutePath();
        Log.v(TAG, "getCachaFile path="+full);
        return f;
    }
    
    private boolean isExpires()
    {
        boolean f = false;
        
        long now = (new Date()).getTime();
        long mtime = mFile.lastModified();
        // The 1000L makes the product long, so large expiry settings cannot overflow int. Example:
        // a file modified at 0 with the default lifetime counts as expired once now passes
        // 86,400,000 ms.
        if ( (mtime + mExpireSeconds*1000L) < now)
        {
            f = true;
        }
        return f;
    }
    
    private void download()
    {
        InputStream istream = null;
        FileOutputStream ostream = null;
        // Copy buffer; each read fills at most 10,000 bytes.
        byte[] data = new byte[10000];
        
        try
        {
            URL url = new URL(mUri);
            istream = url.openStream();
            ostream = new FileOutputStream(mFile);
            
            while (true)
            {
                int len = istream.read(data);
                // read returns -1 at end of stream. A return of 0 also ends the loop.
                if (0 >= len)
                    break;
                ostream.write(data, 0, len);
            }
            Log.v(TAG, "download");
        }catch(Exception ex)
        {
            Log.e(TAG, "download:" + ex.toString());
            // a partly written file would pass for a fresh cache until it expires
            if (null != ostream) {
                mFile.delete();
            }
        }finally
        {
            if (null != ostream) {
                try
                {
                    ostream.close();
                }catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (null != istream) {
                try
                {
                    istream.close();
                }catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    private void showImageFile()
    {
        try
        {
            String path = mFile.getAbsolutePath();
            mBitmap = BitmapFactory.decodeFile(path);
            // decodeFile returns null for a missing, unreadable or non-image file. In that case
            // mBitmap becomes null and the shown image and visibility stay as they were.
            if( null != mBitmap)
            {
                setImageBitmap(mBitmap);
                setVisibility(View.VISIBLE);
            }
        }catch(Exception ex)
        {
        }
    }
    
    /**
     * Calls getLayoutParams, so the view must already have layout params when this runs, for
     * example from being inflated in a layout.
     */
    private void setDeviceWidth() {
        DevicesHelper devhelper = DevicesHelper.getInstance();
        int dev_w = devhelper.getDeviceWidth();
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = dev_w;
        if ( null != mBitmap) {
            int bmp_w = mBitmap.getWidth();
            int bmp_h = mBitmap.getHeight();
            // Keeps the aspect ratio. A device width of 1080 and a 600x300 bitmap give
            // 1080*300/600 = 540, and integer division drops any fraction.
            params.height = dev_w * bmp_h / bmp_w;
        }
        setLayoutParams(params);
    }
}
