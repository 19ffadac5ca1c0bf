/*
 * Groups client type and channel enums; UserDeviceClient carries only the device IP.
 */
package com.evvato.jax.dict;

public class UserClient {

	public enum ClientType {
		BRANCH_ADAPTER;
	}

	public enum Channel {
		KIOSK;
	}

	public static class UserDeviceClient {
		private String ip;

		public String getIp() {
			return ip;
		}

		public void setIp(String ip) {
			this.ip = ip;
		}
	}
}
