/*
 * Image button that swaps between a released and a pressed bitmap while touched, and dims itself
 * based on whether it is clickable and on its String tag. init must be called after construction:
 * it loads both bitmaps, installs the touch listener and makes the view clickable. Later
 * setClickable or setTag calls recompute the alpha through calcAlpha.
 */
package net.zennetro.picosweet.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import net.zennetro.picosweet.util.BitmapUtil;

public class DecoCenterButtonImageView extends ImageView
{
    public static String TAG ="DecoCenterButtonImageView";
    
    private Context mContext = null;
    private Bitmap mBmpOff = null;
    private Bitmap mBmpOn = null;
    
    public DecoCenterButtonImageView(Context context)
    {
        super(context);
        mContext = context;
    }
    
    public DecoCenterButtonImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }
    
    public DecoCenterButtonImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
    }
    
    /**
     * Takes resource ids for the released and pressed images and shows the released one right
     * away.
     */
    public void init(int rid_off, int rid_on)
    {
        mBmpOff = BitmapUtil.convertToBitmapFromResourceUsingBitmapWidth(rid_off, this.getResources());
        mBmpOn = BitmapUtil.convertToBitmapFromResourceUsingBitmapWidth(rid_on, this.getResources());
        setImageBitmap(mBmpOff);
        
        OnTouchListener listener = new OnTouchListener() {
            
            @Override
            public boolean onTouch(View view, MotionEvent motion)
            {
                switch (motion.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // A non-clickable button keeps its released image on press; a release or
                        // cancel always restores that image.
                        if(isClickable() )
                            setImageBitmap(mBmpOn);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        setImageBitmap(mBmpOff);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs.
                return false;
            }
        };
        setOnTouchListener(listener);
        
        // Going through the overridden setClickable also applies the initial alpha.
        setClickable(true);
    }
    
    @Override
    public void setClickable(boolean clickable)
    {
        super.setClickable(clickable);
        setAlpha(calcAlpha());
    }
    
    @Override
    public void setTag(Object tag)
    {
        super.setTag(tag);
        setAlpha(calcAlpha());
    }
    
    /**
     * Returns 100 when the view is not clickable. When it is clickable, returns 100 for the tag
     * "notouch" or "nofilter" and 255 for any other tag or no tag. The tag must be a String or
     * null, or the cast throws.
     */
    public int calcAlpha()
    {
        int alpha = 0;
        
        if (false == isClickable() )
        {
            alpha = 100;
        }else {
            String tag = (String)getTag();
            if (null == tag)
                tag = "";
            
            if ( tag.equals("touch") ) {
                alpha = 255;
            }else if ( tag.equals("filter") ) {
                alpha = 255;
            }else if ( tag.equals("notouch") ) {
                alpha = 100;
            }else if ( tag.equals("nofilter") ) {
                alpha = 100;
            }else {
                alpha = 255;
            }
        }
        return alpha;
    }
}
