/*
 * Reads a classpath JSON resource and flattens it into a map from path to text value, walking
 * objects and arrays recursively. Paths join keys and array indexes with '#'. Any failure is
 * logged rather than thrown, and the caller gets an empty or partly filled map.
 */
package com.evvato.utils;

import com.google.common.io.Resources;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JSONPathValueExtractorFromFile {
	private static final Logger log = LoggerFactory.getLogger(JSONPathValueExtractorFromFile.class);

	public static Map<String, String> extractJsonPathValue(String jsonFilePath) {
		Map<String, String> pathValueMap = new HashMap<>();
		try {
			URL url = Resources.getResource(jsonFilePath);
			String inputJson = Resources.toString(url, StandardCharsets.UTF_8);
			JSONObject jsonObject = new JSONObject(inputJson);
			pathValueMap = new HashMap<>();
			traverseJSON(jsonObject, "", pathValueMap);
		} catch (Exception e) {
			log.error("error occured", e);
		}
		return pathValueMap;
		}

	private static void traverseJSON(Object json, String currentPath, Map<String, String> pathValueMap) throws JSONException {
		if (json instanceof JSONObject) {
			JSONObject jsonObject = (JSONObject) json;
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Example: {"a":{"b":[1,{"c":true}]}} produces a#b#0 -> 1 and a#b#1#c -> true.
				String newPath = currentPath.isEmpty() ? key : currentPath + "#" + key;
				Object value = jsonObject.get(key);
				// JSONObject.NULL is neither a scalar nor an object or array, so the recursive
				// call adds no entry for it; null values simply vanish from the map.
				if (value instanceof String || value instanceof Number || value instanceof Boolean) {
					pathValueMap.put(newPath, String.valueOf(value));
				} else {
					traverseJSON(value, newPath, pathValueMap);
				}
			}
		} else if (json instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray) json;
			for (int i = 0; i < jsonArray.length(); i++) {
				String newPath = currentPath + "#" + i;
				Object value = jsonArray.get(i);
				// Array elements follow the same rule as object values: scalars become entries and
				// containers are walked under the indexed path.
				if (value instanceof String || value instanceof Number || value instanceof Boolean) {
					pathValueMap.put(newPath, String.valueOf(value));
				} else {
					traverseJSON(value, newPath, pathValueMap);
				}
			}
		}
	}

}
