/*
 * Exposes the tenant and the currency quote, which Spring reads from app.tenant and
 * app.currency.quote; with no default given, a missing property stops startup.
 */
package com.evvato.jax.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class AppConfiger {

	@Value("${app.tenant}")
	private String tnt;

	@Value("${app.currency.quote}")
	private String currencyQuote;

	public String getTnt() {
		return tnt;
	}

	public String getCurrencyQuote() {
		return currencyQuote;
	}
}
