/*
 * Carries denomination data typed as Object, so callers must check and cast its runtime type.
 */
package com.evvato.jax.kiosk;

public class KioskStockUpdateDto {

	private Object denominationData;

	public Object getDenominationData() {
		return denominationData;
	}

	public void setDenominationData(Object denominationData) {
		this.denominationData = denominationData;
	}

}
