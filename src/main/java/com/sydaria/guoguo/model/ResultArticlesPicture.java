/*
 * Holds a picture's summary and URL; it implements Serializable and has no setters.
 */
package com.sydaria.guoguo.model;

import java.io.Serializable;

public class ResultArticlesPicture implements Serializable {

	private String summary;
	private String picUrl;

	public String getSummary() {
		return summary;
	}

	public String getPicUrl() {
		return picUrl;
	}
}
