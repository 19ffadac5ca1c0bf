/*
 * Contract that picks a RequestType from an incoming servlet request and a given RequestType.
 */
package com.evvato.jax.http;

import javax.servlet.http.HttpServletRequest;

public interface ApiRequestConfig {

	RequestType from(HttpServletRequest request, RequestType requestType);

}
