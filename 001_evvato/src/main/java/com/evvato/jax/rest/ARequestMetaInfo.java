package com.evvato.jax.rest;

/**
 * The meta information a request carries to the server (see RestService.meta).
 */
public abstract class ARequestMetaInfo {
}
