/*
 * Maps each application setting to the property key it is read under.
 */
package com.evvato.jax;

public enum AppParam {
	JAX_LOGGER_URL("jax.logger.url");

	private final String property;

	AppParam(String property) {
		this.property = property;
	}

	public String getProperty() {
		return property;
	}
}
