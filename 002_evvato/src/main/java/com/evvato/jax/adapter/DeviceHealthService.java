/*
 * Keeps an in-memory health record for this terminal and pushes it to the device connector on two
 * schedules. Ten seconds after each run ends, updateTask refreshes the record with get() (network
 * address, card-reader details and each registered device's status), hashes it, and sends it only
 * when the hash differs from the last accepted one. Five seconds after each run ends, syncLogs
 * sends every log adapter's pending logs with the current health attached. Other components
 * register status objects through device(...), and those entries go into the next refresh.
 */
package com.evvato.jax.adapter;

import com.evvato.jax.device.DeviceHealthDTO;
import com.evvato.jax.device.DeviceStatusDTO;
import com.evvato.jax.device.DeviceSyncDTO;
import com.evvato.jax.logger.LoggerService;
import com.evvato.utils.ArgUtil;
import com.evvato.utils.CryptoUtil;
import com.evvato.utils.JsonUtil;
import com.evvato.utils.NetworkAdapter;
import com.evvato.utils.UniqueID;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@EnableScheduling
public class DeviceHealthService {
	
	/**
	 * Created lazily by getHealth(). get() refreshes this same instance in place, and update() and
	 * syncLogs() send it.
	 */
	private DeviceHealthDTO health;
	private Map<String, DeviceStatusDTO> devices;
	/**
	 * MD5 of the last snapshot the connector accepted. It is null until the first successful
	 * update, so the first run always sends.
	 */
	private String hash = null;
	private static final Logger LOGGER = LoggerService.getLogger(DeviceHealthService.class);

	@Autowired
	DeviceConnectorClient deviceConnectorClient;
	
	/**
	 * Injection is optional, so the list stays null when no adapter beans exist.
	 */
	@Autowired(required =false)
	List<DeviceLogSyncAdapter> deviceLogSyncAdapters;
	
	
	public DeviceHealthDTO getHealth() {
		if (health == null) {
			health = new DeviceHealthDTO();
		}
		return health;
	}
	
	/**
	 * Mutates the shared health object rather than building a new one. Card-reader fields are set
	 * only when ACardReaderService.CONTEXT passes ArgUtil.is; otherwise values written by an
	 * earlier call remain.
	 */
	private DeviceHealthDTO get() {
		getHealth();
		NetworkAdapter.NetAddress address = NetworkAdapter.getAddress();
		this.health.setSystem(address);
		
		if (ArgUtil.is(ACardReaderService.CONTEXT)) {
			this.health.setDeviceStatus(ACardReaderService.CONTEXT.deviceStatus());
			this.health.setTerminalId(ACardReaderService.CONTEXT.getTerminalId());
			this.health.setClientType(ACardReaderService.CONTEXT.getDeivceClientType());
			this.health.setDuuid(KeyUtil.deviceUiniqueId());
		}
		
		for (Map.Entry<String, DeviceStatusDTO> deviceEntry : devices().entrySet()) {
			this.health.status(deviceEntry.getKey(), deviceEntry.getValue().getStatus());
		}
		return health;
	}

	/**
	 * Sends getHealth() without refreshing it. Callers other than updateTask therefore send
	 * whatever the last get() wrote. Returns true only for a non-null client response; an
	 * exception is logged and reported as false.
	 */
	public boolean update() {
		try {
			NetworkAdapter.NetAddress address = NetworkAdapter.getAddress();
			return deviceConnectorClient.updateDeviceHealth(getHealth(), address) != null;
		} catch (Exception e) {
			LOGGER.error("DEVICE_STATUS_HEALTH_EXT", e);
			return false;
		}
	}
	
	@Scheduled(fixedDelay = 10000, initialDelay = 15000)
	public void updateTask() {
		// get() must run before hashing so that the object update() sends is the one that was
		// hashed.
		String newHash = CryptoUtil.getEncoder().object(get()).md5().hash();
		// The hash is stored only after a successful send, so a failed send is retried on the next
		// run even when nothing changed.
		if (!newHash.equals(hash) && update()) {
			hash = newHash;
		}
	}
	
	
	@Scheduled(fixedDelay = 5000, initialDelay = 15000)
	public void syncLogs() {
		if (ArgUtil.is(deviceLogSyncAdapters)) {
			for (DeviceLogSyncAdapter deviceLogSyncAdapter : deviceLogSyncAdapters) {
				List<DeviceLogSyncAdapter.DeviceLog> deviceLogs = deviceLogSyncAdapter.readLogsToBeSynced();
				if (ArgUtil.is(deviceLogs)) {
					try {
						List<Map<String, Object>> logs = new ArrayList<Map<String, Object>>();
						for (DeviceLogSyncAdapter.DeviceLog deviceLog : deviceLogs) {
							// A log without a luuid gets one made of four hyphen-joined parts:
							// UniqueID.PREF, the device unique ID, the literal "cml" and a
							// generated string. Writing it back through update() keeps that ID if
							// this send fails and the log is read again.
							if (ArgUtil.isEmpty(deviceLog.getLuuid())) {
								deviceLog.setLuuid(String.format("%s-%s-%s-%s", UniqueID.PREF, KeyUtil.deviceUiniqueId(),
										"cml", UniqueID.generateString62()));
								deviceLogSyncAdapter.update(deviceLog);
							}
							logs.add(JsonUtil.toMap(deviceLog));
						}
						DeviceSyncDTO deviceSyncDTO = new DeviceSyncDTO();
						deviceSyncDTO.setLogs(logs);
						deviceSyncDTO.setLogType(deviceLogSyncAdapter.getLogType());
						deviceSyncDTO.setHealth(getHealth());
						NetworkAdapter.NetAddress address = NetworkAdapter.getAddress();
						deviceConnectorClient.syncDeviceStatus(deviceSyncDTO, address);
						// Logs are deleted only after syncDeviceStatus returns normally. If
						// anything above throws, they stay in the adapter and are sent again on
						// the next run.
						deviceLogSyncAdapter.delete(deviceLogs);
					} catch (Exception e) {
						LOGGER.error("DEVICE_STATUS_SYNC_EXT", e);
					}
				}
			}
		}
			
	}
	
	
	public Map<String, DeviceStatusDTO> devices() {
		// An empty map is also replaced by a new instance, not only a null one.
		if (ArgUtil.isEmpty(devices)) {
			devices = new HashMap<String, DeviceStatusDTO>();
		}
		return devices;
	}
	

	@SuppressWarnings("unchecked")
	public <T extends DeviceStatusDTO> T device(Class<T> clazz) {
		JsonRootName jsonRootName = clazz.getAnnotation(JsonRootName.class);
		String deviceName = "UNKNOWN";
		if (ArgUtil.is(jsonRootName) && ArgUtil.is(jsonRootName.value())) {
			deviceName = jsonRootName.value();
		}
		T device = (T) devices().get(deviceName);
		// devices is non-null here because the devices() call above created it.
		if (!devices.containsKey(deviceName)) {
			try {
				device = clazz.newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				e.printStackTrace();
			}
			devices.put(deviceName, device);
		}
		return device;
	}

	/**
	 * Registers or replaces an entry using the same key rule as device(Class), so a caller can
	 * supply its own instance.
	 */
	public <T extends DeviceStatusDTO> T device(T device) {
		JsonRootName jsonRootName = device.getClass().getAnnotation(JsonRootName.class);
		String deviceName = "UNKNOWN";
		if (ArgUtil.is(jsonRootName) && ArgUtil.is(jsonRootName.value())) {
			deviceName = jsonRootName.value();
		}
		devices().put(deviceName, device);
		return device;
	}
	
	

}
