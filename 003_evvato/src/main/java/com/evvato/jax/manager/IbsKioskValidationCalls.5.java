package com.evvato.jax.manager;
import com.evvato.jax.config.CashFlowConstant;
import com.evvato.jax.dict.ResponseCodeESCROW;
import com.evvato.jax.dict.payg.CashTrnxModel;
import com.evvato.jax.dict.payg.KIOSKDenomination;
import com.evvato.jax.dict.payg.KioskReciept;
import com.evvato.jax.ibsResponse.KioskIbsProcessCashInDTO;
import com.evvato.jax.ibsResponse.KioskIbsProcessCashOutDTO;
import com.evvato.jax.kiosk.KioskApplicationDetailsDto;
import com.evvato.jax.kiosk.KioskCashMachineModel;
import com.evvato.jax.kiosk.KioskDispenserResponse;
import com.evvato.utils.ArgUtil;
import com.evvato.utils.JsonUtil;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

// Cash-acceptance validation flow for foreign currency sales at the kiosk.
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@Component
public class IbsKioskValidationCalls {
	private static final Logger logger = Logger.getLogger(IbsKioskTransactionManager.class);
	
	
	@Autowired
	IbsKioskTransactionManager ibsKioskTransactionManager;
	
	
	public KioskReciept acceptCashFCsale(KioskApplicationDetailsDto kioskApplicationDetailsDto, KioskCashMachineModel cashMachineModel,
			CashTrnxModel cashTrnxModel) {
		
		KioskReciept kioskReciept = null;
		Boolean validationStatus = Boolean.FALSE;
		KioskIbsProcessCashInDTO kioskIbsProcessCashInDTO = null;
		kioskIbsProcessCashInDTO = ibsKioskTransactionManager.acceptCash(kioskApplicationDetailsDto, cashMachineModel);
		
		if(kioskIbsProcessCashInDTO!=null && kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO()!=null ) {
			if(StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode()) &&
					StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseMessage())) {
				logger.info("acceptCashFCsale : kioskIbsProcessCashInDTO : "+JsonUtil.toJson(kioskIbsProcessCashInDTO));
				//TODO check whether it is success or failure flow
				
				
				if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode())) {
					//Accept Cash Flow
					
					//Failure and success common
					acceptCashInResponse(kioskIbsProcessCashInDTO,cashMachineModel,cashTrnxModel);
					cashTrnxModel.setAction(CashFlowConstant.kioskActionType.acceptCashFcSale.name());
					//Condition for equal
					if(StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted())
							&& StringUtils.isNotBlank(cashMachineModel.getAmount()) 
							&& (new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted()).compareTo(new BigDecimal(cashMachineModel.getAmount()))==0)) {
						logger.info("acceptCashFCsale equal amt : KioskIbsProcessCashInDTO :");
						cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.ACCEPT_MONEY.name());
						
						//TODO loop for denomination traverse
						List<KIOSKDenomination> lstDenomination = fetchDenominationDetails(kioskIbsProcessCashInDTO.getLstKioskDenomination());
						if(lstDenomination!=null && lstDenomination.size()!=0) {
							BigDecimal totalAmount = BigDecimal.ZERO;
							for (KIOSKDenomination kioskDenomination : lstDenomination) {
								totalAmount = totalAmount.add(kioskDenomination.getTotalAmount());
							}
							
							// Check for Amount is equal with the amount collected
							if(StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted()) 
									&& (totalAmount.compareTo(new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted()))==0)) {
								
								//Check whether the validations is success
								if(StringUtils.isNotBlank(cashMachineModel.getAmount())
										&& (totalAmount.compareTo(new BigDecimal(cashMachineModel.getAmount()))==0)) {
									
									logger.info("acceptCashFCsale : success flow :");
									Map<String, Object> mapFcMachineResponse = dispenseAmountForFcSaleCurrency(kioskApplicationDetailsDto, cashMachineModel, cashTrnxModel);
									if(cashTrnxModel.isStatus() && mapFcMachineResponse!=null && mapFcMachineResponse.size()!=0) {
										if(mapFcMachineResponse.containsKey("FC_PROCESS_OUT")
												&& mapFcMachineResponse.get("FC_PROCESS_OUT")!=null) {
											KioskIbsProcessCashOutDTO kioskIbsProcessCashOutDTO = (KioskIbsProcessCashOutDTO) mapFcMachineResponse.get("FC_PROCESS_OUT");
											logger.info("acceptCashFCsale : kioskIbsProcessCashOutDTO : "+JsonUtil.toJson(kioskIbsProcessCashOutDTO));
										}
										if(mapFcMachineResponse.containsKey("FC_DISPENSER_RESP")
												&& (mapFcMachineResponse.get("FC_DISPENSER_RESP") instanceof List)
												&& mapFcMachineResponse.get("FC_DISPENSER_RESP")!=null) {
											List<KioskDispenserResponse> lstFcMachineResponse = (List<KioskDispenserResponse>) mapFcMachineResponse.get("FC_DISPENSER_RESP");
											logger.info("acceptCashFCsale : lstFcMachineResponse : "+JsonUtil.toJson(lstFcMachineResponse));
										}
									}
									
								}else {
									logger.info("acceptCashFCsale : failure flow : refund amount : "+cashMachineModel.getAmount() +" totalAmount :"+totalAmount);
									validationStatus = Boolean.TRUE;
								}
							}else {
								logger.info("acceptCashFCsale : failure flow : total amount dispensed : "+kioskIbsProcessCashInDTO.getAmountAccepted() + " totalAmount :"+totalAmount);		
								validationStatus = Boolean.TRUE;
							}
							
						
						}else {
							logger.info("acceptCashFCsale : failure flow : Empty Denomination :");
							validationStatus = Boolean.TRUE;
						}

					}
					else if(StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted())
							&& StringUtils.isNotBlank(cashMachineModel.getAmount()) 
							&& (new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted()).compareTo(new BigDecimal(cashMachineModel.getAmount()))>0)) {
						logger.info("acceptCashFCsale greater amt : KioskIbsProcessCashInDTO : ");
						cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.ACCEPT_MONEY.name());
						//TODO loop for denomination traverse
						List<KIOSKDenomination> lstDenomination = fetchDenominationDetails(kioskIbsProcessCashInDTO.getLstKioskDenomination());
						if(lstDenomination!=null && lstDenomination.size()!=0) {
							BigDecimal totalAmount = BigDecimal.ZERO;
							for (KIOSKDenomination kioskDenomination : lstDenomination) {
								totalAmount = totalAmount.add(kioskDenomination.getTotalAmount());
							}
							
							
							// Check for Amount is equal with the amount collected
							if(StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted()) 
									&& (totalAmount.compareTo(new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted()))==0)) {
								
								//Check whether the validations is success
								if(StringUtils.isNotBlank(cashMachineModel.getAmount())
										&& (totalAmount.compareTo(new BigDecimal(cashMachineModel.getAmount()))>0)) {
									//TODO 	Call Dispense Service
									
									//Call Dispense Local Currency
									
									Map<String, Object> mapLcMachineResponse = dispenseAmountForLocalCurrency(kioskApplicationDetailsDto, cashMachineModel, cashTrnxModel);
									if(cashTrnxModel.isStatus() && mapLcMachineResponse!=null && mapLcMachineResponse.size()!=0) {
										
										if(mapLcMachineResponse.containsKey("LC_PROCESS_OUT")
												&& mapLcMachineResponse.get("LC_PROCESS_OUT")!=null) {
											KioskIbsProcessCashOutDTO kioskIbsProcessCashOutDTO = (KioskIbsProcessCashOutDTO) mapLcMachineResponse.get("LC_PROCESS_OUT");
											logger.info("acceptCashFCsale greater amt : kioskIbsProcessCashOutDTO : "+JsonUtil.toJson(kioskIbsProcessCashOutDTO));
										}
										if(mapLcMachineResponse.containsKey("LC_DISPENSER_RESP")
												&& (mapLcMachineResponse.get("LC_DISPENSER_RESP") instanceof List)
												&& mapLcMachineResponse.get("LC_DISPENSER_RESP")!=null) {
											
											List<KioskDispenserResponse> lstLcMachineResponse = (List<KioskDispenserResponse>) mapLcMachineResponse.get("LC_DISPENSER_RESP");
											logger.info("acceptCashFCsale greater amt : lstFcMachineResponse : "+JsonUtil.toJson(lstLcMachineResponse));
											
											if(lstLcMachineResponse!=null && lstLcMachineResponse.size()!=0) {
												//Dispense Foreign Currency
												Map<String, Object> mapFcMachineResponse = dispenseAmountForFcSaleCurrency(kioskApplicationDetailsDto, cashMachineModel, cashTrnxModel);
												if(cashTrnxModel.isStatus() && mapFcMachineResponse!=null && mapFcMachineResponse.size()!=0) {
													if(mapFcMachineResponse.containsKey("FC_PROCESS_OUT")
															&& mapFcMachineResponse.get("FC_PROCESS_OUT")!=null) {
														KioskIbsProcessCashOutDTO kioskIbsProcessCashOutDTO = (KioskIbsProcessCashOutDTO) mapFcMachineResponse.get("FC_PROCESS_OUT");
														logger.info("acceptCashFCsale : kioskIbsProcessCashOutDTO : "+JsonUtil.toJson(kioskIbsProcessCashOutDTO));
													}
													if(mapFcMachineResponse.containsKey("FC_DISPENSER_RESP")
															&& (mapFcMachineResponse.get("FC_DISPENSER_RESP") instanceof List)
															&& mapFcMachineResponse.get("FC_DISPENSER_RESP")!=null) {
														List<KioskDispenserResponse> lstFcMachineResponse = (List<KioskDispenserResponse>) mapFcMachineResponse.get("FC_DISPENSER_RESP");
														logger.info("acceptCashFCsale : lstFcMachineResponse : "+JsonUtil.toJson(lstFcMachineResponse));
													}
												}
											}
										}
									}
									
								}else {
									logger.info("acceptCashFCsale : failure flow : refund amount : "+cashMachineModel.getAmount() +" totalAmount :"+totalAmount);
									validationStatus = Boolean.TRUE;
								}
								}else {
									logger.info("acceptCashFCsale : failure flow : total amount dispensed : "+kioskIbsProcessCashInDTO.getAmountAccepted() + " totalAmount :"+totalAmount);		
									validationStatus = Boolean.TRUE;
								}
						
						
						}else {
							logger.info("acceptCashFCsale : failure flow : Empty Denomination :");
							validationStatus = Boolean.TRUE;
						}

					}
					else if(StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted())
							&& StringUtils.isNotBlank(cashMachineModel.getAmount()) 
							&& (new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted()).compareTo(new BigDecimal(cashMachineModel.getAmount()))<0)) {
						logger.info("acceptCashFCsale lesser amt : KioskIbsProcessCashInDTO : ");
						List<KIOSKDenomination> lstDenomination = fetchDenominationDetails(kioskIbsProcessCashInDTO.getLstKioskDenomination());
						if(lstDenomination!=null && lstDenomination.size()!=0) {
							BigDecimal totalAmount = BigDecimal.ZERO;
							for (KIOSKDenomination kioskDenomination : lstDenomination) {
								totalAmount = totalAmount.add(kioskDenomination.getTotalAmount());
							}
							
							// Check for Amount is equal with the amount collected
							if(StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted()) 
									&& (totalAmount.compareTo(new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted()))==0)) {
								
								//Check whether the validations is success
								if(StringUtils.isNotBlank(cashMachineModel.getAmount())
										&& (totalAmount.compareTo(new BigDecimal(cashMachineModel.getAmount()))<0)) {
									cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.MONEY_COLLECTED_LESSER_AMOUNT.name());
								}else {
									logger.info("acceptCashFCsale : failure flow : refund amount : "+cashMachineModel.getAmount() +" totalAmount :"+totalAmount);
									validationStatus = Boolean.TRUE;
								}
							}else {
								logger.info("acceptCashFCsale : failure flow : total amount dispensed : "+kioskIbsProcessCashInDTO.getAmountAccepted() + " totalAmount :"+totalAmount);		
								validationStatus = Boolean.TRUE;
							}
						
						
						}else {
							logger.info("acceptCashFCsale : failure flow : Empty Denomination :");
							validationStatus = Boolean.TRUE;
						}

					}else {
						logger.info("acceptCashRemit : failure flow : Empty values :");
						validationStatus = Boolean.TRUE;
					}
					
					if(validationStatus) {
						if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())){
							logger.info("acceptCashFCsale : failure flow : note jammed :");
							acceptCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());
						}
						else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())){
							logger.info("acceptCashFCsale : failure flow : is failed :");
							acceptCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
						}
						else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())){
							logger.info("acceptCashFCsale : failure flow : is stalled :");
							acceptCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
						}
						else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())){
							logger.info("acceptCashFCsale : failure flow : cassette full :");
							acceptCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
						}
						else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())){
							logger.info("acceptCashFCsale : failure flow : disconnected :");
							acceptCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
						}
						else {
							logger.info("acceptCashFCsale : failure flow : unknown :");
							acceptCashFailedResponse(cashMachineModel, cashTrnxModel);
						}
					}
				}
				//TODO ATM Exceptions don't tally
				else if(ArgUtil.isEqual(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode() , CashFlowConstant.IBS_KIOSK_STATUS.LESS_AMOUNT_ACCEPTED.getResponseCode())){
					logger.info("--acceptCashFCsale lesser amount--");
					
					if(StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted())
						&& StringUtils.isNotBlank(cashMachineModel.getAmount()) 
						&& (new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted()).compareTo(new BigDecimal(cashMachineModel.getAmount()))<0)) {
						
						
						logger.info("acceptCashFCsale lesser amt : KioskIbsProcessCashInDTO : "+JsonUtil.toJson(kioskIbsProcessCashInDTO));
					List<KIOSKDenomination> lstDenomination = fetchDenominationDetails(kioskIbsProcessCashInDTO.getLstKioskDenomination());
					if(lstDenomination!=null && lstDenomination.size()!=0) {
						BigDecimal totalAmount = BigDecimal.ZERO;
						for (KIOSKDenomination kioskDenomination : lstDenomination) {
							totalAmount = totalAmount.add(kioskDenomination.getTotalAmount());
						}
						
						// Check for Amount is equal with the amount collected
						if(StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted()) 
								&& (totalAmount.compareTo(new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted()))==0)) {
							
							//Check whether the validations is success
							if(StringUtils.isNotBlank(cashMachineModel.getAmount())
									&& (totalAmount.compareTo(new BigDecimal(cashMachineModel.getAmount()))<0)) {
								
								//Failure and success common
								acceptCashInResponse(kioskIbsProcessCashInDTO,cashMachineModel,cashTrnxModel);
								cashTrnxModel.setAction(CashFlowConstant.kioskActionType.acceptCashFcSale.name());
								//TODO status for lesser amount
								cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.MONEY_COLLECTED_LESSER_AMOUNT.name());
							}else {
								logger.info("acceptCashFCsale : failure flow : refund amount : "+cashMachineModel.getAmount() +" totalAmount :"+totalAmount);
								validationStatus = Boolean.TRUE;
							}
						}else {
							logger.info("acceptCashFCsale : failure flow : total amount dispensed : "+kioskIbsProcessCashInDTO.getAmountAccepted() + " totalAmount :"+totalAmount);		
							validationStatus = Boolean.TRUE;
						}
					
					
					}else {
						logger.info("acceptCashFCsale : failure flow : Empty Denomination :");
						validationStatus = Boolean.FALSE;
						acceptCashInResponse(kioskIbsProcessCashInDTO,cashMachineModel,cashTrnxModel);
						cashTrnxModel.setAction(CashFlowConstant.kioskActionType.acceptCashFcSale.name());
						cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.MONEY_COLLECTED_LESSER_AMOUNT.name());
					}

				}else {
					logger.info("acceptCashFCsale : failure flow : Empty values :");
					validationStatus = Boolean.TRUE;
				}
					
					if(validationStatus) {
						if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())){
							logger.info("acceptCashFCsale : failure flow : note jammed :");
							acceptCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());
						}
						else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())){
							logger.info("acceptCashFCsale : failure flow : is failed :");
							acceptCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
						}
						else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())){
							logger.info("acceptCashFCsale : failure flow : is stalled :");
							acceptCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
						}
						else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())){
							logger.info("acceptCashFCsale : failure flow : cassette full :");
							acceptCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
						}
						else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())){
							logger.info("acceptCashFCsale : failure flow : disconnected :");
							acceptCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
						}
						else {
							logger.info("acceptCashFCsale : failure flow : unknown :");
							acceptCashFailedResponse(cashMachineModel, cashTrnxModel);
						}
							
						}
					
				}
				//TODO ATMs Working Exceptions
				else if(!ArgUtil.isEqual(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode(),CashFlowConstant.IBS_KIOSK_STATUS.CASHIN_TIME_OUT.getResponseCode(),CashFlowConstant.IBS_KIOSK_STATUS.NOTE_JAMMED.getResponseCode(),CashFlowConstant.IBS_KIOSK_STATUS.NOTE_JAMMED_D.getResponseCode())
						&& ((!ArgUtil.isNotEmpty(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed())||!kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())))
						&& ((!ArgUtil.isNotEmpty(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed())||!kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())))
						&& ((!ArgUtil.isNotEmpty(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled())||!kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())))
						&& ((!ArgUtil.isNotEmpty(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull())||!kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())))
						&& ((!ArgUtil.isNotEmpty(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected())||!kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())))) {
					
					
					if(!kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.NOTE_JAMMED.getResponseCode())
							&& !kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.NOTE_JAMMED_D.getResponseCode())
							&& ((!ArgUtil.isNotEmpty(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed())||!kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())))
							) {

						if(!kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CASH_BOX_FULL.getResponseCode()) 
								&& !kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CASH_BOX_FULL_D.getResponseCode())
								&& (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull() == null 
										|| !kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name()))
								) {

							if(!kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CASH_DISPENSER_ERROR.getResponseCode())
									&& !kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CASH_DISPENSER_CASSETTE_ERROR.getResponseCode())
									) {
								if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CONFIGURATION_ERROR.getResponseCode())) {
									logger.info("acceptCashFCsale : failure flow : configuration error :");
									acceptCashFailedResponse(cashMachineModel, cashTrnxModel);
									cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());

								}
								else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.AUTHENTICATION_ERROR.getResponseCode())) {
									logger.info("acceptCashFCsale : failure flow : aunthentication error :");
									acceptCashFailedResponse(cashMachineModel, cashTrnxModel);
									cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());

								}
								else {
									logger.info("acceptCashFCsale : failure flow : unknown error :");
									acceptCashFailedResponse(cashMachineModel, cashTrnxModel);
									cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());
								}
							}
							else {
								logger.info("acceptCashFCsale : failure flow : dispenser error :");
								acceptCashFailedResponse(cashMachineModel, cashTrnxModel);
								cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_DISPENSER_IS_JAMMED.name());
							}

						}
						else {
							logger.info("acceptCashFCsale : failure flow : cassette full :");
							acceptCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
						}

					}
					else {
						logger.info("acceptCashFCsale : failure flow : note jammed :");
						acceptCashFailedResponse(cashMachineModel, cashTrnxModel);
						cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());
					}
				}
				//TODO ATMs Time out Exceptions don't tally
				else {
					
					logger.info("--Time out for Cashin Request--");
					//TODO Check for PARTIAL note deposited
					if(StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted())
							&& StringUtils.isNotBlank(cashMachineModel.getAmount()) 
							&& (new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted()).compareTo(new BigDecimal(cashMachineModel.getAmount()))<0)) {
						logger.info("acceptCashFCsale lesser amt : KioskIbsProcessCashInDTO : "+JsonUtil.toJson(kioskIbsProcessCashInDTO));
						List<KIOSKDenomination> lstDenomination = fetchDenominationDetails(kioskIbsProcessCashInDTO.getLstKioskDenomination());
						if(lstDenomination!=null && lstDenomination.size()!=0) {
							
								BigDecimal totalAmount = BigDecimal.ZERO;
								for (KIOSKDenomination kioskDenomination : lstDenomination) {
									totalAmount = totalAmount.add(kioskDenomination.getTotalAmount());
								}
								
								// Check for Amount is equal with the amount collected
								if(StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted()) 
										&& (totalAmount.compareTo(new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted()))==0)) {
									
									//Check whether the validations is success
									if(StringUtils.isNotBlank(cashMachineModel.getAmount())
											&& (totalAmount.compareTo(new BigDecimal(cashMachineModel.getAmount()))<0)) {
										
										//Failure and success common
										acceptCashInResponse(kioskIbsProcessCashInDTO,cashMachineModel,cashTrnxModel);
										cashTrnxModel.setAction(CashFlowConstant.kioskActionType.acceptCashFcSale.name());
										//TODO status for lesser amount
										cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.MONEY_COLLECTED_LESSER_AMOUNT.name());
										//TODO MACHINE_STATUS
										if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())){
											cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());
											logger.info("acceptCashRemit : failure flow : note jammed");
										}
										else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())){
											cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
											logger.info("acceptCashRemit : failure flow : is failed");
										}
										else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())){
											cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
											logger.info("acceptCashRemit : failure flow : is stalled");
										}
										else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())){
											cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
											logger.info("acceptCashRemit : failure flow : cash box full");
										}
										else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())){
											cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
											logger.info("acceptCashRemit : failure flow : Bag Disabled");
										}
										else {
											logger.info("acceptCashRemit : Success flow : less Amount");
										}
										
										
									}else {
										logger.info("acceptCashFCsale : failure flow : refund amount : "+cashMachineModel.getAmount() +" totalAmount :"+totalAmount);
										validationStatus = Boolean.TRUE;
									}
								}else {
									logger.info("acceptCashFCsale : failure flow : total amount dispensed : "+kioskIbsProcessCashInDTO.getAmountAccepted() + " totalAmount :"+totalAmount);		
									validationStatus = Boolean.TRUE;
								}
							
							
						}
						//value zero but note jammed true 
						else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())){
							logger.info("acceptCashFCsale : failure flow : note jammed : newly added 1");
							validationStatus = Boolean.FALSE;
							acceptCashInResponse(kioskIbsProcessCashInDTO,cashMachineModel,cashTrnxModel);
							cashTrnxModel.setAction(CashFlowConstant.kioskActionType.acceptCashFcSale.name());
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());
						}
						else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())){
							logger.info("acceptCashFCsale : failure flow : is failled : newly added 1");
							validationStatus = Boolean.FALSE;
							acceptCashInResponse(kioskIbsProcessCashInDTO,cashMachineModel,cashTrnxModel);
							cashTrnxModel.setAction(CashFlowConstant.kioskActionType.acceptCashFcSale.name());
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
						}
						else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())){
							logger.info("acceptCashFCsale : failure flow : is stalled : newly added 1");
							validationStatus = Boolean.FALSE;
							acceptCashInResponse(kioskIbsProcessCashInDTO,cashMachineModel,cashTrnxModel);
							cashTrnxModel.setAction(CashFlowConstant.kioskActionType.acceptCashFcSale.name());
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
						}
						else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())){
							logger.info("acceptCashFCsale : failure flow : is cash box full : newly added 1");
							validationStatus = Boolean.FALSE;
							acceptCashInResponse(kioskIbsProcessCashInDTO,cashMachineModel,cashTrnxModel);
							cashTrnxModel.setAction(CashFlowConstant.kioskActionType.acceptCashFcSale.name());
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
						}
						else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())){
							logger.info("acceptCashFCsale : failure flow : is disconnected : newly added 1");
							validationStatus = Boolean.FALSE;
							acceptCashInResponse(kioskIbsProcessCashInDTO,cashMachineModel,cashTrnxModel);
							cashTrnxModel.setAction(CashFlowConstant.kioskActionType.acceptCashFcSale.name());
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
						}
						else {
							logger.info("acceptCashFCsale : failure flow : Empty Denomination :");
							validationStatus = Boolean.FALSE;
							acceptCashInResponse(kioskIbsProcessCashInDTO,cashMachineModel,cashTrnxModel);
							cashTrnxModel.setAction(CashFlowConstant.kioskActionType.acceptCashFcSale.name());
							cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.NO_CASH_ENTERED.name());
						}

					}else {
						logger.info("acceptCashFCsale : failure flow : Empty values :");
						validationStatus = Boolean.TRUE;
					}
					
					if(validationStatus) {
						if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())){
							logger.info("acceptCashFCsale : failure flow : note jammed :");
							acceptCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());
						}
						else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())){
							logger.info("acceptCashFCsale : failure flow : is failed :");
							acceptCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
						}
						else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())){
							logger.info("acceptCashFCsale : failure flow : is stalled :");
							acceptCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
						}
						else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())){
							logger.info("acceptCashFCsale : failure flow : cash box full :");
							acceptCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
						}
						else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())){
							logger.info("acceptCashFCsale : failure flow : disconnected :");
							acceptCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
						}
						else {
							logger.info("acceptCashFCsale : failure flow : unknown :");
							acceptCashFailedResponse(cashMachineModel, cashTrnxModel);
						}
							
						}
					
					
					

				}
				
				
				
				
				
				
			}else {
				logger.info("acceptCashFCsale : failure flow : unknown :");
				acceptCashFailedResponse(cashMachineModel, cashTrnxModel);
			}
		}
		else {
			logger.info("acceptCashFCsale : failure flow : unknown :");
			acceptCashFailedResponse(cashMachineModel, cashTrnxModel);
		}
		kioskReciept = new KioskReciept(cashTrnxModel, null, CashFlowConstant.kioskPaymentType.CASH.name());
		return kioskReciept;
	}
	
}
