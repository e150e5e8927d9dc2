/*
 * Reads a string from a JSON object or array, and gives an empty string when the entry is missing
 * or JSON null.
 */
package com.zalrevio.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class StringUtils {
	public static String BLANK_STRING = "";

	public static String optString(JSONObject jsonObject, String key) {
		// 不存在或为null时返回空串
		if (jsonObject.isNull(key)) {
			return BLANK_STRING;
		} else {
			return jsonObject.optString(key, BLANK_STRING);
		}
	}

	public static String optString(JSONArray jsonArray, int index) {
		// 不存在或为null时返回空串
		if (jsonArray.isNull(index)) {
			return BLANK_STRING;
		} else {
			return jsonArray.optString(index, BLANK_STRING);
		}
	}
}
