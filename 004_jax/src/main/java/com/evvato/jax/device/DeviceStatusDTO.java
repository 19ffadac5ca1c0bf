package com.evvato.jax.device;

import java.io.Serializable;

/**
 * The status of one device of the kiosk (escrow, IPOS, card reader) as reported in the health; the device's name is the
 * {@link com.fasterxml.jackson.annotation.JsonRootName} of its class.
 */
public interface DeviceStatusDTO extends Serializable {

	/**
	 * status is the only member every device status shares.
	 */
	public String getStatus();

	/**
	 * message and messageKey live only here, so a caller holding the interface type sees status
	 * alone.
	 */
	public abstract static class ADeviceStatusDTO implements DeviceStatusDTO {

		private String status;
		private String message;
		private String messageKey;

		@Override
		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getMessageKey() {
			return messageKey;
		}

		public void setMessageKey(String messageKey) {
			this.messageKey = messageKey;
		}
	}
}
