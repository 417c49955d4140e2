/*
 * Holds one fence with an id, an address and esX, esY, esR and esType, all kept as strings.
 * Callers that need numbers must parse these themselves and handle null or non-numeric text. The
 * class implements Serializable.
 */
package com.sydaria.guoguo.model;

import java.io.Serializable;

public class FenceModel implements Serializable {

	private String id;
	private String address;
	private String esX;
	private String esY;
	private String esR;
	private String esType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEsX() {
		return esX;
	}

	public void setEsX(String esX) {
		this.esX = esX;
	}

	public String getEsY() {
		return esY;
	}

	public void setEsY(String esY) {
		this.esY = esY;
	}

	public String getEsR() {
		return esR;
	}

	public void setEsR(String esR) {
		this.esR = esR;
	}

	public String getEsType() {
		return esType;
	}

	public void setEsType(String esType) {
		this.esType = esType;
	}
}
