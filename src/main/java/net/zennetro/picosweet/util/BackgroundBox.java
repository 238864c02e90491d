/*
 * Keeps one shared list of editor backgrounds, drawn from three string tables in GridListMaker:
 * colour ids ("#RRGGBB" or "bgRRGGBB") and drawable names. getSheet picks a table by sheet id.
 * createBitmapList turns each entry of that table into a 96x96 thumbnail, in table order.
 * getBackground returns the entry at a grid position, so a thumbnail and its id share an index.
 */
package net.zennetro.picosweet.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.util.ArrayList;

/**
 * The editor's backgrounds: colours ("#RRGGBB", exported as "bgRRGGBB") and the pattern and
 * others drawables, from the tables in GridListMaker.
 */
public class BackgroundBox {
	static final String TAG = "BackgroundBox";
	static final int THUMB_SIZE = 96;

	/**
	 * Filled on the first getInstance call and reused afterwards; the method is synchronized so
	 * two threads cannot each build one.
	 */
	static BackgroundBox mInstance;

	Context mContext;
	GridListMaker mGridListMaker;

	BackgroundBox(Context i_context) {
		mContext = i_context;
		mGridListMaker = new GridListMaker(i_context);
	}

	public static synchronized BackgroundBox getInstance(Context i_context) {
		if (mInstance == null) {
			// The application context is stored, so the shared instance does not hold on to the
			// activity that first asked for it.
			mInstance = new BackgroundBox(i_context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * Only the exact ids "color", "pattern" and "others" match; any other id logs a warning and
	 * gives an empty table, so the bitmap list is empty. i_sheet_id must not be null, since equals
	 * is called on it.
	 */
	String[] getSheet(String i_sheet_id) {
		if (i_sheet_id.equals("color")) {
			return mGridListMaker.mStringBackgroundColor;
		} else if (i_sheet_id.equals("pattern")) {
			return mGridListMaker.mStringBackgroundPattern;
		} else if (i_sheet_id.equals("others")) {
			return mGridListMaker.mStringBackgroundOthers;
		}
		Log.w(TAG, "unknown sheet " + i_sheet_id);
		return new String[0];
	}

	/**
	 * A small swatch per colour, a small thumbnail per drawable.
	 */
	public ArrayList<Bitmap> createBitmapList(String i_sheet_id) {
		ArrayList<Bitmap> list = new ArrayList<Bitmap>();
		for (String id : getSheet(i_sheet_id)) {
			Bitmap bm;
			if (isColor(id)) {
				bm = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.ARGB_8888);
				// getColor turns both id forms into what Color.parseColor accepts, e.g. "bgFF0000"
				// becomes "#FF0000", and the swatch is filled with that colour.
				bm.eraseColor(Color.parseColor(getColor(id)));
			} else {
				// Entries that are not colours are looked up as drawables by name, and the decoded
				// image is scaled to 96x96 whatever its aspect ratio.
				Bitmap src = BitmapFactory.decodeResource(mContext.getResources(), getResourceId(id));
				bm = Bitmap.createScaledBitmap(src, THUMB_SIZE, THUMB_SIZE, true);
			}
			list.add(bm);
		}
		return list;
	}

	public String getBackground(String i_sheet_id, int i_position) {
		return getSheet(i_sheet_id)[i_position];
	}

	public boolean isColor(String i_id) {
		// Takes "#" or "bg" followed by exactly six hex digits, e.g. "#00ff00" or "bgFF0000";
		// "#FFF" and "#80FF0000" do not match.
		return i_id.matches("(#|bg)[0-9A-Fa-f]{6}");
	}

	public String getColor(String i_id) {
		// Keeps the last six characters, so "bgFF0000" gives "#FF0000" and "#00ff00" comes back
		// unchanged.
		return "#" + i_id.substring(i_id.length() - 6);
	}

	/**
	 * The drawable of a pattern or others name ("bg-dot2-01" is bg_dot2_01), 0 when there is none.
	 */
	public int getResourceId(String i_id) {
		if (i_id == null || i_id.isEmpty()) {
			return 0;
		}
		// getIdentifier returns 0 when no drawable has that name.
		return mContext.getResources().getIdentifier(i_id.replace('-', '_'), "drawable", mContext.getPackageName());
	}
}
