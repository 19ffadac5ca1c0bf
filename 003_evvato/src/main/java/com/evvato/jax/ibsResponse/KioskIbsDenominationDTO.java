/*
 * Maps one denomination's counts to and from JSON, each kept as the string received. rejectedCount
 * has only a setter, but its annotated field still keeps it in the JSON in both directions.
 */
package com.evvato.jax.ibsResponse;

import com.fasterxml.jackson.annotation.JsonProperty;

public class KioskIbsDenominationDTO {

	@JsonProperty("currency")
	private String currency;

	@JsonProperty("denomination")
	private String denomination;

	/**
	 * noteCount, dispensedCount and rejectedCount are independent strings; nothing here parses
	 * them or checks one against another.
	 */
	@JsonProperty("noteCount")
	private String noteCount;

	@JsonProperty("dispensedCount")
	private String dispensedCount;

	@JsonProperty("rejectedCount")
	private String rejectedCount;

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getDenomination() {
		return denomination;
	}

	public void setDenomination(String denomination) {
		this.denomination = denomination;
	}

	public String getNoteCount() {
		return noteCount;
	}

	public void setNoteCount(String noteCount) {
		this.noteCount = noteCount;
	}

	public String getDispensedCount() {
		return dispensedCount;
	}

	public void setDispensedCount(String dispensedCount) {
		this.dispensedCount = dispensedCount;
	}

	public void setRejectedCount(String rejectedCount) {
		this.rejectedCount = rejectedCount;
	}

}
