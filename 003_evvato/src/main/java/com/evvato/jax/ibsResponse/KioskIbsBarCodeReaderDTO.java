/*
 * Response DTO that adds one text field, barcodeReaderValue, to the fields inherited from
 * KioskIbsResponseDTO, mapped by Jackson under that name.
 */
package com.evvato.jax.ibsResponse;

import com.fasterxml.jackson.annotation.JsonProperty;

public class KioskIbsBarCodeReaderDTO extends KioskIbsResponseDTO {

	@JsonProperty("barcodeReaderValue")
	private String barcodeReaderValue;

	public String getBarcodeReaderValue() {
		return barcodeReaderValue;
	}

	public void setBarcodeReaderValue(String barcodeReaderValue) {
		this.barcodeReaderValue = barcodeReaderValue;
	}

}
