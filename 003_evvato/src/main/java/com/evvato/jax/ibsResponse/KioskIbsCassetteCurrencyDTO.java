/*
 * Jackson DTO pairing a KioskIbsResponseDTO with a list of KioskIbsCassetteCountDTO entries.
 * Unlike the sibling response classes, it holds the base response as a field instead of extending
 * it, so the base fields appear nested under the kioskIbsResponseDTO key and not at the top level.
 */
package com.evvato.jax.ibsResponse;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The Class KioskIbsCassetteCurrencyDTO.
 */
public class KioskIbsCassetteCurrencyDTO {

	@JsonProperty("kioskIbsResponseDTO")
	private KioskIbsResponseDTO kioskIbsResponseDTO;

	@JsonProperty("lstKioskCassetteCount")
	private List<KioskIbsCassetteCountDTO> lstKioskCassetteCount;

	public KioskIbsResponseDTO getKioskIbsResponseDTO() {
		return kioskIbsResponseDTO;
	}

	public void setKioskIbsResponseDTO(KioskIbsResponseDTO kioskIbsResponseDTO) {
		this.kioskIbsResponseDTO = kioskIbsResponseDTO;
	}

	public List<KioskIbsCassetteCountDTO> getLstKioskCassetteCount() {
		return lstKioskCassetteCount;
	}

	public void setLstKioskCassetteCount(List<KioskIbsCassetteCountDTO> lstKioskCassetteCount) {
		this.lstKioskCassetteCount = lstKioskCassetteCount;
	}

}
