/*
 * Base for outbound meta, where subclasses build the object to send.
 */
package com.evvato.jax.rest;

public abstract class RestMetaRequestOutFilter<T> {
	public abstract T exportMeta();
}
