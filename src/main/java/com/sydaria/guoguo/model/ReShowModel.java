/*
 * Pairs a Baidu map LatLng with a time string; the time can be set but has no getter here.
 */
package com.sydaria.guoguo.model;

import com.baidu.mapapi.model.LatLng;

public class ReShowModel {

	private LatLng latLng;
	private String time;

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
