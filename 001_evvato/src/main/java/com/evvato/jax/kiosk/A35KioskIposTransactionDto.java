/*
 * Nests the terminal's full response as a static inner class, so the outer object only adds the
 * answer type and track id; all values, amount and time included, are text copied through setters
 * with no parsing.
 */
package com.evvato.jax.kiosk;

/**
 * The A35 terminal's answer as KService gives it: the type of answer, the trackId it answers for and the
 * terminal's full response.
 */
public class A35KioskIposTransactionDto {

	/**
	 * Type of answer as text; nothing here limits it to a fixed set, so readers compare strings.
	 */
	private String responseType;
	private String trackId;
	/**
	 * Null until set; readers must check it before reading any field of the full response.
	 */
	private FullResponse fullResponse;

	public String getResponseType() {
		return responseType;
	}

	public void setResponseType(String responseType) {
		this.responseType = responseType;
	}

	public String getTrackId() {
		return trackId;
	}

	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}

	public FullResponse getFullResponse() {
		return fullResponse;
	}

	public void setFullResponse(FullResponse fullResponse) {
		this.fullResponse = fullResponse;
	}

	/**
	 * Static nested class, so it can be built and filled without an outer instance.
	 */
	public static class FullResponse {

		private String tradeType;
		private String transRspMsg;
		/**
		 * Amount as text, kept exactly as set; nothing here converts it to a number or compares it
		 * with the kiosk's amount.
		 */
		private String amount;
		private String terminalId;
		private String merchantId;
		/**
		 * Card number and holder name stored as given; nothing here masks them.
		 */
		private String cardNo;
		private String cardholderName;
		private String emvAppLabel;
		private String authCode;
		private String refNo;
		private String aid;
		/**
		 * Transaction time as text, with no parsing or time zone applied here.
		 */
		private String transTime;

		public String getTradeType() {
			return tradeType;
		}

		public void setTradeType(String tradeType) {
			this.tradeType = tradeType;
		}

		public String getTransRspMsg() {
			return transRspMsg;
		}

		public void setTransRspMsg(String transRspMsg) {
			this.transRspMsg = transRspMsg;
		}

		public String getAmount() {
			return amount;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public String getTerminalId() {
			return terminalId;
		}

		public void setTerminalId(String terminalId) {
			this.terminalId = terminalId;
		}

		public String getMerchantId() {
			return merchantId;
		}

		public void setMerchantId(String merchantId) {
			this.merchantId = merchantId;
		}

		public String getCardNo() {
			return cardNo;
		}

		public void setCardNo(String cardNo) {
			this.cardNo = cardNo;
		}

		public String getCardholderName() {
			return cardholderName;
		}

		public void setCardholderName(String cardholderName) {
			this.cardholderName = cardholderName;
		}

		public String getEmvAppLabel() {
			return emvAppLabel;
		}

		public void setEmvAppLabel(String emvAppLabel) {
			this.emvAppLabel = emvAppLabel;
		}

		public String getAuthCode() {
			return authCode;
		}

		public void setAuthCode(String authCode) {
			this.authCode = authCode;
		}

		public String getRefNo() {
			return refNo;
		}

		public void setRefNo(String refNo) {
			this.refNo = refNo;
		}

		public String getAid() {
			return aid;
		}

		public void setAid(String aid) {
			this.aid = aid;
		}

		public String getTransTime() {
			return transTime;
		}

		public void setTransTime(String transTime) {
			this.transTime = transTime;
		}
	}

}
