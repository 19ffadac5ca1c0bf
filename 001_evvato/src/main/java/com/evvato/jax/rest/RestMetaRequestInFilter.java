/*
 * Base for inbound meta handling: export parses a JSON string into the class a subclass names, and
 * importMeta then applies that object to the servlet request.
 */
package com.evvato.jax.rest;

import com.evvato.utils.JsonUtil;

import jakarta.servlet.http.HttpServletRequest;

public abstract class RestMetaRequestInFilter<T> {
	public abstract Class<T> getMetaClass();

	public T export(String metaString) {
		return JsonUtil.fromJson(metaString, getMetaClass());
	}

	public abstract void importMeta(T meta, HttpServletRequest request) throws Exception;
}
