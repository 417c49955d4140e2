/*
 * Holds a parent's id, name and role, all fixed at construction because there are no setters.
 */
package com.sydaria.guoguo.model;

public class ParentsModel {

	private String id;
	private String name;
	private String role;

	public ParentsModel(String id, String name, String role) {
		this.id = id;
		this.name = name;
		this.role = role;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
