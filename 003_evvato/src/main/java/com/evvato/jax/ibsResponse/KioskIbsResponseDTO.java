/*
 * Other response DTOs extend this class to share the code and message. Codes are strings, so the
 * IBS_KIOSK_STATUS values "00", "0" and "1" are three distinct values, each of which means
 * success.
 */
package com.evvato.jax.ibsResponse;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Header of every IBS kiosk machine response: its ResponseCode and ResponseMessage.
 */
public class KioskIbsResponseDTO {

	@JsonProperty("responseCode")
	private String responseCode;

	@JsonProperty("responseMessage")
	private String responseMessage;

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

}
