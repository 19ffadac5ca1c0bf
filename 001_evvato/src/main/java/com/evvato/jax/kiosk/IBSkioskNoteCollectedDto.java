/*
 * Carries a list of kiosk denominations together with two BigDecimal amounts. The fields are
 * package-private, so classes in this package can set them directly without the setters.
 */
package com.evvato.jax.kiosk;

import com.evvato.jax.dict.payg.KIOSKDenomination;

import java.math.BigDecimal;
import java.util.List;

public class IBSkioskNoteCollectedDto {

	
	/**
	 * The getter returns this same list reference, so changes made through it alter this object.
	 */
	List<KIOSKDenomination> kioskDenominations;
	
	BigDecimal netPayableAmount;
	
	BigDecimal pendingAmount;

	public List<KIOSKDenomination> getKioskDenominations() {
		return kioskDenominations;
	}

	public void setKioskDenominations(List<KIOSKDenomination> kioskDenominations) {
		this.kioskDenominations = kioskDenominations;
	}

	public BigDecimal getNetPayableAmount() {
		return netPayableAmount;
	}

	public void setNetPayableAmount(BigDecimal netPayableAmount) {
		this.netPayableAmount = netPayableAmount;
	}

	public BigDecimal getPendingAmount() {
		return pendingAmount;
	}

	public void setPendingAmount(BigDecimal pendingAmount) {
		this.pendingAmount = pendingAmount;
	}

	
}
