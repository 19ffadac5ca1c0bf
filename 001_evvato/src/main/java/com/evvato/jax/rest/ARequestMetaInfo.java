package com.evvato.jax.rest;

import java.io.Serializable;

/**
 * Base of the meta info a request carries to another service (sent by {@link RestService} as the meta-info header).
 */
public abstract class ARequestMetaInfo implements Serializable {

	private static final long serialVersionUID = -1468371127713493637L;

}
