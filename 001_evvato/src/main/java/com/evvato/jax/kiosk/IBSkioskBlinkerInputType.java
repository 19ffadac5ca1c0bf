/*
 * Kinds of blinker input; only these three constants exist.
 */
package com.evvato.jax.kiosk;

public enum IBSkioskBlinkerInputType {
	SMARTCARD_BLINKER, PRINT_BLINKER, IPOS_BLINKER;
}
