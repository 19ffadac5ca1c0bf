/*
 * Holds a card reader's status as a plain bean of getters and setters on top of the shared device
 * status type, and is tagged with the JSON root name CARD_READER. It carries the card data read,
 * the data and card status values defined by the card reader service, and two optional flags.
 */
package com.evvato.jax.device;

import com.evvato.jax.adapter.ACardReaderService;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName("CARD_READER")
public class CardReaderStatus extends DeviceStatusDTO.ADeviceStatusDTO {
	private static final long serialVersionUID = -5509184305453755943L;
	/**
	 * Stays null until setDetails is called, so readers must handle a status with no card data.
	 */
	private CardData details = null;
	private ACardReaderService.DataStatus dataStatus;
	private ACardReaderService.CardStatus cardStatus;
	/**
	 * Boxed, so this and customerAvailable can hold null as well as true or false, and callers
	 * that unbox them must check for null first.
	 */
	private Boolean pinAvailable;
	private Boolean customerAvailable;

	public CardData getDetails() {
		return details;
	}

	public void setDetails(CardData details) {
		this.details = details;
	}

	public ACardReaderService.DataStatus getDataStatus() {
		return dataStatus;
	}

	public void setDataStatus(ACardReaderService.DataStatus dataStatus) {
		this.dataStatus = dataStatus;
	}

	public ACardReaderService.CardStatus getCardStatus() {
		return cardStatus;
	}

	public void setCardStatus(ACardReaderService.CardStatus cardStatus) {
		this.cardStatus = cardStatus;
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
