/*
 * JAXB-bound class for a CashInData XML element, using FIELD access so the private fields carry
 * the element names and the getters play no part in binding. It holds one denomination value, its
 * currency, three boolean state flags, a date-time string and a wrapped list of denomination
 * details. The name Denomination is used both for the scalar amount directly under CashInData and
 * for each list item inside the Denominations wrapper, so the two are told apart only by their
 * nesting level.
 */
package com.evvato.jax.ibsResponse;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

/**
 * The Class KioskIbsCashDenomDTO.
 */
@XmlRootElement(name = "CashInData")
@XmlAccessorType(XmlAccessType.FIELD)
public class KioskIbsCashDenomDTO {

	/**
	 * Stored as a double, so fractional values such as 0.5 can be represented, though subject to
	 * binary rounding.
	 */
	@XmlElement(name = "Denomination")
	private double denomination;

	@XmlElement(name = "Currency")
	private String currency;

	@XmlElement(name = "IsStacked")
	private boolean isStacked;

	@XmlElement(name = "IsLastNote")
	private boolean isLastNote;

	@XmlElement(name = "IsJammed")
	private boolean isJammed;

	/**
	 * Kept as plain text; JAXB does no date parsing or validation on this value.
	 */
	@XmlElement(name = "TrxDateTime")
	private String trxDateTime;

	/**
	 * Each list item becomes a Denomination element nested inside a single Denominations element;
	 * with a null list, the wrapper element is left out.
	 */
	@XmlElementWrapper(name = "Denominations")
	@XmlElement(name = "Denomination")
	private List<KioskIbsDenominationDetailDTO> denominations;

	// Getters and Setters
	public double getDenomination() {
		return denomination;
	}

	public void setDenomination(double denomination) {
		this.denomination = denomination;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	/**
	 * The boolean fields named isX get accessors isX and setX, so bean-based tools see properties
	 * stacked, lastNote and jammed; with FIELD access, JAXB still uses the field names.
	 */
	public boolean isStacked() {
		return isStacked;
	}

	public void setStacked(boolean isStacked) {
		this.isStacked = isStacked;
	}

	public boolean isLastNote() {
		return isLastNote;
	}

	public void setLastNote(boolean isLastNote) {
		this.isLastNote = isLastNote;
	}

	public boolean isJammed() {
		return isJammed;
	}

	public void setJammed(boolean isJammed) {
		this.isJammed = isJammed;
	}

	public String getTrxDateTime() {
		return trxDateTime;
	}

	public void setTrxDateTime(String trxDateTime) {
		this.trxDateTime = trxDateTime;
	}

	public List<KioskIbsDenominationDetailDTO> getDenominations() {
		return denominations;
	}

	public void setDenominations(List<KioskIbsDenominationDetailDTO> denominations) {
		this.denominations = denominations;
	}

}
