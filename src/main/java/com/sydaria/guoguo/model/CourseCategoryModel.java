/*
 * Holds a category with id, name and code strings, a select flag and its list of CourseModel
 * entries.
 */
package com.sydaria.guoguo.model;

import java.util.List;

public class CourseCategoryModel {

	private String id;
	private String name;
	private String code;
	/**
	 * Defaults to false, so a new category starts unselected until setSelect(true) runs.
	 */
	private boolean select;
	private List<CourseModel> courseList;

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

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	/**
	 * Returns the stored list itself, or null until setCourseList is called.
	 */
	public List<CourseModel> getCourseList() {
		return courseList;
	}

	public void setCourseList(List<CourseModel> courseList) {
		this.courseList = courseList;
	}
}
