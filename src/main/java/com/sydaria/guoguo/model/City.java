package com.sydaria.guoguo.model;

/** A row of the region table (columns id, name, parent_id, level; level 2 = province, 3 = city, 4 = district), read through DbUtils. */
public class City {

	private String id;
	private String name;
	private String parent_id;
	private String level;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCityName() {
		return name;
	}

	public void setCityName(String name) {
		this.name = name;
	}

	public String getPid() {
		return parent_id;
	}

	public void setPid(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
