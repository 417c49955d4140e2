/*
 * Holds one course's id, name, image URL, uu and vu strings, and a publish time kept in two string
 * fields, publishTime and publishTimeStr. The two time fields are set independently and nothing
 * here derives one from the other, so a caller that changes one must also set the other if both
 * are shown.
 */
package com.sydaria.guoguo.model;

public class CourseModel {

	private String id;
	private String name;
	private String imageUrl;
	private String uu;
	private String vu;
	private String publishTime;
	private String publishTimeStr;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getUu() {
		return uu;
	}

	public void setUu(String uu) {
		this.uu = uu;
	}

	public String getVu() {
		return vu;
	}

	public void setVu(String vu) {
		this.vu = vu;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getPublishTimeStr() {
		return publishTimeStr;
	}

	public void setPublishTimeStr(String publishTimeStr) {
		this.publishTimeStr = publishTimeStr;
	}
}
