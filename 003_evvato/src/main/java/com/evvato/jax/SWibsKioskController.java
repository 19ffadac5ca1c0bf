/*
 * Exposes the kiosk cash-transaction operations as HTTP endpoints under /pub/escrow/ibs. Each
 * handler passes its input unchanged to one shared IbsKioskTransactionFlow bean and returns that
 * bean's result as the response body. The handlers cover the payment lifecycle (accept cash,
 * pause, resume, stop, cancel), device actions (smart card, blinkers, image scan) and cash refill
 * bookkeeping. Every handler is POST except startMachineBlinker, which is GET. No handler catches
 * exceptions, so any failure in the flow propagates to Spring's error handling.
 */
package com.evvato.jax;

import com.evvato.jax.device.SmartCardData;
import com.evvato.jax.dict.payg.KioskReciept;
import com.evvato.jax.ibsResponse.KioskIbsResponseDTO;
import com.evvato.jax.ibsResponse.KioskIbsScanImageResponseDTO;
import com.evvato.jax.kiosk.KioskApplicationDetailsDto;
import com.evvato.jax.kiosk.KioskCashDepositDto;
import com.evvato.jax.kiosk.KioskCashStatusDto;
import com.evvato.jax.kiosk.KioskCassetteCountDto;
import com.evvato.jax.kiosk.KioskPaymentStatusDto;
import com.evvato.jax.kiosk.KioskScanRequestDto;
import com.evvato.jax.kiosk.KioskStockUpdateDto;
import com.evvato.jax.manager.IbsKioskTransactionFlow;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@CrossOrigin
public class SWibsKioskController {

	/**
	 * Spring controllers are singletons by default, so this one injected flow instance serves
	 * every request, and any state it keeps between calls is shared by all clients of these
	 * endpoints.
	 */
	@Autowired
	IbsKioskTransactionFlow ibsKioskTransactionFlow;

	//KIOSK validate payment status
	@ResponseBody
	@RequestMapping(value = "/pub/escrow/ibs/validatePaymentStatus", method = RequestMethod.POST)
	public KioskPaymentStatusDto validatePaymentStatus() throws Exception {

		// Takes no request data, so the outcome depends only on what the flow object reads or
		// holds at call time.
		return ibsKioskTransactionFlow.validatePaymentStatus();

	}
	
	@ResponseBody
	@RequestMapping(value = "/pub/escrow/ibs/acceptCash", method = RequestMethod.POST)
	public KioskReciept acceptCash(@RequestBody Map<String,Object> params) throws Exception {	

		// The JSON body arrives as an untyped map, so the required keys and their value types are
		// decided inside the flow's iBsKioskTransactionFlow method, not by request binding.
		return ibsKioskTransactionFlow.iBsKioskTransactionFlow(params);
	}

			@ResponseBody
			@RequestMapping(value = "/pub/escrow/ibs/stopTrnx", method = RequestMethod.POST)
			public KioskReciept stopKioskTransaction(@RequestBody KioskApplicationDetailsDto kioskApplication) throws Exception {
		    
				// Stop is keyed by application details, while pause, resume and cancel below take
				// a KioskReciept, so a client can post back a receipt returned by an earlier call.
				return ibsKioskTransactionFlow.stopKioskTransaction(kioskApplication);
			}
			
			@ResponseBody
			@RequestMapping(value = "/pub/escrow/ibs/pauseTrnx", method = RequestMethod.POST)
			public KioskReciept pauseKioskTransaction(@RequestBody KioskReciept kioskReciept) throws Exception {

				return ibsKioskTransactionFlow.pauseTransaction(kioskReciept);
			}
			
			@ResponseBody
			@RequestMapping(value = "/pub/escrow/ibs/resumeTrnx", method = RequestMethod.POST)
			public KioskReciept resumeTransaction(@RequestBody KioskReciept kioskReciept) throws Exception {
			    
				return ibsKioskTransactionFlow.resumeTransaction(kioskReciept);
			}
			
			@ResponseBody
			@RequestMapping(value = "/pub/escrow/ibs/cancelTrnx", method = RequestMethod.POST)
			public KioskReciept cancelKioskTransaction(@RequestBody KioskReciept kioskReciept) throws Exception {
		    
				return ibsKioskTransactionFlow.cancelKioskTransaction(kioskReciept);
			}
			
			@ResponseBody
			@RequestMapping(value = "/pub/escrow/ibs/readSmartCard", method = RequestMethod.POST)
			public SmartCardData readSmartCard() throws Exception {
		    
				return ibsKioskTransactionFlow.readSmartCard();
			}
			
			@ResponseBody
			@RequestMapping(value = "/pub/escrow/ibs/startPrintBlinker", method = RequestMethod.POST)
			public KioskIbsResponseDTO startPrintBlinker() throws Exception {
		    
				return ibsKioskTransactionFlow.startPrintBlinker();
			}
			
			@ResponseBody
			@RequestMapping(value = "/pub/escrow/ibs/startMachineBlinker", method = RequestMethod.GET)
			public KioskIbsResponseDTO startMachineBlinker(@RequestParam(required=true) String blinkerType) throws Exception {
		    
				// With required=true, Spring rejects a GET without the blinkerType query parameter
				// with a 400 before the flow is reached; the value itself is passed through
				// unchecked.
				return ibsKioskTransactionFlow.startMachineBlinker(blinkerType);
			}
			
			@ResponseBody
			@RequestMapping(value = "/pub/escrow/ibs/validateCashStatus", method = RequestMethod.POST)
			public KioskCashStatusDto validateCashStatus() throws Exception {

				return ibsKioskTransactionFlow.validateCashStatus();

			}
			
			
			@ResponseBody
			@RequestMapping(value = "/pub/escrow/ibs/updateRefillNote", method = RequestMethod.POST)
			public KioskIbsResponseDTO updateRefillNote(@RequestBody Map<String, Object> inquireData) throws Exception {

				// Refill data is passed as a raw map, as in acceptCash, so only the flow checks
				// its shape.
				return ibsKioskTransactionFlow.updateRefillNote(inquireData);

			}
			
			@ResponseBody
			@RequestMapping(value = "/pub/escrow/ibs/refillCloseSession", method = RequestMethod.POST)
			public KioskIbsResponseDTO refillCloseSession(@RequestBody Map<String, Object> depositData) throws Exception {

				return ibsKioskTransactionFlow.refillCloseSession(depositData);

			}
			
			@ResponseBody
			@RequestMapping(value = "/pub/escrow/ibs/scanImage", method = RequestMethod.POST)
			public KioskIbsScanImageResponseDTO fetchScannedImage(@RequestBody KioskScanRequestDto kioskScanRequestDto) throws Exception {

				return ibsKioskTransactionFlow.fetchScannedImage(kioskScanRequestDto);

			}
	        
			 @ResponseBody
			@RequestMapping(value = "/pub/escrow/ibs/emptyRefillStock", method = RequestMethod.POST)
			public KioskCassetteCountDto emptyRefillStock(@RequestBody KioskCashDepositDto kioskCashDepositDto) throws Exception {
			    
				// Unlike the map-based refill calls above, the two stock endpoints bind typed
				// DTOs, so Spring answers with a 400 before the flow runs if a body cannot be
				// converted.
				return ibsKioskTransactionFlow.emptyRefillStock(kioskCashDepositDto);
			}
			  
			 @ResponseBody
				@RequestMapping(value = "/pub/escrow/ibs/updateRefillStock", method = RequestMethod.POST)
				public KioskCassetteCountDto updateRefillStock(@RequestBody KioskStockUpdateDto kioskStockUpdateDto) throws Exception {
				    
					return ibsKioskTransactionFlow.updateRefillStock(kioskStockUpdateDto);
				}
}
