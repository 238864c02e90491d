/*
 * Feeds a list of bitmaps to a grid. Each cell is inflated from the item layout given to the
 * constructor, and its root view shows the bitmap at that position.
 */
package net.zennetro.picosweet.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows bitmaps in a grid; the item layout's root is an ImageView.
 */
public class BitmapAdapter extends ArrayAdapter<Bitmap> {
	private int mResource;
	private LayoutInflater mInflater;

	public BitmapAdapter(Context i_context, int i_resource, ArrayList<Bitmap> i_list) {
		super(i_context, i_resource, i_list);
		mResource = i_resource;
		mInflater = LayoutInflater.from(i_context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as it is. A new one is inflated without attaching it to the
		// parent, because the grid adds it itself. The cell is then cast to ImageView, so a layout
		// whose root is another view type throws ClassCastException.
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, parent, false);
		}
		((ImageView) convertView).setImageBitmap(getItem(position));
		return convertView;
	}
}
