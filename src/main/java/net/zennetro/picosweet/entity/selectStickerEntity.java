package net.zennetro.picosweet.entity;

import android.widget.ImageView;

/**
 * A sticker thumbnail and its key.
 */
public class selectStickerEntity {
	public ImageView  pStickerImage;
	public String     pKeyString;
}
