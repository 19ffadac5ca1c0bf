/*
 * Groups the pairing and session contracts under one holder class. DeviceRestModel implements all
 * three interfaces, so a single deserialized server answer can be handed out as a pairing request,
 * as device creds or as session creds. DeviceConstants.generateDeviceReqToken reads one value from
 * each creds view to build the per-request token.
 */
package com.evvato.jax.device;

import com.evvato.jax.dict.UserClient.ClientType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * What the adapter and the offsite server exchange to pair the device and open its session. The server answers both
 * with a {@link DeviceRestModel}, which is at once the device's and the session's creds.
 */
public class DeviceRestModels {

	/**
	 * Declares no methods; it only marks DeviceRestModel as something that can be sent as a
	 * pairing request.
	 */
	public static interface DevicePairingRequest {
	}

	/**
	 * Both values feed generateDeviceReqToken, together with the session token.
	 */
	public static interface DevicePairingCreds {
		public String getDeviceRegId();

		public String getDeviceRegToken();
	}

	public static interface SessionPairingCreds {
		public String getDeviceSessionToken();

		public BigDecimal getTerminalId();
	}

	/**
	 * Unknown fields in the server's answer are ignored rather than failing deserialization.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class DeviceRestModel
			implements DevicePairingRequest, DevicePairingCreds, SessionPairingCreds, Serializable {

		private ClientType deviceType;
		private String identity;
		private String deviceRegId;
		private String deviceRegToken;
		private String deviceSessionToken;
		/**
		 * Kept as a BigDecimal, so it carries whatever numeric form the server sends.
		 */
		private BigDecimal terminalId;

		public ClientType getDeviceType() {
			return deviceType;
		}

		public void setDeviceType(ClientType deviceType) {
			this.deviceType = deviceType;
		}

		public String getIdentity() {
			return identity;
		}

		public void setIdentity(String identity) {
			this.identity = identity;
		}

		@Override
		public String getDeviceRegId() {
			return deviceRegId;
		}

		public void setDeviceRegId(String deviceRegId) {
			this.deviceRegId = deviceRegId;
		}

		@Override
		public String getDeviceRegToken() {
			return deviceRegToken;
		}

		public void setDeviceRegToken(String deviceRegToken) {
			this.deviceRegToken = deviceRegToken;
		}

		@Override
		public String getDeviceSessionToken() {
			return deviceSessionToken;
		}

		public void setDeviceSessionToken(String deviceSessionToken) {
			this.deviceSessionToken = deviceSessionToken;
		}

		@Override
		public BigDecimal getTerminalId() {
			return terminalId;
		}

		public void setTerminalId(BigDecimal terminalId) {
			this.terminalId = terminalId;
		}
	}
}
