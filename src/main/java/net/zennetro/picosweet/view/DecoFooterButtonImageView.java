package net.zennetro.picosweet.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Footer button: shows the off bitmap and the on bitmap while pressed, as the centre buttons do.
 */
public class DecoFooterButtonImageView extends DecoCenterButtonImageView
{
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
}
