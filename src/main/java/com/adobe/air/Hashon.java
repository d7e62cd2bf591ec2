/*
 * fromJson walks the parsed object key by key through toMap, and fromHashMap hands the map to
 * org.json for printing.
 */
package com.adobe.air;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * JSON text to HashMap and back; nested objects become HashMaps. Invalid text gives null.
 */
public class Hashon {

	public HashMap<String, Object> fromJson(String json) {
		try {
			return toMap(new JSONObject(json));
		} catch (Exception e) {
			return null;
		}
	}

	private HashMap<String, Object> toMap(JSONObject obj) throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> it = obj.keys(); it.hasNext();) {
			String key = it.next();
			Object value = obj.get(key);
			// Only JSONObject values recurse, so a JSONArray, even one holding objects, is stored
			// unchanged.
			map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value);
		}
		return map;
	}

	public String fromHashMap(HashMap<String, Object> map) {
		// Key order in the resulting text is not guaranteed.
		return new JSONObject(map).toString();
	}
}
