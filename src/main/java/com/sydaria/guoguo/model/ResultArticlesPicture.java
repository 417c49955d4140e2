package com.sydaria.guoguo.model;

import java.io.Serializable;

public class ResultArticlesPicture implements Serializable {

	private String summary;

	public String getSummary() {
		return summary;
	}
}
