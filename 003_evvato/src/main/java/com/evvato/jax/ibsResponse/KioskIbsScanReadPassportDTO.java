package com.evvato.jax.ibsResponse;

import com.fasterxml.jackson.annotation.JsonProperty;

public class KioskIbsScanReadPassportDTO extends KioskIbsResponseDTO {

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

	private String idNumber;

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

	@JsonProperty("rawImages")
	private String rawImages;

	@JsonProperty("processedImages")
	private String processedImages;

	@JsonProperty("documentDetails")
	private String documentDetails;

	private String imageWhite;

	public String getDocumentResult() {
		return documentResult;
	}

	public void setDocumentResult(String documentResult) {
		this.documentResult = documentResult;
	}

	public String getIssueDates() {
		return issueDates;
	}

	public void setIssueDates(String issueDates) {
		this.issueDates = issueDates;
	}

	public String getExpirationDates() {
		return expirationDates;
	}

	public void setExpirationDates(String expirationDates) {
		this.expirationDates = expirationDates;
	}

	public String getDatesOfBirth() {
		return datesOfBirth;
	}

	public void setDatesOfBirth(String datesOfBirth) {
		this.datesOfBirth = datesOfBirth;
	}

	public String getSexes() {
		return sexes;
	}

	public void setSexes(String sexes) {
		this.sexes = sexes;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getLanguage() {
		return language;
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

	public String getDocumentSpecification() {
		return documentSpecification;
	}

	public void setDocumentSpecification(String documentSpecification) {
		this.documentSpecification = documentSpecification;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getStateProvince() {
		return stateProvince;
	}

	public void setStateProvince(String stateProvince) {
		this.stateProvince = stateProvince;
	}

	public String getMagStripes() {
		return magStripes;
	}

	public void setMagStripes(String magStripes) {
		this.magStripes = magStripes;
	}

	public String getMrzs() {
		return mrzs;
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

	public String getIDNumber() {
		return idNumber;
	}

	public void setIDNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public String getDataValidationTests() {
		return dataValidationTests;
	}

	public void setDataValidationTests(String dataValidationTests) {
		this.dataValidationTests = dataValidationTests;
	}

	public String getAuthenticationTests() {
		return authenticationTests;
	}

	public void setAuthenticationTests(String authenticationTests) {
		this.authenticationTests = authenticationTests;
	}

	public String getBarcodes() {
		return barcodes;
	}

	public void setBarcodes(String barcodes) {
		this.barcodes = barcodes;
	}

	public String getScanDetails() {
		return scanDetails;
	}

	public void setScanDetails(String scanDetails) {
		this.scanDetails = scanDetails;
	}

	public String getScannerInfo() {
		return scannerInfo;
	}

	public void setScannerInfo(String scannerInfo) {
		this.scannerInfo = scannerInfo;
	}

	public String getRawImages() {
		return rawImages;
	}

	public void setRawImages(String rawImages) {
		this.rawImages = rawImages;
	}

	public String getProcessedImages() {
		return processedImages;
	}

	public void setProcessedImages(String processedImages) {
		this.processedImages = processedImages;
	}

	public String getDocumentDetails() {
		return documentDetails;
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
