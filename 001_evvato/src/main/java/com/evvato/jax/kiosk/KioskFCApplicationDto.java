/*
 * Describes one foreign-currency part of a kiosk application with plain accessors and no checks:
 * an application id, a foreign amount, a currency quote and a map from BigDecimal to BigDecimal.
 */
package com.evvato.jax.kiosk;

import java.math.BigDecimal;
import java.util.Map;

public class KioskFCApplicationDto {

	private BigDecimal applicationId;
	private BigDecimal foreignAmount;
	private String foreignCurrencyQuote;
	private Map<BigDecimal, BigDecimal> dispenceDenomination;

	public BigDecimal getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(BigDecimal applicationId) {
		this.applicationId = applicationId;
	}

	public BigDecimal getForeignAmount() {
		return foreignAmount;
	}

	public void setForeignAmount(BigDecimal foreignAmount) {
		this.foreignAmount = foreignAmount;
	}

	public String getForeignCurrencyQuote() {
		return foreignCurrencyQuote;
	}

	public void setForeignCurrencyQuote(String foreignCurrencyQuote) {
		this.foreignCurrencyQuote = foreignCurrencyQuote;
	}

	public Map<BigDecimal, BigDecimal> getDispenceDenomination() {
		return dispenceDenomination;
	}

	/**
	 * Stores the map itself, not a copy. Its BigDecimal keys compare with scale, so 50 and 50.0
	 * land as separate entries.
	 */
	public void setDispenceDenomination(Map<BigDecimal, BigDecimal> dispenceDenomination) {
		this.dispenceDenomination = dispenceDenomination;
	}

}
