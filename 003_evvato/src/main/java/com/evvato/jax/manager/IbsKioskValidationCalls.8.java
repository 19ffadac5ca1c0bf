package com.evvato.jax.manager;

import com.evvato.jax.config.CashFlowConstant;
import com.evvato.jax.dict.ResponseCodeESCROW;
import com.evvato.jax.dict.payg.CashTrnxModel;
import com.evvato.jax.dict.payg.KIOSKDenomination;
import com.evvato.jax.ibsResponse.KioskIbsDenominationDTO;
import com.evvato.jax.ibsResponse.KioskIbsProcessCashOutDTO;
import com.evvato.jax.kiosk.KioskApplicationDetailsDto;
import com.evvato.jax.kiosk.KioskApplicationDto;
import com.evvato.jax.kiosk.KioskCashMachineModel;
import com.evvato.jax.kiosk.KioskDispenserResponse;
import com.evvato.jax.kiosk.KioskFCApplicationDto;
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

@Component
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class IbsKioskValidationCalls {

	private static final Logger logger = Logger.getLogger(IbsKioskTransactionManager.class);

	@Autowired
	IbsKioskTransactionManager ibsKioskTransactionManager;

	public List<KIOSKDenomination> fetchDispenserDenominationDetails(List<KioskIbsDenominationDTO> lstIbsDenomination) {
		List<KIOSKDenomination> lstDenomination = new ArrayList<>();

		if (lstIbsDenomination != null && lstIbsDenomination.size() != 0) {
			for (KioskIbsDenominationDTO kioskIbsDenominationDTO : lstIbsDenomination) {
				KIOSKDenomination kioskDenomination = new KIOSKDenomination();
				kioskDenomination.setCurrencyCode(kioskIbsDenominationDTO.getCurrency());

				if (kioskIbsDenominationDTO.getDenomination() != null) {
					kioskDenomination.setDenomination(new BigDecimal(kioskIbsDenominationDTO.getDenomination()));
				}
				if (kioskIbsDenominationDTO.getDispensedCount() != null) {
					kioskDenomination.setNumberOfNotes(new BigDecimal(kioskIbsDenominationDTO.getDispensedCount()));
				}
				if ((kioskDenomination.getNumberOfNotes() != null && kioskDenomination.getDenomination() != null)
						&& (kioskDenomination.getNumberOfNotes().compareTo(BigDecimal.ZERO) != 0)) {
					kioskDenomination
							.setTotalAmount(kioskDenomination.getNumberOfNotes().multiply(kioskDenomination.getDenomination()));

					lstDenomination.add(kioskDenomination);
				}

			}
		}

		return lstDenomination;
	}

	public Map<String, Object> dispenseAmountForFcSaleCurrency(KioskApplicationDetailsDto kioskApplicationDetailsDto,
			KioskCashMachineModel cashMachineModel, CashTrnxModel cashTrnxModel) {
		List<KioskDispenserResponse> lstFcMachineResponse = new ArrayList<>();
		KioskIbsProcessCashOutDTO kioskIbsProcessCashOutDTO = null;
		KioskCashMachineModel fcCashMachineModel = null;
		KioskApplicationDto applicationDto = cashTrnxModel.getApplicationDto();
		Map<String, Object> dispenserResponse = null;

		if (applicationDto.getFcSaleDispenceDenomination() != null
				&& applicationDto.getFcSaleDispenceDenomination().size() != 0) {

			for (KioskFCApplicationDto kioskFcSale : applicationDto.getFcSaleDispenceDenomination()) {
				fcCashMachineModel = new KioskCashMachineModel();

				if (kioskFcSale.getForeignAmount() != null) {
					fcCashMachineModel.setAmount(kioskFcSale.getForeignAmount().toString());
				}
				fcCashMachineModel.setCurrencyQuote(kioskFcSale.getForeignCurrencyQuote());
				fcCashMachineModel.setTimeOut("60");
				fcCashMachineModel.setReferenceId(kioskApplicationDetailsDto.getReferenceId());
				fcCashMachineModel.setDispenserId(CashFlowConstant.KIOSK_DISPENSER_TYPE.FOREIGNCURRENCY.getType());

				fcCashMachineModel.setDispenceDenomination(kioskFcSale.getDispenceDenomination());

				kioskIbsProcessCashOutDTO = ibsKioskTransactionManager.dispenseByDenomination(kioskApplicationDetailsDto,
						fcCashMachineModel);

				if (kioskIbsProcessCashOutDTO != null && kioskIbsProcessCashOutDTO.getResponseCode() != null) {

					if (StringUtils.isNotBlank(kioskIbsProcessCashOutDTO.getResponseCode())
							&& StringUtils.isNotBlank(kioskIbsProcessCashOutDTO.getResponseMessage())) {
						logger.info("dispenseAmountForFcSaleCurrency : KioskIbsProcessCashOutDTO : "
								+ JsonUtil.toJson(kioskIbsProcessCashOutDTO));
						if (ArgUtil.isEqual(kioskIbsProcessCashOutDTO.getResponseCode(),
								new String[] { CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode(),
										CashFlowConstant.IBS_KIOSK_STATUS.LESS_AMOUNT_ACCEPTED.getResponseCode() })) {

							acceptCashFcOutResponse(kioskIbsProcessCashOutDTO, fcCashMachineModel, cashTrnxModel);
							List<KIOSKDenomination> lstDenomination = fetchDispenserDenominationDetails(
									kioskIbsProcessCashOutDTO.getLstKioskDenomination());

							// no notes reported as dispensed: work out the failure reason
							if (lstDenomination == null || lstDenomination.size() == 0) {
								if (kioskIbsProcessCashOutDTO.getIsNoteJammed()
										.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {

									// note jammed
									logger.info("dispenseAmountForFcSaleCurrency : failure flow : note jammed :");
									dispenseFcCashFailedResponse(cashMachineModel, cashTrnxModel);
									cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());
									cashTrnxModel.setRefundStatus(ResponseCodeESCROW.REFUND_FAIL.name());

								} else if (kioskIbsProcessCashOutDTO.getNotesWenttoRejectBin()
										.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {

									logger.info("dispenseAmountForFcSaleCurrency : failure flow : note went to reject bin :");
									dispenseFcCashFailedResponse(cashMachineModel, cashTrnxModel);
									cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());
								} else {

									logger.info("dispenseAmountForFcSaleCurrency : failure flow : unknown error :");
									dispenseFcCashFailedResponse(cashMachineModel, cashTrnxModel);
									cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.NO_CASH_ENTERED.name());

								}
							} else {

								// notes dispensed: the summed amount must match both the reported
								// and the requested amount
								BigDecimal totalAmount = BigDecimal.ZERO;
								for (KIOSKDenomination kioskDenomination : lstDenomination) {
									totalAmount = totalAmount.add(kioskDenomination.getTotalAmount());
								}

								if (StringUtils.isNotBlank(kioskIbsProcessCashOutDTO.getTotalAmountDispensed())
										&& (totalAmount.compareTo(
												new BigDecimal(kioskIbsProcessCashOutDTO.getTotalAmountDispensed())) == 0)) {

									if (StringUtils.isNotBlank(fcCashMachineModel.getAmount()) && (totalAmount
											.compareTo(new BigDecimal(fcCashMachineModel.getAmount())) == 0)) {

										KioskDispenserResponse fcMachineResponse = new KioskDispenserResponse();
										fcMachineResponse.setApplicationId(kioskFcSale.getApplicationId());
										fcMachineResponse.setAmount(kioskFcSale.getForeignAmount());
										fcMachineResponse.setCurrencyQuote(kioskFcSale.getForeignCurrencyQuote());

										fcMachineResponse.setIsNoteJammed(kioskIbsProcessCashOutDTO.getIsNoteJammed());
										fcMachineResponse.setNotesWenttoRejectBin(kioskIbsProcessCashOutDTO.getNotesWenttoRejectBin());
										fcMachineResponse.setDispenceDenomination(kioskFcSale.getDispenceDenomination());

										// stock of notes per denomination reported by the machine
										Map<BigDecimal, BigDecimal> mapFcDenomination = fetchDispenserFcStockDetails(
												kioskIbsProcessCashOutDTO.getLstKioskDenomination());
										if (mapFcDenomination != null && mapFcDenomination.size() != 0) {
											fcMachineResponse.setMachineDenomination(mapFcDenomination);
										}

										lstFcMachineResponse.add(fcMachineResponse);

									} else {
										logger.info("dispenseAmountForFcSaleCurrency : failure flow : refund amount : "
												+ fcCashMachineModel.getAmount() + " totalAmount :" + totalAmount);
										dispenseFcCashFailedResponse(cashMachineModel, cashTrnxModel);
									}

								} else {

									logger.info("dispenseAmountForFcSaleCurrency : failure flow : total amount dispensed : "
											+ kioskIbsProcessCashOutDTO.getTotalAmountDispensed() + " totalAmount :"
											+ totalAmount);
									dispenseFcCashFailedResponse(cashMachineModel, cashTrnxModel);

								}

							}

						} else if (kioskIbsProcessCashOutDTO.getResponseCode()
								// note jammed
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.NOTE_JAMMED_DISPENSER.getResponseCode())
								|| kioskIbsProcessCashOutDTO.getResponseCode()
										// second response code for a jammed dispenser
										.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.NOTE_JAMMED_DISPENSER_D.getResponseCode())
								|| (ArgUtil.isNotEmpty(kioskIbsProcessCashOutDTO.getIsNoteJammed())
										&& kioskIbsProcessCashOutDTO.getIsNoteJammed()
												.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name()))) {

							logger.info("dispenseAmountForFcSaleCurrency : failure flow : note jammed :");
							dispenseFcCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());

						} else if (kioskIbsProcessCashOutDTO.getResponseCode()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CASH_DISPENSER_ERROR.getResponseCode())
								// dispenser error
								|| kioskIbsProcessCashOutDTO.getResponseCode()
										.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CASH_DISPENSER_CASSETTE_ERROR.getResponseCode())) {

							logger.info("dispenseAmountForFcSaleCurrency : failure flow : dispenser error :");
							dispenseFcCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_DISPENSER_IS_JAMMED.name());

						} else if (kioskIbsProcessCashOutDTO.getResponseCode()
								// cassette empty
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CASSETTE_EMPTY.getResponseCode())) {

							logger.info("dispenseAmountForFcSaleCurrency : failure flow : cassette empty :");
							dispenseFcCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_CASSETTE_IS_EMPTY.name());

						} else if (kioskIbsProcessCashOutDTO.getResponseCode()
								// reject bin full
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.REJECT_BIN_FULL.getResponseCode())) {

							logger.info("dispenseAmountForFcSaleCurrency : failure flow : reject bin full");
							dispenseFcCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());

						} else if (kioskIbsProcessCashOutDTO.getResponseCode()
								// configuration error
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CONFIGURATION_ERROR.getResponseCode())) {

							logger.info("dispenseAmountForFcSaleCurrency : failure flow : configuration error :");
							dispenseFcCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());

						} else if (kioskIbsProcessCashOutDTO.getResponseCode()
								// authentication error
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.AUTHENTICATION_ERROR.getResponseCode())) {

							logger.info("dispenseAmountForFcSaleCurrency : failure flow : aunthentication error :");
							dispenseFcCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());

						} else if (kioskIbsProcessCashOutDTO.getResponseCode()
								// request error
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.REQUEST_ERROR.getResponseCode())) {

							logger.info("dispenseAmountForFcSaleCurrency : failure flow : cassette low :");
							dispenseFcCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());

						} else {

							logger.info("dispenseAmountForFcSaleCurrency : failure flow : unknown error :");
							dispenseFcCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());

						}

					} else {

						logger.info("dispenseAmountForFcSaleCurrency : failure flow : unknown :");
						dispenseFcCashFailedResponse(fcCashMachineModel, cashTrnxModel);
					}
				} else {

					logger.info("dispenseAmountForFcSaleCurrency : failure flow : unknown :");
					dispenseFcCashFailedResponse(fcCashMachineModel, cashTrnxModel);
				}
			}
		} else {

			logger.info("dispenseAmountForFcSaleCurrency : failure flow : unknown :");
			dispenseFcCashFailedResponse(fcCashMachineModel, cashTrnxModel);
		}

		dispenserResponse = new HashMap<>();
		dispenserResponse.put("FC_DISPENSER_RESP", lstFcMachineResponse);
		dispenserResponse.put("FC_PROCESS_OUT", kioskIbsProcessCashOutDTO);

		return dispenserResponse;
	}

	public Map<BigDecimal, BigDecimal> fetchDispenserFcStockDetails(List<KioskIbsDenominationDTO> lstIbsDenomination) {
		Map<BigDecimal, BigDecimal> mapDenomination = new HashMap<>();

		if (lstIbsDenomination != null && lstIbsDenomination.size() != 0) {
			for (KioskIbsDenominationDTO kioskIbsDenominationDTO : lstIbsDenomination) {
				mapDenomination.put(new BigDecimal(kioskIbsDenominationDTO.getDenomination()),
						new BigDecimal(kioskIbsDenominationDTO.getNoteCount()));
			}
		}

		return mapDenomination;
	}

}
