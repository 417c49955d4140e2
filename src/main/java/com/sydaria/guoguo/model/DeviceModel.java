/*
 * Holds one device's id, eqId, name, useId and cover image URL, all strings. It implements
 * Serializable and contains only strings, so an instance can be serialized whole.
 */
package com.sydaria.guoguo.model;

import java.io.Serializable;

public class DeviceModel implements Serializable {

	private String id;
	private String eqId;
	private String name;
	private String useId;
	private String coverImg;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEqId() {
		return eqId;
	}

	public void setEqId(String eqId) {
		this.eqId = eqId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUseId() {
		return useId;
	}

	public void setUseId(String useId) {
		this.useId = useId;
	}

	public String getCoverImg() {
		return coverImg;
	}

	public void setCoverImg(String coverImg) {
		this.coverImg = coverImg;
	}
}
