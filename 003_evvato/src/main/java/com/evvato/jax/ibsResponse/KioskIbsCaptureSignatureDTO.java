/*
 * Adds signatureData to the header; the field's @JsonProperty lets Jackson read and write it
 * without a getter.
 */
package com.evvato.jax.ibsResponse;

import com.fasterxml.jackson.annotation.JsonProperty;

public class KioskIbsCaptureSignatureDTO extends KioskIbsResponseDTO {

	@JsonProperty("signatureData")
	private String signatureData;

	public void setSignatureData(String signatureData) {
		this.signatureData = signatureData;
	}

}
