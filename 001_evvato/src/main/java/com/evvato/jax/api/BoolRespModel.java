/*
 * Payload holding a single success flag; null until setSuccess is called.
 */
package com.evvato.jax.api;

public class BoolRespModel {

	private Boolean success;

	public void setSuccess(Boolean success) {
		this.success = success;
	}
}
