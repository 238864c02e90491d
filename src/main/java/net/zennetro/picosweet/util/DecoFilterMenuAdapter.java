/*
 * Adapter that shows each FilterBox.DecoFilterEntity as a FrameLayout row with a thumbnail and a
 * name. getView reuses the row it is passed, loads the entity's thumbnail from assets the first
 * time it is shown and caches it on the entity, then binds the image, text and tag. A touch
 * listener shrinks the thumbnail while it is pressed.
 */
package net.zennetro.picosweet.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.List;

import net.zennetro.picosweet.core.R;

public class DecoFilterMenuAdapter extends ArrayAdapter<FilterBox.DecoFilterEntity> {
	
	static final String TAG = "DecoFilterMenuAdapter";
	
	private int mResourceId;

	private Context mContext;
	
	public DecoFilterMenuAdapter(Context context, int resource,
			List<FilterBox.DecoFilterEntity> objects) {
		super(context, resource, objects);
		
		mContext = context;
		mResourceId = resource;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
	    
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
			// The row is inflated without a parent, and its root must be a FrameLayout for the
			// cast below to succeed.
			convertView = inflater.inflate(mResourceId, null);
      
		}
	    
    	FilterBox.DecoFilterEntity item = getItem(position);
    	
    	// The decoded bitmap is stored on the entity, so later calls for the same item reuse it.
    	// If loading fails, mBm stays null and the load is tried again on the next call.
    	if (item.mBm == null){
    		try{
    			InputStream is= mContext.getAssets().open(item.mPath);
    			item.mBm = BitmapFactory.decodeStream(is);
    			is.close();
    		}
    		catch(Exception e){
    			Log.e(TAG, item.mPath + ":" + e.toString());
    		}
    	}
    	
    	FrameLayout layout = (FrameLayout) convertView;
    	ImageView imgv = (ImageView) layout.findViewById(R.id.deco_filter_menu_imageview);
    	TextView txtv = (TextView) layout.findViewById(R.id.deco_filter_menu_textview);
    	// The entity is set as the row's tag, so code holding the view can read it back.
    	layout.setTag(item);
    	imgv.setImageBitmap(item.mBm);
    	txtv.setText(item.mName);
    	
    	imgv.setOnTouchListener(new View.OnTouchListener() {
  		  public boolean onTouch(View v, MotionEvent event) {
  			  ImageView imgv = (ImageView) v;
  			  switch (event.getAction()) {
  			  case MotionEvent.ACTION_DOWN:
  				imgv.setScaleX(0.8f);
  				imgv.setScaleY(0.8f);
  			    break;
  			  case MotionEvent.ACTION_UP:
  			  case MotionEvent.ACTION_CANCEL:
  				imgv.setScaleX(1.0f);
  				imgv.setScaleY(1.0f);
  			    break;
  			  }

  			  // Returning false leaves the event unconsumed, so the view's other touch and click
  			  // handling still receives it.
  			  return false;
  		  }
  		});
    	
    	return layout;
	}
}
