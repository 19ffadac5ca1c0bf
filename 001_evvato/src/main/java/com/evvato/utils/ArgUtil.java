package com.evvato.utils;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

public final class ArgUtil {

	/**
	 * True when the value is present: not null, not a blank string, not an empty collection or map.
	 */
	public static boolean is(Object value) {
		return !isEmpty(value);
	}

	/**
	 * Whitespace-only strings and empty collections, maps or arrays count as empty. Any other
	 * object, 0 and false included, is present.
	 */
	public static boolean isEmpty(Object value) {
		if (value == null) {
			return true;
		} else if (value instanceof String) {
			return ((String) value).trim().isEmpty();
		} else if (value instanceof Collection) {
			return ((Collection<?>) value).isEmpty();
		} else if (value instanceof Map) {
			return ((Map<?, ?>) value).isEmpty();
		} else if (value.getClass().isArray()) {
			return java.lang.reflect.Array.getLength(value) == 0;
		}
		return false;
	}

	public static boolean isNotEmpty(Object value) {
		return !isEmpty(value);
	}

	public static boolean isEmptyString(String value) {
		return value == null || value.trim().isEmpty();
	}

	/**
	 * True when the value equals any one of the others; two nulls are equal.
	 */
	public static boolean isEqual(Object value, Object... others) {
		// Returns false when there are no others. equals is strict: Integer 1 and Long 1 differ,
		// and so do BigDecimal 1 and 1.0.
		for (Object other : others) {
			if (value == null ? other == null : value.equals(other)) {
				return true;
			}
		}
		return false;
	}

	public static String parseAsString(Object value) {
		return value == null ? null : value.toString();
	}

	/**
	 * " 12.50 " gives 12.50; non-numeric text gives null, not an exception.
	 */
	public static BigDecimal parseAsBigDecimal(Object value) {
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		String str = parseAsString(value);
		if (isEmptyString(str)) {
			return null;
		}
		try {
			return new BigDecimal(str.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
