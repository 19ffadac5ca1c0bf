/*
 * Plain holder for one card payment's receipt, written and read only through setters and getters.
 * Message, receipt and extra-data lengths and the error code are primitive ints that start at 0,
 * while every other value, amounts and the card number length included, is text or a list or map
 * that stays null until set. The money, machine and transaction status fields repeat the names of
 * the status fields in CashTrnxModel, and a KioskReciept can hold one of each.
 */
package com.evvato.jax.dict.payg;

import java.util.List;
import java.util.Map;

/**
 * Receipt of one card payment on a card terminal (KNET WinEPTS or A35), returned to the kiosk.
 */
public class IPosReceipt {

	private String payId;
	private String docNo;
	private String customerId;
	/**
	 * Type of terminal as text; nothing here limits it to known values.
	 */
	private String iposType;
	/**
	 * Length of the message as an int; it defaults to 0, so 0 cannot tell an empty message from
	 * one never set.
	 */
	private int msgLength;
	private String msgCode;
	private String postId;
	private String currencyType;
	private String currencyCode;
	/**
	 * Amounts are text, kept exactly as set, with no parsing or check against maxPayableAmount
	 * here.
	 */
	private String amount;
	private String maxPayableAmount;
	private String typeOfPrint;
	private String storeCode;
	private String terminalCode;
	private String merchantId;
	private String transId;
	private String authorizationCode;
	/**
	 * Card number and holder name are stored as given; nothing here masks or shortens them.
	 */
	private String cardHolderName;
	private String receiptDate;
	private String receiptTime;
	/**
	 * Unlike the other lengths this one is a String, so readers parse it themselves; a null here
	 * means it was never set.
	 */
	private String panLength;
	private String pan;
	/**
	 * receiptlength and extraDataLength are set independently of receiptData and extraData;
	 * nothing here checks that a length matches its text, so a length of 12 beside 10 characters
	 * of data is accepted.
	 */
	private int receiptlength;
	private String receiptData;
	private int extraDataLength;
	private String extraData;
	/**
	 * Primitive int, so an unset error code reads 0; readers should not take 0 alone as proof that
	 * a code was reported.
	 */
	private int errorCode;
	private String errorDescription;
	/**
	 * List of check values as text, stored by reference as passed; null until set.
	 */
	private List<String> crc;
	/**
	 * Error text kept apart from errorCode and errorDescription; the three are set independently
	 * and nothing here keeps them consistent.
	 */
	private String iposError;
	/**
	 * Status fields are free text, not enums, so readers compare them as exact strings.
	 */
	private String moneyStatus;
	private String machineStatus;
	private String trnxStatus;
	/**
	 * Untyped values, so each entry must be cast by the reader; the map is stored as the same
	 * reference passed to the setter.
	 */
	private Map<String, Object> paymentCaptureOutput;

	public String getPayId() {
		return payId;
	}

	public void setPayId(String payId) {
		this.payId = payId;
	}

	public String getDocNo() {
		return docNo;
	}

	public void setDocNo(String docNo) {
		this.docNo = docNo;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getIposType() {
		return iposType;
	}

	public void setIposType(String iposType) {
		this.iposType = iposType;
	}

	public int getMsgLength() {
		return msgLength;
	}

	public void setMsgLength(int msgLength) {
		this.msgLength = msgLength;
	}

	public String getMsgCode() {
		return msgCode;
	}

	public void setMsgCode(String msgCode) {
		this.msgCode = msgCode;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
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

	public String getTypeOfPrint() {
		return typeOfPrint;
	}

	public void setTypeOfPrint(String typeOfPrint) {
		this.typeOfPrint = typeOfPrint;
	}

	public String getStoreCode() {
		return storeCode;
	}

	public void setStoreCode(String storeCode) {
		this.storeCode = storeCode;
	}

	public String getTerminalCode() {
		return terminalCode;
	}

	public void setTerminalCode(String terminalCode) {
		this.terminalCode = terminalCode;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getTransId() {
		return transId;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	public String getCardHolderName() {
		return cardHolderName;
	}

	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}

	public String getReceiptDate() {
		return receiptDate;
	}

	public void setReceiptDate(String receiptDate) {
		this.receiptDate = receiptDate;
	}

	public String getReceiptTime() {
		return receiptTime;
	}

	public void setReceiptTime(String receiptTime) {
		this.receiptTime = receiptTime;
	}

	public String getPanLength() {
		return panLength;
	}

	public void setPanLength(String panLength) {
		this.panLength = panLength;
	}

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public int getReceiptlength() {
		return receiptlength;
	}

	public void setReceiptlength(int receiptlength) {
		this.receiptlength = receiptlength;
	}

	public String getReceiptData() {
		return receiptData;
	}

	public void setReceiptData(String receiptData) {
		this.receiptData = receiptData;
	}

	public int getExtraDataLength() {
		return extraDataLength;
	}

	public void setExtraDataLength(int extraDataLength) {
		this.extraDataLength = extraDataLength;
	}

	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public List<String> getCrc() {
		return crc;
	}

	public void setCrc(List<String> crc) {
		this.crc = crc;
	}

	public String getIposError() {
		return iposError;
	}

	public void setIposError(String iposError) {
		this.iposError = iposError;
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

	public String getTrnxStatus() {
		return trnxStatus;
	}

	public void setTrnxStatus(String trnxStatus) {
		this.trnxStatus = trnxStatus;
	}

	public Map<String, Object> getPaymentCaptureOutput() {
		return paymentCaptureOutput;
	}

	public void setPaymentCaptureOutput(Map<String, Object> paymentCaptureOutput) {
		this.paymentCaptureOutput = paymentCaptureOutput;
	}

}
