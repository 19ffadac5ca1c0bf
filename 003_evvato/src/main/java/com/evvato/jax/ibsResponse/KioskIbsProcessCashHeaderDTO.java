/*
 * Extends KioskIbsResponseDTO with device state for a cash operation: disconnected, note-jammed,
 * failed, stalled and cash-box-full values, the cash box total and a session id. Every field is a
 * String, including the flags and the total, so callers compare or parse text, and no allowed
 * values are enforced here. With no @JsonProperty, Jackson takes names from the getters, so
 * getIsDisconnected gives isDisconnected and getSessionID gives sessionID.
 */
package com.evvato.jax.ibsResponse;

public class KioskIbsProcessCashHeaderDTO extends KioskIbsResponseDTO {

	private String isDisconnected;
	private String isNoteJammed;
	private String isFailed;
	private String isStalled;
	private String isCashBoxFull;
	private String cashBoxTotal;
	private String sessionID;

	public String getIsDisconnected() {
		return isDisconnected;
	}

	public void setIsDisconnected(String isDisconnected) {
		this.isDisconnected = isDisconnected;
	}

	public String getIsNoteJammed() {
		return isNoteJammed;
	}

	public void setIsNoteJammed(String isNoteJammed) {
		this.isNoteJammed = isNoteJammed;
	}

	public String getIsFailed() {
		return isFailed;
	}

	public void setIsFailed(String isFailed) {
		this.isFailed = isFailed;
	}

	public String getIsStalled() {
		return isStalled;
	}

	public void setIsStalled(String isStalled) {
		this.isStalled = isStalled;
	}

	public String getIsCashBoxFull() {
		return isCashBoxFull;
	}

	public void setIsCashBoxFull(String isCashBoxFull) {
		this.isCashBoxFull = isCashBoxFull;
	}

	public String getCashBoxTotal() {
		return cashBoxTotal;
	}

	public void setCashBoxTotal(String cashBoxTotal) {
		this.cashBoxTotal = cashBoxTotal;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

}
