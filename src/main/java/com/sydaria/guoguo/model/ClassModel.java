/*
 * Holds one class entry with id, classId, name, classType and state, all strings. It implements
 * Serializable and every field is a String, so the whole object can go through Java serialization.
 */
package com.sydaria.guoguo.model;

import java.io.Serializable;

public class ClassModel implements Serializable {

	private String id;
	private String classId;
	private String name;
	private String classType;
	private String state;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassType() {
		return classType;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
