/*
 * Plain record of one placed sticker, with all fields public and mutable: position, angle, size,
 * ratios and filter as ints, plus flags, the source bitmap and the views that show it.
 */
package net.zennetro.picosweet.entity;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * One layer of the decoration, as the editor records it.
 */
public class AddStickerEntity {
	public String     addStickerId;
	public int        addCenterX;
	public int        addCenterY;
	public int        addAngle;
	public int        addWidth;
	public int        addHeight;
	public int        addWidthRatio;
	public int        addHeightRatio;
	public int        addFilterId;
	public boolean    pSelectFlg;
	public boolean    pFilterFlg;
	public boolean    pLockFlg;
	public Bitmap     pOriginalPic;
	public ImageView  pPicImageView;
	public ImageView  pArrowImageView;
}
