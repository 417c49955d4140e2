/*
 * Holds a name and a code; with no setters, a new instance keeps both null.
 */
package com.sydaria.guoguo.model;

public class CourseModel2 {

	private String name;
	private String code;

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
}
