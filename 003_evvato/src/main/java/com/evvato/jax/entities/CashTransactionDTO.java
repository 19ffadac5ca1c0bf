/*
 * Holds one transaction's values for saving. Every field is text except the Long id and the
 * boolean status, and each has a plain getter and setter with no checks, so null, empty or
 * malformed values pass through unchanged.
 */
package com.evvato.jax.entities;

/**
 * A cash or card transaction to be saved; CashLogDao copies it into a CashTransactionEntity (same property names).
 */
public class CashTransactionDTO {

	/**
	 * The matching entity column is generated by the database (IDENTITY).
	 */
	private Long id;
	private String traceid;
	/**
	 * Kept as text; the entity stores it in varchar(100) too, so its format is whatever the caller
	 * writes.
	 */
	private String createdDate;
	private String action;
	private String customerid;
	private String docNo;
	private String payid;
	private String bagRef;
	/**
	 * Amounts are strings, so this class neither rounds nor compares them; "10.500" and "10.5"
	 * stay different values here.
	 */
	private String amount;
	private String collected;
	private String deposited;
	private String refunded;
	private String onhold;
	/**
	 * The entity stores this in varchar(500), five times the varchar(100) of most fields.
	 */
	private String moneyDesc;
	private String moneyStatus;
	private String machineStatus;
	private String refundStatus;
	/**
	 * A boolean here but a String in varchar(10) in CashTransactionEntity, so a copy between the
	 * two by property name must convert it, for example true to "true".
	 */
	private boolean status;
	private String postId;
	/**
	 * Card payment references; like the other fields they are plain strings with no format check.
	 */
	private String tranId;
	private String authorizationCode;
	private String terminalCode;
	private String receiptDate;
	/**
	 * The entity keeps receipt text in varchar(3999), its widest column.
	 */
	private String receiptData;
	/**
	 * Free text; nothing here ties it to the IBS_KIOSK_STATUS codes.
	 */
	private String errorCode;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTraceid() {
		return traceid;
	}

	public void setTraceid(String traceid) {
		this.traceid = traceid;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getCustomerid() {
		return customerid;
	}

	public void setCustomerid(String customerid) {
		this.customerid = customerid;
	}

	public String getDocNo() {
		return docNo;
	}

	public void setDocNo(String docNo) {
		this.docNo = docNo;
	}

	public String getPayid() {
		return payid;
	}

	public void setPayid(String payid) {
		this.payid = payid;
	}

	public String getBagRef() {
		return bagRef;
	}

	public void setBagRef(String bagRef) {
		this.bagRef = bagRef;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCollected() {
		return collected;
	}

	public void setCollected(String collected) {
		this.collected = collected;
	}

	public String getDeposited() {
		return deposited;
	}

	public void setDeposited(String deposited) {
		this.deposited = deposited;
	}

	public String getRefunded() {
		return refunded;
	}

	public void setRefunded(String refunded) {
		this.refunded = refunded;
	}

	public String getOnhold() {
		return onhold;
	}

	public void setOnhold(String onhold) {
		this.onhold = onhold;
	}

	public String getMoneyDesc() {
		return moneyDesc;
	}

	public void setMoneyDesc(String moneyDesc) {
		this.moneyDesc = moneyDesc;
	}

	public String getMoneyStatus() {
		return moneyStatus;
	}

	public void setMoneyStatus(String moneyStatus) {
		this.moneyStatus = moneyStatus;
	}

	public String getMachineStatus() {
		return machineStatus;
	}

	public void setMachineStatus(String machineStatus) {
		this.machineStatus = machineStatus;
	}

	public String getRefundStatus() {
		return refundStatus;
	}

	public void setRefundStatus(String refundStatus) {
		this.refundStatus = refundStatus;
	}

	/**
	 * Named isStatus by the boolean bean convention, so the property is still called status and
	 * pairs with the entity's getStatus/setStatus.
	 */
	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getTranId() {
		return tranId;
	}

	public void setTranId(String tranId) {
		this.tranId = tranId;
	}

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	public String getTerminalCode() {
		return terminalCode;
	}

	public void setTerminalCode(String terminalCode) {
		this.terminalCode = terminalCode;
	}

	public String getReceiptDate() {
		return receiptDate;
	}

	public void setReceiptDate(String receiptDate) {
		this.receiptDate = receiptDate;
	}

	public String getReceiptData() {
		return receiptData;
	}

	public void setReceiptData(String receiptData) {
		this.receiptData = receiptData;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

}
