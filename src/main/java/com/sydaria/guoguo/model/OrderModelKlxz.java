/*
 * Holds one order entry with order number, device info, count, status and eoStatus, device price,
 * image URL, grade, level and a describe string, all text. It shares its first fields with
 * OrderModel but adds grade and level, and it does not implement Serializable, so it can't be put
 * into a Bundle or Intent as a Serializable extra.
 */
package com.sydaria.guoguo.model;

public class OrderModelKlxz {

	private String orderNumber;
	private String deviceInfo;
	private String num;
	private String status;
	private String eoStatus;
	private String devicePrice;
	private String imageUrl;
	/**
	 * Grade and level are strings, the same pair that BaseFragment.showToPayDialog puts into the
	 * order screen's intent extras.
	 */
	private String grade;
	private String level;
	private String describe;

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getEoStatus() {
		return eoStatus;
	}

	public void setEoStatus(String eoStatus) {
		this.eoStatus = eoStatus;
	}

	public String getDevicePrice() {
		return devicePrice;
	}

	public void setDevicePrice(String devicePrice) {
		this.devicePrice = devicePrice;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}
}
