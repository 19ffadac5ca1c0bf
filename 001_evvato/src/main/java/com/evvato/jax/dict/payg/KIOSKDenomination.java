/*
 * Holder for one denomination line; every numeric value is a BigDecimal, so counts and amounts
 * avoid floating-point error.
 */
package com.evvato.jax.dict.payg;

import java.math.BigDecimal;

/**
 * Notes of one denomination counted by a cash machine.
 */
public class KIOSKDenomination {

	/**
	 * Currency of this line as text; null until set.
	 */
	private String currencyCode;
	private BigDecimal denomination;
	private BigDecimal numberOfNotes;
	private BigDecimal totalNumberOfNotes;
	/**
	 * Set on its own, not derived: nothing here computes denomination times a note count, so with
	 * denomination 5 and 4 notes the total reads 20 only if a caller set it so.
	 */
	private BigDecimal totalAmount;

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public BigDecimal getDenomination() {
		return denomination;
	}

	public void setDenomination(BigDecimal denomination) {
		this.denomination = denomination;
	}

	public BigDecimal getNumberOfNotes() {
		return numberOfNotes;
	}

	public void setNumberOfNotes(BigDecimal numberOfNotes) {
		this.numberOfNotes = numberOfNotes;
	}

	public BigDecimal getTotalNumberOfNotes() {
		return totalNumberOfNotes;
	}

	public void setTotalNumberOfNotes(BigDecimal totalNumberOfNotes) {
		this.totalNumberOfNotes = totalNumberOfNotes;
	}

	public BigDecimal getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}

}
