/*
 * Holds a device's tinct, type, picture URL and inventory as strings. Tinct and type can only be
 * set here, while the picture URL and inventory can also be read back.
 */
package com.sydaria.guoguo.model;

public class DeviceProperty {

	private String eiTinct;
	private String eiType;
	private String eiPicurl;
	private String inventory;

	public void setEiTinct(String eiTinct) {
		this.eiTinct = eiTinct;
	}

	public void setEiType(String eiType) {
		this.eiType = eiType;
	}

	public String getEiPicurl() {
		return eiPicurl;
	}

	public void setEiPicurl(String eiPicurl) {
		this.eiPicurl = eiPicurl;
	}

	public String getInventory() {
		return inventory;
	}

	public void setInventory(String inventory) {
		this.inventory = inventory;
	}
}
