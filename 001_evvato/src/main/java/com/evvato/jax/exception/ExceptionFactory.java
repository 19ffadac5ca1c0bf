package com.evvato.jax.exception;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The exceptions known by the error key or exception name an answer carries.
 */
public final class ExceptionFactory {

	private static final Map<String, AmxApiException> EXCEPTIONS = new ConcurrentHashMap<>();

	/**
	 * The stored prototype carries a null error; real instances come from its getInstance.
	 */
	public static void readExceptions() {
		EXCEPTIONS.put(ApiHttpExceptions.ApiErrorException.class.getSimpleName(),
				new ApiHttpExceptions.ApiErrorException(null));
	}

	/**
	 * ConcurrentHashMap.get throws on a null key, hence the check. An unknown key gives null.
	 */
	public static AmxApiException get(String key) {
		return key == null ? null : EXCEPTIONS.get(key);
	}
}
