/*
 * Exposes the kiosk card-terminal (IPOS) operations as POST endpoints under /ibs/ipos, split among
 * three injected managers. The machine status check goes to IbsKioskIposTrnxManager. Opening and
 * closing the connection go to IbsKioskNewIposTrnxManager. The generic payment and every A35
 * endpoint go to IbsKioskNewIposTranxManagerV1. The handlers hold no state and only delegate,
 * apart from logging around the two connectivity checks.
 */
package com.evvato.jax;

import com.evvato.jax.kiosk.A35KioskIposTransactionDto;
import com.evvato.jax.kiosk.KServiceConnectivityStatus;
import com.evvato.jax.kiosk.KioskIposMachineModel;
import com.evvato.jax.kiosk.KioskIposMachineStatusDto;
import com.evvato.jax.kiosk.KioskIposTransactionDto;
import com.evvato.jax.manager.IbsKioskIposTrnxManager;
import com.evvato.jax.manager.IbsKioskNewIposTranxManagerV1;
import com.evvato.jax.manager.IbsKioskNewIposTrnxManager;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@CrossOrigin
public class SWibsKioskIposController {
	
	private static final Logger LOG = Logger.getLogger(SWibsKioskIposController.class);

	/**
	 * Three separate manager beans are injected, and each handler is bound to exactly one of them,
	 * so which endpoint reaches which implementation is fixed by the handler.
	 */
	@Autowired
	IbsKioskNewIposTrnxManager ibsKioskNewIposTrnxManager;
	@Autowired
	IbsKioskNewIposTranxManagerV1 ibsKioskNewIposTranxManagerV1;
	@Autowired
	IbsKioskIposTrnxManager ibsKioskIposTrnxManager;
	

	//KIOSK validate Ipos machine status
	@ResponseBody
	@RequestMapping(value = "/ibs/ipos/validate", method = RequestMethod.POST)
	public Boolean validateIposMachineStatus() {
         // This is the only use of IbsKioskIposTrnxManager here; the Boolean result is written to
         // the body as JSON true or false.
         return ibsKioskIposTrnxManager.validateIposMachineStatus();
		

	}
	
	@ResponseBody
	@RequestMapping(value = "/ibs/ipos/initialize", method = RequestMethod.POST)
	public KioskIposMachineStatusDto initializeIposConnection(@RequestBody KioskIposMachineModel iposMachineModel) {

		// Opening and closing use IbsKioskNewIposTrnxManager with the same model type, while the
		// payment endpoint below goes to the V1 manager.
		return ibsKioskNewIposTrnxManager.initializeIposConnection(iposMachineModel);

	}
	
	@ResponseBody
	@RequestMapping(value = "/ibs/ipos/close", method = RequestMethod.POST)
	public KioskIposMachineStatusDto closeIposConnection(@RequestBody KioskIposMachineModel iposMachineModel) {

		return ibsKioskNewIposTrnxManager.closeIposConnection(iposMachineModel);

	}
	
	@ResponseBody
	@RequestMapping(value = "/ibs/ipos/payment", method = RequestMethod.POST)
	public KioskIposTransactionDto paymentByIpos(@RequestBody KioskIposMachineModel iposMachineModel) {

        return ibsKioskNewIposTranxManagerV1.paymentByIpos(iposMachineModel);

	}

	// ── A35 TERMINAL ENDPOINTS ────────────────────────────────────────────────

	@ResponseBody
	@RequestMapping(value = "/ibs/ipos/A35/connection", method = RequestMethod.POST)
	public String checkIposConnection() {
		LOG.info("REST: /ibs/ipos/A35/connection — checking KService IPOS machine connection");
		// The String from testConnection is logged and then returned unchanged, so the client gets
		// the same text that appears in the log.
		String status = ibsKioskNewIposTranxManagerV1.testConnection();
		LOG.info("REST: /ibs/ipos/A35/connection — result: " + status);
		return status;
	}

	@ResponseBody
	@RequestMapping(value = "/ibs/ipos/A35/kservice/connectivity", method = RequestMethod.POST)
	public KServiceConnectivityStatus checkKServiceConnectivity() {
		LOG.info("REST: /ibs/ipos/A35/kservice/connectivity — KService IPOS connectivity check started");
		KServiceConnectivityStatus status = ibsKioskNewIposTranxManagerV1.checkKServiceConnectivity();
		// The status object is logged through its toString and returned as JSON.
		LOG.info("REST: /ibs/ipos/A35/kservice/connectivity — result: " + status);
		return status;
	}

	@ResponseBody
	@RequestMapping(value = "/ibs/ipos/A35/initialize", method = RequestMethod.POST)
	public String initializeTerminal() throws Exception {
		// This is the only A35 handler that declares throws Exception, so a checked failure during
		// terminal initialization propagates to Spring's error handling.
		return ibsKioskNewIposTranxManagerV1.initializeTerminal();
	}

	@ResponseBody
	@RequestMapping(value = "/ibs/ipos/A35/status", method = RequestMethod.POST)
	public KioskIposMachineStatusDto status() {
		return ibsKioskNewIposTranxManagerV1.status();
	}

	@ResponseBody
	@RequestMapping(value = "/ibs/ipos/A35/payment", method = RequestMethod.POST)
	public A35KioskIposTransactionDto payment(@RequestBody KioskIposMachineModel iposMachineModel) {
		// Payment, cancel, settlement and last-transaction all take the same KioskIposMachineModel
		// and return an A35KioskIposTransactionDto, each mapped to its own A35-specific method on
		// the V1 manager.
		return ibsKioskNewIposTranxManagerV1.paymentA35(iposMachineModel);
	}

	@ResponseBody
	@RequestMapping(value = "/ibs/ipos/A35/cancel", method = RequestMethod.POST)
	public A35KioskIposTransactionDto cancel(@RequestBody KioskIposMachineModel iposMachineModel) {
		return ibsKioskNewIposTranxManagerV1.cancelA35(iposMachineModel);
	}

	@ResponseBody
	@RequestMapping(value = "/ibs/ipos/A35/settlement", method = RequestMethod.POST)
	public A35KioskIposTransactionDto settlement(@RequestBody KioskIposMachineModel iposMachineModel) {
		return ibsKioskNewIposTranxManagerV1.settlementA35(iposMachineModel);
	}

	@ResponseBody
	@RequestMapping(value = "/ibs/ipos/A35/last-transaction", method = RequestMethod.POST)
	public A35KioskIposTransactionDto lastTransaction(@RequestBody KioskIposMachineModel iposMachineModel) {
		return ibsKioskNewIposTranxManagerV1.lastTransactionA35(iposMachineModel);
	}

	@ResponseBody
	@RequestMapping(value = "/ibs/ipos/A35/clear-key", method = RequestMethod.POST)
	public KioskIposMachineStatusDto clearKey(@RequestBody KioskIposMachineModel iposMachineModel) {
		// Clear-key returns a machine status DTO, like the status endpoint above, and not a
		// transaction DTO.
		return ibsKioskNewIposTranxManagerV1.clearKey(iposMachineModel);
	}

}
