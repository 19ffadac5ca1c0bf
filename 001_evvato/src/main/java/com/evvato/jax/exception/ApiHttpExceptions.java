/*
 * Groups the status codes and the AmxApiException subtypes used to report failed HTTP calls.
 */
package com.evvato.jax.exception;

import org.springframework.http.HttpStatus;

public final class ApiHttpExceptions {

	public enum ApiStatusCodes implements IExceptionEnum {
		UNKNOWN, HTTP_SERVER_ERROR, UNKNOWN_CLIENT_ERROR;

		@Override
		public String getStatusKey() {
			return name();
		}

		@Override
		public int getStatusCode() {
			// Uses the constant's position as its code: UNKNOWN is 0, HTTP_SERVER_ERROR 1 and
			// UNKNOWN_CLIENT_ERROR 2, so reordering or inserting constants changes the codes.
			return ordinal();
		}
	}

	public static class ApiHttpNotFoundException extends AmxApiException {
		public ApiHttpNotFoundException(HttpStatus statusCode) {
			// Builds its own error under UNKNOWN_CLIENT_ERROR from the status, passing the code as
			// text, such as "404", and its reason phrase.
			super(new AmxApiError(ApiStatusCodes.UNKNOWN_CLIENT_ERROR, String.valueOf(statusCode.value()),
					statusCode.getReasonPhrase()));
		}
	}

	public static class ApiHttpServerException extends AmxApiException {
		public ApiHttpServerException(HttpStatus statusCode, AmxApiError apiError) {
			super(apiError);
		}
	}

	public static class ApiHttpClientException extends AmxApiException {
		public ApiHttpClientException(HttpStatus statusCode, AmxApiError apiError, String responseBody) {
			super(apiError);
		}
	}

	public static class ApiErrorException extends AmxApiException {
		public ApiErrorException(AmxApiError apiError) {
			super(apiError);
		}

		/**
		 * Overridden so that an instance made from a registered prototype is this subtype, not a
		 * plain AmxApiException.
		 */
		@Override
		public AmxApiException getInstance(AmxApiError apiError) {
			return new ApiErrorException(apiError);
		}
	}
}
