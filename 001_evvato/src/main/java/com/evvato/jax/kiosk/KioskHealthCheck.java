/*
 * A plain bean of nine Boolean flags, one per device kind, each with a getter and a setter and no
 * defaults or logic.
 */
package com.evvato.jax.kiosk;

/**
 * Which devices a machine status request asks the IBS kiosk to check (the IsChkStatus* flags of the
 * status request).
 */
public class KioskHealthCheck {

	/**
	 * These are wrapper Booleans, so a flag never set stays null, which is distinct from false.
	 * Unboxing it, as in if (check.getIsChkStatusCamera()), throws NullPointerException on null;
	 * Boolean.TRUE.equals(...) is the null-safe test.
	 */
	private Boolean isChkStatusAcceptor;
	private Boolean isChkStatusBarcodeReader;
	private Boolean isChkStatusCamera;
	private Boolean isChkStatusFXDispenser;
	private Boolean isChkStatusIDCardReader;
	private Boolean isChkStatusKDDispenser;
	private Boolean isChkStatusPassport;
	private Boolean isChkStatusReceiptPrinter;
	private Boolean isChkStatusSignaturePad;

	/**
	 * The getter keeps the Is of the field name, so JavaBeans introspection reports the property
	 * as isChkStatusAcceptor, the same text as the field. The is-prefix getter form applies only
	 * to primitive boolean, so this wrapper needs the get form.
	 */
	public Boolean getIsChkStatusAcceptor() {
		return isChkStatusAcceptor;
	}

	/**
	 * A setter accepts null, which puts the flag back to unset.
	 */
	public void setIsChkStatusAcceptor(Boolean isChkStatusAcceptor) {
		this.isChkStatusAcceptor = isChkStatusAcceptor;
	}

	public Boolean getIsChkStatusBarcodeReader() {
		return isChkStatusBarcodeReader;
	}

	public void setIsChkStatusBarcodeReader(Boolean isChkStatusBarcodeReader) {
		this.isChkStatusBarcodeReader = isChkStatusBarcodeReader;
	}

	public Boolean getIsChkStatusCamera() {
		return isChkStatusCamera;
	}

	public void setIsChkStatusCamera(Boolean isChkStatusCamera) {
		this.isChkStatusCamera = isChkStatusCamera;
	}

	public Boolean getIsChkStatusFXDispenser() {
		return isChkStatusFXDispenser;
	}

	public void setIsChkStatusFXDispenser(Boolean isChkStatusFXDispenser) {
		this.isChkStatusFXDispenser = isChkStatusFXDispenser;
	}

	public Boolean getIsChkStatusIDCardReader() {
		return isChkStatusIDCardReader;
	}

	public void setIsChkStatusIDCardReader(Boolean isChkStatusIDCardReader) {
		this.isChkStatusIDCardReader = isChkStatusIDCardReader;
	}

	public Boolean getIsChkStatusKDDispenser() {
		return isChkStatusKDDispenser;
	}

	public void setIsChkStatusKDDispenser(Boolean isChkStatusKDDispenser) {
		this.isChkStatusKDDispenser = isChkStatusKDDispenser;
	}

	public Boolean getIsChkStatusPassport() {
		return isChkStatusPassport;
	}

	public void setIsChkStatusPassport(Boolean isChkStatusPassport) {
		this.isChkStatusPassport = isChkStatusPassport;
	}

	public Boolean getIsChkStatusReceiptPrinter() {
		return isChkStatusReceiptPrinter;
	}

	public void setIsChkStatusReceiptPrinter(Boolean isChkStatusReceiptPrinter) {
		this.isChkStatusReceiptPrinter = isChkStatusReceiptPrinter;
	}

	public Boolean getIsChkStatusSignaturePad() {
		return isChkStatusSignaturePad;
	}

	public void setIsChkStatusSignaturePad(Boolean isChkStatusSignaturePad) {
		this.isChkStatusSignaturePad = isChkStatusSignaturePad;
	}

}
