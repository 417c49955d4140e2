/*
 * Holds one order entry with orderid, logistics info, content, number, status and eoStatus, price,
 * image URL, allmoney, user info and postage, all strings. Price and postage only have setters
 * here, while allmoney can be read back. Nothing computes allmoney from price, number and postage,
 * so whoever fills it must keep them consistent. The class does not implement Serializable.
 */
package com.sydaria.guoguo.model;

public class OrderModelKlxzXiziben {

	private String orderid;
	private String logisticsinfo;
	private String content;
	private String number;
	private String status;
	private String eoStatus;
	private String price;
	private String imgurl;
	private String allmoney;
	/**
	 * A single string, not a nested object, so any structure inside it must be parsed by whoever
	 * reads it.
	 */
	private String userinfo;
	private String postage;

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getLogisticsinfo() {
		return logisticsinfo;
	}

	public void setLogisticsinfo(String logisticsinfo) {
		this.logisticsinfo = logisticsinfo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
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

	public void setPrice(String price) {
		this.price = price;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getAllmoney() {
		return allmoney;
	}

	public void setAllmoney(String allmoney) {
		this.allmoney = allmoney;
	}

	public String getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(String userinfo) {
		this.userinfo = userinfo;
	}

	public void setPostage(String postage) {
		this.postage = postage;
	}
}
