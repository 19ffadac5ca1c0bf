/*
 * Contract a log store implements so DeviceHealthService can read pending logs, stamp missing IDs
 * via update, send them under getLogType(), then delete them.
 */
package com.evvato.jax.adapter;

import java.util.List;

public interface DeviceLogSyncAdapter<T extends DeviceLogSyncAdapter.DeviceLog> {

	public interface DeviceLog {
		public String getLuuid();
		public void setLuuid(String luuid);
	}
	
	public List<T> readLogsToBeSynced();
	public void update(T cashMachineLog);
	public void delete(List<T> readLogsToBeSynced);
	public String getLogType();
	public void save(T cashMachineLog);
	
}
