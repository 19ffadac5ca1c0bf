/*
 * Holds one map from string keys to lists of note details, with no other fields.
 */
package com.evvato.jax.kiosk;

import java.util.List;
import java.util.Map;

public class KioskCassetteCountDto {

	/**
	 * Null until the setter runs. The getter returns the stored map itself, not a copy.
	 */
	Map<String, List<KioskNotesDetailsDto>> cassetteNoteDetails;
	
	
	public Map<String, List<KioskNotesDetailsDto>> getCassetteNoteDetails() {
		return cassetteNoteDetails;
	}


	public void setCassetteNoteDetails(Map<String, List<KioskNotesDetailsDto>> cassetteNoteDetails) {
		this.cassetteNoteDetails = cassetteNoteDetails;
	}


}
