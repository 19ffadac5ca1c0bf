/*
 * Wraps one shared Jackson ObjectMapper. When reading it ignores unknown properties, and when
 * writing it turns beans with no properties into {} instead of failing.
 */
package com.evvato.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.Map;

public final class JsonUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

	public static String toJson(Object object) {
		try {
			return MAPPER.writeValueAsString(object);
		} catch (Exception e) {
			// Write failures become an unchecked IllegalArgumentException, so callers need no
			// checked exception handling.
			throw new IllegalArgumentException(e);
		}
	}

	public static <T> T fromJson(String json, Class<T> type) {
		if (ArgUtil.isEmptyString(json)) {
			return null;
		}
		try {
			return MAPPER.readValue(json, type);
		} catch (Exception e) {
			return null;
		}
	}

	public static Map<String, Object> toMap(Object object) {
		return MAPPER.convertValue(object, new TypeReference<Map<String, Object>>() {
		});
	}
}
