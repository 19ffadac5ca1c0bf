package com.evvato.jax.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Bundles one health snapshot with log entries, each an untyped key-value map, plus a logType
 * string, for JSON transfer; unknown incoming properties are ignored. The fluent health and logs
 * methods set the same fields as the setters but return this, so a payload can be built in one
 * chained expression.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceSyncDTO implements Serializable {

	private static final long serialVersionUID = -8193143186421299065L;


	@JsonProperty("health")
	private DeviceHealthDTO health;

	@JsonProperty("logs")
	private List<Map<String, Object>> logs;

	@JsonProperty("logType")
	private String logType;

	public List<Map<String, Object>> getLogs() {
		return logs;
	}

	public void setLogs(List<Map<String, Object>> logs) {

		this.logs = logs;
	}

	public DeviceHealthDTO getHealth() {
		return health;
	}

	public void setHealth(DeviceHealthDTO health) {
		this.health = health;
	}

	public String getLogType() {
		return logType;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}

	public DeviceSyncDTO health(DeviceHealthDTO health) {
		this.health = health;
		return this;
	}

	public DeviceSyncDTO logs(List<Map<String, Object>> logs) {
		this.logs = logs;
		return this;
	}


}
