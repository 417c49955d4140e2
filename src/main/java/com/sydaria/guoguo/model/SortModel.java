/*
 * Serializable holder of a named entry with phone, level, parent id and a sortLetters string.
 * Nothing here computes sortLetters or checks the other fields, so whoever fills the model sets
 * each one.
 */
package com.sydaria.guoguo.model;

import java.io.Serializable;

public class SortModel implements Serializable {

	private String id;
	private String name;
	private String phone;
	/**
	 * Stored exactly as given; the class itself orders nothing by it.
	 */
	private String sortLetters;
	private String level;
	private String pid;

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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}
}
