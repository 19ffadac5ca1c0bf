package com.evvato.jax.manager;
import com.evvato.jax.config.CashFlowConstant.IBS_KIOSK_STATUS;
import com.evvato.jax.config.CashFlowConstant.IBS_KIOSK_STATUS_CODES;
import com.evvato.jax.config.CashFlowConstant.KIOSK_DISPENSER_TYPE;
import com.evvato.jax.dict.payg.CashTrnxModel;
import com.evvato.jax.dict.payg.KIOSKDenomination;
import com.evvato.jax.ibsResponse.KioskIbsProcessCashOutDTO;
import com.evvato.jax.kiosk.KioskApplicationDetailsDto;
import com.evvato.jax.kiosk.KioskCashMachineModel;
import com.evvato.jax.kiosk.KioskDispenserResponse;
import com.evvato.utils.ArgUtil;
import com.evvato.utils.JsonUtil;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@Component
public class IbsKioskValidationCalls {
	private static final Logger logger = Logger.getLogger(IbsKioskTransactionManager.class);

	@Autowired
	IbsKioskTransactionManager ibsKioskTransactionManager;

	
	public Map<String, Object> dispenseAmountForLocalCurrency(KioskApplicationDetailsDto kioskAppDetailsDto, KioskCashMachineModel refundCashMachineModel, CashTrnxModel cashTranxModel) {

		List<KioskDispenserResponse> lstLcMachineResponse = new ArrayList<KioskDispenserResponse>();
		KioskIbsProcessCashOutDTO lcIbsProcessCashObj = null;
		Map<String, Object> dispenserResponseObj = null;
		BigDecimal nonDispensedAmount = BigDecimal.ZERO;

		KioskCashMachineModel lcCashMachineModel = new KioskCashMachineModel();
		lcCashMachineModel.setAmount(cashTranxModel.getRefunded());
		lcCashMachineModel.setCurrencyQuote(kioskAppDetailsDto.getCurrencyQuote());
		lcCashMachineModel.setReferenceId(kioskAppDetailsDto.getReferenceId());
		lcCashMachineModel.setTimeOut("60");
		lcCashMachineModel.setDispenserId(KIOSK_DISPENSER_TYPE.LOCALCURRENCY.getType());

		lcIbsProcessCashObj = ibsKioskTransactionManager.dispenseByAmount(kioskAppDetailsDto, lcCashMachineModel);

		if (lcIbsProcessCashObj != null && lcIbsProcessCashObj.getResponseCode() != null) {

			if (StringUtils.isNotBlank(lcIbsProcessCashObj.getResponseCode()) && StringUtils.isNotBlank(lcIbsProcessCashObj.getResponseMessage())) {

				logger.info("dispenseAmountForLocalCurrency : KioskIbsProcessCashOutDTO : " + JsonUtil.toJson(lcIbsProcessCashObj));

				if (ArgUtil.isEqual(lcIbsProcessCashObj.getResponseCode(),
						new String[] { IBS_KIOSK_STATUS.OK.getResponseCode(), IBS_KIOSK_STATUS.LESS_AMOUNT_ACCEPTED.getResponseCode() })) {

					acceptCashOutResponse(lcIbsProcessCashObj,lcCashMachineModel, cashTranxModel);
					
					List<KIOSKDenomination> lstDenomination  = fetchDispenserDenominationDetails(lcIbsProcessCashObj.getLstKioskDenomination());
					
					if (lstDenomination != null && lstDenomination.size() != 0) {
						BigDecimal totalAmount = BigDecimal.ZERO;
						String currency = null;

						for (KIOSKDenomination kioskDenomination : lstDenomination) {
							totalAmount = totalAmount.add(kioskDenomination.getTotalAmount());
							currency = kioskDenomination.getCurrencyCode();
						}

						if (StringUtils.isNotBlank(lcIbsProcessCashObj.getTotalAmountDispensed())
								&& totalAmount.compareTo(new BigDecimal(lcIbsProcessCashObj.getTotalAmountDispensed())) == 0) {

							if (StringUtils.isNotBlank(lcCashMachineModel.getAmount())
							        && totalAmount.compareTo(new BigDecimal(lcCashMachineModel.getAmount())) == 0) {

						        logger.info("dispenseAmountForLocalCurrency : success flow :");

						        KioskDispenserResponse machineResponse = new KioskDispenserResponse();
						        
						        if(StringUtils.isNotBlank(cashTranxModel.getPayid())) {
						        	machineResponse.setApplicationId(new BigDecimal(cashTranxModel.getPayid()));
						        }
						        cashTranxModel.setNonDispensedRefundAmount(nonDispensedAmount.toString());
						        
						        machineResponse.setAmount(totalAmount);
						        machineResponse.setCurrencyQuote(currency);
						        machineResponse.setIsNoteJammed(lcIbsProcessCashObj.getIsNoteJammed());
						        machineResponse.setNotesWenttoRejectBin(lcIbsProcessCashObj.getNotesWenttoRejectBin());
						        machineResponse.setDispenceDenomination(null);

						        Map<BigDecimal, BigDecimal> mapLcDenomination = fetchDispenserFcStockDetails(
						                lcIbsProcessCashObj.getLstKioskDenomination());

						        if (mapLcDenomination != null && mapLcDenomination.size() != 0) {
							        machineResponse.setMachineDenomination(mapLcDenomination);
						        }

						        lstLcMachineResponse.add(machineResponse);
							} else {

								logger.info(
								        "dispenseAmountForLocalCurrency : failure flow : refund amount : "+ lcCashMachineModel.getAmount() + " totalAmount :" + totalAmount);
								
								if(ArgUtil.isNotEmpty(cashTranxModel.getRefunded()) ) {
									nonDispensedAmount =  new BigDecimal(cashTranxModel.getRefunded()).subtract(totalAmount);
								}
								
								cashTranxModel.setNonDispensedRefundAmount(nonDispensedAmount.toString());
								cashTranxModel.setRefunded(totalAmount.toString());
								
								dispenseCashFailedResponse(refundCashMachineModel, cashTranxModel);
							}
						} else {
							logger.info(
							        "dispenseAmountForLocalCurrency : failure flow : total amount dispensed : " + lcIbsProcessCashObj.getTotalAmountDispensed() + " totalAmount :" + totalAmount);
							
							if(ArgUtil.isNotEmpty(cashTranxModel.getRefunded()) ) {
								nonDispensedAmount =  new BigDecimal(cashTranxModel.getRefunded()).subtract(totalAmount);
							}
							
							cashTranxModel.setNonDispensedRefundAmount(nonDispensedAmount.toString());
							cashTranxModel.setRefunded(BigDecimal.ZERO.toString());
							
							dispenseCashFailedResponse(refundCashMachineModel, cashTranxModel);
						}
					} else {
						
						cashTranxModel.setNonDispensedRefundAmount(cashTranxModel.getRefunded());
						cashTranxModel.setRefunded(BigDecimal.ZERO.toString());
						
						if (IBS_KIOSK_STATUS_CODES.TRUE.name().equalsIgnoreCase(lcIbsProcessCashObj.getIsNoteJammed())) {
							logger.info("dispenseAmountForLocalCurrency : failure flow : note jammed :");
							dispenseCashFailedResponse(refundCashMachineModel, cashTranxModel);
						} else if (IBS_KIOSK_STATUS_CODES.TRUE.name().equalsIgnoreCase(lcIbsProcessCashObj.getNotesWenttoRejectBin())) {
							logger.info("dispenseAmountForLocalCurrency : failure flow : note went to reject bin :");
							dispenseCashFailedResponse(refundCashMachineModel, cashTranxModel);
						} else {
							logger.info("dispenseAmountForLocalCurrency : failure flow : unknown error :");
							dispenseCashFailedResponse(refundCashMachineModel, cashTranxModel);
						}
					}
				} else if (lcIbsProcessCashObj.getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.NOTE_JAMMED_DISPENSER.getResponseCode()) || 
						   lcIbsProcessCashObj.getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.NOTE_JAMMED_DISPENSER_D.getResponseCode()) || 
						   (ArgUtil.isNotEmpty(lcIbsProcessCashObj.getIsNoteJammed()) && lcIbsProcessCashObj.getIsNoteJammed().equalsIgnoreCase(IBS_KIOSK_STATUS_CODES.TRUE.name()))) {
					
					logger.info("dispenseAmountForLocalCurrency : failure flow : note jammed :");
					cashTranxModel.setNonDispensedRefundAmount(cashTranxModel.getRefunded());
					cashTranxModel.setRefunded(BigDecimal.ZERO.toString());
					dispenseCashFailedResponse(refundCashMachineModel, cashTranxModel);
					
				} else if (lcIbsProcessCashObj.getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.CASH_DISPENSER_ERROR.getResponseCode()) ||  
						   lcIbsProcessCashObj.getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.CASH_DISPENSER_CASSETTE_ERROR.getResponseCode())) {
					
					logger.info("dispenseAmountForLocalCurrency : failure flow : dispenser error :");
					cashTranxModel.setNonDispensedRefundAmount(cashTranxModel.getRefunded());
					cashTranxModel.setRefunded(BigDecimal.ZERO.toString());
					dispenseCashFailedResponse(refundCashMachineModel, cashTranxModel);
					
				} else if (lcIbsProcessCashObj.getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.CASSETTE_EMPTY.getResponseCode())) {
					
					logger.info("dispenseAmountForLocalCurrency : failure flow : cassette empty :");
					cashTranxModel.setNonDispensedRefundAmount(cashTranxModel.getRefunded());
					cashTranxModel.setRefunded(BigDecimal.ZERO.toString());
					dispenseCashFailedResponse(refundCashMachineModel, cashTranxModel);
					
				} else if (lcIbsProcessCashObj.getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.REJECT_BIN_FULL.getResponseCode())) {
					
					logger.info("dispenseAmountForLocalCurrency : failure flow : reject bin full");
					cashTranxModel.setNonDispensedRefundAmount(cashTranxModel.getRefunded());
					cashTranxModel.setRefunded(BigDecimal.ZERO.toString());
					dispenseCashFailedResponse(refundCashMachineModel, cashTranxModel);
					
				} else if (lcIbsProcessCashObj.getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.CONFIGURATION_ERROR.getResponseCode())) {
					
					logger.info("dispenseAmountForLocalCurrency : failure flow : configuration error :");
					cashTranxModel.setNonDispensedRefundAmount(cashTranxModel.getRefunded());
					cashTranxModel.setRefunded(BigDecimal.ZERO.toString());
					dispenseCashFailedResponse(refundCashMachineModel, cashTranxModel);
					
				} else if (lcIbsProcessCashObj.getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.AUTHENTICATION_ERROR.getResponseCode())) {
					
					logger.info("dispenseAmountForLocalCurrency : failure flow : aunthentication error :");
					cashTranxModel.setNonDispensedRefundAmount(cashTranxModel.getRefunded());
					cashTranxModel.setRefunded(BigDecimal.ZERO.toString());
					dispenseCashFailedResponse(refundCashMachineModel, cashTranxModel);
					
				} else if (lcIbsProcessCashObj.getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.REQUEST_ERROR.getResponseCode())) {
					
					logger.info("dispenseAmountForLocalCurrency : failure flow : cassette low :");
					cashTranxModel.setNonDispensedRefundAmount(cashTranxModel.getRefunded());
					cashTranxModel.setRefunded(BigDecimal.ZERO.toString());
					dispenseCashFailedResponse(refundCashMachineModel, cashTranxModel);
					
				} else {
					logger.info("dispenseAmountForLocalCurrency : failure flow : unknown error :");
					cashTranxModel.setNonDispensedRefundAmount(cashTranxModel.getRefunded());
					cashTranxModel.setRefunded(BigDecimal.ZERO.toString());
					dispenseCashFailedResponse(refundCashMachineModel, cashTranxModel);
				}
			} else {
				logger.info("dispenseAmountForLocalCurrency : failure flow : unknown :");
				cashTranxModel.setNonDispensedRefundAmount(cashTranxModel.getRefunded());
				cashTranxModel.setRefunded(BigDecimal.ZERO.toString());
				dispenseCashFailedResponse(refundCashMachineModel, cashTranxModel);
			}
		} else {
			logger.info("dispenseAmountForLocalCurrency : failure flow : unknown :");
			cashTranxModel.setNonDispensedRefundAmount(cashTranxModel.getRefunded());
			cashTranxModel.setRefunded(BigDecimal.ZERO.toString());
			dispenseCashFailedResponse(refundCashMachineModel, cashTranxModel);
		}

		dispenserResponseObj = new HashMap<String,Object>();
		dispenserResponseObj.put("LC_PROCESS_OUT", lcIbsProcessCashObj);
		dispenserResponseObj.put("LC_DISPENSER_RESP", lstLcMachineResponse);

		return dispenserResponseObj;
	}


}
