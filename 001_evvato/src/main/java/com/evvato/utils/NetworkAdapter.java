/*
 * Collects this machine's local IP, host name and a MAC address into a NetAddress without ever
 * throwing; any failure leaves the loopback address as the IP.
 */
package com.evvato.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public final class NetworkAdapter {

	/**
	 * The address of this machine: its local IP, host name and the MAC of the interface that holds that IP.
	 */
	public static NetAddress getAddress() {
		NetAddress address = new NetAddress();
		try {
			InetAddress local = InetAddress.getLocalHost();
			address.setLocalIp(local.getHostAddress());
			address.setHostName(local.getHostName());
			NetworkInterface ni = NetworkInterface.getByInetAddress(local);
			byte[] mac = ni == null ? null : ni.getHardwareAddress();
			// When the local address maps to no interface, or that interface has no MAC, the first
			// non-loopback interface that reports one, in enumeration order, is used instead.
			if (mac == null) {
				for (NetworkInterface each : Collections.list(NetworkInterface.getNetworkInterfaces())) {
					if (!each.isLoopback() && each.getHardwareAddress() != null) {
						mac = each.getHardwareAddress();
						break;
					}
				}
			}
			if (mac != null) {
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					// Each byte becomes two uppercase hex digits joined by dashes: bytes 0x0A,
					// 0x1B, 0xFF give 0A-1B-FF. %02X on a negative byte still prints two digits.
					sb.append(sb.length() == 0 ? "" : "-").append(String.format("%02X", b));
				}
				address.setMac(sb.toString());
			}
		} catch (Exception e) {
			// Fields set before the failure, such as the host name, are kept.
			address.setLocalIp(InetAddress.getLoopbackAddress().getHostAddress());
		}
		return address;
	}

	public static class NetAddress {
		private String mac;
		private String localIp;
		private String hostName;

		public String getMac() {
			return mac;
		}

		public void setMac(String mac) {
			this.mac = mac;
		}

		public String getLocalIp() {
			return localIp;
		}

		public void setLocalIp(String localIp) {
			this.localIp = localIp;
		}

		public String getHostName() {
			return hostName;
		}

		public void setHostName(String hostName) {
			this.hostName = hostName;
		}
	}
}
