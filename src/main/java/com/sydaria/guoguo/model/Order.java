/*
 * Holds one order being built: product info, a device count and price, a category and a color each
 * with a separate value string, an image URL, carriage, subtotal and total, the recipient's name,
 * phone and address, an order number and a province. The money fields are strings and nothing here
 * computes subtotal or total, so whoever fills them must keep total consistent with price, count
 * and carriage. It implements Serializable and holds only strings and one int.
 */
package com.sydaria.guoguo.model;

import java.io.Serializable;

public class Order implements Serializable {

	private String productInfo;
	/**
	 * The only numeric field; it defaults to 0, so an order whose count is never set reads as zero
	 * devices.
	 */
	private int deviceNum;
	private String devicePrice;
	private String category;
	/**
	 * Set separately from category; color and colorValue follow the same pattern, so each pair
	 * must be filled together by the caller.
	 */
	private String categoryValue;
	private String color;
	private String colorValue;
	private String imageUrl;
	private String carriage;
	private String subTotal;
	private String total;
	private String personName;
	private String phone;
	private String address;
	private String orderNumber;
	private String province;

	public String getProductInfo() {
		return productInfo;
	}

	public void setProductInfo(String productInfo) {
		this.productInfo = productInfo;
	}

	public int getDeviceNum() {
		return deviceNum;
	}

	public void setDeviceNum(int deviceNum) {
		this.deviceNum = deviceNum;
	}

	public String getDevicePrice() {
		return devicePrice;
	}

	public void setDevicePrice(String devicePrice) {
		this.devicePrice = devicePrice;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategoryValue() {
		return categoryValue;
	}

	public void setCategoryValue(String categoryValue) {
		this.categoryValue = categoryValue;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getColorValue() {
		return colorValue;
	}

	public void setColorValue(String colorValue) {
		this.colorValue = colorValue;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getCarriage() {
		return carriage;
	}

	public void setCarriage(String carriage) {
		this.carriage = carriage;
	}

	public String getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(String subTotal) {
		this.subTotal = subTotal;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public void setProvince(String province) {
		this.province = province;
	}
}
