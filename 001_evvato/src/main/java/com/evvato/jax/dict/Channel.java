/*
 * Lists the two channel values, ONLINE and KIOSK, with no behaviour.
 */
package com.evvato.jax.dict;

public enum Channel {
	ONLINE, KIOSK;
}
