/*
 * Maps a transaction to the cashtransaction table, one column per field, with each SQL type fixed
 * in columnDefinition. Every column except id is text, status included, so values are stored
 * exactly as set, and SQL sorts and compares them as strings. The accessors are plain
 * pass-throughs with no checks.
 */
package com.evvato.jax.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * A saved cash or card transaction (table cashtransaction, made by DBUtil.createTable from the @Column definitions).
 */
@Entity
@Table(name = "cashtransaction")
public class CashTransactionEntity {

	/**
	 * The database assigns this value on insert (IDENTITY), so a new entity carries null here
	 * until it is saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(columnDefinition = "INTEGER")
	private Long id;

	/**
	 * SQLite, where these tables live, does not enforce the length in varchar(n), so longer text
	 * is stored in full.
	 */
	@Column(columnDefinition = "varchar(100)")
	private String traceid;

	/**
	 * A date kept as text sorts in time order only when it is written in a fixed-width pattern
	 * with the largest unit first, such as yyyy-MM-dd HH:mm:ss.
	 */
	@Column(columnDefinition = "varchar(100)")
	private String createdDate;

	@Column(columnDefinition = "varchar(100)")
	private String action;

	@Column(columnDefinition = "varchar(100)")
	private String customerid;

	@Column(columnDefinition = "varchar(100)")
	private String docNo;

	@Column(columnDefinition = "varchar(100)")
	private String payid;

	@Column(columnDefinition = "varchar(100)")
	private String bagRef;

	/**
	 * Amounts are text, so an SQL ORDER BY on amount compares characters, and "100" sorts before
	 * "9".
	 */
	@Column(columnDefinition = "varchar(100)")
	private String amount;

	/**
	 * collected, deposited, refunded and onhold are separate text columns; nothing here keeps them
	 * consistent with amount.
	 */
	@Column(columnDefinition = "varchar(100)")
	private String collected;

	@Column(columnDefinition = "varchar(100)")
	private String deposited;

	@Column(columnDefinition = "varchar(100)")
	private String refunded;

	@Column(columnDefinition = "varchar(100)")
	private String onhold;

	/**
	 * Declared varchar(500), the only column of that width.
	 */
	@Column(columnDefinition = "varchar(500)")
	private String moneyDesc;

	@Column(columnDefinition = "varchar(100)")
	private String moneyStatus;

	@Column(columnDefinition = "varchar(100)")
	private String machineStatus;

	@Column(columnDefinition = "varchar(100)")
	private String refundStatus;

	/**
	 * Text here but a boolean in CashTransactionDTO; the declared varchar(10) is wide enough for
	 * "true" (4 characters) or "false" (5).
	 */
	@Column(columnDefinition = "varchar(10)")
	private String status;

	@Column(columnDefinition = "varchar(100)")
	private String postId;

	@Column(columnDefinition = "varchar(100)")
	private String tranId;

	@Column(columnDefinition = "varchar(100)")
	private String authorizationCode;

	@Column(columnDefinition = "varchar(100)")
	private String terminalCode;

	/**
	 * Like createdDate, kept as text in whatever pattern the caller uses.
	 */
	@Column(columnDefinition = "varchar(100)")
	private String receiptDate;

	/**
	 * Declared varchar(3999), the widest column, for the receipt's text.
	 */
	@Column(columnDefinition = "varchar(3999)")
	private String receiptData;

	/**
	 * Free text; no constraint ties it to any code list.
	 */
	@Column(columnDefinition = "varchar(100)")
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
	 * Returns the stored text, not a boolean, so a reader must parse a value such as "true", for
	 * example with Boolean.parseBoolean.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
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
