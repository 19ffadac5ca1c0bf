/*
 * Contract for typed request metadata. export parses a JSON string into the class that
 * getMetaClass returns, while importMeta and inFilter are left to implementers.
 */
package com.evvato.jax.rest;

import com.evvato.utils.JsonUtil;

import jakarta.servlet.http.HttpServletRequest;

public interface IMetaRequestInFilter<T extends ARequestMetaInfo> {

	public Class<T> getMetaClass();
	
	public default T export(String metaString) {
		return JsonUtil.fromJson(metaString, getMetaClass());
	}
	
	public void importMeta(T meta, HttpServletRequest request);
	
	public void inFilter(T meta);
}
