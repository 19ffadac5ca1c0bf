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

	@Autowired
	IbsKioskTransactionFlow ibsKioskTransactionFlow;

	//KIOSK validate payment status
	@ResponseBody
	@RequestMapping(value = "/pub/escrow/ibs/validatePaymentStatus", method = RequestMethod.POST)
	public KioskPaymentStatusDto validatePaymentStatus() throws Exception {

		KioskPaymentStatusDto kioskPaymentStatusDto = ibsKioskTransactionFlow.validatePaymentStatus();

		return kioskPaymentStatusDto;

	}
	
	@ResponseBody
	@RequestMapping(value = "/pub/escrow/ibs/acceptCash", method = RequestMethod.POST)
	public KioskReciept acceptCash(@RequestBody Map<String,Object> params) throws Exception {	

		KioskReciept kioskReciept = ibsKioskTransactionFlow.iBsKioskTransactionFlow(params);
		return kioskReciept;
	}

			@ResponseBody
			@RequestMapping(value = "/pub/escrow/ibs/stopTrnx", method = RequestMethod.POST)
			public KioskReciept stopKioskTransaction(@RequestBody KioskApplicationDetailsDto kioskApplication) throws Exception {
		    
				KioskReciept kioskRecieptDto = ibsKioskTransactionFlow.stopKioskTransaction(kioskApplication);
				return kioskRecieptDto;
			}
			
			@ResponseBody
			@RequestMapping(value = "/pub/escrow/ibs/pauseTrnx", method = RequestMethod.POST)
			public KioskReciept pauseKioskTransaction(@RequestBody KioskReciept kioskReciept) throws Exception {

				KioskReciept kioskRecieptDto = ibsKioskTransactionFlow.pauseTransaction(kioskReciept);
				return kioskRecieptDto;
			}
			
			@ResponseBody
			@RequestMapping(value = "/pub/escrow/ibs/resumeTrnx", method = RequestMethod.POST)
			public KioskReciept resumeTransaction(@RequestBody KioskReciept kioskReciept) throws Exception {
			    
				KioskReciept kioskRecieptDto = ibsKioskTransactionFlow.resumeTransaction(kioskReciept);
				return kioskRecieptDto;
			}
			
			@ResponseBody
			@RequestMapping(value = "/pub/escrow/ibs/cancelTrnx", method = RequestMethod.POST)
			public KioskReciept cancelKioskTransaction(@RequestBody KioskReciept kioskReciept) throws Exception {
		    
				KioskReciept kioskRecieptDto = ibsKioskTransactionFlow.cancelKioskTransaction(kioskReciept);
				return kioskRecieptDto	;
			}
			
			@ResponseBody
			@RequestMapping(value = "/pub/escrow/ibs/readSmartCard", method = RequestMethod.POST)
			public SmartCardData readSmartCard() throws Exception {
		    
				SmartCardData smartCardData = ibsKioskTransactionFlow.readSmartCard();
				return smartCardData	;
			}
			
			@ResponseBody
			@RequestMapping(value = "/pub/escrow/ibs/startPrintBlinker", method = RequestMethod.POST)
			public KioskIbsResponseDTO startPrintBlinker() throws Exception {
		    
				KioskIbsResponseDTO kioskIbsResponseDTO = ibsKioskTransactionFlow.startPrintBlinker();
				return kioskIbsResponseDTO	;
			}
			
			@ResponseBody
			@RequestMapping(value = "/pub/escrow/ibs/startMachineBlinker", method = RequestMethod.GET)
			public KioskIbsResponseDTO startMachineBlinker(@RequestParam(required=true) String blinkerType) throws Exception {
		    
				KioskIbsResponseDTO kioskIbsResponseDTO = ibsKioskTransactionFlow.startMachineBlinker(blinkerType);
				return kioskIbsResponseDTO	;
			}
			
			@ResponseBody
			@RequestMapping(value = "/pub/escrow/ibs/validateCashStatus", method = RequestMethod.POST)
			public KioskCashStatusDto validateCashStatus() throws Exception {

				KioskCashStatusDto kioskCashStatusDto = ibsKioskTransactionFlow.validateCashStatus();

				return kioskCashStatusDto;

			}
			
			
			@ResponseBody
			@RequestMapping(value = "/pub/escrow/ibs/updateRefillNote", method = RequestMethod.POST)
			public KioskIbsResponseDTO updateRefillNote(@RequestBody Map<String, Object> inquireData) throws Exception {

				KioskIbsResponseDTO kioskCashStatusDto = ibsKioskTransactionFlow.updateRefillNote(inquireData);

				return kioskCashStatusDto;

			}
			
			@ResponseBody
			@RequestMapping(value = "/pub/escrow/ibs/refillCloseSession", method = RequestMethod.POST)
			public KioskIbsResponseDTO refillCloseSession(@RequestBody Map<String, Object> depositData) throws Exception {

				KioskIbsResponseDTO kioskCashStatusDto = ibsKioskTransactionFlow.refillCloseSession(depositData);

				return kioskCashStatusDto;

			}
			
			@ResponseBody
			@RequestMapping(value = "/pub/escrow/ibs/scanImage", method = RequestMethod.POST)
			public KioskIbsScanImageResponseDTO fetchScannedImage(@RequestBody KioskScanRequestDto kioskScanRequestDto) throws Exception {

				KioskIbsScanImageResponseDTO kioskIbsScanImageResponseDTO = ibsKioskTransactionFlow.fetchScannedImage(kioskScanRequestDto);

				return kioskIbsScanImageResponseDTO;

			}
	        
			 @ResponseBody
			@RequestMapping(value = "/pub/escrow/ibs/emptyRefillStock", method = RequestMethod.POST)
			public KioskCassetteCountDto emptyRefillStock(@RequestBody KioskCashDepositDto kioskCashDepositDto) throws Exception {
			    
				KioskCassetteCountDto kioskCassetteCountDto = ibsKioskTransactionFlow.emptyRefillStock(kioskCashDepositDto);
				return kioskCassetteCountDto;
			}
			  
			 @ResponseBody
				@RequestMapping(value = "/pub/escrow/ibs/updateRefillStock", method = RequestMethod.POST)
				public KioskCassetteCountDto updateRefillStock(@RequestBody KioskStockUpdateDto kioskStockUpdateDto) throws Exception {
				    
					KioskCassetteCountDto kioskCassetteCountDto = ibsKioskTransactionFlow.updateRefillStock(kioskStockUpdateDto);
					return kioskCassetteCountDto;
				}
}
