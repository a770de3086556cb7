/*
 * Serializes a string-keyed map into a JSON object string with org.json's JSONObject.
 */
package com.callalin.core.util;

import org.json.JSONObject;

import java.util.Map;

public class NXJsonUtil {

	public static String toJsonString(Map<String, Object> map) {
		return new JSONObject(map).toString();
	}
}
