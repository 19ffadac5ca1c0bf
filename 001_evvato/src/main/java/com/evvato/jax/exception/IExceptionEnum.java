/*
 * Contract for error enums: a text key and a numeric code per constant.
 */
package com.evvato.jax.exception;

public interface IExceptionEnum {

	String getStatusKey();

	int getStatusCode();
}
