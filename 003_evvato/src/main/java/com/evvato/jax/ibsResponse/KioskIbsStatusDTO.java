/*
 * Reports per-device kiosk status as JSON through Jackson, adding to KioskIbsResponseDTO one
 * String per device plus two KioskCassetteDispenser objects. The device strings are opaque text
 * with no checks in the accessors. The two dispenser fields start as fresh instances, so a newly
 * built object returns an object for them rather than null.
 */
package com.evvato.jax.ibsResponse;

import com.evvato.jax.kiosk.KioskCassetteDispenser;
import com.fasterxml.jackson.annotation.JsonProperty;

public class KioskIbsStatusDTO extends KioskIbsResponseDTO {
	/**
	 * dispenser1 and dispenser2 are plain text, separate from the structured kdDispenser and
	 * fcDispenser below; nothing in this class keeps the two forms in step.
	 */
	@JsonProperty("dispenser1")
	private String dispenser1;
	@JsonProperty("dispenser2")
	private String dispenser2;
	@JsonProperty("acceptor")
	private String acceptor;
	@JsonProperty("receiptPrinter")
	private String receiptPrinter;
	@JsonProperty("camera")
	private String camera;
	/**
	 * iDReader and qRCodeReader keep a lowercase first letter before capitals, and their accessors
	 * getiDReader and getqRCodeReader follow that spelling; the annotations hold the JSON keys
	 * fixed.
	 */
	@JsonProperty("iDReader")
	private String iDReader;
	@JsonProperty("passportScanner")
	private String passportScanner;
	@JsonProperty("qRCodeReader")
	private String qRCodeReader;
	@JsonProperty("signaturePad")
	private String signaturePad;
	@JsonProperty("bagSessionID")
	private String bagSessionID;
	/**
	 * Created eagerly, so the dispenser is non-null after construction and stays non-null when the
	 * JSON omits the key; only the setter, including a JSON null passed through it, can make it
	 * null.
	 */
	@JsonProperty("kdDispenser")
	private KioskCassetteDispenser kdDispenser = new KioskCassetteDispenser();
	@JsonProperty("fcDispenser")
	private KioskCassetteDispenser fcDispenser = new KioskCassetteDispenser();
	
	public String getDispenser1() {
		return dispenser1;
	}
	public void setDispenser1(String dispenser1) {
		this.dispenser1 = dispenser1;
	}
	public String getDispenser2() {
		return dispenser2;
	}
	public void setDispenser2(String dispenser2) {
		this.dispenser2 = dispenser2;
	}
	public String getAcceptor() {
		return acceptor;
	}
	public void setAcceptor(String acceptor) {
		this.acceptor = acceptor;
	}
	public String getReceiptPrinter() {
		return receiptPrinter;
	}
	public void setReceiptPrinter(String receiptPrinter) {
		this.receiptPrinter = receiptPrinter;
	}
	public String getCamera() {
		return camera;
	}
	public void setCamera(String camera) {
		this.camera = camera;
	}
	public String getiDReader() {
		return iDReader;
	}
	public void setiDReader(String iDReader) {
		this.iDReader = iDReader;
	}
	public String getPassportScanner() {
		return passportScanner;
	}
	public void setPassportScanner(String passportScanner) {
		this.passportScanner = passportScanner;
	}
	public String getqRCodeReader() {
		return qRCodeReader;
	}
	public void setqRCodeReader(String qRCodeReader) {
		this.qRCodeReader = qRCodeReader;
	}
	public String getSignaturePad() {
		return signaturePad;
	}
	public void setSignaturePad(String signaturePad) {
		this.signaturePad = signaturePad;
	}
	public String getBagSessionID() {
		return bagSessionID;
	}
	public void setBagSessionID(String bagSessionID) {
		this.bagSessionID = bagSessionID;
	}
	public KioskCassetteDispenser getKdDispenser() {
		return kdDispenser;
	}
	/**
	 * Replaces the whole object rather than copying into the existing one, so a reference taken
	 * earlier from getKdDispenser no longer reflects this status.
	 */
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
