/*
 * Names the two sides a scan can take, FRONT and BACK.
 */
package com.evvato.jax.kiosk;

public enum KioskScannerInputType {
	FRONT, BACK;
}
