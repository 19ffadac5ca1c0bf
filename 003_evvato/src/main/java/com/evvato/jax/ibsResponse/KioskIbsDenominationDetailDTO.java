/*
 * JAXB fills the three fields directly from the Currency, Value and Count elements, since access
 * is FIELD and there are no setters. Value and Count are BigDecimal, so "0.500" keeps its scale of
 * 3 and is unequal to "0.5" under equals.
 */
package com.evvato.jax.ibsResponse;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import java.math.BigDecimal;

/**
 * One Denomination of the CashInData Denominations list (Currency, Value, Count).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class KioskIbsDenominationDetailDTO {

	@XmlElement(name = "Currency")
	private String currency;

	@XmlElement(name = "Value")
	private BigDecimal value;

	@XmlElement(name = "Count")
	private BigDecimal count;

	public String getCurrency() {
		return currency;
	}

	public BigDecimal getValue() {
		return value;
	}

	public BigDecimal getCount() {
		return count;
	}

}
