/*
 * Response DTO extending KioskIbsResponseDTO with a single text field, cameraImageData, mapped by
 * Jackson under the same name.
 */
package com.evvato.jax.ibsResponse;

import com.fasterxml.jackson.annotation.JsonProperty;

public class KioskIbsCapturePictureDTO extends KioskIbsResponseDTO {

	@JsonProperty("cameraImageData")
	private String cameraImageData;

	public String getCameraImageData() {
		return cameraImageData;
	}

	public void setCameraImageData(String cameraImageData) {
		this.cameraImageData = cameraImageData;
	}

}
