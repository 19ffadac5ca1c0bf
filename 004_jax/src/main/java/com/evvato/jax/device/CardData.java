/*
 * Plain bean for one card read, filled from and written to JSON by Jackson through its getter and
 * setter pairs. Unknown JSON properties are skipped, so extra fields from a reader do not fail
 * deserialization. No setter validates, trims or derives anything; each stores exactly what it is
 * given. Only isEmpty looks across the data, and it looks at identity alone.
 */
package com.evvato.jax.device;

import com.evvato.utils.ArgUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The data read from a civil-ID card (PACI reader or the IBS machine); {@link #getInfo()} holds the reader's message
 * when nothing could be read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CardData implements Serializable {

	/**
	 * Every identifying value is kept as text, so any leading zeros the source sends are kept.
	 */
	private String passport;
	private String title;
	/**
	 * The only field isEmpty consults: a card without it counts as empty even when names or an
	 * address are filled in.
	 */
	private String identity;
	/**
	 * The local fields run parallel to fullName, name1 to name4, nationality and gender below. The
	 * two sets are stored independently, and nothing here keeps them in step.
	 */
	private String localFullName;
	private String localName1;
	private String localName2;
	private String localName3;
	private String localName4;
	private String localNationality;
	private String localGender;
	private String fullName;
	private String name1;
	private String name2;
	private String name3;
	private String name4;
	private String gender;
	private String nationality;
	private String documentNo;
	private String serialNo;
	private String moiReferenceIndicator;
	private String moiReference;
	/**
	 * The address parts stay separate strings; no combined address is built in this class.
	 */
	private String district;
	private String block;
	private String street;
	private String buildNo;
	private String unitType;
	private String unitNo;
	private String floor;
	private String bloodType;
	private String guardianId;
	private String teleNo1;
	private String teleNo2;
	private String email;
	private String field1;
	private String field2;
	private String addressUKey;
	/**
	 * Dates stay as strings in whatever form the source sent. Nothing parses them, so a caller
	 * that compares or orders them must parse them first.
	 */
	private String dob;
	private String issueDate;
	private String expiryDate;
	/**
	 * Set independently of the other fields, so a card may carry both data and a message.
	 */
	private String info;
	/**
	 * Primitive flags default to false, so a JSON body that omits one deserializes as false rather
	 * than as unknown.
	 */
	private boolean ibsSystem;
	private boolean genuine;
	private boolean valid;
	/**
	 * Stored as given, not computed from expiryDate; the two can disagree if the source sets only
	 * one.
	 */
	private boolean expired;

	@JsonIgnore
	public boolean isEmpty() {
		return ArgUtil.isEmpty(identity);
	}

	public String getPassport() {
		return passport;
	}

	public void setPassport(String passport) {
		this.passport = passport;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIdentity() {
		return identity;
	}

	/**
	 * This setter alone decides what isEmpty reports.
	 */
	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getLocalFullName() {
		return localFullName;
	}

	public void setLocalFullName(String localFullName) {
		this.localFullName = localFullName;
	}

	public String getLocalName1() {
		return localName1;
	}

	public void setLocalName1(String localName1) {
		this.localName1 = localName1;
	}

	public String getLocalName2() {
		return localName2;
	}

	public void setLocalName2(String localName2) {
		this.localName2 = localName2;
	}

	public String getLocalName3() {
		return localName3;
	}

	public void setLocalName3(String localName3) {
		this.localName3 = localName3;
	}

	public String getLocalName4() {
		return localName4;
	}

	public void setLocalName4(String localName4) {
		this.localName4 = localName4;
	}

	public String getLocalNationality() {
		return localNationality;
	}

	public void setLocalNationality(String localNationality) {
		this.localNationality = localNationality;
	}

	public String getLocalGender() {
		return localGender;
	}

	public void setLocalGender(String localGender) {
		this.localGender = localGender;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getName1() {
		return name1;
	}

	public void setName1(String name1) {
		this.name1 = name1;
	}

	public String getName2() {
		return name2;
	}

	public void setName2(String name2) {
		this.name2 = name2;
	}

	public String getName3() {
		return name3;
	}

	public void setName3(String name3) {
		this.name3 = name3;
	}

	public String getName4() {
		return name4;
	}

	public void setName4(String name4) {
		this.name4 = name4;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getNationality() {
		return nationality;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public String getDocumentNo() {
		return documentNo;
	}

	public void setDocumentNo(String documentNo) {
		this.documentNo = documentNo;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getMoiReferenceIndicator() {
		return moiReferenceIndicator;
	}

	public void setMoiReferenceIndicator(String moiReferenceIndicator) {
		this.moiReferenceIndicator = moiReferenceIndicator;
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

	public String getBlock() {
		return block;
	}

	public void setBlock(String block) {
		this.block = block;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getBuildNo() {
		return buildNo;
	}

	public void setBuildNo(String buildNo) {
		this.buildNo = buildNo;
	}

	public String getUnitType() {
		return unitType;
	}

	public void setUnitType(String unitType) {
		this.unitType = unitType;
	}

	public String getUnitNo() {
		return unitNo;
	}

	public void setUnitNo(String unitNo) {
		this.unitNo = unitNo;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getBloodType() {
		return bloodType;
	}

	public void setBloodType(String bloodType) {
		this.bloodType = bloodType;
	}

	public String getGuardianId() {
		return guardianId;
	}

	public void setGuardianId(String guardianId) {
		this.guardianId = guardianId;
	}

	public String getTeleNo1() {
		return teleNo1;
	}

	public void setTeleNo1(String teleNo1) {
		this.teleNo1 = teleNo1;
	}

	public String getTeleNo2() {
		return teleNo2;
	}

	public void setTeleNo2(String teleNo2) {
		this.teleNo2 = teleNo2;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getField1() {
		return field1;
	}

	public void setField1(String field1) {
		this.field1 = field1;
	}

	public String getField2() {
		return field2;
	}

	public void setField2(String field2) {
		this.field2 = field2;
	}

	public String getAddressUKey() {
		return addressUKey;
	}

	public void setAddressUKey(String addressUKey) {
		this.addressUKey = addressUKey;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public String getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	/**
	 * Holds the reader's message, used when nothing could be read from the card.
	 */
	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	/**
	 * Jackson maps isIbsSystem and setIbsSystem to the JSON property ibsSystem; the same naming
	 * applies to the three flags below.
	 */
	public boolean isIbsSystem() {
		return ibsSystem;
	}

	public void setIbsSystem(boolean ibsSystem) {
		this.ibsSystem = ibsSystem;
	}

	public boolean isGenuine() {
		return genuine;
	}

	public void setGenuine(boolean genuine) {
		this.genuine = genuine;
	}

	/**
	 * Neither valid nor genuine is checked against the other fields here; both come from the
	 * source.
	 */
	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	/**
	 * Read-only as far as this class goes; expiryDate is never consulted.
	 */
	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}
}
