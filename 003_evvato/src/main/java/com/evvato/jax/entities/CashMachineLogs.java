/*
 * JPA entity for the machineloge table, also read and written as JSON by Jackson under keys equal
 * to the field names. It implements DeviceLogSyncAdapter.DeviceLog, so instances can be passed
 * wherever that interface type is expected. Every column has an explicit SQL type, mostly
 * varchar(30); these widths shape the generated schema, and the class itself does no length check.
 * The creation date is kept as text, not as a temporal type. The id is not generated by JPA, so
 * callers set it before persisting, as CashLogDao.save does with UniqueID when it is null.
 */
package com.evvato.jax.entities;

import com.evvato.jax.adapter.DeviceLogSyncAdapter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "machineloge")
public class CashMachineLogs implements DeviceLogSyncAdapter.DeviceLog {

	@Id
	@Column(columnDefinition = "INTEGER")
	@JsonProperty("id")
	private Long id;

	@Column(columnDefinition = "varchar(30)")
	@JsonProperty("applicationCountryId")
	private String applicationCountryId;

	@Column(columnDefinition = "varchar(30)")
	@JsonProperty("companyId")
	private String companyId;

	@Column(columnDefinition = "varchar(30)")
	@JsonProperty("documentId")
	private String documentId;

	@Column(columnDefinition = "varchar(30)")
	@JsonProperty("documentFinanceYear")
	private String documentFinanceYear;

	@Column(columnDefinition = "varchar(30)")
	@JsonProperty("documentNo")
	private String documentNo;

	/**
	 * Up to 500 characters by column definition, far wider than the identifier columns above it.
	 */
	@Column(columnDefinition = "varchar(500)")
	@JsonProperty("messageId")
	private String messageId;

	/**
	 * Also limited to 500 characters by its column definition, the same width as messageId.
	 */
	@Column(columnDefinition = "varchar(500)")
	@JsonProperty("xmlData")
	private String xmlData;

	/**
	 * msgSeq and msgType are both short text columns of at most 10 characters.
	 */
	@Column(columnDefinition = "varchar(10)")
	@JsonProperty("msgSeq")
	private String msgSeq;

	@Column(columnDefinition = "varchar(10)")
	@JsonProperty("msgType")
	private String msgType;

	@Column(columnDefinition = "varchar(30)")
	@JsonProperty("msgDesc")
	private String msgDesc;

	@Column(columnDefinition = "varchar(30)")
	@JsonProperty("branchcode")
	private String branchcode;

	@Column(columnDefinition = "varchar(30)")
	@JsonProperty("bagReference")
	private String bagReference;

	@Column(columnDefinition = "varchar(30)")
	@JsonProperty("createdBy")
	private String createdBy;

	/**
	 * Creation date held as text of up to 30 characters; no format is imposed or parsed here.
	 */
	@Column(columnDefinition = "varchar(30)")
	@JsonProperty("createdDate")
	private String createdDate;

	@Column(columnDefinition = "varchar(30)")
	@JsonProperty("customerId")
	private String customerId;
	
	@Column(columnDefinition = "varchar(30)")
	@JsonProperty("payId")
	private String payId;
	
	/**
	 * The widest column in the table, up to 3999 characters, holding iposReceipt.
	 */
	@Column(columnDefinition = "varchar(3999)")
	@JsonProperty("iposReceipt")
	private String iposReceipt;

	
	@JsonIgnore
	@Column(columnDefinition = "varchar(10)")
	@JsonProperty("syncd")
	private String syncd;
	
	/**
	 * Capped at 20 characters by its column definition, narrower than most text columns here.
	 */
	@Column(columnDefinition = "varchar(20)")
	@JsonProperty("luuid")
	private String luuid;

	/**
	 * Null until assigned; CashLogDao.save checks this value to decide whether to generate a new
	 * id.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getApplicationCountryId() {
		return applicationCountryId;
	}

	public void setApplicationCountryId(String applicationCountryId) {
		this.applicationCountryId = applicationCountryId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getDocumentId() {
		return documentId;
	}

	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}

	public String getDocumentFinanceYear() {
		return documentFinanceYear;
	}

	public void setDocumentFinanceYear(String documentFinanceYear) {
		this.documentFinanceYear = documentFinanceYear;
	}

	public String getDocumentNo() {
		return documentNo;
	}

	public void setDocumentNo(String documentNo) {
		this.documentNo = documentNo;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getXmlData() {
		return xmlData;
	}

	public void setXmlData(String xmlData) {
		this.xmlData = xmlData;
	}

	public String getMsgSeq() {
		return msgSeq;
	}

	public void setMsgSeq(String msgSeq) {
		this.msgSeq = msgSeq;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMsgDesc() {
		return msgDesc;
	}

	public void setMsgDesc(String msgDesc) {
		this.msgDesc = msgDesc;
	}

	public String getBranchcode() {
		return branchcode;
	}

	public void setBranchcode(String branchcode) {
		this.branchcode = branchcode;
	}

	public String getBagReference() {
		return bagReference;
	}

	public void setBagReference(String bagReference) {
		this.bagReference = bagReference;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	
	public String getSyncd() {
		return syncd;
	}

	public void setSyncd(String syncd) {
		this.syncd = syncd;
	}

	public String getLuuid() {
		return luuid;
	}

	public void setLuuid(String luuid) {
		this.luuid = luuid;
	}

	public String getPayId() {
		return payId;
	}

	public void setPayId(String payId) {
		this.payId = payId;
	}

	public String getIposReceipt() {
		return iposReceipt;
	}

	public void setIposReceipt(String iposReceipt) {
		this.iposReceipt = iposReceipt;
	}
	
	


}
