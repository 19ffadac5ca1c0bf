/*
 * Checks how the REST client error handler classifies answers and which exception type each error
 * is turned into, including the error details it carries. Two cases count as an error: a
 * non-success status, and a 200 carrying an error marker header.
 */
package com.evvato.jax.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvato.jax.exception.ApiHttpExceptions;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.mock.http.client.MockClientHttpResponse;

/**
 * Needs no Spring context; the handler is built directly.
 */
class AppClientErrorHanlderTest {

	AppClientErrorHanlder handler = new AppClientErrorHanlder();

	/**
	 * Builds a canned client response with a UTF-8 body and the given status.
	 */
	static MockClientHttpResponse answer(HttpStatus status, String body) {
		return new MockClientHttpResponse(body.getBytes(StandardCharsets.UTF_8), status);
	}

	@Test
	void mapsErrorAnswersToTheirExceptions() throws Exception {
		// A 200 with no marker header is not an error, but an x-exception: true header makes the
		// same 200 an error.
		assertFalse(handler.hasError(answer(HttpStatus.OK, "{}")));
		MockClientHttpResponse flagged = answer(HttpStatus.OK, "{}");
		flagged.getHeaders().add("x-exception", "true");
		assertTrue(handler.hasError(flagged));

		// A 404 maps to the not-found exception even with an empty body.
		assertThrows(ApiHttpExceptions.ApiHttpNotFoundException.class,
				() -> handler.handleError(answer(HttpStatus.NOT_FOUND, "")));

		// A 401 with a JSON error body becomes a client exception carrying that body's message and
		// statusKey.
		ApiHttpExceptions.ApiHttpClientException client = assertThrows(ApiHttpExceptions.ApiHttpClientException.class,
				() -> handler.handleError(answer(HttpStatus.UNAUTHORIZED,
						"{\"status\":\"401\",\"statusKey\":\"UNAUTHORIZED\",\"message\":\"Session expired\"}")));
		assertEquals("Session expired", client.getError().getMessage());
		assertEquals("UNAUTHORIZED", client.getError().getStatusKey());

		// A 500 body that is not JSON is kept as the message, with HTTP_SERVER_ERROR as the key.
		ApiHttpExceptions.ApiHttpServerException server = assertThrows(ApiHttpExceptions.ApiHttpServerException.class,
				() -> handler.handleError(answer(HttpStatus.INTERNAL_SERVER_ERROR, "plain failure")));
		assertEquals("plain failure", server.getError().getMessage());
		assertEquals("HTTP_SERVER_ERROR", server.getError().getStatusKey());

		// With an empty body, the message falls back to the status reason phrase.
		ApiHttpExceptions.ApiHttpServerException gateway = assertThrows(ApiHttpExceptions.ApiHttpServerException.class,
				() -> handler.handleError(answer(HttpStatus.BAD_GATEWAY, "")));
		assertEquals(HttpStatus.BAD_GATEWAY.getReasonPhrase(), gateway.getError().getMessage());

		// an error the server answers in the apiErrorJson header of a 200
		MockClientHttpResponse answered = answer(HttpStatus.OK, "{}");
		// The error JSON sits in the header while the body stays {}, and it is still raised as an
		// API error exception with its key.
		answered.getHeaders().add("apiErrorJson", "{\"statusKey\":\"LIMIT_REACHED\",\"message\":\"Daily limit reached\"}");
		assertTrue(handler.hasError(answered));
		ApiHttpExceptions.ApiErrorException error = assertThrows(ApiHttpExceptions.ApiErrorException.class,
				() -> handler.handleError(answered));
		assertEquals("LIMIT_REACHED", error.getError().getStatusKey());
	}
}
