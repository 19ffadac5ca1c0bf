/*
 * Card payment transaction record that adds account, event, transaction, card, EMV, local time,
 * merchant and response fields to the inherited KioskIposMachineStatusDto state. Every field is a
 * public String, so values stay exactly as received with no parsing, formatting or checks.
 */
package com.evvato.jax.kiosk;

public class KioskIposTransactionDto extends KioskIposMachineStatusDto {

	/**
	 * The fields are public as well as having accessors, so code can assign them directly and skip
	 * the setters. Each one is null until assigned.
	 */
	public String account;
	public String eventId;
	public String transactionId;
	/**
	 * Held as text. Comparing or summing amounts needs parsing first, and "10.0" and "10.00" are
	 * not equal as strings.
	 */
	public String transactionAmount;
	public String type;
	public String authorizationNumber;
	/**
	 * Stored as given, with no masking or length check in this class.
	 */
	public String cardNumber;
	public String cardHolderName;
	public String cardProductName;
	public String currencyCode;
	/**
	 * The date fields are plain strings with no format enforced, so their layout depends entirely
	 * on whatever source sets them.
	 */
	public String emvTransactionDate;
	public String expiryDate;
	/**
	 * Kept as a separate string from transactionAmount. Nothing here checks that the two values
	 * agree.
	 */
	public String emvAmount;
	public String emvApplicationLabel;
	public String emvApplicationIdentifier;
	/**
	 * Date and time are held in two separate strings. Combining them into one moment is left to
	 * callers.
	 */
	public String localDate;
	public String localTime;
	public String merchantId;
	public String panEntryMode;
	public String retrievalRefNr;
	/**
	 * Stored verbatim alongside the other response fields. Any meaning in its content is read
	 * elsewhere.
	 */
	public String knetResponse;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getTransactionAmount() {
		return transactionAmount;
	}

	public void setTransactionAmount(String transactionAmount) {
		this.transactionAmount = transactionAmount;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAuthorizationNumber() {
		return authorizationNumber;
	}

	public void setAuthorizationNumber(String authorizationNumber) {
		this.authorizationNumber = authorizationNumber;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getCardHolderName() {
		return cardHolderName;
	}

	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}

	public String getCardProductName() {
		return cardProductName;
	}

	public void setCardProductName(String cardProductName) {
		this.cardProductName = cardProductName;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getEmvTransactionDate() {
		return emvTransactionDate;
	}

	public void setEmvTransactionDate(String emvTransactionDate) {
		this.emvTransactionDate = emvTransactionDate;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getEmvAmount() {
		return emvAmount;
	}

	public void setEmvAmount(String emvAmount) {
		this.emvAmount = emvAmount;
	}

	public String getEmvApplicationLabel() {
		return emvApplicationLabel;
	}

	public void setEmvApplicationLabel(String emvApplicationLabel) {
		this.emvApplicationLabel = emvApplicationLabel;
	}

	public String getEmvApplicationIdentifier() {
		return emvApplicationIdentifier;
	}

	public void setEmvApplicationIdentifier(String emvApplicationIdentifier) {
		this.emvApplicationIdentifier = emvApplicationIdentifier;
	}

	public String getLocalDate() {
		return localDate;
	}

	public void setLocalDate(String localDate) {
		this.localDate = localDate;
	}

	public String getLocalTime() {
		return localTime;
	}

	public void setLocalTime(String localTime) {
		this.localTime = localTime;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getPanEntryMode() {
		return panEntryMode;
	}

	public void setPanEntryMode(String panEntryMode) {
		this.panEntryMode = panEntryMode;
	}

	public String getRetrievalRefNr() {
		return retrievalRefNr;
	}

	public void setRetrievalRefNr(String retrievalRefNr) {
		this.retrievalRefNr = retrievalRefNr;
	}

	public String getKnetResponse() {
		return knetResponse;
	}

	public void setKnetResponse(String knetResponse) {
		this.knetResponse = knetResponse;
	}
	
}
