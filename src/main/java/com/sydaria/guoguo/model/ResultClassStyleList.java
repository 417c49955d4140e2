/*
 * Wraps a list of ResultClassStyleListItem entries with a code, a msg and a totalpage count.
 */
package com.sydaria.guoguo.model;

import java.util.ArrayList;

public class ResultClassStyleList {

	private String code;
	private String msg;
	/**
	 * An int that defaults to 0, while result stays null until filled, so callers must check
	 * result before use.
	 */
	private int totalpage;
	private ArrayList<ResultClassStyleListItem> result;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public int getTotalpage() {
		return totalpage;
	}

	public ArrayList<ResultClassStyleListItem> getResult() {
		return result;
	}
}
