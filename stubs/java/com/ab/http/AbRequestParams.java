/*
 * Replacement of the AndBase library class com.ab.http.AbRequestParams,
 * written for this project from the app's callers (AndBase is not served by any registry).
 */
package com.ab.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one request: text fields, and files (which make the POST multipart).
 * Fields keep the order in which they were put; a null value is left out.
 */
public class AbRequestParams {

	private final Map<String, String> textParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		if (key != null && value != null) {
			textParams.put(key, value);
		}
	}

	/** Numbers (page numbers, ids, flags) go on the wire as their decimal text. */
	public void put(String key, int value) {
		put(key, String.valueOf(value));
	}

	public void put(String key, File file) {
		if (key != null && file != null) {
			fileParams.put(key, file);
		}
	}

	Map<String, String> getTextParams() {
		return textParams;
	}

	Map<String, File> getFileParams() {
		return fileParams;
	}
}
