/*
 * Checks that DecoFilterMenuAdapter, given FilterBox's deco filter list, builds a row for an entry
 * that shows the entry's name and its own thumbnail bitmap and is tagged with the entry object
 * itself.
 */
package net.zennetro.picosweet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.zennetro.picosweet.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DecoFilterMenuAdapterTest {

	@Test
	public void rowShowsNameAndThumbnailOfItsEntry() {
		Context context = RuntimeEnvironment.getApplication();
		DecoFilterMenuAdapter adapter = new DecoFilterMenuAdapter(context,
				R.layout.listitem_deco_filter_menu, new FilterBox().getDecoFiltersArrayList());
		// The entry is fetched before the view is built so that tag and bitmap can be compared by
		// identity; position 1 is expected to be named "Candylip".
		FilterBox.DecoFilterEntity item = adapter.getItem(1);

		// A null convertView makes the adapter inflate a fresh row into the FrameLayout parent.
		View row = adapter.getView(1, null, new FrameLayout(context));

		TextView text = (TextView) row.findViewById(R.id.deco_filter_menu_textview);
		ImageView image = (ImageView) row.findViewById(R.id.deco_filter_menu_imageview);
		assertEquals("Candylip", text.getText().toString());
		assertSame(item, row.getTag());
		assertNotNull(item.mBm);
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// assertSame proves the row shows the entry's mBm object itself, not a copy, and that
		// bitmap is 100×100.
		assertSame(item.mBm, shown);
		assertEquals(100, shown.getWidth());
		assertEquals(100, shown.getHeight());
	}
}
