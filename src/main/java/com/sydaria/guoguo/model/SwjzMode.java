/*
 * Holder of a pinyin, an explanation, a listen value and six picture URLs.
 */
package com.sydaria.guoguo.model;

public class SwjzMode {

	private String pinyin;
	private String explain;
	private String listen;
	private String bigpicurl;
	private String zhuanpicurl;
	private String lipicurl;
	private String kaipicurl;
	private String xingpicurl;
	/**
	 * The class declares no setters or constructor, so here the fields can only be read, and each
	 * getter returns null until something assigns its field.
	 */
	private String caopicurl;

	public String getPinyin() {
		return pinyin;
	}

	public String getExplain() {
		return explain;
	}

	public String getListen() {
		return listen;
	}

	public String getBigpicurl() {
		return bigpicurl;
	}

	public String getZhuanpicurl() {
		return zhuanpicurl;
	}

	public String getLipicurl() {
		return lipicurl;
	}

	public String getKaipicurl() {
		return kaipicurl;
	}

	public String getXingpicurl() {
		return xingpicurl;
	}

	public String getCaopicurl() {
		return caopicurl;
	}
}
