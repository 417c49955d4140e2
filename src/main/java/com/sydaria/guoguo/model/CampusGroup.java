/*
 * Holds a group's code and name, plus a classify id and a cmsChildren string that can be set but
 * have no getter here.
 */
package com.sydaria.guoguo.model;

public class CampusGroup {

	private String groupCode;
	private String groupName;
	private String groupClassifyId;
	/**
	 * A single String, not a list of CampusChild.
	 */
	private String cmsChildren;

	public String getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setGroupClassifyId(String groupClassifyId) {
		this.groupClassifyId = groupClassifyId;
	}

	public void setCmsChildren(String cmsChildren) {
		this.cmsChildren = cmsChildren;
	}
}
