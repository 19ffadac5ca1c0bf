/*
 * Jackson DTO for the result of a document scan: the scanned image as text, fields read from the
 * document, and two boolean checks. It stands alone and does not extend KioskIbsResponseDTO.
 * Booleans default to false, so a response that lacks valid or expired reads as not valid and not
 * expired.
 */
package com.evvato.jax.ibsResponse;

import com.fasterxml.jackson.annotation.JsonProperty;

public class KioskIbsScanImageResponseDTO {

	@JsonProperty("scannedImage")
	private String scannedImage;
	
	/**
	 * Plural names but single String values; splitting them into several dates or numbers is left
	 * to the caller.
	 */
	@JsonProperty("expirationDates")
	private String expirationDates;
	
	@JsonProperty("documentTypeID")
	private String documentTypeID; 
	
	@JsonProperty("documentNumbers")
	private String documentNumbers;
	
	@JsonProperty("idNumber")
	private String idNumber;
	
	/**
	 * The explicit key keeps the JSON name valid fixed; Jackson pairs it with the isValid getter
	 * and the setValid setter.
	 */
	@JsonProperty("valid")
	private boolean valid;
	
	/**
	 * Defaults to false when absent, the same as valid, so the two flags cannot be told apart from
	 * a missing value.
	 */
	@JsonProperty("expired")
	private boolean expired;

	public String getScannedImage() {
		return scannedImage;
	}

	public void setScannedImage(String scannedImage) {
		this.scannedImage = scannedImage;
	}

	public String getExpirationDates() {
		return expirationDates;
	}

	public void setExpirationDates(String expirationDates) {
		this.expirationDates = expirationDates;
	}

	public String getDocumentTypeID() {
		return documentTypeID;
	}

	public void setDocumentTypeID(String documentTypeID) {
		this.documentTypeID = documentTypeID;
	}

	public String getDocumentNumbers() {
		return documentNumbers;
	}

	public void setDocumentNumbers(String documentNumbers) {
		this.documentNumbers = documentNumbers;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}



}
