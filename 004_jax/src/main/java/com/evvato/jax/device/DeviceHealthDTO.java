/*
 * Carries one device's health snapshot as a Jackson-mapped, serializable bean, ignoring unknown
 * JSON properties on read. Identity fields (duuid, terminal id, registration id, client type,
 * network address) sit beside free-form data and status maps and several status strings. The maps
 * start empty, so the fluent data and status helpers can add entries straight away and be chained
 * while building a report.
 */
package com.evvato.jax.device;

import com.evvato.jax.device.DeviceConstants.DeviceStatus;
import com.evvato.jax.dict.UserClient.ClientType;
import com.evvato.utils.NetworkAdapter.NetAddress;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceHealthDTO implements Serializable {

	private static final long serialVersionUID = -8193143186421299065L;

	@JsonProperty("timestamp")
	private long timestamp;

	/**
	 * Set to the creation time in epoch milliseconds; Jackson builds the object first, so a
	 * startdon value in the JSON replaces it, and otherwise the read time is kept.
	 */
	@JsonProperty("startdon")
	private long startdon = System.currentTimeMillis();

	@JsonProperty("duuid")
	private String duuid;

	@JsonProperty("terminalId")
	private BigDecimal terminalId;

	@JsonProperty("deviceRegId")
	private String deviceRegId;

	@JsonProperty("clientType")
	private ClientType clientType;

	@JsonProperty("system")
	private NetAddress system;

	/**
	 * Starts as an empty HashMap so entries can be added without a null check; setData replaces
	 * the whole map rather than merging into it.
	 */
	@JsonProperty("data")
	private Map<String, Object> data = new HashMap<>();

	/**
	 * Keyed by status type; starts empty, like data, so status(type, value) works on a fresh
	 * instance.
	 */
	@JsonProperty("status")
	private Map<String, String> status = new HashMap<>();

	@JsonProperty("deviceStatus")
	private DeviceStatus deviceStatus;

	@JsonProperty("kioskStatus")
	private String kioskStatus;



	public String getEscroStatus() {
		return escroStatus;
	}

	public void setEscroStatus(String escroStatus) {
		this.escroStatus = escroStatus;
	}

	public String getIposStatus() {
		return iposStatus;
	}

	public void setIposStatus(String iposStatus) {
		this.iposStatus = iposStatus;
	}

	@JsonProperty("escroStatus")
	private String escroStatus;

	@JsonProperty("iposStatus")
	private String iposStatus;

	@JsonProperty("customerMessage")
	private String customerMessage;

	public String getCustomerMessage() {
		return customerMessage;
	}

	public void setCustomerMessage(String customerMessage) {
		this.customerMessage = customerMessage;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public NetAddress getSystem() {
		return system;
	}

	public void setSystem(NetAddress system) {
		this.system = system;
	}

	public String getDeviceRegId() {
		return deviceRegId;
	}

	public void setDeviceRegId(String deviceRegId) {
		this.deviceRegId = deviceRegId;
	}

	public void setDeviceStatus(DeviceStatus deviceStatus) {
		this.deviceStatus = deviceStatus;

	}

	public DeviceStatus getDeviceStatus() {
		return deviceStatus;
	}

	/**
	 * Returns the live map, so changes made through it change this DTO.
	 */
	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}

	/**
	 * For a String value the compiler picks the fluent data(String, String) overload instead; this
	 * one takes every other value type and returns nothing.
	 */
	public void data(String key, Object value) {
		data.put(key, value);
	}

	/**
	 * Returns null both when the key is absent and when it maps to null.
	 */
	public Object data(String key) {
		return data.get(key);
	}

	public long getStartdon() {
		return startdon;
	}

	public void setStartdon(long startdon) {
		this.startdon = startdon;
	}

	public String getKioskStatus() {
		return kioskStatus;
	}

	public void setKioskStatus(String kioskStatus) {
		this.kioskStatus = kioskStatus;
	}

	public BigDecimal getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(BigDecimal terminalId) {
		this.terminalId = terminalId;
	}

	public ClientType getClientType() {
		return clientType;
	}

	public void setClientType(ClientType clientType) {
		this.clientType = clientType;
	}

	public String getDuuid() {
		return duuid;
	}

	public void setDuuid(String duuid) {
		this.duuid = duuid;
	}

	public Map<String, String> getStatus() {
		return status;
	}

	public void setStatus(Map<String, String> status) {
		this.status = status;
	}

	/**
	 * Puts into the status map and returns this; a repeated type overwrites the earlier value,
	 * e.g. status("printer","OK") then status("printer","ERR") leaves "ERR".
	 */
	public DeviceHealthDTO status(String type, String status) {
		this.status.put(type, status);
		return this;
	}

	/**
	 * Returns this, so dto.data("k","v").status("t","s") chains; it writes to the same map as
	 * data(String, Object).
	 */
	public DeviceHealthDTO data(String key, String value) {
		this.data.put(key, value);
		return this;
	}

}
