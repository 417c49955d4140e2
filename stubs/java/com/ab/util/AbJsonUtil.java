/*
 * Replacement of the AndBase library class com.ab.util.AbJsonUtil,
 * written for this project from the app's callers (AndBase is not served by any registry).
 */
package com.ab.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Turns JSON text into model objects with Gson: by a class, or by a TypeToken for generic lists.
 */
public class AbJsonUtil {

	public static <T> T fromJson(String json, Class<T> clazz) {
		return new Gson().fromJson(json, clazz);
	}

	public static <T> T fromJson(String json, TypeToken<T> typeToken) {
		return new Gson().fromJson(json, typeToken.getType());
	}
}
