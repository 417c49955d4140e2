/*
 * Holds a menu entry with an id, its label text, a menu code and an int resource id.
 */
package com.sydaria.guoguo.model;

public class MenuModel {

	private String id;
	private String menu;
	private String menuCode;
	/**
	 * Defaults to 0 until set, and 0 is not a valid Android resource id.
	 */
	private int menuResId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMenu() {
		return menu;
	}

	public void setMenu(String menu) {
		this.menu = menu;
	}

	public void setMenuCode(String menuCode) {
		this.menuCode = menuCode;
	}

	public int getMenuResId() {
		return menuResId;
	}

	public void setMenuResId(int menuResId) {
		this.menuResId = menuResId;
	}
}
