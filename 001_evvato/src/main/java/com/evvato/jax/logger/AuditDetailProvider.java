package com.evvato.jax.logger;

/**
 * Tells who acts in the running request; AuditRequestFilter puts it in the context when a bean provides it.
 */
public interface AuditDetailProvider {

	/**
	 * Typed as Object; the interface fixes no kind of actor.
	 */
	Object getActor();
}
