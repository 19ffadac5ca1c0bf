package com.evvato.jax.manager;

import com.evvato.jax.config.CashFlowConstant;
import com.evvato.jax.dict.payg.CashTrnxModel;
import com.evvato.jax.ibsResponse.KioskIbsCassetteCountDTO;
import com.evvato.jax.ibsResponse.KioskIbsCassetteCurrencyDTO;
import com.evvato.jax.ibsResponse.KioskIbsStatusDTO;
import com.evvato.jax.kiosk.KioskApplicationDetailsDto;
import com.evvato.jax.kiosk.KioskCashMachineModel;
import com.evvato.jax.kiosk.KioskCashStatusDto;
import com.evvato.jax.kiosk.KioskCassetteDispenser;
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
 * Checks the cash box status, the local cassette counts and the foreign cassette counts
 * against the IBS kiosk responses.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class IbsKioskValidationCalls {

	private static final Logger logger = Logger.getLogger(IbsKioskTransactionManager.class);

	@Autowired
	IbsKioskTransactionManager ibsKioskTransactionManager;

	public KioskCashStatusDto validateCashBoxStatus() {

		KioskCashStatusDto status = new KioskCashStatusDto();

		KioskCashMachineModel cashMachineModel = new KioskCashMachineModel();
		cashMachineModel.setReferenceId("001");
		cashMachineModel.setTimeOut("10");
		cashMachineModel.setIsChkStatusAcceptor(Boolean.TRUE);
		cashMachineModel.setIsChkStatusKDDispenser(Boolean.TRUE);

		KioskIbsStatusDTO kioskIbsStatusDTO = ibsKioskTransactionManager.machineStatus(null, cashMachineModel);

		if (kioskIbsStatusDTO != null && StringUtils.isNotBlank(kioskIbsStatusDTO.getResponseCode())
				&& StringUtils.isNotBlank(kioskIbsStatusDTO.getResponseMessage())
				&& ArgUtil.isEqual(kioskIbsStatusDTO.getResponseCode(), CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode(),
						CashFlowConstant.IBS_KIOSK_STATUS.OK_NEW1.getResponseCode())) {

			logger.info("validateMachineStatus : KioskIbsStatusDTO : " + JsonUtil.toJson(kioskIbsStatusDTO));

			if (StringUtils.isNotBlank(kioskIbsStatusDTO.getAcceptor())
					&& ArgUtil.isEqual(kioskIbsStatusDTO.getAcceptor(), CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode(),
							CashFlowConstant.IBS_KIOSK_STATUS.OK_NEW0.getResponseCode())) {
				status.setCashAcceptor(Boolean.TRUE);
			}

			if (StringUtils.isNotBlank(kioskIbsStatusDTO.getDispenser1())
					&& ArgUtil.isEqual(kioskIbsStatusDTO.getDispenser1(),
							CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode(),
							CashFlowConstant.IBS_KIOSK_STATUS.OK_NEW0.getResponseCode())) {
				status.setLocalCurrencyDispenser(Boolean.TRUE);
			}

			if (ArgUtil.isNotEmpty(kioskIbsStatusDTO.getKdDispenser())) {
				KioskCassetteDispenser kdCassette = new KioskCassetteDispenser();

				if (kioskIbsStatusDTO.getKdDispenser().getCassette1())
					kdCassette.setCassette1(Boolean.TRUE);

				if (kioskIbsStatusDTO.getKdDispenser().getCassette2())
					kdCassette.setCassette2(Boolean.TRUE);

				if (kioskIbsStatusDTO.getKdDispenser().getCassette3())
					kdCassette.setCassette3(Boolean.TRUE);

				if (kioskIbsStatusDTO.getKdDispenser().getCassette4())
					kdCassette.setCassette4(Boolean.TRUE);

				if (kioskIbsStatusDTO.getKdDispenser().getRejectBin())
					kdCassette.setRejectBin(Boolean.TRUE);

				status.setKdDispenser(kdCassette);
			}
		}
		return status;
	}

	public void validateLocalCassetteCount(KioskApplicationDetailsDto kioskApplicationDetailsDto,
			KioskCashMachineModel cashMachineModel, CashTrnxModel cashTrnxModel) {

		Boolean status = Boolean.FALSE;

		BigDecimal totalCassetteAmount = BigDecimal.ZERO;
		BigDecimal refundlimit = BigDecimal.ZERO;

		if (kioskApplicationDetailsDto.getCurrencyQuote() != null
				&& StringUtils.isNotBlank(kioskApplicationDetailsDto.getRefundLimit())) {
			refundlimit = new BigDecimal(kioskApplicationDetailsDto.getRefundLimit());

			KioskIbsCassetteCurrencyDTO kioskIbsCassetteCurrencyDTO = ibsKioskTransactionManager
					.cassetteCount(kioskApplicationDetailsDto, cashMachineModel);

			if (kioskIbsCassetteCurrencyDTO != null && kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO() != null
					&& StringUtils.isNotBlank(kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO().getResponseCode())
					&& StringUtils.isNotBlank(kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO().getResponseMessage())) {
				logger.info(
						"validateLocalCassetteCount : kioskIbsCassetteCurrencyDTO : " + JsonUtil.toJson(kioskIbsCassetteCurrencyDTO));
				if (ArgUtil.isEqual(kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO().getResponseCode(),
						CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode())) {

					String moneydesc = null;
					List<KioskIbsCassetteCountDTO> lstCassetteCount = kioskIbsCassetteCurrencyDTO.getLstKioskCassetteCount();
					if (lstCassetteCount != null && lstCassetteCount.size() != 0) {
						for (KioskIbsCassetteCountDTO kioskIbsCassetteCountDTO : lstCassetteCount) {
							if (kioskIbsCassetteCountDTO.getCurrency().equalsIgnoreCase(kioskApplicationDetailsDto.getCurrencyQuote())) {
								if (moneydesc != null) {
									moneydesc = moneydesc + " And " + kioskIbsCassetteCountDTO.getDenomination() + " * "
											+ kioskIbsCassetteCountDTO.getRemainingNoteCount();
								} else {
									moneydesc = "RS IN : " + kioskIbsCassetteCountDTO.getDenomination() + " * "
											+ kioskIbsCassetteCountDTO.getRemainingNoteCount();
								}

								if (StringUtils.isNotBlank(kioskIbsCassetteCountDTO.getRemainingNoteCount())
										&& StringUtils.isNotBlank(kioskIbsCassetteCountDTO.getDenomination())) {
									totalCassetteAmount = totalCassetteAmount
											.add(new BigDecimal(kioskIbsCassetteCountDTO.getRemainingNoteCount())
													.multiply(new BigDecimal(kioskIbsCassetteCountDTO.getDenomination())));
								}
							}
						}
						if (cashTrnxModel.getMoneyDesc() != null) {
							cashTrnxModel.setMoneyDesc(cashTrnxModel.getMoneyDesc() + " " + moneydesc);
						} else {
							cashTrnxModel.setMoneyDesc(moneydesc);
						}
					}

					logger.info("validateLocalCassetteCount : totalCassetteAmount : " + totalCassetteAmount + " Refund Limit"
							+ refundlimit);

					if (isNullZeroBigDecimalCheck(totalCassetteAmount)
							&& totalCassetteAmount.compareTo(refundlimit) >= 0) {
						status = Boolean.TRUE;
					}
				}
			}
		}

		if (!status) {
			logger.info("Less than the cassettee count : totalCassetteAmount : " + totalCassetteAmount + " Refund Limit"
					+ refundlimit);
			kioskApplicationDetailsDto.setRefundLimit(BigDecimal.ZERO.toString());
			cashTrnxModel.setRefundlimit(BigDecimal.ZERO.toString());
			cashMachineModel.setRefundAmount(BigDecimal.ZERO.toString());
			kioskApplicationDetailsDto.setMaxPayableAmount(kioskApplicationDetailsDto.getAmount());
			cashTrnxModel.setMaxPayableAmount(kioskApplicationDetailsDto.getAmount());
			cashMachineModel.setExtraCashEnable(Boolean.FALSE);
			cashMachineModel.setLocalCurrencyDispenser(Boolean.FALSE);

			if (ArgUtil.isNotEmpty(kioskApplicationDetailsDto)) {
				logger.info("validateLocalCassetteCount : kioskApplicationDetailsDto : " + JsonUtil.toJson(kioskApplicationDetailsDto));
			}
			if (ArgUtil.isNotEmpty(cashMachineModel)) {
				logger.info("validateLocalCassetteCount : cashMachineModel : " + JsonUtil.toJson(cashMachineModel));
			}
			if (ArgUtil.isNotEmpty(cashTrnxModel)) {
				logger.info("validateLocalCassetteCount : cashTrnxModel : " + JsonUtil.toJson(cashTrnxModel));
			}

		}

	}

	public void validateForeignCassetteCount(KioskApplicationDetailsDto kioskApplicationDetailsDto,
			KioskCashMachineModel cashMachineModel, CashTrnxModel cashTrnxModel) {

		if (kioskApplicationDetailsDto != null && cashMachineModel != null) {

			KioskIbsCassetteCurrencyDTO kioskIbsCassetteCurrencyDTO = ibsKioskTransactionManager
					.cassetteCount(kioskApplicationDetailsDto, cashMachineModel);

			if (kioskIbsCassetteCurrencyDTO != null && kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO() != null
					&& StringUtils.isNotBlank(kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO().getResponseCode())
					&& StringUtils.isNotBlank(kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO().getResponseMessage())) {

				logger.info("validateForeignCassetteCount : kioskIbsCassetteCurrencyDTO : "
						+ JsonUtil.toJson(kioskIbsCassetteCurrencyDTO));

			}
		}

	}



}
