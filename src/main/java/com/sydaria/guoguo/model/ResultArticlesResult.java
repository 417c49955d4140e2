/*
 * Holds one article entry: aId and eId strings, deploy time, title, cover image, picarrCount and
 * month strings, and uId, enjoyNum and type as ints. Only eId, deployTime and enjoyNum have
 * setters, so those are the only fields that can change on an existing object.
 */
package com.sydaria.guoguo.model;

public class ResultArticlesResult {

	private String aId;
	/** A JSON number: the article screens read it back as an int extra. */
	private int uId;
	private String eId;
	private String deployTime;
	/**
	 * Defaults to 0; its setter lets the count be changed on an existing object without building a
	 * new one.
	 */
	private int enjoyNum;
	private int type;
	private String title;
	private String coverImg;
	/**
	 * A String even though it holds a count, so any numeric use needs parsing.
	 */
	private String picarrCount;
	private String month;

	public String getaId() {
		return aId;
	}

	public int getuId() {
		return uId;
	}

	public String geteId() {
		return eId;
	}

	public void seteId(String eId) {
		this.eId = eId;
	}

	public String getDeployTime() {
		return deployTime;
	}

	public void setDeployTime(String deployTime) {
		this.deployTime = deployTime;
	}

	public int getEnjoyNum() {
		return enjoyNum;
	}

	public void setEnjoyNum(int enjoyNum) {
		this.enjoyNum = enjoyNum;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getCoverImg() {
		return coverImg;
	}

	public String getPicarrCount() {
		return picarrCount;
	}

	public String getMonth() {
		return month;
	}
}
