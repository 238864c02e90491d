package net.zennetro.picosweet.entity;

/**
 * The short and long URL of a posted decoration.
 */
public class JsonPostResultEntity {
	public String     shortUrl;
	public String     longUrl;
}
