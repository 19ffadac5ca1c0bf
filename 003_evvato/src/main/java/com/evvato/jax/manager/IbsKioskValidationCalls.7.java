package com.evvato.jax.manager;

import com.evvato.jax.config.CashFlowConstant;
import com.evvato.jax.dict.ResponseCodeESCROW;
import com.evvato.jax.dict.payg.CashTrnxModel;
import com.evvato.jax.dict.payg.KIOSKDenomination;
import com.evvato.jax.dict.payg.KioskReciept;
import com.evvato.jax.ibsResponse.KioskIbsDenominationDTO;
import com.evvato.jax.ibsResponse.KioskIbsProcessCashHeaderDTO;
import com.evvato.jax.ibsResponse.KioskIbsProcessCashInDTO;
import com.evvato.jax.ibsResponse.KioskIbsResponseDTO;
import com.evvato.jax.kiosk.KioskCashMachineModel;
import com.evvato.utils.ArgUtil;
import com.evvato.utils.JsonUtil;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

@Component
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class IbsKioskValidationCalls {

	private static final Logger logger = Logger.getLogger(IbsKioskTransactionManager.class);


	public void resumeCashInResponse(KioskReciept kioskRecieptCollected, KioskIbsProcessCashInDTO kioskIbsProcessCashInDTO, KioskCashMachineModel cashMachineModel, CashTrnxModel cashTrnxModel) {

		BigDecimal actualAmount = BigDecimal.ZERO;
		BigDecimal prevCollectedAmount = BigDecimal.ZERO;
		BigDecimal prevDepositedAmount = BigDecimal.ZERO;
		BigDecimal pendingAmount = BigDecimal.ZERO;
		BigDecimal refundAmount = BigDecimal.ZERO;

		String moneydesc = null;
		List<KIOSKDenomination> prevLstCashDenomination = null;
		List<KIOSKDenomination> lstNewDenomination = new ArrayList<>();

		if (kioskIbsProcessCashInDTO != null && cashMachineModel != null && cashTrnxModel != null) {

			cashTrnxModel.setCreatedDate(CashFlowConstant.dateAndTimeFormate.format(new Date()));
			cashTrnxModel.setBagRef(kioskIbsProcessCashInDTO.getBagSessionID());

			// take over the amounts and notes of the earlier collection
			if (kioskRecieptCollected != null) {
				CashTrnxModel cashModel = kioskRecieptCollected.getCashmodel();
				actualAmount = new BigDecimal(cashModel.getAmount());
				prevCollectedAmount = new BigDecimal(cashModel.getCollected());
				prevDepositedAmount = new BigDecimal(cashModel.getDeposited());
				prevLstCashDenomination = cashModel.getLstTotalKIOSKDenomination();
			}

			cashTrnxModel.setCollected(prevCollectedAmount.add(new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted())).toString());
			cashTrnxModel.setDeposited(prevDepositedAmount.add(new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted())).toString());


			cashTrnxModel.setRefunded(BigDecimal.ZERO.toString());
			cashTrnxModel.setPendingAmount(BigDecimal.ZERO.toString());
			refundAmount = BigDecimal.ZERO;
			pendingAmount = BigDecimal.ZERO;

			// checking Actual Amount and prev collected price
			if (!isEmptyString(cashTrnxModel.getCollected()) && isNullZeroBigDecimalCheck(actualAmount)) {
				if (new BigDecimal(cashTrnxModel.getCollected()).compareTo(actualAmount) > 0) {
					refundAmount = new BigDecimal(cashTrnxModel.getCollected()).subtract(actualAmount);
					cashTrnxModel.setRefunded(refundAmount.toString());
				} else if (actualAmount.compareTo(new BigDecimal(cashTrnxModel.getCollected())) > 0) {
					pendingAmount = actualAmount.subtract(new BigDecimal(cashTrnxModel.getCollected()));
					cashTrnxModel.setPendingAmount(pendingAmount.toString());
				}
			}

			cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.ACCEPT_MONEY.name());
			cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.CASH_PAYMENT_PROCESS.name());
			cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_WORKING.name());
			cashTrnxModel.setRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setForeignRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setStatus(Boolean.TRUE);

			List<KIOSKDenomination> lstDenomination = fetchDenominationDetails(kioskIbsProcessCashInDTO.getLstKioskDenomination());

			if (prevLstCashDenomination != null && prevLstCashDenomination.size() != 0 && lstDenomination != null && lstDenomination.size() != 0) {
				logger.info("resumeCashInResponse : prevLstCashDenomination 1 : " + JsonUtil.toJson(prevLstCashDenomination));
				logger.info("resumeCashInResponse : lstDenomination 1 : " + JsonUtil.toJson(lstDenomination));

				Map<BigDecimal, KIOSKDenomination> mapLstCashDenom = new HashMap<>();

				//check what denominations has been entered previously and now
				for (KIOSKDenomination kioskDenomination : prevLstCashDenomination) {
					if (mapLstCashDenom.containsKey(kioskDenomination.getDenomination())) {
						BigDecimal noofNotes = mapLstCashDenom.get(kioskDenomination.getDenomination()).getNumberOfNotes().add(kioskDenomination.getNumberOfNotes());

						kioskDenomination.setNumberOfNotes(noofNotes);
						kioskDenomination.setTotalAmount(noofNotes.multiply(kioskDenomination.getDenomination()));

						mapLstCashDenom.put(kioskDenomination.getDenomination(), kioskDenomination);
					} else {
						mapLstCashDenom.put(kioskDenomination.getDenomination(), kioskDenomination);
					}

				}
				if (mapLstCashDenom != null && mapLstCashDenom.size() != 0) {
					logger.info("resumeCashInResponse : mapLstCashDenom 1 : " + JsonUtil.toJson(mapLstCashDenom));
				}

				for (KIOSKDenomination kioskDenomination : lstDenomination) {
					if (mapLstCashDenom.containsKey(kioskDenomination.getDenomination())) {
						BigDecimal noofNotes = mapLstCashDenom.get(kioskDenomination.getDenomination()).getNumberOfNotes().add(kioskDenomination.getNumberOfNotes());

						kioskDenomination.setNumberOfNotes(noofNotes);
						kioskDenomination.setTotalAmount(noofNotes.multiply(kioskDenomination.getDenomination()));
						mapLstCashDenom.put(kioskDenomination.getDenomination(), kioskDenomination);
					} else {
						mapLstCashDenom.put(kioskDenomination.getDenomination(), kioskDenomination);
					}
				}
				if (mapLstCashDenom != null && mapLstCashDenom.size() != 0) {
					logger.info("resumeCashInResponse : mapLstCashDenom 2 : " + JsonUtil.toJson(mapLstCashDenom));
				}

				for (Map.Entry<BigDecimal, KIOSKDenomination> kioskDenomination : mapLstCashDenom.entrySet()) {
					lstNewDenomination.add(kioskDenomination.getValue());
				}
			} else if (prevLstCashDenomination != null && prevLstCashDenomination.size() != 0 && (lstDenomination == null || lstDenomination.size() == 0)) {
				logger.info("resumeCashInResponse : prevLstCashDenomination 2 : " + JsonUtil.toJson(prevLstCashDenomination));
				lstNewDenomination.addAll(prevLstCashDenomination);
			} else if (lstDenomination != null && lstDenomination.size() != 0 && (prevLstCashDenomination == null || prevLstCashDenomination.size() == 0)) {
				lstNewDenomination.addAll(lstDenomination);
				logger.info("resumeCashInResponse : lstDenomination 2 : " + JsonUtil.toJson(lstDenomination));
			}

			cashTrnxModel.setLstTotalKIOSKDenomination(lstNewDenomination);
			if (lstNewDenomination != null && lstNewDenomination.size() != 0) {
				logger.info(" total notes : lstNewDenomination : " + JsonUtil.toJson(lstNewDenomination));
			}
			for (KIOSKDenomination kioskDenomination : lstNewDenomination) {
				if (moneydesc != null) {
					moneydesc = moneydesc + " And " + String.valueOf(kioskDenomination.getDenomination()) + " * " + String.valueOf(kioskDenomination.getNumberOfNotes());
				} else {
					moneydesc = "LC IN : " + String.valueOf(kioskDenomination.getDenomination()) + " * " + String.valueOf(kioskDenomination.getNumberOfNotes());
				}
			}
			// keep the earlier "RS IN" section in front of the new description
			if (cashTrnxModel.getMoneyDesc() != null) {
				String cassetteData = null;
				Map<String, String> mapMoneyDesc = extractSectionsAsMap(cashTrnxModel.getMoneyDesc());
				if (mapMoneyDesc != null && !mapMoneyDesc.isEmpty()) {
					for (Map.Entry<String, String> previousDesc : mapMoneyDesc.entrySet()) {
						if (previousDesc.getKey().contains("RS IN")) {
							cassetteData = "RS IN : " + previousDesc.getValue();
						}
					}
				}
				if(ArgUtil.isNotEmpty(cassetteData)){
					moneydesc = cassetteData + " " + moneydesc;

				}
			}
			cashTrnxModel.setMoneyDesc(moneydesc);

		}
	}

	public Map<String, String> extractSectionsAsMap(String input) {
		Map<String, String> sectionMap = new LinkedHashMap<>();

		// Centralized section labels
		String[] sectionMarkers = {
				"RS IN :",
				"LC IN :",
				"LC OUT :",
				"FC OUT :"
		};

		for (int i = 0; i < sectionMarkers.length; i++) {
			String currentMarker = sectionMarkers[i];
			int start = input.indexOf(currentMarker);
			if (start != -1) {
				int end = input.length();

				// Check the remaining section labels for the closest match after current start
				for (int j = i + 1; j < sectionMarkers.length; j++) {
					int nextMarkerIndex = input.indexOf(sectionMarkers[j], start + currentMarker.length());
					if (nextMarkerIndex != -1 && nextMarkerIndex < end) {
						end = nextMarkerIndex;
					}
				}

				String sectionContent = input.substring(start + currentMarker.length(), end)
						.replaceAll("(?i)\\bnull\\b", " ") // Replace "null" with space
						.replaceAll("\\s+", " ")           // Collapse multiple spaces
						.trim();

				// Strip ":" from key
				sectionMap.put(currentMarker.replace(":", "").trim(), sectionContent);
			}
		}

		return sectionMap;
	}

	public void pauseCashInResponse(KioskIbsResponseDTO kioskIbsResponseDTO, KioskCashMachineModel cashMachineModel, CashTrnxModel cashTrnxModel) {

		if (kioskIbsResponseDTO != null && cashMachineModel != null && cashTrnxModel != null) {

			cashTrnxModel.setCreatedDate(CashFlowConstant.dateAndTimeFormate.format(new Date()));

			cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.ACCEPT_MONEY.name());
			cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.CASH_PAYMENT_PROCESS.name());
			cashTrnxModel.setMachineStatus(ResponseCodeESCROW.LESSER_NOTES.name());
			cashTrnxModel.setRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setForeignRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setStatus(Boolean.TRUE);
		}
	}

	public void cancelCashFailedResponse(KioskCashMachineModel cashMachineModel, CashTrnxModel cashTrnxModel) {

		if (cashMachineModel != null && cashTrnxModel != null) {

			cashTrnxModel.setCreatedDate(CashFlowConstant.dateAndTimeFormate.format(new Date()));

			cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.FAIL_REJECT.name());
			cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name());
			cashTrnxModel.setMachineStatus(ResponseCodeESCROW.CONNECTION_FAIL_MACHINE.name());
			cashTrnxModel.setRefundStatus(ResponseCodeESCROW.REFUND_FAIL.name());
			cashTrnxModel.setForeignRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setStatus(Boolean.FALSE);
		}
	}

	public void stopCashFailedResponse(KioskCashMachineModel cashMachineModel, CashTrnxModel cashTrnxModel) {

		if (cashMachineModel != null && cashTrnxModel != null) {

			cashTrnxModel.setCreatedDate(CashFlowConstant.dateAndTimeFormate.format(new Date()));

			cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.FAIL_ACCEPT_MONEY.name());
			cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name());
			cashTrnxModel.setMachineStatus(ResponseCodeESCROW.CONNECTION_FAIL_MACHINE.name());
			cashTrnxModel.setRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setForeignRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setStatus(Boolean.FALSE);
		}
	}

	public void resumeCashFailedResponse(KioskCashMachineModel cashMachineModel, CashTrnxModel cashTrnxModel) {

		if (cashMachineModel != null && cashTrnxModel != null) {

			cashTrnxModel.setCreatedDate(CashFlowConstant.dateAndTimeFormate.format(new Date()));

			cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.FAIL_ACCEPT_MONEY.name());
			cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.CASH_PAYMENT_PROCESS.name());
			cashTrnxModel.setMachineStatus(ResponseCodeESCROW.CONNECTION_FAIL_MACHINE.name());
			cashTrnxModel.setRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setForeignRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setStatus(Boolean.FALSE);
		}
	}


	public void pauseCashFailedResponse(KioskCashMachineModel cashMachineModel, CashTrnxModel cashTrnxModel) {

		if (cashMachineModel != null && cashTrnxModel != null) {

			cashTrnxModel.setCreatedDate(CashFlowConstant.dateAndTimeFormate.format(new Date()));

			cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.MONEY_REJECTED.name());
			cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.CASH_PAYMENT_PROCESS.name());
			cashTrnxModel.setMachineStatus(ResponseCodeESCROW.PAUSE_BAG_NOT_WORKING.name());
			cashTrnxModel.setRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setForeignRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setStatus(Boolean.FALSE);
		}

	}

	public String validateProcessCashIn(KioskIbsProcessCashHeaderDTO kioskIbsProcessCashHeaderDTO) {
		String validation_errors = null;
		int i = 0;
		ArrayList<String> validation_error_list = new ArrayList<>();

		if (kioskIbsProcessCashHeaderDTO != null) {
			if (kioskIbsProcessCashHeaderDTO.getIsDisconnected().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
				logger.info("validateProcessCashIn : failure flow : disconnected :");
				validation_error_list.add(CashFlowConstant.IBS_KIOSK_STATUS.MACHINE_DISCONNECTED.getResponseMessage());
				logger.info("acceptCash : KioskIbsProcessCashHeaderDTO : " + kioskIbsProcessCashHeaderDTO.getIsDisconnected());
			}
			if (kioskIbsProcessCashHeaderDTO.getIsCashBoxFull().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
				if (kioskIbsProcessCashHeaderDTO.getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CASH_BOX_FULL.getResponseCode())) {
					logger.info("validateProcessCashIn : failure flow : cassette full :");
					validation_error_list.add(CashFlowConstant.IBS_KIOSK_STATUS.CASH_BOX_FULL.getResponseMessage());
				}
				logger.info("acceptCash : KioskIbsProcessCashHeaderDTO : " + kioskIbsProcessCashHeaderDTO.getIsCashBoxFull());
			}

		}

		for (i = 0; i < validation_error_list.size(); i++) {
			if (i != 0) {
				validation_errors = validation_errors + "\n";
			}
			validation_errors = (validation_errors == null ? "" : validation_errors) + (i + 1) + "- " + validation_error_list.get(i);
		}

		return validation_errors;
	}

	public List<KIOSKDenomination> fetchDenominationDetails(List<KioskIbsDenominationDTO> lstIbsDenomination) {
		List<KIOSKDenomination> lstDenomination = new ArrayList<>();

		if (lstIbsDenomination != null && lstIbsDenomination.size() != 0) {
			for (KioskIbsDenominationDTO kioskIbsDenominationDTO : lstIbsDenomination) {
				KIOSKDenomination kioskDenomination = new KIOSKDenomination();
				kioskDenomination.setCurrencyCode(kioskIbsDenominationDTO.getCurrency());
				if (kioskIbsDenominationDTO.getDenomination() != null) {
					kioskDenomination.setDenomination(new BigDecimal(kioskIbsDenominationDTO.getDenomination()));
				}
				if (kioskIbsDenominationDTO.getNoteCount() != null) {
					kioskDenomination.setNumberOfNotes(new BigDecimal(kioskIbsDenominationDTO.getNoteCount()));
				}

				if (kioskDenomination.getNumberOfNotes().compareTo(BigDecimal.ZERO) != 0) {
					kioskDenomination.setTotalAmount(kioskDenomination.getNumberOfNotes().multiply(kioskDenomination.getDenomination()));
					lstDenomination.add(kioskDenomination);
				}

			}
		}

		return lstDenomination;
	}

}
