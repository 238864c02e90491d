package net.zennetro.picosweet.entity;

import org.json.JSONArray;

/**
 * The head of the templates JSON.
 */
public class JsonFileEntity {
	public String     type;
	public boolean    purchase;
	public String     dir;
	public String     thumbDir;
	public JSONArray  templates;
}
