package com.evvato.jax.manager;
import com.evvato.jax.config.CashFlowConstant.IBS_KIOSK_STATUS;
import com.evvato.jax.config.CashFlowConstant.IBS_KIOSK_STATUS_CODES;
import com.evvato.jax.config.CashFlowConstant.kioskActionType;
import com.evvato.jax.config.CashFlowConstant.kioskPaymentType;
import com.evvato.jax.dict.ResponseCodeESCROW;
import com.evvato.jax.dict.payg.CashTrnxModel;
import com.evvato.jax.dict.payg.KIOSKDenomination;
import com.evvato.jax.dict.payg.KioskReciept;
import com.evvato.jax.ibsResponse.KioskIbsProcessCashInDTO;
import com.evvato.jax.ibsResponse.KioskIbsProcessCashOutDTO;
import com.evvato.jax.kiosk.KioskApplicationDetailsDto;
import com.evvato.jax.kiosk.KioskApplicationDto;
import com.evvato.jax.kiosk.KioskCashMachineModel;
import com.evvato.utils.ArgUtil;
import com.evvato.utils.JsonUtil;
import java.math.BigDecimal;
import java.util.List;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

/**
 * Validates kiosk cash-in and cash-out results reported by the IBS system and
 * turns them into transaction updates and receipts.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class IbsKioskValidationCalls {

	private static final Logger logger = Logger.getLogger(IbsKioskTransactionManager.class);

	@Autowired
	IbsKioskTransactionManager ibsKioskTransactionManager;

	/**
	 * Cancels the cash transaction by dispensing the amount back and records the refund result.
	 **/
	public KioskReciept cancelCashTrnx(KioskApplicationDetailsDto kioskApplicationDetailsDto,
			KioskApplicationDto applicationDto, KioskCashMachineModel cashMachineModel,CashTrnxModel cashTrnxModel) {
		KioskReciept kioskReciept = null;
		BigDecimal nonDispensedAmount=BigDecimal.ZERO;
		KioskIbsProcessCashOutDTO kioskIbsProcessCashOutDTO = ibsKioskTransactionManager
				.dispenseByAmount(kioskApplicationDetailsDto, cashMachineModel);

		if(kioskIbsProcessCashOutDTO!=null&&kioskIbsProcessCashOutDTO.getResponseCode()!=null) {
			if(StringUtils.isNotBlank(kioskIbsProcessCashOutDTO.getResponseCode())&&StringUtils.isNotBlank(kioskIbsProcessCashOutDTO.getResponseMessage())) {

				if (ArgUtil.isEqual(kioskIbsProcessCashOutDTO.getResponseCode(),
						new String[] { IBS_KIOSK_STATUS.OK.getResponseCode(),
								IBS_KIOSK_STATUS.LESS_AMOUNT_ACCEPTED.getResponseCode() })) {
					logger.info("cancelCashTrnx : KioskIbsProcessCashOutDTO : "+JsonUtil.toJson(kioskIbsProcessCashOutDTO));
					cashTrnxModel.setRefunded(cashTrnxModel.getRefunded());
					cancelCashInResponse(kioskIbsProcessCashOutDTO, cashMachineModel, cashTrnxModel);
					cashTrnxModel.setAction(kioskActionType.canceltransaction.name());
					List<KIOSKDenomination> lstDenomination = fetchDispenserDenominationDetails(
							kioskIbsProcessCashOutDTO.getLstKioskDenomination());
					if(lstDenomination!=null&&lstDenomination.size()!=0) {
						logger.info("cancelCashTrnx : success flow :");
						BigDecimal totalAmount = BigDecimal.ZERO;

						for (KIOSKDenomination kioskDenomination : lstDenomination) {

							totalAmount = totalAmount.add(kioskDenomination.getTotalAmount());

						}
						if (StringUtils.isNotBlank(kioskIbsProcessCashOutDTO.getTotalAmountDispensed())
								&& totalAmount
										.compareTo(new BigDecimal(kioskIbsProcessCashOutDTO.getTotalAmountDispensed())) == 0) {
							if(StringUtils.isNotBlank(cashMachineModel.getAmount())&&totalAmount.compareTo(new BigDecimal(cashMachineModel.getAmount()))==0) {
								logger.info("dispenseAmountForLocalCurrency : success flow :");

								cashTrnxModel.setNonDispensedRefundAmount(nonDispensedAmount.toString());
								cashTrnxModel.setRefunded(totalAmount.toString());
								cashTrnxModel.setRefundStatus(ResponseCodeESCROW.REFUND_DONE.name());
								cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name());
								
							}else {
								logger.info("cancelCashTrnx : failure flow : refund amount : " + cashMachineModel.getAmount() + " totalAmount :" + totalAmount);
	
								if(ArgUtil.isNotEmpty(cashTrnxModel.getCollected())) {
									nonDispensedAmount=new BigDecimal(cashTrnxModel.getCollected()).subtract(totalAmount);
								}
	
								cashTrnxModel.setNonDispensedRefundAmount(nonDispensedAmount.toString());
								cashTrnxModel.setRefunded(totalAmount.toString());
								
								cancelCashFailedResponse(cashMachineModel, cashTrnxModel);
	
							}
						} else {
							logger.info("cancelCashTrnx : failure flow : total amount dispensed : " + kioskIbsProcessCashOutDTO.getTotalAmountDispensed()+ " totalAmount :" + totalAmount);
							if(ArgUtil.isNotEmpty(cashTrnxModel.getCollected())) {
								nonDispensedAmount=new BigDecimal(cashTrnxModel.getCollected()).subtract(totalAmount);
							}

							cashTrnxModel.setNonDispensedRefundAmount(nonDispensedAmount.toString());
							cashTrnxModel.setRefunded(BigDecimal.ZERO.toString());
							cancelCashFailedResponse(cashMachineModel, cashTrnxModel);

						}
					}else {
						cashTrnxModel.setNonDispensedRefundAmount(cashTrnxModel.getCollected());
						cashTrnxModel.setRefunded(BigDecimal.ZERO.toString());
						if(IBS_KIOSK_STATUS_CODES.TRUE.name().equalsIgnoreCase(kioskIbsProcessCashOutDTO.getIsNoteJammed())) {
							logger.info("cancelCashTrnx : failure flow : note jammed :");
							cancelCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());
						
							cashTrnxModel.setRefundStatus(ResponseCodeESCROW.REFUND_FAIL.name());
						}else if(IBS_KIOSK_STATUS_CODES.TRUE.name().equalsIgnoreCase(kioskIbsProcessCashOutDTO.getNotesWenttoRejectBin())){
							logger.info("cancelCashTrnx : failure flow : note went to reject bin :");
							cancelCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());
							
						}else{
							logger.info("cancelCashTrnx : failure flow : unknown error :");
							cancelCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.NO_CASH_ENTERED.name());
						}
						
					
					}

				} else {
					if(kioskIbsProcessCashOutDTO.getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.NOTE_JAMMED_DISPENSER.getResponseCode())||
							kioskIbsProcessCashOutDTO.getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.NOTE_JAMMED_DISPENSER_D.getResponseCode())||
							(ArgUtil.isNotEmpty(kioskIbsProcessCashOutDTO.getIsNoteJammed())&&kioskIbsProcessCashOutDTO.getIsNoteJammed().equalsIgnoreCase(IBS_KIOSK_STATUS_CODES.TRUE.name()))) {
						logger.info("cancelCashTrnx : failure flow : note jammed :");
						cashTrnxModel.setNonDispensedRefundAmount(cashTrnxModel.getCollected());
						cashTrnxModel.setRefunded(BigDecimal.ZERO.toString());
						cancelCashFailedResponse(cashMachineModel, cashTrnxModel);
						cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());
					
					}else if(kioskIbsProcessCashOutDTO.getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.CASH_DISPENSER_ERROR.getResponseCode())||
							kioskIbsProcessCashOutDTO.getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.CASH_DISPENSER_CASSETTE_ERROR.getResponseCode())) {
						logger.info("cancelCashTrnx : failure flow : dispenser error :");
						cashTrnxModel.setNonDispensedRefundAmount(cashTrnxModel.getCollected());
						cashTrnxModel.setRefunded(BigDecimal.ZERO.toString());
						cancelCashFailedResponse(cashMachineModel, cashTrnxModel);
						cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_DISPENSER_IS_JAMMED.name());
						
					
					}else if(kioskIbsProcessCashOutDTO.getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.CASSETTE_EMPTY.getResponseCode())) {
						logger.info("cancelCashTrnx : failure flow : cassette empty :");
						cashTrnxModel.setNonDispensedRefundAmount(cashTrnxModel.getCollected());
						cashTrnxModel.setRefunded(BigDecimal.ZERO.toString());
						cancelCashFailedResponse(cashMachineModel, cashTrnxModel);
						cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_CASSETTE_IS_EMPTY.name());
						
					
					}else if(kioskIbsProcessCashOutDTO.getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.REJECT_BIN_FULL.getResponseCode())) {
						logger.info("cancelCashTrnx : failure flow : reject bin full");
						cashTrnxModel.setNonDispensedRefundAmount(cashTrnxModel.getCollected());
						cashTrnxModel.setRefunded(BigDecimal.ZERO.toString());
						cancelCashFailedResponse(cashMachineModel, cashTrnxModel);
						cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());
					
					}else if(kioskIbsProcessCashOutDTO.getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.CONFIGURATION_ERROR.getResponseCode())) {
						logger.info("cancelCashTrnx : failure flow : configuration error :");
						cashTrnxModel.setNonDispensedRefundAmount(cashTrnxModel.getCollected());
						cashTrnxModel.setRefunded(BigDecimal.ZERO.toString());
						cancelCashFailedResponse(cashMachineModel, cashTrnxModel);
						cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());
					
					}else if(kioskIbsProcessCashOutDTO.getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.AUTHENTICATION_ERROR.getResponseCode())) {
						logger.info("cancelCashTrnx : failure flow : aunthentication error :");
						cashTrnxModel.setNonDispensedRefundAmount(cashTrnxModel.getCollected());
						cashTrnxModel.setRefunded(BigDecimal.ZERO.toString());
						cancelCashFailedResponse(cashMachineModel, cashTrnxModel);
						cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());
					
					}else {
						logger.info("cancelCashTrnx : failure flow : unknown error :");
						cashTrnxModel.setNonDispensedRefundAmount(cashTrnxModel.getCollected());
						cashTrnxModel.setRefunded(BigDecimal.ZERO.toString());
						cancelCashFailedResponse(cashMachineModel, cashTrnxModel);
						cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());
					}
				}
			}else {
				logger.info("cancelCashTrnx : failure flow : unknown :");
				cashTrnxModel.setNonDispensedRefundAmount(cashTrnxModel.getCollected());
				cashTrnxModel.setRefunded(BigDecimal.ZERO.toString());
				cancelCashFailedResponse(cashMachineModel, cashTrnxModel);
				
			}
		}else {
			logger.info("cancelCashTrnx : failure flow : unknown :");
			cashTrnxModel.setNonDispensedRefundAmount(cashTrnxModel.getCollected());
			cashTrnxModel.setRefunded(BigDecimal.ZERO.toString());
			cancelCashFailedResponse(cashMachineModel, cashTrnxModel);
			
		}
		
		kioskReciept = new KioskReciept(cashTrnxModel, null, kioskPaymentType.CASH.name());
		return kioskReciept;
	}

	public KioskReciept stopCashTrnx(KioskApplicationDetailsDto kioskApplicationDetailsDto,
			KioskCashMachineModel cashMachineModel,CashTrnxModel cashTrnxModel) {
		KioskReciept kioskReciept = null;
		KioskIbsProcessCashInDTO kioskIbsProcessCashInDTO = ibsKioskTransactionManager.stopCash(kioskApplicationDetailsDto, cashMachineModel);

		if(kioskIbsProcessCashInDTO!=null&&kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO()!=null) {
			if(StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode())&&StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseMessage())) {
				if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.OK.getResponseCode())) {
					stopCashInResponse(kioskIbsProcessCashInDTO, cashMachineModel,cashTrnxModel);
					cashTrnxModel.setAction(kioskActionType.stoptransaction.name());
				}else{
					if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.NOTE_JAMMED.getResponseCode())||
							kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.NOTE_JAMMED_D.getResponseCode())||
							(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed()!=null&&kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed().equalsIgnoreCase(IBS_KIOSK_STATUS_CODES.TRUE.name()))) {
						logger.info("stopCashTrnx : failure flow : note jammed :");

						stopCashFailedResponse(cashMachineModel,cashTrnxModel);
						cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());
					}else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.CASH_BOX_FULL.getResponseCode())||
							kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.CASH_BOX_FULL_D.getResponseCode())||
							(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull()!=null&&kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull().equalsIgnoreCase(IBS_KIOSK_STATUS_CODES.TRUE.name()))) {
						logger.info("stopCashTrnx : failure flow : cassette full :");

						stopCashFailedResponse(cashMachineModel,cashTrnxModel);
						cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
					}else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.CONFIGURATION_ERROR.getResponseCode())) {
						logger.info("stopCashTrnx : failure flow : configuration error :");

						stopCashFailedResponse(cashMachineModel,cashTrnxModel);
						cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());
					}else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.AUTHENTICATION_ERROR.getResponseCode())) {
						logger.info("stopCashTrnx : failure flow : aunthentication error :");

						stopCashFailedResponse(cashMachineModel,cashTrnxModel);
						cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());
					}else {
						logger.info("stopCashTrnx : failure flow : unknown error :");

						stopCashFailedResponse(cashMachineModel,cashTrnxModel);
						cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());
					}
				}
				
			}else {
				logger.info("stopCashTrnx : failure flow : unknown :");

				stopCashFailedResponse(cashMachineModel,cashTrnxModel);
			}
		}else {
			logger.info("stopCashTrnx : failure flow : unknown :");

			stopCashFailedResponse(cashMachineModel,cashTrnxModel);
		}
		
		kioskReciept = new KioskReciept(cashTrnxModel, null, kioskPaymentType.CASH.name());
		return kioskReciept;
	}
}
