/*
 * Hands out SLF4J loggers named after the given class, through LoggerFactory.
 */
package com.evvato.jax.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LoggerService {

	public static Logger getLogger(Class<?> clazz) {
		return LoggerFactory.getLogger(clazz);
	}
}
