/*
 * Holds one image's type, size, URL and pixel size; the constants name the type and size strings,
 * while the handler compares size against the literals thumb and mid.
 */
package colu.my.videoteca.model;

import java.io.Serializable;

public class Image implements Serializable {
	
	public static final String TYPE_PROFILE = "profile";
	public static final String TYPE_POSTER = "poster";

	public static final String SIZE_MID = "mid";
	public static final String SIZE_THUMB = "thumb";
	public static final String SIZE_COVER = "cover";
	public static final String SIZE_ORIGINAL = "original";
	
	private static final long serialVersionUID = -2428562977284114465L;

	public int width;
	public int height;
	public String size;
	public String url;
	public String type;

}
