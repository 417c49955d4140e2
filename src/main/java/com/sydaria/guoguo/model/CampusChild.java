/*
 * Holds a child entry made of a classify id, a code and a name, each a string with a plain getter
 * and setter and null until set.
 */
package com.sydaria.guoguo.model;

public class CampusChild {

	private String childClassifyId;
	private String childCode;
	private String childName;

	public String getChildClassifyId() {
		return childClassifyId;
	}

	public void setChildClassifyId(String childClassifyId) {
		this.childClassifyId = childClassifyId;
	}

	public String getChildCode() {
		return childCode;
	}

	public void setChildCode(String childCode) {
		this.childCode = childCode;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}
}
