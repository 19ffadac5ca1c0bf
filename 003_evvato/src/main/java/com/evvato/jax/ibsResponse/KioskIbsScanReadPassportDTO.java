/*
 * Extends the response header with what a document scan returns, each part held as one string.
 * Jackson maps the annotated fields by their @JsonProperty names and keeps them in the JSON in
 * both directions, even the many that have only a setter. idNumber and imageWhite carry no
 * annotation, so only their accessors define their JSON names.
 */
package com.evvato.jax.ibsResponse;

import com.fasterxml.jackson.annotation.JsonProperty;

public class KioskIbsScanReadPassportDTO extends KioskIbsResponseDTO {

	/**
	 * Every field stays a single string even where the name is plural, as in issueDates or sexes;
	 * splitting any list is left to whoever reads it.
	 */
	@JsonProperty("documentResult")
	private String documentResult;

	@JsonProperty("issueDates")
	private String issueDates;

	@JsonProperty("expirationDates")
	private String expirationDates;

	@JsonProperty("datesOfBirth")
	private String datesOfBirth;

	@JsonProperty("sexes")
	private String sexes;

	/**
	 * The full address and its parts are separate strings; nothing here keeps them in step.
	 */
	@JsonProperty("fullAddress")
	private String fullAddress;

	@JsonProperty("address1")
	private String address1;

	@JsonProperty("address2")
	private String address2;

	@JsonProperty("city")
	private String city;

	@JsonProperty("state")
	private String state;

	@JsonProperty("postalCode")
	private String postalCode;

	@JsonProperty("country")
	private String country;

	/**
	 * The full name and its parts are set independently, with no check that they agree.
	 */
	@JsonProperty("fullName")
	private String fullName;

	@JsonProperty("firstName")
	private String firstName;

	@JsonProperty("middleName")
	private String middleName;

	@JsonProperty("lastName")
	private String lastName;

	@JsonProperty("suffix")
	private String suffix;

	@JsonProperty("language")
	private String language;

	@JsonProperty("documentTypeID")
	private String documentTypeID;

	@JsonProperty("documentSpecification")
	private String documentSpecification;

	@JsonProperty("countryCode")
	private String countryCode;

	@JsonProperty("stateProvince")
	private String stateProvince;

	@JsonProperty("magStripes")
	private String magStripes;

	@JsonProperty("mrzs")
	private String mrzs;

	@JsonProperty("documentNumbers")
	private String documentNumbers;

	/**
	 * Jackson's default visibility does not see this private, unannotated field. The property
	 * comes from getIDNumber/setIDNumber, and Jackson by default lowercases the name up to the
	 * first lowercase letter, so IDNumber becomes idnumber.
	 */
	private String idNumber;

	/**
	 * Test results are held as single strings, with no pass or fail derived here.
	 */
	@JsonProperty("dataValidationTests")
	private String dataValidationTests;

	@JsonProperty("authenticationTests")
	private String authenticationTests;

	@JsonProperty("barcodes")
	private String barcodes;

	@JsonProperty("scanDetails")
	private String scanDetails;

	@JsonProperty("scannerInfo")
	private String scannerInfo;

	/**
	 * Images arrive as text inside the JSON and are stored unchanged, so this object can be large.
	 */
	@JsonProperty("rawImages")
	private String rawImages;

	@JsonProperty("processedImages")
	private String processedImages;

	@JsonProperty("documentDetails")
	private String documentDetails;

	/**
	 * Like idNumber, this is named only by its accessors: getIMAGE_White becomes image_White by
	 * default, since the lowercasing stops at the underscore.
	 */
	private String imageWhite;

	public void setDocumentResult(String documentResult) {
		this.documentResult = documentResult;
	}

	public void setIssueDates(String issueDates) {
		this.issueDates = issueDates;
	}

	/**
	 * expirationDates, documentTypeID, documentNumbers, the ID number and the white image are the
	 * only scan values with getters, so other Java code can read just these.
	 */
	public String getExpirationDates() {
		return expirationDates;
	}

	public void setExpirationDates(String expirationDates) {
		this.expirationDates = expirationDates;
	}

	public void setDatesOfBirth(String datesOfBirth) {
		this.datesOfBirth = datesOfBirth;
	}

	public void setSexes(String sexes) {
		this.sexes = sexes;
	}

	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getDocumentTypeID() {
		return documentTypeID;
	}

	public void setDocumentTypeID(String documentTypeID) {
		this.documentTypeID = documentTypeID;
	}

	public void setDocumentSpecification(String documentSpecification) {
		this.documentSpecification = documentSpecification;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setStateProvince(String stateProvince) {
		this.stateProvince = stateProvince;
	}

	public void setMagStripes(String magStripes) {
		this.magStripes = magStripes;
	}

	public void setMrzs(String mrzs) {
		this.mrzs = mrzs;
	}

	public String getDocumentNumbers() {
		return documentNumbers;
	}

	public void setDocumentNumbers(String documentNumbers) {
		this.documentNumbers = documentNumbers;
	}

	/**
	 * Returns whatever setIDNumber stored, null until then.
	 */
	public String getIDNumber() {
		return idNumber;
	}

	public void setIDNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public void setDataValidationTests(String dataValidationTests) {
		this.dataValidationTests = dataValidationTests;
	}

	public void setAuthenticationTests(String authenticationTests) {
		this.authenticationTests = authenticationTests;
	}

	public void setBarcodes(String barcodes) {
		this.barcodes = barcodes;
	}

	public void setScanDetails(String scanDetails) {
		this.scanDetails = scanDetails;
	}

	public void setScannerInfo(String scannerInfo) {
		this.scannerInfo = scannerInfo;
	}

	public void setRawImages(String rawImages) {
		this.rawImages = rawImages;
	}

	public void setProcessedImages(String processedImages) {
		this.processedImages = processedImages;
	}

	public void setDocumentDetails(String documentDetails) {
		this.documentDetails = documentDetails;
	}

	public String getIMAGE_White() {
		return imageWhite;
	}

	public void setIMAGE_White(String imageWhite) {
		this.imageWhite = imageWhite;
	}

}
