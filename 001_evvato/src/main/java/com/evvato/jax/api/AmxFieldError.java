/*
 * Pairs one field name with the error codes raised for it, as entries of AResponse errors.
 */
package com.evvato.jax.api;

import java.util.List;

public class AmxFieldError {

	private String field;
	private List<String> codes;

	public AmxFieldError() {
	}

	public AmxFieldError(String field, List<String> codes) {
		this.field = field;
		this.codes = codes;
	}

	public void setField(String field) {
		this.field = field;
	}

	public void setCodes(List<String> codes) {
		this.codes = codes;
	}
}
