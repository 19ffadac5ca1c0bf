/*
 * Runs one kiosk payment at a time, by cash or by card reader (IPOS), through the transaction
 * managers and the device adapter. A collection is first kept in `hold`. Once its money is taken
 * it moves to `accepted`, and `accepted` is then sent to the adapter to capture or to fail the
 * payment. As a Spring singleton, the fields `hold`, `accepted`, `machineStatus` and
 * `paymentStatus` are shared by every caller, so calls must follow an order: connectWithMachine
 * must run before collectOrRejectCashInternal, and a collect must run before any accept, reject or
 * capture. Each IPOS attempt is also written to the cash machine log.
 */
package com.evvato.jax.service;

import com.evvato.jax.adapter.ACardReaderService;
import com.evvato.jax.adapter.DeviceConnectorClient;
import com.evvato.jax.adapter.DeviceHealthService;
import com.evvato.jax.config.CashFlowConstant;
import com.evvato.jax.device.EscrowStatus;
import com.evvato.jax.dict.ResponseCodeESCROW;
import com.evvato.jax.dict.payg.CashTrnxModel;
import com.evvato.jax.dict.payg.IPosReceipt;
import com.evvato.jax.dict.payg.KioskReciept;
import com.evvato.jax.entities.CashMachineLogs;
import com.evvato.jax.entities.RefundModel;
import com.evvato.jax.kiosk.service.CashMachineLoggger;
import com.evvato.jax.manager.CashTransactionManager;
import com.evvato.jax.manager.IPosTransactionManager;
import com.evvato.utils.ArgUtil;
import com.evvato.utils.JsonPath;
import com.evvato.utils.JsonUtil;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ICollectionService {

	private static final Logger LOG = Logger.getLogger(ICollectionService.class);

	@Autowired
	CashTransactionManager cashTrnxManager;

	@Autowired
	ACardReaderService aCardReaderService;

	@Autowired
	DeviceConnectorClient adapterServiceClient;

	@Autowired
	DeviceHealthService deviceHealthService;

	@Autowired
	CashMachineLoggger cashMachineLoggger;

	@Autowired
	IPosTransactionManager iposTransactionManager;

	/**
	 * Snapshot of one collection. It holds the cash model, the raw request params, the refund
	 * limit, the IPOS receipt and the kiosk receipt that wraps them.
	 */
	public static class CollectionStore {
		CashTrnxModel cash = null;
		Map<String, Object> params = null;
		BigDecimal refundLimit = null;
		IPosReceipt ipos = null;
		KioskReciept kioskReciept = null;

		public BigDecimal getRefundLimit() {
			return refundLimit;
		}

		public CollectionStore(CashTrnxModel cash, Map<String, Object> params, BigDecimal refundLimit, IPosReceipt ipos,
				KioskReciept kioskRec) {
			super();
			this.cash = cash;
			this.params = params;
			this.refundLimit = refundLimit;
			this.ipos = ipos;
			this.kioskReciept = kioskRec;
		}

		/**
		 * This is the payload the adapter receives on capture or failure; the refund limit is not
		 * included in it.
		 */
		public Map<String, Object> toMap() {
			Map<String, Object> wrapper = new HashMap<String, Object>();
			wrapper.put("params", params);
			wrapper.put("cash", cash);
			wrapper.put("ipos", ipos);
			wrapper.put("kioskReciept", kioskReciept);
			return wrapper;
		}

		public CashTrnxModel getCash() {
			return cash;
		}

	}

	/**
	 * `hold` is a collection still waiting to be accepted or rejected; `accepted` is one whose
	 * money was taken and that now waits for capture. capturePayment and iposfailurePayment clear
	 * `accepted` in their finally blocks.
	 */
	private CollectionStore hold = null;
	private CollectionStore accepted = null;

	/**
	 * Reads the cash request fields through the JsonPath constants, with "" or ZERO as defaults,
	 * and lets the cash manager take the notes. It sets the maximum payable to amount plus refund
	 * limit: for example, amount 10 and limit 5 give "15". The result is stored as `hold`.
	 */
	public CashTrnxModel collectCash(Map<String, Object> params) {
		String newBagRef = "";
		IPosReceipt ipos = null;
		CashTrnxModel cash = new CashTrnxModel();
		try {
			String customerId = TRACK_ID.load(params, "");
			String documentNo = DOC_NO.load(params, "");
			String applId = APPL_ID.load(params, "");
			BigDecimal netAmount = AMOUNT.load(params, BigDecimal.ZERO);
			// This value comes from a top-level key rather than the kiosk/ path, and it is used
			// only in the log line below.
			String applicationCountryId = ArgUtil.parseAsString(params.get("applicationCountryId"));
			BigDecimal refundLimit = REFUND_LIMIT.load(params, BigDecimal.ZERO);

			LOG.info("params out : " + JsonUtil.toJson(params));
			LOG.info("Params info customerId : " + customerId + " documentNo :" + documentNo + " applId :" + applId
					+ " netAmount :" + netAmount + " applicationCountryId :" + applicationCountryId + " refundLimit :"
					+ refundLimit);
			cash = collectCash(netAmount, customerId, documentNo, newBagRef, refundLimit, params);

			BigDecimal maxAmount = BigDecimal.ZERO;
			if (netAmount != null)
				maxAmount = netAmount;
			if (refundLimit != null) {
				cash.setRefundlimit(refundLimit.toPlainString());
				maxAmount = maxAmount.add(refundLimit);
			}
			cash.setMaxPayableAmount(maxAmount.toPlainString());

			KioskReciept kioskReciept = new KioskReciept();
			kioskReciept.setServiceCode(CashFlowConstant.kioskPaymentType.CASH.name());
			kioskReciept.setCashmodel(cash);
			// `ipos` is still null in the cash path, so the kiosk receipt carries only the cash
			// model.
			kioskReciept.setIposReceipt(ipos);
			hold = new CollectionStore(cash, params, refundLimit, ipos, kioskReciept);

			return cash;
		} catch (Exception e) {
			e.printStackTrace();
			// a failed collection: the notes the machine may hold can still be given back
			cash.setStatus(false);
			cash.setMachineStatus(ResponseCodeESCROW.FEED_CASH_FAIL.name());
			hold = new CollectionStore(cash, params, null, ipos, null);
		}
		return cash;
	}

	/**
	 * Card-reader counterpart of collectCash. It reads amount, refundLimit and trackId as
	 * top-level keys instead of through the JsonPath constants. The maximum payable is the amount
	 * alone, with no refund limit added.
	 */
	public IPosReceipt collectIpos(Map<String, Object> params) {

		LOG.info("collectIpos params in : " + JsonUtil.toJson(params));
		BigDecimal netAmount = ArgUtil.parseAsBigDecimal(params.get("amount"));
		BigDecimal refundLimit = ArgUtil.parseAsBigDecimal(params.get("refundLimit"));
		String customerId = ArgUtil.parseAsString(params.get("trackId"));

		LOG.info("collectIpos netAmount : " + netAmount + " customerId : " + customerId);
		IPosReceipt ipos = collectIpos(netAmount, customerId, params);
		CashTrnxModel cash = null;
		KioskReciept kioskReciept = new KioskReciept();
		kioskReciept.setServiceCode(CashFlowConstant.kioskPaymentType.IPOS.name());
		kioskReciept.setIposReceipt(ipos);
		kioskReciept.setCashmodel(cash);
		if (netAmount != null) {
			ipos.setMaxPayableAmount(netAmount.toPlainString());
		}
		hold = new CollectionStore(cash, params, refundLimit, ipos, kioskReciept);
		return ipos;
	}

	/**
	 * The manager takes documentNo before customerId, which is the reverse of this method's own
	 * parameter order.
	 */
	private CashTrnxModel collectCash(BigDecimal netAmount, String customerId, String documentNo, String newBagRef,
			BigDecimal refundLimit, Map<String, Object> params) {
		return cashTrnxManager.collectCash(netAmount, documentNo, customerId, newBagRef, refundLimit,
				params);
	}

	private IPosReceipt collectIpos(BigDecimal netAmount, String customerId, Map<String, Object> params) {
		LOG.info("collectIpos params in : " + JsonUtil.toJson(params) + "  netAmount : " + netAmount + " customerId : "
				+ customerId);
		IPosReceipt ipos = iposTransactionManager.iPosTransaction(netAmount, customerId, params);
		if (ipos != null) {
			LOG.info("collectIpos params out : " + JsonUtil.toJson(ipos));
		}

		LOG.info("collectIpos params out");
		return ipos;
	}

	/**
	 * Acts only when `hold` exists and something other than "0" was deposited. On success, `hold`
	 * moves to `accepted` with ACCEPT_MONEY. If the manager refuses, `hold` is kept and marked
	 * FAIL_ACCEPT_MONEY. If nothing was deposited, `hold` is dropped and null is returned, which
	 * is also the result when there is no `hold` at all.
	 */
	public CashTrnxModel acceptMoneyInternal(Map<String, Object> params) throws Exception {
		if (hold != null) {
			if (hold.getCash().getAmount() != null && hold.getCash().getDeposited() != null
					&& !hold.getCash().getDeposited().equalsIgnoreCase("0")) {
				if (cashTrnxManager.acceptMoney(hold.getCash().getCustomerid(), hold.getCash().getDocNo(),
						hold.params)) {
					accepted = hold;
					hold = null;
					accepted.cash.setMoneyStatus(ResponseCodeESCROW.ACCEPT_MONEY.name());
					return accepted.cash;
				} else {
					hold.cash.setMoneyStatus(ResponseCodeESCROW.FAIL_ACCEPT_MONEY.name());
					return hold.cash;
				}
			} else {
				hold = null;
			}
		}
		return null;
	}

	public RefundModel refund(BigDecimal refund, String customerId, String documentNo, Map<String, Object> params)
			throws Exception {

		return cashTrnxManager.refund(refund, documentNo, customerId, params);
	}

	public void disconnectMachine() throws Exception {
		cashTrnxManager.disconnectMachine();
	}

	CashTrnxModel machineStatus = null;

	/**
	 * Caches the machine status in `machineStatus`, which collectOrRejectCashInternal and the
	 * failure branch of rejectMoney both read, and mirrors it into the EscrowStatus health device.
	 * A failure of the health update is only printed and does not change the result.
	 */
	public CashTrnxModel connectWithMachine(Map<String, Object> params) throws Exception {

		machineStatus = cashTrnxManager.checkMachineStatus(params);
		if (ArgUtil.is(machineStatus)) {
			try {
				deviceHealthService.device(EscrowStatus.class).setStatus(machineStatus.getMachineStatus());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return machineStatus;
	}

	/**
	 * Rejects using the held collection's document number, not the documentNo argument, so `hold`
	 * must be set. On success the held cash is returned as MONEY_REJECTED and `hold` is cleared.
	 * On failure the cached `machineStatus` is marked FAIL_REJECT and returned.
	 */
	public CashTrnxModel rejectMoney(String documentNo, Map<String, Object> params) throws Exception {

		if (cashTrnxManager.rejectMoney(hold.getCash().getDocNo(), params)) {
			CashTrnxModel cash = hold.getCash();
			hold = null;
			cash.setMoneyStatus(ResponseCodeESCROW.MONEY_REJECTED.name());
			return cash;
		} else {
			machineStatus.setMoneyStatus(ResponseCodeESCROW.FAIL_REJECT.name());
			return machineStatus;
		}

	}

	/**
	 * Outcome of the last capture or failure call. It is reset to "" at the start of each cash or
	 * IPOS transaction and copied into the transaction status afterwards.
	 */
	public String paymentStatus = "";
	public static JsonPath RESULT = new JsonPath("resultCode");

	/**
	 * Sends `accepted` to the adapter along with the device and session pairing credentials. A
	 * resultCode of "CAPTURED", matched case-insensitively, gives PAYMENT_CAPTURED; any other or
	 * empty code gives PAYMENT_NOT_CAPTURED. Any exception sets NOT_CAPTURED, resets the card
	 * reader and returns null. The finally block clears `accepted` either way, so each accepted
	 * collection is sent at most once.
	 */
	public Map<String, Object> capturePayment() throws Exception {

		try {
			LOG.info(" capturePayment in ");
			LOG.info(" accepted in : " + accepted.toMap());
			Map<String, Object> output = adapterServiceClient
					.capturePayment(aCardReaderService.getDevicePairingCreds(),
							aCardReaderService.getSessionPairingCreds(), accepted.toMap())
					.getResult();

			accepted = null;
			String result = RESULT.load(output, "");
			LOG.info("result : " + result);
			if (!ArgUtil.isEmptyString(result)) {

				if (result.equalsIgnoreCase("CAPTURED")) {
					paymentStatus = ResponseCodeESCROW.PAYMENT_CAPTURED.name();
				} else {
					paymentStatus = ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name();
				}
			} else {
				paymentStatus = ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name();
			}

			return output;
		} catch (Exception e) {
			LOG.info(" capturePayment out error : " + e.getMessage());
			paymentStatus = ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name();
			aCardReaderService.reset();
			return null;
		} finally {
			accepted = null;
		}

	}

	/**
	 * Main cash flow: collect, then branch on the money status. EQUAL_AMOUNT accepts and captures.
	 * LESSER_AMOUNT and GREATER_AMOUNT_MONEY_IN_HANG_STAGE reject. An excess above the refund
	 * limit rejects. Any other excess is accepted, refunded and captured, and a failed collect
	 * rejects.
	 */
	public CashTrnxModel collectOrRejectCashInternal(Map<String, Object> params, String bagRef) throws Exception,
			SQLException {
		CashTrnxModel check = new CashTrnxModel();

		paymentStatus = "";
		check = collectCash(params);
		check.setBagRef(bagRef);
		if (check.isStatus()) {
			// Reads the status cached by connectWithMachine, so that method must have run first.
			check.setMachineStatus(machineStatus.getMachineStatus());
			if (ResponseCodeESCROW.EQUAL_AMOUNT.name().equalsIgnoreCase(check.getMoneyStatus())) {
				acceptMoneyInternal(params);
				check.setCollected(check.getDeposited());
				Map<String, Object> output = capturePayment();
				check.setPaymentCaptureOutput(output);
				check.setTrnxStatus(paymentStatus);
				LOG.info("payment Status : " + paymentStatus);
				LOG.info("payment output : " + JsonUtil.toJson(output));
			} else if (ResponseCodeESCROW.LESSER_AMOUNT.name().equalsIgnoreCase(check.getMoneyStatus())) {
				rejectMoney(check.getDocNo(), params);
				check.setMoneyStatus(ResponseCodeESCROW.MONEY_REJECTED_LESSER_AMOUNT.name());
				check.setStatus(false);
			} else if (check.getMoneyStatus()
					.equalsIgnoreCase(ResponseCodeESCROW.GREATER_AMOUNT_MONEY_IN_HANG_STAGE.name())) {
				rejectMoney(check.getDocNo(), params);
				check.setMoneyStatus(ResponseCodeESCROW.MONEY_REJECTED_GREATER_AMOUNT.name());
				check.setStatus(false);
			} else if ((new BigDecimal(check.getDeposited())
					.subtract(new BigDecimal(check.getAmount())).compareTo(hold.getRefundLimit())) > 0) {
				rejectMoney(check.getDocNo(), params);
				check.setMoneyStatus(ResponseCodeESCROW.MONEY_REJECTED_GREATER_AMOUNT.name());
				check.setStatus(false);
			} else {
				// The refund is the whole excess, for example 20 - 15 = 5, and it is at most the
				// refund limit because of the check above.
				BigDecimal refundAmount = new BigDecimal(check.getDeposited())
						.subtract(new BigDecimal(check.getAmount()));
				// This moves `hold` to `accepted`, so the refund results below are also written
				// onto `accepted.cash`, which is the data capturePayment sends.
				acceptMoneyInternal(params);
				check.setCollected(check.getDeposited());
				LOG.info("refund flow start refundAmount :" + refundAmount + " Customer Id "
						+ check.getCustomerid() + " Doc No :" + check.getDocNo() + " params : "
						+ JsonUtil.toJson(params));
				RefundModel refundModel = refund(refundAmount, check.getCustomerid(), check.getDocNo(), params);

				if (refundModel.isBoRefund()) {
					check.setRefundStatus(ResponseCodeESCROW.REFUND_DONE.name());
					check.setLstTotalRefundKIOSKDenomination(refundModel.getLstTotalRefundKIOSKDenomination());
					accepted.cash.setLstTotalRefundKIOSKDenomination(refundModel.getLstTotalRefundKIOSKDenomination());
					accepted.cash.setRefundStatus(ResponseCodeESCROW.REFUND_DONE.name());
				} else {
					check.setRefundStatus(ResponseCodeESCROW.REFUND_FAIL.name());
					accepted.cash.setRefundStatus(ResponseCodeESCROW.REFUND_FAIL.name());
				}

				Map<String, Object> output = capturePayment();
				check.setPaymentCaptureOutput(output);
				check.setTrnxStatus(paymentStatus);
				LOG.info("payment Status : " + paymentStatus);
				LOG.info("payment output : " + JsonUtil.toJson(output));
			}
		} else {
			// A failed collect still tries to give back whatever notes the machine holds.
			rejectMoney(check.getDocNo(), params);
			check.setMoneyStatus(CashFlowConstant.MONEY_REJECTED);
		}
		return check;

	}

	/**
	 * Card-reader flow. It collects through collectIpos and stamps docNo as both document number
	 * and payId, and trackId as the customer. With no IPOS error, it captures and sets
	 * ACCEPT_MONEY only if the status is PAYMENT_CAPTURED. With an error, it reports the failure
	 * to the adapter instead. In both cases `hold` moves to `accepted` first, and a "Payment" log
	 * entry is saved.
	 */
	public IPosReceipt collectIposTrnx(Map<String, Object> params) throws Exception, SQLException {

		if (params != null && !params.isEmpty()) {
			LOG.info(" params in : " + JsonUtil.toJson(params));
		}

		// This empty receipt is replaced at once by the result of collectIpos.
		IPosReceipt ipos = new IPosReceipt();
		paymentStatus = "";
		ipos = collectIpos(params);
		String documentNo = DOC_NO.load(params, "");
		String customerId = TRACK_ID.load(params, "");
		ipos.setDocNo(documentNo);
		ipos.setCustomerId(customerId);
		ipos.setPayId(documentNo);
		LOG.info(" ipos in : " + JsonUtil.toJson(ipos));

		if (ArgUtil.isEmpty(ipos.getIposError())) {
			accepted = hold;
			hold = null;
			Map<String, Object> output = capturePayment();
			ipos.setPaymentCaptureOutput(output);
			ipos.setTrnxStatus(paymentStatus);
			if (!(paymentStatus == null) && !paymentStatus.equalsIgnoreCase("")
					&& paymentStatus.equalsIgnoreCase(ResponseCodeESCROW.PAYMENT_CAPTURED.name())) {
				ipos.setMoneyStatus(ResponseCodeESCROW.ACCEPT_MONEY.name());
			} else {
				ipos.setMoneyStatus(ResponseCodeESCROW.FAIL_ACCEPT_MONEY.name());
			}
			LOG.info("payment Status : " + paymentStatus);
			LOG.info("payment output : " + JsonUtil.toJson(output));
		} else {
			accepted = hold;
			hold = null;
			LOG.info(" ipos failure in : " + JsonUtil.toJson(accepted.toMap()));
			iposfailurePayment();
		}
		LOG.info(" ipos out : " + JsonUtil.toJson(ipos));
		saveKioskLogs(params, ipos, "Payment");
		return ipos;
	}

	/**
	 * Builds a CashMachineLogs entry from the request params, with "" for missing fields. The
	 * creation time is formatted as yyyy-MM-dd'T'HH:mm:ss.SSS in the default time zone. The
	 * receipt is stored as JSON, or as fixed text when it is empty. Exceptions are only printed,
	 * so a logging failure never changes the payment result.
	 */
	public void saveKioskLogs(Map<String, Object> params, IPosReceipt ipos, String MSG) {
		try {
			LOG.info("Save KIOSK Arms Log : Enter into saveKioskLogs Method");

			String customerId = TRACK_ID.load(params, "");
			String documentNo = DOC_NO.load(params, "");
			String docFy = DOC_FY.load(params, "");
			String docId = DOC_ID.load(params, "");
			String applicationCountryId = APPL_ID.load(params, "");
			String companyId = COMPANY_ID.load(params, "");
			String branchCode = BRANCH_CODE.load(params, "");
			String mUserName = USER_NAME.load(params, "");

			CashMachineLogs armsLog = new CashMachineLogs();

			LOG.info("\t getKioskDocumentNumber():" + documentNo);
			if (applicationCountryId != null) {
				armsLog.setApplicationCountryId(applicationCountryId);
			}
			if (companyId != null) {
				armsLog.setCompanyId(companyId);
			}
			if (documentNo != null) {
				armsLog.setDocumentNo(documentNo);
			}

			if (branchCode != null) {
				armsLog.setBranchcode(branchCode);
			}
			armsLog.setCreatedBy(mUserName);
			String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS";
			DateFormat df = new SimpleDateFormat(pattern);
			java.util.Date today = Calendar.getInstance().getTime();
			String todayAsString = df.format(today);
			armsLog.setCreatedDate(ArgUtil.parseAsString(todayAsString));
			LOG.info("collect saveKioskLogs Created Date : "+todayAsString);

			if (customerId != null) {
				armsLog.setCustomerId(customerId);
			}

			if (docId != null) {
				armsLog.setDocumentId(docId);
			}

			if (docFy != null) {
				armsLog.setDocumentFinanceYear(docFy);
			}
			armsLog.setPayId(documentNo);
			armsLog.setMsgDesc(MSG);

			if (ArgUtil.isEmpty(ipos)) {
				armsLog.setIposReceipt("Emptiy Receipt, Time Out");
			} else {
				armsLog.setIposReceipt(JsonUtil.toJson(ipos));
			}
			
			LOG.info("JSON:"+JsonUtil.toJson(armsLog));
			cashMachineLoggger.save(armsLog);
			LOG.info("Save KIOSK Arms Log : Exit saveKioskLogs Method");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Works like capturePayment but calls the adapter's failurePayment. It always ends with
	 * PAYMENT_NOT_CAPTURED, and the returned resultCode is only logged.
	 */
	public Map<String, Object> iposfailurePayment() throws Exception {

		try {
			LOG.info(" iposfailurePayment in ");
			LOG.info(" iposfailurePayment in : " + accepted.toMap());
			Map<String, Object> output = adapterServiceClient
					.failurePayment(aCardReaderService.getDevicePairingCreds(),
							aCardReaderService.getSessionPairingCreds(), accepted.toMap())
					.getResult();

			accepted = null;
			String result = RESULT.load(output, "");
			LOG.info("result : " + result);
			paymentStatus = ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name();

			return output;
		} catch (Exception e) {
			LOG.info(" capturePayment out error : " + e.getMessage());
			paymentStatus = ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name();
			aCardReaderService.reset();
			return null;
		} finally {
			accepted = null;
		}

	}

	/**
	 * These are keys read from the request params by load(params, default), which returns the
	 * given default when the key is absent.
	 */
	public static JsonPath AMOUNT = new JsonPath("amount");
	public static JsonPath TRACK_ID = new JsonPath("trackId");

	public static JsonPath DOC_NO = new JsonPath("docNo");

	public static JsonPath APPL_ID = new JsonPath("kiosk/applicationCountryId");
	public static JsonPath COMPANY_ID = new JsonPath("kiosk/companyId");
	public static JsonPath BRANCH_CODE = new JsonPath("kiosk/branchCode");
	public static JsonPath USER_NAME = new JsonPath("kiosk/mUserName");
	public static JsonPath REFUND_LIMIT = new JsonPath("kiosk/refundLimit");
	public static JsonPath PAYMENT_TYPE = new JsonPath("kiosk/paymentType");

	public static JsonPath TRACK_ID1 = new JsonPath("trackId");

	public static JsonPath DOC_NO1 = new JsonPath("docNo");

	public static JsonPath DOC_FY = new JsonPath("docFy");
	public static JsonPath DOC_ID = new JsonPath("docId");

}
