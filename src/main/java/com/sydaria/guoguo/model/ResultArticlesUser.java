/*
 * Three string fields exposed through getters only; nothing in the class sets them.
 */
package com.sydaria.guoguo.model;

public class ResultArticlesUser {

	private String aName;
	private String aPhoto;
	private String fCnt;

	public String getaName() {
		return aName;
	}

	public String getaPhoto() {
		return aPhoto;
	}

	public String getfCnt() {
		return fCnt;
	}
}
