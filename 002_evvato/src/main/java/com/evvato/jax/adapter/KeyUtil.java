package com.evvato.jax.adapter;

import java.util.UUID;

public class KeyUtil {

	private static final String DEVICE_UID = "DEVICE_UID";
	private static String deviceUid = null;

	/**
	 * A stable id of this device: made once and kept in the adapter's preferences (AdapterConfig), so it survives restarts.
	 */
	public static synchronized String deviceUiniqueId() {
		if (deviceUid == null) {
			deviceUid = AdapterConfig.CONTEXT.get(DEVICE_UID);
			if (deviceUid == null) {
				// Masking the sign bit keeps the value positive, so the base-36 id never begins
				// with a minus sign.
				deviceUid = Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE, 36);
				AdapterConfig.CONTEXT.save(DEVICE_UID, deviceUid);
			}
		}
		return deviceUid;
	}
}
