/*
 * Holds five independent on/off flags with plain getters and setters: one for each cassette,
 * numbered 1 to 4, and one for the reject bin. The flags are primitive booleans, so each starts
 * false and can never be null.
 */
package com.evvato.jax.kiosk;

public class KioskCassetteDispenser {

	private boolean cassette1;
	private boolean cassette2;
	private boolean cassette3;
	private boolean cassette4;
	private boolean rejectBin;

	public boolean getCassette1() {
		return cassette1;
	}

	public void setCassette1(boolean cassette1) {
		this.cassette1 = cassette1;
	}

	public boolean getCassette2() {
		return cassette2;
	}

	public void setCassette2(boolean cassette2) {
		this.cassette2 = cassette2;
	}

	public boolean getCassette3() {
		return cassette3;
	}

	public void setCassette3(boolean cassette3) {
		this.cassette3 = cassette3;
	}

	public boolean getCassette4() {
		return cassette4;
	}

	public void setCassette4(boolean cassette4) {
		this.cassette4 = cassette4;
	}

	public boolean getRejectBin() {
		return rejectBin;
	}

	public void setRejectBin(boolean rejectBin) {
		this.rejectBin = rejectBin;
	}

}
