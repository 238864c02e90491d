package net.zennetro.picosweet.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image tile that darkens while pressed. Clicks are left to the view as usual.
 */
public class PressableImageView extends ImageView
{
    /** Translucent black laid over the image while pressed. */
    private static final int PRESSED_COLOR = Color.argb(80, 0, 0, 0);
    
    public PressableImageView(Context context)
    {
        super(context);
    }
    
    public PressableImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public PressableImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void setPressed(boolean pressed)
    {
        super.setPressed(pressed);
        if (pressed) {
            setColorFilter(PRESSED_COLOR, PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }
}
