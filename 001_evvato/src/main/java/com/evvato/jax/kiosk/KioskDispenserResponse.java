/*
 * Holds the outcome of a dispense as a plain bean with no logic. It keeps the application id and
 * amount as BigDecimal, the currency quote, two text status fields, and two maps from BigDecimal
 * to BigDecimal. Nothing is derived or checked; each getter returns what was set.
 */
package com.evvato.jax.kiosk;

import java.math.BigDecimal;
import java.util.Map;

public class KioskDispenserResponse {

	private BigDecimal applicationId;
	private BigDecimal amount;
	private String currencyQuote;
	/**
	 * The jam and reject-bin outcomes are strings, not booleans, so callers must compare text
	 * values.
	 */
	private String isNoteJammed;
	private String notesWenttoRejectBin;
	/**
	 * BigDecimal keys match by equals, which counts scale: 10 and 10.00 are different keys, so
	 * every writer and reader must use the same scale.
	 */
	private Map<BigDecimal, BigDecimal> dispenceDenomination;
	private Map<BigDecimal, BigDecimal> machineDenomination;

	public BigDecimal getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(BigDecimal applicationId) {
		this.applicationId = applicationId;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getCurrencyQuote() {
		return currencyQuote;
	}

	public void setCurrencyQuote(String currencyQuote) {
		this.currencyQuote = currencyQuote;
	}

	public String getIsNoteJammed() {
		return isNoteJammed;
	}

	public void setIsNoteJammed(String isNoteJammed) {
		this.isNoteJammed = isNoteJammed;
	}

	public String getNotesWenttoRejectBin() {
		return notesWenttoRejectBin;
	}

	public void setNotesWenttoRejectBin(String notesWenttoRejectBin) {
		this.notesWenttoRejectBin = notesWenttoRejectBin;
	}

	public Map<BigDecimal, BigDecimal> getDispenceDenomination() {
		return dispenceDenomination;
	}

	public void setDispenceDenomination(Map<BigDecimal, BigDecimal> dispenceDenomination) {
		this.dispenceDenomination = dispenceDenomination;
	}

	public Map<BigDecimal, BigDecimal> getMachineDenomination() {
		return machineDenomination;
	}

	public void setMachineDenomination(Map<BigDecimal, BigDecimal> machineDenomination) {
		this.machineDenomination = machineDenomination;
	}

}
