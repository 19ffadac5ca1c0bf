/*
 * Serializable kiosk cash machine model that adds currency, amount, dispenser, timing, reference
 * and status fields to the inherited KioskHealthCheck state. Amounts and the timeout are held as
 * strings, so callers must parse them.
 */
package com.evvato.jax.kiosk;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class KioskCashMachineModel extends KioskHealthCheck implements Serializable {

	/**
	 * Fixed at 1, so serialized forms stay compatible across changes unless this value is changed.
	 */
	private static final long serialVersionUID = 1L;

	private String currencyQuote;
	/**
	 * Kept as text, not as a number, so "5" and "5.000" are different values here until a caller
	 * parses them.
	 */
	private String amount;
	private String dispenserId;
	private String timeOut;
	private String referenceId;
	private String refundAmount;

	private String userName;

	private String blinkerStatus;

	/**
	 * The Boolean flags in this class are nullable wrappers. Unboxing one that was never set to a
	 * primitive boolean throws a NullPointerException.
	 */
	private Boolean extraCashEnable;

	private Boolean localCurrencyDispenser;
	private Boolean foreignCurrencyDispenser;

	
	/**
	 * Both keys and values are BigDecimal. Because BigDecimal equality includes scale, a key of 5
	 * and a key of 5.00 count as two separate entries in a hash-based map. The field is
	 * package-private and holds whatever map the setter was given.
	 */
	Map<BigDecimal, BigDecimal> dispenceDenomination;
	/**
	 * Groups lists of note details under string keys. Null until set, and the getter hands back
	 * the stored map itself.
	 */
	Map<String,List<KioskNotesDetailsDto>> noteDetails;
	
	public String getCurrencyQuote() {
		return currencyQuote;
	}

	public void setCurrencyQuote(String currencyQuote) {
		this.currencyQuote = currencyQuote;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getDispenserId() {
		return dispenserId;
	}

	public void setDispenserId(String dispenserId) {
		this.dispenserId = dispenserId;
	}

	public String getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(String timeOut) {
		this.timeOut = timeOut;
	}

	public String getReferenceId() {
		return referenceId;
	}

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	public String getRefundAmount() {
		return refundAmount;
	}

	public void setRefundAmount(String refundAmount) {
		this.refundAmount = refundAmount;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getBlinkerStatus() {
		return blinkerStatus;
	}

	public void setBlinkerStatus(String blinkerStatus) {
		this.blinkerStatus = blinkerStatus;
	}

	public Boolean getExtraCashEnable() {
		return extraCashEnable;
	}

	public void setExtraCashEnable(Boolean extraCashEnable) {
		this.extraCashEnable = extraCashEnable;
	}

	public Boolean getLocalCurrencyDispenser() {
		return localCurrencyDispenser;
	}

	public void setLocalCurrencyDispenser(Boolean localCurrencyDispenser) {
		this.localCurrencyDispenser = localCurrencyDispenser;
	}

	public Boolean getForeignCurrencyDispenser() {
		return foreignCurrencyDispenser;
	}

	public void setForeignCurrencyDispenser(Boolean foreignCurrencyDispenser) {
		this.foreignCurrencyDispenser = foreignCurrencyDispenser;
	}
	
	public Map<BigDecimal, BigDecimal> getDispenceDenomination() {
		return dispenceDenomination;
	}


	public void setDispenceDenomination(Map<BigDecimal, BigDecimal> dispenceDenomination) {
		this.dispenceDenomination = dispenceDenomination;
	}



	public Map<String, List<KioskNotesDetailsDto>> getNoteDetails() {
		return noteDetails;
	}


	public void setNoteDetails(Map<String, List<KioskNotesDetailsDto>> noteDetails) {
		this.noteDetails = noteDetails;
	}

	
}
