package com.evvato.jax.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A civil-ID card reader and the card it last read, as the adapter posts it to the offsite server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CardReader implements Serializable {

	private String name;
	private String status;
	/**
	 * data is optional in the JSON. With unknown keys ignored and no required check, a post
	 * without it leaves data null.
	 */
	private CardData data;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public CardData getData() {
		return data;
	}

	public void setData(CardData data) {
		this.data = data;
	}
}
