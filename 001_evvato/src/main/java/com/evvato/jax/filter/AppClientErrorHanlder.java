/*
 * Lets a Spring RestTemplate turn error replies from remote APIs into typed exceptions. hasError
 * flags any reply whose status is not exactly 200, or that carries an apiErrorJson or x-exception
 * header. handleError then reads the status, the header and, for error statuses, the body, and
 * throws the matching exception. throwError parses the JSON into AmxApiError; when its exception
 * name or error key is registered in ExceptionFactory, it throws that registered exception itself
 * instead of returning.
 */
package com.evvato.jax.filter;

import com.evvato.jax.exception.AmxApiError;
import com.evvato.jax.exception.AmxApiException;
import com.evvato.jax.exception.ApiHttpExceptions;
import com.evvato.jax.exception.ExceptionFactory;
import com.evvato.jax.exception.IExceptionEnum;
import com.evvato.utils.ArgUtil;
import com.evvato.utils.JsonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.stereotype.Component;
import org.springframework.web.client.ResponseErrorHandler;

@Component
public class AppClientErrorHanlder implements ResponseErrorHandler {

	private static final Logger logger = LoggerFactory.getLogger(AppClientErrorHanlder.class);

	static {
		// Loads the exception registry once when the class is loaded, before any lookup in
		// throwError can run.
		ExceptionFactory.readExceptions();
	}

	@Override
	public boolean hasError(ClientHttpResponse response) throws IOException {
		/* any status code other than OK is treated as an error */
		if (response.getStatusCode() != HttpStatus.OK) {
			return true;
		}
		String apiErrorJson = response.getHeaders().getFirst("apiErrorJson");
		if (!ArgUtil.isEmpty(apiErrorJson)) {
			return true;
		}
		Object exceptionHeader = response.getHeaders().getFirst("x-exception");
		if (!ArgUtil.isEmpty(exceptionHeader)) {
			return true;
		}
		return false;
	}

	@Override
	public void handleError(ClientHttpResponse response) throws IOException {
		final HttpStatus statusCode = HttpStatus.valueOf(response.getStatusCode().value());
		final String apiErrorJson = ArgUtil
				.parseAsString(response.getHeaders().getFirst("apiErrorJson"));
		// The header is parsed first, so a registered exception named in it is thrown here, ahead
		// of the 404 and status checks below.
		AmxApiError apiError = throwError(apiErrorJson, ApiHttpExceptions.ApiStatusCodes.UNKNOWN);
		
		if (response.getStatusCode() == HttpStatus.NOT_FOUND) {
			throw new ApiHttpExceptions.ApiHttpNotFoundException(statusCode);
		}

		boolean hasExceptionHeader = !ArgUtil.isEmpty(response.getHeaders().getFirst("x-exception"));

		if (statusCode.series() == HttpStatus.Series.SERVER_ERROR) {
			String responseBody = readBodyResponse(response);
			// Only this branch passes the status to throwError, so a 502 whose body ArgUtil.is
			// rejects gets a default error whose message is the reason phrase, Bad Gateway.
			if(HttpStatus.BAD_GATEWAY==statusCode) {
				apiError = throwError(responseBody, ApiHttpExceptions.ApiStatusCodes.HTTP_SERVER_ERROR,statusCode);
				throw new ApiHttpExceptions.ApiHttpServerException(statusCode, apiError);
			}
			
			apiError = throwError(responseBody, ApiHttpExceptions.ApiStatusCodes.HTTP_SERVER_ERROR);
			throw new ApiHttpExceptions.ApiHttpServerException(statusCode, apiError);

		} else if (statusCode.series() == HttpStatus.Series.CLIENT_ERROR) {
			String responseBody = readBodyResponse(response);
			apiError = throwError(responseBody, ApiHttpExceptions.ApiStatusCodes.UNKNOWN_CLIENT_ERROR);
			throw new ApiHttpExceptions.ApiHttpClientException(statusCode, apiError, responseBody);
		}

		if (hasExceptionHeader) {
			String responseBody = readBodyResponse(response);
			apiError = throwError(responseBody, ApiHttpExceptions.ApiStatusCodes.UNKNOWN);
			throw new ApiHttpExceptions.ApiErrorException(apiError);
		}

		// Reached for statuses outside 4xx and 5xx. A 3xx always throws here, while a reply such
		// as 201 with neither header falls through, and handleError returns without throwing.
		if (!ArgUtil.isEmpty(apiErrorJson) || statusCode.is3xxRedirection()) {
			throw new ApiHttpExceptions.ApiErrorException(apiError);
		}
	}

	/**
	 * Reads the whole body as UTF-8 and rejoins lines with a newline, so line endings become
	 * newlines and a trailing line break is dropped; returns null when there is no body stream.
	 */
	private String readBodyResponse(ClientHttpResponse response) throws IOException {

		String responseBody = null;
		if (response.getBody() != null) {
			try (BufferedReader reader = new BufferedReader(
					new InputStreamReader(response.getBody(), StandardCharsets.UTF_8))) {
				responseBody = reader.lines().collect(Collectors.joining("\n"));
			}
		}
		return responseBody;
	}

	private AmxApiError throwError(String apiErrorJson, IExceptionEnum errorEnum) {
		return throwError(apiErrorJson, errorEnum, null);
	}

	/**
	 * Despite its name this returns the error unless one is registered; the lookup tries the
	 * exception field first and falls back to the error key.
	 */
	private AmxApiError throwError(String apiErrorJson, IExceptionEnum errorEnum, HttpStatus httpStatus) {

		if (!ArgUtil.is(apiErrorJson) && ArgUtil.is(httpStatus)) {
			AmxApiError defaulError = new AmxApiError();
			defaulError.setHttpStatus(httpStatus);
			defaulError.setMessage(httpStatus.getReasonPhrase());
			return defaulError;
		}

		AmxApiError apiError = JsonUtil.fromJson(apiErrorJson, AmxApiError.class);

		if (!ArgUtil.isEmpty(apiError)) {
			AmxApiException defExcp = ExceptionFactory.get(apiError.getException());
			if (defExcp == null) {
				defExcp = ExceptionFactory.get(apiError.getErrorKey());
			}
			if (defExcp != null) {
				throw defExcp.getInstance(apiError);
			}
			return apiError;
		} else {
			// When the text does not parse to an error, the raw text becomes the message under the
			// caller's status enum.
			AmxApiError defaulError = new AmxApiError(errorEnum);
			defaulError.setMessage(apiErrorJson);
			return defaulError;
		}
	}
}
