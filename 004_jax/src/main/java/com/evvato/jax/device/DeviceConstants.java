package com.evvato.jax.device;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceConstants {

	/**
	 * The adapter's link with the offsite server: not paired, paired (registered) without a session, or connected (a
	 * session is open).
	 */
	public static enum DeviceStatus {
		NOT_PAIRED, PAIRED, CONNECTED
	}

	/**
	 * The token of one request of a paired device in a session: hex SHA-256 of "deviceRegId:deviceRegToken:deviceSessionToken".
	 * The offsite server derives the same from the creds it issued and compares it with the x-device-req-token header.
	 */
	public static String generateDeviceReqToken(DeviceRestModels.SessionPairingCreds sessionPairingCreds,
			DeviceRestModels.DevicePairingCreds devicePairingCreds) {
		String text = devicePairingCreds.getDeviceRegId() + ":" + devicePairingCreds.getDeviceRegToken() + ":"
				+ sessionPairingCreds.getDeviceSessionToken();
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				// %02x keeps the leading zero of each byte, so the token is always 64 lowercase
				// hex characters (32 bytes x 2).
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java SE platform must provide SHA-256, so this unchecked wrap is not expected
			// to fire.
			throw new IllegalStateException(e);
		}
	}
}
