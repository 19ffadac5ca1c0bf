/*
 * Carries a terminal id, a transaction id and a transaction amount for an IPOS machine call, all
 * as text with plain accessors; the amount is not parsed or checked.
 */
package com.evvato.jax.kiosk;

public class KioskIposMachineModel {

	private String terminalId;
	private String transactionId;
	private String transactionAmount;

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

	public String getTransactionAmount() {
		return transactionAmount;
	}

	public void setTransactionAmount(String transactionAmount) {
		this.transactionAmount = transactionAmount;
	}

}
