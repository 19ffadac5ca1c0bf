/*
 * Carries one kiosk application between layers as a plain mutable bean. It holds text fields for
 * the amounts, currency, reference and owner codes, three Boolean switches, and a list of
 * per-foreign-currency entries. No method checks or converts anything: each getter returns the
 * field as last set, and a field never set reads as null.
 */
package com.evvato.jax.kiosk;

import java.util.List;

public class KioskApplicationDto {

	/**
	 * Amounts are kept as text exactly as given, so whoever does arithmetic must parse them; a
	 * blank or non-numeric value passes through unchanged.
	 */
	private String amount;
	private String currencyQuote;
	private String refundAmount;
	private String referenceId;
	private String dispenserId;
	private String product;
	private String applicationCountryId;
	private String branchCode;
	private String companyId;
	private String docFy;
	private String docId;
	private String mUserName;
	/**
	 * These are Boolean wrappers, so each switch has three states: true, false, and null when
	 * never set. Unboxing a null one into a boolean throws NullPointerException.
	 */
	private Boolean extraCashEnable;
	private Boolean localCurrencyDispenser;
	private Boolean foreignCurrencyDispenser;
	/**
	 * Each element is a KioskFCApplicationDto with its own application id, foreign amount,
	 * currency quote and denomination map.
	 */
	private List<KioskFCApplicationDto> fcSaleDispenceDenomination;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCurrencyQuote() {
		return currencyQuote;
	}

	public void setCurrencyQuote(String currencyQuote) {
		this.currencyQuote = currencyQuote;
	}

	public String getRefundAmount() {
		return refundAmount;
	}

	public void setRefundAmount(String refundAmount) {
		this.refundAmount = refundAmount;
	}

	public String getReferenceId() {
		return referenceId;
	}

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	public String getDispenserId() {
		return dispenserId;
	}

	public void setDispenserId(String dispenserId) {
		this.dispenserId = dispenserId;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getApplicationCountryId() {
		return applicationCountryId;
	}

	public void setApplicationCountryId(String applicationCountryId) {
		this.applicationCountryId = applicationCountryId;
	}

	public String getBranchCode() {
		return branchCode;
	}

	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getDocFy() {
		return docFy;
	}

	public void setDocFy(String docFy) {
		this.docFy = docFy;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	/**
	 * The accessor names keep the lower-case m, so bean introspection sees the property as
	 * mUserName.
	 */
	public String getmUserName() {
		return mUserName;
	}

	public void setmUserName(String mUserName) {
		this.mUserName = mUserName;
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

	public List<KioskFCApplicationDto> getFcSaleDispenceDenomination() {
		return fcSaleDispenceDenomination;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through this DTO.
	 */
	public void setFcSaleDispenceDenomination(List<KioskFCApplicationDto> fcSaleDispenceDenomination) {
		this.fcSaleDispenceDenomination = fcSaleDispenceDenomination;
	}

}
