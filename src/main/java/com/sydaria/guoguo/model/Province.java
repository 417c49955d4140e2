/*
 * Holds a province's id and name in two public fields.
 */
package com.sydaria.guoguo.model;

public class Province {

	public String id;
	public String provinceName;
}
