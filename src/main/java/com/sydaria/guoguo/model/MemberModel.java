/*
 * Holds a member's id, name, role and cover image URL as strings with plain accessors; role is
 * free text rather than an enum, so any value set is kept.
 */
package com.sydaria.guoguo.model;

public class MemberModel {

	private String id;
	private String name;
	private String role;
	private String coverImg;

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

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getCoverImg() {
		return coverImg;
	}

	public void setCoverImg(String coverImg) {
		this.coverImg = coverImg;
	}
}
