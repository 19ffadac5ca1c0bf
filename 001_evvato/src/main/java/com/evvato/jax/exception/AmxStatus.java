/*
 * Statuses whose key is the constant name and whose code is its declaration index, so SUCCESS is 0
 * and UNAUTORIZED 2.
 */
package com.evvato.jax.exception;

public enum AmxStatus implements IExceptionEnum {
	SUCCESS, FAIL, UNAUTORIZED;

	@Override
	public String getStatusKey() {
		return toString();
	}

	@Override
	public int getStatusCode() {
		return ordinal();
	}
}
