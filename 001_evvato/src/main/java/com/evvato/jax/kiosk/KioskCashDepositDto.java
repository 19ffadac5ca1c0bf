/*
 * Pairs a user name with a currency quote string for a kiosk cash deposit, with no checks on
 * either value.
 */
package com.evvato.jax.kiosk;

public class KioskCashDepositDto {
	
	private String userName;
	private String currencyQuote;
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getCurrencyQuote() {
		return currencyQuote;
	}
	public void setCurrencyQuote(String currencyQuote) {
		this.currencyQuote = currencyQuote;
	}

}
