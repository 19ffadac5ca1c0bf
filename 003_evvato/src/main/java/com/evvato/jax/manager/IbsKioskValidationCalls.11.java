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

@Component
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class IbsKioskValidationCalls {

	private static final Logger logger = Logger
			.getLogger(com.evvato.jax.manager.IbsKioskTransactionManager.class);

	@Autowired
	IbsKioskTransactionManager ibsKioskTransactionManager;

	/**
	 * Resumes a kiosk cash-in operation, checks the collected amount against the requested amount and
	 * the collected denominations, and records the resulting transaction and machine status.
	 */
	public KioskReciept resumeCashRemit(KioskReciept kioskRecieptCollected,
			KioskApplicationDetailsDto kioskApplicationDetailsDto, KioskCashMachineModel cashMachineModel,
			CashTrnxModel cashTrnxModel) {
		KioskReciept kioskReciept = null;
		Boolean validationStatus = Boolean.FALSE;

		KioskIbsProcessCashInDTO kioskIbsProcessCashInDTO = ibsKioskTransactionManager.resumeCash(kioskApplicationDetailsDto,
				cashMachineModel);
		if (kioskIbsProcessCashInDTO != null && kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO() != null) {
			if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode())
					&& StringUtils
							.isNotBlank(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseMessage())) {

				logger.info("acceptCashRemit : kioskIbsProcessCashInDTO : " + JsonUtil.toJson(kioskIbsProcessCashInDTO));
				if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(
						CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode())) {
					resumeCashInResponse(kioskRecieptCollected, kioskIbsProcessCashInDTO, cashMachineModel,
							cashTrnxModel);
					cashTrnxModel.setAction(CashFlowConstant.kioskActionType.resumeCashRemit.name());
					if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted())
							&& StringUtils.isNotBlank(cashMachineModel.getAmount()) && (new BigDecimal(
									kioskIbsProcessCashInDTO.getAmountAccepted()))
											.compareTo(new BigDecimal(cashMachineModel.getAmount())) == 0) {
						logger.info("resumeCashRemit equal amt : KioskIbsProcessCashInDTO :");
						cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.ACCEPT_MONEY.name());
						List<KIOSKDenomination> lstDenomination = this
								.fetchDenominationDetails(kioskIbsProcessCashInDTO.getLstKioskDenomination());
						if (lstDenomination != null && lstDenomination.size() != 0) {
							BigDecimal totalAmount = BigDecimal.ZERO;
							for (KIOSKDenomination kioskDenomination : lstDenomination) {
								totalAmount = totalAmount.add(kioskDenomination.getTotalAmount());
							}
							if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted()) && totalAmount
									.compareTo(new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted())) == 0) {
								if (StringUtils.isNotBlank(cashMachineModel.getAmount())
										&& totalAmount.compareTo(new BigDecimal(cashMachineModel.getAmount())) == 0) {
									logger.info("resumeCashRemit : success flow :");
								} else {
									logger.info("resumeCashRemit : failure flow : refund amount : "
											+ cashMachineModel.getAmount() + " totalAmount :" + totalAmount);
									validationStatus = Boolean.TRUE;
								}
							} else {
								logger.info("resumeCashRemit : failure flow : total amount dispensed : "
										+ kioskIbsProcessCashInDTO.getAmountAccepted() + " totalAmount :" + totalAmount);
								validationStatus = Boolean.TRUE;
							}
						} else {
							logger.info("resumeCashRemit : failure flow : Empty Denomination :");
							validationStatus = Boolean.TRUE;
						}
					} else if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted())
							&& StringUtils.isNotBlank(cashMachineModel.getAmount()) && (new BigDecimal(
									kioskIbsProcessCashInDTO.getAmountAccepted()))
											.compareTo(new BigDecimal(cashMachineModel.getAmount())) > 0) {
						logger.info("resumeCashRemit greater amt : KioskIbsProcessCashInDTO : ");
						cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.ACCEPT_MONEY.name());
						List<KIOSKDenomination> lstDenomination = this
								.fetchDenominationDetails(kioskIbsProcessCashInDTO.getLstKioskDenomination());
						if (lstDenomination != null && lstDenomination.size() != 0) {
							BigDecimal totalAmount = BigDecimal.ZERO;
							for (KIOSKDenomination kioskDenomination : lstDenomination) {
								totalAmount = totalAmount.add(kioskDenomination.getTotalAmount());
							}
							if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted()) && totalAmount
									.compareTo(new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted())) == 0) {
								if (StringUtils.isNotBlank(cashMachineModel.getAmount())
										&& totalAmount.compareTo(new BigDecimal(cashMachineModel.getAmount())) > 0) {

									Map<String, Object> mapLcMachineResponse = dispenseAmountForLocalCurrency(
											kioskApplicationDetailsDto, cashMachineModel, cashTrnxModel);
									if (cashTrnxModel.isStatus() && mapLcMachineResponse != null
											&& mapLcMachineResponse.size() != 0) {
										if (mapLcMachineResponse.containsKey("LC_PROCESS_OUT")
												&& mapLcMachineResponse.get("LC_PROCESS_OUT") != null) {
											KioskIbsProcessCashOutDTO kioskIbsProcessCashOutDTO = (KioskIbsProcessCashOutDTO) mapLcMachineResponse
													.get("LC_PROCESS_OUT");
											logger.info("resumeCashRemit greater amt : kioskIbsProcessCashOutDTO : "
													+ JsonUtil.toJson(kioskIbsProcessCashOutDTO));
										}
										if (mapLcMachineResponse.containsKey("LC_DISPENSER_RESP")
												&& mapLcMachineResponse.get("LC_DISPENSER_RESP") instanceof List
												&& mapLcMachineResponse.get("LC_DISPENSER_RESP") != null) {
											@SuppressWarnings("unchecked")
											List<KioskDispenserResponse> lstLcMachineResponse = (List<KioskDispenserResponse>) mapLcMachineResponse
													.get("LC_DISPENSER_RESP");
											logger.info("resumeCashRemit greater amt : lstFcMachineResponse : "
													+ JsonUtil.toJson(lstLcMachineResponse));
										}
									}
								} else {
									logger.info("resumeCashRemit : failure flow : refund amount : "
											+ cashMachineModel.getAmount() + " totalAmount :" + totalAmount);
									validationStatus = Boolean.TRUE;
								}
							} else {
								logger.info("resumeCashRemit : failure flow : total amount dispensed : "
										+ kioskIbsProcessCashInDTO.getAmountAccepted() + " totalAmount :" + totalAmount);
								validationStatus = Boolean.TRUE;
							}
						} else {
							logger.info("resumeCashRemit : failure flow : Empty Denomination :");
							validationStatus = Boolean.TRUE;
						}
					} else if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted())
							&& StringUtils.isNotBlank(cashMachineModel.getAmount()) && (new BigDecimal(
									kioskIbsProcessCashInDTO.getAmountAccepted()))
											.compareTo(new BigDecimal(cashMachineModel.getAmount())) < 0) {
						logger.info("resumeCashRemit lesser amt : KioskIbsProcessCashInDTO : ");
						List<KIOSKDenomination> lstDenomination = this
								.fetchDenominationDetails(kioskIbsProcessCashInDTO.getLstKioskDenomination());
						if (lstDenomination != null && lstDenomination.size() != 0) {
							BigDecimal totalAmount = BigDecimal.ZERO;
							for (KIOSKDenomination kioskDenomination : lstDenomination) {
								totalAmount = totalAmount.add(kioskDenomination.getTotalAmount());
							}
							if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted()) && totalAmount
									.compareTo(new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted())) == 0) {
								if (StringUtils.isNotBlank(cashMachineModel.getAmount())
										&& totalAmount.compareTo(new BigDecimal(cashMachineModel.getAmount())) < 0) {
									cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.MONEY_COLLECTED_LESSER_AMOUNT.name());

								} else {
									logger.info("resumeCashRemit : failure flow : refund amount : "
											+ cashMachineModel.getAmount() + " totalAmount :" + totalAmount);
									validationStatus = Boolean.TRUE;
								}
							} else {
								logger.info("resumeCashRemit : failure flow : total amount dispensed : "
										+ kioskIbsProcessCashInDTO.getAmountAccepted() + " totalAmount :" + totalAmount);
								validationStatus = Boolean.TRUE;
							}
						} else {
							logger.info("resumeCashRemit : failure flow : Empty Denomination :");
							validationStatus = Boolean.TRUE;
						}
					} else {
						logger.info("resumeCashRemit : failure flow : Empty values :");
						validationStatus = Boolean.TRUE;
					}
					if (validationStatus) {
						if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashRemit : failure flow : note jammed :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());
						} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashRemit : failure flow : is failed :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
						} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashRemit : failure flow : is stalled :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
						} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashRemit : failure flow : cassette full :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
						} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashRemit : failure flow : disconnected :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
						} else {
							logger.info("resumeCashRemit : failure flow : unknown :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
						}
					}
				} else if (ArgUtil.isEqual(
						kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode(),
						CashFlowConstant.IBS_KIOSK_STATUS.LESS_AMOUNT_ACCEPTED.getResponseCode())) {
					logger.info("--resumeCashRemit lesser amount--");
					if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted())
							&& StringUtils.isNotBlank(cashMachineModel.getAmount()) && (new BigDecimal(
									kioskIbsProcessCashInDTO.getAmountAccepted()))
											.compareTo(new BigDecimal(cashMachineModel.getAmount())) < 0) {
						logger.info("resumeCashRemit lesser amt : KioskIbsProcessCashInDTO : "
								+ JsonUtil.toJson(kioskIbsProcessCashInDTO));
						List<KIOSKDenomination> lstDenomination = this
								.fetchDenominationDetails(kioskIbsProcessCashInDTO.getLstKioskDenomination());
						if (lstDenomination != null && lstDenomination.size() != 0) {
							BigDecimal totalAmount = BigDecimal.ZERO;
							for (KIOSKDenomination kioskDenomination : lstDenomination) {
								totalAmount = totalAmount.add(kioskDenomination.getTotalAmount());
							}
							if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted()) && totalAmount
									.compareTo(new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted())) == 0) {
								if (StringUtils.isNotBlank(cashMachineModel.getAmount())
										&& totalAmount.compareTo(new BigDecimal(cashMachineModel.getAmount())) < 0) {
									resumeCashInResponse(kioskRecieptCollected, kioskIbsProcessCashInDTO,
											cashMachineModel, cashTrnxModel);
									cashTrnxModel.setAction(CashFlowConstant.kioskActionType.resumeCashRemit.name());
									cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.MONEY_COLLECTED_LESSER_AMOUNT.name());

								} else {
									logger.info("resumeCashRemit : failure flow : refund amount : "
											+ cashMachineModel.getAmount() + " totalAmount :" + totalAmount);
									validationStatus = Boolean.TRUE;
								}
							} else {
								logger.info("resumeCashRemit : failure flow : total amount dispensed : "
										+ kioskIbsProcessCashInDTO.getAmountAccepted() + " totalAmount :" + totalAmount);
								validationStatus = Boolean.TRUE;
							}
						} else {
							logger.info("resumeCashRemit : failure flow : Empty Denomination :");
							validationStatus = Boolean.FALSE;
							resumeCashInResponse(kioskRecieptCollected, kioskIbsProcessCashInDTO, cashMachineModel,
									cashTrnxModel);
							cashTrnxModel.setAction(CashFlowConstant.kioskActionType.resumeCashRemit.name());
							cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.MONEY_COLLECTED_LESSER_AMOUNT.name());
						}
					} else {
						logger.info("resumeCashRemit : failure flow : Empty values :");
						validationStatus = Boolean.TRUE;
					}
					if (validationStatus) {
						if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashRemit : failure flow : note jammed :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());
						} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashRemit : failure flow : is failed :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
						} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashRemit : failure flow : is stalled :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
						} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashRemit : failure flow : cassette full :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
						} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashRemit : failure flow : disconnected :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
						} else {
							logger.info("resumeCashRemit : failure flow : unknown :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
						}
					}
				} else if (ArgUtil.isEqual(
						kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode(),
						CashFlowConstant.IBS_KIOSK_STATUS.CASHIN_TIME_OUT.getResponseCode(),
						CashFlowConstant.IBS_KIOSK_STATUS.NOTE_JAMMED.getResponseCode(),
						CashFlowConstant.IBS_KIOSK_STATUS.NOTE_JAMMED_D.getResponseCode())
						|| (ArgUtil.isNotEmpty(
								kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed())
								&& kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed()
										.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name()))
						|| (ArgUtil.isNotEmpty(
								kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed())
								&& kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed()
										.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name()))
						|| (ArgUtil.isNotEmpty(
								kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled())
								&& kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled()
										.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name()))
						|| (ArgUtil.isNotEmpty(
								kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull())
								&& kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull()
										.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name()))
						|| (ArgUtil.isNotEmpty(
								kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected())
								&& kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected()
										.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name()))) {
					logger.info("--Time out for Cashin Request--");
					if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted())
							&& StringUtils.isNotBlank(cashMachineModel.getAmount()) && (new BigDecimal(
									kioskIbsProcessCashInDTO.getAmountAccepted()))
											.compareTo(new BigDecimal(cashMachineModel.getAmount())) < 0) {
						logger.info("resumeCashRemit lesser amt : KioskIbsProcessCashInDTO : "
								+ JsonUtil.toJson(kioskIbsProcessCashInDTO));
						List<KIOSKDenomination> lstDenomination = this
								.fetchDenominationDetails(kioskIbsProcessCashInDTO.getLstKioskDenomination());
						if (lstDenomination != null && lstDenomination.size() != 0) {
							BigDecimal totalAmount = BigDecimal.ZERO;
							for (KIOSKDenomination kioskDenomination : lstDenomination) {
								totalAmount = totalAmount.add(kioskDenomination.getTotalAmount());
							}
							if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted()) && totalAmount
									.compareTo(new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted())) == 0) {
								if (StringUtils.isNotBlank(cashMachineModel.getAmount())
										&& totalAmount.compareTo(new BigDecimal(cashMachineModel.getAmount())) < 0) {
									resumeCashInResponse(kioskRecieptCollected, kioskIbsProcessCashInDTO,
											cashMachineModel, cashTrnxModel);
									cashTrnxModel.setAction(CashFlowConstant.kioskActionType.resumeCashRemit.name());
									cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.MONEY_COLLECTED_LESSER_AMOUNT.name());
									if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed()
											.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
										cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());
										logger.info("acceptCashRemit : failure flow : note jammed");
									} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed()
											.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
										cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
										logger.info("acceptCashRemit : failure flow : is failed");
									} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled()
											.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
										cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
										logger.info("acceptCashRemit : failure flow : is stalled");
									} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull()
											.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
										cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
										logger.info("acceptCashRemit : failure flow : Bag jammed");
									} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO()
											.getIsDisconnected()
											.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
										cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
										logger.info("acceptCashRemit : failure flow : Bag Disabled");
									} else {
										logger.info("acceptCashRemit : Success flow : less Amount");
									}
								} else {
									logger.info("resumeCashRemit : failure flow : refund amount : "
											+ cashMachineModel.getAmount() + " totalAmount :" + totalAmount);
									validationStatus = Boolean.TRUE;
								}
							} else {
								logger.info("resumeCashRemit : failure flow : total amount dispensed : "
										+ kioskIbsProcessCashInDTO.getAmountAccepted() + " totalAmount :" + totalAmount);
								validationStatus = Boolean.TRUE;
							}
						} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashRemit : failure flow : note jammed : newly added 1");
							validationStatus = Boolean.FALSE;
							resumeCashInResponse(kioskRecieptCollected, kioskIbsProcessCashInDTO, cashMachineModel,
									cashTrnxModel);
							cashTrnxModel.setAction(CashFlowConstant.kioskActionType.resumeCashRemit.name());
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());
						} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashRemit : failure flow : is failed : newly added 1");
							validationStatus = Boolean.FALSE;
							resumeCashInResponse(kioskRecieptCollected, kioskIbsProcessCashInDTO, cashMachineModel,
									cashTrnxModel);
							cashTrnxModel.setAction(CashFlowConstant.kioskActionType.resumeCashRemit.name());
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
						} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashRemit : failure flow : is stalled : newly added 1");
							validationStatus = Boolean.FALSE;
							resumeCashInResponse(kioskRecieptCollected, kioskIbsProcessCashInDTO, cashMachineModel,
									cashTrnxModel);
							cashTrnxModel.setAction(CashFlowConstant.kioskActionType.resumeCashRemit.name());
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
						} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashRemit : failure flow : is cash box full : newly added 1");
							validationStatus = Boolean.FALSE;
							resumeCashInResponse(kioskRecieptCollected, kioskIbsProcessCashInDTO, cashMachineModel,
									cashTrnxModel);
							cashTrnxModel.setAction(CashFlowConstant.kioskActionType.resumeCashRemit.name());
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
						} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashRemit : failure flow : is disconnected : newly added 1");
							validationStatus = Boolean.FALSE;
							resumeCashInResponse(kioskRecieptCollected, kioskIbsProcessCashInDTO, cashMachineModel,
									cashTrnxModel);
							cashTrnxModel.setAction(CashFlowConstant.kioskActionType.resumeCashRemit.name());
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
						} else {
							logger.info("resumeCashRemit : failure flow : Empty Denomination :");
							validationStatus = Boolean.FALSE;
							resumeCashInResponse(kioskRecieptCollected, kioskIbsProcessCashInDTO, cashMachineModel,
									cashTrnxModel);
							cashTrnxModel.setAction(CashFlowConstant.kioskActionType.resumeCashRemit.name());
							cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.MONEY_COLLECTED_LESSER_AMOUNT.name());
						}
					} else {
						logger.info("resumeCashRemit : failure flow : Empty values :");
						validationStatus = Boolean.TRUE;
					}
					if (validationStatus) {
						if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashRemit : failure flow : note jammed :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());
						} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashRemit : failure flow : is failed :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
						} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashRemit : failure flow : is stalled :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
						} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashRemit : failure flow : cassette full :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
						} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashRemit : failure flow : disconnected :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
						} else {
							logger.info("resumeCashRemit : failure flow : unknown :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
						}
					}
				} else if (!ArgUtil.isEqual(
						kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode(),
						CashFlowConstant.IBS_KIOSK_STATUS.CASHIN_TIME_OUT.getResponseCode(),
						CashFlowConstant.IBS_KIOSK_STATUS.NOTE_JAMMED.getResponseCode(),
						CashFlowConstant.IBS_KIOSK_STATUS.NOTE_JAMMED_D.getResponseCode())
						&& (!ArgUtil.isNotEmpty(
								kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed())
								|| !kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed()
										.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name()))
						&& (!ArgUtil.isNotEmpty(
								kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed())
								|| !kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed()
										.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name()))
						&& (!ArgUtil.isNotEmpty(
								kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled())
								|| !kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled()
										.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name()))
						&& (!ArgUtil.isNotEmpty(
								kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull())
								|| !kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull()
										.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name()))
						&& (!ArgUtil.isNotEmpty(
								kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected())
								|| !kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected()
										.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name()))) {
					if (!kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode()
							.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.NOTE_JAMMED.getResponseCode())
							&& !kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode()
									.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.NOTE_JAMMED_D.getResponseCode())
							&& (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed() == null
									|| !kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed()
											.equalsIgnoreCase(
													CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name()))) {
						if (!kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CASH_BOX_FULL.getResponseCode())
								&& !kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode()
										.equalsIgnoreCase(
												CashFlowConstant.IBS_KIOSK_STATUS.CASH_BOX_FULL_D.getResponseCode())
								&& (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull()==null
										|| !kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO()
												.getIsCashBoxFull().equalsIgnoreCase(
														CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name()))) {
							if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode()
									.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CONFIGURATION_ERROR.getResponseCode())) {
								logger.info("resumeCashRemit : failure flow : configuration error :");
								resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
								cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());
							} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode()
									.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.AUTHENTICATION_ERROR.getResponseCode())) {
								logger.info("resumeCashRemit : failure flow : aunthentication error :");
								resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
								cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());
							} else {
								logger.info("resumeCashRemit : failure flow : unknown error :");
								resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
								cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());
							}
						} else {
							logger.info("resumeCashRemit : failure flow : cassette full :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
						}
					} else {
						logger.info("resumeCashRemit : failure flow : note jammed :");
						resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
						cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());
					}

				}
			} else {
				logger.info("resumeCashRemit : failure flow : unknown :");
				resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
			}
		} else {
			logger.info("resumeCashRemit : failure flow : unknown :");
			resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
		}
		kioskReciept = new KioskReciept(cashTrnxModel, null, CashFlowConstant.kioskPaymentType.CASH.name());
		return kioskReciept;
	}

}
