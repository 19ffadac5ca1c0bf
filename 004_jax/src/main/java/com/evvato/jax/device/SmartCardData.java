package com.evvato.jax.device;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Wraps card data with a status string and flags for PIN and customer availability, mapped to JSON
 * by the names given. Without ignoreUnknown, the object mapper's own setting for unknown
 * properties applies.
 */
public class SmartCardData {
	@JsonProperty("data")
	private CardData data;
	@JsonProperty("status")
	private String status;
	@JsonProperty("pinAvailable")
	private Boolean pinAvailable;
	@JsonProperty("customerAvailable")
	private Boolean customerAvailable;

	public CardData getData() {
		return data;
	}

	public void setData(CardData data) {
		this.data = data;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Boolean getPinAvailable() {
		return pinAvailable;
	}

	public void setPinAvailable(Boolean pinAvailable) {
		this.pinAvailable = pinAvailable;
	}

	public Boolean getCustomerAvailable() {
		return customerAvailable;
	}

	public void setCustomerAvailable(Boolean customerAvailable) {
		this.customerAvailable = customerAvailable;
	}

}
