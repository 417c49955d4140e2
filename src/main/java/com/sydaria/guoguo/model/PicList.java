/*
 * Holds a picture's summary and image URL, read-only with no setters.
 */
package com.sydaria.guoguo.model;

public class PicList {

	private String summary;
	private String imgUrl;

	public String getSummary() {
		return summary;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
