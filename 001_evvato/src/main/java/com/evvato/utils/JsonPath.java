/*
 * Resolves slash-separated key paths through nested maps. It falls back to a default and converts
 * the found value according to the default's runtime type.
 */
package com.evvato.utils;

import java.math.BigDecimal;
import java.util.Map;

/**
 * A path such as "kiosk/branchCode" into nested maps; load returns the value found, converted to the type of the default.
 */
public class JsonPath {

	private final String[] keys;

	public JsonPath(String path) {
		this.keys = path.split("/");
	}

	@SuppressWarnings("unchecked")
	public <T> T load(Map<String, Object> map, T defaultValue) {
		Object value = map;
		for (String key : keys) {
			// A missing step or a non-map along the way returns the default: for kiosk/branchCode,
			// the map {kiosk: "x"} gives the default.
			if (!(value instanceof Map)) {
				return defaultValue;
			}
			value = ((Map<String, Object>) value).get(key);
		}
		if (value == null) {
			return defaultValue;
		}
		// Conversion follows the default's class. With default 0L, a stored "12" gives 12L, but
		// "12.5" throws NumberFormatException. A null default returns the raw value.
		if (defaultValue instanceof String) {
			return (T) value.toString();
		}
		if (defaultValue instanceof BigDecimal) {
			return (T) ArgUtil.parseAsBigDecimal(value);
		}
		if (defaultValue instanceof Long) {
			return (T) Long.valueOf(value.toString());
		}
		if (defaultValue instanceof Integer) {
			return (T) Integer.valueOf(value.toString());
		}
		if (defaultValue instanceof Boolean) {
			return (T) Boolean.valueOf(value.toString());
		}
		return (T) value;
	}
}
