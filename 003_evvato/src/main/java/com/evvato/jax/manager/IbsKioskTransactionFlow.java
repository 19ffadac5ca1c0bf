/*
 * Runs the kiosk payment flows for cash (escrow) and card-terminal (IPOS) payments, plus cancel,
 * pause, resume and stop of a cash session, smart card reading, and pass-through calls for
 * blinkers, refill stock and scanned images. A payment request map is turned into a CashTrnxModel
 * by ibsKioskValidationCalls (parameters first, then application details, then machine details),
 * merged into a KioskApplicationDetailsDto, and routed by service code to the cash or IPOS branch.
 * Each branch writes logs and then calls paymentCapture on success or paymentNotCapture on
 * failure, and the result travels back in a KioskReciept. Cash flows clear the shared
 * denominationStore before and after running. The static ACardReaderService.CONTEXT is used to
 * toggle the IPOS scheduler and to read card data.
 */
package com.evvato.jax.manager;

import com.evvato.jax.AppContextUtil;
import com.evvato.jax.adapter.ACardReaderService;
import com.evvato.jax.adapter.DeviceConnectorClient;
import com.evvato.jax.config.AppConfiger;
import com.evvato.jax.config.CashFlowConstant;
import com.evvato.jax.device.CardData;
import com.evvato.jax.device.SmartCardData;
import com.evvato.jax.dict.ResponseCodeESCROW;
import com.evvato.jax.dict.ResponseCodeIPOS;
import com.evvato.jax.dict.Tenant;
import com.evvato.jax.dict.UserClient;
import com.evvato.jax.dict.payg.CashTrnxModel;
import com.evvato.jax.dict.payg.IPosReceipt;
import com.evvato.jax.dict.payg.KioskReciept;
import com.evvato.jax.ibsResponse.KioskIbsResponseDTO;
import com.evvato.jax.ibsResponse.KioskIbsScanImageResponseDTO;
import com.evvato.jax.kiosk.KioskApplicationDetailsDto;
import com.evvato.jax.kiosk.KioskApplicationDto;
import com.evvato.jax.kiosk.KioskCashDepositDto;
import com.evvato.jax.kiosk.KioskCashMachineModel;
import com.evvato.jax.kiosk.KioskCashStatusDto;
import com.evvato.jax.kiosk.KioskCassetteCountDto;
import com.evvato.jax.kiosk.KioskPaymentStatusDto;
import com.evvato.jax.kiosk.KioskScanRequestDto;
import com.evvato.jax.kiosk.KioskStockUpdateDto;
import com.evvato.jax.service.KioskIbsDenominationStore;
import com.evvato.utils.ArgUtil;
import com.evvato.utils.JsonPath;
import com.evvato.utils.JsonUtil;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean behind a class-based (TARGET_CLASS) proxy, so injected references
 * point at a generated subclass. Apart from the injected collaborators, no per-transaction state
 * is kept in fields: each call passes its state through parameters and the returned receipt.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class IbsKioskTransactionFlow {  

	private static final Logger logger = Logger.getLogger(IbsKioskTransactionFlow.class);
	
	/**
	 * Paths read from the request map by iBsKioskTransactionFlow and fetchKioskApplicationDetails.
	 * Paths containing a slash address fields nested under a "kiosk" object. PIN_AVAIL and
	 * CUST_AVAIL are used only in readSmartCard, against the map returned by civil-id validation
	 * rather than the request.
	 */
	public static JsonPath SERVICECODE = new JsonPath("serviceCode");
	public static JsonPath DOC_NO = new JsonPath("docNo");
	public static JsonPath DOC_FY = new JsonPath("docFy");
	public static JsonPath DOC_ID = new JsonPath("docId");
	public static JsonPath CHANNEL = new JsonPath("channel");
	public static JsonPath SOURCE_TOKEN = new JsonPath("sourceToken");
	public static JsonPath CURRENCY_QUOTE = new JsonPath("currencyCode");
	public static JsonPath APPL_ID = new JsonPath("kiosk/applicationCountryId");
	public static JsonPath COMPANY_ID = new JsonPath("kiosk/companyId");
	public static JsonPath BRANCH_CODE = new JsonPath("kiosk/branchCode");
	public static JsonPath USER_NAME = new JsonPath("kiosk/mUserName");
	public static JsonPath IPOS_TYPE = new JsonPath("kiosk/iposType");
	public static JsonPath TERMINAL_ID = new JsonPath("kiosk/terminalId");
	public static JsonPath TRANSACTION_ID = new JsonPath("kiosk/transactionId");
	public static JsonPath AUTH_CODE = new JsonPath("kiosk/authCode");
	public static JsonPath PIN_AVAIL = new JsonPath("pinAvailable");
	public static JsonPath CUST_AVAIL = new JsonPath("customerAvailable");
	
	/**
	 * Main collaborator, doing most of the work: request parsing, machine details, escrow
	 * accept/cancel/pause/stop/resume, cassette checks, cash logs, and the remote capture calls
	 * used by paymentCapture and paymentNotCapture.
	 */
	@Autowired
	IbsKioskValidationCalls ibsKioskValidationCalls;

	/**
	 * Terminal manager used only when iposType is IPOS_OLD, which is also the only type that
	 * re-enables the IPOS scheduler.
	 */
	@Autowired
	IbsKioskIposTrnxManager ibsKioskIposTrnxManager;

	/**
	 * Handles IPOS_NEW and IPOS_WIRELESS transactions and device status updates. It also writes
	 * the IPOS logs for every terminal type in iBsKioskIposPayment.
	 */
	@Autowired
	IbsKioskNewIposTrnxManager ibsKioskNewIposTrnxManager;

	/**
	 * Handles only the IPOS_A35 terminal type.
	 */
	@Autowired
	IbsKioskNewIposTranxManagerV1 ibsKioskNewIposTrnxManagerV1;

	/**
	 * Used for the KWT smart card read, the blinkers, refill operations and scanned images.
	 */
	@Autowired
	IbsKioskTransactionManager ibsKioskTransactionManager;
	
	/**
	 * Used only on the OMN tenant path, to poll card details by terminal id.
	 */
	@Autowired
	DeviceConnectorClient adapterServiceClient;
	
	/**
	 * Supplies the tenant value that picks the smart card reading path; readSmartCard tolerates it
	 * or its tenant being null.
	 */
	@Autowired
	AppConfiger appConfiger;
	
	/**
	 * Cleared at the start and end of both iBsKioskCashPayment and resumeTransaction, so each of
	 * those flows begins and ends with an empty store.
	 */
	@Autowired
	KioskIbsDenominationStore denominationStore;
	
	/**
	 * The static card reader context may not exist yet. In that case the toggle is skipped with a
	 * warning instead of failing the payment. The transaction flow switches the scheduler off
	 * before validation, and only the IPOS_OLD branch switches it back on.
	 */
	private void updateIposSchedulerStatus(Boolean status) {
		if (ACardReaderService.CONTEXT == null) {
			logger.warn("Skipping iposSchedulerStatus update to " + status + " because card reader context is not initialized");
			return;
		}
		ACardReaderService.CONTEXT.iposSchedulerStatus(status);
	}
	
	/**
	 * May return null. readSmartCard checks the result and reports NO_SERVICES rather than
	 * dereferencing it.
	 */
	private ACardReaderService getCardReaderContext() {
		if (ACardReaderService.CONTEXT == null) {
			logger.warn("Card reader context is not initialized yet");
		}
		return ACardReaderService.CONTEXT;
	}

	/**
	 * To fetch payment status
	 * 
	 * @return
	 */
	public KioskPaymentStatusDto validatePaymentStatus() {
		// Both flags end up TRUE on every call. No device or service is queried here, so the
		// initial FALSE values never reach the returned DTO.
		KioskPaymentStatusDto kioskPaymentStatusDto = new KioskPaymentStatusDto();
		Boolean cashStatus = Boolean.FALSE;
		Boolean iposStatus = Boolean.FALSE;

		cashStatus = Boolean.TRUE;
		iposStatus = Boolean.TRUE;

		kioskPaymentStatusDto.setCashStatus(cashStatus);
		kioskPaymentStatusDto.setIposStatus(iposStatus);
		return kioskPaymentStatusDto;
	}

	/**
	 * To validate the payments and handle cash and IPOS flows
	 * 
	 * @param params
	 * @return
	 */
	public KioskReciept iBsKioskTransactionFlow(Map<String, Object> params) {

		// variable declarations
		KioskReciept kioskReciept = null;

		// fetching service code like cash, ipos
		String serviceCode = SERVICECODE.load(params, "");
		// When a service code is present, the scheduler is paused and all validation and detail
		// calls run before the code is matched. A code other than CASH or IPOS still performs that
		// validation work and then returns a null receipt.
		if (serviceCode != null) {

			// Turned off before any device work so it does not compete with this transaction.
			// IPOS_OLD later turns it back on.
			updateIposSchedulerStatus(false);
			// validating all the paramters like applicationId, docId, docNo, etc.,
			CashTrnxModel cashTrnxModel = ibsKioskValidationCalls.fetchParamDetails(params);

			// call jax to get kiosk payment details data like docId, paymentId, etc
			ibsKioskValidationCalls.fetchApplicationDetails(params, cashTrnxModel);

			// fetch IBS details
			KioskCashMachineModel cashMachineModel = ibsKioskValidationCalls
					.fetchIbsMachineDetails(cashTrnxModel.getApplicationDto());

			// Merges request-map fields with the values the validation calls wrote into
			// cashTrnxModel and its applicationDto. The currency quote comes from the machine
			// model. Returns null when the model has no applicationDto.
			KioskApplicationDetailsDto kioskApplicationDetailsDto = fetchKioskApplicationDetails(params,
					cashMachineModel, cashTrnxModel);

			// Matched case-insensitively against the enum name, so "cash" and "CASH" both take
			// this branch. The service code is stamped on the receipt so that resumeTransaction
			// can read it back later.
			if (serviceCode.equalsIgnoreCase(CashFlowConstant.kioskPaymentType.CASH.name())) {
				// cash payment flow
				kioskReciept = iBsKioskCashPayment(kioskApplicationDetailsDto,cashMachineModel,cashTrnxModel);
				if (kioskReciept != null) {
					kioskReciept.setServiceCode(serviceCode);
				}
			} else if (serviceCode.equalsIgnoreCase(CashFlowConstant.kioskPaymentType.IPOS.name())) {
				kioskReciept = iBsKioskIposPayment(kioskApplicationDetailsDto,cashMachineModel,cashTrnxModel);
				if (kioskReciept != null) {
					kioskReciept.setServiceCode(serviceCode);
				}
			}

		}
		return kioskReciept;
	}

	/**
	 * To validate the cash payments
	 * 
	 * @param kioskApplicationDetailsDto
	 * @param cashMachineModel
	 * @param cashTrnxModel
	 * @return
	 */
	public KioskReciept iBsKioskCashPayment(KioskApplicationDetailsDto kioskApplicationDetailsDto, KioskCashMachineModel cashMachineModel,CashTrnxModel cashTrnxModel) {

		// variable declarations
		KioskReciept kioskReciept = null;

		Map<String, Object> jaxResponse = null;
		
		denominationStore.clear();

		KioskApplicationDto applicationDto = cashTrnxModel.getApplicationDto();

		// Validate cash input and return if fails
		cashMachineModel.setTimeOut("10");
		// The local-currency dispenser and a short timeout are set before the cassette-count
		// check. A remit or FC sale then raises the timeout to "70" before cash is accepted.
		cashMachineModel.setDispenserId(CashFlowConstant.KIOSK_DISPENSER_TYPE.LOCALCURRENCY.getType());
		ibsKioskValidationCalls.validateLocalCassetteCount(kioskApplicationDetailsDto, cashMachineModel,
				cashTrnxModel);

		// The full DTOs are logged as JSON before acceptance begins, so the pre-payment state is
		// visible in the logs.
		logger.info("iBsKioskCashPayment : " + "kioskApplicationDetailsDto : "
				+ JsonUtil.toJson(kioskApplicationDetailsDto));
		logger.info("iBsKioskCashPayment : " + "cashMachineModel : " + JsonUtil.toJson(cashMachineModel));
		logger.info("iBsKioskCashPayment : " + "cashTrnxModel : " + JsonUtil.toJson(cashTrnxModel));

		// cash payment flow for remit
		if (applicationDto.getProduct()
				.equalsIgnoreCase(CashFlowConstant.kioskProductType.IBS_KIOSK_REMIT.name())) {

			// A remit accepts local cash without the foreign-currency dispenser. FC sale (below)
			// enables it so foreign notes can be paid out. For any other product, no cash is
			// accepted and kioskReciept stays null when it is passed to the logging and capture
			// steps.
			cashMachineModel.setTimeOut("70");
			cashMachineModel.setForeignCurrencyDispenser(Boolean.FALSE);
			// accept cash for remit
			kioskReciept = ibsKioskValidationCalls.acceptCashRemit(kioskApplicationDetailsDto, cashMachineModel,
					cashTrnxModel);

		}
		// cash payment flow for fc sale
		else if (applicationDto.getProduct()
				.equalsIgnoreCase(CashFlowConstant.kioskProductType.IBS_KIOSK_FCSALE.name())) {

			cashMachineModel.setTimeOut("70");
			cashMachineModel.setForeignCurrencyDispenser(Boolean.TRUE);
			// accept cash for fc sale
			kioskReciept = ibsKioskValidationCalls.acceptCashFCsale(kioskApplicationDetailsDto, cashMachineModel,
					cashTrnxModel);

		}

		// updated the cassette dispense money description
		ibsKioskValidationCalls.updatedDipsenserMoneyDesc(kioskApplicationDetailsDto, cashMachineModel,
				kioskReciept);
		// save logs for kiosk cash
		ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, null,
				CashFlowConstant.kioskIposActionType.payment.name(), "29", kioskReciept);

		// save logs for kiosk cash transaction
		ibsKioskValidationCalls.saveIbsKioskCashTrnxLogs(kioskReciept);

		// paymentCapture only marks an accepted cash model as CASH_PAYMENT_PENDING and calls the
		// remote capture. The captured output is stored on the cash model for the caller.
		jaxResponse = paymentCapture(kioskReciept, kioskApplicationDetailsDto);

		if (jaxResponse != null && kioskReciept.getCashmodel() != null) {
			kioskReciept.getCashmodel().setPaymentCaptureOutput(jaxResponse);
		}
		
		// Success needs both moneyStatus ACCEPT_MONEY and trnxStatus PAYMENT_CAPTURED. For
		// example, ACCEPT_MONEY with CASH_PAYMENT_PENDING (capture not confirmed) counts as
		// failure and goes to failedResponse. No code in this class sets PAYMENT_CAPTURED.
		Boolean paymentStatus = Boolean.FALSE;
		if (ArgUtil.isNotEmpty(kioskReciept) && ArgUtil.isNotEmpty(kioskReciept.getCashmodel())) {
			// Rebinds the parameter to the receipt's own cash model, which is the one the
			// acceptance call returned. It may not be the object that was passed in.
			cashTrnxModel = kioskReciept.getCashmodel();
			if (ArgUtil.isNotEmpty(cashTrnxModel.getMoneyStatus())
					&& cashTrnxModel.getMoneyStatus()
							.equalsIgnoreCase(ResponseCodeESCROW.ACCEPT_MONEY.name())) {
				if (ArgUtil.isNotEmpty(cashTrnxModel.getTrnxStatus())
						&& cashTrnxModel.getTrnxStatus()
								.equalsIgnoreCase(ResponseCodeESCROW.PAYMENT_CAPTURED.name())) {
					paymentStatus = Boolean.TRUE;
				}
			}
		}
		if(!paymentStatus){
			failedResponse(kioskReciept, kioskApplicationDetailsDto);
		}
		// Cleared again so denomination data from this payment is not left for the next flow.
		denominationStore.clear();
		
		return kioskReciept;
	}
	
	/**
	 * Thin wrapper used by the cash, cancel and resume flows. The outcome is only logged, and any
	 * status changes are made on the receipt inside paymentNotCapture.
	 */
	public void failedResponse(KioskReciept kioskReciept,KioskApplicationDetailsDto kioskApplicationDetailsDto){
		// failure response
		logger.info("Json response for cashTrnxModel failed ");

		Map<String, Object> jaxResponse = null;
		jaxResponse = paymentNotCapture(kioskReciept, kioskApplicationDetailsDto);
		if (jaxResponse != null) {
			logger.info("Json response (failedResponse) for jaxResponse failed " + JsonUtil.toJson(jaxResponse));
		}
	}

	/**
	 * To handle cancel transaction of Kiosk
	 * 
	 * @param kioskReciept
	 * @return
	 */
	public KioskReciept cancelKioskTransaction(KioskReciept kioskReciept) {

		// variable declarations
		KioskApplicationDto applicationDto = null;
		// Starts at zero, so a missing collected value skips the machine cancel but still reports
		// failure.
		CashTrnxModel cashmodel = null;
		BigDecimal collectedAmount = BigDecimal.ZERO;

		// validating and fetching the details
		if (kioskReciept != null && kioskReciept.getCashmodel() != null) {
			cashmodel = kioskReciept.getCashmodel();
		}

		if (cashmodel != null && cashmodel.getApplicationDto() != null) {
			applicationDto = cashmodel.getApplicationDto();
		}

		if (ArgUtil.isNotEmpty(applicationDto) && ArgUtil.isNotEmpty(cashmodel)) {

			// checking for money and payment
			if (ArgUtil.isNotEmpty(cashmodel.getCollected())) {
				// The collected amount is held as a string. A non-numeric value throws
				// NumberFormatException from the BigDecimal constructor, which is not caught here.
				collectedAmount = new BigDecimal(cashmodel.getCollected());
			}

			// The cash machine is only driven when notes were actually inserted. For example,
			// collected "0" or an empty value skips the cancel and its logs, while collected "25"
			// cancels 25 and logs it.
			if (ibsKioskValidationCalls.isPositiveBigDecimal(collectedAmount)) {

				// fetch IBS details
				KioskCashMachineModel cashMachineModel = ibsKioskValidationCalls
						.fetchIbsMachineDetails(applicationDto);

				// The machine amount is set to what was collected, not the application amount, so
				// the cancel covers exactly the inserted notes.
				cashMachineModel.setAmount(cashmodel.getCollected());
				cashmodel.setAction(CashFlowConstant.kioskActionType.canceltransaction.name());

				// common application details
				KioskApplicationDetailsDto kioskApplicationDetailsDto = fetchKioskApplicationDetails(kioskReciept);

				// cancel banknotes entered
				cashMachineModel.setTimeOut("60");
				// Cancel uses the local-currency dispenser, because the inserted notes were taken
				// in local currency.
				cashMachineModel.setDispenserId(CashFlowConstant.KIOSK_DISPENSER_TYPE.LOCALCURRENCY.getType());
				kioskReciept = ibsKioskValidationCalls.cancelCashTrnx(kioskApplicationDetailsDto, applicationDto,
						cashMachineModel, cashmodel);

				// updated the cassette dispense money description
				ibsKioskValidationCalls.updatedDipsenserMoneyDesc(kioskApplicationDetailsDto, cashMachineModel,
						kioskReciept);

				// save logs for kiosk cash
				ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, null,
						CashFlowConstant.kioskIposActionType.payment.name(), "30", kioskReciept);

				// save logs for kiosk cash transaction
				ibsKioskValidationCalls.saveIbsKioskCashTrnxLogs(kioskReciept);
			}

			// Failure details are built from the application and cash model with no source token.
			// This runs whether or not any cash was collected. kioskReciept here may already be
			// the result of cancelCashTrnx.
			KioskApplicationDetailsDto kioskApplicationDetailsDto = new KioskApplicationDetailsDto();

			kioskApplicationDetailsDto.setAmount(applicationDto.getAmount());
			kioskApplicationDetailsDto.setDocId(applicationDto.getDocId());
			kioskApplicationDetailsDto.setPaymentId(applicationDto.getReferenceId());
			kioskApplicationDetailsDto.setProduct(applicationDto.getProduct());
			kioskApplicationDetailsDto.setSourceToken(null);
			kioskApplicationDetailsDto.setCustomerId(cashmodel.getCustomerid());
			kioskApplicationDetailsDto.setApplicationCountryId(applicationDto.getApplicationCountryId());
			kioskApplicationDetailsDto.setmUserName(applicationDto.getmUserName());

			failedResponse(kioskReciept, kioskApplicationDetailsDto);
		}

		return kioskReciept;
	}

	
	/**
	 * Rebuilds a fresh cash model from the paused receipt and runs the product-specific resume. It
	 * then applies the same capture and success rule as iBsKioskCashPayment.
	 */
	public KioskReciept resumeTransaction(KioskReciept kioskRecieptCollected) {

		// variable declarations
		KioskApplicationDto applicationDto = null;
		KioskApplicationDetailsDto kioskApplicationDetailsDto = null;
		CashTrnxModel cashTrnxModel = null;
		KioskReciept kioskReciept = null;
		Map<String, Object> jaxResponse = null;
		
		// The denomination store is emptied before resuming, as at the start of a cash payment.
		denominationStore.clear();
		// copy the collected cash details for resuming
		if (kioskRecieptCollected != null && kioskRecieptCollected.getCashmodel() != null) {
			// Only the listed amounts, ids, bag reference and denominations are copied. Money and
			// transaction statuses start empty, status is FALSE, and the action is resumeCashRemit
			// for both remit and FC sale.
			cashTrnxModel = new CashTrnxModel();
			cashTrnxModel.setTraceid(kioskRecieptCollected.getCashmodel().getTraceid());
			cashTrnxModel.setCustomerid(kioskRecieptCollected.getCashmodel().getCustomerid());
			cashTrnxModel.setPayid(kioskRecieptCollected.getCashmodel().getPayid());
			cashTrnxModel.setDocNo(kioskRecieptCollected.getCashmodel().getDocNo());
			cashTrnxModel.setCurrencyCode(kioskRecieptCollected.getCashmodel().getCurrencyCode());
			cashTrnxModel.setAmount(kioskRecieptCollected.getCashmodel().getAmount());
			cashTrnxModel.setCollected(kioskRecieptCollected.getCashmodel().getCollected());
			cashTrnxModel.setDeposited(kioskRecieptCollected.getCashmodel().getDeposited());
			cashTrnxModel.setRefunded(kioskRecieptCollected.getCashmodel().getRefunded());
			cashTrnxModel.setRefundlimit(kioskRecieptCollected.getCashmodel().getRefundlimit());
			cashTrnxModel.setMaxPayableAmount(kioskRecieptCollected.getCashmodel().getMaxPayableAmount());
			cashTrnxModel.setStatus(Boolean.FALSE);
			cashTrnxModel.setAction(CashFlowConstant.kioskActionType.resumeCashRemit.name());
			cashTrnxModel.setPendingAmount(kioskRecieptCollected.getCashmodel().getPendingAmount());
			cashTrnxModel.setMoneyDesc(kioskRecieptCollected.getCashmodel().getMoneyDesc());
			cashTrnxModel.setBagRef(kioskRecieptCollected.getCashmodel().getBagRef());
			cashTrnxModel.setLstTotalKIOSKDenomination(
					kioskRecieptCollected.getCashmodel().getLstTotalKIOSKDenomination());
		}
		
		// validation start
		if (kioskRecieptCollected.getCashmodel() != null
				&& kioskRecieptCollected.getCashmodel().getApplicationDto() != null) {
			// The original application is attached to the fresh model, because the machine-detail
			// and detail-building calls below read it from there.
			applicationDto = kioskRecieptCollected.getCashmodel().getApplicationDto();
			cashTrnxModel.setApplicationDto(applicationDto);
		}

		// valid transaction
		if (applicationDto != null) {

			// fetch IBS details
			KioskCashMachineModel cashMachineModel = ibsKioskValidationCalls
					.fetchIbsMachineDetailsForResume(applicationDto, cashTrnxModel);

			// common application details
			kioskApplicationDetailsDto = fetchKioskApplicationDetails(kioskRecieptCollected);

			// The service code saved on the receipt during the original payment drives the detail
			// build. The DTO from fetchKioskApplicationDetails just above is replaced by this
			// result, so the detail values come from the rebuilt cashTrnxModel.
			String serviceCode = kioskRecieptCollected.getServiceCode();
			kioskApplicationDetailsDto = fetchLesserAmountApplicationDetails(serviceCode, cashMachineModel,
					cashTrnxModel);
			// The bag session id comes from the copied bagRef, so the resume continues the same
			// bag session.
			kioskApplicationDetailsDto.setBagSessionId(cashTrnxModel.getBagRef());
			// cash payment flow for remit
			if (applicationDto.getProduct()
					.equalsIgnoreCase(CashFlowConstant.kioskProductType.IBS_KIOSK_REMIT.name())) {
				// Resume uses the same "70" timeout as a first acceptance. For a product that is
				// neither remit nor FC sale, kioskReciept stays null.
				cashMachineModel.setTimeOut("70");
				kioskReciept = ibsKioskValidationCalls.resumeCashRemit(kioskRecieptCollected, kioskApplicationDetailsDto,
						cashMachineModel, cashTrnxModel);
			} else if (applicationDto.getProduct()
					.equalsIgnoreCase(CashFlowConstant.kioskProductType.IBS_KIOSK_FCSALE.name())) {	
				cashMachineModel.setTimeOut("70");
				kioskReciept = ibsKioskValidationCalls.resumeCashFCsale(kioskRecieptCollected,
						kioskApplicationDetailsDto, cashMachineModel, cashTrnxModel);
			}
			
			
			// updated the cassette dispense money description
			ibsKioskValidationCalls.updatedDipsenserMoneyDesc(kioskApplicationDetailsDto, cashMachineModel,
					kioskReciept);
		}
		
		// save logs for kiosk cash
		ibsKioskValidationCalls.saveIbsKioskCashLogs(kioskApplicationDetailsDto, null,
				CashFlowConstant.kioskIposActionType.payment.name(), "30", kioskReciept);

		// save logs for kiosk cash transaction
		ibsKioskValidationCalls.saveIbsKioskCashTrnxLogs(kioskReciept);
		
		// The logging above runs even when no application was found. Capture only proceeds when
		// the resumed cash model reports ACCEPT_MONEY, and the same two-status check below decides
		// whether failedResponse is called.
		jaxResponse = paymentCapture(kioskReciept, kioskApplicationDetailsDto);

		if (jaxResponse != null && kioskReciept.getCashmodel() != null) {
			kioskReciept.getCashmodel().setPaymentCaptureOutput(jaxResponse);
		}

		// Same rule as the cash payment: a resume counts as paid only with ACCEPT_MONEY and
		// PAYMENT_CAPTURED together.
		Boolean paymentStatus = Boolean.FALSE;
		if (ArgUtil.isNotEmpty(kioskReciept) && ArgUtil.isNotEmpty(kioskReciept.getCashmodel())) {
			cashTrnxModel = kioskReciept.getCashmodel();
			if (ArgUtil.isNotEmpty(cashTrnxModel.getMoneyStatus())
					&& cashTrnxModel.getMoneyStatus()
							.equalsIgnoreCase(ResponseCodeESCROW.ACCEPT_MONEY.name())) {
				if (ArgUtil.isNotEmpty(cashTrnxModel.getTrnxStatus())
						&& cashTrnxModel.getTrnxStatus()
								.equalsIgnoreCase(ResponseCodeESCROW.PAYMENT_CAPTURED.name())) {
					paymentStatus = Boolean.TRUE;
				}
			}
		}
		if(!paymentStatus){
			failedResponse(kioskReciept, kioskApplicationDetailsDto);
		}
		// Cleared on the way out, matching the start of the method.
		denominationStore.clear();
		return kioskReciept;
	}

	/**
	 * To handle pause transaction of Kiosk
	 * 
	 * @param kioskReciept
	 * @return
	 */

	public KioskReciept pauseTransaction(KioskReciept kioskReciept) {

		// variable declarations
		KioskApplicationDto applicationDto = null;
		// Without a cash model and application, the input receipt is returned unchanged and no
		// device call is made.
		CashTrnxModel cashmodel = null;

		// validating and fetching the details
		if (kioskReciept != null && kioskReciept.getCashmodel() != null) {
			cashmodel = kioskReciept.getCashmodel();
		}

		if (cashmodel != null && cashmodel.getApplicationDto() != null) {
			applicationDto = cashmodel.getApplicationDto();
		}

		// Pause only asks the machine to hold the inserted notes. Nothing is logged or captured
		// here, since resumeTransaction or cancelKioskTransaction finishes the session later.
		if (applicationDto != null) {

			// fetch IBS details
			KioskCashMachineModel cashMachineModel = ibsKioskValidationCalls
					.fetchIbsMachineDetails(applicationDto);

			// common application details
			KioskApplicationDetailsDto kioskApplicationDetailsDto = fetchKioskApplicationDetails(kioskReciept);

			// pause banknotes entered
			kioskReciept = ibsKioskValidationCalls.pauseCashTrnx(kioskApplicationDetailsDto, cashMachineModel,
					cashmodel);
		}

		// Either the receipt from pauseCashTrnx or the original when pausing was skipped.
		return kioskReciept;
	}

	/**
	 * To handle stop transaction of Kiosk
	 * 
	 * @param applicationDto
	 * @return
	 */
	public KioskReciept stopKioskTransaction(KioskApplicationDetailsDto applicationDto) {

		// variable declarations
		KioskReciept kioskReciept = null;

		// validating and fetching the details
		if (applicationDto != null) {

			// preparing the application details
			KioskApplicationDto application = new KioskApplicationDto();
			// A minimal application is built from the detail DTO, because the caller supplies
			// details rather than a stored model.
			application.setAmount(applicationDto.getAmount());
			application.setCurrencyQuote(applicationDto.getCurrencyQuote());
			// A refund limit other than null or the literal string "0" enables extra cash and the
			// local dispenser. For example, "5" gives true, while null or "0" gives false. The
			// comparison is textual, so "0.00" counts as enabled.
			if (applicationDto.getRefundLimit() != null && !applicationDto.getRefundLimit().equalsIgnoreCase("0")) {
				application.setExtraCashEnable(true);
				application.setLocalCurrencyDispenser(true);
			} else {
				application.setExtraCashEnable(false);
				application.setLocalCurrencyDispenser(false);
			}
			application.setRefundAmount(applicationDto.getRefundAmount());
			application.setReferenceId(applicationDto.getReferenceId());

			// fetch Kiosk details
			KioskCashMachineModel cashMachineModel = ibsKioskValidationCalls
					.fetchIbsMachineDetails(application);
			// Stopping uses the short "10" timeout, the same one the cash payment uses before
			// acceptance starts.
			cashMachineModel.setTimeOut("10");
			CashTrnxModel cashTrnxModel = new CashTrnxModel();
			// The trace id comes from the current application context, not from the request. docNo
			// is filled with the payment id below.
			cashTrnxModel.setTraceid(AppContextUtil.getTraceId());
			cashTrnxModel.setCustomerid(applicationDto.getCustomerId());
			cashTrnxModel.setPayid(applicationDto.getPaymentId());
			cashTrnxModel.setDocNo(applicationDto.getPaymentId());
			cashTrnxModel.setCurrencyCode(applicationDto.getCurrencyQuote());
			cashTrnxModel.setAmount(applicationDto.getAmount());
			cashTrnxModel.setRefundlimit(applicationDto.getRefundLimit());
			cashTrnxModel.setStatus(false);
			cashTrnxModel.setApplicationDto(application);
			// Max payable is refund limit plus amount. For example, "2.500" and "10" give "12.500"
			// via toPlainString. If either value is null, the max stays unset.
			if(applicationDto.getAmount()!=null && applicationDto.getRefundLimit()!=null){
				BigDecimal maxAmount = new BigDecimal(applicationDto.getRefundLimit()).add(new BigDecimal(applicationDto.getAmount()));
				cashTrnxModel.setMaxPayableAmount((maxAmount == null)? "0": maxAmount.toPlainString());
			}

			// stop transaction and reject banknotes entered
			kioskReciept = ibsKioskValidationCalls.stopCashTrnx(applicationDto, cashMachineModel, cashTrnxModel);

		}

		// Null when no details were given; otherwise the result of stopCashTrnx, which rejects the
		// inserted notes.
		return kioskReciept;

	}

	/**
	 * To capture the cash payments
	 * 
	 * @param kioskReciept
	 * @param kioskApplicationDetailsDto
	 * @return
	 */
	public Map<String, Object> paymentCapture(KioskReciept kioskReciept,
			KioskApplicationDetailsDto kioskApplicationDetailsDto) {

		// Whether capture runs is decided by the money status. When both receipts are present, the
		// IPOS receipt takes precedence over the cash model.
		Map<String, Object> jaxResponse = null;
		Boolean moneyStatus = Boolean.FALSE;
		IPosReceipt iposReceipt = null;
		CashTrnxModel cashTrnxModel = null;
		logger.info("---------Entering into paymentCapture---------");
		try {
			// validate the amount to capture payments
			if (kioskReciept != null) {
				if (kioskReciept.getIposReceipt() != null) {
					iposReceipt = kioskReciept.getIposReceipt();
					if (iposReceipt.getMoneyStatus() != null
							&& iposReceipt.getMoneyStatus().equalsIgnoreCase(ResponseCodeIPOS.ACCEPT_MONEY.name())) {
						// Accepted money moves the transaction to a pending status before the
						// remote call. Whatever the capture does afterwards starts from that
						// state.
						moneyStatus = Boolean.TRUE;
						// defaulting trnxStatus
						iposReceipt.setTrnxStatus(ResponseCodeIPOS.IPOS_PAYMENT_PENDING.name());
					}
				} else if (kioskReciept.getCashmodel() != null) {
					cashTrnxModel = kioskReciept.getCashmodel();
					if (cashTrnxModel.getMoneyStatus() != null && cashTrnxModel.getMoneyStatus()
							.equalsIgnoreCase(ResponseCodeESCROW.ACCEPT_MONEY.name())) {
						moneyStatus = Boolean.TRUE;
						// defaulting trnxStatus
						cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.CASH_PAYMENT_PENDING.name());
					}
				}
			}

			// Only accepted money is sent to capturePayment. Any other status is marked
			// PAYMENT_NOT_CAPTURED locally and written back onto the receipt.
			if (moneyStatus) {
				logger.info("---------Passing input data to capturePayment---------");
				jaxResponse = ibsKioskValidationCalls.capturePayment(kioskReciept, kioskApplicationDetailsDto);
				if (ArgUtil.isNotEmpty(jaxResponse)) {
					logger.info(
							"---------Getting output data to capturePayment---------" + JsonUtil.toJson(jaxResponse));
				}
			} else {
				logger.info("---------moneyStatus is failed to capturePayment---------");
				if (iposReceipt != null) {
					iposReceipt.setTrnxStatus(ResponseCodeIPOS.PAYMENT_NOT_CAPTURED.name());
				} else if (cashTrnxModel != null) {
					cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name());
				}
				kioskReciept.setCashmodel(cashTrnxModel);
				kioskReciept.setIposReceipt(iposReceipt);
			}
		} catch (Exception e) {
			// Exceptions are printed and swallowed, so callers get a null response and must not
			// treat null as success.
			e.printStackTrace();
		}
		return jaxResponse;
	}

	/**
	 * To capture the failure cash payments
	 * 
	 * @param kioskReciept
	 * @param kioskApplicationDetailsDto
	 * @return
	 */
	public Map<String, Object> paymentNotCapture(KioskReciept kioskReciept,
			KioskApplicationDetailsDto kioskApplicationDetailsDto) {

		// Reports a failed payment remotely, but only when the receipt's state supports it. The
		// IPOS receipt is again checked first.
		Map<String, Object> jaxResponse = null;
		Boolean moneyStatus = Boolean.FALSE;
		IPosReceipt iposReceipt = null;
		CashTrnxModel cashTrnxModel = null;
		try {
			// validate the amount to capture payments
			if (kioskReciept != null) {
				if (kioskReciept.getIposReceipt() != null) {
					iposReceipt = kioskReciept.getIposReceipt();
					if (iposReceipt.getMoneyStatus() != null
							&& iposReceipt.getMoneyStatus().equalsIgnoreCase(ResponseCodeIPOS.FAIL_ACCEPT_MONEY.name())) {
						moneyStatus = Boolean.TRUE;
						iposReceipt.setTrnxStatus(ResponseCodeIPOS.PAYMENT_NOT_CAPTURED.name());
					}
				} else if (kioskReciept.getCashmodel() != null) {
					cashTrnxModel = kioskReciept.getCashmodel();
					// Since && binds tighter than ||, this reads as "empty status OR (non-empty
					// AND not PAYMENT_CAPTURED)". For example, null or CASH_PAYMENT_PENDING is
					// reported as failed, while PAYMENT_CAPTURED is not.
					if (ArgUtil.isEmpty(cashTrnxModel.getTrnxStatus())
							|| (ArgUtil.isNotEmpty(cashTrnxModel.getTrnxStatus())) && (!cashTrnxModel.getTrnxStatus()
									.equalsIgnoreCase(ResponseCodeESCROW.PAYMENT_CAPTURED.name()))) {
						moneyStatus = Boolean.TRUE;
						cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name());
					}
				}
			}

			if (moneyStatus) {
				logger.info("---------Passing input data to paymentNotCapture---------");
				jaxResponse = ibsKioskValidationCalls.captureFailedPayment(kioskReciept, kioskApplicationDetailsDto);
				if (ArgUtil.isNotEmpty(jaxResponse)) {
					logger.info("---------Getting output data to paymentNotCapture---------" + JsonUtil.toJson(jaxResponse));
				}
			} else {
				// For a captured cash model, this branch skips the remote call but still rewrites
				// its status to PAYMENT_NOT_CAPTURED.
				logger.info("---------moneyStatus is failed to paymentNotCapture---------");
				if (iposReceipt != null) {
					iposReceipt.setTrnxStatus(ResponseCodeIPOS.PAYMENT_NOT_CAPTURED.name());
				} else if (cashTrnxModel != null) {
					cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name());
				}
				kioskReciept.setCashmodel(cashTrnxModel);
				kioskReciept.setIposReceipt(iposReceipt);
			}
		} catch (Exception e) {
			// As in paymentCapture, errors are only printed, and the method then returns null.
			e.printStackTrace();
		}
		return jaxResponse;
	}

	/**
	 * To validate the IPOS payments
	 * 
	 * @param kioskApplicationDetailsDto
	 * @param cashMachineModel
	 * @param cashTrnxModel
	 * @return
	 */
	public KioskReciept iBsKioskIposPayment(KioskApplicationDetailsDto kioskApplicationDetailsDto,KioskCashMachineModel cashMachineModel,CashTrnxModel cashTrnxModel) {
		// variable declarations
		KioskReciept kioskReciept = null;
		// Null unless a terminal branch produced a receipt. A null or unrecognised iposType
		// returns null without contacting any terminal.
		IPosReceipt iposReceipt = null;

		String iposType = null;
		Map<String, Object> jaxResponse = null;
		if (kioskApplicationDetailsDto != null) {

			if (kioskApplicationDetailsDto.getIposType() != null) {
				// validate data based on the iposType like old or new
				if (kioskApplicationDetailsDto.getIposType()
						.equalsIgnoreCase(CashFlowConstant.kioskIposType.IPOS_OLD.name())) {

					// Only the old terminal re-enables the scheduler. All other types keep it off
					// for the duration of the card transaction.
					iposType = CashFlowConstant.kioskIposType.IPOS_OLD.getType();
					updateIposSchedulerStatus(true);
					iposReceipt = ibsKioskIposTrnxManager.iPosKioskTransaction(kioskApplicationDetailsDto);
					
				} else if (kioskApplicationDetailsDto.getIposType()
						.equalsIgnoreCase(CashFlowConstant.kioskIposType.IPOS_NEW.name())) {

					iposType = CashFlowConstant.kioskIposType.IPOS_NEW.getType();
					updateIposSchedulerStatus(false);
					iposReceipt = ibsKioskNewIposTrnxManager.iPosKioskTransaction(kioskApplicationDetailsDto);
					
				} else if (kioskApplicationDetailsDto.getIposType()
						.equalsIgnoreCase(CashFlowConstant.kioskIposType.IPOS_WIRELESS.name())) {

					iposType = CashFlowConstant.kioskIposType.IPOS_WIRELESS.getType();
					updateIposSchedulerStatus(false);
					// The wireless terminal shows PROCESSING_CARD while the card is handled and is
					// reset to WINEPTS_READY afterwards. The reset runs only if the transaction
					// call returns without throwing.
					String iposStatus = ResponseCodeIPOS.TRNX_IN_PROGRESS.name();
					String messageKey = ResponseCodeIPOS.PROCESSING_CARD.name();
					ibsKioskNewIposTrnxManager.updateDeviceStatus(iposStatus, messageKey, null);
					iposReceipt = ibsKioskNewIposTrnxManager
							.iPosKioskWireLessTransaction(kioskApplicationDetailsDto);
					
					iposStatus = ResponseCodeIPOS.WINEPTS_READY.name();
					messageKey = ResponseCodeIPOS.WINEPTS_READY.name();
					ibsKioskNewIposTrnxManager.updateDeviceStatus(iposStatus, messageKey, null);
					
				} else if (kioskApplicationDetailsDto.getIposType()
						.equalsIgnoreCase(CashFlowConstant.kioskIposType.IPOS_A35.name())) {

					iposType = CashFlowConstant.kioskIposType.IPOS_A35.getType();
					updateIposSchedulerStatus(false);
					iposReceipt = ibsKioskNewIposTrnxManagerV1.iPosKioskTransaction(kioskApplicationDetailsDto);
					
				}
				
			}
			// Each terminal receipt is stamped with the payment id and the type's getType value,
			// so logs and capture can identify it.
			if (iposReceipt != null) {
				String payId = kioskApplicationDetailsDto.getPaymentId();
				String serviceCode = kioskApplicationDetailsDto.getServiceCode();
				// set the Id
				iposReceipt.setPayId(payId);
				iposReceipt.setIposType(iposType);

				logger.info("Json response for iposReceipt : " + " " + JsonUtil.toJson(iposReceipt));

				// check for the iposReceipt status
				if (iposReceipt.getMoneyStatus() != null
						&& iposReceipt.getMoneyStatus().equalsIgnoreCase(ResponseCodeIPOS.ACCEPT_MONEY.name())) {
					// A remit, under either product name, needs only the card result. Products
					// other than remit and FC sale leave kioskReciept null even when the card was
					// accepted.
					logger.info("Json response for iposReceipt success ");

					// checking for product type
					if (kioskApplicationDetailsDto.getProduct()
							.equalsIgnoreCase(CashFlowConstant.kioskProductType.IBS_KIOSK_REMIT.name())
							|| kioskApplicationDetailsDto.getProduct()
									.equalsIgnoreCase(CashFlowConstant.kioskProductType.REMIT.name())) {
						// remit
						logger.info("Json response for iposReceipt remit ");
						kioskReciept = new KioskReciept();
						kioskReciept.setIposReceipt(iposReceipt);

						// save logs for kiosk cash
						ibsKioskNewIposTrnxManager.saveIbsKioskIposLogs(kioskApplicationDetailsDto, null, "29",
								kioskReciept);

						// save logs for kiosk cash transaction
						ibsKioskNewIposTrnxManager.saveIbsKioskIposTrnxLogs(kioskReciept);

						jaxResponse = paymentCapture(kioskReciept, kioskApplicationDetailsDto);

						if (jaxResponse != null) {
							iposReceipt.setPaymentCaptureOutput(jaxResponse);
						}

					} else if (kioskApplicationDetailsDto.getProduct()
							.equalsIgnoreCase(CashFlowConstant.kioskProductType.IBS_KIOSK_FCSALE.name())) {

						// FC sale
						logger.info("Json response for iposReceipt fc sale ");
						// dispenser the amount for the foreign currency

						kioskReciept = ibsKioskValidationCalls.dispenseForeignCurrencyCash(kioskApplicationDetailsDto,
								cashMachineModel, cashTrnxModel);
						// If dispensing returned no receipt, a new one is built that holds only
						// the card receipt. It then has no cash model and fails the check below.
						if (kioskReciept != null && iposReceipt != null) {
							kioskReciept.setIposReceipt(iposReceipt);
							kioskReciept.setServiceCode(serviceCode);
						} else {
							kioskReciept = new KioskReciept();
							kioskReciept.setIposReceipt(iposReceipt);
							kioskReciept.setServiceCode(serviceCode);
						}
						

						// The card amount is recorded on the passed-in model as both collected and
						// deposited, with nothing refunded, marked as an IPOS FC sale. This is not
						// necessarily the same object as the receipt's cash model.
						if(cashTrnxModel!=null){
							cashTrnxModel.setCollected(iposReceipt.getAmount());
							cashTrnxModel.setDeposited(iposReceipt.getAmount());
							cashTrnxModel.setRefunded(BigDecimal.ZERO.toString());
							cashTrnxModel.setAction(CashFlowConstant.kioskActionType.acceptIposFcSale.name());
						}

						// save logs for kiosk cash
						ibsKioskNewIposTrnxManager.saveIbsKioskIposLogs(kioskApplicationDetailsDto, null, "29",
								kioskReciept);

						// save logs for kiosk cash transaction
						ibsKioskNewIposTrnxManager.saveIbsKioskIposTrnxLogs(kioskReciept);
						
						// Capture needs both the dispenser's cash model and the card receipt to
						// report ACCEPT_MONEY. The cash status is compared against the IPOS enum
						// name.
						if (kioskReciept != null 
								&& kioskReciept.getCashmodel() != null 
								&& kioskReciept.getIposReceipt() != null 
								&& kioskReciept.getCashmodel().getMoneyStatus() != null
								&& kioskReciept.getCashmodel().getMoneyStatus().equalsIgnoreCase(ResponseCodeIPOS.ACCEPT_MONEY.name()) 
								&& kioskReciept.getIposReceipt().getMoneyStatus() != null 
								&& kioskReciept.getIposReceipt().getMoneyStatus().equalsIgnoreCase(ResponseCodeIPOS.ACCEPT_MONEY.name())) {
						
							jaxResponse = paymentCapture(kioskReciept, kioskApplicationDetailsDto);
							if (jaxResponse != null) {
								iposReceipt.setPaymentCaptureOutput(jaxResponse);
							}

						} else if (kioskReciept != null) {
							// failure response
							if(kioskReciept.getIposReceipt() != null){
								// The card receipt is forced to FAIL_ACCEPT_MONEY because
								// paymentNotCapture checks the IPOS receipt first and only calls
								// captureFailedPayment for that status.
								kioskReciept.getIposReceipt().setMoneyStatus(ResponseCodeIPOS.FAIL_ACCEPT_MONEY.name());
								kioskReciept.getIposReceipt().setTrnxStatus(ResponseCodeIPOS.PAYMENT_NOT_CAPTURED.name());
							}
							jaxResponse = paymentNotCapture(kioskReciept, kioskApplicationDetailsDto);
							if (jaxResponse != null) {
								iposReceipt.setPaymentCaptureOutput(jaxResponse);
							}
						}
					}
				} else {
					// failure response
					logger.info("Json response for iposReceipt failed ");
					// The terminal did not report ACCEPT_MONEY. A failure receipt is logged, and
					// paymentNotCapture calls captureFailedPayment only if the status is
					// FAIL_ACCEPT_MONEY.
					kioskReciept = new KioskReciept();
					kioskReciept.setIposReceipt(iposReceipt);

					// save logs for kiosk cash
					ibsKioskNewIposTrnxManager.saveIbsKioskIposLogs(kioskApplicationDetailsDto, null, "29",
							kioskReciept);

					// save logs for kiosk cash transaction
					ibsKioskNewIposTrnxManager.saveIbsKioskIposTrnxLogs(kioskReciept);

					jaxResponse = paymentNotCapture(kioskReciept, kioskApplicationDetailsDto);
					if (jaxResponse != null) {
						iposReceipt.setPaymentCaptureOutput(jaxResponse);
					}
				}
			}
		}
		return kioskReciept;
	}

	/**
	 * To get the kioskApplicationDetailsDto data
	 * 
	 * @param params
	 * @param cashMachineModel
	 * @param cashTrnxModel
	 * @return
	 */
	public KioskApplicationDetailsDto fetchKioskApplicationDetails(Map<String, Object> params,
			KioskCashMachineModel cashMachineModel, CashTrnxModel cashTrnxModel) {
		// Built for a first payment. Document ids and terminal fields come from the request map,
		// and ids and limits come from the validated model. The timeout is fixed at "60000".
		KioskApplicationDetailsDto applicationDetails = null;

		// fetching the data from params
		String serviceCode = SERVICECODE.load(params, "");
		String documentNo = DOC_NO.load(params, "");
		String docFy = DOC_FY.load(params, "");
		String docId = DOC_ID.load(params, "");
		String applicationCountryId = APPL_ID.load(params, "");
		String companyId = COMPANY_ID.load(params, "");
		String branchCode = BRANCH_CODE.load(params, "");
		String mUserName = USER_NAME.load(params, "");
		String channel = CHANNEL.load(params, "");
		String sourceToken = SOURCE_TOKEN.load(params, "");

		// iposData
		String iposType = IPOS_TYPE.load(params, "");
		String terminalId = TERMINAL_ID.load(params, "");
		String transactionId = TRANSACTION_ID.load(params, "");
		String authCode = AUTH_CODE.load(params, "");

		// The model's application must be present; without it the method returns null and callers
		// receive no details.
		KioskApplicationDto applicationDto = cashTrnxModel.getApplicationDto();

		if (cashTrnxModel != null && applicationDto != null) {
			applicationDetails = new KioskApplicationDetailsDto();
			applicationDetails.setServiceCode(serviceCode);
			applicationDetails.setTraceId(cashTrnxModel.getTraceid());
			applicationDetails.setCustomerId(cashTrnxModel.getCustomerid());
			applicationDetails.setMaxPayableAmount(cashTrnxModel.getMaxPayableAmount());
			applicationDetails.setPaymentId(cashTrnxModel.getPayid());
			applicationDetails.setRefundLimit(cashTrnxModel.getRefundlimit());
			applicationDetails.setBagSessionId(cashTrnxModel.getBagRef());

			// The currency quote is taken from the machine model here, while the receipt-based
			// overload takes it from the application.
			applicationDetails.setCurrencyQuote(cashMachineModel.getCurrencyQuote());
			applicationDetails.setAmount(applicationDto.getAmount());
			applicationDetails.setDispenserId(applicationDto.getDispenserId());
			applicationDetails.setProduct(applicationDto.getProduct());
			applicationDetails.setReferenceId(applicationDto.getReferenceId());
			applicationDetails.setRefundAmount(applicationDto.getRefundAmount());
			applicationDetails.setTimeOut("60000");
			applicationDetails.setDocNo(documentNo);
			applicationDetails.setDocFy(docFy);
			applicationDetails.setDocId(docId);
			applicationDetails.setApplicationCountryId(applicationCountryId);
			applicationDetails.setCompanyId(companyId);
			applicationDetails.setBranchCode(branchCode);
			applicationDetails.setmUserName(mUserName);

			applicationDetails.setIposType(iposType);
			applicationDetails.setTerminalId(terminalId);
			applicationDetails.setTransactionId(transactionId);
			applicationDetails.setAuthCode(authCode);

			applicationDetails.setChannel(channel);
			applicationDetails.setSourceToken(sourceToken);
		}

		return applicationDetails;
	}

	/**
	 * To get the kioskApplicationDetailsDto data
	 * 
	 * @param kioskReciept
	 * @return
	 */
	public KioskApplicationDetailsDto fetchKioskApplicationDetails(KioskReciept kioskReciept) {
		// Rebuilds details for cancel, pause and resume from the receipt alone. IPOS fields,
		// source token and timeout are null, and the channel is always KIOSK.
		KioskApplicationDetailsDto applicationDetails = null;
		KioskApplicationDto applicationDto = null;
		CashTrnxModel cashTrnxModel = null;

		if (kioskReciept != null && kioskReciept.getCashmodel() != null) {
			cashTrnxModel = kioskReciept.getCashmodel();
		}

		if (cashTrnxModel != null && cashTrnxModel.getApplicationDto() != null) {
			applicationDto = cashTrnxModel.getApplicationDto();
		}

		if (cashTrnxModel != null && applicationDto != null) {
			applicationDetails = new KioskApplicationDetailsDto();
			applicationDetails.setIposType(null);
			applicationDetails.setTerminalId(null);
			applicationDetails.setTransactionId(null);
			applicationDetails.setSourceToken(null);
			applicationDetails.setTimeOut(null);
			applicationDetails.setServiceCode(kioskReciept.getServiceCode());
			applicationDetails.setTraceId(cashTrnxModel.getTraceid());
			applicationDetails.setCustomerId(cashTrnxModel.getCustomerid());
			applicationDetails.setMaxPayableAmount(cashTrnxModel.getMaxPayableAmount());
			applicationDetails.setPaymentId(cashTrnxModel.getPayid());
			applicationDetails.setRefundLimit(cashTrnxModel.getRefundlimit());
			applicationDetails.setBagSessionId(cashTrnxModel.getBagRef());
			// Document number comes from the cash model; document year and id come from the
			// application.
			applicationDetails.setDocNo(cashTrnxModel.getDocNo());

			applicationDetails.setCurrencyQuote(applicationDto.getCurrencyQuote());
			applicationDetails.setAmount(applicationDto.getAmount());
			applicationDetails.setDispenserId(applicationDto.getDispenserId());
			applicationDetails.setProduct(applicationDto.getProduct());
			applicationDetails.setReferenceId(applicationDto.getReferenceId());
			applicationDetails.setRefundAmount(applicationDto.getRefundAmount());
			applicationDetails.setDocFy(applicationDto.getDocFy());
			applicationDetails.setDocId(applicationDto.getDocId());
			applicationDetails.setApplicationCountryId(applicationDto.getApplicationCountryId());
			applicationDetails.setCompanyId(applicationDto.getCompanyId());
			applicationDetails.setBranchCode(applicationDto.getBranchCode());
			applicationDetails.setmUserName(applicationDto.getmUserName());
			applicationDetails.setChannel(UserClient.Channel.KIOSK.name());
		}

		return applicationDetails;
	}

	/**
	 * To get the kioskApplicationDetailsDto data
	 * 
	 * @param serviceCode
	 * @param cashMachineModel
	 * @param cashTrnxModel
	 * @return
	 */
	public KioskApplicationDetailsDto fetchLesserAmountApplicationDetails(String serviceCode,
			KioskCashMachineModel cashMachineModel, CashTrnxModel cashTrnxModel) {
		// Like the receipt-based overload, but the service code is passed in and must be non-null.
		// A null code returns null.
		KioskApplicationDetailsDto applicationDetails = null;

		KioskApplicationDto applicationDto = cashTrnxModel.getApplicationDto();

		if (cashTrnxModel != null && applicationDto != null && serviceCode != null) {
			applicationDetails = new KioskApplicationDetailsDto();
			applicationDetails.setServiceCode(serviceCode);
			applicationDetails.setTraceId(cashTrnxModel.getTraceid());
			applicationDetails.setCustomerId(cashTrnxModel.getCustomerid());
			applicationDetails.setMaxPayableAmount(cashTrnxModel.getMaxPayableAmount());
			applicationDetails.setDocNo(cashTrnxModel.getDocNo());
			applicationDetails.setPaymentId(cashTrnxModel.getPayid());
			applicationDetails.setRefundLimit(cashTrnxModel.getRefundlimit());
			applicationDetails.setBagSessionId(cashTrnxModel.getBagRef());

			applicationDetails.setCurrencyQuote(applicationDto.getCurrencyQuote());
			applicationDetails.setAmount(applicationDto.getAmount());
			applicationDetails.setDispenserId(applicationDto.getDispenserId());
			applicationDetails.setProduct(applicationDto.getProduct());
			applicationDetails.setReferenceId(applicationDto.getReferenceId());
			applicationDetails.setRefundAmount(applicationDto.getRefundAmount());
			applicationDetails.setDocFy(applicationDto.getDocFy());
			applicationDetails.setDocId(applicationDto.getDocId());
			applicationDetails.setApplicationCountryId(applicationDto.getApplicationCountryId());
			applicationDetails.setCompanyId(applicationDto.getCompanyId());
			applicationDetails.setBranchCode(applicationDto.getBranchCode());
			applicationDetails.setmUserName(applicationDto.getmUserName());

			applicationDetails.setTimeOut(null);
			applicationDetails.setIposType(null);
			applicationDetails.setTerminalId(null);
			applicationDetails.setTransactionId(null);
			applicationDetails.setSourceToken(null);
			applicationDetails.setChannel(UserClient.Channel.KIOSK.name());

		}

		return applicationDetails;
	}

	/**
	 * To read smart card
	 * 
	 * @return
	 */
	public SmartCardData readSmartCard() {

		// Pin and customer flags start null, meaning not determined, and stay null unless civil-id
		// validation returns a map.
		CardData cardData = null;
		SmartCardData smartCardData = new SmartCardData();
		smartCardData.setPinAvailable(null);
		smartCardData.setCustomerAvailable(null);
		
		ACardReaderService cardReaderContext = getCardReaderContext();
		// Without a card reader context there is no terminal to read, so NO_SERVICES is returned
		// immediately.
		if (cardReaderContext == null) {
			smartCardData.setStatus(ACardReaderService.CardStatus.NO_SERVICES.name());
			return smartCardData;
		}
		
		// The terminal UID is logged alongside the terminal id. Only the id is used, on the OMN
		// path.
		String ipAddress =  cardReaderContext.getTerminalUID();
		BigDecimal terminlId = cardReaderContext.getTerminalId();
		
		logger.info("ipAddress : " + ipAddress + " terminlId : " + terminlId);
		
		if (appConfiger != null && appConfiger.getTnt() != null) {

			String tnt = appConfiger.getTnt();
			logger.info("tnt : " + tnt);

			// The tenant matches on either the enum name or its code, case-insensitively. A tenant
			// other than KWT or OMN, or a missing one, leaves cardData null and so gives
			// NO_SERVICES.
			if (tnt.equalsIgnoreCase(Tenant.KWT.name()) || tnt.equalsIgnoreCase(Tenant.KWT.getCode())) {

				cardData = ibsKioskTransactionManager.readSmartCard();

			} else if (tnt.equalsIgnoreCase(Tenant.OMN.name()) || tnt.equalsIgnoreCase(Tenant.OMN.getCode())) {

				// OMN starts the blinker first and then polls the adapter, but only when the
				// terminal id is positive. For example, an id of 0 skips polling and the result is
				// NO_SERVICES.
				try {

					// start blinker immediately
					ibsKioskTransactionManager.startSmartCardBlinker();

					if (ibsKioskValidationCalls.isPositiveBigDecimal(terminlId)) {
						cardData = adapterServiceClient
								.pollCardDetailsByTerminal(terminlId.toString())
								.getResult();
					}
				} catch (InterruptedException e) {
					// An interrupted blinker or poll leaves cardData null, which is reported as
					// NO_SERVICES.
					e.printStackTrace();
				}
			}
		}

		// A non-null response means the service answered. An empty card result is reported as
		// NOCARD when the info text contains the reader code, and as READ_ERROR otherwise.
		if (cardData != null) {
			logger.info("Json response for cardData : " + " " + JsonUtil.toJson(cardData));

			// Card reader service has responded.
			if (cardData.isEmpty()) {
				// reader error code reported when no card is present
				if (cardData.getInfo() != null && cardData.getInfo().contains("2148532329")) {
					smartCardData.setStatus(ACardReaderService.CardStatus.NOCARD.name());
				} else {
					smartCardData.setStatus(ACardReaderService.DataStatus.READ_ERROR.name());
				}
			} else {
				smartCardData.setStatus(ACardReaderService.CardStatus.SCANNED.name());
				smartCardData.setData(cardData);
				// A scanned card with an identity is looked up. "Y" in any case sets a flag true,
				// and any other value sets it false. An exception leaves both flags null while the
				// status stays SCANNED.
				if (cardData.getIdentity() != null) {
					try {
						// fetch pin and customer details
						Map<String, Object> customerPersonalInfoDTO = ibsKioskValidationCalls
								.validateCivilIdCard(cardData.getIdentity());
						
						if (customerPersonalInfoDTO != null) {
							String pinAvailable = PIN_AVAIL.load(customerPersonalInfoDTO, "");
							String customerAvailable = CUST_AVAIL.load(customerPersonalInfoDTO, "");
							if (pinAvailable != null && pinAvailable.equalsIgnoreCase("Y")) {
								smartCardData.setPinAvailable(true);
							} else {
								smartCardData.setPinAvailable(false);
							}
							if (customerAvailable != null && customerAvailable.equalsIgnoreCase("Y")) {
								smartCardData.setCustomerAvailable(true);
							} else {
								smartCardData.setCustomerAvailable(false);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// cardData is null
			smartCardData.setStatus(ACardReaderService.CardStatus.NO_SERVICES.name());
		}

		return smartCardData;
	}

	/**
	 * To start the print blinker in IBS
	 * 
	 * @return
	 */
	public KioskIbsResponseDTO startPrintBlinker() {

		// variable declarations
		KioskIbsResponseDTO kioskIbsResponseDTO = null;

		// Initiate the blinker
		kioskIbsResponseDTO = ibsKioskTransactionManager.startPrintBlinker();

		// Direct pass-through to the transaction manager, with no added logic.
		return kioskIbsResponseDTO;
	}

	/**
	 * To start the blinker in IBS
	 * 
	 * @param blinkerType
	 * @return
	 */
	public KioskIbsResponseDTO startMachineBlinker(String blinkerType) {

		// variable declarations
		KioskIbsResponseDTO kioskIbsResponseDTO = null;

		// Initiate the blinker
		kioskIbsResponseDTO = ibsKioskTransactionManager.startMachineBlinker(blinkerType);

		// The blinker type is passed through unchanged, so any validation happens in the manager.
		return kioskIbsResponseDTO;
	}

	/**
	 * To validate the cash box status in IBS
	 * 
	 * @return
	 */
	public KioskCashStatusDto validateCashStatus() {
		// Cash box status comes straight from the validation calls, with no processing here.
		return ibsKioskValidationCalls.validateCashBoxStatus();
	}

	/**
	 * To update the refill notes in IBS
	 * 
	 * @param inquireData
	 * @return
	 */
	public KioskIbsResponseDTO updateRefillNote(Map<String, Object> inquireData) {
		// Refill and stock operations below all delegate unchanged to the transaction manager.
		return ibsKioskTransactionManager.updateRefillNote(inquireData);
	}

	/**
	 * To close the refill session in IBS
	 * 
	 * @param depositData
	 * @return
	 */
	public KioskIbsResponseDTO refillCloseSession(Map<String, Object> depositData) {
		return ibsKioskTransactionManager.refillCloseSession(depositData);
	}

	/**
	 * To fetch the scanned image from IBS
	 * 
	 * @param kioskScanRequestDto
	 * @return
	 */
	public KioskIbsScanImageResponseDTO fetchScannedImage(KioskScanRequestDto kioskScanRequestDto) {
		return ibsKioskTransactionManager.fetchScannedImage(kioskScanRequestDto);
	}

	/**
	 * To empty the refill stock in IBS
	 * 
	 * @param kioskCashDepositDto
	 * @return
	 */
	public KioskCassetteCountDto emptyRefillStock(KioskCashDepositDto kioskCashDepositDto) {
		return ibsKioskTransactionManager.emptyRefillStock(kioskCashDepositDto);
	}

	/**
	 * To update the refill stock in IBS
	 * 
	 * @param kioskStockUpdateDto
	 * @return
	 */
	public KioskCassetteCountDto updateRefillStock(KioskStockUpdateDto kioskStockUpdateDto) {
		return ibsKioskTransactionManager.updateRefillStock(kioskStockUpdateDto);
	}

}
