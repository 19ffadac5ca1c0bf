package com.evvato.jax.manager;

import static com.evvato.utils.Constants.EMPTY_LIST;
import static com.evvato.utils.JsonUtil.toJson;

import com.evvato.jax.AppContextUtil;
import com.evvato.jax.adapter.ACardReaderService;
import com.evvato.jax.adapter.DeviceConnectorClient;
import com.evvato.jax.api.AmxApiResponse;
import com.evvato.jax.config.CashFlowConstant;
import com.evvato.jax.config.CashFlowConstant.IBS_KIOSK_STATUS;
import com.evvato.jax.config.CashFlowConstant.IBS_KIOSK_STATUS_CODES;
import com.evvato.jax.config.CashFlowConstant.KIOSK_DISPENSER_TYPE;
import com.evvato.jax.config.CashFlowConstant.kioskActionType;
import com.evvato.jax.config.CashFlowConstant.kioskPaymentType;
import com.evvato.jax.config.CashFlowConstant.kioskProductType;
import com.evvato.jax.dao.CashLogDao;
import com.evvato.jax.dict.ResponseCodeESCROW;
import com.evvato.jax.dict.ResponseCodeIPOS;
import com.evvato.jax.dict.ResponseCodeKWT;
import com.evvato.jax.dict.UserClient;
import com.evvato.jax.dict.payg.CashTrnxModel;
import com.evvato.jax.dict.payg.IPosReceipt;
import com.evvato.jax.dict.payg.KIOSKDenomination;
import com.evvato.jax.dict.payg.KioskReciept;
import com.evvato.jax.dict.payg.ParamModel;
import com.evvato.jax.entities.CashMachineLogs;
import com.evvato.jax.entities.CashTransactionDTO;
import com.evvato.jax.ibsResponse.KioskIbsCassetteCountDTO;
import com.evvato.jax.ibsResponse.KioskIbsCassetteCurrencyDTO;
import com.evvato.jax.ibsResponse.KioskIbsDenominationDTO;
import com.evvato.jax.ibsResponse.KioskIbsProcessCashHeaderDTO;
import com.evvato.jax.ibsResponse.KioskIbsProcessCashInDTO;
import com.evvato.jax.ibsResponse.KioskIbsProcessCashOutDTO;
import com.evvato.jax.ibsResponse.KioskIbsResponseDTO;
import com.evvato.jax.ibsResponse.KioskIbsStatusDTO;
import com.evvato.jax.kiosk.KioskApplicationDetailsDto;
import com.evvato.jax.kiosk.KioskApplicationDto;
import com.evvato.jax.kiosk.KioskCashMachineModel;
import com.evvato.jax.kiosk.KioskCashStatusDto;
import com.evvato.jax.kiosk.KioskCassetteDispenser;
import com.evvato.jax.kiosk.KioskDispenserResponse;
import com.evvato.jax.kiosk.KioskFCApplicationDto;
import com.evvato.jax.kiosk.service.CashMachineLoggger;
import com.evvato.utils.ArgUtil;
import com.evvato.utils.JsonPath;
import com.evvato.utils.JsonUtil;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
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

	/**
	 * Log lines from this class are written under the logger category named after
	 * IbsKioskTransactionManager, so they appear under that name in the log output rather than
	 * under this class's name.
	 */
	private static final Logger logger = Logger.getLogger(IbsKioskTransactionManager.class);
	/**
	 * Machine gateway. Every status, cassette count, cash-in, dispense, stop, pause and resume
	 * call in this class goes through this bean, and its reply objects drive all of the status
	 * mapping below.
	 */
	@Autowired
	IbsKioskTransactionManager ibsKioskTransactionManager;
	/**
	 * Adapter client, used for payment capture, failed-payment capture, civil ID validation and
	 * the iPOS detail lookup.
	 */
	@Autowired
	DeviceConnectorClient adapterServiceClient;
	/**
	 * Supplies the device and session pairing credentials and the adapter version sent with
	 * payment captures; it is reset when a capture throws.
	 */
	@Autowired
	ACardReaderService aCardReaderService;
	/**
	 * Saves the CashMachineLogs rows built in saveIbsKioskCashLogs.
	 */
	@Autowired
	CashMachineLoggger cashMachineLoggger;
	/**
	 * Saves the CashTransactionDTO rows built in saveIbsKioskCashTrnxLogs.
	 */
	@Autowired
	CashLogDao cashLogDao;

	/**
	 * Paths to top-level keys of the kiosk request map. fetchParamDetails and
	 * fetchApplicationDetails read them with JsonPath.load and pass a fallback value as the second
	 * argument, so each read site chooses its own default.
	 */
	public static JsonPath CUST_ID = new JsonPath("trackId");
	public static JsonPath APPL_PAYMENT_ID = new JsonPath("docNo");
	public static JsonPath DOC_FY = new JsonPath("docFy");
	public static JsonPath DOC_ID = new JsonPath("docId");
	public static JsonPath AMOUNT = new JsonPath("amount");
	public static JsonPath SERVICECODE = new JsonPath("serviceCode");
	public static JsonPath PRODUCT = new JsonPath("product");
	public static JsonPath CURRENCY_QUOTE = new JsonPath("currencyQuote");
	/**
	 * Paths that contain a slash read from the nested kiosk object of the request rather than from
	 * the top level.
	 */
	public static JsonPath COMPANY_ID = new JsonPath("kiosk/companyId");
	public static JsonPath APPL_COUNTRY_ID = new JsonPath("kiosk/applicationCountryId");
	public static JsonPath BRANCH_CODE = new JsonPath("kiosk/branchCode");
	public static JsonPath USER_NAME = new JsonPath("kiosk/mUserName");
	/**
	 * The refund limit read here becomes both the change ceiling and part of maxPayableAmount in
	 * fetchParamDetails.
	 */
	public static JsonPath REFUND_LIMIT = new JsonPath("kiosk/refundLimit");
	public static JsonPath PAYMENT_TYPE = new JsonPath("kiosk/paymentType");
	public static JsonPath IPOS_TYPE = new JsonPath("kiosk/iposType");
	/**
	 * Names the list of foreign-currency sale entries that fetchApplicationDetails copies into
	 * KioskFCApplicationDto objects for a later dispense by denomination.
	 */
	public static JsonPath LST_RECEIPT_PAYMENT = new JsonPath("kiosk/fcSaleApplicationId");
	/**
	 * RESULT is read from the adapter's capture response map, not from the kiosk request. Its
	 * value decides between captured and not captured in capturePayment, and it is only logged in
	 * captureFailedPayment.
	 */
	public static JsonPath RESULT = new JsonPath("resultCode");
	/**
	 * Reads the currency code nested under kioskReciept/iposReceipt in the capture response. The
	 * value is copied onto an iPOS receipt only; cash receipts ignore it.
	 */
	public static JsonPath CURRENCY_CODE = new JsonPath("kioskReciept/iposReceipt/currencyCode");

	/**
	 * Returns true when the value is not null and greater than zero.
	 * 
	 * @param input
	 */
	public boolean isPositiveBigDecimal(BigDecimal input) {

		// Returns false for null, for zero at any scale (compareTo ignores scale, so 0.00 counts
		// as zero) and for any negative value; 0.01 gives true. resumeCashInResponse uses it to
		// skip the refund and pending calculation when no original amount is known, and
		// validateLocalCassetteCount uses it to reject an empty cassette total.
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
		// Only null and the zero-length string count as empty. A string of spaces is not empty
		// here, unlike the StringUtils.isNotBlank checks used elsewhere in this class, so "  "
		// would reach new BigDecimal in the callers.
		if (str == null || "".equals(str)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Builds a fresh transaction model from the request. The customer id comes from trackId, the
	 * document number is used as both payid and docNo, the amount and refund limit are stored as
	 * plain decimal strings, and status stays false until a machine step sets it. Example: amount
	 * 100.500 and refund limit 20 give amount "100.500", refundlimit "20" and maxPayableAmount
	 * "120.500".
	 */
	public CashTrnxModel fetchParamDetails(Map<String, Object> request) {
		String customerId = CUST_ID.load(request, "");
		String applPaymentId = APPL_PAYMENT_ID.load(request, "");
		// BigDecimal.ZERO is passed as the fallback for a missing amount or limit; the null checks
		// below still cover a null result from the load.
		BigDecimal netAmount = AMOUNT.load(request, BigDecimal.ZERO);
		BigDecimal refundLimit = REFUND_LIMIT.load(request, BigDecimal.ZERO);
		String currencyQuote = CURRENCY_QUOTE.load(request, "");

		CashTrnxModel cashTrnxModel = new CashTrnxModel();
		// The trace id comes from the current application context, which ties this model to the
		// request being served.
		cashTrnxModel.setTraceid(AppContextUtil.getTraceId());
		cashTrnxModel.setCustomerid(customerId);
		cashTrnxModel.setPayid(applPaymentId);
		cashTrnxModel.setDocNo(applPaymentId);
		// toPlainString avoids exponent notation, so 1E+2 is stored as "100" and later new
		// BigDecimal parsing and the log text both see ordinary digits.
		cashTrnxModel.setAmount(netAmount == null ? "0" : netAmount.toPlainString());
		cashTrnxModel.setCurrencyCode(currencyQuote);
		cashTrnxModel.setRefundlimit(refundLimit == null ? "0" : refundLimit.toPlainString());
		cashTrnxModel.setStatus(Boolean.FALSE);
		// The maximum payable is the amount plus the refund limit, so a customer may insert up to
		// the limit above the amount and receive the surplus as change. With no limit it equals
		// the amount, and with both missing it is written as "0".
		BigDecimal maxAmount = netAmount;
		if (refundLimit != null) {
			maxAmount = refundLimit.add(netAmount == null ? BigDecimal.ZERO : netAmount);
		}
		// Stored as a string like the other amounts. validateLocalCassetteCount later resets it to
		// the plain amount when the cassettes cannot cover the limit.
		cashTrnxModel.setMaxPayableAmount(maxAmount == null ? "0" : maxAmount.toPlainString());
		return cashTrnxModel;
	}

	/**
	 * Fills a KioskApplicationDto from the request and from the model built by fetchParamDetails,
	 * then stores the DTO on dbModel. dispenseAmountForFcSaleCurrency later reads the
	 * foreign-currency entries from that stored DTO, so this method must run before any foreign
	 * dispense. dbModel must already hold amount, refund limit and payid.
	 */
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
		// Extra cash and the local-currency dispenser are enabled only when a refund limit is
		// present and non-zero. The limit string must parse as a decimal here. For refundlimit "0"
		// or "0.00" signum is 0, so both flags stay false and no change will be offered.
		if (!(dbModel.getRefundlimit() == null || new BigDecimal(dbModel.getRefundlimit()).signum() == 0)) {
			applicationDto.setExtraCashEnable(Boolean.TRUE);
			applicationDto.setLocalCurrencyDispenser(Boolean.TRUE);
		} else {
			applicationDto.setExtraCashEnable(Boolean.FALSE);
			applicationDto.setLocalCurrencyDispenser(Boolean.FALSE);
		}
		// The refund amount on the DTO is the refund limit string itself; fetchIbsMachineDetails
		// later passes it on to the machine model.
		applicationDto.setRefundAmount(dbModel.getRefundlimit());
		applicationDto.setReferenceId(dbModel.getPayid());
		applicationDto.setProduct(product);
		applicationDto.setApplicationCountryId(applicationCountryId);
		applicationDto.setBranchCode(branchCode);
		applicationDto.setCompanyId(companyId);
		applicationDto.setDocFy(docFy);
		applicationDto.setDocId(docId);
		applicationDto.setmUserName(mUserName);

		// Only the foreign-currency sale product carries dispense entries. The comparison ignores
		// case, and for every other product the FC list is left unset on the DTO.
		if (product.equalsIgnoreCase(kioskProductType.IBS_KIOSK_FCSALE.name())) {
			// EMPTY_LIST is the fallback when the key is missing, so the size check below decides
			// whether any entries were sent.
			List<Object> lstFcSaleDto = LST_RECEIPT_PAYMENT.load(request, EMPTY_LIST);
			if (lstFcSaleDto != null && lstFcSaleDto.size() != 0) {
				for (Object fcSale : lstFcSaleDto) {
					KioskFCApplicationDto kioskFCApplicationDto = new KioskFCApplicationDto();
					try {
						// BeanUtils copies the properties with matching names from each raw
						// request entry onto the DTO: application id, foreign amount, foreign
						// currency quote and dispense denomination are the ones used later.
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
				// The list is attached only when the request held at least one entry. Otherwise
				// fcSaleDispenceDenomination keeps the DTO's default, and
				// dispenseAmountForFcSaleCurrency then takes its no-entries failure path.
				applicationDto.setFcSaleDispenceDenomination(lstFcSaleAppl);
			}
		}
		// The DTO is attached to the transaction model, which is how it travels to the dispense
		// helpers that receive only the CashTrnxModel.
		dbModel.setApplicationDto(applicationDto);
	}

	/**
	 * Copies amount, currency, the extra-cash and dispenser flags, refund amount and reference id
	 * from the application DTO into a new machine model. Timeout and dispenser id are not set
	 * here.
	 */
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
	
	/**
	 * Resume variant of the mapping. The amount requested from the machine is what is still owed,
	 * the model's amount minus what was already collected. Example: amount "100" and collected
	 * "40" give "60". Both strings must be non-null decimals.
	 */
	public KioskCashMachineModel fetchIbsMachineDetailsForResume(KioskApplicationDto kioskApplicationDto,CashTrnxModel cashmodel) {
		KioskCashMachineModel cashMachineModel = new KioskCashMachineModel();
		// The remaining balance computed here is what the resume methods compare each newly
		// accepted amount against, while resumeCashInResponse measures refund and pending against
		// the original amount.
		cashMachineModel.setAmount(new BigDecimal(cashmodel.getAmount()).subtract(new BigDecimal(cashmodel.getCollected())).toString());
		cashMachineModel.setCurrencyQuote(kioskApplicationDto.getCurrencyQuote());
		cashMachineModel.setExtraCashEnable(kioskApplicationDto.getExtraCashEnable());
		cashMachineModel.setLocalCurrencyDispenser(kioskApplicationDto.getLocalCurrencyDispenser());
		cashMachineModel.setForeignCurrencyDispenser(kioskApplicationDto.getForeignCurrencyDispenser());
		cashMachineModel.setRefundAmount(kioskApplicationDto.getRefundAmount());
		cashMachineModel.setReferenceId(kioskApplicationDto.getReferenceId());
		return cashMachineModel;
	} 

	/**
	 * Returns true only when the reply has a code and a message, the code passes ArgUtil.isEqual
	 * against OK and OK_NEW1, and dispenser1, dispenser2 and the acceptor each pass against OK and
	 * OK_NEW0. A missing reply or field leaves the result false.
	 */
	public Boolean validateCashMachineStatus() {
		Boolean status = Boolean.FALSE;
		KioskCashMachineModel cashMachineModel = new KioskCashMachineModel();
		// The probe uses the fixed reference "001" and timeout "10"; no amount or currency is set.
		cashMachineModel.setReferenceId("001");
		cashMachineModel.setTimeOut("10");

		// The first argument is passed as null; only the probe model is supplied.
		KioskIbsStatusDTO kioskIbsStatusDTO = ibsKioskTransactionManager.machineStatus(null, cashMachineModel);
		if (kioskIbsStatusDTO != null && StringUtils.isNotBlank(kioskIbsStatusDTO.getResponseCode())
				&& StringUtils.isNotBlank(kioskIbsStatusDTO.getResponseMessage())
				&& ArgUtil.isEqual(kioskIbsStatusDTO.getResponseCode(),
						IBS_KIOSK_STATUS.OK.getResponseCode(), IBS_KIOSK_STATUS.OK_NEW1.getResponseCode())) {
			// valid

			logger.info("validateMachineStatus : KioskIbsStatusDTO : " + toJson(kioskIbsStatusDTO));

			// Devices are checked against OK and OK_NEW0, while the overall reply is checked
			// against OK and OK_NEW1, so the accepted code sets differ between the reply level and
			// the device level.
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

		// A false result does not say which device failed; validateCashOperationStatus reports
		// each device separately.
		return status;
	}

	/**
	 * Reports each device on its own instead of a single ready flag. Every flag starts false and
	 * is set true only for a device whose field is non-blank and passes against OK and OK_NEW0, so
	 * a failed status call returns an all-false DTO rather than null.
	 */
	public KioskCashStatusDto validateCashOperationStatus() {

		// The flags are preset to false so the DTO never carries an unset device value, unlike
		// validateCashBoxStatus.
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

		// Same probe as validateCashMachineStatus: reference "001", timeout "10", null first
		// argument.
		KioskIbsStatusDTO kioskIbsStatusDTO = ibsKioskTransactionManager.machineStatus(null, cashMachineModel);
		if (kioskIbsStatusDTO != null && StringUtils.isNotBlank(kioskIbsStatusDTO.getResponseCode())
				&& StringUtils.isNotBlank(kioskIbsStatusDTO.getResponseMessage())
				&& ArgUtil.isEqual(kioskIbsStatusDTO.getResponseCode(), IBS_KIOSK_STATUS.OK.getResponseCode(),
						IBS_KIOSK_STATUS.OK_NEW1.getResponseCode())) {
			// valid

			logger.info("validateMachineStatus : KioskIbsStatusDTO : " + toJson(kioskIbsStatusDTO));

			// The nine device checks are independent, so one broken device does not affect the
			// others. Mapping: camera to camera, acceptor to cashAcceptor, iDReader to
			// civilIdReader, dispenser1 to the local and dispenser2 to the foreign currency
			// dispenser, then passport scanner, QR reader, receipt printer and signature pad.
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

	/**
	 * Checks only the cash acceptor, the local dispenser and the state of each cassette. Unlike
	 * validateCashOperationStatus the flags are not preset, so any device not reported OK keeps
	 * the DTO's default value.
	 */
	public KioskCashStatusDto validateCashBoxStatus() {

		// kdDispenser stays unset on the result unless the reply carries it.
		KioskCashStatusDto status = new KioskCashStatusDto();

		KioskCashMachineModel cashMachineModel = new KioskCashMachineModel();
		cashMachineModel.setReferenceId("001");
		cashMachineModel.setTimeOut("10");
		// These two flags ask the status call for acceptor and KD dispenser details in addition to
		// the basic probe.
		cashMachineModel.setIsChkStatusAcceptor(Boolean.TRUE);
		cashMachineModel.setIsChkStatusKDDispenser(Boolean.TRUE);

		// The reply must pass the same code, message and OK or OK_NEW1 checks as the other status
		// methods before any device is read.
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

			// Each cassette and the reject bin is copied as true only when the reply marks it
			// true; any other value leaves the new KioskCassetteDispenser at its default.
			if (ArgUtil.isNotEmpty(kioskIbsStatusDTO.getKdDispenser())) {
				KioskCassetteDispenser kdCassette = new KioskCassetteDispenser();

				// The Boolean getters are unboxed inside the if, so the reply's KD dispenser
				// object must supply a value for all four cassettes and the reject bin.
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

	/**
	 * Decides whether the local cassettes can cover the refund limit. It sums remaining notes
	 * times denomination over the cassettes in the request currency and keeps the limit only when
	 * that sum is positive and at least the limit; otherwise change is turned off in all three
	 * models. Example: cassettes 20 x 5 and 10 x 3 give 130, so a limit of 100 stays and a limit
	 * of 150 is dropped.
	 */
	public void validateLocalCassetteCount(KioskApplicationDetailsDto kioskApplicationDetailsDto,
			KioskCashMachineModel cashMachineModel, CashTrnxModel cashTrnxModel) {

		Boolean status = Boolean.FALSE;

		BigDecimal totalCassetteAmount = BigDecimal.ZERO;
		BigDecimal refundlimit = BigDecimal.ZERO;

		// Without a currency or a refund limit the machine is not asked at all, and because status
		// stays false the method falls through to the reset block.
		if (kioskApplicationDetailsDto.getCurrencyQuote() != null
				&& StringUtils.isNotBlank(kioskApplicationDetailsDto.getRefundLimit())) {
			// The refund limit must be a decimal string here. It is parsed before the call so the
			// log lines and the final comparison use the same value.
			refundlimit = new BigDecimal(kioskApplicationDetailsDto.getRefundLimit());

			// The cassette count is requested with the details DTO and the machine model as they
			// stand; the reply's inner response DTO carries the code and message.
			KioskIbsCassetteCurrencyDTO kioskIbsCassetteCurrencyDTO = ibsKioskTransactionManager
					.cassetteCount(kioskApplicationDetailsDto, cashMachineModel);

			if (kioskIbsCassetteCurrencyDTO != null && kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO() != null
					&& StringUtils.isNotBlank(kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO().getResponseCode())
					&& StringUtils.isNotBlank(kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO().getResponseMessage())) {
				logger.info(
						"validateLocalCassetteCount : kioskIbsCassetteCurrencyDTO : " + JsonUtil.toJson(kioskIbsCassetteCurrencyDTO));
				// Only the plain OK code counts here, not the OK_NEW variants accepted by the
				// status checks.
				if (ArgUtil.isEqual(kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO().getResponseCode(),
						CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode())) {

					String moneydesc = null;
					List<KioskIbsCassetteCountDTO> lstCassetteCount = kioskIbsCassetteCurrencyDTO.getLstKioskCassetteCount();
					if (lstCassetteCount != null && lstCassetteCount.size() != 0) {
						for (KioskIbsCassetteCountDTO kioskIbsCassetteCountDTO : lstCassetteCount) {
							// Only cassettes whose currency matches the request currency are
							// counted, compared ignoring case. The currency of each cassette must
							// be non-null for this call.
							if (kioskIbsCassetteCountDTO.getCurrency().equalsIgnoreCase(kioskApplicationDetailsDto.getCurrencyQuote())) {
								// The first match starts the description with "RS IN : d * n" and
								// later matches are joined with " And ", giving for example "RS IN
								// : 20 * 5 And 10 * 3" with the remaining note count after the
								// star.
								if (moneydesc != null) {
									moneydesc = moneydesc + " And " + kioskIbsCassetteCountDTO.getDenomination() + " * "
											+ kioskIbsCassetteCountDTO.getRemainingNoteCount();
								} else {
									moneydesc = "RS IN : " + kioskIbsCassetteCountDTO.getDenomination() + " * "
											+ kioskIbsCassetteCountDTO.getRemainingNoteCount();
								}

								// A cassette with a blank count or denomination still appears in
								// the description but adds nothing to the total.
								if (StringUtils.isNotBlank(kioskIbsCassetteCountDTO.getRemainingNoteCount())
										&& StringUtils.isNotBlank(kioskIbsCassetteCountDTO.getDenomination())) {
									totalCassetteAmount = totalCassetteAmount
											.add(new BigDecimal(kioskIbsCassetteCountDTO.getRemainingNoteCount())
													.multiply(new BigDecimal(kioskIbsCassetteCountDTO.getDenomination())));
								}
							}
						}
						// The cassette section is appended to any existing description after a
						// space. When no cassette matched, moneydesc is still null and string
						// concatenation writes it as the word null; extractSectionsAsMap later
						// blanks such words.
						if (cashTrnxModel.getMoneyDesc() != null) {
							cashTrnxModel.setMoneyDesc(cashTrnxModel.getMoneyDesc() + " " + moneydesc);
						} else {
							cashTrnxModel.setMoneyDesc(moneydesc);
						}
					}

					logger.info("validateLocalCassetteCount : totalCassetteAmount : " + totalCassetteAmount + " Refund Limit"
							+ refundlimit);

					// compareTo ignores scale, so a total of 100.00 meets a limit of 100. A zero
					// total fails even when the limit is zero.
					if (isPositiveBigDecimal(totalCassetteAmount)
							&& totalCassetteAmount.compareTo(refundlimit) >= 0) {
						status = Boolean.TRUE;
					}
				}
			}
		}

		// Reset path, taken on any failure above: refund limit and refund amount become "0" in the
		// details DTO, the transaction model and the machine model alike.
		if (!status) {
			logger.info("Less than the cassettee count : totalCassetteAmount : " + totalCassetteAmount + " Refund Limit"
					+ refundlimit);
			kioskApplicationDetailsDto.setRefundLimit(BigDecimal.ZERO.toString());
			cashTrnxModel.setRefundlimit(BigDecimal.ZERO.toString());
			cashMachineModel.setRefundAmount(BigDecimal.ZERO.toString());
			// The maximum payable falls back to the plain amount in the details DTO and in the
			// transaction model. Clearing the extra-cash and local dispenser flags on the machine
			// model means the cash-in will not offer change.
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

	/**
	 * Queries the cassette counts and only logs a valid reply. Unlike the local check it changes
	 * none of the three models, so it has no effect on limits or flags.
	 */
	public void validateForeignCassetteCount(KioskApplicationDetailsDto kioskApplicationDetailsDto,
			KioskCashMachineModel cashMachineModel, CashTrnxModel cashTrnxModel) {

		if (kioskApplicationDetailsDto != null && cashMachineModel != null) {

			KioskIbsCassetteCurrencyDTO kioskIbsCassetteCurrencyDTO = ibsKioskTransactionManager
					.cassetteCount(kioskApplicationDetailsDto, cashMachineModel);

			if (kioskIbsCassetteCurrencyDTO != null && kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO() != null
					&& StringUtils.isNotBlank(kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO().getResponseCode())
					&& StringUtils.isNotBlank(kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO().getResponseMessage())) {

				// Only a reply with a non-blank code and message is logged; any other reply is
				// dropped silently.
				logger.info("validateForeignCassetteCount : kioskIbsCassetteCurrencyDTO : "
						+ JsonUtil.toJson(kioskIbsCassetteCurrencyDTO));

			}
		}

	}

	/**
	 * Runs one cash-in for a remittance and records the outcome on cashTrnxModel. The reply code
	 * picks the branch: OK compares accepted with requested (equal, more with change dispensed, or
	 * less); LESS_AMOUNT_ACCEPTED accepts only less; time-out or jam codes or any true header flag
	 * keep partial deposits; every other code is a failure mapped to a machine status. Inside a
	 * branch a mismatch sets validationStatus, and the header flags then choose the failure
	 * status. A missing reply, header, code or message records a plain accept failure.
	 */
	public KioskReciept acceptCashRemit(KioskApplicationDetailsDto kioskApplicationDetailsDto,
			KioskCashMachineModel cashMachineModel, CashTrnxModel cashTrnxModel) {

		Boolean validationStatus = Boolean.FALSE;
		// The request sent to the machine uses cashMachineModel's amount, and the same amount is
		// the yardstick for every comparison below.
		KioskIbsProcessCashInDTO kioskIbsProcessCashInDTO = ibsKioskTransactionManager.acceptCash(kioskApplicationDetailsDto, cashMachineModel);
		if (kioskIbsProcessCashInDTO != null && kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO() != null) {
			if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode())
					&& StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseMessage())) {
				logger.info("acceptCashRemit : kioskIbsProcessCashInDTO : " +  JsonUtil.toJson(kioskIbsProcessCashInDTO));
				// Only the plain OK code enters the amount checks. The OK_NEW variants used by the
				// status checks fall to the later branches.
				if ((ArgUtil.isEqual(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode(), CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode()))) {
					// Called before the amount checks, so collected, deposited, refunded (accepted
					// minus requested when over) and pending, plus the LC IN text, are on the
					// model even when a check later fails. Example: requested 120 and accepted 150
					// give refunded "30".
					acceptCashInResponse(kioskIbsProcessCashInDTO, cashMachineModel, cashTrnxModel); 
					// The action is tagged before validation, so a failed remittance cash-in is
					// still logged under acceptCashRemit.
					cashTrnxModel.setAction(CashFlowConstant.kioskActionType.acceptCashRemit.name());
					if(StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted()) && StringUtils.isNotBlank(cashMachineModel.getAmount())
							&& new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted()).compareTo(new BigDecimal(cashMachineModel.getAmount())) == 0) {
						//equal
						logger.info("acceptCashRemit equal amt : KioskIbsProcessCashInDTO :" );
						// Equal case. Amounts are compared by value, so "120.000" and "120" count
						// as equal.
						cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.ACCEPT_MONEY.name());
						// The notes counted by the machine must add up to both the accepted amount
						// and the requested amount. Any difference, or an empty note list, is a
						// validation failure even though the header said OK.
						List<KIOSKDenomination> lstDenomination = fetchDenominationDetails(kioskIbsProcessCashInDTO.getLstKioskDenomination());
						if (lstDenomination != null && lstDenomination.size() != 0) {
							BigDecimal totalAmount = BigDecimal.ZERO;
							for (KIOSKDenomination kioskDenomination : lstDenomination) {
								totalAmount = totalAmount.add(kioskDenomination.getTotalAmount());
							}
							// The first check ties the counted notes to the machine's own accepted
							// figure. Example: notes 100 + 20 = 120 against accepted "120" passes.
							if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted())
									&& totalAmount.compareTo(new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted())) == 0) {
								// The second check ties the notes to the request. Because accepted
								// already equals requested on this path, a failure here can only
								// follow a notes mismatch.
								if (StringUtils.isNotBlank(cashMachineModel.getAmount())
										&& totalAmount.compareTo(new BigDecimal(cashMachineModel.getAmount())) == 0) {
									logger.info("acceptCashRemit : success flow :");
								}
								else {
									logger.info("acceptCashRemit : failure flow : refund amount : " + cashMachineModel.getAmount() + " totalAmount :" + totalAmount );
									validationStatus = Boolean.TRUE;
								}
							} else {
								logger.info("acceptCashRemit : failure flow : total amount dispensed : " + kioskIbsProcessCashInDTO.getAmountAccepted() + " totalAmount :" + totalAmount );
								validationStatus = Boolean.TRUE;
							}
						} else {
							logger.info("acceptCashRemit : failure flow : Empty Denomination :");
							validationStatus = Boolean.TRUE;
						}
					} else if(StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted()) && StringUtils.isNotBlank(cashMachineModel.getAmount())
							&& new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted()).compareTo(new BigDecimal(cashMachineModel.getAmount())) > 0) {
						// greater amt
						logger.info("acceptCash greater amt : KioskIbsProcessCashInDTO : " );
						// Greater case. The surplus, already stored as refunded by
						// acceptCashInResponse, is given back in local currency. Example:
						// requested 120, accepted 150, notes 100 + 50: the sums agree and 150 >
						// 120, so 30 is dispensed.
						cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.ACCEPT_MONEY.name());
						List<KIOSKDenomination> lstDenomination = fetchDenominationDetails(kioskIbsProcessCashInDTO.getLstKioskDenomination());
						if (lstDenomination != null && lstDenomination.size() != 0) {
							BigDecimal totalAmount = BigDecimal.ZERO;
							for (KIOSKDenomination kioskDenomination : lstDenomination) {
								totalAmount = totalAmount.add(kioskDenomination.getTotalAmount());
							}
							if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted())
									&& totalAmount.compareTo(new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted())) == 0) {	
								// The change dispense runs only after the counted notes confirm
								// both the accepted figure and the surplus over the request.
								if (StringUtils.isNotBlank(cashMachineModel.getAmount())
										&& totalAmount.compareTo(new BigDecimal(cashMachineModel.getAmount())) > 0) {
									// dispense
									Map<String,Object> mapLcMachineResponse = dispenseAmountForLocalCurrency(kioskApplicationDetailsDto,	cashMachineModel, cashTrnxModel);
									// The dispense helper's failure path keeps status true and
									// marks the refund as failed, so a failed change dispense does
									// not raise validationStatus here. The map contents are only
									// logged.
									if(cashTrnxModel.isStatus()) {
										if (mapLcMachineResponse != null && mapLcMachineResponse.size() != 0) {
											if(mapLcMachineResponse.containsKey("LC_PROCESS_OUT") && mapLcMachineResponse.get("LC_PROCESS_OUT") != null){
												KioskIbsProcessCashOutDTO kioskIbsProcessCashOutDTO = (KioskIbsProcessCashOutDTO) mapLcMachineResponse.get("LC_PROCESS_OUT");
												logger.info("acceptCash greater amt : kioskIbsProcessCashOutDTO : " + JsonUtil.toJson(kioskIbsProcessCashOutDTO));
											}
											if(mapLcMachineResponse.containsKey("LC_DISPENSER_RESP") && mapLcMachineResponse.get("LC_DISPENSER_RESP") instanceof List && mapLcMachineResponse.get("LC_DISPENSER_RESP") != null){
												List<KioskDispenserResponse> lstLcMachineResponse = (List<KioskDispenserResponse>) mapLcMachineResponse.get("LC_DISPENSER_RESP");
												logger.info("acceptCash greater amt : lstFcMachineResponse : " + JsonUtil.toJson(lstLcMachineResponse));
											}
										}
									} else {
										logger.info("acceptCashRemit : failure flow : status is tagged false");
										validationStatus = Boolean.TRUE;
									}
								}
								else {
									logger.info("acceptCashRemit : failure flow : refund amount : " + cashMachineModel.getAmount() + " totalAmount :" + totalAmount );
									validationStatus = Boolean.TRUE;
								}
							} else {
								logger.info("acceptCashRemit : failure flow : total amount dispensed : " + kioskIbsProcessCashInDTO.getAmountAccepted() + " totalAmount :" + totalAmount );
								validationStatus = Boolean.TRUE;
							}
						} else {
							logger.info("acceptCashRemit : failure flow : Empty Denomination :");
							validationStatus = Boolean.TRUE;
						}
					} else if(StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted()) && StringUtils.isNotBlank(cashMachineModel.getAmount())
							&& new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted()).compareTo(new BigDecimal(cashMachineModel.getAmount())) < 0 ) {
						//lesser amt
						logger.info("acceptCash lesser amt : KioskIbsProcessCashInDTO : ");
						// Less case from an OK reply. The collected amount stays recorded and the
						// money status becomes MONEY_COLLECTED_LESSER_AMOUNT, leaving the pending
						// amount set by acceptCashInResponse for a later resume. Example:
						// requested 120 and accepted 100 give pending "20".
						List<KIOSKDenomination> lstDenomination = fetchDenominationDetails(kioskIbsProcessCashInDTO.getLstKioskDenomination());
						if (lstDenomination != null && lstDenomination.size() != 0) {
							BigDecimal totalAmount = BigDecimal.ZERO;
							for (KIOSKDenomination kioskDenomination : lstDenomination) {
								totalAmount = totalAmount.add(kioskDenomination.getTotalAmount());
							}
							// The notes must still equal the accepted amount; if they do not, the
							// partial deposit is treated as a failure instead of a lesser
							// collection.
							if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted())
									&& totalAmount.compareTo(new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted())) == 0) {
								if (StringUtils.isNotBlank(cashMachineModel.getAmount())
										&& totalAmount.compareTo(new BigDecimal(cashMachineModel.getAmount())) < 0) {
									// No machine status is set here, so the ESCROW_WORKING written
									// by acceptCashInResponse remains.
									cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.MONEY_COLLECTED_LESSER_AMOUNT.name());
								}
								else {
									logger.info("acceptCashRemit : failure flow : refund amount : " + cashMachineModel.getAmount() + " totalAmount :" + totalAmount );
									validationStatus = Boolean.TRUE;
								}
							} else {
								logger.info("acceptCashRemit : failure flow : total amount dispensed : " + kioskIbsProcessCashInDTO.getAmountAccepted() + " totalAmount :" + totalAmount );
								validationStatus = Boolean.TRUE;
							}
						} else {
							logger.info("acceptCashRemit : failure flow : Empty Denomination :");
							validationStatus = Boolean.TRUE;
						}
					} else {
						// Reached when either amount is blank, so no comparison is possible.
						logger.info("acceptCashRemit : failure flow : Empty values :" );
						validationStatus = Boolean.TRUE;
					}

					// Failure reason priority: note jam, then failed, then stalled, then cash box
					// full, then disconnected, otherwise unknown. acceptCashFailedResponse runs
					// first and sets CONNECTION_FAIL_MACHINE; the next line overwrites that with
					// the specific reason, so the two calls must stay in this order. The five
					// flags are dereferenced directly here, so the header must carry all of them.
					if(validationStatus) {
						if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							
							logger.info("acceptCashRemit : failure flow : note jammed :");
							acceptCashFailedResponse(cashMachineModel,cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());
							
						} else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
						
							logger.info("acceptCashRemit : failure flow : is Failed :");
							acceptCashFailedResponse(cashMachineModel,cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
							
						}
						else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							
							logger.info("acceptCashRemit : failure flow : is Stalled :");
							acceptCashFailedResponse(cashMachineModel,cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
							
						}
						else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
						
							logger.info("acceptCashRemit : failure flow : cassette full :");
							acceptCashFailedResponse(cashMachineModel,cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
							
						}
						else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							
							logger.info("acceptCashRemit : failure flow : disconnected :");
							acceptCashFailedResponse(cashMachineModel,cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
							
						} else {

							logger.info("acceptCashRemit : failure flow : unknown :");
							acceptCashFailedResponse(cashMachineModel,cashTrnxModel);
							
						}
					}
				} else if ((ArgUtil.isEqual(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode(), CashFlowConstant.IBS_KIOSK_STATUS.LESS_AMOUNT_ACCEPTED.getResponseCode()))) {
					// LESS_AMOUNT_ACCEPTED reply. Unlike the OK branch, acceptCashInResponse runs
					// only after the checks pass, so a failed check leaves the collected amounts
					// unrecorded by this call before the failure helper runs.
					logger.info("--acceptCashRemit lesser amount--");
					// With this code only an accepted amount below the request is consistent;
					// equal or greater falls to the failure mapping.
					if(StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted()) && StringUtils.isNotBlank(cashMachineModel.getAmount())
							&& new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted()).compareTo(new BigDecimal(cashMachineModel.getAmount())) < 0) {
						//lesser amt
						logger.info("acceptCashRemit lesser amt : KioskIbsProcessCashInDTO : " + JsonUtil.toJson(kioskIbsProcessCashInDTO));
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
									// The cash-in record, the action tag and the lesser-amount
									// status are written together once the notes confirm the short
									// deposit.
									acceptCashInResponse(kioskIbsProcessCashInDTO, cashMachineModel, cashTrnxModel); 
									cashTrnxModel.setAction(CashFlowConstant.kioskActionType.acceptCashRemit.name());
									cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.MONEY_COLLECTED_LESSER_AMOUNT.name());
								}
								else {
									logger.info("acceptCashRemit : failure flow : refund amount : " + cashMachineModel.getAmount() + " totalAmount :" + totalAmount );
									validationStatus = Boolean.TRUE;
								}
							} else {
								logger.info("acceptCashRemit : failure flow : total amount dispensed : " + kioskIbsProcessCashInDTO.getAmountAccepted() + " totalAmount :" + totalAmount );
								validationStatus = Boolean.TRUE;
							}
						} else {
							// An empty note list is not a failure here. The reply already says
							// less was accepted, so the collected figures are taken from the
							// header and marked as a lesser amount.
							logger.info("acceptCashRemit : failure flow : Empty Denomination :");
							validationStatus = Boolean.FALSE;
							acceptCashInResponse(kioskIbsProcessCashInDTO, cashMachineModel, cashTrnxModel); 
							cashTrnxModel.setAction(CashFlowConstant.kioskActionType.acceptCashRemit.name());
							cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.MONEY_COLLECTED_LESSER_AMOUNT.name());
						}
					} else {
						// An accepted amount not below the request, or a blank amount, contradicts
						// the reply code and is treated as a failure.
						logger.info("acceptCashRemit : failure flow : Empty values :" );
						validationStatus = Boolean.TRUE;
					}
					
					// The same flag priority as the OK branch picks the machine status written
					// after the accept failure.
					if(validationStatus) {
						if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							
							logger.info("acceptCashRemit : failure flow : note jammed :");
							acceptCashFailedResponse(cashMachineModel,cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());
							
						} else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
						
							logger.info("acceptCashRemit : failure flow : is Failed :");
							acceptCashFailedResponse(cashMachineModel,cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
							
						}
						else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							
							logger.info("acceptCashRemit : failure flow : is Stalled :");
							acceptCashFailedResponse(cashMachineModel,cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
							
						}
						else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
						
							logger.info("acceptCashRemit : failure flow : cassette full :");
							acceptCashFailedResponse(cashMachineModel,cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
							
						}
						else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							
							logger.info("acceptCashRemit : failure flow : disconnected :");
							acceptCashFailedResponse(cashMachineModel,cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
							
						} else {

							logger.info("acceptCashRemit : failure flow : unknown :");
							acceptCashFailedResponse(cashMachineModel,cashTrnxModel);
							
						}
					}
				} else if (ArgUtil.isEqual(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode(), CashFlowConstant.IBS_KIOSK_STATUS.CASHIN_TIME_OUT.getResponseCode(),
						CashFlowConstant.IBS_KIOSK_STATUS.NOTE_JAMMED.getResponseCode(),
						CashFlowConstant.IBS_KIOSK_STATUS.NOTE_JAMMED_D.getResponseCode())
						|| (ArgUtil.isNotEmpty(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed()) && kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name()))
						|| (ArgUtil.isNotEmpty(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed())) && kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())
						|| (ArgUtil.isNotEmpty(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled())) && kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())
						|| (ArgUtil.isNotEmpty(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull())) && kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())
						|| (ArgUtil.isNotEmpty(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected())) && kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
					// Time-out or jam codes, or any of the five header flags true. Notes already
					// inside the machine may be kept: a consistent partial deposit is recorded as
					// a lesser amount and the first true flag sets the machine status.
					logger.info("--Time out for Cashin Request-- || --Note Jam Failed--");
					// Only an accepted amount below the request is handled as a partial deposit;
					// anything else goes to the failure mapping.
					if(StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted()) && StringUtils.isNotBlank(cashMachineModel.getAmount())
							&& new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted()).compareTo(new BigDecimal(cashMachineModel.getAmount())) < 0) { //lesser amt
						logger.info("acceptCashRemit lesser amt : KioskIbsProcessCashInDTO : " + JsonUtil.toJson(kioskIbsProcessCashInDTO));
						List<KIOSKDenomination> lstDenomination = fetchDenominationDetails(kioskIbsProcessCashInDTO.getLstKioskDenomination());
						if (lstDenomination != null && lstDenomination.size() != 0) {
							BigDecimal totalAmount = BigDecimal.ZERO;
							for (KIOSKDenomination kioskDenomination : lstDenomination) {
								totalAmount = totalAmount.add(kioskDenomination.getTotalAmount());
							}
							if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted())
									&& totalAmount.compareTo(new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted())) == 0) {
								if (StringUtils.isNotBlank(cashMachineModel.getAmount()) && totalAmount.compareTo(new BigDecimal(cashMachineModel.getAmount())) < 0) {

									// The partial deposit is recorded before the flag check, so
									// collected and pending reflect it whichever flag is true.
									acceptCashInResponse(kioskIbsProcessCashInDTO, cashMachineModel, cashTrnxModel);
									cashTrnxModel.setAction(CashFlowConstant.kioskActionType.acceptCashRemit.name());
									cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.MONEY_COLLECTED_LESSER_AMOUNT.name());
									// Flag priority decides the machine status: jam gives
									// NOTE_JAM, failed or stalled give MCHN_BAG_IS_JAMMED, cash
									// box full or disconnected give MCHN_BAG_IS_DISABLED. With no
									// flag true the short payment stands as a success.
									if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {

										cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());
										logger.info("acceptCashRemit : failure flow : note jammed");

									} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {

										cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
										logger.info("acceptCashRemit : failure flow : is failed");

									} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {

										cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
										logger.info("acceptCashRemit : failure flow : is stalled");

									} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {

										cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
										logger.info("acceptCashRemit : failure flow : cash box full");

									} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {

										cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
										logger.info("acceptCashRemit : failure flow : is disconnected");

									} else {
										logger.info("acceptCashRemit : Success flow : less Amount");
									}
								} else {
									logger.info("acceptCashRemit : failure flow : refund amount : " + cashMachineModel.getAmount() + " totalAmount :" + totalAmount );
									validationStatus = Boolean.TRUE;
								}
							} else {
								logger.info("acceptCashRemit : failure flow : total amount dispensed : " + kioskIbsProcessCashInDTO.getAmountAccepted() + " totalAmount :" + totalAmount );
								validationStatus = Boolean.TRUE;
							}
						} else {
							// No counted notes. validationStatus stays false and
							// acceptCashInResponse still records the reply, then the first true
							// flag sets the machine status. If no flag is true the money status
							// becomes NO_CASH_ENTERED.
							if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {

								logger.info("acceptCashRemit : failure flow : note jammed : newly added 1");
								validationStatus = Boolean.FALSE;
								acceptCashInResponse(kioskIbsProcessCashInDTO, cashMachineModel, cashTrnxModel);
								cashTrnxModel.setAction(CashFlowConstant.kioskActionType.acceptCashRemit.name());
								cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());

							} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {

								logger.info("acceptCashRemit : failure flow : note jammed : is failed added 1");
								validationStatus = Boolean.FALSE;
								acceptCashInResponse(kioskIbsProcessCashInDTO, cashMachineModel, cashTrnxModel);
								cashTrnxModel.setAction(CashFlowConstant.kioskActionType.acceptCashRemit.name());
								cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());

							} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {

								logger.info("acceptCashRemit : failure flow : note jammed : is stalled added 1");
								validationStatus = Boolean.FALSE;
								acceptCashInResponse(kioskIbsProcessCashInDTO, cashMachineModel, cashTrnxModel);
								cashTrnxModel.setAction(CashFlowConstant.kioskActionType.acceptCashRemit.name());
								cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());

							} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {

								logger.info("acceptCashRemit : failure flow : note jammed : is cash box full added 1");
								validationStatus = Boolean.FALSE;
								acceptCashInResponse(kioskIbsProcessCashInDTO, cashMachineModel, cashTrnxModel);
								cashTrnxModel.setAction(CashFlowConstant.kioskActionType.acceptCashRemit.name());
								cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());

							} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {

								logger.info("acceptCashRemit : failure flow : note jammed : is disconnected added 1");
								validationStatus = Boolean.FALSE;
								acceptCashInResponse(kioskIbsProcessCashInDTO, cashMachineModel, cashTrnxModel);
								cashTrnxModel.setAction(CashFlowConstant.kioskActionType.acceptCashRemit.name());
								cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());

							} else {
								logger.info("acceptCashRemit : failure flow : Empty Denomination :");
								validationStatus = Boolean.FALSE;
								acceptCashInResponse(kioskIbsProcessCashInDTO, cashMachineModel, cashTrnxModel);
								cashTrnxModel.setAction(CashFlowConstant.kioskActionType.acceptCashRemit.name());
								cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.NO_CASH_ENTERED.name());
							}
						}
					} else {
						// Blank amounts, or an accepted amount not below the request, fall back to
						// the flag-based failure mapping below.
						logger.info("acceptCashRemit : failure flow : Empty values :" );
						validationStatus = Boolean.TRUE;
					}
					// Failure mapping for the time-out branch, with the same priority and
					// overwrite order as the OK branch.
					if(validationStatus) {
						
						if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							
							logger.info("acceptCashRemit : failure flow : note jammed :");
							acceptCashFailedResponse(cashMachineModel,cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());
							
						} else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
						
							logger.info("acceptCashRemit : failure flow : is failed :");
							acceptCashFailedResponse(cashMachineModel,cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
							
						}
						else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							
							logger.info("acceptCashRemit : failure flow : is stalled :");
							acceptCashFailedResponse(cashMachineModel,cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
							
						}
						else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
						
							logger.info("acceptCashRemit : failure flow : cassette full :");
							acceptCashFailedResponse(cashMachineModel,cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
							
						}
						else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
							
							logger.info("acceptCashRemit : failure flow : disconnected :");
							acceptCashFailedResponse(cashMachineModel,cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
							
						} else {

							logger.info("acceptCashRemit : failure flow : unknown :");
							acceptCashFailedResponse(cashMachineModel,cashTrnxModel);
							
						}
					}
				} else if(!ArgUtil.isEqual(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode(), CashFlowConstant.IBS_KIOSK_STATUS.CASHIN_TIME_OUT.getResponseCode(),
							CashFlowConstant.IBS_KIOSK_STATUS.NOTE_JAMMED.getResponseCode(),
							CashFlowConstant.IBS_KIOSK_STATUS.NOTE_JAMMED_D.getResponseCode())
							&& (!ArgUtil.isNotEmpty(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed())
							|| !kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) 
							&& (!ArgUtil.isNotEmpty(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed())
							|| !kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsFailed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) 
							&& (!ArgUtil.isNotEmpty(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled())
							|| !kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsStalled().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) 
							&& (!ArgUtil.isNotEmpty(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull())
							|| !kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) 
							&& (!ArgUtil.isNotEmpty(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected())
							|| !kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsDisconnected().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())))	{
					
					
					// Remaining codes with no jam, time-out or true flag. A cash-box-full code
					// maps to MCHN_BAG_IS_DISABLED; configuration, authentication and any other
					// code map to ESCROW_IS_OFFLINE. Every case records an accept failure first,
					// so money, transaction and refund statuses carry the failure values.
					if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CASH_BOX_FULL.getResponseCode()) 
							|| kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CASH_BOX_FULL_D.getResponseCode())
							|| (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull() != null 
							&& kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name()))) {
						
						logger.info("acceptCashRemit : failure flow : cassette full :");
						acceptCashFailedResponse(cashMachineModel,cashTrnxModel);
						cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
					
					}
					else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CONFIGURATION_ERROR.getResponseCode())) {
						
						logger.info("acceptCashRemit : failure flow : configuration error :");
						acceptCashFailedResponse(cashMachineModel,cashTrnxModel);
						cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());
						
					}
					else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.AUTHENTICATION_ERROR.getResponseCode())) {
						
						logger.info("acceptCashRemit : failure flow : aunthentication error :");
						acceptCashFailedResponse(cashMachineModel,cashTrnxModel);
						cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());
						
					}
					else {

						// Any code not listed still records an accept failure with
						// ESCROW_IS_OFFLINE as the machine status.
						logger.info("acceptCashRemit : failure flow : unknown error :");
						acceptCashFailedResponse(cashMachineModel,cashTrnxModel);
						cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());
					}
				}
			} else {
				// The header is present but its code or message is blank.
				logger.info("acceptCashRemit : failure flow : unknown :");
				acceptCashFailedResponse(cashMachineModel,cashTrnxModel);
			}
		} else {
			// No reply, or no header, from the machine.
			logger.info("acceptCashRemit : failure flow : unknown :");
			acceptCashFailedResponse(cashMachineModel,cashTrnxModel);
		}

		// The receipt carries only the cash model: the second argument is null and the payment
		// type is CASH.
		return new KioskReciept(cashTrnxModel,null,CashFlowConstant.kioskPaymentType.CASH.name());
	}

	/**
	 * Gives change in local currency for the amount stored in cashTranxModel.refunded. On success
	 * refunded stays at the amount dispensed and nonDispensedRefundAmount is "0". On any failure
	 * the undispensed part moves to nonDispensedRefundAmount and the refund is marked failed
	 * through dispenseCashFailedResponse, which keeps status true. It always returns a map with
	 * LC_PROCESS_OUT (the raw reply, possibly null) and LC_DISPENSER_RESP (a one-entry list on
	 * full success, otherwise empty).
	 */
	public Map<String, Object> dispenseAmountForLocalCurrency(KioskApplicationDetailsDto kioskAppDetailsDto, KioskCashMachineModel refundCashMachineModel, CashTrnxModel cashTranxModel) {

		List<KioskDispenserResponse> lstLcMachineResponse = new ArrayList<KioskDispenserResponse>();
		KioskIbsProcessCashOutDTO lcIbsProcessCashObj = null;
		Map<String, Object> dispenserResponseObj = null;
		BigDecimal nonDispensedAmount = BigDecimal.ZERO;

		KioskCashMachineModel lcCashMachineModel = new KioskCashMachineModel();
		// The dispense amount is the refund already computed by acceptCashInResponse or
		// resumeCashInResponse, not the machine model's amount, so one of those must run first.
		// Example: requested 120 and accepted 150 make refunded "30", which is dispensed here.
		lcCashMachineModel.setAmount(cashTranxModel.getRefunded());
		lcCashMachineModel.setCurrencyQuote(kioskAppDetailsDto.getCurrencyQuote());
		lcCashMachineModel.setReferenceId(kioskAppDetailsDto.getReferenceId());
		// The local dispenser request uses timeout "60" and the LOCALCURRENCY dispenser id.
		// Currency and reference come from the details DTO.
		lcCashMachineModel.setTimeOut("60");
		// A separate machine model is built for the dispense, so the caller's cash-in model keeps
		// its amount and flags.
		lcCashMachineModel.setDispenserId(KIOSK_DISPENSER_TYPE.LOCALCURRENCY.getType());

		// The dispense is by amount: the machine chooses the notes, and the reply lists what it
		// gave.
		lcIbsProcessCashObj = ibsKioskTransactionManager.dispenseByAmount(kioskAppDetailsDto, lcCashMachineModel);

		// A reply with a null code skips straight to the total failure path at the end.
		if (lcIbsProcessCashObj != null && lcIbsProcessCashObj.getResponseCode() != null) {

			if (StringUtils.isNotBlank(lcIbsProcessCashObj.getResponseCode()) && StringUtils.isNotBlank(lcIbsProcessCashObj.getResponseMessage())) {

				logger.info("dispenseAmountForLocalCurrency : KioskIbsProcessCashOutDTO : " + JsonUtil.toJson(lcIbsProcessCashObj));

				// OK and LESS_AMOUNT_ACCEPTED are both treated as a dispense that may have
				// produced notes; the notes themselves decide success.
				if (ArgUtil.isEqual(lcIbsProcessCashObj.getResponseCode(),
						new String[] { IBS_KIOSK_STATUS.OK.getResponseCode(), IBS_KIOSK_STATUS.LESS_AMOUNT_ACCEPTED.getResponseCode() })) {

					// Records REFUND_DONE and the LC OUT text before the totals are checked. A
					// mismatch below then replaces the refund status with REFUND_FAIL through
					// dispenseCashFailedResponse, while the LC OUT text remains.
					acceptCashOutResponse(lcIbsProcessCashObj,lcCashMachineModel, cashTranxModel);
					
					// Dispensed counts, not note counts, are used, and entries with zero or
					// missing values are dropped.
					List<KIOSKDenomination> lstDenomination  = fetchDispenserDenominationDetails(lcIbsProcessCashObj.getLstKioskDenomination());
					
					if (lstDenomination != null && lstDenomination.size() != 0) {
						BigDecimal totalAmount = BigDecimal.ZERO;
						String currency = null;

						// The currency of the last note entry is used for the response; if entries
						// differ, the last one wins.
						for (KIOSKDenomination kioskDenomination : lstDenomination) {
							totalAmount = totalAmount.add(kioskDenomination.getTotalAmount());
							currency = kioskDenomination.getCurrencyCode();
						}

						// Success needs the note sum to equal both the machine's reported total
						// and the requested refund. Example: refund "30", notes 20 + 10, reported
						// "30": success.
						if (StringUtils.isNotBlank(lcIbsProcessCashObj.getTotalAmountDispensed())
								&& totalAmount.compareTo(new BigDecimal(lcIbsProcessCashObj.getTotalAmountDispensed())) == 0) {

							// The requested refund is on lcCashMachineModel, which was copied from
							// cashTranxModel.refunded above.
							if (StringUtils.isNotBlank(lcCashMachineModel.getAmount())
							        && totalAmount.compareTo(new BigDecimal(lcCashMachineModel.getAmount())) == 0) {

						        logger.info("dispenseAmountForLocalCurrency : success flow :");

						        KioskDispenserResponse machineResponse = new KioskDispenserResponse();
						        
						        if(StringUtils.isNotBlank(cashTranxModel.getPayid())) {
						        	// payid must be a decimal string to become the application id;
						        	// a blank payid leaves it unset.
						        	machineResponse.setApplicationId(new BigDecimal(cashTranxModel.getPayid()));
						        }
						        // nonDispensedAmount is still zero on this path, so "0" is
						        // written.
						        cashTranxModel.setNonDispensedRefundAmount(nonDispensedAmount.toString());
						        
						        machineResponse.setAmount(totalAmount);
						        machineResponse.setCurrencyQuote(currency);
						        machineResponse.setIsNoteJammed(lcIbsProcessCashObj.getIsNoteJammed());
						        machineResponse.setNotesWenttoRejectBin(lcIbsProcessCashObj.getNotesWenttoRejectBin());
						        // Local change carries no requested breakdown, so the dispense
						        // denomination is null; machineDenomination below records what the
						        // machine reported.
						        machineResponse.setDispenceDenomination(null);

						        // fetchDispenserFcStockDetails maps each reported denomination to
						        // its note count; here it is applied to the local dispenser reply.
						        Map<BigDecimal, BigDecimal> mapLcDenomination = fetchDispenserFcStockDetails(
						                lcIbsProcessCashObj.getLstKioskDenomination());

						        if (mapLcDenomination != null && mapLcDenomination.size() != 0) {
							        machineResponse.setMachineDenomination(mapLcDenomination);
						        }

						        // The list gets at most one entry, and only on this full-success
						        // path.
						        lstLcMachineResponse.add(machineResponse);
							} else {

								logger.info(
								        "dispenseAmountForLocalCurrency : failure flow : refund amount : "+ lcCashMachineModel.getAmount() + " totalAmount :" + totalAmount);
								
								// Partial dispense, where the notes agree with the reported total
								// but not with the request. The shortfall is the old refund minus
								// what came out, and refunded is lowered to what was actually
								// given. Example: refund "30", notes total 20: nonDispensed "10",
								// refunded "20".
								if(ArgUtil.isNotEmpty(cashTranxModel.getRefunded()) ) {
									nonDispensedAmount =  new BigDecimal(cashTranxModel.getRefunded()).subtract(totalAmount);
								}
								
								// The non-dispensed figure must be written before refunded is
								// overwritten, since it is computed from the old refunded value.
								cashTranxModel.setNonDispensedRefundAmount(nonDispensedAmount.toString());
								cashTranxModel.setRefunded(totalAmount.toString());
								
								// The failure helper is given the caller's model, not the local
								// one; it only needs it to be non-null.
								dispenseCashFailedResponse(refundCashMachineModel, cashTranxModel);
							}
						} else {
							logger.info(
							        "dispenseAmountForLocalCurrency : failure flow : total amount dispensed : " + lcIbsProcessCashObj.getTotalAmountDispensed() + " totalAmount :" + totalAmount);
							
							// The notes disagree with the machine's own total. The gap is still
							// computed against the notes, but refunded is recorded as "0".
							if(ArgUtil.isNotEmpty(cashTranxModel.getRefunded()) ) {
								nonDispensedAmount =  new BigDecimal(cashTranxModel.getRefunded()).subtract(totalAmount);
							}
							
							cashTranxModel.setNonDispensedRefundAmount(nonDispensedAmount.toString());
							// Refunded "0" with a non-zero nonDispensedRefundAmount is the pattern
							// every failed dispense leaves on the model.
							cashTranxModel.setRefunded(BigDecimal.ZERO.toString());
							
							dispenseCashFailedResponse(refundCashMachineModel, cashTranxModel);
						}
					} else {
						
						// No notes reported. The whole refund becomes non-dispensed and refunded
						// drops to "0"; the jam and reject-bin flags change only the log line,
						// since every branch calls the same failure helper.
						cashTranxModel.setNonDispensedRefundAmount(cashTranxModel.getRefunded());
						cashTranxModel.setRefunded(BigDecimal.ZERO.toString());
						
						// The flags are compared from the constant's side, so a null flag string
						// simply fails the check.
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
					
					// Each error code from here follows the same pattern: the whole refund moves
					// to nonDispensedRefundAmount, refunded is set to "0" and the refund is marked
					// failed. Only the log text differs, and the machine status stays
					// ESCROW_WORKING as set by the failure helper.
					logger.info("dispenseAmountForLocalCurrency : failure flow : note jammed :");
					cashTranxModel.setNonDispensedRefundAmount(cashTranxModel.getRefunded());
					cashTranxModel.setRefunded(BigDecimal.ZERO.toString());
					dispenseCashFailedResponse(refundCashMachineModel, cashTranxModel);
					
				} else if (lcIbsProcessCashObj.getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.CASH_DISPENSER_ERROR.getResponseCode()) ||  
						   lcIbsProcessCashObj.getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.CASH_DISPENSER_CASSETTE_ERROR.getResponseCode())) {
					
					// Dispenser and cassette errors are handled like a jam: the whole refund is
					// recorded as not dispensed.
					logger.info("dispenseAmountForLocalCurrency : failure flow : dispenser error :");
					cashTranxModel.setNonDispensedRefundAmount(cashTranxModel.getRefunded());
					cashTranxModel.setRefunded(BigDecimal.ZERO.toString());
					dispenseCashFailedResponse(refundCashMachineModel, cashTranxModel);
					
				} else if (lcIbsProcessCashObj.getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.CASSETTE_EMPTY.getResponseCode())) {
					
					// An empty cassette produces the same model state; only the log differs.
					logger.info("dispenseAmountForLocalCurrency : failure flow : cassette empty :");
					cashTranxModel.setNonDispensedRefundAmount(cashTranxModel.getRefunded());
					cashTranxModel.setRefunded(BigDecimal.ZERO.toString());
					dispenseCashFailedResponse(refundCashMachineModel, cashTranxModel);
					
				} else if (lcIbsProcessCashObj.getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.REJECT_BIN_FULL.getResponseCode())) {
					
					// A full reject bin also fails the whole refund.
					logger.info("dispenseAmountForLocalCurrency : failure flow : reject bin full");
					cashTranxModel.setNonDispensedRefundAmount(cashTranxModel.getRefunded());
					cashTranxModel.setRefunded(BigDecimal.ZERO.toString());
					dispenseCashFailedResponse(refundCashMachineModel, cashTranxModel);
					
				} else if (lcIbsProcessCashObj.getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.CONFIGURATION_ERROR.getResponseCode())) {
					
					// A configuration error fails the whole refund.
					logger.info("dispenseAmountForLocalCurrency : failure flow : configuration error :");
					cashTranxModel.setNonDispensedRefundAmount(cashTranxModel.getRefunded());
					cashTranxModel.setRefunded(BigDecimal.ZERO.toString());
					dispenseCashFailedResponse(refundCashMachineModel, cashTranxModel);
					
				} else if (lcIbsProcessCashObj.getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.AUTHENTICATION_ERROR.getResponseCode())) {
					
					// An authentication error fails the whole refund.
					logger.info("dispenseAmountForLocalCurrency : failure flow : aunthentication error :");
					cashTranxModel.setNonDispensedRefundAmount(cashTranxModel.getRefunded());
					cashTranxModel.setRefunded(BigDecimal.ZERO.toString());
					dispenseCashFailedResponse(refundCashMachineModel, cashTranxModel);
					
				} else if (lcIbsProcessCashObj.getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.REQUEST_ERROR.getResponseCode())) {
					
					// REQUEST_ERROR is handled the same way; its log text calls it cassette low.
					logger.info("dispenseAmountForLocalCurrency : failure flow : cassette low :");
					cashTranxModel.setNonDispensedRefundAmount(cashTranxModel.getRefunded());
					cashTranxModel.setRefunded(BigDecimal.ZERO.toString());
					dispenseCashFailedResponse(refundCashMachineModel, cashTranxModel);
					
				} else {
					// Any other code is a total dispense failure.
					logger.info("dispenseAmountForLocalCurrency : failure flow : unknown error :");
					cashTranxModel.setNonDispensedRefundAmount(cashTranxModel.getRefunded());
					cashTranxModel.setRefunded(BigDecimal.ZERO.toString());
					dispenseCashFailedResponse(refundCashMachineModel, cashTranxModel);
				}
			} else {
				// A reply with a blank code or message is handled like a total dispense failure.
				logger.info("dispenseAmountForLocalCurrency : failure flow : unknown :");
				cashTranxModel.setNonDispensedRefundAmount(cashTranxModel.getRefunded());
				cashTranxModel.setRefunded(BigDecimal.ZERO.toString());
				dispenseCashFailedResponse(refundCashMachineModel, cashTranxModel);
			}
		} else {
			// No reply at all: the whole refund is recorded as not dispensed.
			logger.info("dispenseAmountForLocalCurrency : failure flow : unknown :");
			cashTranxModel.setNonDispensedRefundAmount(cashTranxModel.getRefunded());
			cashTranxModel.setRefunded(BigDecimal.ZERO.toString());
			dispenseCashFailedResponse(refundCashMachineModel, cashTranxModel);
		}

		// The reply is stored even when null, so callers must check the LC_PROCESS_OUT value as
		// well as the key.
		dispenserResponseObj = new HashMap<String,Object>();
		dispenserResponseObj.put("LC_PROCESS_OUT", lcIbsProcessCashObj);
		dispenserResponseObj.put("LC_DISPENSER_RESP", lstLcMachineResponse);

		return dispenserResponseObj;
	}

	/**
	 * Cash-in for a foreign-currency sale. With an OK reply the local cash is recorded first. An
	 * exact amount triggers the foreign-currency dispense; a surplus first returns local change
	 * and dispenses foreign currency only if the change produced notes; a shortfall is recorded as
	 * a lesser amount. Other codes get LESS_AMOUNT_ACCEPTED, error and time-out handling like
	 * acceptCashRemit, but the error and time-out branches are tested in the opposite order and
	 * dispenser errors have their own mapping.
	 */
	public KioskReciept acceptCashFCsale(KioskApplicationDetailsDto kioskApplicationDetailsDto, KioskCashMachineModel cashMachineModel,
			CashTrnxModel cashTrnxModel) {
		
		Boolean validationStatus = Boolean.FALSE;
		KioskIbsProcessCashInDTO kioskIbsProcessCashInDTO = null;
		// The cash-in request uses cashMachineModel's amount, the local-currency price of the
		// sale.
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
					// Every OK outcome, success or failure, is tagged with the FC sale action.
					cashTrnxModel.setAction(CashFlowConstant.kioskActionType.acceptCashFcSale.name());
					//Condition for equal
					if(StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted())
							&& StringUtils.isNotBlank(cashMachineModel.getAmount()) 
							&& (new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted()).compareTo(new BigDecimal(cashMachineModel.getAmount()))==0)) {
						logger.info("acceptCashFCsale equal amt : KioskIbsProcessCashInDTO :");
						// Money is marked accepted before the note checks; a failed check later
						// overwrites it through acceptCashFailedResponse.
						cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.ACCEPT_MONEY.name());
						
						//TODO loop for denomination traverse
						List<KIOSKDenomination> lstDenomination = fetchDenominationDetails(kioskIbsProcessCashInDTO.getLstKioskDenomination());
						// The counted notes must match both the accepted and the requested amount
						// before any foreign currency is given out.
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
									// dispenseAmountForFcSaleCurrency reads the entries stored on
									// cashTrnxModel's application DTO by fetchApplicationDetails.
									// Any failed entry sets status false, which skips the logging
									// below.
									Map<String, Object> mapFcMachineResponse = dispenseAmountForFcSaleCurrency(kioskApplicationDetailsDto, cashMachineModel, cashTrnxModel);
									// On an exact payment no local change is due, so only the
									// foreign dispense runs.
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
						// Greater case: the notes must confirm both the accepted figure and the
						// surplus before change is given.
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
									// The change dispense keeps status true even when it fails, so
									// the foreign dispense is gated on the returned list instead.
									// That list holds an entry only when the change came out in
									// full.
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
						// Shortfall: nothing is dispensed and the partial deposit stays recorded
						// as a lesser amount.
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
									// No foreign currency is given for a short payment; the sale
									// waits for the rest, for example through resumeCashFCsale.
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
						// Blank amounts fall to the failure mapping below.
						logger.info("acceptCashRemit : failure flow : Empty values :");
						validationStatus = Boolean.TRUE;
					}
					
					// Same failure priority as the remittance flow; the accept-failure helper runs
					// before the specific machine status is written.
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
					// LESS_AMOUNT_ACCEPTED reply. The checks mirror the remittance branch, and the
					// action is set only once the checks pass or when no notes were counted.
					logger.info("--acceptCashFCsale lesser amount--");
					
					// Only a short deposit is consistent with this code.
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
								// The cash-in is recorded with the FC sale action only after the
								// notes confirm the shortfall.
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
						// An empty note list with a lesser-amount reply is accepted as a lesser
						// collection, not treated as a failure.
						logger.info("acceptCashFCsale : failure flow : Empty Denomination :");
						validationStatus = Boolean.FALSE;
						acceptCashInResponse(kioskIbsProcessCashInDTO,cashMachineModel,cashTrnxModel);
						cashTrnxModel.setAction(CashFlowConstant.kioskActionType.acceptCashFcSale.name());
						cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.MONEY_COLLECTED_LESSER_AMOUNT.name());
					}

				}else {
					// An equal or greater accepted amount contradicts the code and goes to the
					// failure mapping.
					logger.info("acceptCashFCsale : failure flow : Empty values :");
					validationStatus = Boolean.TRUE;
				}
					
					// Failure mapping for the lesser-amount branch, with the usual flag priority.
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
					
					
					// Reached when the code is not a time-out or jam code and no header flag is
					// true. The nested checks map dispenser error codes to
					// MCHN_DISPENSER_IS_JAMMED, cash-box-full codes to MCHN_BAG_IS_DISABLED, and
					// configuration, authentication or any other code to ESCROW_IS_OFFLINE, each
					// after an accept failure.
					if(!kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.NOTE_JAMMED.getResponseCode())
							&& !kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.NOTE_JAMMED_D.getResponseCode())
							&& ((!ArgUtil.isNotEmpty(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed())||!kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())))
							) {

						// Both cash-box-full code variants and the cash-box flag are checked
						// before the dispenser codes.
						if(!kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CASH_BOX_FULL.getResponseCode()) 
								&& !kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CASH_BOX_FULL_D.getResponseCode())
								&& (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull() == null 
										|| !kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name()))
								) {

							// Dispenser error codes are tested before configuration and
							// authentication errors.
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
								// A dispenser error during an FC sale cash-in records
								// MCHN_DISPENSER_IS_JAMMED; the remittance flow has no such
								// mapping.
								logger.info("acceptCashFCsale : failure flow : dispenser error :");
								acceptCashFailedResponse(cashMachineModel, cashTrnxModel);
								cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_DISPENSER_IS_JAMMED.name());
							}

						}
						else {
							// Cash-box-full codes map to MCHN_BAG_IS_DISABLED after an accept
							// failure.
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
					
					// Final branch: a time-out or jam code, or a true header flag. A partial
					// deposit whose notes agree is kept as a lesser amount with the machine status
					// from the first true flag. With no counted notes the cash-in is recorded with
					// the flag's status, or with NO_CASH_ENTERED when no flag is true.
					logger.info("--Time out for Cashin Request--");
					//TODO Check for PARTIAL note deposited
					if(StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted())
							&& StringUtils.isNotBlank(cashMachineModel.getAmount()) 
							&& (new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted()).compareTo(new BigDecimal(cashMachineModel.getAmount()))<0)) {
						logger.info("acceptCashFCsale lesser amt : KioskIbsProcessCashInDTO : "+JsonUtil.toJson(kioskIbsProcessCashInDTO));
						// Notes are counted again to confirm how much was actually kept before the
						// time-out.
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
										// The partial deposit is recorded under the FC sale action
										// before the flag mapping.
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
							// From here the note list is empty. The header flags are tested in
							// priority order and validationStatus stays false.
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
							// Nothing counted and no flag true: the cash-in is recorded with
							// NO_CASH_ENTERED.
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
					
					// Failure mapping for blank amounts, an accepted amount not below the request,
					// or note totals that disagree.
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
				// The header is present but its code or message is blank.
				logger.info("acceptCashFCsale : failure flow : unknown :");
				acceptCashFailedResponse(cashMachineModel, cashTrnxModel);
			}
		}
		else {
			// No reply, or no header.
			logger.info("acceptCashFCsale : failure flow : unknown :");
			acceptCashFailedResponse(cashMachineModel, cashTrnxModel);
		}
		// The receipt wraps the same cashTrnxModel instance that was changed above.
		return new KioskReciept(cashTrnxModel, null, CashFlowConstant.kioskPaymentType.CASH.name());
	}

	/**
	 * Records a successful status check: timestamp, the bag session id as bag reference, no cash
	 * entered yet, payment in process, escrow working, no refunds yet, and status true. Nothing
	 * changes if any argument is null.
	 */
	public void machineStatusResponse(KioskIbsStatusDTO kioskIbsStatusDTO,KioskCashMachineModel cashMachineModel,
			CashTrnxModel cashTrnxModel) {
		if(kioskIbsStatusDTO != null && cashMachineModel != null && cashTrnxModel != null){
			// Dates are formatted with CashFlowConstant.dateAndTimeFormate; every response helper
			// below stamps the created date the same way.
			cashTrnxModel.setCreatedDate(CashFlowConstant.dateAndTimeFormate.format(new Date()));
			cashTrnxModel.setBagRef(kioskIbsStatusDTO.getBagSessionID());
			cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.NO_CASH_ENTERED.name());
			cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.CASH_PAYMENT_PROCESS.name());
			cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_WORKING.name());
			cashTrnxModel.setRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setForeignRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			// Status true marks the transaction as able to continue to cash-in.
			cashTrnxModel.setStatus(Boolean.TRUE);
		}
		
	}

	/**
	 * Failure counterpart of machineStatusResponse: payment not captured, machine connection
	 * failed, no refunds, status false. No bag reference is set.
	 */
	public void machineStatusFailedResponse(KioskCashMachineModel cashMachineModel,
			CashTrnxModel cashTrnxModel) {
		if(cashMachineModel != null && cashTrnxModel != null){
			cashTrnxModel.setCreatedDate(CashFlowConstant.dateAndTimeFormate.format(new Date()));
			cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.NO_CASH_ENTERED.name());
			cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name());
			cashTrnxModel.setMachineStatus(ResponseCodeESCROW.CONNECTION_FAIL_MACHINE.name());
			cashTrnxModel.setRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setForeignRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setStatus(Boolean.FALSE);
		}
		
	}
	
	/**
	 * Accept failure: money FAIL_ACCEPT_MONEY, payment not captured, CONNECTION_FAIL_MACHINE, both
	 * refunds not done, status false. Callers often overwrite the machine status right afterwards
	 * with a specific reason. Amounts already on the model are left untouched.
	 */
	public void acceptCashFailedResponse(KioskCashMachineModel cashMachineModel, CashTrnxModel cashTrnxModel) {
		if(cashMachineModel != null && cashTrnxModel != null){
			cashTrnxModel.setCreatedDate(CashFlowConstant.dateAndTimeFormate.format(new Date()));
			cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.FAIL_ACCEPT_MONEY.name());
			cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name());
			cashTrnxModel.setMachineStatus(ResponseCodeESCROW.CONNECTION_FAIL_MACHINE.name());
			cashTrnxModel.setRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setForeignRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setStatus(Boolean.FALSE);
		}		
	}

	/**
	 * Change-dispense failure after money was accepted: payment still in process, local refund
	 * REFUND_FAIL, money ACCEPT_MONEY, escrow working, and status true. Because of this, callers
	 * that test isStatus() after a change dispense continue. Amounts are set by the caller
	 * beforehand.
	 */
	public void dispenseCashFailedResponse(KioskCashMachineModel cashMachineModel, CashTrnxModel cashTrnxModel) {
		if(cashMachineModel != null && cashTrnxModel != null){
			cashTrnxModel.setCreatedDate(CashFlowConstant.dateAndTimeFormate.format(new Date()));
			cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.CASH_PAYMENT_PROCESS.name());
			cashTrnxModel.setRefundStatus(ResponseCodeESCROW.REFUND_FAIL.name());
			cashTrnxModel.setForeignRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.ACCEPT_MONEY.name());
			cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_WORKING.name());
			// This is the only failure helper that leaves status true.
			cashTrnxModel.setStatus(Boolean.TRUE);
		}
		
	}

	/**
	 * Foreign dispense failure: foreign refund REFUND_FAIL, money FAIL_ACCEPT_MONEY, payment not
	 * captured, connection failure, status false. The local refund status is not changed.
	 */
	public void dispenseFcCashFailedResponse(KioskCashMachineModel cashMachineModel, CashTrnxModel cashTrnxModel) {
		if(cashMachineModel != null && cashTrnxModel != null){
			cashTrnxModel.setCreatedDate(CashFlowConstant.dateAndTimeFormate.format(new Date()));
			cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.FAIL_ACCEPT_MONEY.name());
			cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name());
			cashTrnxModel.setMachineStatus(ResponseCodeESCROW.CONNECTION_FAIL_MACHINE.name());
			cashTrnxModel.setForeignRefundStatus(ResponseCodeESCROW.REFUND_FAIL.name());
			// Status false is what the FC sale callers test after dispenseAmountForFcSaleCurrency
			// to skip the rest of their logging.
			cashTrnxModel.setStatus(Boolean.FALSE);
		}
		
	}

	/**
	 * Records a cash-in reply: bag reference, collected and deposited both set to the accepted
	 * amount, and refunded or pending derived from the gap to the requested amount. Example:
	 * requested 120 and accepted 150 give refunded "30" and pending "0"; accepted 100 gives
	 * refunded "0" and pending "20"; equal gives both "0". Statuses become accepted, in process
	 * and working with status true, and an LC IN section listing the counted notes is appended.
	 */
	public void acceptCashInResponse(KioskIbsProcessCashInDTO kioskIbsProcessCashInDTO,KioskCashMachineModel cashMachineModel,CashTrnxModel cashTrnxModel) {
		if(kioskIbsProcessCashInDTO != null && cashMachineModel != null && cashTrnxModel != null){
			cashTrnxModel.setCreatedDate(CashFlowConstant.dateAndTimeFormate.format(new Date()));
			cashTrnxModel.setBagRef(kioskIbsProcessCashInDTO.getBagSessionID());
			cashTrnxModel.setCollected(kioskIbsProcessCashInDTO.getAmountAccepted());
			cashTrnxModel.setDeposited(kioskIbsProcessCashInDTO.getAmountAccepted());
			// Both derived amounts are reset to "0" first, so a value from an earlier call never
			// survives; blank amounts leave them at zero.
			cashTrnxModel.setRefunded(BigDecimal.ZERO.toString());
			cashTrnxModel.setPendingAmount(BigDecimal.ZERO.toString());
			BigDecimal refundAmount = BigDecimal.ZERO;
			BigDecimal pendingAmount = BigDecimal.ZERO;
			// The refund and pending figures need both the accepted and the requested amount;
			// isEmptyString lets a blank-but-not-empty string through to parsing.
			if(!isEmptyString(kioskIbsProcessCashInDTO.getAmountAccepted()) && !isEmptyString(cashMachineModel.getAmount())){
				if(new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted()).compareTo(new BigDecimal(cashMachineModel.getAmount())) > 0){
					refundAmount = new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted()).subtract(new BigDecimal(cashMachineModel.getAmount()));
					cashTrnxModel.setRefunded(refundAmount.toString());	
				}
				else if(new BigDecimal(cashMachineModel.getAmount()).compareTo(new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted())) > 0){
					pendingAmount = new BigDecimal(cashMachineModel.getAmount()).subtract(new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted()));
					cashTrnxModel.setPendingAmount(pendingAmount.toString());
				}
			}			
			cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.ACCEPT_MONEY.name());
			cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.CASH_PAYMENT_PROCESS.name());
			cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_WORKING.name());
			cashTrnxModel.setRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setForeignRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setStatus(Boolean.TRUE);
			
			// The counted notes, with zero counts dropped, replace the model's total denomination
			// list, which resumeCashInResponse later merges with.
			if(kioskIbsProcessCashInDTO.getLstKioskDenomination()!=null && kioskIbsProcessCashInDTO.getLstKioskDenomination().size()!=0){
				String moneydesc = null;
				List<KIOSKDenomination> lstDenomination = fetchDenominationDetails(kioskIbsProcessCashInDTO.getLstKioskDenomination());
				// This list is the one later read back from the collected receipt as the earlier
				// session's notes.
				cashTrnxModel.setLstTotalKIOSKDenomination(lstDenomination);
				for(KIOSKDenomination kioskDenomination : lstDenomination){
					
					if(moneydesc!= null){
						// Sections look like "LC IN : 20 * 3 And 10 * 2": denomination, then note
						// count, joined by And.
						moneydesc = moneydesc +" And "+String.valueOf(kioskDenomination.getDenomination())+" * "+String.valueOf(kioskDenomination.getNumberOfNotes());
					}
					else{
						moneydesc = "LC IN : "+String.valueOf(kioskDenomination.getDenomination())+" * "+String.valueOf(kioskDenomination.getNumberOfNotes());
					}
				}
				// The LC IN section is appended after any existing text, for example after an RS
				// IN cassette section.
				if(cashTrnxModel.getMoneyDesc()!= null){
					cashTrnxModel.setMoneyDesc(cashTrnxModel.getMoneyDesc()+" "+moneydesc);
				}
				else{
					cashTrnxModel.setMoneyDesc(moneydesc);
				}
				
				
			}
			
			
		}
		
	}


	/**
	 * Records a local dispense reply: escrow working, refund REFUND_DONE, the dispensed notes as
	 * the refund denomination list, and an LC OUT section appended. It does not check totals; the
	 * caller does that afterwards.
	 */
	public void acceptCashOutResponse(KioskIbsProcessCashOutDTO kioskIbsProcessCashOutDTO,
			KioskCashMachineModel cashMachineModel, CashTrnxModel cashTrnxModel) {
		if(kioskIbsProcessCashOutDTO != null && cashMachineModel != null && cashTrnxModel != null){			
			cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_WORKING.name());
			// REFUND_DONE is written before validation; the caller replaces it on a mismatch.
			cashTrnxModel.setRefundStatus(ResponseCodeESCROW.REFUND_DONE.name());
			if(kioskIbsProcessCashOutDTO.getLstKioskDenomination()!=null && kioskIbsProcessCashOutDTO.getLstKioskDenomination().size()!=0){
				String moneydesc = null;
				List<KIOSKDenomination> lstDenomination = fetchDispenserDenominationDetails(kioskIbsProcessCashOutDTO.getLstKioskDenomination());
				// Dispensed counts are used, so entries the machine did not pay out are left out.
				cashTrnxModel.setLstTotalRefundKIOSKDenomination(lstDenomination);
				for(KIOSKDenomination kioskDenomination : lstDenomination){
					
					if(moneydesc!= null){
						moneydesc = moneydesc +" And "+String.valueOf(kioskDenomination.getDenomination())+" * "+String.valueOf(kioskDenomination.getNumberOfNotes());
					}
					else{
						moneydesc = "LC OUT : "+String.valueOf(kioskDenomination.getDenomination())+" * "+String.valueOf(kioskDenomination.getNumberOfNotes());
					}
				}
				
				if(cashTrnxModel.getMoneyDesc()!= null){
					cashTrnxModel.setMoneyDesc(cashTrnxModel.getMoneyDesc()+" "+moneydesc);
				}
				else{
					cashTrnxModel.setMoneyDesc(moneydesc);
				}
			}
		}		
	}

	/**
	 * Foreign dispense counterpart: money accepted, foreign refund REFUND_DONE, and an FC OUT
	 * section. It is called once per foreign entry, so each call replaces the FC denomination list
	 * with that entry's notes while the description keeps growing.
	 */
	public void acceptCashFcOutResponse(KioskIbsProcessCashOutDTO kioskIbsProcessCashOutDTO,
			KioskCashMachineModel cashMachineModel, CashTrnxModel cashTrnxModel) {
		if(kioskIbsProcessCashOutDTO != null && cashMachineModel != null && cashTrnxModel != null){			
			cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.ACCEPT_MONEY.name());
			cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_WORKING.name());
			cashTrnxModel.setForeignRefundStatus(ResponseCodeESCROW.REFUND_DONE.name());
			if(kioskIbsProcessCashOutDTO.getLstKioskDenomination()!=null && kioskIbsProcessCashOutDTO.getLstKioskDenomination().size()!=0){
				String moneydesc = null;
				List<KIOSKDenomination> lstDenomination = fetchDispenserDenominationDetails(kioskIbsProcessCashOutDTO.getLstKioskDenomination());
				// Only the last foreign entry's notes remain in this list after a multi-entry
				// sale.
				cashTrnxModel.setLstTotalFcSaleKIOSKDenomination(lstDenomination);
				for(KIOSKDenomination kioskDenomination : lstDenomination){
					
					if(moneydesc!= null){
						moneydesc = moneydesc +" And "+String.valueOf(kioskDenomination.getDenomination())+" * "+String.valueOf(kioskDenomination.getNumberOfNotes());
					}
					else{
						moneydesc = "FC OUT : "+String.valueOf(kioskDenomination.getDenomination())+" * "+String.valueOf(kioskDenomination.getNumberOfNotes());
					}
				}
				if(cashTrnxModel.getMoneyDesc()!= null){
					cashTrnxModel.setMoneyDesc(cashTrnxModel.getMoneyDesc()+" "+moneydesc);
				}
				else{
					cashTrnxModel.setMoneyDesc(moneydesc);
				}
			}
		}		
	}

	/**
	 * Records a cancel dispense reply: money MONEY_REJECTED_LESSER_AMOUNT, payment in process,
	 * refunds not done, status true, the dispensed notes as the refund list and an LC OUT section.
	 * cancelCashTrnx then sets refund done or failure after checking totals.
	 */
	public void cancelCashInResponse(KioskIbsProcessCashOutDTO kioskIbsProcessCashOutDTO,
			KioskCashMachineModel cashMachineModel, CashTrnxModel cashTrnxModel) {
		if(kioskIbsProcessCashOutDTO != null && cashMachineModel != null && cashTrnxModel != null){			
			cashTrnxModel.setCreatedDate(CashFlowConstant.dateAndTimeFormate.format(new Date()));
			// Money rejected marks that the inserted cash is being handed back.
			cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.MONEY_REJECTED_LESSER_AMOUNT.name());
			cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.CASH_PAYMENT_PROCESS.name());
			cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_WORKING.name());
			cashTrnxModel.setRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setForeignRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setStatus(Boolean.TRUE);
			if(kioskIbsProcessCashOutDTO.getLstKioskDenomination()!=null && kioskIbsProcessCashOutDTO.getLstKioskDenomination().size()!=0){
				String moneydesc = null;
				List<KIOSKDenomination> lstDenomination = fetchDispenserDenominationDetails(kioskIbsProcessCashOutDTO.getLstKioskDenomination());
				cashTrnxModel.setLstTotalRefundKIOSKDenomination(lstDenomination);
				for(KIOSKDenomination kioskDenomination : lstDenomination){
					
					if(moneydesc!= null){
						moneydesc = moneydesc +" And "+String.valueOf(kioskDenomination.getDenomination())+" * "+String.valueOf(kioskDenomination.getNumberOfNotes());
					}
					else{
						moneydesc = "LC OUT : "+String.valueOf(kioskDenomination.getDenomination())+" * "+String.valueOf(kioskDenomination.getNumberOfNotes());
					}
				}
				if(cashTrnxModel.getMoneyDesc()!= null){
					cashTrnxModel.setMoneyDesc(cashTrnxModel.getMoneyDesc()+" "+moneydesc);
				}
				else{
					cashTrnxModel.setMoneyDesc(moneydesc);
				}
			}
		}		
	}

	/**
	 * Records a stop reply. Unlike acceptCashInResponse, collected and deposited are the sum of
	 * the counted notes, not the header amount, and the money description is replaced by the LC IN
	 * section instead of appended. Machine status becomes LESSER_NOTES. Example: notes 20 x 2 and
	 * 10 x 1 give collected "50" and "LC IN : 20 * 2 And 10 * 1".
	 */
	public void stopCashInResponse(KioskIbsProcessCashInDTO kioskIbsProcessCashInDTO,KioskCashMachineModel cashMachineModel,CashTrnxModel cashTrnxModel) {
		if(kioskIbsProcessCashInDTO != null && cashMachineModel != null && cashTrnxModel != null){
			cashTrnxModel.setCreatedDate(CashFlowConstant.dateAndTimeFormate.format(new Date()));			
			cashTrnxModel.setBagRef(kioskIbsProcessCashInDTO.getBagSessionID());
			cashTrnxModel.setRefunded(BigDecimal.ZERO.toString());
			cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.ACCEPT_MONEY.name());
			cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.CASH_PAYMENT_PROCESS.name());
			// LESSER_NOTES records that cash-in stopped with notes inside.
			cashTrnxModel.setMachineStatus(ResponseCodeESCROW.LESSER_NOTES.name());
			cashTrnxModel.setRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setForeignRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setStatus(Boolean.TRUE);
			// With no counted notes, collected, deposited and the description keep their earlier
			// values.
			if(kioskIbsProcessCashInDTO.getLstKioskDenomination()!=null && kioskIbsProcessCashInDTO.getLstKioskDenomination().size()!=0){
				String moneydesc = null;
				List<KIOSKDenomination> lstDenomination = fetchDenominationDetails(kioskIbsProcessCashInDTO.getLstKioskDenomination());
				cashTrnxModel.setLstTotalKIOSKDenomination(lstDenomination);
				BigDecimal collectedAmount = BigDecimal.ZERO;
				for(KIOSKDenomination kioskDenomination : lstDenomination){
					collectedAmount = collectedAmount.add(kioskDenomination.getTotalAmount());
					if(moneydesc!= null){
						moneydesc = moneydesc +" And "+String.valueOf(kioskDenomination.getDenomination())+" * "+String.valueOf(kioskDenomination.getNumberOfNotes());
					}
					else{
						moneydesc = "LC IN : "+String.valueOf(kioskDenomination.getDenomination())+" * "+String.valueOf(kioskDenomination.getNumberOfNotes());
					}
				}
				
				// The counted total is written to both collected and deposited, so the stop
				// summary can differ from the header's accepted figure.
				cashTrnxModel.setCollected(collectedAmount.toString());
				cashTrnxModel.setDeposited(collectedAmount.toString());
				
				// Any RS IN cassette section from before is dropped by this replacement.
				cashTrnxModel.setMoneyDesc(moneydesc);								
			}
		}				
	}

	/**
	 * Records a resumed cash-in by adding it to the earlier collection from kioskRecieptCollected.
	 * Collected and deposited become previous plus newly accepted, refund or pending is judged
	 * against the original amount, the notes of both sessions are merged by denomination, and the
	 * description is rebuilt as the kept RS IN section followed by one LC IN section. Example:
	 * original 100, previously collected 40, resume accepts 80: collected "120", refunded "20".
	 */
	public void resumeCashInResponse(KioskReciept kioskRecieptCollected, KioskIbsProcessCashInDTO kioskIbsProcessCashInDTO, KioskCashMachineModel cashMachineModel, CashTrnxModel cashTrnxModel) {

		BigDecimal actualAmount = BigDecimal.ZERO;
		BigDecimal prevCollectedAmount = BigDecimal.ZERO;
		BigDecimal prevDepositedAmount = BigDecimal.ZERO;
		BigDecimal pendingAmount = BigDecimal.ZERO;
		BigDecimal refundAmount = BigDecimal.ZERO;

		String moneydesc = null;
		List<KIOSKDenomination> prevLstCashDenomination = null;
		List<KIOSKDenomination> lstNewDenomination = new ArrayList<>();

		// Nothing is written unless the reply, the machine model and the transaction model are all
		// present.
		if (kioskIbsProcessCashInDTO != null && cashMachineModel != null && cashTrnxModel != null) {

			cashTrnxModel.setCreatedDate(CashFlowConstant.dateAndTimeFormate.format(new Date()));
			cashTrnxModel.setBagRef(kioskIbsProcessCashInDTO.getBagSessionID());

			// take over the amounts and notes of the earlier collection
			if (kioskRecieptCollected != null) {
				CashTrnxModel cashModel = kioskRecieptCollected.getCashmodel();
				// The earlier amount, collected and deposited strings must be decimals. Without an
				// earlier receipt all three stay zero, and no refund or pending is computed, since
				// isPositiveBigDecimal rejects a zero original amount.
				actualAmount = new BigDecimal(cashModel.getAmount());
				prevCollectedAmount = new BigDecimal(cashModel.getCollected());
				prevDepositedAmount = new BigDecimal(cashModel.getDeposited());
				// The earlier note list is read from the collected receipt's model, as last set by
				// acceptCashInResponse or a previous resume.
				prevLstCashDenomination = cashModel.getLstTotalKIOSKDenomination();
			}

			// A blank or empty accepted amount counts as zero, so the totals simply carry over the
			// earlier session.
			BigDecimal amountAccepted = isEmptyString(kioskIbsProcessCashInDTO.getAmountAccepted()) ? BigDecimal.ZERO
					: new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted());
			cashTrnxModel.setCollected(prevCollectedAmount.add(amountAccepted).toString());
			cashTrnxModel.setDeposited(prevDepositedAmount.add(amountAccepted).toString());


			// Both derived amounts restart at "0" so only the figures computed below are kept.
			cashTrnxModel.setRefunded(BigDecimal.ZERO.toString());
			cashTrnxModel.setPendingAmount(BigDecimal.ZERO.toString());
			refundAmount = BigDecimal.ZERO;
			pendingAmount = BigDecimal.ZERO;

			// checking Actual Amount and prev collected price
			if (!isEmptyString(cashTrnxModel.getCollected()) && isPositiveBigDecimal(actualAmount)) {
				// Compared with the original amount, not with the remaining amount sent to the
				// machine. Example: original 100, cumulative 120: refunded "20"; cumulative 70:
				// pending "30".
				if (new BigDecimal(cashTrnxModel.getCollected()).compareTo(actualAmount) > 0) {
					refundAmount = new BigDecimal(cashTrnxModel.getCollected()).subtract(actualAmount);
					cashTrnxModel.setRefunded(refundAmount.toString());
				} else if (actualAmount.compareTo(new BigDecimal(cashTrnxModel.getCollected())) > 0) {
					pendingAmount = actualAmount.subtract(new BigDecimal(cashTrnxModel.getCollected()));
					cashTrnxModel.setPendingAmount(pendingAmount.toString());
				}
			}

			// Statuses are the same as for a fresh cash-in.
			cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.ACCEPT_MONEY.name());
			cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.CASH_PAYMENT_PROCESS.name());
			cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_WORKING.name());
			cashTrnxModel.setRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setForeignRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setStatus(Boolean.TRUE);

			// The new session's notes, with zero counts dropped.
			List<KIOSKDenomination> lstDenomination = fetchDenominationDetails(kioskIbsProcessCashInDTO.getLstKioskDenomination());

			// Three cases: both sessions have notes (merge by denomination), only the earlier one
			// (reuse it), or only the new one (use it). With neither, the list is empty and the LC
			// IN section is not built.
			if (prevLstCashDenomination != null && prevLstCashDenomination.size() != 0 && lstDenomination != null && lstDenomination.size() != 0) {
				logger.info("resumeCashInResponse : prevLstCashDenomination 1 : " + JsonUtil.toJson(prevLstCashDenomination));
				logger.info("resumeCashInResponse : lstDenomination 1 : " + JsonUtil.toJson(lstDenomination));

				// The map is keyed on the denomination value. BigDecimal equality compares scale
				// too, so 20 and 20.00 would stay separate keys. The result follows HashMap
				// iteration order, not input order.
				Map<BigDecimal, KIOSKDenomination> mapLstCashDenom = new HashMap<>();

				//check what denominations has been entered previously and now
				for (KIOSKDenomination kioskDenomination : prevLstCashDenomination) {
					// The first pass folds duplicates within the earlier list; the stored entry
					// object is updated in place with the combined count and total.
					if (mapLstCashDenom.containsKey(kioskDenomination.getDenomination())) {
						BigDecimal noofNotes = mapLstCashDenom.get(kioskDenomination.getDenomination()).getNumberOfNotes().add(kioskDenomination.getNumberOfNotes());

						// Total is recomputed as notes times denomination, so it always matches
						// the merged count.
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

				// The second pass adds each new entry onto any earlier count. Example: earlier
				// {20: 2} and new {20: 1, 10: 3} yield 20 x 3 = 60 and 10 x 3 = 30. The new entry
				// objects are changed and become the stored values.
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

				// The merged values become the new total list in map order.
				for (Map.Entry<BigDecimal, KIOSKDenomination> denominationEntry : mapLstCashDenom.entrySet()) {
					lstNewDenomination.add(denominationEntry.getValue());
				}
			} else if (prevLstCashDenomination != null && prevLstCashDenomination.size() != 0 && (lstDenomination == null || lstDenomination.size() == 0)) {
				// Only the earlier notes exist, so the list is copied as is.
				logger.info("resumeCashInResponse : prevLstCashDenomination 2 : " + JsonUtil.toJson(prevLstCashDenomination));
				lstNewDenomination.addAll(prevLstCashDenomination);
			} else if (lstDenomination != null && lstDenomination.size() != 0 && (prevLstCashDenomination == null || prevLstCashDenomination.size() == 0)) {
				lstNewDenomination.addAll(lstDenomination);
				logger.info("resumeCashInResponse : lstDenomination 2 : " + JsonUtil.toJson(lstDenomination));
			}

			// The merged list replaces the model's total, so the next resume merges against the
			// combined notes.
			cashTrnxModel.setLstTotalKIOSKDenomination(lstNewDenomination);
			if (lstNewDenomination != null && lstNewDenomination.size() != 0) {
				logger.info(" total notes : lstNewDenomination : " + JsonUtil.toJson(lstNewDenomination));
			}
			// The LC IN section lists every note collected so far, not only this session's.
			for (KIOSKDenomination kioskDenomination : lstNewDenomination) {
				if (moneydesc != null) {
					moneydesc = moneydesc + " And " + String.valueOf(kioskDenomination.getDenomination()) + " * " + String.valueOf(kioskDenomination.getNumberOfNotes());
				} else {
					moneydesc = "LC IN : " + String.valueOf(kioskDenomination.getDenomination()) + " * " + String.valueOf(kioskDenomination.getNumberOfNotes());
				}
			}
			// keep the earlier "RS IN" section in front of the new description
			if (cashTrnxModel.getMoneyDesc() != null) {
				// Only the RS IN section of the old description is carried over. Earlier LC IN, LC
				// OUT or FC OUT text is dropped, and the new LC IN lists all notes so far.
				String cassetteData = null;
				Map<String, String> mapMoneyDesc = extractSectionsAsMap(cashTrnxModel.getMoneyDesc());
				if (mapMoneyDesc != null && !mapMoneyDesc.isEmpty()) {
					for (Map.Entry<String, String> previousDesc : mapMoneyDesc.entrySet()) {
						// The parsed keys carry no colon (for example "RS IN"), so contains
						// matches that key.
						if (previousDesc.getKey().contains("RS IN")) {
							cassetteData = "RS IN : " + previousDesc.getValue();
						}
					}
				}
				// When there is no cassette section, the description is just the new LC IN text.
				if(ArgUtil.isNotEmpty(cassetteData)){
					moneydesc = cassetteData + " " + moneydesc;

				}
			}
			// The description is replaced, not appended, unlike acceptCashInResponse.
			cashTrnxModel.setMoneyDesc(moneydesc);

		}
	}

	/**
	 * Splits a money description into its labelled sections, keyed by label without the colon, in
	 * the order of the marker list (RS IN, LC IN, LC OUT, FC OUT) rather than the order in the
	 * text. Example: "RS IN : 20 * 5 LC IN : 10 * 2 null" gives {"RS IN": "20 * 5", "LC IN": "10 *
	 * 2"}. Callers pass a non-null description.
	 */
	public Map<String, String> extractSectionsAsMap(String input) {
		Map<String, String> sectionMap = new LinkedHashMap<>();

		// Centralized section labels
		String[] sectionMarkers = {
				"RS IN :",
				"LC IN :",
				"LC OUT :",
				"FC OUT :"
		};

		// Each label is looked up once; a label missing from the text adds no key.
		for (int i = 0; i < sectionMarkers.length; i++) {
			String currentMarker = sectionMarkers[i];
			// Only the first occurrence of each label is found; later text under a repeated label
			// stays inside whichever section comes before it.
			int start = input.indexOf(currentMarker);
			if (start != -1) {
				int end = input.length();

				// Check the remaining section labels for the closest match after current start
				for (int j = i + 1; j < sectionMarkers.length; j++) {
					// A section ends at the nearest label that comes later in the marker list;
					// labels earlier in the list are not treated as ends. So for "LC IN : 10 * 2
					// RS IN : 20 * 5" the LC IN section runs to the end and includes the RS IN
					// text.
					int nextMarkerIndex = input.indexOf(sectionMarkers[j], start + currentMarker.length());
					if (nextMarkerIndex != -1 && nextMarkerIndex < end) {
						end = nextMarkerIndex;
					}
				}

				// The word null, as a whole word in any case, is blanked because descriptions
				// built by concatenation can contain it; whitespace is then collapsed and trimmed.
				String sectionContent = input.substring(start + currentMarker.length(), end)
						.replaceAll("(?i)\\bnull\\b", " ") // Replace "null" with space
						.replaceAll("\\s+", " ")           // Collapse multiple spaces
						.trim();

				// Strip ":" from key
				sectionMap.put(currentMarker.replace(":", "").trim(), sectionContent);
			}
		}

		// LinkedHashMap keeps the marker order for updatedDipsenserMoneyDesc, which re-emits the
		// sections in that order.
		return sectionMap;
	}

	/**
	 * Records a successful pause: money accepted, payment in process, machine LESSER_NOTES,
	 * refunds not done, status true. Amounts and the description are left as they are, and the
	 * reply is not read beyond the null check.
	 */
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

	/**
	 * Cancel failure: money FAIL_REJECT, payment not captured, connection failure, local refund
	 * REFUND_FAIL, status false. cancelCashTrnx sets the amounts before calling and may overwrite
	 * the machine or money status afterwards.
	 */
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

	/**
	 * Stop failure: the same values as an accept failure (FAIL_ACCEPT_MONEY, not captured,
	 * connection failure, no refunds, status false).
	 */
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

	/**
	 * Resume failure: like a stop failure except that the transaction status stays
	 * CASH_PAYMENT_PROCESS, so the earlier collection keeps the payment marked in progress.
	 */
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


	/**
	 * Pause failure: money MONEY_REJECTED, payment in process, machine PAUSE_BAG_NOT_WORKING,
	 * status false. pauseCashTrnx may overwrite the machine status afterwards.
	 */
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

	/**
	 * Collects header problems into a numbered, newline-separated message, or returns null when
	 * there are none or the header is null. There are two checks: disconnected, and cash box full
	 * when the response code is also the cash-box-full code. Example: both true gives "1- " plus
	 * the disconnected message, a newline, then "2- " plus the cash-box message.
	 */
	public String validateProcessCashIn(KioskIbsProcessCashHeaderDTO kioskIbsProcessCashHeaderDTO) {
		String validation_errors = null;
		int i = 0;
		ArrayList<String> validation_error_list = new ArrayList<>();

		if (kioskIbsProcessCashHeaderDTO != null) {
			// The disconnected and cash-box flags are dereferenced directly, so a non-null header
			// must carry both.
			if (kioskIbsProcessCashHeaderDTO.getIsDisconnected().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
				logger.info("validateProcessCashIn : failure flow : disconnected :");
				validation_error_list.add(CashFlowConstant.IBS_KIOSK_STATUS.MACHINE_DISCONNECTED.getResponseMessage());
				logger.info("acceptCash : KioskIbsProcessCashHeaderDTO : " + kioskIbsProcessCashHeaderDTO.getIsDisconnected());
			}
			// The cash-box flag alone only logs. A message is added only when the response code
			// also equals CASH_BOX_FULL; the _D variant does not count.
			if (kioskIbsProcessCashHeaderDTO.getIsCashBoxFull().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {
				if (kioskIbsProcessCashHeaderDTO.getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CASH_BOX_FULL.getResponseCode())) {
					logger.info("validateProcessCashIn : failure flow : cassette full :");
					validation_error_list.add(CashFlowConstant.IBS_KIOSK_STATUS.CASH_BOX_FULL.getResponseMessage());
				}
				logger.info("acceptCash : KioskIbsProcessCashHeaderDTO : " + kioskIbsProcessCashHeaderDTO.getIsCashBoxFull());
			}

		}

		// Numbering starts at 1 and a newline goes before every item after the first; for the
		// first item the null start is replaced by an empty string.
		for (i = 0; i < validation_error_list.size(); i++) {
			if (i != 0) {
				validation_errors = validation_errors + "\n";
			}
			validation_errors = (validation_errors == null ? "" : validation_errors) + (i + 1) + "- " + validation_error_list.get(i);
		}

		return validation_errors;
	}

	/**
	 * Turns cash-in note entries into KIOSKDenomination values using the note count. It computes
	 * total = count x denomination and drops entries with zero notes. Example: 20 x "3" gives
	 * total 60, and 50 x "0" is skipped. Each entry needs a count and a denomination, as both are
	 * dereferenced. Null or empty input gives an empty list, never null.
	 */
	public List<KIOSKDenomination> fetchDenominationDetails(List<KioskIbsDenominationDTO> lstIbsDenomination) {
		List<KIOSKDenomination> lstDenomination = new ArrayList<>();

		if (lstIbsDenomination != null && lstIbsDenomination.size() != 0) {
			for (KioskIbsDenominationDTO kioskIbsDenominationDTO : lstIbsDenomination) {
				KIOSKDenomination kioskDenomination = new KIOSKDenomination();
				kioskDenomination.setCurrencyCode(kioskIbsDenominationDTO.getCurrency());
				// Denomination and count strings must be decimals, since new BigDecimal parses
				// them.
				if (kioskIbsDenominationDTO.getDenomination() != null) {
					kioskDenomination.setDenomination(new BigDecimal(kioskIbsDenominationDTO.getDenomination()));
				}
				if (kioskIbsDenominationDTO.getNoteCount() != null) {
					kioskDenomination.setNumberOfNotes(new BigDecimal(kioskIbsDenominationDTO.getNoteCount()));
				}

				// Dropping zero counts keeps the sums in the callers equal to the value of notes
				// actually inserted.
				if (kioskDenomination.getNumberOfNotes().compareTo(BigDecimal.ZERO) != 0) {
					kioskDenomination.setTotalAmount(kioskDenomination.getNumberOfNotes().multiply(kioskDenomination.getDenomination()));
					lstDenomination.add(kioskDenomination);
				}

			}
		}

		return lstDenomination;
	}

	/**
	 * Dispense variant: it reads the dispensed count instead of the note count and skips entries
	 * missing a count or denomination instead of dereferencing them. Example: denomination 10 with
	 * dispensed "2" gives total 20; dispensed "0" is skipped.
	 */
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
				// An entry must have both values and a non-zero count to be kept, so the list only
				// covers notes paid out.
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

	/**
	 * Dispenses each foreign-currency sale entry stored on cashTrnxModel's application DTO, with
	 * one machine call per entry by denomination. Each fully matching entry adds a
	 * KioskDispenserResponse to the FC_DISPENSER_RESP list; any failure calls
	 * dispenseFcCashFailedResponse, which sets status false and the foreign refund to REFUND_FAIL.
	 * The loop does not stop on a failure, and FC_PROCESS_OUT holds only the last reply, or null
	 * if no call was made.
	 */
	public Map<String, Object> dispenseAmountForFcSaleCurrency(KioskApplicationDetailsDto kioskApplicationDetailsDto,
			KioskCashMachineModel cashMachineModel, CashTrnxModel cashTrnxModel) {
		List<KioskDispenserResponse> lstFcMachineResponse = new ArrayList<>();
		KioskIbsProcessCashOutDTO kioskIbsProcessCashOutDTO = null;
		KioskCashMachineModel fcCashMachineModel = null;
		// getApplicationDto() is set by fetchApplicationDetails, which must run first; the DTO
		// itself is dereferenced without a check.
		KioskApplicationDto applicationDto = cashTrnxModel.getApplicationDto();
		Map<String, Object> dispenserResponse = null;

		// An empty or missing entry list skips the loop and marks the whole foreign dispense as
		// failed.
		if (applicationDto.getFcSaleDispenceDenomination() != null
				&& applicationDto.getFcSaleDispenceDenomination().size() != 0) {

			// Nothing in the loop sets status back to true, so one failed entry leaves status
			// false for the whole sale.
			for (KioskFCApplicationDto kioskFcSale : applicationDto.getFcSaleDispenceDenomination()) {
				fcCashMachineModel = new KioskCashMachineModel();

				if (kioskFcSale.getForeignAmount() != null) {
					// A null foreign amount leaves the request amount unset, and the success check
					// below then cannot match, because it requires a non-blank amount.
					fcCashMachineModel.setAmount(kioskFcSale.getForeignAmount().toString());
				}
				fcCashMachineModel.setCurrencyQuote(kioskFcSale.getForeignCurrencyQuote());
				// Each foreign dispense uses timeout "60", the details DTO's reference and the
				// FOREIGNCURRENCY dispenser id.
				fcCashMachineModel.setTimeOut("60");
				fcCashMachineModel.setReferenceId(kioskApplicationDetailsDto.getReferenceId());
				fcCashMachineModel.setDispenserId(CashFlowConstant.KIOSK_DISPENSER_TYPE.FOREIGNCURRENCY.getType());

				// The requested note breakdown for this entry is passed unchanged to the
				// dispense-by-denomination call.
				fcCashMachineModel.setDispenceDenomination(kioskFcSale.getDispenceDenomination());

				// The previous entry's reply is overwritten here, which is why only the last reply
				// reaches the returned map.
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

							// Records REFUND_DONE and appends FC OUT before the totals are
							// checked; a failure below replaces the foreign refund status through
							// dispenseFcCashFailedResponse.
							acceptCashFcOutResponse(kioskIbsProcessCashOutDTO, fcCashMachineModel, cashTrnxModel);
							List<KIOSKDenomination> lstDenomination = fetchDispenserDenominationDetails(
									kioskIbsProcessCashOutDTO.getLstKioskDenomination());

							// no notes reported as dispensed: work out the failure reason
							if (lstDenomination == null || lstDenomination.size() == 0) {
								// No notes came out. A jam maps to NOTE_JAM and also sets the
								// local refund status to REFUND_FAIL; a reject-bin flag maps to
								// ESCROW_IS_OFFLINE; otherwise the money status becomes
								// NO_CASH_ENTERED. The flag strings must be non-null here.
								if (kioskIbsProcessCashOutDTO.getIsNoteJammed()
										.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {

									// note jammed
									logger.info("dispenseAmountForFcSaleCurrency : failure flow : note jammed :");
									dispenseFcCashFailedResponse(cashMachineModel, cashTrnxModel);
									cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());
									// Only the jam case touches the local refund status as well as
									// the foreign one.
									cashTrnxModel.setRefundStatus(ResponseCodeESCROW.REFUND_FAIL.name());

								} else if (kioskIbsProcessCashOutDTO.getNotesWenttoRejectBin()
										.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name())) {

									// Notes sent to the reject bin count as a failed entry with
									// ESCROW_IS_OFFLINE.
									logger.info("dispenseAmountForFcSaleCurrency : failure flow : note went to reject bin :");
									dispenseFcCashFailedResponse(cashMachineModel, cashTrnxModel);
									cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());
								} else {

									// Neither flag set: the failure is recorded with
									// NO_CASH_ENTERED as the money status.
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

								// Success needs the notes to equal both the reported total and
								// this entry's foreign amount. Example: foreign amount 200, notes
								// 100 x 2, reported "200": success.
								if (StringUtils.isNotBlank(kioskIbsProcessCashOutDTO.getTotalAmountDispensed())
										&& (totalAmount.compareTo(
												new BigDecimal(kioskIbsProcessCashOutDTO.getTotalAmountDispensed())) == 0)) {

									// The foreign amount on fcCashMachineModel is compared by
									// value, so "200.00" matches 200.
									if (StringUtils.isNotBlank(fcCashMachineModel.getAmount()) && (totalAmount
											.compareTo(new BigDecimal(fcCashMachineModel.getAmount())) == 0)) {

										KioskDispenserResponse fcMachineResponse = new KioskDispenserResponse();
										// Application id, amount, currency and requested breakdown
										// come from the sale entry, so each response can be
										// matched to its entry.
										fcMachineResponse.setApplicationId(kioskFcSale.getApplicationId());
										fcMachineResponse.setAmount(kioskFcSale.getForeignAmount());
										fcMachineResponse.setCurrencyQuote(kioskFcSale.getForeignCurrencyQuote());

										fcMachineResponse.setIsNoteJammed(kioskIbsProcessCashOutDTO.getIsNoteJammed());
										fcMachineResponse.setNotesWenttoRejectBin(kioskIbsProcessCashOutDTO.getNotesWenttoRejectBin());
										fcMachineResponse.setDispenceDenomination(kioskFcSale.getDispenceDenomination());

										// stock of notes per denomination reported by the machine
										Map<BigDecimal, BigDecimal> mapFcDenomination = fetchDispenserFcStockDetails(
												kioskIbsProcessCashOutDTO.getLstKioskDenomination());
										// The machine denomination map is set only when the reply
										// listed notes.
										if (mapFcDenomination != null && mapFcDenomination.size() != 0) {
											fcMachineResponse.setMachineDenomination(mapFcDenomination);
										}

										// Only fully matching entries are added, so the list size
										// equals the number of entries dispensed in full.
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

							// Error codes each record a foreign-dispense failure and a specific
							// machine status: jam to NOTE_JAM, dispenser errors to
							// MCHN_DISPENSER_IS_JAMMED, empty cassette to MCHN_CASSETTE_IS_EMPTY,
							// and reject-bin full, configuration, authentication, request and
							// unknown errors to ESCROW_IS_OFFLINE.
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
							// Both dispenser error codes map to the same machine status.
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_DISPENSER_IS_JAMMED.name());

						} else if (kioskIbsProcessCashOutDTO.getResponseCode()
								// cassette empty
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CASSETTE_EMPTY.getResponseCode())) {

							logger.info("dispenseAmountForFcSaleCurrency : failure flow : cassette empty :");
							dispenseFcCashFailedResponse(cashMachineModel, cashTrnxModel);
							// An empty foreign cassette is the one code with its own cassette
							// status.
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

						// A blank code or message for this entry records a failure without a
						// specific machine status.
						logger.info("dispenseAmountForFcSaleCurrency : failure flow : unknown :");
						dispenseFcCashFailedResponse(fcCashMachineModel, cashTrnxModel);
					}
				} else {

					logger.info("dispenseAmountForFcSaleCurrency : failure flow : unknown :");
					dispenseFcCashFailedResponse(fcCashMachineModel, cashTrnxModel);
				}
			}
		} else {

			// With no foreign entries on the application DTO nothing is dispensed and the
			// transaction is marked as a foreign-dispense failure.
			logger.info("dispenseAmountForFcSaleCurrency : failure flow : unknown :");
			dispenseFcCashFailedResponse(cashMachineModel, cashTrnxModel);
		}

		// The map is always returned, even when no dispense was attempted.
		dispenserResponse = new HashMap<>();
		dispenserResponse.put("FC_DISPENSER_RESP", lstFcMachineResponse);
		dispenserResponse.put("FC_PROCESS_OUT", kioskIbsProcessCashOutDTO);

		return dispenserResponse;
	}

	/**
	 * Maps each reported denomination to its note count as decimals; a later entry with the same
	 * denomination replaces an earlier one. Null or empty input gives an empty map.
	 */
	public Map<BigDecimal, BigDecimal> fetchDispenserFcStockDetails(List<KioskIbsDenominationDTO> lstIbsDenomination) {
		Map<BigDecimal, BigDecimal> mapDenomination = new HashMap<>();

		if (lstIbsDenomination != null && lstIbsDenomination.size() != 0) {
			for (KioskIbsDenominationDTO kioskIbsDenominationDTO : lstIbsDenomination) {
				// Both denomination and note count must be present decimal strings, since each is
				// parsed without a check.
				mapDenomination.put(new BigDecimal(kioskIbsDenominationDTO.getDenomination()),
						new BigDecimal(kioskIbsDenominationDTO.getNoteCount()));
			}
		}

		return mapDenomination;
	}

	/**
	 * Sends the receipt and, when details are given, a ParamModel to the adapter's capture call.
	 * The receipt's iPOS model, or its cash model if there is none, becomes PAYMENT_CAPTURED only
	 * when resultCode is CAPTURED; any other or empty result gives PAYMENT_NOT_CAPTURED. Returns
	 * the adapter's result map, or null after an exception, in which case the model is marked not
	 * captured and the card reader is reset.
	 */
	public Map<String, Object> capturePayment(KioskReciept kioskReciept, KioskApplicationDetailsDto kioskApplicationDetailsDto)
			throws Exception {
		CashTrnxModel cashTrnxModel = null;
		IPosReceipt iposReceipt = null;
		Map<String, Object> paymentResponse = null;
		try {
			if (kioskReciept != null) {
				// An iPOS receipt takes precedence; the cash model is loaded only when there is
				// none, so at most one of the two is updated below.
				if (kioskReciept.getIposReceipt() != null) {
					iposReceipt = kioskReciept.getIposReceipt();
					logger.info("capturePayment Json response for iposReceipt :  " + JsonUtil.toJson(iposReceipt));
				} else if (kioskReciept.getCashmodel() != null) {
					cashTrnxModel = kioskReciept.getCashmodel();
					logger.info("capturePayment Json response for cashTrnxModel :  " + JsonUtil.toJson(cashTrnxModel));
				}

				Map<String, Object> params = new HashMap<String, Object>();
				// The whole receipt goes to the adapter under the key KioskReciept.
				params.put("KioskReciept", kioskReciept);

				if (kioskApplicationDetailsDto != null) {
					// The parameters describe the payment: amount, kiosk channel, document and
					// payment ids, source token, customer id as track id, country, user and
					// adapter version.
					ParamModel param = new ParamModel();
					param.setAmount(kioskApplicationDetailsDto.getAmount());
					param.setChannel(UserClient.Channel.KIOSK);
					param.setDocId(kioskApplicationDetailsDto.getDocId());
					param.setPayId(kioskApplicationDetailsDto.getPaymentId());
					param.setSourceToken(kioskApplicationDetailsDto.getSourceToken());
					param.setTrackId(kioskApplicationDetailsDto.getCustomerId());
					param.setApplicationCountryId(kioskApplicationDetailsDto.getApplicationCountryId());
					param.setUserName(kioskApplicationDetailsDto.getmUserName());
					// The adapter version is read from the card reader service, so that service
					// must be available even for cash payments.
					param.setAdaptorVersion(aCardReaderService.getVersion());
					// remittances are sent to the adapter as IBS kiosk remittances
					if (kioskApplicationDetailsDto.getProduct()
							.equalsIgnoreCase(CashFlowConstant.kioskProductType.REMIT.name())) {
						param.setProduct(CashFlowConstant.kioskProductType.IBS_KIOSK_REMIT.name());
					} else {
						param.setProduct(kioskApplicationDetailsDto.getProduct());
					}
					params.put("params", param);
				}
				logger.info("capturePayment captureIBSKioskPayment");
				// The device and session pairing credentials from the card reader service go with
				// the request, and getResult() is taken directly from the client reply.
				paymentResponse = adapterServiceClient.captureIBSKioskPayment(
						aCardReaderService.getDevicePairingCreds(), aCardReaderService.getSessionPairingCreds(), params)
						.getResult();

				if (paymentResponse != null) {

					logger.info("Json reposne for capturePayment save :  " + JsonUtil.toJson(paymentResponse));

					// resultCode and the nested currency code are read from the returned map
					// through the RESULT and CURRENCY_CODE paths; the currency is written only to
					// an iPOS receipt.
					String result = RESULT.load(paymentResponse, "");
					String currencyQuote = CURRENCY_CODE.load(paymentResponse, "");
					logger.info("Payment result for IBS KIOSK : " + result + " : " + currencyQuote);
					// An empty result code counts as not captured.
					if (!ArgUtil.isEmptyString(result)) {
						// Compared ignoring case against the CAPTURED name.
						if (result.equalsIgnoreCase(ResponseCodeKWT.CAPTURED.name())) {
							if (iposReceipt != null) {
								iposReceipt.setCurrencyCode(currencyQuote);
								iposReceipt.setTrnxStatus(ResponseCodeESCROW.PAYMENT_CAPTURED.name());
								logger.info("Entered Ipos Receipt : CAPTURED : " + iposReceipt);
							} else if (cashTrnxModel != null) {
								cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.PAYMENT_CAPTURED.name());
								logger.info("Entered Cash Receipt : CAPTURED : " + cashTrnxModel);
							}else {
								logger.info("Failed to update status");
							}
						} else {
							if (iposReceipt != null) {
								iposReceipt.setCurrencyCode(currencyQuote);
								iposReceipt.setTrnxStatus(ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name());
								logger.info("Entered Ipos Receipt : PAYMENT_NOT_CAPTURED 1 : " + iposReceipt);
							} else if (cashTrnxModel != null) {
								cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name());
								logger.info("Entered Cash Receipt : PAYMENT_NOT_CAPTURED 1 : " + cashTrnxModel);
							}else {
								logger.info("Failed to update status 1 : PAYMENT_NOT_CAPTURED");
							}
						}
					}else {
						if (iposReceipt != null) {
							iposReceipt.setCurrencyCode(currencyQuote);
							iposReceipt.setTrnxStatus(ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name());
							logger.info("Result Code is empty - Ipos Receipt : PAYMENT_NOT_CAPTURED 2 : " + iposReceipt);
						} else if (cashTrnxModel != null) {
							cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name());
							logger.info("Result Code is empty - Cash Receipt : PAYMENT_NOT_CAPTURED 2 : " + cashTrnxModel);
						}else {
							logger.info("Result Code is empty - Failed to update status 2 : PAYMENT_NOT_CAPTURED");
						}
					}
				}
				// The loaded models are written back onto the same receipt object the caller
				// passed.
				kioskReciept.setCashmodel(cashTrnxModel);
				kioskReciept.setIposReceipt(iposReceipt);
			}
			return paymentResponse;

		} catch (Exception e) {
			// Any exception, including one from the adapter call, is logged and turned into a
			// not-captured status on whichever model was loaded. The method then returns null
			// instead of rethrowing, even though it declares throws Exception.
			logger.error("capturePayment failed", e);
			if (iposReceipt != null) {
				iposReceipt.setTrnxStatus(ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name());
				kioskReciept.setIposReceipt(iposReceipt);
				logger.info("Exception - Ipos Receipt : PAYMENT_NOT_CAPTURED 3 : " + iposReceipt);
			} else if (cashTrnxModel != null) {
				cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name());
				kioskReciept.setCashmodel(cashTrnxModel);
				logger.info("Exception - Cash Receipt : PAYMENT_NOT_CAPTURED 3 : " + cashTrnxModel);
			}else {
				logger.info("Exception - Failed to update status 3 : PAYMENT_NOT_CAPTURED" + e.getMessage());
			}
			// The card reader service is reset after a failed capture.
			if (aCardReaderService != null) {
				aCardReaderService.reset();
			}
			// Callers tell a thrown capture from an empty response only through this null.
			return null;
		}
	}
	
	/**
	 * Reports a failed payment to the adapter with the same parameters as capturePayment, except
	 * that the product is sent unchanged. Whatever the result, once a response arrives the loaded
	 * iPOS or cash model is marked TRANSACTION_DECLINED; on an exception it is marked
	 * PAYMENT_NOT_CAPTURED, the reader is reset and null is returned.
	 */
	public Map<String, Object> captureFailedPayment(KioskReciept kioskReciept,
			KioskApplicationDetailsDto kioskApplicationDetailsDto) throws Exception {
		CashTrnxModel cashTrnxModel = null;
		IPosReceipt iposReceipt = null;
		Map<String, Object> paymentResponse = null;
		try {
			if (kioskReciept != null) {
				if (kioskReciept.getIposReceipt() != null) {
					iposReceipt = kioskReciept.getIposReceipt();
					logger.info("Json response for iposReceipt :  " + JsonUtil.toJson(iposReceipt));
				} else if (kioskReciept.getCashmodel() != null) {
					cashTrnxModel = kioskReciept.getCashmodel();
					logger.info("Json response for cashTrnxModel :  " + JsonUtil.toJson(cashTrnxModel));
				}

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("KioskReciept", kioskReciept);

				if (kioskApplicationDetailsDto != null) {
					ParamModel param = new ParamModel();
					param.setAmount(kioskApplicationDetailsDto.getAmount());
					param.setChannel(UserClient.Channel.KIOSK);
					param.setDocId(kioskApplicationDetailsDto.getDocId());
					param.setPayId(kioskApplicationDetailsDto.getPaymentId());
					// Unlike capturePayment, REMIT is not renamed here.
					param.setProduct(kioskApplicationDetailsDto.getProduct());
					param.setSourceToken(kioskApplicationDetailsDto.getSourceToken());
					param.setTrackId(kioskApplicationDetailsDto.getCustomerId());
					param.setApplicationCountryId(kioskApplicationDetailsDto.getApplicationCountryId());
					param.setUserName(kioskApplicationDetailsDto.getmUserName());
					param.setAdaptorVersion(aCardReaderService.getVersion());
					params.put("params", param);
				}

				// The failed-payment endpoint gets the same credentials and parameter layout as a
				// normal capture.
				paymentResponse = adapterServiceClient.captureIBSKioskFailedPayment(
						aCardReaderService.getDevicePairingCreds(), aCardReaderService.getSessionPairingCreds(),
						params).getResult();

				if (paymentResponse != null) {

					logger.info("Json response for captureFailedPayment save :  " + JsonUtil.toJson(paymentResponse));

					String result = RESULT.load(paymentResponse, "");
					String currencyQuote = CURRENCY_CODE.load(paymentResponse, "");
					logger.info("Payment result for IBS KIOSK : " + result + " : " + currencyQuote);
					// The result code is only logged; the declined status is set regardless of its
					// value.
					if (iposReceipt != null) {
						iposReceipt.setCurrencyCode(currencyQuote);
						iposReceipt.setTrnxStatus(ResponseCodeIPOS.TRANSACTION_DECLINED.name());
						logger.info("Entered Ipos captureFailedPayment : " + iposReceipt);
					} else if (cashTrnxModel != null) {
						cashTrnxModel.setTrnxStatus(ResponseCodeIPOS.TRANSACTION_DECLINED.name());
						logger.info("Entered Cash captureFailedPayment : " + cashTrnxModel);
					}else {
						logger.info("captureFailedPayment is failed");
					}
				}
				kioskReciept.setCashmodel(cashTrnxModel);
				kioskReciept.setIposReceipt(iposReceipt);
			}
			return paymentResponse;

		} catch (Exception e) {
			// On exception only the iPOS branch writes its model back onto the receipt; the cash
			// model is changed on the object the receipt already holds.
			logger.error("captureFailedPayment failed", e);
			if (iposReceipt != null) {
				iposReceipt.setTrnxStatus(ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name());
				kioskReciept.setIposReceipt(iposReceipt);
				logger.info("Exception - Ipos Receipt : PAYMENT_NOT_CAPTURED 3 : " + iposReceipt);
			} else if (cashTrnxModel != null) {
				cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name());
				logger.info("Entered Exception captureFailedPayment : " + cashTrnxModel);
			}else {
				logger.info("Exception - Failed to update status 3 : PAYMENT_NOT_CAPTURED" + e.getMessage());
			}
			if (aCardReaderService != null) {
				aCardReaderService.reset();
			}
			// Null signals that the failed-payment report itself threw.
			return null;
		}
	}

	/**
	 * Cancels the cash transaction by dispensing the amount back and records the refund result.
	 **/
	public KioskReciept cancelCashTrnx(KioskApplicationDetailsDto kioskApplicationDetailsDto,
			KioskApplicationDto applicationDto, KioskCashMachineModel cashMachineModel,CashTrnxModel cashTrnxModel) {
		// Holds the part of the collected cash not handed back. Example: collected "100" and notes
		// totalling 80 give nonDispensedRefundAmount "20". On full success it stays "0".
		BigDecimal nonDispensedAmount=BigDecimal.ZERO;
		// cashMachineModel's amount is the amount asked back, and the dispensed notes must match
		// it for success.
		KioskIbsProcessCashOutDTO kioskIbsProcessCashOutDTO = ibsKioskTransactionManager
				.dispenseByAmount(kioskApplicationDetailsDto, cashMachineModel);

		if(kioskIbsProcessCashOutDTO!=null&&kioskIbsProcessCashOutDTO.getResponseCode()!=null) {
			if(StringUtils.isNotBlank(kioskIbsProcessCashOutDTO.getResponseCode())&&StringUtils.isNotBlank(kioskIbsProcessCashOutDTO.getResponseMessage())) {

				// OK and LESS_AMOUNT_ACCEPTED both lead to the note checks; every other code is an
				// outright cancel failure.
				if (ArgUtil.isEqual(kioskIbsProcessCashOutDTO.getResponseCode(),
						new String[] { IBS_KIOSK_STATUS.OK.getResponseCode(),
								IBS_KIOSK_STATUS.LESS_AMOUNT_ACCEPTED.getResponseCode() })) {
					logger.info("cancelCashTrnx : KioskIbsProcessCashOutDTO : "+JsonUtil.toJson(kioskIbsProcessCashOutDTO));
					cashTrnxModel.setRefunded(cashTrnxModel.getRefunded());
					// cancelCashInResponse sets the rejected-money status, the refund notes and
					// the LC OUT text before the totals are checked; failures below replace its
					// statuses through cancelCashFailedResponse.
					cancelCashInResponse(kioskIbsProcessCashOutDTO, cashMachineModel, cashTrnxModel);
					cashTrnxModel.setAction(kioskActionType.canceltransaction.name());
					List<KIOSKDenomination> lstDenomination = fetchDispenserDenominationDetails(
							kioskIbsProcessCashOutDTO.getLstKioskDenomination());
					// An empty note list means nothing was handed back, which the else branch
					// records as a total failure.
					if(lstDenomination!=null&&lstDenomination.size()!=0) {
						logger.info("cancelCashTrnx : success flow :");
						BigDecimal totalAmount = BigDecimal.ZERO;

						for (KIOSKDenomination kioskDenomination : lstDenomination) {

							totalAmount = totalAmount.add(kioskDenomination.getTotalAmount());

						}
						// The notes must match the machine's reported total before they are
						// compared with the requested amount.
						if (StringUtils.isNotBlank(kioskIbsProcessCashOutDTO.getTotalAmountDispensed())
								&& totalAmount
										.compareTo(new BigDecimal(kioskIbsProcessCashOutDTO.getTotalAmountDispensed())) == 0) {
							// Full success: refunded is the notes total and the refund is done.
							// The transaction is PAYMENT_NOT_CAPTURED because the money went back
							// to the customer.
							if(StringUtils.isNotBlank(cashMachineModel.getAmount())&&totalAmount.compareTo(new BigDecimal(cashMachineModel.getAmount()))==0) {
								logger.info("dispenseAmountForLocalCurrency : success flow :");

								cashTrnxModel.setNonDispensedRefundAmount(nonDispensedAmount.toString());
								cashTrnxModel.setRefunded(totalAmount.toString());
								cashTrnxModel.setRefundStatus(ResponseCodeESCROW.REFUND_DONE.name());
								// Because cancelCashInResponse set payment in process, this line
								// is what marks a cancelled payment as not captured.
								cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name());
								
							}else {
								logger.info("cancelCashTrnx : failure flow : refund amount : " + cashMachineModel.getAmount() + " totalAmount :" + totalAmount);
	
								// Partial cancel: the gap is measured against collected, and
								// refunded becomes what actually came out.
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
						// No notes came out. The whole collected amount is non-dispensed and
						// refunded is "0"; a jam sets NOTE_JAM, the reject bin sets
						// ESCROW_IS_OFFLINE, and otherwise the money status becomes
						// NO_CASH_ENTERED.
						cashTrnxModel.setNonDispensedRefundAmount(cashTrnxModel.getCollected());
						cashTrnxModel.setRefunded(BigDecimal.ZERO.toString());
						// The flags are compared from the constant's side, so null flags simply
						// fail the checks.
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
					// Other codes: the whole collected amount is non-dispensed, refunded is "0", a
					// cancel failure is recorded, and then a machine status follows: jam NOTE_JAM,
					// dispenser errors MCHN_DISPENSER_IS_JAMMED, empty cassette
					// MCHN_CASSETTE_IS_EMPTY, everything else ESCROW_IS_OFFLINE.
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
				// A blank code or message, and below no reply at all, record the whole collected
				// amount as not handed back.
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
		
		// The cancel receipt wraps the updated cash model with payment type CASH.
		return new KioskReciept(cashTrnxModel, null, kioskPaymentType.CASH.name());
	}

	/**
	 * Asks the machine to stop accepting cash. An OK reply records the counted notes through
	 * stopCashInResponse and tags the stop action. Other codes record a stop failure and map jam
	 * to NOTE_JAM, cash box full to MCHN_BAG_IS_DISABLED and the rest to ESCROW_IS_OFFLINE. A
	 * missing reply, code or message records the failure with CONNECTION_FAIL_MACHINE.
	 */
	public KioskReciept stopCashTrnx(KioskApplicationDetailsDto kioskApplicationDetailsDto,
			KioskCashMachineModel cashMachineModel,CashTrnxModel cashTrnxModel) {
		// The stop call returns a cash-in reply, so the notes already inside can be counted.
		KioskIbsProcessCashInDTO kioskIbsProcessCashInDTO = ibsKioskTransactionManager.stopCash(kioskApplicationDetailsDto, cashMachineModel);

		if(kioskIbsProcessCashInDTO!=null&&kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO()!=null) {
			if(StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode())&&StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseMessage())) {
				// Only the plain OK code is treated as a successful stop.
				if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.OK.getResponseCode())) {
					stopCashInResponse(kioskIbsProcessCashInDTO, cashMachineModel,cashTrnxModel);
					cashTrnxModel.setAction(kioskActionType.stoptransaction.name());
				}else{
					// The jam and cash-box checks accept either response code variant or the
					// matching header flag, and the flags are null-checked here.
					if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.NOTE_JAMMED.getResponseCode())||
							kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.NOTE_JAMMED_D.getResponseCode())||
							(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed()!=null&&kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed().equalsIgnoreCase(IBS_KIOSK_STATUS_CODES.TRUE.name()))) {
						logger.info("stopCashTrnx : failure flow : note jammed :");

						stopCashFailedResponse(cashMachineModel,cashTrnxModel);
						cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());
					}else if(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.CASH_BOX_FULL.getResponseCode())||
							kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(IBS_KIOSK_STATUS.CASH_BOX_FULL_D.getResponseCode())||
							(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull()!=null&&kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull().equalsIgnoreCase(IBS_KIOSK_STATUS_CODES.TRUE.name()))) {
						// Cash box full maps to MCHN_BAG_IS_DISABLED, as in the cash-in flows.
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
				// A blank code or message records a stop failure without a specific reason.
				logger.info("stopCashTrnx : failure flow : unknown :");

				stopCashFailedResponse(cashMachineModel,cashTrnxModel);
			}
		}else {
			logger.info("stopCashTrnx : failure flow : unknown :");

			stopCashFailedResponse(cashMachineModel,cashTrnxModel);
		}
		
		// The stop receipt wraps the updated cash model.
		return new KioskReciept(cashTrnxModel, null, kioskPaymentType.CASH.name());
	}

	/**
	 * Resumes a kiosk cash-in operation, checks the collected amount against the requested amount and
	 * the collected denominations, and records the resulting transaction and machine status.
	 */
	public KioskReciept resumeCashRemit(KioskReciept kioskRecieptCollected,
			KioskApplicationDetailsDto kioskApplicationDetailsDto, KioskCashMachineModel cashMachineModel,
			CashTrnxModel cashTrnxModel) {
		// The requested amount on cashMachineModel is the remaining balance (see
		// fetchIbsMachineDetailsForResume), while resumeCashInResponse judges refund and pending
		// against the original amount in kioskRecieptCollected. Example: original 100, 40
		// collected before, request 60; the resume accepts 80, so collected becomes "120" and
		// refunded "20", and since 80 > 60 a change of 20 is dispensed.
		Boolean validationStatus = Boolean.FALSE;

		// The resume call returns the same cash-in reply shape as acceptCash.
		KioskIbsProcessCashInDTO kioskIbsProcessCashInDTO = ibsKioskTransactionManager.resumeCash(kioskApplicationDetailsDto,
				cashMachineModel);
		if (kioskIbsProcessCashInDTO != null && kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO() != null) {
			if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode())
					&& StringUtils
							.isNotBlank(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseMessage())) {

				logger.info("acceptCashRemit : kioskIbsProcessCashInDTO : " + JsonUtil.toJson(kioskIbsProcessCashInDTO));
				if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode().equalsIgnoreCase(
						CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode())) {
					// Called before the checks, so the merged totals and description are recorded
					// even when a check fails; failures use resumeCashFailedResponse, which keeps
					// the payment in process.
					resumeCashInResponse(kioskRecieptCollected, kioskIbsProcessCashInDTO, cashMachineModel,
							cashTrnxModel);
					cashTrnxModel.setAction(CashFlowConstant.kioskActionType.resumeCashRemit.name());
					// The comparison uses only this session's accepted amount against the
					// remaining balance, not the cumulative total.
					if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted())
							&& StringUtils.isNotBlank(cashMachineModel.getAmount()) && (new BigDecimal(
									kioskIbsProcessCashInDTO.getAmountAccepted()))
											.compareTo(new BigDecimal(cashMachineModel.getAmount())) == 0) {
						logger.info("resumeCashRemit equal amt : KioskIbsProcessCashInDTO :");
						cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.ACCEPT_MONEY.name());
						// Equal case: this session's notes alone must equal both the accepted and
						// the remaining requested amount.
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
						// Greater case: the session paid more than was still owed, so change is
						// due.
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

									// The change amount comes from the refunded value that
									// resumeCashInResponse wrote against the original amount.
									Map<String, Object> mapLcMachineResponse = dispenseAmountForLocalCurrency(
											kioskApplicationDetailsDto, cashMachineModel, cashTrnxModel);
									// As in the accept flow, a failed change dispense keeps status
									// true, so this gate does not detect it.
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
						// Less case: the session paid part of what is still owed.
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
									// The shortfall keeps the pending amount computed by
									// resumeCashInResponse. Example: original 100, 40 before, 30
									// now: pending "30".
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
						// Blank amounts fall to the failure mapping.
						logger.info("resumeCashRemit : failure flow : Empty values :");
						validationStatus = Boolean.TRUE;
					}
					// Same failure priority as the accept flows; resumeCashFailedResponse writes
					// CONNECTION_FAIL_MACHINE first and the specific reason overwrites it.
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
					// LESS_AMOUNT_ACCEPTED: the merge runs only after the checks pass, or when no
					// notes were counted.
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
									// The earlier collection and this session are merged only once
									// the notes confirm the shortfall.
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
							// An empty note list is still recorded as a lesser collection under
							// the resume action.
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
					// Time-out, jam code or any true flag. A consistent partial deposit is merged
					// and tagged by the first true flag. With no notes counted, the flags set the
					// machine status; with none true the money status is
					// MONEY_COLLECTED_LESSER_AMOUNT, not NO_CASH_ENTERED as in the accept flow.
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
									// The partial deposit is merged into the earlier totals before
									// the machine status is chosen.
									resumeCashInResponse(kioskRecieptCollected, kioskIbsProcessCashInDTO,
											cashMachineModel, cashTrnxModel);
									cashTrnxModel.setAction(CashFlowConstant.kioskActionType.resumeCashRemit.name());
									cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.MONEY_COLLECTED_LESSER_AMOUNT.name());
									// Flag priority: jam, failed, stalled, cash box full,
									// disconnected; with none true the short payment stands as a
									// success.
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
							// The note list is empty from here; each flag records the merged
							// cash-in with its machine status and no failure helper.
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
							// No notes and no flag: the earlier collection is kept and marked as a
							// lesser amount.
							logger.info("resumeCashRemit : failure flow : Empty Denomination :");
							validationStatus = Boolean.FALSE;
							resumeCashInResponse(kioskRecieptCollected, kioskIbsProcessCashInDTO, cashMachineModel,
									cashTrnxModel);
							cashTrnxModel.setAction(CashFlowConstant.kioskActionType.resumeCashRemit.name());
							cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.MONEY_COLLECTED_LESSER_AMOUNT.name());
						}
					} else {
						// Blank amounts, or an accepted amount not below the remaining balance, go
						// to the failure mapping.
						logger.info("resumeCashRemit : failure flow : Empty values :");
						validationStatus = Boolean.TRUE;
					}
					// Failure mapping for the time-out branch.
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
					// No time-out, jam or true flag: cash-box-full codes map to
					// MCHN_BAG_IS_DISABLED, and configuration, authentication and other codes to
					// ESCROW_IS_OFFLINE, all after a resume failure.
					if (!kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode()
							.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.NOTE_JAMMED.getResponseCode())
							&& !kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode()
									.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.NOTE_JAMMED_D.getResponseCode())
							&& (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed() == null
									|| !kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsNoteJammed()
											.equalsIgnoreCase(
													CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name()))) {
						// The cash-box checks come before the configuration and authentication
						// codes.
						if (!kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode()
								.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CASH_BOX_FULL.getResponseCode())
								&& !kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode()
										.equalsIgnoreCase(
												CashFlowConstant.IBS_KIOSK_STATUS.CASH_BOX_FULL_D.getResponseCode())
								&& (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getIsCashBoxFull()==null
										|| !kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO()
												.getIsCashBoxFull().equalsIgnoreCase(
														CashFlowConstant.IBS_KIOSK_STATUS_CODES.TRUE.name()))) {
							// Configuration, authentication and unknown codes share
							// ESCROW_IS_OFFLINE.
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
							// Cash box full during a resume disables the bag.
							logger.info("resumeCashRemit : failure flow : cassette full :");
							resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
							cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
						}
					} else {
						// A jam reported here records NOTE_JAM after the resume failure.
						logger.info("resumeCashRemit : failure flow : note jammed :");
						resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
						cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());
					}

				}
			} else {
				// A blank code or message records a resume failure.
				logger.info("resumeCashRemit : failure flow : unknown :");
				resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
			}
		} else {
			logger.info("resumeCashRemit : failure flow : unknown :");
			resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
		}
		// The resume receipt wraps the updated cash model.
		return new KioskReciept(cashTrnxModel, null, CashFlowConstant.kioskPaymentType.CASH.name());
	}

	// Resumes the cash-in of a foreign-currency sale, checks the accepted amount against the
	// requested one, dispenses when needed and records the outcome on the transaction.
	public KioskReciept resumeCashFCsale(KioskReciept kioskRecieptCollected,
			KioskApplicationDetailsDto kioskApplicationDetailsDto, KioskCashMachineModel cashMachineModel,
			CashTrnxModel cashTrnxModel) {

		// Works like resumeCashRemit but dispenses foreign currency. If this session covers
		// exactly the remaining amount, the foreign currency is dispensed. On a surplus, local
		// change comes first, and the foreign dispense runs only when the change list is
		// non-empty. Example: 40 of 100 collected before and 60 inserted now triggers the full
		// foreign dispense.
		Boolean validationStatus = Boolean.FALSE;
		// resume call start
		KioskIbsProcessCashInDTO kioskIbsProcessCashInDTO = ibsKioskTransactionManager.resumeCash(kioskApplicationDetailsDto,
				cashMachineModel);
		// A missing reply or header skips straight to the resume failure at the end.
		if (kioskIbsProcessCashInDTO != null && kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO() != null) {
			if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode())
					&& StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseMessage())) {
				logger.info("resumeCashFCsale : kioskIbsProcessCashInDTO : " + JsonUtil.toJson(kioskIbsProcessCashInDTO));
				if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode()
						.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode())) {

					// The merge runs before the checks, so the collected totals include the
					// earlier session whatever the outcome.
					resumeCashInResponse(kioskRecieptCollected, kioskIbsProcessCashInDTO, cashMachineModel, cashTrnxModel);
					cashTrnxModel.setAction(CashFlowConstant.kioskActionType.resumeCashFcSale.name());

					// cash collection status validation start
					if (StringUtils.isNotBlank(kioskIbsProcessCashInDTO.getAmountAccepted()) && StringUtils.isNotBlank(cashMachineModel.getAmount())
							&& new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted()).compareTo(new BigDecimal(cashMachineModel.getAmount())) == 0) {
						// Exact remaining amount: the notes of this session must confirm it before
						// any foreign currency goes out.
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
									// The foreign dispense reads its entries from cashTrnxModel's
									// application DTO; a failed entry sets status false, which
									// skips the logging below.
									Map<String, Object> mapFcMachineResponse = dispenseAmountForFcSaleCurrency(kioskApplicationDetailsDto,
											cashMachineModel, cashTrnxModel);
									// Status false here means at least one foreign entry failed.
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
						// Surplus over the remaining balance: change first, then foreign currency.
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
									// The change dispense keeps status true even on failure, so
									// the returned list, filled only on full success, gates the
									// foreign dispense.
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
												// Foreign currency is dispensed only after the
												// change came out in full.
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
									// Shortfall: no dispense, and the pending amount from the
									// merge stays on the model.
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
						// Blank amounts fall to the failure mapping.
						logger.info("resumeCashFCsale : failure flow : Empty values :");
						validationStatus = Boolean.TRUE;
					}

					// Failure response or not validation : failure status start
					if (validationStatus) {
						// Failure priority: jam, failed, stalled, cash box full, disconnected,
						// then unknown.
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
					// The code list is passed as an array here; LESS_AMOUNT_ACCEPTED is handled
					// the same way as in resumeCashRemit.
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
									// The merge and the lesser-amount status follow the note
									// checks.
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
							// An empty note list still records the merged collection as a lesser
							// amount.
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
					// No time-out code or true flag: the code maps to NOTE_JAM,
					// MCHN_BAG_IS_DISABLED, MCHN_DISPENSER_IS_JAMMED or ESCROW_IS_OFFLINE after a
					// resume failure.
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
						// Both cash-box-full code variants map to MCHN_BAG_IS_DISABLED.
						logger.info("resumeCashFCsale : failure flow : cassette full :");
						resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
						cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
					} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode()
							.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CASH_DISPENSER_ERROR.getResponseCode())
							|| kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode()
									.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CASH_DISPENSER_CASSETTE_ERROR.getResponseCode())) {
						// Dispenser error codes map to MCHN_DISPENSER_IS_JAMMED, as in
						// acceptCashFCsale.
						logger.info("resumeCashFCsale : failure flow : dispenser error :");
						resumeCashFailedResponse(cashMachineModel, cashTrnxModel);
						cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_DISPENSER_IS_JAMMED.name());
					} else if (kioskIbsProcessCashInDTO.getKioskIbsProcessCashHeaderDTO().getResponseCode()
							.equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CONFIGURATION_ERROR.getResponseCode())) {
						// Configuration, authentication and unknown codes share ESCROW_IS_OFFLINE.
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
					// Remaining case: a time-out or jam code, or a true flag. It is handled like
					// the same branch of resumeCashRemit, including MONEY_COLLECTED_LESSER_AMOUNT
					// when there are no notes and no flag.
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
									// The partial deposit is merged under the FC sale resume
									// action before the flag mapping.
									resumeCashInResponse(kioskRecieptCollected, kioskIbsProcessCashInDTO, cashMachineModel, cashTrnxModel);
									cashTrnxModel.setAction(CashFlowConstant.kioskActionType.resumeCashFcSale.name());
									cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.MONEY_COLLECTED_LESSER_AMOUNT.name());
									// Flag priority sets the machine status; with no flag the
									// short payment stands.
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
							// Empty note list: each true flag records the merged cash-in with its
							// machine status.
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
								// No notes and no flag: the collection is kept as a lesser amount.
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
						// Failure mapping for the time-out branch, with the usual priority.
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
		// The receipt wraps the updated cash model.
		return new KioskReciept(cashTrnxModel, null, CashFlowConstant.kioskPaymentType.CASH.name());
	}

	/**
	 * Pauses cash acceptance. OK records the pause through pauseCashInResponse. Jam codes map to
	 * NOTE_JAM, cash-box-full codes to MCHN_BAG_IS_DISABLED, and configuration, authentication and
	 * other codes to ESCROW_IS_OFFLINE. A missing reply, code or message leaves the pause
	 * failure's PAUSE_BAG_NOT_WORKING status. Only the response code is consulted, not the header
	 * flags.
	 */
	public KioskReciept pauseCashTrnx(KioskApplicationDetailsDto kioskApplicationDetailsDto, KioskCashMachineModel cashMachineModel,CashTrnxModel cashTrnxModel) {

		// The pause reply is a plain response DTO with a code and message, without amounts or
		// notes.
		KioskIbsResponseDTO kioskIbsResponseDTO = ibsKioskTransactionManager.pauseCash(kioskApplicationDetailsDto, cashMachineModel);

		if (kioskIbsResponseDTO != null) {
			if (StringUtils.isNotBlank(kioskIbsResponseDTO.getResponseCode()) && StringUtils.isNotBlank(kioskIbsResponseDTO.getResponseMessage())) {
				
				// Only the plain OK code counts as a successful pause.
				if (kioskIbsResponseDTO.getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode())) {
					
					pauseCashInResponse(kioskIbsResponseDTO, cashMachineModel,cashTrnxModel);
					
				} else if (kioskIbsResponseDTO.getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.NOTE_JAMMED.getResponseCode()) || kioskIbsResponseDTO.getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.NOTE_JAMMED_D.getResponseCode())) {
					
					/**
					 * 1.scenario for note jam
					 */
					logger.info("pauseCashTrnx : failure flow : note jammed :");
					// Jam codes: the pause failure is recorded, then NOTE_JAM replaces its machine
					// status.
					pauseCashFailedResponse(cashMachineModel, cashTrnxModel);
					cashTrnxModel.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());

				} else if (kioskIbsResponseDTO.getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CASH_BOX_FULL.getResponseCode()) || kioskIbsResponseDTO.getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CASH_BOX_FULL_D.getResponseCode())) {
					
					/**
					 * 1.scenario for cash box full
					 */
					logger.info("pauseCashTrnx : failure flow : cassette full :");
					// Cash-box-full codes: MCHN_BAG_IS_DISABLED after the pause failure.
					pauseCashFailedResponse(cashMachineModel, cashTrnxModel);
					cashTrnxModel.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
					
				} else if (kioskIbsResponseDTO.getResponseCode().equalsIgnoreCase(CashFlowConstant.IBS_KIOSK_STATUS.CONFIGURATION_ERROR.getResponseCode())) {

					// Configuration, authentication and unknown codes all end as
					// ESCROW_IS_OFFLINE.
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

		// The pause receipt wraps the updated cash model.
		return new KioskReciept(cashTrnxModel, null, CashFlowConstant.kioskPaymentType.CASH.name());

	}
	
	/**
	 * Runs the foreign dispense on its own and logs the reply while status is still true. The
	 * outcome is whatever dispenseAmountForFcSaleCurrency recorded on cashTrnxModel.
	 */
	public KioskReciept dispenseForeignCurrencyCash(KioskApplicationDetailsDto kioskApplicationDetailsDto, KioskCashMachineModel cashMachineModel,CashTrnxModel cashTrnxModel) {
		
		// The same application DTO entries drive this dispense, so fetchApplicationDetails must
		// have stored them on cashTrnxModel.
		Map<String, Object> mapFcMachineResponse = dispenseAmountForFcSaleCurrency(kioskApplicationDetailsDto, cashMachineModel, cashTrnxModel);
		
		// Status false means an entry failed; the reply is then not logged.
		if(cashTrnxModel.isStatus()) {
			if(mapFcMachineResponse!=null && mapFcMachineResponse.size()!=0) {
				
				KioskIbsProcessCashOutDTO kioskIbsProcessCashOutDTO = null;
				List<KioskDispenserResponse> lstFcMachineResponse = null;
				
				// The reply and list are read only for logging; the receipt is built from the
				// model either way.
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
		// The receipt wraps cashTrnxModel with payment type CASH.
		return new KioskReciept(cashTrnxModel, null, CashFlowConstant.kioskPaymentType.CASH.name());
	}
	

	/**
	 * Writes one machine log row for an exchange with the cash machine. The row holds identifiers
	 * from the details DTO, key as the message description, seq as the message sequence, a message
	 * type from the product, the current time, and xmlData or else the receipt as JSON. Failures
	 * are logged and printed but never thrown, so a logging problem does not stop the cash flow.
	 */
	public void saveIbsKioskCashLogs(KioskApplicationDetailsDto kioskApplicationDetailsDto, String xmlData, String key, String seq, KioskReciept kioskReciept) {
		
		try {
			
			// Every identifier comes from the details DTO, which must be non-null; a null DTO ends
			// in the catch block.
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
			
			// The log entity is filled field by field from the DTO values read above.
			CashMachineLogs armsLog = new CashMachineLogs();
			armsLog.setApplicationCountryId(applicationCountryId);
			armsLog.setCompanyId(companyId);
			armsLog.setBranchcode(branchCode);
			armsLog.setDocumentNo(documentNo);
			armsLog.setCreatedBy(mUserName);
			armsLog.setCustomerId(customerId);
			armsLog.setDocumentId(docId);
			armsLog.setDocumentFinanceYear(docFy);
			// The pay id is filled from the document number, the same value as documentNo.
			armsLog.setPayId(documentNo);
			armsLog.setMsgDesc(key);
			armsLog.setBagReference(bagRefrence);
			// The sequence string orders the messages logged for one document.
			armsLog.setMsgSeq(seq);

			// Only the product names IBS_KIOSK_REMIT, REMIT and IBS_KIOSK_FCSALE set a message
			// type, compared ignoring case; any other product leaves it unset.
			if (product != null) {
			if (product.equalsIgnoreCase(CashFlowConstant.kioskProductType.IBS_KIOSK_REMIT.name())) {
				armsLog.setMsgType(CashFlowConstant.kioskProductType.IBS_KIOSK_REMIT.getType());
			} else if (product.equalsIgnoreCase(CashFlowConstant.kioskProductType.REMIT.name())) {
				armsLog.setMsgType(CashFlowConstant.kioskProductType.REMIT.getType());
			} else if (product.equalsIgnoreCase(CashFlowConstant.kioskProductType.IBS_KIOSK_FCSALE.name())) {
				armsLog.setMsgType(CashFlowConstant.kioskProductType.IBS_KIOSK_FCSALE.getType());
			}
			}

			// A new SimpleDateFormat is built on each call, with millisecond precision and a
			// literal T between date and time.
			String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS";
			DateFormat df = new SimpleDateFormat(pattern);
			Date today = Calendar.getInstance().getTime();
			String todayAsString = df.format(today);

			// The formatted time is stored as a string, through ArgUtil.parseAsString.
			armsLog.setCreatedDate(ArgUtil.parseAsString(todayAsString));
			// Raw machine data wins. The receipt is serialised only when no data was given, and
			// with neither the column stays unset.
			if(ArgUtil.isNotEmpty(xmlData)) {
				armsLog.setXmlData(xmlData);
			}else if(kioskReciept!=null) {
				armsLog.setXmlData(JsonUtil.toJson(kioskReciept));
			}
			
			// The logger bean saves the row; any exception it throws lands in the catch below.
			cashMachineLoggger.save(armsLog);
			
		}catch(Exception e) {
			// The failure is logged at info level and the stack trace goes to standard error.
			logger.info("saving failed ibs machine logs : saveIbsKioskCashLogs");
			e.printStackTrace();
		}
	}

	/**
	 * Copies a receipt's cash model into a new CashTransactionDTO and saves it; receipts without a
	 * cash model are ignored. Card-related fields are set to null, the trace id comes from the
	 * current context rather than from the model, and exceptions are printed, not thrown.
	 */
	public void saveIbsKioskCashTrnxLogs(KioskReciept kioskReciept) {

		try {
			CashTrnxModel cashTrnxModel = null;
			
			// A null receipt or cash model leaves cashTrnxModel null, so nothing is saved.
			if(kioskReciept!=null && kioskReciept.getCashmodel()!=null) {
				cashTrnxModel = kioskReciept.getCashmodel();
			}
			
			if(cashTrnxModel!=null) {
				
				// A new row is built on every call, so each call adds a row rather than updating
				// one.
				CashTransactionDTO cashTransactionDTO = new CashTransactionDTO();
				
				// Id and the card-payment fields are set to null explicitly, since a cash row has
				// no card data.
				cashTransactionDTO.setId(null);
				cashTransactionDTO.setAuthorizationCode(null);
				cashTransactionDTO.setErrorCode(null);
				cashTransactionDTO.setPostId(null);
				cashTransactionDTO.setReceiptData(null);
				cashTransactionDTO.setReceiptDate(null);
				cashTransactionDTO.setTerminalCode(null);
				cashTransactionDTO.setTranId(null);
				
				// Amounts, statuses, bag reference, action and money description are copied as the
				// strings the model holds.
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
				// The trace id is taken fresh from the application context, not from the model's
				// traceid.
				cashTransactionDTO.setTraceid(AppContextUtil.getTraceId());
				
				String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS";
				DateFormat df = new SimpleDateFormat(pattern);
				Date today = Calendar.getInstance().getTime();
				String todayAsString = df.format(today);

				
				// The created date uses the same millisecond pattern as the machine log.
				cashTransactionDTO.setCreatedDate(ArgUtil.parseAsString(todayAsString));
				// The DAO performs the insert; any failure goes to the catch below.
				cashLogDao.saveCashTransaction(cashTransactionDTO);
				
			}
		}catch(Exception e) {
			// Failures are logged and printed, never rethrown.
			logger.info("saving failed ibs machine transaction logs : saveIbsKioskCashTrnxLogs");
			e.printStackTrace();
		}
	}
	
	/**
	 * Passes the civil id to the adapter and returns the response data, or null when no response
	 * object comes back; adapter exceptions propagate.
	 */
	public Map<String, Object> validateCivilIdCard(String civilId) throws Exception {

		Map<String, Object> civilIdData = null;
		// The full adapter response is logged as JSON before its data is taken.
		AmxApiResponse<Map<String, Object>, Object> civilIdCardResponse = adapterServiceClient.validateCivilIdCard(civilId);

		logger.info("validateCivilIdCard : civilIdCardResponse : " + JsonUtil.toJson(civilIdCardResponse));

		// Only the data part is returned; any other part of the response is dropped.
		if (civilIdCardResponse != null) {
			civilIdData = civilIdCardResponse.getData();
		}

		return civilIdData;

	}

	/**
	 * Asks the adapter for iPOS terminal details and returns the response data, or null when no
	 * response object comes back.
	 */
	public Map<String, Object> fetchIposDetails() throws Exception {

		Map<String, Object> iposDetails = null;
		AmxApiResponse<Map<String, Object>, Object> iposTerminalResponse = adapterServiceClient.fetchIposDetails();

		logger.info("fetchIposDetails : " + JsonUtil.toJson(iposTerminalResponse));

		// Exceptions from the adapter propagate to the caller, unlike in the capture methods.
		if (iposTerminalResponse != null) {
			iposDetails = iposTerminalResponse.getData();
		}

		return iposDetails;

	}
	
    /**
     * Refreshes the RS IN cassette section of a receipt's money description with a new cassette
     * count while keeping the other sections. Example: existing "RS IN : 20 * 5 LC IN : 10 * 2"
     * and new "RS IN : 20 * 4" give "RS IN : 20 * 4 LC IN : 10 * 2". It does nothing when the
     * receipt, its cash model or its description is empty, or when the count returns nothing.
     */
    public void updatedDipsenserMoneyDesc(KioskApplicationDetailsDto kioskApplicationDetailsDto , KioskCashMachineModel cashMachineModel,KioskReciept kioskReciept) {
    	
    	// An empty receipt, model or description ends the method before the machine is queried.
    	if(ArgUtil.isEmpty(kioskReciept) || ArgUtil.isEmpty(kioskReciept.getCashmodel()) || ArgUtil.isEmpty(kioskReciept.getCashmodel().getMoneyDesc())) {
    		return;
    	}
    	
    	// This queries the machine's cassette counts again. No RS IN text, whether from a failed
    	// reply or no matching currency, leaves the description unchanged.
    	String newRsIn=fetchCassetteCountDetails(kioskApplicationDetailsDto, cashMachineModel);
    	
    	// Nothing is rewritten without a fresh cassette section.
    	if(ArgUtil.isEmpty(newRsIn)) {
    		return;
    	}
    	
    	// The existing description is parsed rather than edited as text, so duplicate labels and
    	// null words are cleaned up on the way.
    	String existingMoneyDesc=kioskReciept.getCashmodel().getMoneyDesc();
    	

    	// Parse the existing money description into a map
    	Map<String, String> sectionMap = new LinkedHashMap<>();
        // extractSectionsAsMap needs a non-null input, hence this guard.
        if(ArgUtil.isNotEmpty(existingMoneyDesc)) {
        		sectionMap=extractSectionsAsMap(existingMoneyDesc);
        }
        
        // Construct the updated money description
        StringBuilder updatedMoneyDesc = new StringBuilder();
        
        // Add the new "RS IN" value
        updatedMoneyDesc.append(newRsIn.trim());
        
        // Add the other sections in their original order
        if (sectionMap != null && !sectionMap.isEmpty()) {
            // Sections are written back in marker order (LC IN, LC OUT, FC OUT) as "label :
            // value", which can reorder text that was stored in a different order.
            for (Map.Entry<String, String> entry : sectionMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                
                // Skip the "RS IN" key to avoid duplication
                if ("RS IN".equalsIgnoreCase(key)) {
                    // The old RS IN is skipped because the fresh one was already written first.
                    continue;
                }
                
                // The label and value are joined with " : ", rebuilding the same format the other
                // helpers write.
                updatedMoneyDesc.append(" ").append(key).append(" : ").append(value);
            }
        }
        
        // Update the KioskReciept with the new money description
        kioskReciept.getCashmodel().setMoneyDesc(updatedMoneyDesc.toString().trim());
    }
    
	/**
	 * Builds only the RS IN text from a cassette count: "RS IN : d * n" for the first cassette in
	 * the request currency and " And d * n" for each further one. It returns null when the reply
	 * is missing or not OK, or when no cassette matches. Unlike validateLocalCassetteCount it
	 * computes no total and changes no model.
	 */
	public String fetchCassetteCountDetails(KioskApplicationDetailsDto kioskApplicationDetailsDto, KioskCashMachineModel cashMachineModel) {

		String moneydesc = null;

		// The same cassette count call as validateLocalCassetteCount, made with the caller's
		// details and machine models.
		KioskIbsCassetteCurrencyDTO kioskIbsCassetteCurrencyDTO = ibsKioskTransactionManager.cassetteCount(kioskApplicationDetailsDto, cashMachineModel);
		if (kioskIbsCassetteCurrencyDTO != null && kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO() != null
				&& StringUtils.isNotBlank(kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO().getResponseCode())
				&& StringUtils.isNotBlank(kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO().getResponseMessage())) {

			logger.info("validateLocalCassetteCount : kioskIbsCassetteCurrencyDTO : " + JsonUtil.toJson(kioskIbsCassetteCurrencyDTO));

			// Only the plain OK code leads to the cassette list.
			if (ArgUtil.isEqual(kioskIbsCassetteCurrencyDTO.getKioskIbsResponseDTO().getResponseCode(), CashFlowConstant.IBS_KIOSK_STATUS.OK.getResponseCode())) {
				List<KioskIbsCassetteCountDTO> lstCassetteCount = kioskIbsCassetteCurrencyDTO.getLstKioskCassetteCount();
				if (lstCassetteCount != null && lstCassetteCount.size() != 0) {
					for (KioskIbsCassetteCountDTO kioskIbsCassetteCountDTO : lstCassetteCount) {
						// check for local currency

						if (kioskIbsCassetteCountDTO.getCurrency().equalsIgnoreCase(kioskApplicationDetailsDto.getCurrencyQuote())) {
							// Cassette currency is compared ignoring case and must be non-null;
							// the note count shown is the remaining count.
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
		// Null means no section; updatedDipsenserMoneyDesc treats that as nothing to update.
		return moneydesc;
	}

}
