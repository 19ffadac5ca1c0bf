/*
 * Two nullable flags for cash status and ipos status. Unlike KioskCashStatusDto, these start as
 * null rather than false.
 */
package com.evvato.jax.kiosk;

public class KioskPaymentStatusDto {

	public Boolean cashStatus;
	public Boolean iposStatus;
	
	public Boolean getCashStatus() {
		return cashStatus;
	}

	public void setCashStatus(Boolean cashStatus) {
		this.cashStatus = cashStatus;
	}

	public Boolean getIposStatus() {
		return iposStatus;
	}

	public void setIposStatus(Boolean iposStatus) {
		this.iposStatus = iposStatus;
	}

}
