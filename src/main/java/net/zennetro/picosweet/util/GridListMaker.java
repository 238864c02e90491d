/*
 * Holds a Context for decoding bitmaps from app resources and a bitmap list that dispose releases,
 * plus three string tables for backgrounds: pattern names, other texture names and plain colours.
 * getBitmap decodes in a 16-bit pixel format to keep memory low. dispose must run once the bitmaps
 * are no longer drawn, since it recycles them and drops the list.
 */
package net.zennetro.picosweet.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

public class GridListMaker 
{
	private static final String TAG = "GridListMaker";
		
	/**
	 * Needed only to reach getResources() when decoding; the caller owns its lifetime.
	 */
	private Context mContext;
	/**
	 * Stays null until something assigns it, and dispose returns it to null.
	 */
	private ArrayList<Bitmap> mList;
	
	public GridListMaker(Context i_context) {
		mContext = i_context;
	}
	
	/**
	 * Recycles each bitmap to free its pixel memory, then clears the slot and drops the list. The
	 * null check makes a second call do nothing. A bitmap used after this point can no longer be
	 * drawn.
	 */
	public void dispose() {
		if (mList != null) {
			for (int i=0; i<mList.size(); i++) {
				mList.get(i).recycle();
				mList.set(i, null);
			}
			mList = null;
		}
	}
	
	private Bitmap getBitmap(int i_res_id) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel. Example: a
		// 1000x1000 image needs about 2 MB instead of 4 MB.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		// decodeResource returns null if the resource can't be decoded, so callers must check the
		// result.
		return BitmapFactory.decodeResource(mContext.getResources(), i_res_id, opts);
	}
	
	/**
	 * Names are grouped by family and numbered within each group. The numbering is not always
	 * contiguous (bg-check starts at 06), so a name can't be rebuilt from a group and an index;
	 * look it up in this table.
	 */
	String mStringBackgroundPattern[] = {
			"bg-dot2-01",
			"bg-dot2-02",
			"bg-dot2-03",
			"bg-dot2-04",
			"bg-dot2-05",
			"bg-dot2-06",
			"bg-dot2-07",
			"bg-dot2-08",
			"bg-dot2-09",
			"bg-dot-01",
			"bg-dot-02",
			"bg-dot-03",
			"bg-dot-04",
			"bg-dot-05",
			"bg-dot-06",
			"bg-dot-07",
			"bg-dot-08",
			"bg-dot-09",
			"bg-heart-01",
			"bg-heart-02",
			"bg-heart-03",
			"bg-heart-04",
			"bg-heart-05",
			"bg-heart-06",
			"bg-heart-07",
			"bg-heart-08",
			"bg-heart-09",
			"bg-heart-10",
			"bg-heart-11",
			"bg-heart-12",
			"bg-heart-13",
			"bg-heart-14",
			"bg-heart-15",
			"bg-border-01",
			"bg-border-02",
			"bg-border-03",
			"bg-border-04",
			"bg-border-05",
			"bg-border-06",
			"bg-stripe-01",
			"bg-stripe-02",
			"bg-stripe-03",
			"bg-stripe-04",
			"bg-stripe-05",
			"bg-stripe-06",
			"bg-stripe-07",
			"bg-gingham-01",
			"bg-gingham-02",
			"bg-gingham-03",
			"bg-gingham-04",
			"bg-gingham-05",
			"bg-gingham-06",
			"bg-gingham-07",
			"bg-gingham-08",
			"bg-check-06",
			"bg-check-07",
			"bg-check-08",
			"bg-check-09",
			"bg-check-10",
			"bg-check-11",
			"bg-check-12",
			"bg-check-13",
			"bg-check-14",	};

	
	/**
	 * Same naming scheme as the pattern table, with gaps inside groups (bg-mat has no 01,
	 * bg-flower has no 02), so the order here is the only index.
	 */
	String mStringBackgroundOthers[] = {
			"bg-suisai-01",
			"bg-suisai-02",
			"bg-suisai-03",
			"bg-suisai-04",
			"bg-suisai-05",
			"bg-suisai-06",
			"bg-suisai-07",
			"bg-suisai-08",
			"bg-suisai-09",
			"bg-mat-02",
			"bg-mat-03",
			"bg-mat-04",
			"bg-mat-05",
			"bg-mat-06",
			"bg-mat-07",
			"bg-mat-12",
			"bg-mat-13",
			"bg-wood-01",
			"bg-wood-02",
			"bg-wood-03",
			"bg-wood-04",
			"bg-retro-01",
			"bg-retro-02",
			"bg-retro-03",
			"bg-retro-04",
			"bg-retro-05",
			"bg-retro-06",
			"bg-flower-01",
			"bg-flower-03",
			"bg-flower-04",
			"bg-flower-05",
			"bg-flower-06",
			"bg-tex-01",
			"bg-tex-02"	};

	
	
	/**
	 * Six-digit #RRGGBB strings of the form Color.parseColor accepts. The first hundred form ten
	 * rows of ten, each running from dark to light. Six rows of five follow, also dark to light,
	 * so a grid ten wide would wrap those shorter rows.
	 */
	String mStringBackgroundColor[] = {
			"#000000",
			"#191919",
			"#333333",
			"#494949",
			"#666666",
			"#777777",
			"#999999",
			"#BBBBBB",
			"#DDDDDD",
			"#FFFFFF",
			
			"#220011",
			"#660033",
			"#990049",
			"#CC0066",
			"#FF0099",
			"#FF33CC",
			"#FF66CC",
			"#FF99DD",
			"#FFCCEE",
			"#FFEEF0",
			
			"#330000",
			"#660000",
			"#990000",
			"#CC0000",
			"#FF0000",
			"#FF3333",
			"#FF6666",
			"#FF9999",
			"#FFCCCC",
			"#FFEEEE",
			
			"#331100",
			"#663300",
			"#993300",
			"#CC6600",
			"#FF9900",
			"#FFAA33",
			"#FFCC66",
			"#FFDD77",
			"#FFEE99",
			"#FFEECC",
			
			"#333300",
			"#666600",
			"#999900",
			"#CCCC00",
			"#FFFF00",
			"#FFFF33",
			"#FFFF66",
			"#FFFF99",
			"#FFFFCC",
			"#FFFFEE",
			
			"#223300",
			"#446600",
			"#669900",
			"#99CC00",
			"#AAFF00",
			"#AAFF33",
			"#BBFF66",
			"#CCFF88",
			"#DDFF99",
			"#EEFFAA",
			
			"#003300",
			"#006600",
			"#009900",
			"#00CC00",
			"#00FF00",
			"#33FF33",
			"#66FF66",
			"#99FF99",
			"#CCFFCC",
			"#EEFFEE",
			
			"#003333",
			"#006666",
			"#009999",
			"#00CCCC",
			"#00FFFF",
			"#33FFFF",
			"#66FFFF",
			"#99FFFF",
			"#CCFFFF",
			"#EEFFFF",
			
			"#000033",
			"#000066",
			"#000099",
			"#0000CC",
			"#0000FF",
			"#3333FF",
			"#6666FF",
			"#9999FF",
			"#CCCCFF",
			"#EEEEFF",
			
			"#330033",			
			"#660066",
			"#990099",
			"#CC00CC",
			"#FF00FF",
			"#FF33FF",
			"#FF66FF",
			"#FF99FF",
			"#FFCCFF",
			"#FFEEFF",
			
			"#332211",
			"#665544",
			"#998877",
			"#CCBBAA",
			"#FFEEDD",
			
			"#333322",
			"#666644",
			"#999977",
			"#CCCCAA",
			"#FFFFDD",
			
			"#223322",
			"#446644",
			"#779977",
			"#AACCAA",
			"#DDFFDD",
			
			"#223333",
			"#446666",
			"#779999",
			"#AACCCC",
			"#DDFFFF",
			
			"#222233",
			"#444466",
			"#777799",
			"#AAAACC",
			"#DDDDFF",
			
			"#332233",
			"#664466",
			"#997799",
			"#CCAACC",
			"#FFDDFF"	
	};
}
