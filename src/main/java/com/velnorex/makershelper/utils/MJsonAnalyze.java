/*
 * Reads the "data" member of a response JSON object, as an object, as an array, or as a named
 * object inside it. Each helper returns null rather than throwing when the input is null or the
 * key is absent or of another type.
 */
package com.velnorex.makershelper.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MJsonAnalyze {
	/**
	 * Json解析
	 */
	public static JSONObject getJsonData(JSONObject json) {
		JSONObject jsonObj = null;
		if (json != null) {
			try {
				jsonObj = json.getJSONObject("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObj;
	}

	public static JSONArray getJsonDataToArr(JSONObject json) {
		JSONArray jsonObj = null;
		if (json != null) {
			try {
				// getJSONArray throws when "data" holds an object, so the two getters fail for
				// each other's shape and return null.
				jsonObj = json.getJSONArray("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObj;
	}

	/**
	 * 返回data中指定键对应的JSONObject
	 */
	public static JSONObject getResult(String part, JSONObject json) {
		JSONObject data = getJsonData(json);
		JSONObject jsonObj = null;
		try {
			// A missing or non-object "data" short-circuits to null before the inner key is tried.
			jsonObj = data == null ? null : data.getJSONObject(part);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
}
