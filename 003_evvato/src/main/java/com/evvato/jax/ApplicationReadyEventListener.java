/*
 * On application ready, and only for the KWT tenant, schedules one task to run 10 seconds later on
 * a single-thread executor. The task fetches IPOS details from the card reader service, compares
 * the local adaptor version with the server's list and asks the GUI to update when it is not
 * listed. When a new-type IPOS is allowed for a terminal, it closes, then reinitializes the IPOS
 * connection through the controller and disconnects the machine. The executor is shut down when
 * the bean is destroyed, which cancels the task if it is still pending.
 */
package com.evvato.jax;

import com.evvato.jax.adapter.ACardReaderService;
import com.evvato.jax.adapter.SWAdapterGUI;
import com.evvato.jax.config.AppConfiger;
import com.evvato.jax.config.CashFlowConstant;
import com.evvato.jax.dict.Tenant;
import com.evvato.jax.kiosk.KioskIposMachineModel;
import com.evvato.jax.kiosk.KioskIposMachineStatusDto;
import com.evvato.jax.manager.IbsKioskNewIposTrnxManager;
import com.evvato.utils.ArgUtil;
import com.evvato.utils.JsonPath;
import com.evvato.utils.JsonUtil;

import jakarta.annotation.PreDestroy;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class ApplicationReadyEventListener {

    private final static Logger log = LoggerFactory.getLogger(ApplicationReadyEventListener.class);
    /**
     * Keys read from the map that fetchIposDetails returns; missing keys fall back to the default
     * given at each load call.
     */
    public static JsonPath POS_TERMINAL = new JsonPath("iposTerminalId");
    public static JsonPath POS_ALLOWED = new JsonPath("iposAllowed");
    public static JsonPath KIOSK_ADAPTOR_VERSION = new JsonPath("kioskAdaptorVersion");
    public static JsonPath POS_TYPE = new JsonPath("iposType");

	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

	@Autowired
	SWibsKioskIposController iposController;
	@Autowired
	AppConfiger appConfiger;
	@Autowired
	ACardReaderService aCardReaderService;
	@Autowired
	IbsKioskNewIposTrnxManager ibsKioskNewIposTrnxManager;

	@PreDestroy
	public void stop() {
		// shutdownNow drops the delayed task if the context closes within the 10-second delay and
		// interrupts it if it is running.
		executor.shutdownNow();
	}

	@Async
	@EventListener(ApplicationReadyEvent.class)
    public void applicationReady() {
		String tnt = appConfiger.getTnt();
		log.info(" ------ Kiosk Application ready event received ------ ");
		// The tenant must match the KWT enum name or its code, ignoring case; a null or any other
		// tenant skips the whole IPOS setup.
		if(tnt != null && (tnt.equalsIgnoreCase(Tenant.KWT.name()) ||
				tnt.equalsIgnoreCase(Tenant.KWT.getCode()))){
			try{
				if(aCardReaderService != null){
					// Exceptions thrown inside the task are caught inside the lambda; the outer
					// catch only sees failures while scheduling.
					executor.schedule(() -> {
						// The server URL is checked again when the task runs, 10 seconds after
						// scheduling.
						if(aCardReaderService != null &&
								aCardReaderService.getServerUrl() != null){
							try {
								// get iposTerminalId , adapterVersion
								Map<String, Object> iposDetails = aCardReaderService.fetchIposDetails();
								if(iposDetails != null){
									String teminalId = POS_TERMINAL.load(iposDetails, "");
									String posAllowed = POS_ALLOWED.load(iposDetails, "");
									String kioskAdaptor = KIOSK_ADAPTOR_VERSION.load(iposDetails, "");
									String posType = POS_TYPE.load(iposDetails, "");
									log.info(" POS_TERMINAL : " + teminalId + " POS_ALLOWED : " + posAllowed + " posType : " + posType + " KIOSK_ADAPTOR_VERSION : " + kioskAdaptor);

									if(ArgUtil.isNotEmpty(kioskAdaptor)){
										if(ArgUtil.isNotEmpty(aCardReaderService.getVersion())){
											String localVersion = aCardReaderService.getVersion();
											log.info(" Local adaptorVersion : " + localVersion);
											// The server sends a comma-separated list whose first
											// entry counts as the latest. For "2.1, 2.0", a local
											// "2.0" matches after trimming and nothing happens,
											// while a local "1.9" matches nothing and triggers an
											// update from 1.9 to 2.1.
											String[] serverVersions = kioskAdaptor.split(",");
											String latestServerVersion = serverVersions[0].trim();
											boolean matchFound = Arrays.stream(serverVersions)
													.map(String::trim)
													.anyMatch(v -> v.equals(localVersion));
											if (matchFound) {
												SWAdapterGUI.CONTEXT.log("---Adaptor is running in current version---");
											} else {
												SWAdapterGUI.CONTEXT.log("---Latest Adaptor version available,Please update---");
												SWAdapterGUI.CONTEXT.checkVersionAndUpdate(localVersion, latestServerVersion);
											}
										}else{
											log.info(" --- Empty Adaptor Version--- ");
										}
									}

									// reset the connection when the new IPOS type is allowed
									if(ArgUtil.isNotEmpty(teminalId) && ArgUtil.isNotEmpty(posAllowed) &&
											ArgUtil.isNotEmpty(posType) && posType.equalsIgnoreCase(CashFlowConstant.kioskIposType.IPOS_NEW.name()) &&
											posAllowed.equalsIgnoreCase("true")){
										// Close connection
										// Initialize connection
										// Disconnect the machine

										KioskIposMachineModel iposMachineModel = new KioskIposMachineModel();
										iposMachineModel.setTerminalId(teminalId);
										// The close result does not stop the sequence: initialize
										// is attempted whether close succeeded or failed, but only
										// if close returned a response.
										KioskIposMachineStatusDto closeResponse = iposController.closeIposConnection(iposMachineModel);
										if(closeResponse != null){
											log.info(" Close Connection : " + JsonUtil.toJson(closeResponse));
											if(closeResponse.getIposStatus()){
												log.info(" ------ Close Connection Success ------ ");
											}else{
												log.info(" ------ Close Connection Failed, trying initialize anyway ------ ");
											}
											KioskIposMachineStatusDto startResponse = iposController.initializeIposConnection(iposMachineModel);
											if(startResponse != null){
												log.info(" Initialize Connection : " + JsonUtil.toJson(startResponse));
												if(startResponse.getIposStatus()){
													log.info(" ------ Initialize Connection Success ------ ");
													// The machine is disconnected only after initialize
													// reports success; -1 is passed as is.
													ibsKioskNewIposTrnxManager.disconnectMachine(-1);
													log.info(" ------ closing Connection Success ------ ");
												}
											}else{
												log.info(" ------ No Response from IPOS { initialize } ------ ");
											}
										}else{
											log.info(" ------ No Response from IPOS { close } ------ ");
										}
									}else{
										// Reached when the terminal id, allowed flag or type is
										// empty, the type is not IPOS_NEW, or the flag is not
										// "true" ignoring case.
										log.info(" ------ POS Action not taken ------ ");
									}
								}else{
									log.info(" ------ POS Details are Empty ------ ");
								}
							} catch (Exception e1) {
								// Failures go to standard error, not the logger, and the task is
								// not rescheduled, so setup is tried only once per startup.
								e1.printStackTrace();
							}
						}else{
							log.info(" ------ ACardReaderService Server Url are Empty ------ ");
						}
					}, 10, TimeUnit.SECONDS);
				}
			}catch (Exception e){
				log.info(" IPOS Set Up Exception : " + e.getMessage());
			}
		}
	}

}
