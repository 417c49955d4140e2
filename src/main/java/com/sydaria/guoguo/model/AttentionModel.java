/*
 * Holds one entry with an id, an appellation and a phone number, all strings; each getter returns
 * its field as set, or null until its setter runs.
 */
package com.sydaria.guoguo.model;

public class AttentionModel {

	private String id;
	private String appellation;
	private String phoneNumber;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAppellation() {
		return appellation;
	}

	public void setAppellation(String appellation) {
		this.appellation = appellation;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
