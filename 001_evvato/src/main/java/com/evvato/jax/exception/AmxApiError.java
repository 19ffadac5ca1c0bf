/*
 * Carries an error returned by a remote API: a status key, message and message key from the base
 * response type, plus a legacy error key and a list of field errors. The constructors and the
 * setter never leave the field-error list null. Its custom deserializer accepts either a JSON
 * array of field errors or an object mapping each field name to its messages. getMessage
 * substitutes a fixed text when no message is set.
 */
package com.evvato.jax.exception;

import com.evvato.jax.api.AResponse;
import com.evvato.jax.api.AmxFieldError;
import com.evvato.utils.ArgUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AmxApiError extends AResponse<Object> {

	@Deprecated
	private String errorKey;

	@JsonDeserialize(using = ErrorsDeserializer.class)
	private List<AmxFieldError> errors = Collections.emptyList();

	public AmxApiError() {
		super();
	}

	public AmxApiError(String errorKey, String errorMessage) {
		super();
		this.errorKey = errorKey;
		this.message = errorMessage;
	}

	/**
	 * A null or empty error leaves the status key null instead of failing.
	 */
	public AmxApiError(IExceptionEnum error) {
		this.statusKey = ArgUtil.isEmpty(error) ? null : error.getStatusKey();
	}

	/**
	 * The error key is copied into both the legacy errorKey and messageKey, so readers of either
	 * see the same value.
	 */
	public AmxApiError(IExceptionEnum error, String errorKey, String errorMessage) {
		this.statusKey = ArgUtil.isEmpty(error) ? null : error.getStatusKey();
		this.errorKey = errorKey;
		this.messageKey = errorKey;
		this.message = errorMessage;
	}

	public AmxApiError meta(Object meta) {
		this.meta = meta;
		return this;
	}

	public String getErrorKey() {
		return errorKey;
	}

	public void setErrorKey(String errorKey) {
		this.errorKey = errorKey;
	}

	@Override
	public List<AmxFieldError> getErrors() {
		return errors;
	}

	@Override
	public void setErrors(List<AmxFieldError> errors) {
		// Null is replaced with an empty list so callers can iterate without a null check.
		this.errors = errors != null ? errors : Collections.emptyList();
	}

	@Override
	public String getMessage() {
		return message != null ? message : "Unknown error occurred";
	}

	static public class ErrorsDeserializer extends JsonDeserializer<List<AmxFieldError>> {

		private final static TypeReference<Map<String, List<String>>> MAP_TYPE = new TypeReference<Map<String, List<String>>>() {
		};
		
		private final static TypeReference<List<AmxFieldError>> LIST_TYPE = new TypeReference<List<AmxFieldError>>() {
		};

		/**
		 * For example {"amount":["required"]} becomes one AmxFieldError for amount with that
		 * message list; any other token, such as a string or number, yields an empty list.
		 */
		@Override
		public List<AmxFieldError> deserialize(JsonParser p, DeserializationContext ctxt)
				throws IOException {
			JsonToken token = p.currentToken();
			if (token == JsonToken.START_ARRAY) {
				return p.readValueAs(LIST_TYPE);				
			}
			
			if (token == JsonToken.START_OBJECT) {
				Map<String, List<String>> fieldErrors = p.readValueAs(MAP_TYPE);
				return fieldErrors.entrySet().stream()
						.map(e -> new AmxFieldError(e.getKey(), e.getValue()))
						.collect(Collectors.toList());
			}
			
			return Collections.emptyList();
		}
	}

}
