/*
 * Reports an IPOS machine's state with plain accessors: a primitive status flag, plus text for the
 * action, the codes, the description and the terminal id.
 */
package com.evvato.jax.kiosk;

public class KioskIposMachineStatusDto {

	/**
	 * The fields are public as well as having accessors, so code can read or write them directly
	 * without the setters. iposStatus is primitive and starts false; each string starts null.
	 */
	public boolean iposStatus;
	public String action;
	public String actionCode;
	public String responseCode;
	public String description;
	public String messageReasonCode;
	public String terminalId;

	public boolean getIposStatus() {
		return iposStatus;
	}

	public void setIposStatus(boolean iposStatus) {
		this.iposStatus = iposStatus;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getActionCode() {
		return actionCode;
	}

	public void setActionCode(String actionCode) {
		this.actionCode = actionCode;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMessageReasonCode() {
		return messageReasonCode;
	}

	public void setMessageReasonCode(String messageReasonCode) {
		this.messageReasonCode = messageReasonCode;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

}
