package net.zennetro.picosweet.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import net.zennetro.picosweet.util.BitmapUtil;
import net.zennetro.picosweet.util.Log;

/**
 * Footer button: shows the off bitmap and the on bitmap while pressed.
 */
public class DecoFooterButtonImageView extends ImageView
{
    private static final String TAG = "DecoFooterButtonImageView";
    
    private Bitmap mBmpOff = null;
    private Bitmap mBmpOn = null;
    
    public DecoFooterButtonImageView(Context context)
    {
        super(context);
    }
    
    public DecoFooterButtonImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public DecoFooterButtonImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    public void init(int rid_off, int rid_on)
    {
        mBmpOff = BitmapUtil.convertToBitmapFromResourceUsingBitmapWidth(rid_off, this.getResources());
        mBmpOn = BitmapUtil.convertToBitmapFromResourceUsingBitmapWidth(rid_on, this.getResources());
        setImageBitmap(mBmpOff);
        Log.v(TAG, "init");
        
        setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View view, MotionEvent motion)
            {
                switch (motion.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        setImageBitmap(mBmpOn);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        setImageBitmap(mBmpOff);
                        break;
                    default:
                        break;
                }
                // false: the view still handles the event, so the click listener runs.
                return false;
            }
        });
    }
}
