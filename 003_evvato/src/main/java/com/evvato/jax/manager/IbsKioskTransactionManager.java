/*
 * Drives a self-service kiosk's hardware over SOAP: cash in and out, cassette counts, scanners,
 * camera, signature pad, printer, indicator LEDs, and the refill and close-session steps. Each
 * device method has cashMachineManager render XML for one call type from a KioskCashMachineModel
 * and wrap it in a SOAP envelope. It posts the envelope through connectIBSMachine and parses the
 * reply into a response DTO. When application details are given, the request and the reply are
 * also saved through ibsKioskValidationCalls. The refill, empty and stock-update flows chain these
 * calls in a fixed order: read cassette counts, work out per-denomination note totals from loosely
 * typed nested maps, open a refill login, send the refill or empty request, and, when emptying,
 * close the session. The class keeps no state between calls apart from its injected collaborators.
 */
package com.evvato.jax.manager;

import com.evvato.jax.config.CashFlowConstant;
import com.evvato.jax.config.CashFlowConstant.machineAPiCall;
import com.evvato.jax.device.CardData;
import com.evvato.jax.ibsResponse.KioskIbsBarCodeReaderDTO;
import com.evvato.jax.ibsResponse.KioskIbsCapturePictureDTO;
import com.evvato.jax.ibsResponse.KioskIbsCaptureSignatureDTO;
import com.evvato.jax.ibsResponse.KioskIbsCassetteCountDTO;
import com.evvato.jax.ibsResponse.KioskIbsCassetteCurrencyDTO;
import com.evvato.jax.ibsResponse.KioskIbsProcessCashInDTO;
import com.evvato.jax.ibsResponse.KioskIbsProcessCashOutDTO;
import com.evvato.jax.ibsResponse.KioskIbsResponseDTO;
import com.evvato.jax.ibsResponse.KioskIbsScanImageResponseDTO;
import com.evvato.jax.ibsResponse.KioskIbsScanReadIDcardDTO;
import com.evvato.jax.ibsResponse.KioskIbsScanReadPassportDTO;
import com.evvato.jax.ibsResponse.KioskIbsStatusDTO;
import com.evvato.jax.kiosk.IBSkioskBlinkerInputType;
import com.evvato.jax.kiosk.IBSkioskMachineCallType;
import com.evvato.jax.kiosk.KioskApplicationDetailsDto;
import com.evvato.jax.kiosk.KioskCashDepositDto;
import com.evvato.jax.kiosk.KioskCashMachineModel;
import com.evvato.jax.kiosk.KioskCassetteCountDto;
import com.evvato.jax.kiosk.KioskNotesDetailsDto;
import com.evvato.jax.kiosk.KioskScanRequestDto;
import com.evvato.jax.kiosk.KioskScannerInputType;
import com.evvato.jax.kiosk.KioskStockTransferDto;
import com.evvato.jax.kiosk.KioskStockUpdateDto;
import com.evvato.utils.ArgUtil;
import com.evvato.utils.JsonUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

/**
 * A Spring component whose scoped proxy is class-based (CGLIB). No scope name is given, so
 * Spring's default scope applies. Apart from the injected collaborators it keeps no per-call
 * state, and every model and map a method works on is created inside that call.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class IbsKioskTransactionManager {
	/**
	 * Most methods log the parsed DTOs as JSON at info level; scanAndReadPassport does not log its
	 * parsed result.
	 */
	private static final Logger logger = Logger.getLogger(IbsKioskTransactionManager.class);

	/**
	 * Passed unchanged as the third argument of every machineConnection call in this class. The
	 * operation itself is named separately, by the soapActionCall value each method chooses.
	 */
	private static final String soapaction = "http://tempuri.org/IIBSHardwareService1/";

	/**
	 * Does the first two steps of every device call: machineCalls renders call-type XML from the
	 * model, and createSoapRequest wraps it. A blank result from either step makes the calling
	 * method skip the send.
	 */
	@Autowired
	IbsCashMachineManager cashMachineManager;
	
	/**
	 * Posts the SOAP envelope and parses the raw reply, with one read* method per response DTO
	 * type.
	 */
	@Autowired
	IbsConnectIBSMachine connectIBSMachine;
	
	/**
	 * Saves the request and reply text with a stage label. Methods call it only when the caller
	 * passes a non-null KioskApplicationDetailsDto, and every internal helper in this class passes
	 * null.
	 */
	@Autowired
	IbsKioskValidationCalls ibsKioskValidationCalls;

	
	/**
	 * @return Machine status
	 */
	public KioskIbsStatusDTO machineStatus(KioskApplicationDetailsDto kioskApplicationDetailsDto,KioskCashMachineModel cashMachineModel) {
		// Unlike the other device calls, this one starts from an empty DTO rather than null. A
		// caller therefore gets a non-null object back even when no request could be built.
		KioskIbsStatusDTO status = new KioskIbsStatusDTO();
		String statusRequest = IBSkioskMachineCallType.STATUS_REQUEST.name();
		// Renders the STATUS_REQUEST XML from the model. A blank result means there is nothing to
		// send, and the empty default is returned.
		String xmlReading = cashMachineManager.machineCalls(cashMachineModel, statusRequest);
		if(StringUtils.isNotBlank(xmlReading)) {
			// Wraps the XML in a SOAP envelope under the call-type name. A blank envelope skips
			// the send in the same way.
			String request = cashMachineManager.createSoapRequest(statusRequest, xmlReading);
			if(StringUtils.isNotBlank(request)) {
				// The request is saved with label "1" before it is sent, so it is on record even
				// if the connection returns nothing.
				if(kioskApplicationDetailsDto != null) 
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, request, statusRequest, "1", null);
				// The call-type name chose the XML template above, while this action name selects
				// the remote operation. Here the status request goes out as KioskLogOnStatus.
				String soapActionCall = machineAPiCall.KioskLogOnStatus.name();
				// The reply may be null. It is still handed to the reader below, and what the
				// reader makes of null is decided inside connectIBSMachine.
				Object response = connectIBSMachine.machineConnection(soapActionCall,request, soapaction );
				if(response != null && kioskApplicationDetailsDto != null) {
					// The reply object is serialised to JSON before saving, and only when it is
					// non-null and details exist. Label "2" pairs it with the request saved under
					// "1".
					String xmlResponse = JsonUtil.toJson(response);
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, xmlResponse, soapActionCall, "2", null);
				}
				// The parsed status replaces the empty default, so the method's result is whatever
				// the reader returns for this reply.
				status = connectIBSMachine.readKioskStatusResponse(response);
				logger.info("machineStatus : KioskIbsStatusDTO : "+JsonUtil.toJson(status));
			}
		}
		return status;
	}

	public KioskIbsCassetteCurrencyDTO cassetteCount(KioskApplicationDetailsDto kioskApplicationDetailsDto,KioskCashMachineModel cashMachineModel) {
		// Returns null when no request could be built. The refill flows call this with a
		// LOCALCURRENCY dispenser and no application details, and then test both the DTO and its
		// inner KioskIbsResponseDTO for null.
		KioskIbsCassetteCurrencyDTO cassetteCurrencyDeno = null;
		String cassetteCount = IBSkioskMachineCallType.CASSETTE_COUNT.name();
		String xmlReading = cashMachineManager.machineCalls(cashMachineModel, cassetteCount);
		if(StringUtils.isNotBlank(xmlReading)) {
			String request = cashMachineManager.createSoapRequest(cassetteCount, xmlReading);
			if(StringUtils.isNotBlank(request)) 
			{
				if(kioskApplicationDetailsDto != null) 
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, request, cassetteCount, "3", null);
				
				// The CassetteCount action returns per-cassette data (currency, denomination,
				// hopper, total and remaining counts). pullNoteDetails, emptyNoteDetails and
				// segregateCurrencyDetails all read from it.
				String soapActionCall = machineAPiCall.CassetteCount.name();
				Object response = connectIBSMachine.machineConnection(soapActionCall,request, soapaction );
				if(response != null && kioskApplicationDetailsDto != null) {
					String xmlResponse = JsonUtil.toJson(response);
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, xmlResponse, soapActionCall, "4", null);
				}
				
				// Parses the reply into a currency DTO holding the response code and message plus
				// the cassette list.
				cassetteCurrencyDeno = connectIBSMachine.readKioskCassetteCountResponse(response);
				logger.info("cassetteCount : KioskIbsCassetteCurrencyDTO : "+JsonUtil.toJson(cassetteCurrencyDeno));
			}
		}
		return cassetteCurrencyDeno;
	}
	
	/**
	 * @return Resume cash
	 */
	public KioskIbsProcessCashInDTO resumeCash(KioskApplicationDetailsDto kioskApplicationDetailsDto,KioskCashMachineModel cashMachineModel) {
		// Sends the RESUME_CASH template under the ProcessCashIn action and parses the reply as a
		// cash-in DTO. It returns null when no request is built.
		KioskIbsProcessCashInDTO resumeResponse = null;
		String resumeCash = IBSkioskMachineCallType.RESUME_CASH.name();
		String xmlReading = cashMachineManager.machineCalls(cashMachineModel, resumeCash);
		if(StringUtils.isNotBlank(xmlReading)) {
			String request = cashMachineManager.createSoapRequest(resumeCash, xmlReading);
			if(StringUtils.isNotBlank(request)) 
			{
				if(kioskApplicationDetailsDto != null) 
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, request, resumeCash, "5", null);
				
				String soapActionCall = machineAPiCall.ProcessCashIn.name();
				Object response = connectIBSMachine.machineConnection(soapActionCall,request, soapaction );
				if(response != null && kioskApplicationDetailsDto != null) {
					String xmlResponse = JsonUtil.toJson(response);
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, xmlResponse, soapActionCall, "6", null);
				}
				
				// Read with the same cash-in reader as acceptCash and stopCash, so all three
				// return the same DTO shape.
				resumeResponse = connectIBSMachine.readKioskProcessCashInResponse(response);
				logger.info("resumeCash : KioskIbsResponseDTO : "+JsonUtil.toJson(resumeResponse));
			}
		}
		return resumeResponse;
	}
	
	/**
	 * @return Pause cash
	 */
	public KioskIbsResponseDTO pauseCash(KioskApplicationDetailsDto kioskApplicationDetailsDto,KioskCashMachineModel cashMachineModel) {
		// Sends the PAUSE_CASH template under the ProcessCashIn action. Unlike resume and stop,
		// the reply is read with the generic readKioskResponse, so only a code and message come
		// back.
		KioskIbsResponseDTO pauseResponse = null;
		String pauseCash = IBSkioskMachineCallType.PAUSE_CASH.name();
		String xmlReading = cashMachineManager.machineCalls(cashMachineModel, pauseCash);
		if(StringUtils.isNotBlank(xmlReading)) {
			String request = cashMachineManager.createSoapRequest(pauseCash, xmlReading);
			if(StringUtils.isNotBlank(request)) 
			{
				if(kioskApplicationDetailsDto != null) 
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, request, pauseCash, "7", null);
				
				String soapActionCall = machineAPiCall.ProcessCashIn.name();
				Object response = connectIBSMachine.machineConnection(soapActionCall,request, soapaction );
				if(response != null && kioskApplicationDetailsDto != null) {
					String xmlResponse = JsonUtil.toJson(response);
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, xmlResponse, soapActionCall, "8", null);
				}
				
				pauseResponse = connectIBSMachine.readKioskResponse(response);
				logger.info("pauseCash : KioskIbsResponseDTO : "+JsonUtil.toJson(pauseResponse));
			}
		}
		return pauseResponse;
	}

	/**
	 * @return Accept cash
	 */
	public KioskIbsProcessCashInDTO acceptCash(KioskApplicationDetailsDto kioskApplicationDetailsDto,KioskCashMachineModel cashMachineModel) {
		KioskIbsProcessCashInDTO processCashIn = null;
		// Sends the PROCESS_CASHIN template under the ProcessCashIn action. Both the reply and the
		// parsed result are tested with ArgUtil.isNotEmpty rather than a plain null test.
		String acceptCash = IBSkioskMachineCallType.PROCESS_CASHIN.name();
		String xmlReading = cashMachineManager.machineCalls(cashMachineModel, acceptCash);
		if(StringUtils.isNotBlank(xmlReading)) {
			String request = cashMachineManager.createSoapRequest(acceptCash, xmlReading);
			if(StringUtils.isNotBlank(request)) 
			{
				if(kioskApplicationDetailsDto != null) 
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, request, acceptCash, "9", null);
				
				String soapActionCall = machineAPiCall.ProcessCashIn.name();
				Object response = connectIBSMachine.machineConnection(soapActionCall,request, soapaction );
				if(ArgUtil.isNotEmpty(response) && kioskApplicationDetailsDto != null) {
					String xmlResponse = JsonUtil.toJson(response);
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, xmlResponse, soapActionCall, "10", null);
				}
				
				// The parsed DTO is logged only when ArgUtil.isNotEmpty accepts it, but it is
				// returned either way.
				processCashIn = connectIBSMachine.readKioskProcessCashInResponse(response);
                if(ArgUtil.isNotEmpty(processCashIn))
                    logger.info("acceptCash : KioskIbsProcessCashInDTO : "+JsonUtil.toJson(processCashIn));
			}
		}
		return processCashIn;
	}

	/**
	 * @return STOP cash
	 */
	public KioskIbsProcessCashInDTO stopCash(KioskApplicationDetailsDto kioskApplicationDetailsDto,KioskCashMachineModel cashMachineModel) {
		// Sends the STOP_CASH template under the ProcessCashIn action and parses the reply as a
		// cash-in DTO; labels "11" and "12".
		KioskIbsProcessCashInDTO stopResponse = null;
		String stopCash = IBSkioskMachineCallType.STOP_CASH.name();
		
		String xmlReading = cashMachineManager.machineCalls(cashMachineModel, stopCash);
		if(StringUtils.isNotBlank(xmlReading)) {
			String request = cashMachineManager.createSoapRequest(stopCash, xmlReading);
			if(StringUtils.isNotBlank(request)) 
			{
				if(kioskApplicationDetailsDto != null) 
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, request, stopCash, "11", null);
				
				String soapActionCall = machineAPiCall.ProcessCashIn.name();
				Object response = connectIBSMachine.machineConnection(soapActionCall,request, soapaction );
				if(response != null && kioskApplicationDetailsDto != null) {
					String xmlResponse = JsonUtil.toJson(response);
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, xmlResponse, soapActionCall, "12", null);
				}
				
				stopResponse = connectIBSMachine.readKioskProcessCashInResponse(response);
				logger.info("stopCash : KioskIbsProcessCashInDTO : "+JsonUtil.toJson(stopResponse));
			}
		}
		return stopResponse;
	}

	
	/**
	 * @return Process cash out by amount
	 */
	public KioskIbsProcessCashOutDTO dispenseByAmount(KioskApplicationDetailsDto kioskApplicationDetailsDto,KioskCashMachineModel cashMachineModel) {
		KioskIbsProcessCashOutDTO processCashOutByAmt = null;
		// Sends the DISP_CASH_WITHOUT_DENO template under the ProcessCashOut action. Whatever
		// amount the model holds is rendered into the XML by machineCalls, and this method adds no
		// values of its own.
		String dispenseByAmount = IBSkioskMachineCallType.DISP_CASH_WITHOUT_DENO.name();
		String xmlReading = cashMachineManager.machineCalls(cashMachineModel, dispenseByAmount);
		if(StringUtils.isNotBlank(xmlReading)) {
			String request = cashMachineManager.createSoapRequest(dispenseByAmount, xmlReading);
			if(StringUtils.isNotBlank(request)) 
			{
				if(kioskApplicationDetailsDto != null) 
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, request, dispenseByAmount, "13", null);
				
				String soapActionCall = machineAPiCall.ProcessCashOut.name();
				Object response = connectIBSMachine.machineConnection(soapActionCall,request, soapaction );
				if(response != null && kioskApplicationDetailsDto != null) {
					String xmlResponse = JsonUtil.toJson(response);
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, xmlResponse, soapActionCall, "14", null);
				}
				
				processCashOutByAmt = connectIBSMachine.readKioskProcessCashOutResponse(response);
				logger.info("dispenseByAmount : KioskIbsProcessCashOutDTO : "+JsonUtil.toJson(processCashOutByAmt));
			}
		}
		return processCashOutByAmt;
	}

	/**
	 * @return Process cash out by denomition 
	 */
	public KioskIbsProcessCashOutDTO dispenseByDenomination(KioskApplicationDetailsDto kioskApplicationDetailsDto,KioskCashMachineModel cashMachineModel) {
		KioskIbsProcessCashOutDTO processCashOutByDeno = null;
		// Differs from dispenseByAmount only in the DISP_CASH_WITH_DENO template. The action
		// (ProcessCashOut) and the reader are the same, and the labels are "15" and "16".
		String dispenseByDenomination = IBSkioskMachineCallType.DISP_CASH_WITH_DENO.name();
		String xmlReading = cashMachineManager.machineCalls(cashMachineModel, dispenseByDenomination);
		if(StringUtils.isNotBlank(xmlReading)) {
			String request = cashMachineManager.createSoapRequest(dispenseByDenomination, xmlReading);
			if(StringUtils.isNotBlank(request)) 
			{
				if(kioskApplicationDetailsDto != null)
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, request, dispenseByDenomination, "15", null);
				
				String soapActionCall = machineAPiCall.ProcessCashOut.name();
				Object response = connectIBSMachine.machineConnection(soapActionCall,request, soapaction );
				if(response != null && kioskApplicationDetailsDto != null) {
					String xmlResponse = JsonUtil.toJson(response);
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, xmlResponse, soapActionCall, "16", null);
				}
				
				processCashOutByDeno = connectIBSMachine.readKioskProcessCashOutResponse(response);
				logger.info("dispenseByDenomination : KioskIbsProcessCashOutDTO : "+JsonUtil.toJson(processCashOutByDeno));
			}
		}
		return processCashOutByDeno;
	}

	/**
	 * @return Bar Code Reader
	 */
	public KioskIbsBarCodeReaderDTO barCodeReader(KioskApplicationDetailsDto kioskApplicationDetailsDto,KioskCashMachineModel cashMachineModel) {
		KioskIbsBarCodeReaderDTO barCodeReponse = null;
		// Sends BAR_CODE_READER under the BarCodeReader action and parses the reply into a
		// bar-code DTO; labels "17" and "18".
		String barCode = IBSkioskMachineCallType.BAR_CODE_READER.name();
		String xmlReading = cashMachineManager.machineCalls(cashMachineModel, barCode);
		if(StringUtils.isNotBlank(xmlReading)) {
			String request = cashMachineManager.createSoapRequest(barCode, xmlReading);
			if(StringUtils.isNotBlank(request)) 
			{
				if(kioskApplicationDetailsDto != null)
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, request, barCode, "17", null);
				
				String soapActionCall = machineAPiCall.BarCodeReader.name();
				Object response = connectIBSMachine.machineConnection(soapActionCall,request, soapaction );
				if(response != null && kioskApplicationDetailsDto != null) {
					String xmlResponse = JsonUtil.toJson(response);
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, xmlResponse, soapActionCall, "18", null);
				}
				
				barCodeReponse = connectIBSMachine.readKioskBarCodeResponse(response);
				logger.info("barCodeReader : KioskIbsBarCodeReaderDTO : "+JsonUtil.toJson(barCodeReponse));
			}
		}
		return barCodeReponse;
	}
	
	/**
	 * @return Capture Signature
	 */
	public KioskIbsCaptureSignatureDTO captureSignature(KioskApplicationDetailsDto kioskApplicationDetailsDto,KioskCashMachineModel cashMachineModel) {
		KioskIbsCaptureSignatureDTO captureSignature = null;
		// Sends CAPTURE_SIGNATURE under the CaptureSignature action; labels "19" and "20". The
		// parsed signature DTO is returned, or null when no request is built.
		String signature = IBSkioskMachineCallType.CAPTURE_SIGNATURE.name();
		String xmlReading = cashMachineManager.machineCalls(cashMachineModel, signature);
		if(StringUtils.isNotBlank(xmlReading)) {
			String request = cashMachineManager.createSoapRequest(signature, xmlReading);
			if(StringUtils.isNotBlank(request)) 
			{
				if(kioskApplicationDetailsDto != null)
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, request, signature, "19", null);
				
				String soapActionCall = machineAPiCall.CaptureSignature.name();
				Object response = connectIBSMachine.machineConnection(soapActionCall,request, soapaction );
				if(response != null && kioskApplicationDetailsDto != null) {
					String xmlResponse = JsonUtil.toJson(response);
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, xmlResponse, soapActionCall, "20", null);
				}
				
				captureSignature = connectIBSMachine.readKioskSignatureResponse(response);
				logger.info("captureSignature : KioskIbsCaptureSignatureDTO : "+JsonUtil.toJson(captureSignature));
			}
		}
		return captureSignature;
	}

	/**
	 * @return Capture Picture
	 */
	public KioskIbsCapturePictureDTO clickPhoto(KioskApplicationDetailsDto kioskApplicationDetailsDto,KioskCashMachineModel cashMachineModel) {
		KioskIbsCapturePictureDTO capturePicture = null;
		// Sends CLICK_PHOTO under the ClickPhoto action; labels "21" and "22". The reply is parsed
		// by readKioskPictureResponse.
		String clickPhoto = IBSkioskMachineCallType.CLICK_PHOTO.name();
		String xmlReading = cashMachineManager.machineCalls(cashMachineModel, clickPhoto);
		if(StringUtils.isNotBlank(xmlReading)) {
			String request = cashMachineManager.createSoapRequest(clickPhoto, xmlReading);
			if(StringUtils.isNotBlank(request)) 
			{
				if(kioskApplicationDetailsDto != null)
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, request, clickPhoto, "21", null);
				
				String soapActionCall = machineAPiCall.ClickPhoto.name();
				Object response = connectIBSMachine.machineConnection(soapActionCall,request, soapaction );
				if(response != null && kioskApplicationDetailsDto != null) {
					String xmlResponse = JsonUtil.toJson(response);
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, xmlResponse, soapActionCall, "22", null);
				}
				
				capturePicture = connectIBSMachine.readKioskPictureResponse(response);
				logger.info("clickPhoto : KioskIbsCapturePictureDTO : "+JsonUtil.toJson(capturePicture));
			}
		}
		return capturePicture;
	}

	/**
	 * @return Print Receipt
	 */
	public KioskIbsResponseDTO printReceipt(KioskApplicationDetailsDto kioskApplicationDetailsDto,KioskCashMachineModel cashMachineModel) {
		KioskIbsResponseDTO receiptResponse = null;
		// Sends PRINT_RECEIPT under the PrintReceipt action, and the generic reader yields only a
		// code and message. Labels "23" and "24".
		String printReceipt = IBSkioskMachineCallType.PRINT_RECEIPT.name();
		String xmlReading = cashMachineManager.machineCalls(cashMachineModel, printReceipt);
		if(StringUtils.isNotBlank(xmlReading)) {
			String request = cashMachineManager.createSoapRequest(printReceipt, xmlReading);
			if(StringUtils.isNotBlank(request)) 
			{
				if(kioskApplicationDetailsDto != null)
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, request, printReceipt, "23", null);
				
				String soapActionCall = machineAPiCall.PrintReceipt.name();
				Object response = connectIBSMachine.machineConnection(soapActionCall,request, soapaction );
				if(response != null && kioskApplicationDetailsDto != null) 
				{
					String xmlResponse = JsonUtil.toJson(response);
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, xmlResponse, soapActionCall, "24", null);
				}
				
				receiptResponse = connectIBSMachine.readKioskResponse(response);
				logger.info("printReceipt : KioskIbsResponseDTO : "+JsonUtil.toJson(receiptResponse));
			}
		}
		return receiptResponse;
	}

	/**
	 * @return Scan and Read Id Card
	 */
	public KioskIbsScanReadIDcardDTO scanAndReadIdCard(KioskApplicationDetailsDto kioskApplicationDetailsDto,KioskCashMachineModel cashMachineModel) {
		KioskIbsScanReadIDcardDTO idCardResponse = null;
		// Sends SCAN_READ_IDCARD under the ScanAndReadIDCard action; labels "25" and "26".
		// readSmartCard issues the same call type and action without saving any logs.
		String idCard = IBSkioskMachineCallType.SCAN_READ_IDCARD.name();
		String xmlReading = cashMachineManager.machineCalls(cashMachineModel, idCard);
		if(StringUtils.isNotBlank(xmlReading)) {
			String request = cashMachineManager.createSoapRequest(idCard, xmlReading);
			if(StringUtils.isNotBlank(request)) 
			{
				if(kioskApplicationDetailsDto != null)
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, request, idCard, "25", null);
				
				String soapActionCall = machineAPiCall.ScanAndReadIDCard.name();
				Object response = connectIBSMachine.machineConnection(soapActionCall,request, soapaction );
				if(response != null && kioskApplicationDetailsDto != null) {
					String xmlResponse = JsonUtil.toJson(response);
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, xmlResponse, soapActionCall, "26", null);
				}
				
				idCardResponse = connectIBSMachine.readKioskIdCardResponse(response);
				logger.info("scanAndReadIdCard : KioskIbsScanReadIDcardDTO : "+JsonUtil.toJson(idCardResponse));
			}
		}
		return idCardResponse;
	}

	/**
	 * @return Scan and Read Passport
	 */
	public KioskIbsScanReadPassportDTO scanAndReadPassport(KioskApplicationDetailsDto kioskApplicationDetailsDto,KioskCashMachineModel cashMachineModel) {
		KioskIbsScanReadPassportDTO passportResponse = null;
		// Sends SCAN_READ_PASSPORT under the ScanAndReadPassport action; labels "27" and "28".
		// fetchScannedImage reads the image, ID number, expiry and document fields from the DTO
		// returned here.
		String passport = IBSkioskMachineCallType.SCAN_READ_PASSPORT.name();
		String xmlReading = cashMachineManager.machineCalls(cashMachineModel, passport);
		if(StringUtils.isNotBlank(xmlReading)) {
			String request = cashMachineManager.createSoapRequest(passport, xmlReading);
			if(StringUtils.isNotBlank(request)) 
			{
				if(kioskApplicationDetailsDto != null)
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, request, passport, "27", null);
				
				String soapActionCall = machineAPiCall.ScanAndReadPassport.name();
				Object response = connectIBSMachine.machineConnection(soapActionCall,request, soapaction );
				if(response != null && kioskApplicationDetailsDto != null) {
					String xmlResponse = JsonUtil.toJson(response);
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, xmlResponse, soapActionCall, "28", null);
				}
				
				// Unlike its sibling methods, this one does not log the parsed DTO.
				passportResponse = connectIBSMachine.readKioskPassportResponse(response);
			}
		}
		return passportResponse;
	}
	
	/********************SMART CARD READ******************/
	public  CardData readSmartCard(){
			// Reads an identity card with a fixed model (timeout "15", reference "001") and no
			// application details, so no logs are saved. It returns null if no request is built or
			// the reply parses to null. An OK reply gives a filled CardData; any other reply gives
			// a CardData that carries only a message.
			KioskIbsScanReadIDcardDTO idCardResponse = null;
		    CardData cardData = null;
			KioskCashMachineModel cashMachineModel = new KioskCashMachineModel();
			// The timeout and reference are plain strings that machineCalls renders into the XML.
			cashMachineModel.setTimeOut("15");
			cashMachineModel.setReferenceId("001");
			String idCard = IBSkioskMachineCallType.SCAN_READ_IDCARD.name();
			
			String xmlReading = cashMachineManager.machineCalls(cashMachineModel, idCard);
			if(StringUtils.isNotBlank(xmlReading)) {
				String request = cashMachineManager.createSoapRequest(idCard, xmlReading);
				if(StringUtils.isNotBlank(request)) 
				{
					String soapActionCall = machineAPiCall.ScanAndReadIDCard.name();
					
					Object response = connectIBSMachine.machineConnection(soapActionCall,request, soapaction );
					
					idCardResponse = connectIBSMachine.readKioskIdCardResponse(response);
				  if(idCardResponse != null){
					logger.info("scanAndReadIdCard : KioskIbsScanReadIDcardDTO : "+JsonUtil.toJson(idCardResponse));
					// Success means a non-null response code equal to the OK status code, compared
					// case-insensitively.
					if(idCardResponse.getResponseCode() != null && idCardResponse.getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode()))
					{
							cardData = new CardData();
					        	// Fields with no counterpart in the card reply are set to null
					        	// explicitly.
					        	cardData.setTitle(null);
					        	cardData.setLocalName1(null);
					        	cardData.setLocalName2(null);
					        	cardData.setLocalName3(null);
					        	cardData.setLocalName4(null);
					        	cardData.setName1(null);
					        	cardData.setName2(null);
					        	cardData.setName3(null);
					        	cardData.setName4(null);
					        	cardData.setTeleNo2(null);
					        	cardData.setAddressUKey(null);
					        	cardData.setInfo(null);
					        	// Identity, name, nationality and gender are copied in both their
					        	// English and local-language forms.
					        	cardData.setPassport(idCardResponse.getPassport());
					        	cardData.setIdentity(idCardResponse.getCivilID());
					        	cardData.setLocalFullName(idCardResponse.getArabicFullName());
					        	cardData.setLocalNationality(idCardResponse.getArabicNationality());
					        	cardData.setLocalGender(idCardResponse.getArabicGender());
					        	cardData.setFullName(idCardResponse.getEnglishFullName());
					        	cardData.setGender(idCardResponse.getEnglishGender());
					        	cardData.setNationality(idCardResponse.getEnglishNationality());
					        	cardData.setDocumentNo(idCardResponse.getDocumentNumber());
					        	cardData.setSerialNo(idCardResponse.getCardSerialNumber());
					        	// Address
					        	cardData.setMoiReferenceIndicator(idCardResponse.getMoiReferenceIndic());
					        	cardData.setMoiReference(idCardResponse.getMoiReference());
					        	cardData.setDistrict(idCardResponse.getDistrict());
					        	cardData.setBlock(idCardResponse.getBlockNumber());
					        	cardData.setStreet(idCardResponse.getStreetName());
					        	cardData.setBuildNo(idCardResponse.getBuildingPlotNumber());
					        	cardData.setUnitType(idCardResponse.getUnitType());
					        	cardData.setUnitNo(idCardResponse.getUnitNumber());
					        	cardData.setFloor(idCardResponse.getFloorNumber());
					        	cardData.setBloodType(idCardResponse.getBloodType());
					        	cardData.setGuardianId(idCardResponse.getGuardianCivilId());
					        	// Contact Details
					        	cardData.setTeleNo1(idCardResponse.getTelephoneNo1());
					        	cardData.setEmail(idCardResponse.getEmailAddress());
					        	cardData.setField1(idCardResponse.getAdditionalField1());
					        	cardData.setField2(idCardResponse.getAdditionalField2());
					        	// Marked genuine whenever the reply code is OK; the code checks
					        	// nothing else.
					        	cardData.setGenuine(Boolean.TRUE);
					        	String birthDate = null;
					        	if(idCardResponse.getBirthDate() != null){
					        		birthDate = idCardResponse.getBirthDate();
					        		// Expects a compact date at least six characters long. It
					        		// inserts slashes after the fourth and sixth characters, so
					        		// YYYYMMDD becomes YYYY/MM/DD.
					        		birthDate = birthDate.substring(0,4)+"/"+birthDate.substring(4,6)+"/"+birthDate.substring(6);
						        	cardData.setDob(birthDate);
					        	}
					        	
					        	String issueDate = null;
					        	if(idCardResponse.getCardIssueDate() != null){
					        		issueDate = idCardResponse.getCardIssueDate();
					        		// The issue date is reformatted the same way as the birth
					        		// date.
					        		issueDate = issueDate.substring(0,4)+"/"+issueDate.substring(4,6)+"/"+issueDate.substring(6);
						        	cardData.setIssueDate(issueDate);
					        	}
					        	
					        	String expiryDate = null;
					        	if(idCardResponse.getCardExpiryDate() != null){
					        		expiryDate = idCardResponse.getCardExpiryDate();
					        		expiryDate = expiryDate.substring(0,4)+"/"+expiryDate.substring(4,6)+"/"+expiryDate.substring(6);
						        	cardData.setExpiryDate(expiryDate);
					        	
						        	
						        	//Check Expiry Date before today date
						        	SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
						        	expiryDate = idCardResponse.getCardExpiryDate();
					        		expiryDate = expiryDate.substring(0,4)+"-"+expiryDate.substring(4,6)+"-"+expiryDate.substring(6);
					        		Date d1 = null;
					        		Date d2 = null;
					        		try {
					        			d1 = sdformat.parse(expiryDate);
					        			// Today's date is formatted and parsed again, which drops
					        			// the time of day, so the comparison is between calendar
					        			// days.
					        			d2 = sdformat.parse(sdformat.format(new Date()));
					        			// An expiry on today's date gives compareTo 0, so the card
					        			// is valid and not expired. Only a strictly earlier expiry
					        			// marks it expired.
					        			if(d1.compareTo(d2) >= 0){
					        				cardData.setValid(Boolean.TRUE);
					        				cardData.setExpired(Boolean.FALSE);
					        			}
					        			else{
					        				cardData.setValid(Boolean.FALSE);
					        				cardData.setExpired(Boolean.TRUE);
					        			} 
									} catch (ParseException e) {
										// On a parse failure the valid and expired flags stay
										// unset, even though the slash-formatted expiry string has
										// already been stored.
										e.printStackTrace();
									}
					        	}
					        
					      }
					else
					{
						// A non-OK reply gives a CardData with a null identity and the device
						// message, or a fixed fallback text when the message is null.
						cardData = new CardData();
						cardData.setIdentity(null);
						cardData.setInfo((idCardResponse.getResponseMessage() != null) ? idCardResponse.getResponseMessage() : "Smart card unable to read");	
					}
					
				  }
				}
			}
		
		return cardData;
	}
	
	
	/**
	 * @return IPOS Blinker
	 */
	public KioskIbsResponseDTO iposBlinker(KioskApplicationDetailsDto kioskApplicationDetailsDto,KioskCashMachineModel cashMachineModel) {
		// Sends IPOS_BLINKER under the POSMachineLED action; labels "31" and "32". All three
		// blinker methods share this action and differ only in the template.
		KioskIbsResponseDTO blinkerResponse = null;
		String iposBlinker = IBSkioskMachineCallType.IPOS_BLINKER.name();
		String xmlReading = cashMachineManager.machineCalls(cashMachineModel, iposBlinker);
		if(StringUtils.isNotBlank(xmlReading)) {
			String request = cashMachineManager.createSoapRequest(iposBlinker, xmlReading);
			if(StringUtils.isNotBlank(request)) 
			{
				if(kioskApplicationDetailsDto != null)
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, request, iposBlinker, "31", null);
				
				String soapActionCall = machineAPiCall.POSMachineLED.name();
				Object response = connectIBSMachine.machineConnection(soapActionCall,request, soapaction );
				if(response != null && kioskApplicationDetailsDto != null) {
					String xmlResponse = JsonUtil.toJson(response);
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, xmlResponse, soapActionCall, "32", null);
				}
				
				blinkerResponse = connectIBSMachine.readKioskResponse(response);
				logger.info("iposBlinker : KioskIbsResponseDTO : "+JsonUtil.toJson(blinkerResponse));
			}
		}
		return blinkerResponse;
	}
	
	
	
	public KioskIbsResponseDTO startPrintBlinker() {
		// Fixed model for the print LED: blinkerStatus "1", timeout "10", reference "002". These
		// are the same values the PRINT_BLINKER branch of startMachineBlinker uses.
		KioskIbsResponseDTO kioskIbsResponseDTO = null;
		KioskCashMachineModel cashMachineModel = new KioskCashMachineModel();
		cashMachineModel.setBlinkerStatus("1");
		cashMachineModel.setTimeOut("10");
		cashMachineModel.setReferenceId("002");
		kioskIbsResponseDTO = printBlinker(null, cashMachineModel);
		return kioskIbsResponseDTO;
	}
	
	/**
	 * @return Print Blinker
	 */
	public KioskIbsResponseDTO printBlinker(KioskApplicationDetailsDto kioskApplicationDetailsDto,KioskCashMachineModel cashMachineModel) {
		// Sends PRINT_BLINKER under the POSMachineLED action; labels "33" and "34". The generic
		// reader returns only a code and message.
		KioskIbsResponseDTO blinkerResponse = null;
		String printBlinker = IBSkioskMachineCallType.PRINT_BLINKER.name();
		String xmlReading = cashMachineManager.machineCalls(cashMachineModel, printBlinker);
		if(StringUtils.isNotBlank(xmlReading)) {
			String request = cashMachineManager.createSoapRequest(printBlinker, xmlReading);
			if(StringUtils.isNotBlank(request)) 
			{
				if(kioskApplicationDetailsDto != null)
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, request, printBlinker, "33", null);
				
				String soapActionCall = machineAPiCall.POSMachineLED.name();
				Object response = connectIBSMachine.machineConnection(soapActionCall,request, soapaction );
				if(response != null && kioskApplicationDetailsDto != null) {
					String xmlResponse = JsonUtil.toJson(response);
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, xmlResponse, soapActionCall, "34", null);
				}
				
				blinkerResponse = connectIBSMachine.readKioskResponse(response);
				logger.info("printBlinker : KioskIbsResponseDTO : "+JsonUtil.toJson(blinkerResponse));
			}
		}
		return blinkerResponse;
	}
	
	public KioskIbsResponseDTO startMachineBlinker(String blinkerType) {
		// Picks a blinker by comparing blinkerType case-insensitively with the enum names. Each
		// branch builds its own model with blinkerStatus "1" and its own timeout and reference.
		KioskIbsResponseDTO kioskIbsResponseDTO = null;
		if(blinkerType != null && blinkerType.equalsIgnoreCase(IBSkioskBlinkerInputType.SMARTCARD_BLINKER.name())){
			KioskCashMachineModel cashMachineModel = new KioskCashMachineModel();
			cashMachineModel.setBlinkerStatus("1");
			// The smart-card branch uses timeout "5", whereas startSmartCardBlinker uses "15" with
			// the same reference "003".
			cashMachineModel.setTimeOut("5");
			cashMachineModel.setReferenceId("003");
			kioskIbsResponseDTO = smartCardBlinker(null, cashMachineModel);
		}
		else if(blinkerType != null && blinkerType.equalsIgnoreCase(IBSkioskBlinkerInputType.PRINT_BLINKER.name())){
			KioskCashMachineModel cashMachineModel = new KioskCashMachineModel();
			cashMachineModel.setBlinkerStatus("1");
			cashMachineModel.setTimeOut("10");
			cashMachineModel.setReferenceId("002");
			kioskIbsResponseDTO = printBlinker(null, cashMachineModel);
		}
		else if(blinkerType != null && blinkerType.equalsIgnoreCase(IBSkioskBlinkerInputType.IPOS_BLINKER.name())){
			KioskCashMachineModel cashMachineModel = new KioskCashMachineModel();
			cashMachineModel.setBlinkerStatus("1");
			// The IPOS branch uses the longest timeout here, "120", with reference "011".
			cashMachineModel.setTimeOut("120");
			cashMachineModel.setReferenceId("011");
			kioskIbsResponseDTO = iposBlinker(null, cashMachineModel);
		}
		// The "98" / "Invalid Input" reply covers a null or unknown blinkerType. It also covers a
		// recognised type whose helper returned null, for example because no request could be
		// built.
		if(kioskIbsResponseDTO == null){
			kioskIbsResponseDTO = new KioskIbsResponseDTO();
			kioskIbsResponseDTO.setResponseCode("98");
			kioskIbsResponseDTO.setResponseMessage("Invalid Input");
		}
		return kioskIbsResponseDTO;
	}
	
	public KioskIbsResponseDTO startSmartCardBlinker() {
		// Fixed model for the smart-card LED: blinkerStatus "1", timeout "15", reference "003",
		// with no logs saved.
		KioskIbsResponseDTO kioskIbsResponseDTO = null;
		KioskCashMachineModel cashMachineModel = new KioskCashMachineModel();
		cashMachineModel.setBlinkerStatus("1");
		cashMachineModel.setTimeOut("15");
		cashMachineModel.setReferenceId("003");
		kioskIbsResponseDTO = smartCardBlinker(null, cashMachineModel);
		return kioskIbsResponseDTO;
	}
	/**
	 * @return SmartCard Blinker
	 */
	public KioskIbsResponseDTO smartCardBlinker(KioskApplicationDetailsDto kioskApplicationDetailsDto,KioskCashMachineModel cashMachineModel) {
		// Sends SMARTCARD_BLINKER under the POSMachineLED action; labels "35" and "36".
		KioskIbsResponseDTO blinkerResponse = null;
		String smartBlinker = IBSkioskMachineCallType.SMARTCARD_BLINKER.name();
		String xmlReading = cashMachineManager.machineCalls(cashMachineModel, smartBlinker);
		if(StringUtils.isNotBlank(xmlReading)) {
			String request = cashMachineManager.createSoapRequest(smartBlinker, xmlReading);
			if(StringUtils.isNotBlank(request)) 
			{
				if(kioskApplicationDetailsDto != null)
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, request, smartBlinker, "35", null);
				
				String soapActionCall = machineAPiCall.POSMachineLED.name();
				Object response = connectIBSMachine.machineConnection(soapActionCall,request, soapaction );
				if(response != null && kioskApplicationDetailsDto != null) {
					String xmlResponse = JsonUtil.toJson(response);
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, xmlResponse, soapActionCall, "36", null);
				}
				
				blinkerResponse = connectIBSMachine.readKioskResponse(response);
				logger.info("smartCardBlinker : KioskIbsResponseDTO : "+JsonUtil.toJson(blinkerResponse));
			}
		}
		return blinkerResponse;
	}
	
	
	public KioskIbsResponseDTO updateRefillNote(Map<String,Object> inquireData){
		
		// This model carries the final refill request (timeout "30", reference "004"). A separate
		// model is used below to read the cassette counts.
		KioskCashMachineModel cashMachineModelReq = new KioskCashMachineModel();
		Map<String,List<KioskNotesDetailsDto>> noteDetails = new HashMap<String,List<KioskNotesDetailsDto>>();
		KioskIbsResponseDTO refillNoteResponse = null;
		KioskIbsCassetteCurrencyDTO kioskIbsCassetteCurrencyDTO = null;
		
		cashMachineModelReq.setTimeOut("30");
		cashMachineModelReq.setReferenceId("004");
		
		//**********CASH HEADER DETAILS**********//
		Map<String, String> cashHeaderDetails = pullCashHeaderDetails(inquireData);
		logger.info("cashHeaderDetails : KioskIbsResponseDTO : "+JsonUtil.toJson(cashHeaderDetails));
		cashMachineModelReq.setCurrencyQuote(cashHeaderDetails.get("localCurrencyQuote"));
		
		//**********STOCK TRANSFER**********//
		Map<String, List<KioskStockTransferDto>> noteDenoDetails = pullDenominationDetails(inquireData);
		logger.info("noteDenoDetails : KioskIbsResponseDTO : "+JsonUtil.toJson(noteDenoDetails));
		
		// With no transfer data the cassettes are not read, the note map stays empty, and the flow
		// ends in the REQUEST_ERROR fallback.
		if(noteDenoDetails != null && noteDenoDetails.size() != 0){
			KioskCashMachineModel cashMachineModel = new KioskCashMachineModel(); 
			// The cassette read targets the LOCALCURRENCY dispenser with reference "005".
			cashMachineModel.setDispenserId(CashFlowConstant.KIOSK_DISPENSER_TYPE.LOCALCURRENCY.getType());
			cashMachineModel.setTimeOut("30");
			cashMachineModel.setReferenceId("005");
			kioskIbsCassetteCurrencyDTO = cassetteCount(null, cashMachineModel);
			if(kioskIbsCassetteCurrencyDTO != null && kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO() != null){
				// Matches cassettes to transfers and adds the transfer amounts to the current
				// counts. Only cassettes whose currency and denomination both match produce
				// entries.
				noteDetails = pullNoteDetails(kioskIbsCassetteCurrencyDTO,noteDenoDetails);
			}
			
		}
		if(noteDetails != null && noteDetails.size() != 0){
			cashMachineModelReq.setNoteDetails(noteDetails);
			logger.info("noteDetails : KioskIbsResponseDTO : "+JsonUtil.toJson(noteDetails));
			// The refill request is sent only after a login reply with a non-blank message whose
			// code equals OK (case-insensitive).
			KioskIbsResponseDTO refillLoginResponse = initiateRefillLogin();
			if(refillLoginResponse != null){
				logger.info("refillLoginResponse : KioskIbsResponseDTO : "+JsonUtil.toJson(refillLoginResponse));
				if(StringUtils.isNotBlank(refillLoginResponse.getResponseCode()) && StringUtils.isNotBlank(refillLoginResponse.getResponseMessage()) && refillLoginResponse.getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode())){
					// The refillNotes reply is returned whatever its code; only a null reply is
					// replaced by the fallback.
					refillNoteResponse = refillNotes(null, cashMachineModelReq);
					if(refillNoteResponse != null){
						logger.info("refillNoteResponse : KioskIbsResponseDTO : "+JsonUtil.toJson(refillNoteResponse));
						if(StringUtils.isNotBlank(refillNoteResponse.getResponseCode()) && StringUtils.isNotBlank(refillNoteResponse.getResponseMessage()) && refillNoteResponse.getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode())){
						}
					}
				}
			}
		}
		// A null result means some step was skipped or returned nothing, and the caller then
		// receives the REQUEST_ERROR code and message.
		if(refillNoteResponse == null){
			refillNoteResponse = new KioskIbsResponseDTO();
			refillNoteResponse.setResponseCode(CashFlowConstant.IBS_KIOSK_STATUS.REQUEST_ERROR.getResponseCode());
			refillNoteResponse.setResponseMessage(CashFlowConstant.IBS_KIOSK_STATUS.REQUEST_ERROR.getResponseMessage());
		}
		return refillNoteResponse;
	}
	
	public Map<String,String> pullCashHeaderDetails(Map<String,Object> inquireData){
		// Looks for localCurrencyQuote in either of two shapes: {inquireInfo: {cashHeaderDetails:
		// {...}}} or {cashHeaderDetails: {...}} at the top level. Keys are matched
		// case-insensitively. The result holds at most that one key, and it is empty when the
		// quote is not found.
		Map<String,String> cashHeaderData = new HashMap<String,String>();
		if(inquireData != null && inquireData.size() != 0){
			for (Entry<String, Object> inqInfo: inquireData.entrySet()) {
				if(inqInfo != null && inqInfo.getValue() != null){
				// Logs each non-null top-level value before inspecting its key.
				logger.info("updateStock : KioskIbsResponseDTO : "+JsonUtil.toJson(inqInfo.getValue()));
				if(inqInfo.getKey() != null && inqInfo.getValue() != null){
					if(inqInfo.getKey().equalsIgnoreCase("inquireInfo")){
						// Unchecked cast: the inquireInfo value must be a Map, or a
						// ClassCastException is thrown.
						Map<String,Object> inquireInfo = (Map<String, Object>) inqInfo.getValue();
						if(inquireInfo != null && inquireInfo.size()!=0){
							for (Entry<String, Object> headerDenomination : inquireInfo.entrySet()) {
								if(headerDenomination.getKey().equalsIgnoreCase("cashHeaderDetails") && headerDenomination.getValue() != null){
									Map<String,Object> headerDetails = (Map<String, Object>) headerDenomination.getValue();
									if(headerDetails != null && headerDetails.size() != 0){
										for (Entry<String, Object> cashHeader : headerDetails.entrySet()) {
											if(cashHeader.getKey() != null && cashHeader.getKey().equalsIgnoreCase("localCurrencyQuote") && cashHeader.getValue() != null){
												// The value is cast to String, so a non-String quote
												// throws. If several header blocks match, later ones
												// overwrite earlier ones, because the break only
												// leaves the innermost loop.
												cashHeaderData.put("localCurrencyQuote", (String)cashHeader.getValue());
												break;
											}
										}
									}
								}
							}
						}
					}
					else if(inqInfo.getKey().equalsIgnoreCase("cashHeaderDetails") && inqInfo.getValue() != null){
						// The top-level shape is read with the same rules as the nested one.
						Map<String,Object> headerDetails = (Map<String, Object>) inqInfo.getValue();
						if(headerDetails != null && headerDetails.size() != 0){
							for (Entry<String, Object> cashHeader : headerDetails.entrySet()) {
								if(cashHeader.getKey() != null && cashHeader.getKey().equalsIgnoreCase("localCurrencyQuote") && cashHeader.getValue() != null){
									cashHeaderData.put("localCurrencyQuote", (String)cashHeader.getValue());
									break;
								}
							}
						}
					}
				}
			 }
			}
		}
		
		
		
		return cashHeaderData;
	}
	
	
	public Map<String,List<KioskStockTransferDto>> pullDenominationDetails(Map<String,Object> inquireData){
		// Reads currencyDenominationDetails, either nested under inquireInfo or at the top level.
		// Each value is a map with quoteName and a denominationStock list, and each list item is a
		// map with denominationAmount and transferStock. Keys are compared case-insensitively.
		// Example: {quoteName: "Q", denominationStock: [{denominationAmount: 20, transferStock:
		// 5}]} becomes Q -> [(20, 5)].
		Map<String,List<KioskStockTransferDto>> noteDenoDetails = new HashMap<String,List<KioskStockTransferDto>>();
		if(inquireData != null && inquireData.size() != 0){
			for (Entry<String, Object> inqInfo: inquireData.entrySet()) {
				if(inqInfo != null && inqInfo.getValue() != null){
				logger.info("updateStock : KioskIbsResponseDTO : "+JsonUtil.toJson(inqInfo.getValue()));
				if(inqInfo.getKey() != null && inqInfo.getValue() != null){
					if(inqInfo.getKey().equalsIgnoreCase("inquireInfo")){
						Map<String,Object> inquireInfo = (Map<String, Object>) inqInfo.getValue();
						if(inquireInfo != null && inquireInfo.size()!=0){
							for (Entry<String, Object> headerDenomination : inquireInfo.entrySet()) {
								if(headerDenomination.getKey().equalsIgnoreCase("currencyDenominationDetails") && headerDenomination.getValue() != null){
									// The BigDecimal key type is never checked or read; because of
									// generic erasure the loop works with any key type.
									Map<BigDecimal,Object> denoDetails = (Map<BigDecimal, Object>) headerDenomination.getValue();
									if(denoDetails != null && denoDetails.size() != 0){
										for (Entry<BigDecimal, Object> currencyDenomination : denoDetails.entrySet()) {
											String currencyQuote = null;
											// Each currency entry gets a fresh list, so stock rows
											// never cross between quotes.
											List<KioskStockTransferDto> lstStockTransfer = new ArrayList<KioskStockTransferDto>(); 
											Map<String,Object> quoteDetails = (Map<String, Object>) currencyDenomination.getValue();
											if(quoteDetails != null && quoteDetails.size() != 0){//Quote Parser
												for (Entry<String, Object> field : quoteDetails.entrySet()) {
													if(field.getKey() != null && field.getKey().equalsIgnoreCase("quoteName") && field.getValue() != null){
														currencyQuote = (String) field.getValue();
													}
													else if(field.getKey() != null && field.getKey().equalsIgnoreCase("denominationStock") && field.getValue() != null){
														List<Object> stockDetails = (List<Object>)field.getValue();
														for (Object object : stockDetails) {
															BigDecimal denomination = null;
															BigDecimal transferStock = null;
															Map<String,Object> transferDetails = (Map<String, Object>) object;
															if(transferDetails != null && transferDetails.size() != 0){
																for (Entry<String, Object> tranStock : transferDetails.entrySet()) {
																	if(tranStock.getKey().equalsIgnoreCase("denominationAmount") && tranStock.getValue() != null){
																		// asBigDecimal accepts only BigDecimal, Double, Long
																		// and Integer. A String or Float amount gives null
																		// and the item is dropped.
																		denomination = asBigDecimal(tranStock.getValue());
																	}
																	else if(tranStock.getKey().equalsIgnoreCase("transferStock") && tranStock.getValue() != null){
																		transferStock = asBigDecimal(tranStock.getValue());
																	}
																	// Stops reading an item's fields once both numbers
																	// are known, so any extra keys after them are
																	// ignored.
																	if(denomination != null && transferStock != null){
																		break;
																	}
																}
															}
															// Items missing either number are skipped rather
															// than stored with a zero.
															if(denomination != null && transferStock != null){
																KioskStockTransferDto stockTransfer = new KioskStockTransferDto();
																stockTransfer.setDenomination(denomination);
																stockTransfer.setTransferStock(transferStock);
																lstStockTransfer.add(stockTransfer);
															}
														}
													}
													
													// Stops reading a currency's fields once the quote
													// name and a non-empty list are both known. If
													// denominationStock comes first, scanning continues
													// until quoteName is found.
													if(currencyQuote != null && lstStockTransfer != null && lstStockTransfer.size() != 0){
														break;
													}
												}
											}
											// The first currency entry seen for a quote name wins,
											// and later duplicates are ignored. A quote with no
											// usable items is left out.
											if(currencyQuote != null && lstStockTransfer != null && lstStockTransfer.size() != 0 && !noteDenoDetails.containsKey(currencyQuote)){
												noteDenoDetails.put(currencyQuote, lstStockTransfer);
											}
										}
									}
								}
							}
						}
					}
					else if(inqInfo.getKey().equalsIgnoreCase("currencyDenominationDetails") && inqInfo.getValue() != null){
						// The top-level shape goes through the same parsing rules as the nested
						// shape above.
						Map<BigDecimal,Object> denoDetails = (Map<BigDecimal, Object>) inqInfo.getValue();
						if(denoDetails != null && denoDetails.size() != 0){
							for (Entry<BigDecimal, Object> currencyDenomination : denoDetails.entrySet()) {
								String currencyQuote = null;
								List<KioskStockTransferDto> lstStockTransfer = new ArrayList<KioskStockTransferDto>(); 
								Map<String,Object> quoteDetails = (Map<String, Object>) currencyDenomination.getValue();
								if(quoteDetails != null && quoteDetails.size() != 0){//Quote Parser
									for (Entry<String, Object> field : quoteDetails.entrySet()) {
										if(field.getKey() != null && field.getKey().equalsIgnoreCase("quoteName") && field.getValue() != null){
											currencyQuote = (String) field.getValue();
										}
										else if(field.getKey() != null && field.getKey().equalsIgnoreCase("denominationStock") && field.getValue() != null){
											List<Object> stockDetails = (List<Object>)field.getValue();
											for (Object object : stockDetails) {
												BigDecimal denomination = null;
												BigDecimal transferStock = null;
												Map<String,Object> transferDetails = (Map<String, Object>) object;
												if(transferDetails != null && transferDetails.size() != 0){
													for (Entry<String, Object> tranStock : transferDetails.entrySet()) {
														if(tranStock.getKey().equalsIgnoreCase("denominationAmount") && tranStock.getValue() != null){
															denomination = asBigDecimal(tranStock.getValue());
														}
														else if(tranStock.getKey().equalsIgnoreCase("transferStock") && tranStock.getValue() != null){
															transferStock = asBigDecimal(tranStock.getValue());
														}
														if(denomination != null && transferStock != null){
															break;
														}
													}
												}
												if(denomination != null && transferStock != null){
													KioskStockTransferDto stockTransfer = new KioskStockTransferDto();
													stockTransfer.setDenomination(denomination);
													stockTransfer.setTransferStock(transferStock);
													lstStockTransfer.add(stockTransfer);
												}
											}
										}
										
										if(currencyQuote != null && lstStockTransfer != null && lstStockTransfer.size() != 0){
											break;
										}
									}
								}
								// The first entry wins per quote here too, so both branches fill
								// the same map consistently.
								if(currencyQuote != null && lstStockTransfer != null && lstStockTransfer.size() != 0 && !noteDenoDetails.containsKey(currencyQuote)){
									noteDenoDetails.put(currencyQuote, lstStockTransfer);
								}
							}
						}
					}
				}
			  }
			}
		}
		
		
		
		return noteDenoDetails;
	}
	
	public Map<String,List<KioskNotesDetailsDto>> pullNoteDetails(KioskIbsCassetteCurrencyDTO kioskIbsCassetteCurrencyDTO,Map<String,List<KioskStockTransferDto>> noteDenoDetails){
		// Callers must pass a DTO with a non-null inner response. Entries are built only when the
		// code and message are non-blank and the code equals OK; otherwise the map is empty.
		Map<String,List<KioskNotesDetailsDto>> noteDetails = new HashMap<String,List<KioskNotesDetailsDto>>();
		if(StringUtils.isNotBlank(kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO().getResponseCode()) && StringUtils.isNotBlank(kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO().getResponseMessage())){
			logger.info("updateStock : kioskIbsCassetteCurrencyDTO : "+JsonUtil.toJson(kioskIbsCassetteCurrencyDTO));
			if(ArgUtil.isEqual(kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO().getResponseCode(), CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode())){
				List<KioskIbsCassetteCountDTO> lstCassetteCount = kioskIbsCassetteCurrencyDTO.getLstKioskCassetteCount();
				if(lstCassetteCount != null && lstCassetteCount.size() != 0){
					for(KioskIbsCassetteCountDTO kioskIbsCassetteCountDTO : lstCassetteCount){
						String quoteName = null;
						List<KioskNotesDetailsDto> lstKioskNotes = new ArrayList<KioskNotesDetailsDto>();
						// A HashMap lookup, so the cassette currency must equal the quote name
						// exactly, including case.
						if(noteDenoDetails.containsKey(kioskIbsCassetteCountDTO.getCurrency())){
							quoteName = kioskIbsCassetteCountDTO.getCurrency();
							List<KioskStockTransferDto> lstKiosk = noteDenoDetails.get(kioskIbsCassetteCountDTO.getCurrency());
							if(lstKiosk != null && lstKiosk.size() != 0){
								for (KioskStockTransferDto kioskStockTransferDto : lstKiosk) {
									// compareTo ignores scale, so a cassette denomination of
									// "20.000" matches a transfer of 20. The cassette denomination
									// must be a numeric string for the BigDecimal constructor.
									if(kioskStockTransferDto.getDenomination().compareTo(new BigDecimal(kioskIbsCassetteCountDTO.getDenomination())) == 0){
										KioskNotesDetailsDto kioskNotesDetailsDto = new KioskNotesDetailsDto();
										kioskNotesDetailsDto.setHopperId(kioskIbsCassetteCountDTO.getHopperId());
										kioskNotesDetailsDto.setCurrency(kioskIbsCassetteCountDTO.getCurrency());
										String denoAmount = kioskIbsCassetteCountDTO.getDenomination();
										if (denoAmount != null) {
								        	if (denoAmount.contains(".")) {
								        		// The denomination is formatted to three decimals,
								        		// the dot is removed and leading zeros are stripped:
								        		// "0.250" gives ".250", then "250"; "5.5" gives
								        		// "5500". The lookahead keeps a final zero, so
								        		// "0.000" becomes "0". A value without a dot, such
								        		// as "20", stays unchanged.
								        		denoAmount = new DecimalFormat("#.000").format(new BigDecimal(denoAmount));
								        		denoAmount = denoAmount.replaceAll("\\.", "").replaceFirst("^0+(?!$)", "");
								        	}
								        	kioskNotesDetailsDto.setNoteValue(denoAmount);
								        }
										String totalNote = kioskIbsCassetteCountDTO.getTotalNoteCount();
										// New total = machine total + transfer. For example "200"
										// + 50 = "250"; a null count counts as zero.
										BigDecimal totalNoteCount = ((totalNote == null) ? BigDecimal.ZERO : new BigDecimal(totalNote)).add(kioskStockTransferDto.getTransferStock());
										kioskNotesDetailsDto.setTotal(totalNoteCount.toString());
										String remianNote = kioskIbsCassetteCountDTO.getRemainingNoteCount();
										// New level = remaining count + transfer. For example
										// "150" + 50 = "200".
										BigDecimal remianNoteCount = ((remianNote == null) ? BigDecimal.ZERO : new BigDecimal(remianNote)).add(kioskStockTransferDto.getTransferStock());
										kioskNotesDetailsDto.setLevel(remianNoteCount.toString());
										lstKioskNotes.add(kioskNotesDetailsDto);
										// Only the first matching transfer is applied to each
										// cassette.
										break;
									}
								}
							}
						}
						// Cassettes with no matching transfer add nothing. Several cassettes of
						// one currency are appended to the same list.
						if(quoteName != null && lstKioskNotes != null && lstKioskNotes.size() != 0){
							if(noteDetails.containsKey(quoteName)){
								noteDetails.get(quoteName).addAll(lstKioskNotes);
							}
							else
								noteDetails.put(quoteName, lstKioskNotes);
						}
					}
				}
			}
		}
		return noteDetails;
	}
	
	
	//object data types
	public static BigDecimal asBigDecimal(Object object){
		  // Double goes through valueOf, which uses Double's decimal string, so 0.1 becomes 0.1
		  // rather than its binary expansion. Long and Integer are exact. Null and every other
		  // type, including String, Float and BigInteger, give null.
		  if (object instanceof BigDecimal) {  
	            return (BigDecimal)object;  
	        } else if (object instanceof Double) {  
	            return BigDecimal.valueOf(((Double) object).doubleValue());   
	        } else if (object instanceof Long) {  
	            return BigDecimal.valueOf(((Long) object).longValue());   
	        }
		  	else if (object instanceof Integer) {  
			    return new BigDecimal(((Integer) object).intValue());    
			} else {  
	            return null;  
	        }  
	  }
	
	/**********KIOSK CLOSE SESSION**********/
	public KioskIbsResponseDTO refillCloseSession(Map<String,Object> depositData){
		// Empties the cassettes of one currency and closes the session. depositData must carry
		// fromUser (a String) and cashDepositCurrenyDto, a list of maps with currencyQuote. Only
		// the first quote found is used. The close-session reply is returned, or REQUEST_ERROR
		// when any step fails.
		KioskIbsResponseDTO closeSessionResponse = null;
		Map<String,List<KioskNotesDetailsDto>> noteDetails = new HashMap<String,List<KioskNotesDetailsDto>>();
		KioskCashMachineModel cashMachineModelReq = new KioskCashMachineModel();
		String userName = null;
		String currencyQuote = null;
		if(depositData != null && depositData.size() != 0){
			logger.info("cashDeposit : KioskIbsResponseDTO : "+JsonUtil.toJson(depositData));
			for (Entry<String, Object> inputInfo: depositData.entrySet()) {
				if(inputInfo != null && inputInfo.getKey() != null && inputInfo.getValue() != null){ 
					if(inputInfo.getKey().equalsIgnoreCase("fromUser") && inputInfo.getValue() != null){
						userName = (String)inputInfo.getValue();
					}
					else if(inputInfo.getKey().equalsIgnoreCase("cashDepositCurrenyDto") && inputInfo.getValue() != null){
						// Unchecked casts: the value must be a List of Maps.
						List<Object> localCurrencyDetails = (List<Object>)inputInfo.getValue();
						for (Object object : localCurrencyDetails) {
							Map<String,Object> currencyDetails = (Map<String, Object>) object;
							if(currencyDetails != null && currencyDetails.size() != 0){
								for (Entry<String, Object> stock : currencyDetails.entrySet()) {
									if(stock.getKey().equalsIgnoreCase("currencyQuote") && stock.getValue() != null){
										currencyQuote = (String)stock.getValue();
										break;
									}
								}
							}
							// The scan of the currency list stops once both the user and the quote
							// are known.
							if(userName != null & currencyQuote != null){ 
								break;
							}
						}
					}
				}
				if(userName != null & currencyQuote != null){
					break;
				}
			}
			// Both the user name and the currency quote must be found before the machine is
			// contacted.
			if(userName != null & currencyQuote != null){
					KioskCashMachineModel cashMachineModel = new KioskCashMachineModel(); 
					// Reads the counts from the LOCALCURRENCY dispenser with reference "006".
					cashMachineModel.setDispenserId(CashFlowConstant.KIOSK_DISPENSER_TYPE.LOCALCURRENCY.getType());
					cashMachineModel.setTimeOut("30");
					cashMachineModel.setReferenceId("006");
					KioskIbsCassetteCurrencyDTO kioskIbsCassetteCurrencyDTO = cassetteCount(null, cashMachineModel);
					if(kioskIbsCassetteCurrencyDTO != null && kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO() != null){
						// Builds a zero total and zero level for every cassette of the chosen
						// currency.
						noteDetails = emptyNoteDetails(kioskIbsCassetteCurrencyDTO,currencyQuote);
					}
					if(noteDetails != null && noteDetails.size() != 0){
						logger.info("noteDetails : KioskIbsResponseDTO : "+JsonUtil.toJson(noteDetails));
						KioskIbsResponseDTO refillLoginResponse = initiateRefillLogin();
						if(refillLoginResponse != null){
							logger.info("refillLoginResponse : KioskIbsResponseDTO : "+JsonUtil.toJson(refillLoginResponse));
							if(StringUtils.isNotBlank(refillLoginResponse.getResponseCode()) && StringUtils.isNotBlank(refillLoginResponse.getResponseMessage()) && refillLoginResponse.getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode())){
								// The empty request uses reference "007" and carries the quote and
								// the zeroed notes, but no user name; the user name is passed only
								// to the close step.
								cashMachineModelReq.setTimeOut("30");
								cashMachineModelReq.setReferenceId("007");
								cashMachineModelReq.setCurrencyQuote(currencyQuote);
								cashMachineModelReq.setNoteDetails(noteDetails);
								KioskIbsResponseDTO refillEmptyResponse = refillEmpty(null, cashMachineModelReq);
								if(refillEmptyResponse != null){
									logger.info("refillEmptyResponse : KioskIbsResponseDTO : "+JsonUtil.toJson(refillEmptyResponse));
									if(StringUtils.isNotBlank(refillEmptyResponse.getResponseCode()) && StringUtils.isNotBlank(refillEmptyResponse.getResponseMessage()) && refillEmptyResponse.getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode())){
										// The session is closed only after refillEmpty returns OK
										// with a non-blank message.
										closeSessionResponse = initiateCloseSession(userName);
										if(closeSessionResponse != null){
											logger.info("closeSessionResponse : KioskIbsResponseDTO : "+JsonUtil.toJson(closeSessionResponse));
											if(StringUtils.isNotBlank(closeSessionResponse.getResponseCode()) && StringUtils.isNotBlank(closeSessionResponse.getResponseMessage()) && closeSessionResponse.getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode())){
											}
										}
									}
								}
							}
						}
					}
			}
		}
		// Any skipped step or null reply ends in the REQUEST_ERROR code and message.
		if(closeSessionResponse == null){
			closeSessionResponse = new KioskIbsResponseDTO();
			closeSessionResponse.setResponseCode(CashFlowConstant.IBS_KIOSK_STATUS.REQUEST_ERROR.getResponseCode());
			closeSessionResponse.setResponseMessage(CashFlowConstant.IBS_KIOSK_STATUS.REQUEST_ERROR.getResponseMessage());
		}
		return closeSessionResponse;
	}
	
	public Map<String,List<KioskNotesDetailsDto>> emptyNoteDetails(KioskIbsCassetteCurrencyDTO kioskIbsCassetteCurrencyDTO,String currency){
		// Applies the same OK gating as pullNoteDetails. currency must be non-null, since
		// equalsIgnoreCase is called on it, and cassettes are matched case-insensitively. The
		// result has at most one entry, keyed by the cassette's own spelling of the currency.
		Map<String,List<KioskNotesDetailsDto>> noteDetails = new HashMap<String,List<KioskNotesDetailsDto>>();
		if(StringUtils.isNotBlank(kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO().getResponseCode()) && StringUtils.isNotBlank(kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO().getResponseMessage())){
			logger.info("updateStock : kioskIbsCassetteCurrencyDTO : "+JsonUtil.toJson(kioskIbsCassetteCurrencyDTO));
			if(ArgUtil.isEqual(kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO().getResponseCode(), CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode())){
				List<KioskIbsCassetteCountDTO> lstCassetteCount = kioskIbsCassetteCurrencyDTO.getLstKioskCassetteCount();
				if(lstCassetteCount != null && lstCassetteCount.size() != 0){
						String quoteName = null;
						List<KioskNotesDetailsDto> lstKioskNotes = new ArrayList<KioskNotesDetailsDto>();
						for(KioskIbsCassetteCountDTO kioskIbsCassetteCountDTO : lstCassetteCount){
							if(currency.equalsIgnoreCase(kioskIbsCassetteCountDTO.getCurrency())){
									quoteName = kioskIbsCassetteCountDTO.getCurrency();
									KioskNotesDetailsDto kioskNotesDetailsDto = new KioskNotesDetailsDto();
									kioskNotesDetailsDto.setHopperId(kioskIbsCassetteCountDTO.getHopperId());
									kioskNotesDetailsDto.setCurrency(kioskIbsCassetteCountDTO.getCurrency());
									// Total and level are both set to "0" for every matched
									// cassette.
									kioskNotesDetailsDto.setTotal(BigDecimal.ZERO.toString());
									kioskNotesDetailsDto.setLevel(BigDecimal.ZERO.toString());
									String denoAmount = kioskIbsCassetteCountDTO.getDenomination();
									if (denoAmount != null) {
							        	if (denoAmount.contains(".")) {
							        		// Uses the same three-decimal, dot-stripping format as
							        		// pullNoteDetails, so "1.000" becomes "1000".
							        		denoAmount = new DecimalFormat("#.000").format(new BigDecimal(denoAmount));
							        		denoAmount = denoAmount.replaceAll("\\.", "").replaceFirst("^0+(?!$)", "");
							        	}
							        	kioskNotesDetailsDto.setNoteValue(denoAmount);
							        }
									lstKioskNotes.add(kioskNotesDetailsDto);
							}
						}
						if(quoteName != null && lstKioskNotes != null && lstKioskNotes.size() != 0){
							noteDetails.put(quoteName, lstKioskNotes);
						}
				}
			}
		}
		return noteDetails;
	}
	/********************INITIATE REFILL LOGIN*************************************/
	public KioskIbsResponseDTO initiateRefillLogin(){
		// Every refill and empty flow in this class calls this login first. It uses timeout "1"
		// and reference "008", and no logs are saved.
		KioskIbsResponseDTO kioskIbsResponseDTO = null;
		KioskCashMachineModel cashMachineModel = new KioskCashMachineModel();
		cashMachineModel.setTimeOut("1");
		cashMachineModel.setReferenceId("008");
		kioskIbsResponseDTO = refillLogin(null, cashMachineModel);
		return kioskIbsResponseDTO;
	}
	/**
	 * @return REFILL LOGIN
	 */
	public KioskIbsResponseDTO refillLogin(KioskApplicationDetailsDto kioskApplicationDetailsDto,KioskCashMachineModel cashMachineModel) {
		// Sends REFILL_LOGIN under the RefillLogin action; labels "37" and "38". Callers treat
		// only a non-blank OK code with a non-blank message as success.
		KioskIbsResponseDTO refillLoginResponse = null;
		String refillLogin = IBSkioskMachineCallType.REFILL_LOGIN.name();
		String xmlReading = cashMachineManager.machineCalls(cashMachineModel, refillLogin);
		if(StringUtils.isNotBlank(xmlReading)) {
			String request = cashMachineManager.createSoapRequest(refillLogin, xmlReading);
			if(StringUtils.isNotBlank(request)) 
			{
				if(kioskApplicationDetailsDto != null)
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, request, refillLogin, "37", null);
				
				String soapActionCall = machineAPiCall.RefillLogin.name();
				Object response = connectIBSMachine.machineConnection(soapActionCall,request, soapaction );
				if(response != null && kioskApplicationDetailsDto != null) {
					String xmlResponse = JsonUtil.toJson(response);
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, xmlResponse, soapActionCall, "38", null);
				}
				
				refillLoginResponse = connectIBSMachine.readKioskResponse(response);
				logger.info("refillLogin : KioskIbsResponseDTO : "+JsonUtil.toJson(refillLoginResponse));
			}
		}
		return refillLoginResponse;
	}
	
	/**
	 * @return REFILL NOTES
	 */
	public KioskIbsResponseDTO refillNotes(KioskApplicationDetailsDto kioskApplicationDetailsDto,KioskCashMachineModel cashMachineModel) {
		// Sends REFILL_NOTES under the Refill action. The quote and note details come from the
		// model as machineCalls renders them. Labels "41" and "42".
		KioskIbsResponseDTO refillNotesResponse = null;
		String refillNotes = IBSkioskMachineCallType.REFILL_NOTES.name();
		String xmlReading = cashMachineManager.machineCalls(cashMachineModel, refillNotes);
		if(StringUtils.isNotBlank(xmlReading)) {
			String request = cashMachineManager.createSoapRequest(refillNotes, xmlReading);
			if(StringUtils.isNotBlank(request)) 
			{
				if(kioskApplicationDetailsDto != null)
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, request, refillNotes, "41", null);
				
				String soapActionCall = machineAPiCall.Refill.name();
				Object response = connectIBSMachine.machineConnection(soapActionCall,request, soapaction );
				if(response != null && kioskApplicationDetailsDto != null) {
					String xmlResponse = JsonUtil.toJson(response);
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, xmlResponse, soapActionCall, "42", null);
				}
				
				refillNotesResponse = connectIBSMachine.readKioskResponse(response);
				logger.info("refillNotes : KioskIbsResponseDTO : "+JsonUtil.toJson(refillNotesResponse));
			}
		}
		return refillNotesResponse;
	}
	
	/**
	 * @return REFILL EMPTY
	 */
	public KioskIbsResponseDTO refillEmpty(KioskApplicationDetailsDto kioskApplicationDetailsDto,KioskCashMachineModel cashMachineModel) {
		// Sends REFILL_EMPTY under the RefillEmpty action; labels "43" and "44". Both empty flows
		// send it only after a successful refill login.
		KioskIbsResponseDTO refillEmptyResponse = null;
		String refillEmpty = IBSkioskMachineCallType.REFILL_EMPTY.name();
		String xmlReading = cashMachineManager.machineCalls(cashMachineModel, refillEmpty);
		if(StringUtils.isNotBlank(xmlReading)) {
			String request = cashMachineManager.createSoapRequest(refillEmpty, xmlReading);
			if(StringUtils.isNotBlank(request)) 
			{
				if(kioskApplicationDetailsDto != null)
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, request, refillEmpty, "43", null);
				
				String soapActionCall = machineAPiCall.RefillEmpty.name();
				Object response = connectIBSMachine.machineConnection(soapActionCall,request, soapaction );
				if(response != null && kioskApplicationDetailsDto != null) {
					String xmlResponse = JsonUtil.toJson(response);
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, xmlResponse, soapActionCall, "44", null);
				}
				
				refillEmptyResponse = connectIBSMachine.readKioskResponse(response);
				logger.info("refillEmpty : KioskIbsResponseDTO : "+JsonUtil.toJson(refillEmptyResponse));
			}
		}
		return refillEmptyResponse;
	}
	
	
	/********************INITIATE CLOSE SESSION*************************************/
	public KioskIbsResponseDTO initiateCloseSession(String userName){
		// Uses timeout "1" and reference "009", and puts the user name on the model for
		// closeSession.
		KioskIbsResponseDTO kioskIbsResponseDTO = null;
		KioskCashMachineModel cashMachineModel = new KioskCashMachineModel();
		cashMachineModel.setTimeOut("1");
		cashMachineModel.setReferenceId("009");
		cashMachineModel.setUserName(userName);
		kioskIbsResponseDTO = closeSession(null, cashMachineModel);
		return kioskIbsResponseDTO;
	}
	
	/**
	 * @return CLOSE SESSION
	 */
	public KioskIbsResponseDTO closeSession(KioskApplicationDetailsDto kioskApplicationDetailsDto,KioskCashMachineModel cashMachineModel) {
		// Sends CLOSE_SESSION under the CloseSession action; labels "39" and "40". It returns the
		// generic reply or null.
		KioskIbsResponseDTO closeSessionResponse = null;
		String closeSession = IBSkioskMachineCallType.CLOSE_SESSION.name();
		String xmlReading = cashMachineManager.machineCalls(cashMachineModel, closeSession);
		if(StringUtils.isNotBlank(xmlReading)) {
			String request = cashMachineManager.createSoapRequest(closeSession, xmlReading);
			if(StringUtils.isNotBlank(request)) 
			{
				if(kioskApplicationDetailsDto != null)
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, request, closeSession, "39", null);
				
				String soapActionCall = machineAPiCall.CloseSession.name();
				Object response = connectIBSMachine.machineConnection(soapActionCall,request, soapaction );
				if(response != null && kioskApplicationDetailsDto != null) {
					String xmlResponse = JsonUtil.toJson(response);
					ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, xmlResponse, soapActionCall, "40", null);
				}
				
				closeSessionResponse = connectIBSMachine.readKioskResponse(response);
				logger.info("closeSession : KioskIbsResponseDTO : "+JsonUtil.toJson(closeSessionResponse));
			}
		}
		return closeSessionResponse;
	}
	
	
	
	/*******************************************SPOT CHECK KIOSK********************************************************************************************************************************/
	
	public KioskIbsScanImageResponseDTO fetchScannedImage(KioskScanRequestDto kioskScanRequestDto) {
		// Scans through scanAndReadPassport with timeout "1" and reference "010" and no logs. The
		// scanned ID number is checked against the request's identity, and for the back side the
		// expiry is checked too.
		KioskCashMachineModel cashMachineModel = new KioskCashMachineModel();
		cashMachineModel.setTimeOut("1");
		cashMachineModel.setReferenceId("010");
		KioskIbsScanReadPassportDTO kioskIbsScanReadPassportDTO = scanAndReadPassport(null, cashMachineModel);
		KioskIbsScanImageResponseDTO kioskIbsScanImageResponseDTO = new KioskIbsScanImageResponseDTO();
		// Starts as not valid. It is returned unchanged, with no image, when the scan yields no
		// IMAGE_White or the input type is null or neither FRONT nor BACK.
		kioskIbsScanImageResponseDTO.setValid(Boolean.FALSE);
		if(kioskIbsScanReadPassportDTO != null && kioskIbsScanReadPassportDTO.getIMAGE_White() != null){
			KioskScannerInputType kioskScannerInputType = kioskScanRequestDto.getKioskScannerInputType();
			// The enum is compared by name, case-insensitively.
			if(kioskScannerInputType != null && (kioskScannerInputType.name().equalsIgnoreCase(KioskScannerInputType.FRONT.name()))){
				// For FRONT, valid is FALSE when the identity equals the scanned ID number
				// (case-insensitive) and TRUE otherwise, including when the identity is null. The
				// image is returned in both cases, and no expiry fields are set.
				if(kioskScanRequestDto.getIdentityInt() != null && (kioskScanRequestDto.getIdentityInt().equalsIgnoreCase(kioskIbsScanReadPassportDTO.getIDNumber()))){
					kioskIbsScanImageResponseDTO.setValid(Boolean.FALSE);
					kioskIbsScanImageResponseDTO.setScannedImage(kioskIbsScanReadPassportDTO.getIMAGE_White());
				}
				else{
					kioskIbsScanImageResponseDTO.setValid(Boolean.TRUE);
					kioskIbsScanImageResponseDTO.setScannedImage(kioskIbsScanReadPassportDTO.getIMAGE_White());
				}
			}
			else if(kioskScannerInputType != null && (kioskScannerInputType.name().equalsIgnoreCase(KioskScannerInputType.BACK.name()))){
				// The back side is accepted only when the identity matches the scanned ID number.
				if(kioskScanRequestDto.getIdentityInt() != null && (kioskScanRequestDto.getIdentityInt().equalsIgnoreCase(kioskIbsScanReadPassportDTO.getIDNumber()))){
					if(kioskIbsScanReadPassportDTO.getExpirationDates() != null){
					try {
						  // The expiry arrives as dd-MM-yy. SimpleDateFormat places a two-digit
						  // year within 80 years before and 20 years after the present.
						  Date scannedExpiryDate = new SimpleDateFormat("dd-MM-yy").parse(kioskIbsScanReadPassportDTO.getExpirationDates());
						  String expiryDate = new SimpleDateFormat("dd-MM-yyyy").format(scannedExpiryDate);
						  String currentDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
						  logger.info("Expiry Date : "+expiryDate+" Current Date : "+currentDate);
						  // Both dates go through a dd-MM-yyyy format and parse, which drops the
						  // time of day, so only calendar days are compared.
						  Date start = new SimpleDateFormat("dd-MM-yyyy").parse(expiryDate);
						  Date end = new SimpleDateFormat("dd-MM-yyyy").parse(currentDate);
						  logger.info("Expiry Date : "+start+" Current Date : "+end);
						  // An expiry on today's date gives compareTo 0, so the document is not
						  // expired.
						  if(start.compareTo(end) >= 0)
						  {
							  kioskIbsScanImageResponseDTO.setExpired(Boolean.FALSE);
						  }else if(start.compareTo(end) < 0)
						  {
							  System.out.println("start is before end");
							  kioskIbsScanImageResponseDTO.setExpired(Boolean.TRUE);
						  }
						  else{
							  kioskIbsScanImageResponseDTO.setExpired(Boolean.TRUE);
						  }
					   } catch (ParseException e) {
						  // Any parse failure or other exception marks the document as expired.
						  kioskIbsScanImageResponseDTO.setExpired(Boolean.TRUE);
					   }catch (Exception e) {
						   kioskIbsScanImageResponseDTO.setExpired(Boolean.TRUE);
						}
					}
					// On a matching back side the document details are copied. expired stays unset
					// when the scan has no expiration date.
					kioskIbsScanImageResponseDTO.setValid(Boolean.TRUE);
					kioskIbsScanImageResponseDTO.setScannedImage(kioskIbsScanReadPassportDTO.getIMAGE_White());
					kioskIbsScanImageResponseDTO.setExpirationDates(kioskIbsScanReadPassportDTO.getExpirationDates());
					kioskIbsScanImageResponseDTO.setDocumentTypeID(kioskIbsScanReadPassportDTO.getDocumentTypeID());
					kioskIbsScanImageResponseDTO.setDocumentNumbers(kioskIbsScanReadPassportDTO.getDocumentNumbers());
					kioskIbsScanImageResponseDTO.setIdNumber(kioskIbsScanReadPassportDTO.getIDNumber());
				}
				else{
					// On a mismatch the scan is marked invalid, but the image is still returned.
					kioskIbsScanImageResponseDTO.setValid(Boolean.FALSE);
					kioskIbsScanImageResponseDTO.setScannedImage(kioskIbsScanReadPassportDTO.getIMAGE_White());
				}
			}
		}
		return kioskIbsScanImageResponseDTO;
	}
	
	public KioskCassetteCountDto emptyRefillStock(KioskCashDepositDto kioskCashDepositDto){
		// Returns null unless the count read, the segregation and the close-session flow all
		// succeed.
		KioskCassetteCountDto kioskCassetteCountDto = null;
		KioskCashMachineModel cashMachineModel = new KioskCashMachineModel(); 
		// The cassettes are read from the LOCALCURRENCY dispenser with reference "012".
		cashMachineModel.setDispenserId(CashFlowConstant.KIOSK_DISPENSER_TYPE.LOCALCURRENCY.getType());
		cashMachineModel.setTimeOut("30");
		cashMachineModel.setReferenceId("012");
		KioskIbsCassetteCurrencyDTO kioskIbsCassetteCurrencyDTO = cassetteCount(null, cashMachineModel);
		if(kioskIbsCassetteCurrencyDTO != null && kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO() != null){
			// With rounding on, each note value keeps a three-decimal form such as "20.000"
			// instead of being dot-stripped.
			Map<String,List<KioskNotesDetailsDto>> mapKioskNotes = segregateCurrencyDetails(kioskIbsCassetteCurrencyDTO,Boolean.TRUE);
			if(mapKioskNotes != null && !mapKioskNotes.isEmpty()) {
			// ibsRefillCloseSession never returns null, because a failure becomes REQUEST_ERROR,
			// so the code check decides the result.
			KioskIbsResponseDTO response = ibsRefillCloseSession(kioskCashDepositDto, mapKioskNotes);
			if(ArgUtil.isNotEmpty(response) && response.getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode())){
				kioskCassetteCountDto = new KioskCassetteCountDto();
				// The result holds the counts read before emptying: the same map that was sent
				// with the empty request.
				kioskCassetteCountDto.setCassetteNoteDetails(mapKioskNotes);
			  }
			}
		}
		return kioskCassetteCountDto;
	}
	
	public Map<String,List<KioskNotesDetailsDto>> segregateCurrencyDetails(KioskIbsCassetteCurrencyDTO kioskIbsCassetteCurrencyDTO,Boolean rounding){
		// Groups the machine's cassettes by currency and copies their counts unchanged. It returns
		// an empty map for a null DTO or inner response, for a blank code or message, and for a
		// non-OK code; only the non-OK case is logged as a warning.
		Map<String,List<KioskNotesDetailsDto>> noteDetails = new HashMap<String,List<KioskNotesDetailsDto>>();
		if(kioskIbsCassetteCurrencyDTO == null || kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO() == null) {
			return noteDetails;
		}
		String responseCode = kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO().getResponseCode();
        String responseMessage = kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO().getResponseMessage();

       if (StringUtils.isNotBlank(responseCode) && StringUtils.isNotBlank(responseMessage)) {
            logger.info("segregateCurrencyDetails: {}"+ JsonUtil.toJson(kioskIbsCassetteCurrencyDTO));

            if (ArgUtil.isEqual(responseCode, CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode())) {
                List<KioskIbsCassetteCountDTO> lstCassetteCount = kioskIbsCassetteCurrencyDTO.getLstKioskCassetteCount();
                if (CollectionUtils.isNotEmpty(lstCassetteCount)) {
                    for (KioskIbsCassetteCountDTO cassette : lstCassetteCount) {
                        String currency = cassette.getCurrency();
                        // Cassettes without a currency are skipped.
                        if (currency == null) {
                            continue;
                        }
                        
                        // computeIfAbsent gives one list per currency, in the order the machine
                        // lists its cassettes.
                        List<KioskNotesDetailsDto> lstKioskNotes = noteDetails.computeIfAbsent(currency, k -> new ArrayList<>());

                        KioskNotesDetailsDto dto = new KioskNotesDetailsDto();
                        dto.setHopperId(cassette.getHopperId());
                        dto.setCurrency(currency);
                        // Total and remaining counts are copied as strings and may be null; the
                        // merge step parses them, treating null as zero.
                        dto.setTotal(cassette.getTotalNoteCount());
                        dto.setLevel(cassette.getRemainingNoteCount());
                        		String denoAmount = null;
                        // rounding is unboxed, so it must not be null. TRUE gives the
                        // formatDenomination form; FALSE keeps the raw string.
                        if(rounding) {
                        	denoAmount = formatDenomination(cassette.getDenomination());
                        }
                        else {
                        	denoAmount = cassette.getDenomination();
                        }
                        dto.setNoteValue(denoAmount);
                        lstKioskNotes.add(dto);
                    }
                }
            } else {
                logger.warn("Failed to get kiosk response: {}"+ responseMessage);
            }
        }
		return noteDetails;
	}
	
	private String formatDenomination(String denoAmount) {
        // Rounds to three decimals, half up, with no exponent form: "5" gives "5.000", "0.25"
        // gives "0.250", "1.2345" gives "1.235" and "1E+2" gives "100.000". A non-numeric string
        // throws NumberFormatException.
        if (denoAmount == null) return null;
        BigDecimal bd = new BigDecimal(denoAmount).setScale(3, RoundingMode.HALF_UP);
        return bd.toPlainString();
    }
	
	public KioskIbsResponseDTO ibsRefillCloseSession(KioskCashDepositDto kioskCashDepositDto,Map<String,List<KioskNotesDetailsDto>> noteDetails){
		// Empties the cassettes and closes the session from a typed DTO rather than a map. The
		// order is refill login, then REFILL_EMPTY, then CLOSE_SESSION, each step gated on the
		// previous one returning OK.
		KioskIbsResponseDTO closeSessionResponse = null;
		KioskCashMachineModel cashMachineModelReq = new KioskCashMachineModel();
		String userName = null;
		String currencyQuote = null;
		if(ArgUtil.isNotEmpty(kioskCashDepositDto)){
			logger.info("cashDeposit : kioskCashDepositDto : "+JsonUtil.toJson(kioskCashDepositDto));
			// The user name and currency quote come straight from the DTO.
			userName = kioskCashDepositDto.getUserName();
			currencyQuote = kioskCashDepositDto.getCurrencyQuote();
			// Requires a non-empty user name and at least one currency of notes. The currency
			// quote is not checked and may be null.
			if(ArgUtil.isNotEmpty(userName) && noteDetails != null && noteDetails.size() != 0){
				logger.info("noteDetails : KioskIbsResponseDTO : "+JsonUtil.toJson(noteDetails));
				KioskIbsResponseDTO refillLoginResponse = initiateRefillLogin();
				if(refillLoginResponse != null){
					logger.info("refillLoginResponse : KioskIbsResponseDTO : "+JsonUtil.toJson(refillLoginResponse));
					if(StringUtils.isNotBlank(refillLoginResponse.getResponseCode()) && StringUtils.isNotBlank(refillLoginResponse.getResponseMessage()) && refillLoginResponse.getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode())){
						cashMachineModelReq.setTimeOut("30");
						// Reference "007" matches refillCloseSession, but here the user name is
						// included in the empty request.
						cashMachineModelReq.setReferenceId("007");
						cashMachineModelReq.setUserName(userName);
						cashMachineModelReq.setCurrencyQuote(currencyQuote);
						cashMachineModelReq.setNoteDetails(noteDetails);
						KioskIbsResponseDTO refillEmptyResponse = refillEmpty(null, cashMachineModelReq);
						if(refillEmptyResponse != null){
							logger.info("refillEmptyResponse : KioskIbsResponseDTO : "+JsonUtil.toJson(refillEmptyResponse));
							if(StringUtils.isNotBlank(refillEmptyResponse.getResponseCode()) && StringUtils.isNotBlank(refillEmptyResponse.getResponseMessage()) && refillEmptyResponse.getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode())){
								// The close-session reply is returned whatever its code; only a
								// null reply becomes the fallback.
								closeSessionResponse = initiateCloseSession(userName);
								if(closeSessionResponse != null){
									logger.info("closeSessionResponse : KioskIbsResponseDTO : "+JsonUtil.toJson(closeSessionResponse));
									if(StringUtils.isNotBlank(closeSessionResponse.getResponseCode()) && StringUtils.isNotBlank(closeSessionResponse.getResponseMessage()) && closeSessionResponse.getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode())){
									}
								}
								else{
									// A null close reply is only logged here; the fallback below
									// supplies the result.
									logger.info("closeSessionResponse : "+"Failed ");
								}
							}
						}
						else{
							// This branch logs a null empty reply. A non-OK empty reply falls
							// through without a log.
							logger.info("refillEmptyResponse : "+"Failed ");
						}
					}
				}
				else{
					// Only a null login reply is logged; a non-OK login falls through silently.
					logger.info("refillLoginResponse : "+"Failed ");
				}
			}
		}
		// Every failure path returns REQUEST_ERROR and logs the reply.
		if(closeSessionResponse == null){
			closeSessionResponse = new KioskIbsResponseDTO();
			closeSessionResponse.setResponseCode(CashFlowConstant.IBS_KIOSK_STATUS.REQUEST_ERROR.getResponseCode());
			closeSessionResponse.setResponseMessage(CashFlowConstant.IBS_KIOSK_STATUS.REQUEST_ERROR.getResponseMessage());
			logger.info("ibsRefillCloseSession : KioskIbsResponseDTO : "+JsonUtil.toJson(closeSessionResponse));
		}
		return closeSessionResponse;
	}
	
	/****************** Stock Update **********************/
	public KioskCassetteCountDto updateRefillStock(KioskStockUpdateDto kioskStockUpdateDto){
		// Adds transferred notes to the machine's stock. It parses the transfer map, reads the
		// cassettes, merges the two, sends a refill, and reads the cassettes again. It returns the
		// post-refill counts, or null if any step fails.
		KioskCassetteCountDto kioskCassetteCountDto = null;
		String userName = null,currencyQuote = null;
		Map<String,List<KioskStockTransferDto>> mapKioskNotes = new HashMap<String,List<KioskStockTransferDto>>();
		if(ArgUtil.isNotEmpty(kioskStockUpdateDto) && ArgUtil.isNotEmpty(kioskStockUpdateDto.getDenominationData())){
			logger.info("stockUpdate : KioskStockUpdateDto : "+JsonUtil.toJson(kioskStockUpdateDto));
			Object denominationData = kioskStockUpdateDto.getDenominationData();
			// denominationData must be a Map; any other non-null type throws a ClassCastException
			// here.
			Map<String,Object> cashHeaderData = (Map<String, Object>) denominationData;
			// The header keys receiverUserName and currencyQuote are looked up with exact case,
			// and both values must be Strings.
			Object headerObj = cashHeaderData.get("cashHeaderDetails");
			if (headerObj instanceof Map) {
			    Map headerMap = (Map) headerObj;
			    userName = (String) headerMap.get("receiverUserName");
			    currencyQuote = (String) headerMap.get("currencyQuote");
			}
			// The argument's declared type is Object, so the Object overload of
			// pullDenominationDetails is chosen at compile time. That overload needs an exact
			// top-level currencyDenominationDetails key and also accepts String amounts.
			mapKioskNotes = pullDenominationDetails(denominationData);
			if(mapKioskNotes != null && !mapKioskNotes.isEmpty()) {
				logger.info("stockUpdate : mapKioskNotes : "+JsonUtil.toJson(mapKioskNotes));
				KioskCashMachineModel cashMachineModel = new KioskCashMachineModel(); 
				cashMachineModel.setDispenserId(CashFlowConstant.KIOSK_DISPENSER_TYPE.LOCALCURRENCY.getType());
				cashMachineModel.setTimeOut("30");
				cashMachineModel.setUserName(userName);
				// Reference "012", with the receiver's user name set on the count request.
				cashMachineModel.setReferenceId("012");
				KioskIbsCassetteCurrencyDTO kioskIbsCassetteCurrencyDTO = cassetteCount(null, cashMachineModel);
				if(kioskIbsCassetteCurrencyDTO != null && kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO() != null){
					// Rounding is off, so note values stay as the machine reports them and the
					// merge can parse them.
					Map<String,List<KioskNotesDetailsDto>> mapIBSKioskNotes = segregateCurrencyDetails(kioskIbsCassetteCurrencyDTO,Boolean.FALSE);
					if(mapIBSKioskNotes != null && mapIBSKioskNotes.size() != 0) {
						logger.info("stockUpdate : mapIBSKioskNotes : "+JsonUtil.toJson(mapIBSKioskNotes));
						// Changes the notes in place so that total and level hold the new stock
						// per denomination. It also adds empty lists to mapKioskNotes for
						// unmatched currencies.
						Map<String,List<KioskNotesDetailsDto>> addNewStock = mergeNotesWithTransferStock(mapIBSKioskNotes,mapKioskNotes);
						// The quote from the header is required; a null or empty quote makes
						// ibsRefillStockUpdate return REQUEST_ERROR.
						KioskIbsResponseDTO response = ibsRefillStockUpdate(currencyQuote,addNewStock);
						if(ArgUtil.isNotEmpty(response) && response.getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode())){
							// The same count model is reused to read the machine state after the
							// refill, and those fresh counts are returned.
							kioskIbsCassetteCurrencyDTO = cassetteCount(null, cashMachineModel);
							logger.info("stockUpdate : KioskIbsResponseDTO : "+JsonUtil.toJson(response));
							if(kioskIbsCassetteCurrencyDTO != null && kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO() != null){
								mapIBSKioskNotes = segregateCurrencyDetails(kioskIbsCassetteCurrencyDTO,Boolean.FALSE);
								if(mapIBSKioskNotes != null && !mapIBSKioskNotes.isEmpty()) {
								 kioskCassetteCountDto = new KioskCassetteCountDto();
								 kioskCassetteCountDto.setCassetteNoteDetails(mapIBSKioskNotes);
								}
							}
						}
						
					}
				  }
				}
		}
		return kioskCassetteCountDto;
	}
	
	public Map<String,List<KioskNotesDetailsDto>> mergeNotesWithTransferStock(Map<String,List<KioskNotesDetailsDto>> mapIBSKioskNotes,Map<String,List<KioskStockTransferDto>> mapKioskNotes) {
	    // If either map is null, the first is returned unchanged. Otherwise both maps are changed
	    // in place and the first is returned.
	    if (mapIBSKioskNotes == null || mapKioskNotes == null) {
	        return mapIBSKioskNotes;
	    }

	    for (Entry<String, List<KioskNotesDetailsDto>> entry : mapIBSKioskNotes.entrySet()) {
	        String currencyQuote = entry.getKey();
	        List<KioskNotesDetailsDto> ibsNotesList = entry.getValue();

	        if (ibsNotesList == null) {
	            continue;
	        }

	        // Currencies the machine reports but the transfer data lacks get an empty list
	        // inserted into the caller's transfer map.
	        List<KioskStockTransferDto> transferList = mapKioskNotes.computeIfAbsent(currencyQuote, k -> new ArrayList<>());
	        // TreeMap compares with compareTo, so 20 and 20.000 share one key. On duplicates the
	        // first DTO is kept, and null denominations are left out.
	        Map<BigDecimal, KioskStockTransferDto> transferMap = transferList.stream()
	        									.filter(dto -> dto.getDenomination() != null)
	                                			.collect(Collectors.toMap(KioskStockTransferDto::getDenomination,dto -> dto,(v1, v2) -> v1, java.util.TreeMap::new));

	        for (KioskNotesDetailsDto note : ibsNotesList) {
	            if (note != null && note.getNoteValue() != null) {

	                // parseBigDecimal turns a value it cannot parse into zero.
	                BigDecimal noteValue = parseBigDecimal(note.getNoteValue());
	                if (noteValue == null) continue;

	                BigDecimal total = parseBigDecimal(note.getTotal());
	                BigDecimal level = parseBigDecimal(note.getLevel());

	                KioskStockTransferDto transferDto = transferMap.get(noteValue);
	                BigDecimal newTransferStock;
	                if (transferDto != null) {
	                    BigDecimal existingStock = transferDto.getTransferStock() != null
	                            ? transferDto.getTransferStock()
	                            : BigDecimal.ZERO;
	                    // If the cassette shows zero or less for both total and level, the
	                    // transfer amount is used as is. Example: total 0, level 0, transfer 30
	                    // gives 30.
	                    if (total.compareTo(BigDecimal.ZERO) <= 0 && level.compareTo(BigDecimal.ZERO) <= 0) {
		                    newTransferStock = existingStock;
	                    } else {
	                    	// Otherwise the new stock is transfer + machine total, written back
	                    	// into the transfer DTO. Example: transfer 50 with total 100 gives
	                    	// 150, and a second cassette of the same denomination with total 40
	                    	// then gives 190.
	                    	newTransferStock = existingStock.add(total);
	                        transferDto.setTransferStock(newTransferStock);
	                    }
	                } else {
	                	// With no transfer for this denomination, the machine total is kept, or
	                	// zero when both counts are zero or less. The new DTO goes into the list
	                	// and the map so later cassettes add onto it.
	                	newTransferStock = (total.compareTo(BigDecimal.ZERO) <= 0) &&  (level.compareTo(BigDecimal.ZERO) <= 0) ? BigDecimal.ZERO : total;
	                    KioskStockTransferDto newTransfer = new KioskStockTransferDto();
	                    newTransfer.setDenomination(noteValue);
	                    newTransfer.setTransferStock(newTransferStock);
	                    transferList.add(newTransfer);
	                    transferMap.put(noteValue, newTransfer);
	                }
	                // Total and level are both set to the same new value, so the machine's
	                // previous remaining count is discarded.
	                note.setTotal(newTransferStock.toPlainString());
	                note.setLevel(newTransferStock.toPlainString());
	            }
	        }
	    }

	    return mapIBSKioskNotes;
	}

	private BigDecimal parseBigDecimal(String value) {
	    // Null, blank or unparseable text all give ZERO, and surrounding whitespace is trimmed
	    // first, so callers never receive null.
	    if (value == null || value.trim().isEmpty()) return BigDecimal.ZERO;
	    try {
	        return new BigDecimal(value.trim());
	    } catch (NumberFormatException e) {
	        return BigDecimal.ZERO;
	    }
	}
	
	public KioskIbsResponseDTO ibsRefillStockUpdate(String currencyQuote,Map<String,List<KioskNotesDetailsDto>> noteDetails) {
		// Sends the refill for an already merged note map. It needs a non-empty currency quote and
		// notes, and a successful refill login. It returns the refill reply, or REQUEST_ERROR.
		KioskIbsResponseDTO refillNoteResponse = null;
		if(ArgUtil.isNotEmpty(currencyQuote)){
		  KioskCashMachineModel cashMachineModelReq = new KioskCashMachineModel();
		  if(noteDetails != null && noteDetails.size() != 0){
			 logger.info("noteDetails : KioskIbsResponseDTO : "+JsonUtil.toJson(noteDetails));
			 KioskIbsResponseDTO refillLoginResponse = initiateRefillLogin();
			 if(refillLoginResponse != null){
				logger.info("refillLoginResponse : KioskIbsResponseDTO : "+JsonUtil.toJson(refillLoginResponse));
				if(StringUtils.isNotBlank(refillLoginResponse.getResponseCode()) && StringUtils.isNotBlank(refillLoginResponse.getResponseMessage()) && refillLoginResponse.getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode())){
					cashMachineModelReq.setTimeOut("30");
					// Reference "004", the same as updateRefillNote's refill request. The request
					// carries the quote and the notes but no user name.
					cashMachineModelReq.setReferenceId("004");
					cashMachineModelReq.setCurrencyQuote(currencyQuote);
					cashMachineModelReq.setNoteDetails(noteDetails);
					// The refillNotes reply is returned as is; only a null reply becomes the
					// fallback.
					refillNoteResponse = refillNotes(null, cashMachineModelReq);
					if(refillNoteResponse != null){
						logger.info("refillNoteResponse : KioskIbsResponseDTO : "+JsonUtil.toJson(refillNoteResponse));
						if(StringUtils.isNotBlank(refillNoteResponse.getResponseCode()) && StringUtils.isNotBlank(refillNoteResponse.getResponseMessage()) && refillNoteResponse.getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode())){
						}
					}
				   }
				  }
				else{
					// Logs only a null login reply; a non-OK login skips the refill silently.
					logger.info("refillLoginResponse : "+"Failed ");
				}
			 }
		   }
			// Covers an empty quote, empty notes, a failed login and a null refill reply alike.
			if(refillNoteResponse == null){
				refillNoteResponse = new KioskIbsResponseDTO();
				refillNoteResponse.setResponseCode(CashFlowConstant.IBS_KIOSK_STATUS.REQUEST_ERROR.getResponseCode());
				refillNoteResponse.setResponseMessage(CashFlowConstant.IBS_KIOSK_STATUS.REQUEST_ERROR.getResponseMessage());
				logger.info("ibsRefillCloseSession : KioskIbsResponseDTO : "+JsonUtil.toJson(refillNoteResponse));
			}
		return refillNoteResponse;
	}
	
	public Map<String,List<KioskStockTransferDto>> pullDenominationDetails(Object denominationData){
	    // Stricter than the Map overload: it reads currencyDenominationDetails by exact key at the
	    // top level only, with no inquireInfo wrapper. A non-Map input or value returns an empty
	    // map.
	    Map<String,List<KioskStockTransferDto>> noteDenoDetails = new HashMap<String,List<KioskStockTransferDto>>();

	    if (!(denominationData instanceof Map)) {
	        return noteDenoDetails;
	    }

	    Map<String,Object> currencyData = (Map<String,Object>) denominationData;
	    Object currencyDetailsObj = currencyData.get("currencyDenominationDetails");
	    if (!(currencyDetailsObj instanceof Map)) {
	        return noteDenoDetails;
	    }

	    Map<String,Object> currencyDetails = (Map<String,Object>) currencyDetailsObj;
	    for (Entry<String, Object> entry : currencyDetails.entrySet()) {
	        // Currency entries whose value is not a Map are skipped.
	        if (!(entry.getValue() instanceof Map)) {
	            continue;
	        }

	        Map<String,Object> currencyInfo = (Map<String,Object>) entry.getValue();
	        // Must be a String. A missing quoteName gives null, and the entry is dropped below.
	        String quoteName = (String) currencyInfo.get("quoteName");

	        Object denomStockObj = currencyInfo.get("denominationStock");
	        if (!(denomStockObj instanceof List)) {
	            continue;
	        }

	        List<Object> stockItems = (List<Object>) denomStockObj;
	        List<KioskStockTransferDto> stockList = new ArrayList<>();

	        for (Object item : stockItems) {
	            // Each stock item must be a non-null Map, or the cast or the lookup throws.
	            Map<String,Object> stock = (Map<String,Object>) item;

	            // toBigDecimal also accepts numeric strings: "20" becomes 20, while "abc" becomes
	            // null and the item is skipped.
	            BigDecimal denomination = toBigDecimal(stock.get("denominationAmount"));
	            BigDecimal transferStock = toBigDecimal(stock.get("transferStock"));

	            if (denomination != null && transferStock != null) {
	                KioskStockTransferDto dto = new KioskStockTransferDto();
	                dto.setDenomination(denomination);
	                dto.setTransferStock(transferStock);
	                stockList.add(dto);
	            }
	        }

	        if (quoteName != null && !stockList.isEmpty()) {
	            // putIfAbsent keeps the first list seen for a quote name, matching the Map
	            // overload.
	            noteDenoDetails.putIfAbsent(quoteName, stockList);
	        }
	    }

	    return noteDenoDetails;
	}

	private BigDecimal toBigDecimal(Object o) {
	    // Integer is widened through long, which is exact. Float is widened to double first, so
	    // 0.1f becomes 0.10000000149011612. Strings are trimmed, blank or invalid strings give
	    // null, and any other type gives null.
	    if (o == null) return null;
	    if (o instanceof BigDecimal) return (BigDecimal) o;
	    if (o instanceof BigInteger) return new BigDecimal((BigInteger) o);
	    if (o instanceof Integer) return BigDecimal.valueOf(((Integer) o).longValue());
	    if (o instanceof Long) return BigDecimal.valueOf(((Long) o));
	    if (o instanceof Double) return BigDecimal.valueOf(((Double) o));
	    if (o instanceof Float) return BigDecimal.valueOf(((Float) o).doubleValue());
	    if (o instanceof String) {
	        String s = ((String) o).trim();
	        if (s.isEmpty()) return null;
	        try {
	            return new BigDecimal(s);
	        } catch (NumberFormatException ex) {
	            return null;
	        }
	    }
	    return null;
	}
}
