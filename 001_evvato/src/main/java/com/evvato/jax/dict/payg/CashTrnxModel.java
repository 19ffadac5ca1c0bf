/*
 * Plain holder for the state of a cash transaction, filled by setters and read back through
 * matching getters with no logic between them. Identifiers, amounts, statuses and the creation
 * date are all text, the overall status is a primitive flag, and note counts travel as lists of
 * KIOSKDenomination. It also nests a KioskApplicationDto and a free-form map of capture output,
 * and is itself carried inside a KioskReciept.
 */
package com.evvato.jax.dict.payg;

import com.evvato.jax.kiosk.KioskApplicationDto;
import java.util.List;
import java.util.Map;

/**
 * State of one cash transaction on a cash machine (escrow or IBS kiosk), returned to the kiosk.
 */
public class CashTrnxModel {

	/**
	 * Trace id as text; nothing links it here to the MDC value of AppContextUtil unless a caller
	 * copies it in.
	 */
	private String traceid;
	private String action;
	private String customerid;
	private String docNo;
	private String payid;
	private String bagRef;
	private String currencyCode;
	/**
	 * All amount fields from here down to onhold are plain strings: no parsing, rounding or range
	 * check happens here, so a value such as "10.500" keeps its trailing zeros and an invalid
	 * number is stored as given; any arithmetic, like comparing collected with amount, belongs to
	 * the caller.
	 */
	private String amount;
	private String maxPayableAmount;
	private String refundlimit;
	private String collected;
	private String deposited;
	private String refunded;
	private String pendingAmount;
	private String nonDispensedRefundAmount;
	private String onhold;
	private String moneyDesc;
	private String moneyStatus;
	/**
	 * Status fields are free text rather than an enum type, so any value is accepted and readers
	 * must compare strings exactly.
	 */
	private String machineStatus;
	private String refundStatus;
	private String foreignRefundStatus;
	private String trnxStatus;
	/**
	 * Primitive, so it reads false until setStatus(true) is called, unlike the text statuses
	 * above, which start as null.
	 */
	private boolean status;
	/**
	 * Creation date kept as text in whatever format the setter got; nothing here parses it.
	 */
	private String createdDate;
	/**
	 * Each of the three lists is null until set and is stored as the same reference the caller
	 * passed, so later changes to that list show through the getter.
	 */
	private List<KIOSKDenomination> lstTotalKIOSKDenomination;
	private List<KIOSKDenomination> lstTotalRefundKIOSKDenomination;
	private List<KIOSKDenomination> lstTotalFcSaleKIOSKDenomination;
	/**
	 * Values are untyped Object, so readers must cast each entry; keys are whatever the producer
	 * used.
	 */
	private Map<String, Object> paymentCaptureOutput;
	/**
	 * Nested application details; null unless setApplicationDto was called.
	 */
	private KioskApplicationDto applicationDto;

	public String getTraceid() {
		return traceid;
	}

	public void setTraceid(String traceid) {
		this.traceid = traceid;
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

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getMaxPayableAmount() {
		return maxPayableAmount;
	}

	public void setMaxPayableAmount(String maxPayableAmount) {
		this.maxPayableAmount = maxPayableAmount;
	}

	public String getRefundlimit() {
		return refundlimit;
	}

	public void setRefundlimit(String refundlimit) {
		this.refundlimit = refundlimit;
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

	public String getPendingAmount() {
		return pendingAmount;
	}

	public void setPendingAmount(String pendingAmount) {
		this.pendingAmount = pendingAmount;
	}

	public String getNonDispensedRefundAmount() {
		return nonDispensedRefundAmount;
	}

	public void setNonDispensedRefundAmount(String nonDispensedRefundAmount) {
		this.nonDispensedRefundAmount = nonDispensedRefundAmount;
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

	public String getForeignRefundStatus() {
		return foreignRefundStatus;
	}

	public void setForeignRefundStatus(String foreignRefundStatus) {
		this.foreignRefundStatus = foreignRefundStatus;
	}

	public String getTrnxStatus() {
		return trnxStatus;
	}

	public void setTrnxStatus(String trnxStatus) {
		this.trnxStatus = trnxStatus;
	}

	/**
	 * Named isStatus, following the is-prefix convention for a primitive boolean, so bean-based
	 * mappers see the property as status.
	 */
	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public List<KIOSKDenomination> getLstTotalKIOSKDenomination() {
		return lstTotalKIOSKDenomination;
	}

	public void setLstTotalKIOSKDenomination(List<KIOSKDenomination> lstTotalKIOSKDenomination) {
		this.lstTotalKIOSKDenomination = lstTotalKIOSKDenomination;
	}

	public List<KIOSKDenomination> getLstTotalRefundKIOSKDenomination() {
		return lstTotalRefundKIOSKDenomination;
	}

	public void setLstTotalRefundKIOSKDenomination(List<KIOSKDenomination> lstTotalRefundKIOSKDenomination) {
		this.lstTotalRefundKIOSKDenomination = lstTotalRefundKIOSKDenomination;
	}

	public List<KIOSKDenomination> getLstTotalFcSaleKIOSKDenomination() {
		return lstTotalFcSaleKIOSKDenomination;
	}

	public void setLstTotalFcSaleKIOSKDenomination(List<KIOSKDenomination> lstTotalFcSaleKIOSKDenomination) {
		this.lstTotalFcSaleKIOSKDenomination = lstTotalFcSaleKIOSKDenomination;
	}

	public Map<String, Object> getPaymentCaptureOutput() {
		return paymentCaptureOutput;
	}

	public void setPaymentCaptureOutput(Map<String, Object> paymentCaptureOutput) {
		this.paymentCaptureOutput = paymentCaptureOutput;
	}

	public KioskApplicationDto getApplicationDto() {
		return applicationDto;
	}

	public void setApplicationDto(KioskApplicationDto applicationDto) {
		this.applicationDto = applicationDto;
	}

}
