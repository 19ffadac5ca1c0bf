/*
 * Response DTO for a cash dispense, extending KioskIbsResponseDTO with the total dispensed, a
 * note-jam value, a notesWenttoRejectBin value and a list of KioskIbsDenominationDTO. All three
 * scalar values are Strings, so amounts and flags are neither parsed nor checked here. It uses the
 * same lstKioskDenomination key and element type as KioskIbsProcessCashInDTO, so denomination
 * lists take one shape for both cash-in and cash-out.
 */
package com.evvato.jax.ibsResponse;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class KioskIbsProcessCashOutDTO extends KioskIbsResponseDTO {

	@JsonProperty("totalAmountDispensed")
	private String totalAmountDispensed;

	@JsonProperty("isNoteJammed")
	private String isNoteJammed;

	@JsonProperty("notesWenttoRejectBin")
	private String notesWenttoRejectBin;

	@JsonProperty("lstKioskDenomination")
	private List<KioskIbsDenominationDTO> lstKioskDenomination;

	public String getTotalAmountDispensed() {
		return totalAmountDispensed;
	}

	public void setTotalAmountDispensed(String totalAmountDispensed) {
		this.totalAmountDispensed = totalAmountDispensed;
	}

	public String getIsNoteJammed() {
		return isNoteJammed;
	}

	public void setIsNoteJammed(String isNoteJammed) {
		this.isNoteJammed = isNoteJammed;
	}

	public String getNotesWenttoRejectBin() {
		return notesWenttoRejectBin;
	}

	public void setNotesWenttoRejectBin(String notesWenttoRejectBin) {
		this.notesWenttoRejectBin = notesWenttoRejectBin;
	}

	public List<KioskIbsDenominationDTO> getLstKioskDenomination() {
		return lstKioskDenomination;
	}

	public void setLstKioskDenomination(List<KioskIbsDenominationDTO> lstKioskDenomination) {
		this.lstKioskDenomination = lstKioskDenomination;
	}

}
