/*
 * Describes the notes in one hopper: its id, currency, note value, total and level. All are kept
 * as strings with plain accessors, so callers must parse the numbers and handle null or blank
 * values themselves.
 */
package com.evvato.jax.kiosk;

public class KioskNotesDetailsDto {

	private String hopperId;
	private String currency;
	private String noteValue;
	private String total;
	private String level;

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

	public String getNoteValue() {
		return noteValue;
	}

	public void setNoteValue(String noteValue) {
		this.noteValue = noteValue;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

}
