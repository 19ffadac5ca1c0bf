/*
 * Stores cash machine log records through the repository and tracks their upload state with a sync
 * flag, where "N" marks a record not yet synced. save gives each new record a fresh id and the "N"
 * flag, readLogsToBeSynced returns the records still flagged, and update and delete persist or
 * remove records after a sync.
 */
package com.evvato.jax.kiosk.service;

import com.evvato.jax.adapter.ACardReaderService;
import com.evvato.jax.adapter.DeviceConnectorClient;
import com.evvato.jax.adapter.DeviceLogSyncAdapter;
import com.evvato.jax.entities.CashMachineLogs;
import com.evvato.jax.logger.LoggerService;
import com.evvato.jax.repository.CashLogRepository;
import com.evvato.utils.UniqueID;

import java.util.List;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CashMachineLoggger implements DeviceLogSyncAdapter<CashMachineLogs> {

	private static final Logger LOGGER = LoggerService.getLogger(CashMachineLoggger.class);

	@Autowired
	DeviceConnectorClient deviceConnectorClient;
	
	@Autowired
	CashLogRepository cashLogRepository;
	
	@Autowired
	ACardReaderService aCardReaderService;

	/**
	 * Return all logs not yet synced
	 */
	public List<CashMachineLogs> readLogsToBeSynced() {
		
		// Only records whose flag is exactly "N" are returned; a record leaves this list once its
		// flag is changed and update is called.
		return cashLogRepository.findBySyncd("N");
		
	}
	/**
	 * Update sync status
	 */
	@Override
	public void update(CashMachineLogs cashMachineLogs) {
		
		 // Saves the record as given, keeping its id and flag, unlike save.
		 cashLogRepository.save(cashMachineLogs);
	}
	/**
	 * Delete the given logs
	 */
	public void delete(List<CashMachineLogs> logs) {
		
		cashLogRepository.deleteAll(logs);
	}
	/**
	 * Responsible for save cash logs.
	 */
	@Override
	public void save(CashMachineLogs cashlog) {
		// Overwrites any id and flag the caller set, so every log stored here starts as unsynced.
		cashlog.setId(UniqueID.generate());
		cashlog.setSyncd("N");
		cashLogRepository.save(cashlog);	
	}

	public String getLogType() {
		return "CASH_MACHINE_LOGS";
	}


}
