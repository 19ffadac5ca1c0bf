/*
 * Pairs a service code with a cash model and a card receipt; nothing checks either model against
 * the code, so both, one or neither may be null.
 */
package com.evvato.jax.dict.payg;

/**
 * Answer of a kiosk payment: the cash model for serviceCode CASH, the card receipt for IPOS.
 */
public class KioskReciept {

	private String serviceCode;
	private CashTrnxModel cashmodel;
	private IPosReceipt iposReceipt;

	public KioskReciept() {
	}

	/**
	 * Arguments come in the order cash model, card receipt, service code, unlike the field order.
	 */
	public KioskReciept(CashTrnxModel cashmodel, IPosReceipt iposReceipt, String serviceCode) {
		this.cashmodel = cashmodel;
		this.iposReceipt = iposReceipt;
		this.serviceCode = serviceCode;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public CashTrnxModel getCashmodel() {
		return cashmodel;
	}

	public void setCashmodel(CashTrnxModel cashmodel) {
		this.cashmodel = cashmodel;
	}

	public IPosReceipt getIposReceipt() {
		return iposReceipt;
	}

	public void setIposReceipt(IPosReceipt iposReceipt) {
		this.iposReceipt = iposReceipt;
	}

}
