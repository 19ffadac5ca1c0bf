/*
 * Reports link and service state as two independent flags plus a message; both flags start false,
 * so an unset status reads as disconnected and stopped.
 */
package com.evvato.jax.kiosk;

public class KServiceConnectivityStatus {

	private boolean connected;
	private boolean serviceRunning;
	private String message;

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public boolean isServiceRunning() {
		return serviceRunning;
	}

	public void setServiceRunning(boolean serviceRunning) {
		this.serviceRunning = serviceRunning;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Prints all three fields, with message shown as "null" when unset.
	 */
	@Override
	public String toString() {
		return "KServiceConnectivityStatus [connected=" + connected + ", serviceRunning=" + serviceRunning
				+ ", message=" + message + "]";
	}

}
