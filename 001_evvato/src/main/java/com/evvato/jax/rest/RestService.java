/*
 * Wraps one RestTemplate, built with the given error handler, and hands out a new Ajax for each
 * request. The builder, headers, path params, method and body therefore belong to that request
 * alone. The chained calls only collect URL parts and headers. Only as, asObject or
 * asAmxApiResponseOfMap send the request, and the path params are expanded into the URI at that
 * moment.
 */
package com.evvato.jax.rest;

import com.evvato.jax.api.AmxApiResponse;
import com.evvato.jax.filter.AppClientErrorHanlder;
import com.evvato.utils.JsonUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Fluent HTTP client: {@code ajax(url).path(p).header(k, v).get().as(type)}. Errors of the remote side are raised by
 * {@link AppClientErrorHanlder}.
 */
@Component
public class RestService {

	/**
	 * The header under which meta sends its argument as JSON.
	 */
	public static final String META_HEADER = "meta-info";

	private final RestTemplate restTemplate;

	public RestService(RestTemplateBuilder restTemplateBuilder, AppClientErrorHanlder appClientErrorHanlder) {
		this.restTemplate = restTemplateBuilder.errorHandler(appClientErrorHanlder).build();
	}

	public Ajax ajax(String url) {
		return new Ajax(url);
	}

	public class Ajax {

		private final UriComponentsBuilder builder;
		private final Map<String, Object> pathParams = new HashMap<String, Object>();
		private final HttpHeaders headers = new HttpHeaders();
		/**
		 * GET unless get, post or post(body) changes it.
		 */
		private HttpMethod method = HttpMethod.GET;
		private Object body;

		public Ajax(String url) {
			this.builder = UriComponentsBuilder.fromUriString(url);
		}

		public Ajax meta(Object meta) {
			// Serialized to JSON with JsonUtil; a second call replaces the first value.
			headers.set(META_HEADER, JsonUtil.toJson(meta));
			return this;
		}

		public Ajax path(String path) {
			builder.path(path);
			return this;
		}

		public Ajax pathParam(String key, Object value) {
			// Filled into {name} placeholders of the path when uri builds: path("/a/{id}") with
			// pathParam("id", 5) gives /a/5.
			pathParams.put(key, value);
			return this;
		}

		public Ajax queryParam(String key, Object value) {
			builder.queryParam(key, value);
			return this;
		}

		public Ajax header(String key, Object value) {
			// A null value adds nothing, so the header is left out; set replaces any earlier value
			// under the same key.
			if (value != null) {
				headers.set(key, String.valueOf(value));
			}
			return this;
		}

		public Ajax get() {
			this.method = HttpMethod.GET;
			return this;
		}

		public Ajax post() {
			this.method = HttpMethod.POST;
			return this;
		}

		public Ajax post(Object body) {
			this.method = HttpMethod.POST;
			// post() and get() leave body as it was, so a body given once stays on the request.
			this.body = body;
			return this;
		}

		public URI uri() {
			// A placeholder with no matching param fails here with IllegalArgumentException.
			return builder.buildAndExpand(pathParams).encode().toUri();
		}

		/**
		 * The body of the answer read as the given type; the result is what the caller assigns it to (the server's
		 * model may be a subtype of it).
		 */
		@SuppressWarnings("unchecked")
		public <T> T as(ParameterizedTypeReference<?> type) {
			HttpEntity<Object> entity = new HttpEntity<Object>(body, headers);
			return (T) restTemplate.exchange(uri(), method, entity, type).getBody();
		}

		public Object asObject() {
			HttpEntity<Object> entity = new HttpEntity<Object>(body, headers);
			return restTemplate.exchange(uri(), method, entity, Object.class).getBody();
		}

		public AmxApiResponse<Map<String, Object>, Object> asAmxApiResponseOfMap() {
			// The anonymous subclass keeps the full generic type, so the converter sees
			// AmxApiResponse with its type arguments.
			return as(new ParameterizedTypeReference<AmxApiResponse<Map<String, Object>, Object>>() {
			});
		}
	}
}
