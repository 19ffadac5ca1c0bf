/*
 * Status snapshot of kiosk peripherals: two currency dispensers, the cash acceptor, printer,
 * camera, ID readers, QR reader and signature pad. Every Boolean flag starts as false rather than
 * null. The two cassette dispenser details start as null.
 */
package com.evvato.jax.kiosk;

public class KioskCashStatusDto {

	/**
	 * Starts false, so a fresh object reports each device as unavailable until set. A setter can
	 * still store null, and unboxing that null throws a NullPointerException.
	 */
	public Boolean localCurrencyDispenser = false;
	public Boolean foreignCurrencyDispenser = false;

	public Boolean cashAcceptor = false;
	public Boolean receiptPrinter = false;
	public Boolean camera = false;

	public Boolean civilIdReader = false;
	public Boolean passportScanner = false;

	public Boolean qrCodeReader = false;

	public Boolean signaturePad = false;

	/**
	 * Stays null unless set, so callers must check these fields before reading them. The fields
	 * are public, so they can be assigned directly as well as through the setters.
	 */
	public KioskCassetteDispenser kdDispenser;
	public KioskCassetteDispenser fcDispenser;

	public Boolean getLocalCurrencyDispenser() {
		return localCurrencyDispenser;
	}

	public void setLocalCurrencyDispenser(Boolean localCurrencyDispenser) {
		this.localCurrencyDispenser = localCurrencyDispenser;
	}

	public Boolean getForeignCurrencyDispenser() {
		return foreignCurrencyDispenser;
	}

	public void setForeignCurrencyDispenser(Boolean foreignCurrencyDispenser) {
		this.foreignCurrencyDispenser = foreignCurrencyDispenser;
	}

	public Boolean getCashAcceptor() {
		return cashAcceptor;
	}

	public void setCashAcceptor(Boolean cashAcceptor) {
		this.cashAcceptor = cashAcceptor;
	}

	public Boolean getReceiptPrinter() {
		return receiptPrinter;
	}

	public void setReceiptPrinter(Boolean receiptPrinter) {
		this.receiptPrinter = receiptPrinter;
	}

	public Boolean getCamera() {
		return camera;
	}

	public void setCamera(Boolean camera) {
		this.camera = camera;
	}

	public Boolean getCivilIdReader() {
		return civilIdReader;
	}

	public void setCivilIdReader(Boolean civilIdReader) {
		this.civilIdReader = civilIdReader;
	}

	public Boolean getPassportScanner() {
		return passportScanner;
	}

	public void setPassportScanner(Boolean passportScanner) {
		this.passportScanner = passportScanner;
	}

	public Boolean getQrCodeReader() {
		return qrCodeReader;
	}

	public void setQrCodeReader(Boolean qrCodeReader) {
		this.qrCodeReader = qrCodeReader;
	}

	public Boolean getSignaturePad() {
		return signaturePad;
	}

	public void setSignaturePad(Boolean signaturePad) {
		this.signaturePad = signaturePad;
	}

	public KioskCassetteDispenser getKdDispenser() {
		return kdDispenser;
	}

	public void setKdDispenser(KioskCassetteDispenser kdDispenser) {
		this.kdDispenser = kdDispenser;
	}

	public KioskCassetteDispenser getFcDispenser() {
		return fcDispenser;
	}

	public void setFcDispenser(KioskCassetteDispenser fcDispenser) {
		this.fcDispenser = fcDispenser;
	}

}
