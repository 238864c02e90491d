package net.zennetro.picosweet.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import net.zennetro.picosweet.util.Log;

/**
 * Translucent overlay shown while the app is busy. While locked it takes every touch, so the
 * views below get none.
 */
public class GlassView extends FrameLayout
{
    private static final String TAG = "GlassView";
    
    private boolean mLocked = false;
    
    public GlassView(Context context)
    {
        super(context);
        init();
    }
    
    public GlassView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
    
    public GlassView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }
    
    /** A background from XML wins over the default fill. */
    private void init()
    {
        if (getBackground() == null) {
            setBackgroundColor(Color.argb(128, 0, 0, 0));
        }
    }
    
    public void setLocked(boolean locked)
    {
        Log.v(TAG, "setLocked " + locked);
        mLocked = locked;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return mLocked || super.onInterceptTouchEvent(event);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return mLocked || super.onTouchEvent(event);
    }
}
