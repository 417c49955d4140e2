/*
 * Holds an entry of id, name, image and status strings, each with a plain getter and setter.
 * Because status is a string, any check against it is a text comparison.
 */
package com.sydaria.guoguo.model;

public class HelpModel {

	private String id;
	private String name;
	private String image;
	private String status;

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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
