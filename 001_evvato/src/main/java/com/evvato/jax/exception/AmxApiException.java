package com.evvato.jax.exception;

/**
 * An error answered by a server of the company, carrying its AmxApiError.
 */
public class AmxApiException extends RuntimeException {

	protected final AmxApiError error;

	public AmxApiException(AmxApiError error) {
		// A null error gives an exception whose message and getError() are both null.
		super(error == null ? null : error.getMessage());
		this.error = error;
	}

	public AmxApiError getError() {
		return error;
	}

	/**
	 * The same kind of exception for another error.
	 */
	public AmxApiException getInstance(AmxApiError apiError) {
		return new AmxApiException(apiError);
	}

	/**
	 * A call that failed: an error the server answered is thrown on, anything else gives no response.
	 */
	public static <T> T evaluate(Exception e) {
		// A subclass is rethrown as it is and keeps its type.
		if (e instanceof AmxApiException) {
			throw (AmxApiException) e;
		}
		return null;
	}
}
