package com.sydaria.guoguo.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Parses JSON text into maps and lists. Numbers stay Integer (or Long when large, Double when
 * fractional), booleans Boolean, JSON null becomes null, and nested objects or arrays are kept as
 * their JSON text, so String.valueOf(value) can be parsed again with these methods.
 */
public class JSONUtil {

	/**
	 * A JSON array of objects as a list of HashMaps; json may be a String or any value whose
	 * toString() is the JSON. Null when json is null or not an array. The element type follows
	 * the caller's target (Map<String, Object>, raw Map, HashMap ...); the rows are HashMaps.
	 */
	@SuppressWarnings("unchecked")
	public static <M extends Map<String, Object>> List<M> getlistForJson(Object json) {
		JSONArray array = toArray(json);
		if (array == null) {
			return null;
		}
		List<M> list = new ArrayList<M>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			if (object != null) {
				list.add((M) toMap(object));
			}
		}
		return list;
	}

	/** A JSON array as a list of the text of its elements; null when json is not an array. */
	public static List<String> getliststrForJson(String json) {
		JSONArray array = toArray(json);
		if (array == null) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			Object value = array.opt(i);
			list.add(value == null || value == JSONObject.NULL ? null : String.valueOf(value));
		}
		return list;
	}

	/**
	 * A JSON object as a HashMap; json may be a String or any value whose toString() is the JSON.
	 * Null when json is null or not an object.
	 */
	public static Map<String, Object> getMapForJson(Object json) {
		if (json == null) {
			return null;
		}
		String text = String.valueOf(json).trim();
		if (!text.startsWith("{")) {
			return null;
		}
		try {
			return toMap(new JSONObject(text));
		} catch (JSONException e) {
			return null;
		}
	}

	private static JSONArray toArray(Object json) {
		if (json == null) {
			return null;
		}
		String text = String.valueOf(json).trim();
		if (!text.startsWith("[")) {
			return null;
		}
		try {
			return new JSONArray(text);
		} catch (JSONException e) {
			return null;
		}
	}

	private static HashMap<String, Object> toMap(JSONObject object) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = object.opt(key);
			if (value == JSONObject.NULL) {
				value = null;
			} else if (value instanceof JSONObject || value instanceof JSONArray) {
				value = value.toString();
			}
			map.put(key, value);
		}
		return map;
	}
}
