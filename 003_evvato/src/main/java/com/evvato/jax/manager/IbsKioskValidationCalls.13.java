package com.evvato.jax.manager;

import com.evvato.jax.AppContextUtil;
import com.evvato.jax.adapter.DeviceConnectorClient;
import com.evvato.jax.api.AmxApiResponse;
import com.evvato.jax.config.CashFlowConstant;
import com.evvato.jax.dao.CashLogDao;
import com.evvato.jax.dict.ResponseCodeESCROW;
import com.evvato.jax.dict.payg.CashTrnxModel;
import com.evvato.jax.dict.payg.KioskReciept;
import com.evvato.jax.entities.CashMachineLogs;
import com.evvato.jax.entities.CashTransactionDTO;
import com.evvato.jax.ibsResponse.KioskIbsCassetteCountDTO;
import com.evvato.jax.ibsResponse.KioskIbsCassetteCurrencyDTO;
import com.evvato.jax.ibsResponse.KioskIbsProcessCashOutDTO;
import com.evvato.jax.ibsResponse.KioskIbsResponseDTO;
import com.evvato.jax.kiosk.KioskApplicationDetailsDto;
import com.evvato.jax.kiosk.KioskCashMachineModel;
import com.evvato.jax.kiosk.KioskDispenserResponse;
import com.evvato.jax.kiosk.service.CashMachineLoggger;
import com.evvato.utils.ArgUtil;
import com.evvato.utils.JsonUtil;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

/**
 * Kiosk validation and cash-flow handling: pausing cash transactions,
 * dispensing foreign currency, saving machine logs, validating cards and
 * building the money description.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class IbsKioskValidationCalls {

	private static final Logger logger = Logger.getLogger(IbsKioskTransactionManager.class);

	@Autowired
	IbsKioskTransactionManager ibsKioskTransactionManager;

	@Autowired
	DeviceConnectorClient adapterServiceClient;

	@Autowired
	CashMachineLoggger cashMachineLoggger;

	@Autowired
	CashLogDao cashLogDao;
	
	public KioskReciept pauseCashTrnx(KioskApplicationDetailsDto kioskApplicationDetailsDto, KioskCashMachineModel cashMachineModel,CashTrnxModel cashTrnxModel) {

		KioskReciept kioskReciept = null;

		KioskIbsResponseDTO kioskIbsResponseDTO = ibsKioskTransactionManager.pauseCash(kioskApplicationDetailsDto, cashMachineModel);

		if (kioskIbsResponseDTO != null) {
			if (StringUtils.isNotBlank(kioskIbsResponseDTO.getResponseCode()) && StringUtils.isNotBlank(kioskIbsResponseDTO.getResponseMessage())) {
				
				if (kioskIbsResponseDTO.getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode())) {
					
					pauseCashInResponse(kioskIbsResponseDTO, cashMachineModel,cashTrnxModel);
					
				} else if (kioskIbsResponseDTO.getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.NOTE_JAMMED.getResponseCode()) || kioskIbsResponseDTO.getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.NOTE_JAMMED_D.getResponseCode())) {
					
					/**
					 * 1.scenario for note jam
					 */
					logger.info("pauseCashTrnx : failure flow : note jammed :");
					pauseCashFailedResponse(cashMachineModel, cashTrnxModel);
					cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());

				} else if (kioskIbsResponseDTO.getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CASH_BOX_FULL.getResponseCode()) || kioskIbsResponseDTO.getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CASH_BOX_FULL_D.getResponseCode())) {
					
					/**
					 * 1.scenario for cash box full
					 */
					logger.info("pauseCashTrnx : failure flow : cassette full :");
					pauseCashFailedResponse(cashMachineModel, cashTrnxModel);
					cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
					
				} else if (kioskIbsResponseDTO.getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CONFIGURATION_ERROR.getResponseCode())) {

					logger.info("pauseCashTrnx : failure flow : configuration error :");
					pauseCashFailedResponse(cashMachineModel, cashTrnxModel);
					cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());
					
				} else if (kioskIbsResponseDTO.getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.AUTHENTICATION_ERROR.getResponseCode())) {

					logger.info("pauseCashTrnx : failure flow : aunthentication error :");
					pauseCashFailedResponse(cashMachineModel, cashTrnxModel);
					cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());
					
				} else {
					
					logger.info("pauseCashTrnx : failure flow : unknown error :");
					pauseCashFailedResponse(cashMachineModel, cashTrnxModel);
					cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());
				}
				
			} else {
				// case when no response code and message is coming
				pauseCashFailedResponse(cashMachineModel, cashTrnxModel);
			}
			
		} else {
			// scenario when no response is coming
			pauseCashFailedResponse(cashMachineModel, cashTrnxModel);
		}

		kioskReciept = new KioskReciept(cashTrnxModel, null, CashFlowConstant.kioskPaymentType.CASH.name());
		return kioskReciept;

	}
	
	public KioskReciept dispenseForeignCurrencyCash(KioskApplicationDetailsDto kioskApplicationDetailsDto, KioskCashMachineModel cashMachineModel,CashTrnxModel cashTrnxModel) {
		
		KioskReciept kioskReciept = null;
		
		Map<String, Object> mapFcMachineResponse = dispenseAmountForFcSaleCurrency(kioskApplicationDetailsDto, cashMachineModel, cashTrnxModel);
		
		if(cashTrnxModel.isStatus()) {
			if(mapFcMachineResponse!=null && mapFcMachineResponse.size()!=0) {
				
				KioskIbsProcessCashOutDTO kioskIbsProcessCashOutDTO = null;
				List<KioskDispenserResponse> lstFcMachineResponse = null;
				
				if (mapFcMachineResponse.containsKey("FC_PROCESS_OUT") && mapFcMachineResponse.get("FC_PROCESS_OUT") != null) {
					kioskIbsProcessCashOutDTO = (KioskIbsProcessCashOutDTO) mapFcMachineResponse.get("FC_PROCESS_OUT");
					logger.info("acceptCashFCsale : kioskIbsProcessCashOutDTO : " + JsonUtil.toJson(kioskIbsProcessCashOutDTO));
				}

				if (mapFcMachineResponse.containsKey("FC_DISPENSER_RESP") && mapFcMachineResponse.get("FC_DISPENSER_RESP") instanceof List
						&& mapFcMachineResponse.get("FC_DISPENSER_RESP") != null) {
					lstFcMachineResponse = (List<KioskDispenserResponse>) mapFcMachineResponse.get("FC_DISPENSER_RESP");
					logger.info("acceptCashFCsale : lstFcMachineResponse : " + JsonUtil.toJson(lstFcMachineResponse));
				}

			}
		}
		kioskReciept = new KioskReciept(cashTrnxModel, null, CashFlowConstant.kioskPaymentType.CASH.name());
		return kioskReciept;
	}
	

	public void saveIbsKioskCashLogs(KioskApplicationDetailsDto kioskApplicationDetailsDto, String xmlData, String key, String seq, KioskReciept kioskReciept) {
		
		try {
			
			String applicationCountryId = kioskApplicationDetailsDto.getApplicationCountryId();
			String companyId = kioskApplicationDetailsDto.getCompanyId();
			String branchCode = kioskApplicationDetailsDto.getBranchCode();
			String mUserName = kioskApplicationDetailsDto.getmUserName();
			String docFy = kioskApplicationDetailsDto.getDocFy();
			String docId = kioskApplicationDetailsDto.getDocId();
			String documentNo = kioskApplicationDetailsDto.getDocNo();
			String customerId = kioskApplicationDetailsDto.getCustomerId();
			String bagRefrence = kioskApplicationDetailsDto.getBagSessionId();
			String product = kioskApplicationDetailsDto.getProduct();
			
			CashMachineLogs armsLog = new CashMachineLogs();
			armsLog.setApplicationCountryId(applicationCountryId);
			armsLog.setCompanyId(companyId);
			armsLog.setBranchcode(branchCode);
			armsLog.setDocumentNo(documentNo);
			armsLog.setCreatedBy(mUserName);
			armsLog.setCustomerId(customerId);
			armsLog.setDocumentId(docId);
			armsLog.setDocumentFinanceYear(docFy);
			armsLog.setPayId(documentNo);
			armsLog.setMsgDesc(key);
			armsLog.setBagReference(bagRefrence);
			armsLog.setMsgSeq(seq);

			if (product != null) {
			if (product.equalsIgnoreCase(CashFlowConstant.kioskProductType.IBS_KIOSK_REMIT.name())) {
				armsLog.setMsgType(CashFlowConstant.kioskProductType.IBS_KIOSK_REMIT.getType());
			} else if (product.equalsIgnoreCase(CashFlowConstant.kioskProductType.REMIT.name())) {
				armsLog.setMsgType(CashFlowConstant.kioskProductType.REMIT.getType());
			} else if (product.equalsIgnoreCase(CashFlowConstant.kioskProductType.IBS_KIOSK_FCSALE.name())) {
				armsLog.setMsgType(CashFlowConstant.kioskProductType.IBS_KIOSK_FCSALE.getType());
			}
			}

			String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS";
			DateFormat df = new SimpleDateFormat(pattern);
			Date today = Calendar.getInstance().getTime();
			String todayAsString = df.format(today);

			armsLog.setCreatedDate(ArgUtil.parseAsString(todayAsString));
			if(ArgUtil.isNotEmpty(xmlData)) {
				armsLog.setXmlData(xmlData);
			}else if(kioskReciept!=null) {
				armsLog.setXmlData(JsonUtil.toJson(kioskReciept));
			}
			
			cashMachineLoggger.save(armsLog);
			
		}catch(Exception e) {
			logger.info("saving failed ibs machine logs : saveIbsKioskCashLogs");
			e.printStackTrace();
		}
	}

	public void saveIbsKioskCashTrnxLogs(KioskReciept kioskReciept) {

		try {
			CashTrnxModel cashTrnxModel = null;
			
			if(kioskReciept!=null && kioskReciept.getCashmodel()!=null) {
				cashTrnxModel = kioskReciept.getCashmodel();
			}
			
			if(cashTrnxModel!=null) {
				
				CashTransactionDTO cashTransactionDTO = new CashTransactionDTO();
				
				cashTransactionDTO.setId(null);
				cashTransactionDTO.setAuthorizationCode(null);
				cashTransactionDTO.setErrorCode(null);
				cashTransactionDTO.setPostId(null);
				cashTransactionDTO.setReceiptData(null);
				cashTransactionDTO.setReceiptDate(null);
				cashTransactionDTO.setTerminalCode(null);
				cashTransactionDTO.setTranId(null);
				
				cashTransactionDTO.setCustomerid(cashTrnxModel.getCustomerid());
				cashTransactionDTO.setAmount(cashTrnxModel.getAmount());
				cashTransactionDTO.setBagRef(cashTrnxModel.getBagRef());
				cashTransactionDTO.setCollected(cashTrnxModel.getCollected());
				cashTransactionDTO.setAction(cashTrnxModel.getAction());
				cashTransactionDTO.setDeposited(cashTrnxModel.getDeposited());
				cashTransactionDTO.setDocNo(cashTrnxModel.getDocNo());
				cashTransactionDTO.setMachineStatus(cashTrnxModel.getMachineStatus());
				cashTransactionDTO.setMoneyDesc(cashTrnxModel.getMoneyDesc());
				cashTransactionDTO.setMoneyStatus(cashTrnxModel.getMoneyStatus());
				cashTransactionDTO.setOnhold(cashTrnxModel.getOnhold());
				cashTransactionDTO.setPayid(cashTrnxModel.getPayid());
				cashTransactionDTO.setRefunded(cashTrnxModel.getRefunded());
				cashTransactionDTO.setRefundStatus(cashTrnxModel.getRefundStatus());
				cashTransactionDTO.setStatus(cashTrnxModel.isStatus());
				cashTransactionDTO.setTraceid(AppContextUtil.getTraceId());
				
				String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS";
				DateFormat df = new SimpleDateFormat(pattern);
				Date today = Calendar.getInstance().getTime();
				String todayAsString = df.format(today);

				
				cashTransactionDTO.setCreatedDate(ArgUtil.parseAsString(todayAsString));
				cashLogDao.saveCashTransaction(cashTransactionDTO);
				
			}
		}catch(Exception e) {
			logger.info("saving failed ibs machine transaction logs : saveIbsKioskCashTrnxLogs");
			e.printStackTrace();
		}
	}
	
	public Map<String, Object> validateCivilIdCard(String civilId) throws Exception {

		Map<String, Object> civilIdData = null;
		AmxApiResponse<Map<String, Object>, Object> civilIdCardResponse = adapterServiceClient.validateCivilIdCard(civilId);

		logger.info("validateCivilIdCard : civilIdCardResponse : " + JsonUtil.toJson(civilIdCardResponse));

		if (civilIdCardResponse != null) {
			civilIdData = civilIdCardResponse.getData();
		}

		return civilIdData;

	}

	public Map<String, Object> fetchIposDetails() throws Exception {

		Map<String, Object> iposDetails = null;
		AmxApiResponse<Map<String, Object>, Object> iposTerminalResponse = adapterServiceClient.fetchIposDetails();

		logger.info("fetchIposDetails : " + JsonUtil.toJson(iposTerminalResponse));

		if (iposTerminalResponse != null) {
			iposDetails = iposTerminalResponse.getData();
		}

		return iposDetails;

	}
	
    public void updatedDipsenserMoneyDesc(KioskApplicationDetailsDto kioskApplicationDetailsDto , KioskCashMachineModel cashMachineModel,KioskReciept kioskReciept) {
    	
    	if(ArgUtil.isEmpty(kioskReciept) || ArgUtil.isEmpty(kioskReciept.getCashmodel()) || ArgUtil.isEmpty(kioskReciept.getCashmodel().getMoneyDesc())) {
    		return;
    	}
    	
    	String newRsIn=fetchCassetteCountDetails(kioskApplicationDetailsDto, cashMachineModel);
    	
    	if(ArgUtil.isEmpty(newRsIn)) {
    		return;
    	}
    	
    	String existingMoneyDesc=kioskReciept.getCashmodel().getMoneyDesc();
    	

    	// Parse the existing money description into a map
    	Map<String, String> sectionMap = new LinkedHashMap<>();
        if(ArgUtil.isNotEmpty(existingMoneyDesc)) {
        		sectionMap=extractSectionsAsMap(existingMoneyDesc);
        }
        
        // Construct the updated money description
        StringBuilder updatedMoneyDesc = new StringBuilder();
        
        // Add the new "RS IN" value
        updatedMoneyDesc.append(newRsIn.trim());
        
        // Add the other sections in their original order
        if (sectionMap != null && !sectionMap.isEmpty()) {
            for (Map.Entry<String, String> entry : sectionMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                
                // Skip the "RS IN" key to avoid duplication
                if ("RS IN".equalsIgnoreCase(key)) {
                    continue;
                }
                
                updatedMoneyDesc.append(" ").append(key).append(" : ").append(value);
            }
        }
        
        // Update the KioskReciept with the new money description
        kioskReciept.getCashmodel().setMoneyDesc(updatedMoneyDesc.toString().trim());
    }
    
	public String fetchCassetteCountDetails(KioskApplicationDetailsDto kioskApplicationDetailsDto, KioskCashMachineModel cashMachineModel) {

		String moneydesc = null;

		KioskIbsCassetteCurrencyDTO kioskIbsCassetteCurrencyDTO = ibsKioskTransactionManager.cassetteCount(kioskApplicationDetailsDto, cashMachineModel);
		if (kioskIbsCassetteCurrencyDTO != null && kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO() != null
				&& StringUtils.isNotBlank(kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO().getResponseCode())
				&& StringUtils.isNotBlank(kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO().getResponseMessage())) {

			logger.info("validateLocalCassetteCount : kioskIbsCassetteCurrencyDTO : " + JsonUtil.toJson(kioskIbsCassetteCurrencyDTO));

			if (ArgUtil.isEqual(kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO().getResponseCode(), CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode())) {
				List<KioskIbsCassetteCountDTO> lstCassetteCount = kioskIbsCassetteCurrencyDTO.getLstKioskCassetteCount();
				if (lstCassetteCount != null && lstCassetteCount.size() != 0) {
					for (KioskIbsCassetteCountDTO kioskIbsCassetteCountDTO : lstCassetteCount) {
						// check for local currency

						if (kioskIbsCassetteCountDTO.getCurrency().equalsIgnoreCase(kioskApplicationDetailsDto.getCurrencyQuote())) {
							if (moneydesc != null) {
								moneydesc = moneydesc + " And " + kioskIbsCassetteCountDTO.getDenomination() + " * " + kioskIbsCassetteCountDTO.getRemainingNoteCount();
							} else {
								moneydesc = "RS IN : " + kioskIbsCassetteCountDTO.getDenomination() + " * " + kioskIbsCassetteCountDTO.getRemainingNoteCount();
							}
						}
					}
				}
			}
		}
		return moneydesc;
	}

}
