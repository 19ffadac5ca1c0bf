/*
 * Jackson DTO for the outcome of a cash-in: the amount accepted, the note counts, a bag session id
 * and a currency quote, plus a nested KioskIbsProcessCashHeaderDTO and a list of
 * KioskIbsDenominationDTO. It does not itself extend KioskIbsResponseDTO; the common response
 * fields reach it through the nested header, which does. Amounts and counts are Strings, so any
 * numeric check falls to the caller.
 */
package com.evvato.jax.ibsResponse;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class KioskIbsProcessCashInDTO {

	/**
	 * Kept as text, so a value such as "150.00" passes through unchanged and is never parsed.
	 */
	@JsonProperty("amountAccepted")
	private String amountAccepted;

	@JsonProperty("totalNumberOfNotes")
	private String totalNumberOfNotes;

	@JsonProperty("numberOfNotesJammed")
	private String numberOfNotesJammed;

	@JsonProperty("bagSessionID")
	private String bagSessionID;

	@JsonProperty("currencyQuote")
	private String currencyQuote;

	/**
	 * Serialized as a nested object, so the device state and base response fields sit one level
	 * down under this key.
	 */
	@JsonProperty("kioskIbsProcessCashHeaderDTO")
	private KioskIbsProcessCashHeaderDTO kioskIbsProcessCashHeaderDTO;

	/**
	 * Left null when the key is missing from the input JSON, so callers that iterate it must
	 * handle null.
	 */
	@JsonProperty("lstKioskDenomination")
	private List<KioskIbsDenominationDTO> lstKioskDenomination;

	public String getAmountAccepted() {
		return amountAccepted;
	}

	public void setAmountAccepted(String amountAccepted) {
		this.amountAccepted = amountAccepted;
	}

	public String getTotalNumberOfNotes() {
		return totalNumberOfNotes;
	}

	public void setTotalNumberOfNotes(String totalNumberOfNotes) {
		this.totalNumberOfNotes = totalNumberOfNotes;
	}

	public String getNumberOfNotesJammed() {
		return numberOfNotesJammed;
	}

	public void setNumberOfNotesJammed(String numberOfNotesJammed) {
		this.numberOfNotesJammed = numberOfNotesJammed;
	}

	public String getBagSessionID() {
		return bagSessionID;
	}

	public void setBagSessionID(String bagSessionID) {
		this.bagSessionID = bagSessionID;
	}

	public String getCurrencyQuote() {
		return currencyQuote;
	}

	public void setCurrencyQuote(String currencyQuote) {
		this.currencyQuote = currencyQuote;
	}

	public KioskIbsProcessCashHeaderDTO getKioskIbsProcessCashHeaderDTO() {
		return kioskIbsProcessCashHeaderDTO;
	}

	public void setKioskIbsProcessCashHeaderDTO(KioskIbsProcessCashHeaderDTO kioskIbsProcessCashHeaderDTO) {
		this.kioskIbsProcessCashHeaderDTO = kioskIbsProcessCashHeaderDTO;
	}

	public List<KioskIbsDenominationDTO> getLstKioskDenomination() {
		return lstKioskDenomination;
	}

	public void setLstKioskDenomination(List<KioskIbsDenominationDTO> lstKioskDenomination) {
		this.lstKioskDenomination = lstKioskDenomination;
	}

}
