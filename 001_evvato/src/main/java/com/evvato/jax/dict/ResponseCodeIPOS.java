package com.evvato.jax.dict;

/**
 * States of the card terminals (IPOS) and of their card payments, sent to the kiosk by name. The description of
 * INSERT_CARD, INSERT_PIN, PROCESSING_CARD and WINEPTS_READY is the message the WinEPTS library shows (POS.lastMsg).
 */
public enum ResponseCodeIPOS {

	/**
	 * The kiosk receives these by name, so renaming a constant changes what it gets.
	 */
	IPOS_WORKING("Card terminal is working"),
	IPOS_NOT_WORKING("Card terminal is not working"),
	FAIL_INTIT_PIN_PAD("Failed to initialise the PIN pad"),
	WINEPTS_READY("WinEPTS Ready..."),
	INSERT_CARD("Insert Card..."),
	INSERT_PIN("Insert PIN..."),
	PROCESSING_CARD("Processing Card..."),
	TRNX_IN_PROGRESS("Transaction in progress"),

	/**
	 * From here on, outcomes of one card payment rather than states of the terminal itself.
	 */
	ACCEPT_MONEY("Payment accepted"),
	FAIL_ACCEPT_MONEY("Payment not accepted"),
	NO_AMOUNT_PAID("No amount paid"),
	AMOUNT_MISMATCH("Paid amount does not match"),
	NET_AMOUNT_NOT_AVALIABLE("Net amount not available"),
	TRANSACTION_DECLINED("Transaction declined"),
	ERROR_WHILE_PAYMENT("Error while payment"),

	IPOS_PAYMENT_PENDING("Payment pending"),
	PAYMENT_NOT_CAPTURED("Payment not captured");

	private String responseDesc;

	ResponseCodeIPOS(String responseDesc) {
		this.responseDesc = responseDesc;
	}

	public String getResponseDesc() {
		return responseDesc;
	}

}
