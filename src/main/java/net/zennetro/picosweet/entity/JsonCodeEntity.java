package net.zennetro.picosweet.entity;

import java.util.ArrayList;

/**
 * A parsed decoration: version, OS, background and items.
 */
public class JsonCodeEntity {
	public int        versionNo;
	public String     osString;
	public String     backgroundId;
	public ArrayList<JsonStickerInfoEntity> stickerInfoArrayList;
}
