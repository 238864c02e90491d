/*
 * Holds one sticker's placement parsed from a template code string: id, center, angle, size,
 * ratio, filter id and an optional image path.
 */
package net.zennetro.picosweet.entity;

public class JsonStickerInfoEntity {
	public String	  stickerId;
	public int        centerX;
	public int        centerY;
	public int        angle;
	public int        width;
	public int        height;
	public int        widthRatio;
	public int        heightRatio;
	public int        filterId;
	public String     mImageFilePath;	///< オリジナルの場合FILE PATH
}
