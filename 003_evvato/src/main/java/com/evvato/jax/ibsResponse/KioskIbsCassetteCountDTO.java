/*
 * Maps one cassette's counters to and from JSON under the names in @JsonProperty. Every value,
 * counts included, is a string, so any numeric work needs parsing elsewhere. id,
 * dispensedNoteCount and rejectedNoteCount have no getters, yet their annotated fields keep them
 * in the JSON in both directions.
 */
package com.evvato.jax.ibsResponse;

import com.fasterxml.jackson.annotation.JsonProperty;

public class KioskIbsCassetteCountDTO {

	@JsonProperty("id")
	private String id;

	@JsonProperty("hopperId")
	private String hopperId;

	@JsonProperty("currency")
	private String currency;

	@JsonProperty("denomination")
	private String denomination;

	@JsonProperty("totalNoteCount")
	private String totalNoteCount;

	@JsonProperty("dispensedNoteCount")
	private String dispensedNoteCount;

	@JsonProperty("rejectedNoteCount")
	private String rejectedNoteCount;

	/**
	 * Stored as sent and not derived from the other counts, so a total of 100 with 30 dispensed
	 * and 2 rejected need not read 68.
	 */
	@JsonProperty("remainingNoteCount")
	private String remainingNoteCount;

	public void setId(String id) {
		this.id = id;
	}

	public String getHopperId() {
		return hopperId;
	}

	public void setHopperId(String hopperId) {
		this.hopperId = hopperId;
	}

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

	public String getTotalNoteCount() {
		return totalNoteCount;
	}

	public void setTotalNoteCount(String totalNoteCount) {
		this.totalNoteCount = totalNoteCount;
	}

	public void setDispensedNoteCount(String dispensedNoteCount) {
		this.dispensedNoteCount = dispensedNoteCount;
	}

	public void setRejectedNoteCount(String rejectedNoteCount) {
		this.rejectedNoteCount = rejectedNoteCount;
	}

	public String getRemainingNoteCount() {
		return remainingNoteCount;
	}

	public void setRemainingNoteCount(String remainingNoteCount) {
		this.remainingNoteCount = remainingNoteCount;
	}

}
