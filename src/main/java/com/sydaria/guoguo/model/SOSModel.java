/*
 * Plain holder pairing an id with a phone number; each field is read and written only through its
 * own getter and setter.
 */
package com.sydaria.guoguo.model;

public class SOSModel {

	private String id;
	private String phoneNumber;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
