/*
 * Shared envelope of API answers: status code and key, message, exception name, metadata of type M
 * and per-field errors, with a subclass such as AmxApiResponse adding the payload.
 */
package com.evvato.jax.api;

import java.util.List;

import org.springframework.http.HttpStatus;

public abstract class AResponse<M> {

	protected String status;
	protected String statusKey;
	protected String message;
	protected String messageKey;
	protected String exception;
	protected M meta;
	/**
	 * One entry per rejected field with its error codes; null until setErrors is called.
	 */
	protected List<AmxFieldError> errors;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusKey() {
		return statusKey;
	}

	public void setStatusKey(String statusKey) {
		this.statusKey = statusKey;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	public String getException() {
		return exception;
	}

	public void setException(String exception) {
		this.exception = exception;
	}

	public void setMeta(M meta) {
		this.meta = meta;
	}

	public List<AmxFieldError> getErrors() {
		return errors;
	}

	public void setErrors(List<AmxFieldError> errors) {
		this.errors = errors;
	}

	/**
	 * Overwrites status with the numeric code as text, for example HttpStatus.NOT_FOUND gives
	 * "404"; statusKey is left as it was, so the two can disagree unless both are set.
	 */
	public void setHttpStatus(HttpStatus httpStatus) {
		this.status = String.valueOf(httpStatus.value());
	}
}
