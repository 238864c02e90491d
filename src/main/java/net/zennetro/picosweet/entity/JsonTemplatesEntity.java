package net.zennetro.picosweet.entity;

import java.util.ArrayList;

/**
 * A template of the templates JSON.
 */
public class JsonTemplatesEntity {
	public String     id;
	public String     image;
	public String     label;
	public ArrayList<JsonCodeEntity> code;
}
