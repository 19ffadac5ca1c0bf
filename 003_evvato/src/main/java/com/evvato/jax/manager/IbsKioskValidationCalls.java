package com.evvato.jax.manager;

import static com.evvato.utils.Constants.EMPTY_LIST;
import static com.evvato.utils.JsonUtil.toJson;

import com.evvato.jax.AppContextUtil;
import com.evvato.jax.adapter.ACardReaderService;
import com.evvato.jax.adapter.DeviceConnectorClient;
import com.evvato.jax.config.CashFlowConstant.IBS_KIOSK_STATUS;
import com.evvato.jax.config.CashFlowConstant.kioskProductType;
import com.evvato.jax.dao.CashLogDao;
import com.evvato.jax.dict.payg.CashTrnxModel;
import com.evvato.jax.ibsResponse.KioskIbsStatusDTO;
import com.evvato.jax.kiosk.KioskApplicationDto;
import com.evvato.jax.kiosk.KioskCashMachineModel;
import com.evvato.jax.kiosk.KioskCashStatusDto;
import com.evvato.jax.kiosk.KioskFCApplicationDto;
import com.evvato.jax.kiosk.service.CashMachineLoggger;
import com.evvato.utils.ArgUtil;
import com.evvato.utils.JsonPath;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

/**
 * Kiosk validation helpers: building transaction and application models from
 * request parameters, mapping machine models, and checking the status of the
 * cash machine and its devices.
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
	ACardReaderService aCardReaderService;
	@Autowired
	CashMachineLoggger cashMachineLoggger;
	@Autowired
	CashLogDao cashLogDao;

	public static JsonPath CUST_ID = new JsonPath("trackId");
	public static JsonPath APPL_PAYMENT_ID = new JsonPath("docNo");
	public static JsonPath DOC_FY = new JsonPath("docFy");
	public static JsonPath DOC_ID = new JsonPath("docId");
	public static JsonPath AMOUNT = new JsonPath("amount");
	public static JsonPath SERVICECODE = new JsonPath("serviceCode");
	public static JsonPath PRODUCT = new JsonPath("product");
	public static JsonPath CURRENCY_QUOTE = new JsonPath("currencyQuote");
	public static JsonPath COMPANY_ID = new JsonPath("kiosk/companyId");
	public static JsonPath APPL_COUNTRY_ID = new JsonPath("kiosk/applicationCountryId");
	public static JsonPath BRANCH_CODE = new JsonPath("kiosk/branchCode");
	public static JsonPath USER_NAME = new JsonPath("kiosk/mUserName");
	public static JsonPath REFUND_LIMIT = new JsonPath("kiosk/refundLimit");
	public static JsonPath PAYMENT_TYPE = new JsonPath("kiosk/paymentType");
	public static JsonPath IPOS_TYPE = new JsonPath("kiosk/iposType");
	public static JsonPath LST_RECEIPT_PAYMENT = new JsonPath("kiosk/fcSaleApplicationId");
	public static JsonPath RESULT = new JsonPath("resultCode");
	public static JsonPath CURRENCY_CODE = new JsonPath("kioskReciept/iposReceipt/currencyCode");

	/**
	 * Returns true when the value is not null and greater than zero.
	 * 
	 * @param input
	 */
	public boolean isNullZeroBigDecimalCheck(BigDecimal input) {

		if (input == null || input.compareTo(BigDecimal.ZERO) == 0 || input.compareTo(BigDecimal.ZERO) <= 0)
			return false;
		else
			return true;
	}

	/**
	 * Returns true when the string is null or empty.
	 * 
	 * @param str
	 */
	public boolean isEmptyString(String str) {
		if (str == null || "".equals(str)) {
			return true;
		} else {
			return false;
		}

	}

	public CashTrnxModel fetchParamDetails(Map<String, Object> request) {
		String customerId = CUST_ID.load(request, "");
		String applPaymentId = APPL_PAYMENT_ID.load(request, "");
		BigDecimal netAmount = AMOUNT.load(request, BigDecimal.ZERO);
		BigDecimal refundLimit = REFUND_LIMIT.load(request, BigDecimal.ZERO);
		String currencyQuote = CURRENCY_QUOTE.load(request, "");

		CashTrnxModel cashTrnxModel = new CashTrnxModel();
		cashTrnxModel.setTraceid(AppContextUtil.getTraceId());
		cashTrnxModel.setCustomerid(customerId);
		cashTrnxModel.setPayid(applPaymentId);
		cashTrnxModel.setDocNo(applPaymentId);
		cashTrnxModel.setAmount(netAmount == null ? "0" : netAmount.toPlainString());
		cashTrnxModel.setCurrencyCode(currencyQuote);
		cashTrnxModel.setRefundlimit(refundLimit == null ? "0" : refundLimit.toPlainString());
		cashTrnxModel.setStatus(Boolean.FALSE);
		BigDecimal maxAmount = netAmount;
		if (refundLimit != null) {
			maxAmount = refundLimit.add(netAmount == null ? BigDecimal.ZERO : netAmount);
		}
		cashTrnxModel.setMaxPayableAmount(maxAmount == null ? "0" : maxAmount.toPlainString());
		return cashTrnxModel;
	}

	public void fetchApplicationDetails(Map<String, Object> request, CashTrnxModel dbModel) {
		List<KioskFCApplicationDto> lstFcSaleAppl = new ArrayList<KioskFCApplicationDto>();
		String product = PRODUCT.load(request, "");
		String applicationCountryId = APPL_COUNTRY_ID.load(request, "");
		String branchCode = BRANCH_CODE.load(request, "");
		String companyId = COMPANY_ID.load(request, "");
		String docFy = DOC_FY.load(request, "");
		String docId = DOC_ID.load(request, "");
		String mUserName = USER_NAME.load(request, "");
		String currencyQuote = CURRENCY_QUOTE.load(request, "");

		KioskApplicationDto applicationDto = new KioskApplicationDto();
		applicationDto.setAmount(dbModel.getAmount());
		applicationDto.setCurrencyQuote(currencyQuote);
		if (!(dbModel.getRefundlimit() == null || dbModel.getRefundlimit().equalsIgnoreCase("0"))) {
			applicationDto.setExtraCashEnable(Boolean.TRUE);
			applicationDto.setLocalCurrencyDispenser(Boolean.TRUE);
		} else {
			applicationDto.setExtraCashEnable(Boolean.FALSE);
			applicationDto.setLocalCurrencyDispenser(Boolean.FALSE);
		}
		applicationDto.setRefundAmount(dbModel.getRefundlimit());
		applicationDto.setReferenceId(dbModel.getPayid());
		applicationDto.setProduct(product);
		applicationDto.setApplicationCountryId(applicationCountryId);
		applicationDto.setBranchCode(branchCode);
		applicationDto.setCompanyId(companyId);
		applicationDto.setDocFy(docFy);
		applicationDto.setDocId(docId);
		applicationDto.setmUserName(mUserName);

		if (product.equalsIgnoreCase(kioskProductType.IBS_KIOSK_FCSALE.name())) {
			List<Object> lstFcSaleDto = (List<Object>) LST_RECEIPT_PAYMENT.load(request, EMPTY_LIST);
			if (lstFcSaleDto != null && lstFcSaleDto.size() != 0) {
				for (Object fcSale : lstFcSaleDto) {
					KioskFCApplicationDto kioskFCApplicationDto = new KioskFCApplicationDto();
					try {
						BeanUtils.copyProperties(kioskFCApplicationDto, fcSale);
						kioskFCApplicationDto.setApplicationId(kioskFCApplicationDto.getApplicationId());
						kioskFCApplicationDto.setForeignAmount(kioskFCApplicationDto.getForeignAmount());
						kioskFCApplicationDto.setForeignCurrencyQuote(kioskFCApplicationDto.getForeignCurrencyQuote());
						kioskFCApplicationDto.setDispenceDenomination(kioskFCApplicationDto.getDispenceDenomination());
						lstFcSaleAppl.add(kioskFCApplicationDto);
					} catch (IllegalAccessException | InvocationTargetException e) {
						logger.error("fetchIbsMachineDetails : KioskCashMachineModel : " + toJson(fcSale));
					}
				}
				applicationDto.setFcSaleDispenceDenomination(lstFcSaleAppl);
			}
		}
		dbModel.setApplicationDto(applicationDto);
	}

	public KioskCashMachineModel fetchIbsMachineDetails(KioskApplicationDto kioskApplicationDto) {
		KioskCashMachineModel cashMachineModel = new KioskCashMachineModel();
		cashMachineModel.setAmount(kioskApplicationDto.getAmount());
		cashMachineModel.setCurrencyQuote(kioskApplicationDto.getCurrencyQuote());
		cashMachineModel.setExtraCashEnable(kioskApplicationDto.getExtraCashEnable());
		cashMachineModel.setLocalCurrencyDispenser(kioskApplicationDto.getLocalCurrencyDispenser());
		cashMachineModel.setForeignCurrencyDispenser(kioskApplicationDto.getForeignCurrencyDispenser());
		cashMachineModel.setRefundAmount(kioskApplicationDto.getRefundAmount());
		cashMachineModel.setReferenceId(kioskApplicationDto.getReferenceId());
		return cashMachineModel;
	}
	
	public KioskCashMachineModel fetchIbsMachineDetailsForResume(KioskApplicationDto kioskApplicationDto,CashTrnxModel cashmodel) {
		KioskCashMachineModel cashMachineModel = new KioskCashMachineModel();
		cashMachineModel.setAmount(new BigDecimal(cashmodel.getAmount()).subtract(new BigDecimal(cashmodel.getCollected())).toString());
		cashMachineModel.setCurrencyQuote(kioskApplicationDto.getCurrencyQuote());
		cashMachineModel.setExtraCashEnable(kioskApplicationDto.getExtraCashEnable());
		cashMachineModel.setLocalCurrencyDispenser(kioskApplicationDto.getLocalCurrencyDispenser());
		cashMachineModel.setForeignCurrencyDispenser(kioskApplicationDto.getForeignCurrencyDispenser());
		cashMachineModel.setRefundAmount(kioskApplicationDto.getRefundAmount());
		cashMachineModel.setReferenceId(kioskApplicationDto.getReferenceId());
		return cashMachineModel;
	} 

	public Boolean validateCashMachineStatus() {
		Boolean status = Boolean.FALSE;
		KioskCashMachineModel cashMachineModel = new KioskCashMachineModel();
		cashMachineModel.setReferenceId("001");
		cashMachineModel.setTimeOut("10");

		KioskIbsStatusDTO kioskIbsStatusDTO = ibsKioskTransactionManager.machineStatus(null, cashMachineModel);
		if (kioskIbsStatusDTO != null && StringUtils.isNotBlank(kioskIbsStatusDTO.getResponseCode())
				&& StringUtils.isNotBlank(kioskIbsStatusDTO.getResponseMessage())
				&& ArgUtil.isEqual(kioskIbsStatusDTO.getResponseCode(),
						IBS_KIOSK_STATUS.OK.getResponseCode(), IBS_KIOSK_STATUS.OK_NEW1.getResponseCode())) {
			// valid

			logger.info("validateMachineStatus : KioskIbsStatusDTO : " + toJson(kioskIbsStatusDTO));

			if (StringUtils.isNotBlank(kioskIbsStatusDTO.getDispenser1())
					&& ArgUtil.isEqual(kioskIbsStatusDTO.getDispenser1(),
							IBS_KIOSK_STATUS.OK.getResponseCode(), IBS_KIOSK_STATUS.OK_NEW0.getResponseCode())
					&& StringUtils.isNotBlank(kioskIbsStatusDTO.getDispenser2())
					&& ArgUtil.isEqual(kioskIbsStatusDTO.getDispenser2(),
							IBS_KIOSK_STATUS.OK.getResponseCode(), IBS_KIOSK_STATUS.OK_NEW0.getResponseCode())
					&& StringUtils.isNotBlank(kioskIbsStatusDTO.getAcceptor())
					&& ArgUtil.isEqual(kioskIbsStatusDTO.getAcceptor(),
							IBS_KIOSK_STATUS.OK.getResponseCode(), IBS_KIOSK_STATUS.OK_NEW0.getResponseCode())) {
				// kiosk machine is ready
				status = Boolean.TRUE;

			}
		}

		return status;
	}

	public KioskCashStatusDto validateCashOperationStatus() {

		KioskCashStatusDto status = new KioskCashStatusDto();
		status.setCamera(Boolean.FALSE);
		status.setCashAcceptor(Boolean.FALSE);
		status.setCivilIdReader(Boolean.FALSE);
		status.setLocalCurrencyDispenser(Boolean.FALSE);
		status.setForeignCurrencyDispenser(Boolean.FALSE);
		status.setPassportScanner(Boolean.FALSE);
		status.setQrCodeReader(Boolean.FALSE);
		status.setReceiptPrinter(Boolean.FALSE);
		status.setSignaturePad(Boolean.FALSE);

		KioskCashMachineModel cashMachineModel = new KioskCashMachineModel();
		cashMachineModel.setReferenceId("001");
		cashMachineModel.setTimeOut("10");

		KioskIbsStatusDTO kioskIbsStatusDTO = ibsKioskTransactionManager.machineStatus(null, cashMachineModel);
		if (kioskIbsStatusDTO != null && StringUtils.isNotBlank(kioskIbsStatusDTO.getResponseCode())
				&& StringUtils.isNotBlank(kioskIbsStatusDTO.getResponseMessage())
				&& ArgUtil.isEqual(kioskIbsStatusDTO.getResponseCode(), IBS_KIOSK_STATUS.OK.getResponseCode(),
						IBS_KIOSK_STATUS.OK_NEW1.getResponseCode())) {
			// valid

			logger.info("validateMachineStatus : KioskIbsStatusDTO : " + toJson(kioskIbsStatusDTO));

			if (StringUtils.isNotBlank(kioskIbsStatusDTO.getCamera())
					&& ArgUtil.isEqual(kioskIbsStatusDTO.getCamera(), IBS_KIOSK_STATUS.OK.getResponseCode(),
							IBS_KIOSK_STATUS.OK_NEW0.getResponseCode())) {
				status.setCamera(Boolean.TRUE);
			}
			if (StringUtils.isNotBlank(kioskIbsStatusDTO.getAcceptor())
					&& ArgUtil.isEqual(kioskIbsStatusDTO.getAcceptor(),
							IBS_KIOSK_STATUS.OK.getResponseCode(), IBS_KIOSK_STATUS.OK_NEW0.getResponseCode())) {
				status.setCashAcceptor(Boolean.TRUE);
			}
			if (StringUtils.isNotBlank(kioskIbsStatusDTO.getiDReader())
					&& ArgUtil.isEqual(kioskIbsStatusDTO.getiDReader(), IBS_KIOSK_STATUS.OK.getResponseCode(),
							IBS_KIOSK_STATUS.OK_NEW0.getResponseCode())) {

				status.setCivilIdReader(Boolean.TRUE);
			}
			if (StringUtils.isNotBlank(kioskIbsStatusDTO.getDispenser1())
					&& ArgUtil.isEqual(kioskIbsStatusDTO.getDispenser1(), IBS_KIOSK_STATUS.OK.getResponseCode(),
							IBS_KIOSK_STATUS.OK_NEW0.getResponseCode())) {
				status.setLocalCurrencyDispenser(Boolean.TRUE);
			}

			if (StringUtils.isNotBlank(kioskIbsStatusDTO.getDispenser2())
					&& ArgUtil.isEqual(kioskIbsStatusDTO.getDispenser2(), IBS_KIOSK_STATUS.OK.getResponseCode(),
							IBS_KIOSK_STATUS.OK_NEW0.getResponseCode())) {
				status.setForeignCurrencyDispenser(Boolean.TRUE);
			}

			if (StringUtils.isNotBlank(kioskIbsStatusDTO.getPassportScanner())
					&& ArgUtil.isEqual(kioskIbsStatusDTO.getPassportScanner(), IBS_KIOSK_STATUS.OK.getResponseCode(),
							IBS_KIOSK_STATUS.OK_NEW0.getResponseCode())) {
				status.setPassportScanner(Boolean.TRUE);
			}

			if (StringUtils.isNotBlank(kioskIbsStatusDTO.getqRCodeReader())
					&& ArgUtil.isEqual(kioskIbsStatusDTO.getqRCodeReader(), IBS_KIOSK_STATUS.OK.getResponseCode(),
							IBS_KIOSK_STATUS.OK_NEW0.getResponseCode())) {
				status.setQrCodeReader(Boolean.TRUE);

			}
			if (StringUtils.isNotBlank(kioskIbsStatusDTO.getReceiptPrinter())
					&& ArgUtil.isEqual(kioskIbsStatusDTO.getReceiptPrinter(), IBS_KIOSK_STATUS.OK.getResponseCode(),
							IBS_KIOSK_STATUS.OK_NEW0.getResponseCode())) {
				status.setReceiptPrinter(Boolean.TRUE);

			}
			if (StringUtils.isNotBlank(kioskIbsStatusDTO.getSignaturePad())
					&& ArgUtil.isEqual(kioskIbsStatusDTO.getSignaturePad(), IBS_KIOSK_STATUS.OK.getResponseCode(),
							IBS_KIOSK_STATUS.OK_NEW0.getResponseCode())) {
				status.setSignaturePad(Boolean.TRUE);

			}
		}

		return status;
	}

}
