/*
 * Holds a product's name, an eiPrice string and a list of image URLs, plus color and category
 * lists in which each entry maps string keys to untyped values. Because those values are typed
 * Object, whoever reads them must cast each one.
 */
package com.sydaria.guoguo.model;

import java.util.List;
import java.util.Map;

public class ProductInfo {

	private String name;
	private String eiPrice;
	private List<String> imageList;
	private List<Map<String, Object>> colorList;
	private List<Map<String, Object>> categoryList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEiPrice() {
		return eiPrice;
	}

	public void setEiPrice(String eiPrice) {
		this.eiPrice = eiPrice;
	}

	public List<String> getImageList() {
		return imageList;
	}

	public void setImageList(List<String> imageList) {
		this.imageList = imageList;
	}

	public void setColorList(List<Map<String, Object>> colorList) {
		this.colorList = colorList;
	}

	public void setCategoryList(List<Map<String, Object>> categoryList) {
		this.categoryList = categoryList;
	}
}
