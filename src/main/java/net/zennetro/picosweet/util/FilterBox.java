/*
 * Keeps a fixed catalogue of photo filters, each pairing a numeric filter ID with a display name
 * and a thumbnail asset path. The constructor builds the catalogue once per instance in display
 * order, which differs from ID order. Callers read it as an array or a fresh list and use getIndex
 * to turn a filter ID back into a list position. Each entry also has an empty bitmap slot for
 * callers to fill.
 */
package net.zennetro.picosweet.util;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class FilterBox 
{
	static final String TAG = "FilterBox"; 
	
	/**
	 * Filter IDs are stable numbers independent of list position, so a stored ID still finds its
	 * entry after the catalogue is reordered.
	 */
	public static final int ORIGINAL    = 0;
	public static final int GREEN_HILL  = 1;
	public static final int SHINNY_HILL = 2;
	public static final int SHINNY      = 3;
	public static final int OLD_STORY   = 4;
	public static final int OLD_SHINNY  = 5;
	public static final int FALL_WIND   = 6;
	public static final int WINTER_SEA  = 7;
	
	/**
	 * IDs 16 (LIGHT_LEAK) and 21 (LIGHT_LEAK2) are defined but never entered in the catalogue, so
	 * getIndex for either returns 0.
	 */
	public static final int HIGH_CON    =  8;
	public static final int F1977       =  9;
	public static final int BRANNAN     = 10;
	public static final int HEFE        = 11;
	public static final int GRAY_SCALE  = 12;
	public static final int LOAD_KELVIN = 13;
	public static final int NASHVILLE   = 14;
	public static final int XPRO2       = 15;
	public static final int LIGHT_LEAK  = 16;
	public static final int POP         = 17;
	public static final int BEAUTY      = 18;
	public static final int SWEET       = 19;
	public static final int CANDY_LIP   = 20;
	public static final int LIGHT_LEAK2 = 21;
	public static final int PINKY       = 22;
	public static final int HEART       = 23;
	public static final int HEART2      = 24;
	
	
	

	/**
	 * Catalogue in display order; set once in the constructor and returned by reference to every
	 * caller.
	 */
	DecoFilterEntity[] mDecoFilters = null;
	
	public FilterBox() {
		String PATH = "common/images/editPhoto/filter/thumb/";
		// Array position is the display position: Original is first at index 0, then CANDY_LIP (ID
		// 20) at index 1 and SWEET (ID 19) at index 2.
		mDecoFilters = new DecoFilterEntity[] {
    		new DecoFilterEntity(ORIGINAL,   "Original"  , PATH+"filter-Original.jpg"   ),
    		new DecoFilterEntity(CANDY_LIP,  "Candylip"  , PATH+"filter-Candylip.jpg"   ),
    		new DecoFilterEntity(SWEET,      "Sweet"     , PATH+"filter-Sweet.jpg"      ),
    		new DecoFilterEntity(BEAUTY,     "Beauty"    , PATH+"filter-Beauty.jpg"     ),
    		new DecoFilterEntity(POP,        "Pop"       , PATH+"filter-Pop.jpg"        ),
    		new DecoFilterEntity(PINKY,      "Pinky"     , PATH+"filter-Pinky.jpg"      ),
    		new DecoFilterEntity(HEART,      "Heart"     , PATH+"filter-Heart.jpg"      ),
    		new DecoFilterEntity(HEART2,     "Heart2"    , PATH+"filter-Heart2.jpg"     ),
    		new DecoFilterEntity(GREEN_HILL, "Greenhill" , PATH+"filter-Greenhill.jpg"  ),
    		new DecoFilterEntity(SHINNY_HILL,"Shinnyhill", PATH+"filter-Shinnyhill.jpg" ),
    		new DecoFilterEntity(SHINNY,     "Shinny"    , PATH+"filter-Shinny.jpg"     ),
    		new DecoFilterEntity(OLD_STORY,  "Oldstory"  , PATH+"filter-Oldstory.jpg"   ),
    		new DecoFilterEntity(OLD_SHINNY, "Oldshinny" , PATH+"filter-Oldshinny.jpg"  ),
    		new DecoFilterEntity(FALL_WIND,  "Fallwind"  , PATH+"filter-Fallwind.jpg"   ),
    		new DecoFilterEntity(WINTER_SEA, "Wintersea" , PATH+"filter-Wintersea.jpg"  ),
    		new DecoFilterEntity(HIGH_CON,   "Highcon"   , PATH+"filter-Highcon.jpg"    ),
    		new DecoFilterEntity(F1977,      "F1977"     , PATH+"filter-F1977.jpg"      ),
    		new DecoFilterEntity(BRANNAN,    "Brannan"   , PATH+"filter-Brannan.jpg"    ),
    		new DecoFilterEntity(HEFE,       "Hefe"      , PATH+"filter-Hefe.jpg"       ),
    		new DecoFilterEntity(GRAY_SCALE, "Grayscale" , PATH+"filter-Grayscale.jpg"  ),
    		new DecoFilterEntity(LOAD_KELVIN,"LoadKelvin", PATH+"filter-LoadKelvin.jpg" ),
    		new DecoFilterEntity(NASHVILLE,  "Nashville" , PATH+"filter-Nashville.jpg"  ),
    		new DecoFilterEntity(XPRO2,      "XPRO2"     , PATH+"filter-XPRO2.jpg"      ),
	    };
	}
	
	public DecoFilterEntity[] getDecoFilters() { return mDecoFilters; }
	/**
	 * Builds a new list on each call, but the entries are the same objects as in the array, so
	 * edits to an entry show through both views.
	 */
	public ArrayList<DecoFilterEntity> getDecoFiltersArrayList() {
		ArrayList<DecoFilterEntity> arrlist = new ArrayList<DecoFilterEntity>();
		DecoFilterEntity[] filters = getDecoFilters();
		for (int i=0; i<filters.length; i++) {
			arrlist.add(i, filters[i]);
		}
		return arrlist;
	}
	
	/**
	 * Linear search from the front, so the first entry with a matching ID wins. Example:
	 * getIndex(SWEET) compares 0, 20, then 19 and returns 2.
	 */
	public int getIndex(int i_id) {
		int idx = 0;
		for (int i=0; i<mDecoFilters.length; i++) {
			if (mDecoFilters[i].mId == i_id) {
				idx = i;
				break;
			}
		}
		// An ID with no entry returns 0, the position of Original, instead of a sentinel, so
		// callers can't tell "not found" from Original.
		return idx;
	}
	
	
	
	/**
	 * Inner (non-static) class, so creating one needs an enclosing FilterBox instance.
	 */
	public class DecoFilterEntity {
		public int mId = -1;
		public String mName = "";
		public String mPath = "";
		
		/**
		 * Starts null and is not set by anything in this class; whoever loads the thumbnail stores
		 * it here.
		 */
		public Bitmap mBm = null;
		
		public DecoFilterEntity(int i_id, String i_name, String i_path) {
			mId		= i_id  ;
			mName	= i_name;
			mPath	= i_path;
		}
	}
}
