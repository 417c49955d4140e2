/*
 * Holds one order as listed: order number, status and eoStatus, category, color, device info,
 * count, device price and image URL, all strings. Count and price are text here, unlike Order,
 * where the count is an int, so any arithmetic needs parsing first. The class implements
 * Serializable.
 */
package com.sydaria.guoguo.model;

import java.io.Serializable;

public class OrderModel implements Serializable {

	private String orderNumber;
	private String status;
	/**
	 * Kept beside status as a separate string; the two are set independently and nothing here ties
	 * one to the other.
	 */
	private String eoStatus;
	private String category;
	private String color;
	private String deviceInfo;
	private String num;
	private String devicePrice;
	private String imageUrl;

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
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

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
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
}
