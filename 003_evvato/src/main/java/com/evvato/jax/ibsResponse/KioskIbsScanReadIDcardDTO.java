/*
 * Carries the result of an ID card read as flat text properties that Jackson maps to and from
 * JSON, alongside whatever KioskIbsResponseDTO already exposes. Each private field has an
 * @JsonProperty naming its key exactly as the field is spelled, and a plain getter and setter pair
 * with no checks or conversion. Every value, including dates and numbers, therefore stays a
 * String, and it is null when it was never set or was absent from the input.
 */
package com.evvato.jax.ibsResponse;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Jackson writes the properties declared here into the same JSON object as any properties
 * KioskIbsResponseDTO exposes, so a key here must not also be declared by the base type.
 */
public class KioskIbsScanReadIDcardDTO extends KioskIbsResponseDTO {
	/**
	 * civilID is declared before the read-id-card section marker, so it sits outside that group;
	 * its key keeps the capital ID exactly as written.
	 */
	@JsonProperty("civilID")
	private String civilID;

	/////////////////////////// response from read id card ///////////////////
	@JsonProperty("arabicFullName")
	private String arabicFullName;
	@JsonProperty("englishFullName")
	private String englishFullName;
	@JsonProperty("arabicGender")
	private String arabicGender;
	@JsonProperty("englishGender")
	private String englishGender;
	@JsonProperty("arabicNationality")
	private String arabicNationality;
	@JsonProperty("englishNationality")
	private String englishNationality;
	/**
	 * birthDate, cardIssueDate and cardExpiryDate are raw text; no date format is parsed or
	 * checked in this class, so any comparison or expiry test has to parse them first.
	 */
	@JsonProperty("birthDate")
	private String birthDate;
	@JsonProperty("cardIssueDate")
	private String cardIssueDate;
	@JsonProperty("cardExpiryDate")
	private String cardExpiryDate;
	@JsonProperty("documentNumber")
	private String documentNumber;
	@JsonProperty("cardSerialNumber")
	private String cardSerialNumber;
	@JsonProperty("moiReference")
	private String moiReference;
	/**
	 * The address parts are Strings even where they look numeric, such as block, plot, unit and
	 * floor, so values like 007 or 12A survive a round trip unchanged.
	 */
	@JsonProperty("district")
	private String district;
	@JsonProperty("blockNumber")
	private String blockNumber;
	@JsonProperty("streetName")
	private String streetName;
	@JsonProperty("buildingPlotNumber")
	private String buildingPlotNumber;
	@JsonProperty("unitType")
	private String unitType;
	@JsonProperty("unitNumber")
	private String unitNumber;
	@JsonProperty("floorNumber")
	private String floorNumber;
	@JsonProperty("bloodType")
	private String bloodType;
	@JsonProperty("guardianCivilId")
	private String guardianCivilId;
	@JsonProperty("telephoneNo1")
	private String telephoneNo1;
	@JsonProperty("emailAddress")
	private String emailAddress;
	/**
	 * additionalField1 and additionalField2 have no fixed meaning in this class; whatever text
	 * arrives under these keys is passed through untouched.
	 */
	@JsonProperty("additionalField1")
	private String additionalField1;
	@JsonProperty("additionalField2")
	private String additionalField2;
	/**
	 * The JSON key itself is getATR, so its accessors read getGetATR and setGetATR; the annotation
	 * keeps the key fixed whatever the accessor names are.
	 */
	@JsonProperty("getATR")
	private String getATR;
	@JsonProperty("applicationVersion")
	private String applicationVersion;
	@JsonProperty("moiReferenceIndic")
	private String moiReferenceIndic;
	@JsonProperty("passport")
	private String passport;

	/**
	 * Getters return null until a setter or deserialization supplies a value; no accessor in this
	 * class substitutes a default.
	 */
	public String getCivilID() {
		return civilID;
	}

	/**
	 * Setters store the value as given, with no trimming, validation or null check, so an empty
	 * string and null stay distinct.
	 */
	public void setCivilID(String civilID) {
		this.civilID = civilID;
	}

	public String getArabicFullName() {
		return arabicFullName;
	}

	public void setArabicFullName(String arabicFullName) {
		this.arabicFullName = arabicFullName;
	}

	public String getEnglishFullName() {
		return englishFullName;
	}

	public void setEnglishFullName(String englishFullName) {
		this.englishFullName = englishFullName;
	}

	public String getArabicGender() {
		return arabicGender;
	}

	public void setArabicGender(String arabicGender) {
		this.arabicGender = arabicGender;
	}

	public String getEnglishGender() {
		return englishGender;
	}

	public void setEnglishGender(String englishGender) {
		this.englishGender = englishGender;
	}

	public String getArabicNationality() {
		return arabicNationality;
	}

	public void setArabicNationality(String arabicNationality) {
		this.arabicNationality = arabicNationality;
	}

	public String getEnglishNationality() {
		return englishNationality;
	}

	public void setEnglishNationality(String englishNationality) {
		this.englishNationality = englishNationality;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getCardIssueDate() {
		return cardIssueDate;
	}

	public void setCardIssueDate(String cardIssueDate) {
		this.cardIssueDate = cardIssueDate;
	}

	public String getCardExpiryDate() {
		return cardExpiryDate;
	}

	public void setCardExpiryDate(String cardExpiryDate) {
		this.cardExpiryDate = cardExpiryDate;
	}

	public String getDocumentNumber() {
		return documentNumber;
	}

	public void setDocumentNumber(String documentNumber) {
		this.documentNumber = documentNumber;
	}

	public String getCardSerialNumber() {
		return cardSerialNumber;
	}

	public void setCardSerialNumber(String cardSerialNumber) {
		this.cardSerialNumber = cardSerialNumber;
	}

	public String getMoiReference() {
		return moiReference;
	}

	public void setMoiReference(String moiReference) {
		this.moiReference = moiReference;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getBlockNumber() {
		return blockNumber;
	}

	public void setBlockNumber(String blockNumber) {
		this.blockNumber = blockNumber;
	}

	public String getStreetName() {
		return streetName;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public String getBuildingPlotNumber() {
		return buildingPlotNumber;
	}

	public void setBuildingPlotNumber(String buildingPlotNumber) {
		this.buildingPlotNumber = buildingPlotNumber;
	}

	public String getUnitType() {
		return unitType;
	}

	public void setUnitType(String unitType) {
		this.unitType = unitType;
	}

	public String getUnitNumber() {
		return unitNumber;
	}

	public void setUnitNumber(String unitNumber) {
		this.unitNumber = unitNumber;
	}

	public String getFloorNumber() {
		return floorNumber;
	}

	public void setFloorNumber(String floorNumber) {
		this.floorNumber = floorNumber;
	}

	public String getBloodType() {
		return bloodType;
	}

	public void setBloodType(String bloodType) {
		this.bloodType = bloodType;
	}

	public String getGuardianCivilId() {
		return guardianCivilId;
	}

	public void setGuardianCivilId(String guardianCivilId) {
		this.guardianCivilId = guardianCivilId;
	}

	public String getTelephoneNo1() {
		return telephoneNo1;
	}

	public void setTelephoneNo1(String telephoneNo1) {
		this.telephoneNo1 = telephoneNo1;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getAdditionalField1() {
		return additionalField1;
	}

	public void setAdditionalField1(String additionalField1) {
		this.additionalField1 = additionalField1;
	}

	public String getAdditionalField2() {
		return additionalField2;
	}

	public void setAdditionalField2(String additionalField2) {
		this.additionalField2 = additionalField2;
	}

	/**
	 * The extra get in this name comes from the getATR property, not from a nested lookup; it
	 * simply returns the stored field.
	 */
	public String getGetATR() {
		return getATR;
	}

	public void setGetATR(String getATR) {
		this.getATR = getATR;
	}

	public String getApplicationVersion() {
		return applicationVersion;
	}

	public void setApplicationVersion(String applicationVersion) {
		this.applicationVersion = applicationVersion;
	}

	public String getMoiReferenceIndic() {
		return moiReferenceIndic;
	}

	public void setMoiReferenceIndic(String moiReferenceIndic) {
		this.moiReferenceIndic = moiReferenceIndic;
	}

	public String getPassport() {
		return passport;
	}

	public void setPassport(String passport) {
		this.passport = passport;
	}
}
