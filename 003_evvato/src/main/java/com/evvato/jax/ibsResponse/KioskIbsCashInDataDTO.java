package com.evvato.jax.ibsResponse;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The answer to the machine's cash-in data push (/ibs/receive/denomination): Success or Fail.
 */
public class KioskIbsCashInDataDTO {

	@JsonProperty("status")
	private String status;

	public KioskIbsCashInDataDTO(String status) {
		this.status = status;
	}

}
