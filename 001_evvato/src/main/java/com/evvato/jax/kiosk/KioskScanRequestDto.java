/*
 * Request holding an identityInt string and a KioskScannerInputType, both null until set and never
 * validated here.
 */
package com.evvato.jax.kiosk;

public class KioskScanRequestDto {

	private String identityInt;
	private KioskScannerInputType kioskScannerInputType;

	public String getIdentityInt() {
		return identityInt;
	}

	public void setIdentityInt(String identityInt) {
		this.identityInt = identityInt;
	}

	public KioskScannerInputType getKioskScannerInputType() {
		return kioskScannerInputType;
	}

	public void setKioskScannerInputType(KioskScannerInputType kioskScannerInputType) {
		this.kioskScannerInputType = kioskScannerInputType;
	}

}
