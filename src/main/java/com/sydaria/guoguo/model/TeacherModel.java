/*
 * Serializable holder of a teacher's id, name and mobile number, with a getter and setter for each
 * and no validation of any of them.
 */
package com.sydaria.guoguo.model;

import java.io.Serializable;

public class TeacherModel implements Serializable {

	private String id;
	private String name;
	private String mobile;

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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
