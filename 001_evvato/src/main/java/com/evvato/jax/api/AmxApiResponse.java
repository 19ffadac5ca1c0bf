/*
 * Generic answer that adds a list of results to the AResponse fields; build wraps one result with
 * status "200" and key SUCCESS, and getResult reads the first one back.
 */
package com.evvato.jax.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of the offsite server: status, statusKey, message and the results.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AmxApiResponse<T, M> extends AResponse<M> {

	/**
	 * Starts empty rather than null so build can add to it; setResults may still put null here,
	 * which getResult answers with null.
	 */
	private List<T> results = new ArrayList<>();

	public static <T, M> AmxApiResponse<T, M> build(T result) {
		AmxApiResponse<T, M> response = new AmxApiResponse<>();
		response.setStatus("200");
		response.setStatusKey("SUCCESS");
		if (result != null) {
			response.results.add(result);
		}
		return response;
	}

	public List<T> getResults() {
		return results;
	}

	public void setResults(List<T> results) {
		this.results = results;
	}

	@JsonIgnore
	public T getResult() {
		return results == null || results.isEmpty() ? null : results.get(0);
	}

	@JsonIgnore
	public T getData() {
		return getResult();
	}
}
