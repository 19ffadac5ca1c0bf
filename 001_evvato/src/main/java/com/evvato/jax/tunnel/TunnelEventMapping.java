/*
 * Runtime-retained annotation holding event routing settings (scheme, topic, event class,
 * integrity), each with a default. It is meta-annotated @Component and @Async on the wrkrExec
 * executor.
 */
package com.evvato.jax.tunnel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
@Async("wrkrExec")
@Retention(value = RetentionPolicy.RUNTIME)
public @interface TunnelEventMapping {

	TunnelEventXchange scheme() default TunnelEventXchange.SHOUT_LISTNER;

	String topic() default "";
	
	Class<?> byEvent() default TunnelEvent.class;

	boolean integrity() default true;
	
	@Deprecated
	boolean queued() default false;

	
}
