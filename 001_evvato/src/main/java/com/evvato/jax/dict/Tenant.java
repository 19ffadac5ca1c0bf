/*
 * Each tenant constant paired with its two-letter code, for example KWT gives KW.
 */
package com.evvato.jax.dict;

public enum Tenant {
	KWT("KW"), OMN("OM");

	private final String code;

	Tenant(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
