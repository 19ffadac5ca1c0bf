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

	private static final Logger logger = Logger.getLogger(IbsKioskTransactionManager.class);

	@Autowired
	IbsKioskTransactionManager ibsKioskTransactionManager;

	// Resumes the cash-in of a foreign-currency sale, checks the accepted amount against the
	// requested one, dispenses when needed and records the outcome on the transaction.
	public KioskReciept resumeCashFCsale(KioskReciept kioskRecieptCollected,
			KioskApplicationDetailsDto kioskApplicationDetailsDto, KioskCashMachineModel cashMachineModel,
			CashTrnxModel cashTrnxModel) {

		KioskReciept kioskReciept = null;
		Boolean validationStatus = Boolean.FALSE;
		// resume call start
		KioskIbsProcessCashInDTO kioskIbsProcessCashInDTO = ibsKioskTransactionManager.resumeCash(kioskApplicationDetailsDto,
				cashMachineModel);
		if (kioskIbsProcessCashInDTO != null && kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO() != null) {
			if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode())
					&& StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseMessage())) {
				logger.info("resumeCashFCsale : kioskIbsProcessCashInDTO : " + JsonUtil.toJson(kioskIbsProcessCashInDTO));
				if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode()
						.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode())) {

					resumeCashInResponse(kioskRecieptCollected, kioskIbsProcessCashInDTO, cashMachineModel, cashTrnxModel);
					cashTrnxModel.setAction(CashFlowConstant.kioskActionType.resumeCashFcSale.name());

					// cash collection status validation start
					if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted()) && StringUtils.isNotBlank(cashMachineModel.getAmount())
							&& new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted()).compareTo(new BigDecimal(cashMachineModel.getAmount())) == 0) {
						logger.info("resumeCashFCsale equal amt : KioskIbsProcessCashInDTO :");
						cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.ACCEPT_MONEY.name());
						// View cashin response : denominationdetails
						List<KIOSKDenomination> lstDenomination = fetchDenominationDetails(kioskIbsProcessCashInDTO.getLstKioskDenomination());
						if (lstDenomination != null && lstDenomination.size() != 0) {
							BigDecimal totalAmount = BigDecimal.ZERO;
							for (KIOSKDenomination kioskDenomination : lstDenomination) {
								totalAmount = totalAmount.add(kioskDenomination.getTotalAmount());
							}
							if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted())
									&& totalAmount.compareTo(new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted())) == 0) {
								if (StringUtils.isNotBlank(cashMachineModel.getAmount())
										&& totalAmount.compareTo(new BigDecimal(cashMachineModel.getAmount())) == 0) {
									logger.info("resumeCashFCsale : success flow :");
									Map<String, Object> mapFcMachineResponse = dispenseAmountForFcSaleCurrency(kioskApplicationDetailsDto,
											cashMachineModel, cashTrnxModel);
									if (cashTrnxModel.isStatus() && mapFcMachineResponse != null && mapFcMachineResponse.size() != 0) {
										if (mapFcMachineResponse.containsKey("FC_PROCESS_OUT")
												&& mapFcMachineResponse.get("FC_PROCESS_OUT") != null) {
											KioskIbsProcessCashOutDTO kioskIbsProcessCashOutDTO = (KioskIbsProcessCashOutDTO) mapFcMachineResponse
													.get("FC_PROCESS_OUT");
											logger.info(
													"resumeCashFCsale : kioskIbsProcessCashOutDTO : " + JsonUtil.toJson(kioskIbsProcessCashOutDTO));
										}
										if (mapFcMachineResponse.containsKey("FC_DISPENSER_RESP")
												&& mapFcMachineResponse.get("FC_DISPENSER_RESP") instanceof List
												&& mapFcMachineResponse.get("FC_DISPENSER_RESP") != null) {
											List<KioskDispenserResponse> lstFcMachineResponse = (List<KioskDispenserResponse>) mapFcMachineResponse
													.get("FC_DISPENSER_RESP");
											logger.info("resumeCashFCsale : lstFcMachineResponse : " + JsonUtil.toJson(lstFcMachineResponse));
										}
									}
								} else {
									logger.info("resumeCashFCsale : failure flow : refund amount : " + cashMachineModel.getAmount()
											+ " totalAmount :" + totalAmount);
									validationStatus = Boolean.TRUE;
								}
							} else {
								logger.info("resumeCashFCsale : failure flow : total amount dispensed : "
										+ kioskIbsProcessCashInDTO.getAmountAccepted() + " totalAmount :" + totalAmount);
								validationStatus = Boolean.TRUE;
							}
						} else {
							logger.info("resumeCashFCsale : failure flow : Empty Denomination :");
							validationStatus = Boolean.TRUE;
						}
					} else if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted()) && StringUtils.isNotBlank(cashMachineModel.getAmount())
							&& new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted()).compareTo(new BigDecimal(cashMachineModel.getAmount())) > 0) {
						logger.info("resumeCashFCsale greater amt : KioskIbsProcessCashInDTO : ");
						cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.ACCEPT_MONEY.name());
						// View cashin response : denominationdetails
						List<KIOSKDenomination> lstDenomination = fetchDenominationDetails(kioskIbsProcessCashInDTO.getLstKioskDenomination());
						if (lstDenomination != null && lstDenomination.size() != 0) {
							BigDecimal totalAmount = BigDecimal.ZERO;
							for (KIOSKDenomination kioskDenomination : lstDenomination) {
								totalAmount = totalAmount.add(kioskDenomination.getTotalAmount());
							}
							if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted())
									&& totalAmount.compareTo(new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted())) == 0) {
								if (StringUtils.isNotBlank(cashMachineModel.getAmount())
										&& totalAmount.compareTo(new BigDecimal(cashMachineModel.getAmount())) > 0) {
									Map<String, Object> mapLcMachineResponse = dispenseAmountForLocalCurrency(kioskApplicationDetailsDto,
											cashMachineModel, cashTrnxModel);
									if (cashTrnxModel.isStatus() && mapLcMachineResponse != null && mapLcMachineResponse.size() != 0) {
										if (mapLcMachineResponse.containsKey("LC_PROCESS_OUT")
												&& mapLcMachineResponse.get("LC_PROCESS_OUT") != null) {
											KioskIbsProcessCashOutDTO kioskIbsProcessCashOutDTO = (KioskIbsProcessCashOutDTO) mapLcMachineResponse
													.get("LC_PROCESS_OUT");
											logger.info("resumeCashFCsale greater amt : kioskIbsProcessCashOutDTO : "
													+ JsonUtil.toJson(kioskIbsProcessCashOutDTO));
										}
										if (mapLcMachineResponse.containsKey("LC_DISPENSER_RESP")
												&& mapLcMachineResponse.get("LC_DISPENSER_RESP") instanceof List
												&& mapLcMachineResponse.get("LC_DISPENSER_RESP") != null) {
											List<KioskDispenserResponse> lstLcMachineResponse = (List<KioskDispenserResponse>) mapLcMachineResponse
													.get("LC_DISPENSER_RESP");
											logger.info(
													"resumeCashFCsale greater amt : lstFcMachineResponse : " + JsonUtil.toJson(lstLcMachineResponse));
											// if rs dispense success then dispense fc amount
											if (lstLcMachineResponse != null && lstLcMachineResponse.size() != 0) {
												Map<String, Object> mapFcMachineResponse = dispenseAmountForFcSaleCurrency(kioskApplicationDetailsDto,
														cashMachineModel, cashTrnxModel);
												if (cashTrnxModel.isStatus() && mapFcMachineResponse != null && mapFcMachineResponse.size() != 0) {
													if (mapFcMachineResponse.containsKey("FC_PROCESS_OUT")
															&& mapFcMachineResponse.get("FC_PROCESS_OUT") != null) {
														KioskIbsProcessCashOutDTO kioskIbsProcessCashOutDTO = (KioskIbsProcessCashOutDTO) mapFcMachineResponse
																.get("FC_PROCESS_OUT");
														logger.info("resumeCashFCsale : kioskIbsProcessCashOutDTO : "
																+ JsonUtil.toJson(kioskIbsProcessCashOutDTO));
													}
													if (mapFcMachineResponse.containsKey("FC_DISPENSER_RESP")
															&& mapFcMachineResponse.get("FC_DISPENSER_RESP") instanceof List
															&& mapFcMachineResponse.get("FC_DISPENSER_RESP") != null) {
														List<KioskDispenserResponse> lstFcMachineResponse = (List<KioskDispenserResponse>) mapFcMachineResponse
																.get("FC_DISPENSER_RESP");
														logger.info(
																"resumeCashFCsale : lstFcMachineResponse : " + JsonUtil.toJson(lstFcMachineResponse));
													}
												}
											}
										}
									}

								} else {
									logger.info("resumeCashFCsale : failure flow : refund amount : " + cashMachineModel.getAmount()
											+ " totalAmount :" + totalAmount);
									validationStatus = Boolean.TRUE;
								}
							} else {
								logger.info("resumeCashFCsale : failure flow : total amount dispensed : "
										+ kioskIbsProcessCashInDTO.getAmountAccepted() + " totalAmount :" + totalAmount);
								validationStatus = Boolean.TRUE;
							}
						} else {
							logger.info("resumeCashFCsale : failure flow : Empty Denomination :");
							validationStatus = Boolean.TRUE;
						}
					} else if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted()) && StringUtils.isNotBlank(cashMachineModel.getAmount())
							&& new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted()).compareTo(new BigDecimal(cashMachineModel.getAmount())) < 0) {
						// lesser cash collected -status view
						logger.info("resumeCashFCsale lesser amt : KioskIbsProcessCashInDTO : ");
						List<KIOSKDenomination> lstDenomination = fetchDenominationDetails(kioskIbsProcessCashInDTO.getLstKioskDenomination());
						if (lstDenomination != null && lstDenomination.size() != 0) {
							BigDecimal totalAmount = BigDecimal.ZERO;
							for (KIOSKDenomination kioskDenomination : lstDenomination) {
								totalAmount = totalAmount.add(kioskDenomination.getTotalAmount());
							}
							if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted())
									&& totalAmount.compareTo(new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted())) == 0) {
								if (StringUtils.isNotBlank(cashMachineModel.getAmount())
										&& totalAmount.compareTo(new BigDecimal(cashMachineModel.getAmount())) < 0) {
									cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.MONEY_COLLECTED_LESSER_AMOUNT.name());
								} else {
									logger.info("resumeCashFCsale : failure flow : refund amount : " + cashMachineModel.getAmount()
											+ " totalAmount :" + totalAmount);
									validationStatus = Boolean.TRUE;
								}
							} else {
								logger.info("resumeCashFCsale : failure flow : total amount dispensed : "
										+ kioskIbsProcessCashInDTO.getAmountAccepted() + " totalAmount :" + totalAmount);
								validationStatus = Boolean.TRUE;
							}
						} else {
							logger.info("resumeCashFCsale : failure flow : Empty Denomination :");
							validationStatus = Boolean.TRUE;
						}
					} else {
						logger.info("resumeCashFCsale : failure flow : Empty values :");
						validationStatus = Boolean.TRUE;
					}

					// Failure response or not validation : failure status start
					if (validationStatus) {
						if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashFCsale : failure flow : note jammed :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							// Set Kiosk status
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());
						} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashFCsale : failure flow : is failed :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
						} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashFCsale : failure flow : is stalled :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
						} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashFCsale : failure flow : cassette full :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
						} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashFCsale : failure flow : disconnected :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
						} else {
							logger.info("resumeCashFCsale : failure flow : unknown :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
						}
					}

				} else if (ArgUtil.isEqual(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode(),
						new String[] { CashFlowConstant.IBS_KIOSK_STATUS.LESS_AMOUNT_ACCEPTED.getResponseCode() })) {
					logger.info("--resumeCashFCsale lesser amount--");
					// IBS_KIOSK_STATUS.LESS_AMOUNT_ACCEPTED start code
					// cash collection status validation start
					if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted()) && StringUtils.isNotBlank(cashMachineModel.getAmount())
							&& new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted()).compareTo(new BigDecimal(cashMachineModel.getAmount())) < 0) {
						// lesser cash collected -status view
						logger.info("resumeCashFCsale lesser amt : KioskIbsProcessCashInDTO : " + JsonUtil.toJson(kioskIbsProcessCashInDTO));
						List<KIOSKDenomination> lstDenomination = fetchDenominationDetails(kioskIbsProcessCashInDTO.getLstKioskDenomination());
						if (lstDenomination != null && lstDenomination.size() != 0) {
							BigDecimal totalAmount = BigDecimal.ZERO;
							for (KIOSKDenomination kioskDenomination : lstDenomination) {
								totalAmount = totalAmount.add(kioskDenomination.getTotalAmount());
							}
							if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted())
									&& totalAmount.compareTo(new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted())) == 0) {
								if (StringUtils.isNotBlank(cashMachineModel.getAmount())
										&& totalAmount.compareTo(new BigDecimal(cashMachineModel.getAmount())) < 0) {
									resumeCashInResponse(kioskRecieptCollected, kioskIbsProcessCashInDTO, cashMachineModel, cashTrnxModel);
									cashTrnxModel.setAction(CashFlowConstant.kioskActionType.resumeCashFcSale.name());
									cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.MONEY_COLLECTED_LESSER_AMOUNT.name());
								} else {
									logger.info("resumeCashFCsale : failure flow : refund amount : " + cashMachineModel.getAmount()
											+ " totalAmount :" + totalAmount);
									validationStatus = Boolean.TRUE;
								}
							} else {
								logger.info("resumeCashFCsale : failure flow : total amount dispensed : "
										+ kioskIbsProcessCashInDTO.getAmountAccepted() + " totalAmount :" + totalAmount);
								validationStatus = Boolean.TRUE;
							}
						} else {
							logger.info("resumeCashFCsale : failure flow : Empty Denomination :");
							validationStatus = Boolean.FALSE;
							resumeCashInResponse(kioskRecieptCollected, kioskIbsProcessCashInDTO, cashMachineModel, cashTrnxModel);
							cashTrnxModel.setAction(CashFlowConstant.kioskActionType.resumeCashFcSale.name());
							cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.MONEY_COLLECTED_LESSER_AMOUNT.name());
						}
					} else {
						logger.info("resumeCashFCsale : failure flow : Empty values :");
						validationStatus = Boolean.TRUE;
					}
					// Failure response validation : failure status start
					if (validationStatus) {
						if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashFCsale : failure flow : note jammed :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							// Set Kiosk status
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());
						} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashFCsale : failure flow : is failed :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
						} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashFCsale : failure flow : is stalled :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
						} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashFCsale : failure flow : cassette full :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
						} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashFCsale : failure flow : disconnected :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
						} else {
							logger.info("resumeCashFCsale : failure flow : unknown :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
						}
					}
					// IBS_KIOSK_STATUS.LESS_AMOUNT_ACCEPTED End code
				} else if (!ArgUtil.isEqual(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode(),
						new String[] { CashFlowConstant.IBS_KIOSK_STATUS.CASHIN_TIME_OUT.getResponseCode(),
								CashFlowConstant.IBS_KIOSK_STATUS.NOTE_JAMMED.getResponseCode(),
								CashFlowConstant.IBS_KIOSK_STATUS.NOTE_JAMMED_D.getResponseCode() })
						&& (!ArgUtil.isNotEmpty(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed())
								|| !kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name()))
						&& (!ArgUtil.isNotEmpty(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed())
								|| !kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name()))
						&& (!ArgUtil.isNotEmpty(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled())
								|| !kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name()))
						&& (!ArgUtil.isNotEmpty(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull())
								|| !kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull()
										.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name()))
						&& (!ArgUtil.isNotEmpty(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected())
								|| !kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected()
										.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name()))) {
					if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode()
							.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.NOTE_JAMMED.getResponseCode())
							|| kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode()
									.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.NOTE_JAMMED_D.getResponseCode())
							|| (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed() != null
									&& kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed()
											.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name()))) {
						logger.info("resumeCashFCsale : failure flow : note jammed :");
						resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
						cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());
					} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode()
							.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CASH_BOX_FULL.getResponseCode())
							|| kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode()
									.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CASH_BOX_FULL_D.getResponseCode())
							|| (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull() != null
									&& kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull()
											.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name()))) {
						logger.info("resumeCashFCsale : failure flow : cassette full :");
						resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
						cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
					} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode()
							.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CASH_DISPENSER_ERROR.getResponseCode())
							|| kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode()
									.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CASH_DISPENSER_CASSETTE_ERROR.getResponseCode())) {
						logger.info("resumeCashFCsale : failure flow : dispenser error :");
						resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
						cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_DISPENSER_IS_JAMMED.name());
					} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode()
							.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CONFIGURATION_ERROR.getResponseCode())) {
						logger.info("resumeCashFCsale : failure flow : configuration error :");
						resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
						cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());
					} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode()
							.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.AUTHENTICATION_ERROR.getResponseCode())) {
						logger.info("resumeCashFCsale : failure flow : aunthentication error :");
						resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
						cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());
					} else {
						logger.info("resumeCashFCsale : failure flow : unknown error :");
						resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
						cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());
					}
				} else {
					logger.info("--Time out for Cashin Request--");
					// cash collection status validation start
					if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted()) && StringUtils.isNotBlank(cashMachineModel.getAmount())
							&& new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted()).compareTo(new BigDecimal(cashMachineModel.getAmount())) < 0) {
						// lesser cash collected -status view
						logger.info("resumeCashFCsale lesser amt : KioskIbsProcessCashInDTO : " + JsonUtil.toJson(kioskIbsProcessCashInDTO));
						List<KIOSKDenomination> lstDenomination = fetchDenominationDetails(kioskIbsProcessCashInDTO.getLstKioskDenomination());
						if (lstDenomination != null && lstDenomination.size() != 0) {
							BigDecimal totalAmount = BigDecimal.ZERO;
							for (KIOSKDenomination kioskDenomination : lstDenomination) {
								totalAmount = totalAmount.add(kioskDenomination.getTotalAmount());
							}
							if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted())
									&& totalAmount.compareTo(new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted())) == 0) {
								if (StringUtils.isNotBlank(cashMachineModel.getAmount())
										&& totalAmount.compareTo(new BigDecimal(cashMachineModel.getAmount())) < 0) {
									resumeCashInResponse(kioskRecieptCollected, kioskIbsProcessCashInDTO, cashMachineModel, cashTrnxModel);
									cashTrnxModel.setAction(CashFlowConstant.kioskActionType.resumeCashFcSale.name());
									cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.MONEY_COLLECTED_LESSER_AMOUNT.name());
									if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed()
											.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
										// Set Kiosk status
										cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());
										logger.info("acceptCashRemit : failure flow : note jammed");
									} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed()
											.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
										// Set Kiosk status
										cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
										logger.info("acceptCashRemit : failure flow : is failed");
									} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled()
											.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
										// Set Kiosk status
										cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
										logger.info("acceptCashRemit : failure flow : is stalled");
									} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull()
											.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
										// Set Kiosk status
										cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
										logger.info("acceptCashRemit : failure flow : cash box full");
									} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected()
											.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
										// Set Kiosk status
										cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
										logger.info("acceptCashRemit : failure flow : Bag disconnected");
									} else {
										logger.info("acceptCashRemit : Success flow : less Amount");
									}
								} else {
									logger.info("resumeCashFCsale : failure flow : refund amount : " + cashMachineModel.getAmount()
											+ " totalAmount :" + totalAmount);
									validationStatus = Boolean.TRUE;
								}
							} else {
								logger.info("resumeCashFCsale : failure flow : total amount dispensed : "
										+ kioskIbsProcessCashInDTO.getAmountAccepted() + " totalAmount :" + totalAmount);
								validationStatus = Boolean.TRUE;
							}
						} else {
							if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
								logger.info("resumeCashFCsale : failure flow : note jammed : newly added 1");
								validationStatus = Boolean.FALSE;
								resumeCashInResponse(kioskRecieptCollected, kioskIbsProcessCashInDTO, cashMachineModel, cashTrnxModel);
								cashTrnxModel.setAction(CashFlowConstant.kioskActionType.resumeCashFcSale.name());
								cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());
							} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed()
									.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
								logger.info("resumeCashFCsale : failure flow : is failed : newly added 1");
								validationStatus = Boolean.FALSE;
								resumeCashInResponse(kioskRecieptCollected, kioskIbsProcessCashInDTO, cashMachineModel, cashTrnxModel);
								cashTrnxModel.setAction(CashFlowConstant.kioskActionType.resumeCashFcSale.name());
								cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
							} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled()
									.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
								logger.info("resumeCashFCsale : failure flow : is stalled : newly added 1");
								validationStatus = Boolean.FALSE;
								resumeCashInResponse(kioskRecieptCollected, kioskIbsProcessCashInDTO, cashMachineModel, cashTrnxModel);
								cashTrnxModel.setAction(CashFlowConstant.kioskActionType.resumeCashFcSale.name());
								cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
							} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull()
									.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
								logger.info("resumeCashFCsale : failure flow : is cash box full : newly added 1");
								validationStatus = Boolean.FALSE;
								resumeCashInResponse(kioskRecieptCollected, kioskIbsProcessCashInDTO, cashMachineModel, cashTrnxModel);
								cashTrnxModel.setAction(CashFlowConstant.kioskActionType.resumeCashFcSale.name());
								cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
							} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected()
									.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
								logger.info("resumeCashFCsale : failure flow : is diconnected : newly added 1");
								validationStatus = Boolean.FALSE;
								resumeCashInResponse(kioskRecieptCollected, kioskIbsProcessCashInDTO, cashMachineModel, cashTrnxModel);
								cashTrnxModel.setAction(CashFlowConstant.kioskActionType.resumeCashFcSale.name());
								cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
							} else {
								logger.info("resumeCashFCsale : failure flow : Empty Denomination :");
								validationStatus = Boolean.FALSE;
								resumeCashInResponse(kioskRecieptCollected, kioskIbsProcessCashInDTO, cashMachineModel, cashTrnxModel);
								cashTrnxModel.setAction(CashFlowConstant.kioskActionType.resumeCashFcSale.name());
								cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.MONEY_COLLECTED_LESSER_AMOUNT.name());
							}
						}
					} else {
						logger.info("resumeCashFCsale : failure flow : Empty values :");
						validationStatus = Boolean.TRUE;
					}

					// Failure response or not validation : failure start
					if (validationStatus) {
						if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashFCsale : failure flow : note jammed :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							// Set Kiosk status
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());
						} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashFCsale : failure flow : is failed :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
						} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashFCsale : failure flow : is stalled :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
						} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashFCsale : failure flow : cassette full :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
						} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							logger.info("resumeCashFCsale : failure flow : disconnected :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
						} else {
							logger.info("resumeCashFCsale : failure flow : unknown :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
						}
					}

				}
			} else {
				logger.info("resumeCashFCsale : failure flow : unknown :");
				resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
			}
		} else {
			logger.info("resumeCashFCsale : failure flow : unknown :");
			resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
		}
		kioskReciept = new KioskReciept(cashTrnxModel, null, CashFlowConstant.kioskPaymentType.CASH.name());
		return kioskReciept;
	}
}
