package com.evvato.jax.exception;

import org.springframework.http.HttpStatus;

public final class ApiHttpExceptions {

	private ApiHttpExceptions() {
	}

	public enum ApiStatusCodes implements IExceptionEnum {
		UNKNOWN, HTTP_SERVER_ERROR, UNKNOWN_CLIENT_ERROR;

		@Override
		public String getStatusKey() {
			return name();
		}

		@Override
		public int getStatusCode() {
			return ordinal();
		}
	}

	public static class ApiHttpNotFoundException extends AmxApiException {
		private static final long serialVersionUID = 1L;

		public ApiHttpNotFoundException(HttpStatus statusCode) {
			super(new AmxApiError(ApiStatusCodes.UNKNOWN_CLIENT_ERROR, String.valueOf(statusCode.value()),
					statusCode.getReasonPhrase()));
		}
	}

	public static class ApiHttpServerException extends AmxApiException {
		private static final long serialVersionUID = 1L;

		public ApiHttpServerException(HttpStatus statusCode, AmxApiError apiError) {
			super(apiError);
		}
	}

	public static class ApiHttpClientException extends AmxApiException {
		private static final long serialVersionUID = 1L;

		private final String responseBody;

		public ApiHttpClientException(HttpStatus statusCode, AmxApiError apiError, String responseBody) {
			super(apiError);
			this.responseBody = responseBody;
		}

		public String getResponseBody() {
			return responseBody;
		}
	}

	public static class ApiErrorException extends AmxApiException {
		private static final long serialVersionUID = 1L;

		public ApiErrorException(AmxApiError apiError) {
			super(apiError);
		}
	}
}
