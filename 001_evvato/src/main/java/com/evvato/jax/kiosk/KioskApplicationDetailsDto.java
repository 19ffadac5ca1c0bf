/*
 * Flat holder of kiosk application details, every one of them text, set and read through plain
 * accessors with no checks between them. Amounts, limits and the timeout are strings too, so
 * parsing and range checks fall to the caller, and an unset field reads null. It carries ids for
 * the document, payment, customer, bag session and terminal, plus a source token and a channel.
 */
package com.evvato.jax.kiosk;

public class KioskApplicationDetailsDto {

	private String serviceCode;
	private String traceId;
	private String customerId;
	/**
	 * Amount, maximum payable, refund limit and refund amount are all strings; nothing here checks
	 * amount against maxPayableAmount or refundAmount against refundLimit, so for example an
	 * amount of "20" with a maximum of "15" is stored as given.
	 */
	private String amount;
	private String maxPayableAmount;
	private String currencyQuote;
	private String paymentId;
	private String docNo;
	private String docFy;
	private String docId;
	private String refundLimit;
	private String refundAmount;
	private String referenceId;
	private String dispenserId;
	private String product;
	/**
	 * Timeout as text with no unit recorded here; callers must agree on the unit and parse it, and
	 * null means none was set.
	 */
	private String timeOut;
	private String bagSessionId;
	/**
	 * Country, company and branch are text ids; nothing here checks them against Tenant codes.
	 */
	private String applicationCountryId;
	private String companyId;
	private String branchCode;
	/**
	 * Accessors are getmUserName and setmUserName, keeping the lowercase m after get and set;
	 * bean-based mappers derive the property name from these, so renaming them can change it.
	 */
	private String mUserName;
	/**
	 * Channel as free text here, unlike ParamModel, which types it as the UserClient.Channel enum;
	 * converting between them means matching the constant name, such as KIOSK.
	 */
	private String channel;
	/**
	 * Token kept as given; nothing here validates it.
	 */
	private String sourceToken;
	/**
	 * Terminal type and the terminal, transaction and authorization ids are text, null until set.
	 */
	private String iposType;
	private String terminalId;
	private String transactionId;
	private String authCode;

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getTraceId() {
		return traceId;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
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

	public String getCurrencyQuote() {
		return currencyQuote;
	}

	public void setCurrencyQuote(String currencyQuote) {
		this.currencyQuote = currencyQuote;
	}

	public String getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}

	public String getDocNo() {
		return docNo;
	}

	public void setDocNo(String docNo) {
		this.docNo = docNo;
	}

	public String getDocFy() {
		return docFy;
	}

	public void setDocFy(String docFy) {
		this.docFy = docFy;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getRefundLimit() {
		return refundLimit;
	}

	public void setRefundLimit(String refundLimit) {
		this.refundLimit = refundLimit;
	}

	public String getRefundAmount() {
		return refundAmount;
	}

	public void setRefundAmount(String refundAmount) {
		this.refundAmount = refundAmount;
	}

	public String getReferenceId() {
		return referenceId;
	}

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	public String getDispenserId() {
		return dispenserId;
	}

	public void setDispenserId(String dispenserId) {
		this.dispenserId = dispenserId;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(String timeOut) {
		this.timeOut = timeOut;
	}

	public String getBagSessionId() {
		return bagSessionId;
	}

	public void setBagSessionId(String bagSessionId) {
		this.bagSessionId = bagSessionId;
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

	public String getBranchCode() {
		return branchCode;
	}

	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}

	public String getmUserName() {
		return mUserName;
	}

	public void setmUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getSourceToken() {
		return sourceToken;
	}

	public void setSourceToken(String sourceToken) {
		this.sourceToken = sourceToken;
	}

	public String getIposType() {
		return iposType;
	}

	public void setIposType(String iposType) {
		this.iposType = iposType;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

}
