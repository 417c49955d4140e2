/*
 * Holds an id and a district name in public fields that are read and written directly.
 */
package com.sydaria.guoguo.model;

public class District {

	public String id;
	public String districtName;
}
