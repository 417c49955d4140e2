/*
 * Serializable holder of a school's id and name plus one value of any type, with a getter and
 * setter for each and no checks.
 */
package com.sydaria.guoguo.model;

import java.io.Serializable;

public class SchoolModel implements Serializable {

	private String id;
	private String name;
	/**
	 * Declared as Object, so Java serialization of a SchoolModel succeeds only while this value is
	 * null or itself Serializable.
	 */
	private Object object;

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

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
