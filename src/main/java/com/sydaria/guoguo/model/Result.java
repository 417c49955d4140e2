package com.sydaria.guoguo.model;

/** EventBus event: code tells the subscribers what happened; object carries a payload. */
public class Result {

	private int code;
	private Object object;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
