/*
 * Drives a kiosk card terminal through the injected client. Each request model is validated, then
 * the client is checked for a connection, starting the service on demand when configured, and only
 * then are payment, cancel, settlement, last-transaction, status and clear-key calls forwarded.
 * Validation and readiness failures never reach the client; they come back as error DTOs of the
 * type the call would have returned. The kiosk flow runs iPosKioskTransaction, then paymentByIpos,
 * then paymentA35, and maps the A35 answer to the legacy transaction DTO. It decides approval from
 * the response type, the message text and a six-digit auth code, then builds a receipt whose
 * amount must equal the requested one.
 */
package com.evvato.jax.manager;

import com.evvato.jax.dict.ResponseCodeIPOS;
import com.evvato.jax.dict.payg.IPosReceipt;
import com.evvato.jax.ipos.client.IPosKnetClient;
import com.evvato.jax.kiosk.A35KioskIposTransactionDto;
import com.evvato.jax.kiosk.KServiceConnectivityStatus;
import com.evvato.jax.kiosk.KioskApplicationDetailsDto;
import com.evvato.jax.kiosk.KioskIposMachineModel;
import com.evvato.jax.kiosk.KioskIposMachineStatusDto;
import com.evvato.jax.kiosk.KioskIposTransactionDto;
import com.evvato.utils.ArgUtil;
import com.evvato.utils.JsonUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

/**
 * Registered as a bean behind a class-based proxy, so injection points receive a generated
 * subclass proxy rather than the instance itself.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class IbsKioskNewIposTranxManagerV1 {

	/** Extracts the 6-digit authorization code from messages like "AUTH CODE - 160248". */
	private static final Pattern AUTH_CODE_PATTERN = Pattern.compile("AUTH\\s*CODE\\s*[:\\-]?\\s*(\\d{6})");

	private static final Logger logger = Logger.getLogger(IbsKioskNewIposTranxManagerV1.class);

	/**
	 * Every device operation goes through this client. Its connect() result is the readiness test
	 * run before each action, so it decides whether a request is sent at all.
	 */
	@Autowired
	private IPosKnetClient knetClient;

	/**
	 * When false, which is the default, a failed connect is reported at once and nothing starts
	 * the service. When true, only actions listed in autoInitActions get one start-and-reconnect
	 * attempt.
	 */
	@Value("${ipos.kservice.auto-init-on-demand:false}")
	private boolean autoInitOnDemand;

	/**
	 * Comma-separated action names, trimmed and matched case-insensitively. With the default value
	 * only PAYMENT, used by payment and paymentA35, qualifies for auto-start; Init, Status, CANCEL
	 * and the other actions do not.
	 */
	@Value("${ipos.kservice.auto-init-actions:PAYMENT}")
	private String autoInitActions;

	/**
	 * Check KService connectivity via KService-v0.1.2-release.jar. Logs whether
	 * access to IPOS device is granted or denied.
	 */
	public KServiceConnectivityStatus checkKServiceConnectivity() {
		logger.info("[KService] Initiating IPOS connectivity check via KService-v0.1.2-release.jar...");
		// The status object is returned whether or not it reports a connection; only the log level
		// differs.
		KServiceConnectivityStatus status = knetClient.checkConnectivity();
		if (status.isConnected()) {
			logger.info("[KService] Connectivity check PASSED — access granted. Status: " + status);
		} else {
			logger.error("[KService] Connectivity check FAILED — access denied. Status: " + status);
		}
		return status;
	}

	/**
	 * Test connection to KService IPOS machine. Returns "CONNECTED" or
	 * "UNABLE_TO_CONNECT".
	 */
	public String testConnection() {
		logger.info("Checking KService IPOS machine connection...");
		// Uses isConnected rather than the connect() call that the readiness check and
		// initializeTerminal use, so this only reports state and takes no part in readiness.
		boolean connected = knetClient.isConnected();
		if (connected) {
			logger.info("KService IPOS connection check: SUCCESS");
			return "CONNECTED";
		} else {
			logger.error("KService IPOS connection check: FAILED");
			return "UNABLE_TO_CONNECT";
		}
	}

	/**
	 * Initialize IPOS terminal through KService API, starting the service if it
	 * is not connected.
	 */
	public String initializeTerminal() {
		logger.info("[KService] Terminal initialization requested — requestType: Init");
		// A successful connect returns early, so an already reachable service is never started
		// again.
		if (knetClient.connect()) {
			logger.info("[KService] Terminal initialization SUCCESS — already CONNECTED");
			return "CONNECTED";
		}

		logger.warn("[KService] KServiceStartup is not running; service must be initialized before requests. Triggering start...");
		// On failure the error text is returned in place of CONNECTED, so callers can only tell
		// success by comparing against that literal.
		boolean started = knetClient.startService();
		if (!started) {
			String error = "KService initialization failed. Unable to start KServiceStartup on Init request.";
			logger.error("[KService] " + error);
			return error;
		}

		// After a start, readiness is checked again under the action name Init. With auto-init
		// off, or Init not listed, this is one more connect attempt; if it fails, the
		// not-initialized message is returned.
		String readinessError = ensureKServiceReady("Init");
		if (readinessError != null) {
			logger.error("[KService] Terminal initialization FAILED after start attempt: " + readinessError);
			return readinessError;
		}

		logger.info("[KService] Terminal initialization SUCCESS — CONNECTED after Init");
		return "CONNECTED";
	}

	/**
	 * Check terminal status through KService API.
	 */
	public KioskIposMachineStatusDto status() {
		logger.info("KService status request triggered");
		// A readiness failure yields a status DTO with actionCode VALIDATION_ERROR and
		// responseCode 400, and the client is not called.
		String readinessError = ensureKServiceReady("Status");
		if (readinessError != null) {
			return validationErrorStatus("Status", readinessError);
		}
		return knetClient.status();
	}

	/**
	 * Process payment through KService API, using the transaction id as trackId.
	 */
	public KioskIposTransactionDto payment(KioskIposMachineModel model) {
		// Validation runs before readiness, so a bad body is rejected without touching the device
		// connection. Both failures return a legacy DTO marked VALIDATION_ERROR with responseCode
		// 400.
		String validation = validatePaymentModel(model);
		if (validation != null) {
			return validationErrorTransaction(model, validation);
		}
		String readinessError = ensureKServiceReady("PAYMENT");
		if (readinessError != null) {
			return validationErrorTransaction(model, readinessError);
		}
		String trackId = model.getTransactionId();
		String amount = model.getTransactionAmount();
		logger.info("KService payment request: trackId=" + trackId + ", amount=" + amount);
		// The transaction id is sent as the track id, and the amount string is forwarded unchanged
		// in whatever units the caller supplied.
		return knetClient.payment(amount, trackId);
	}

	/** Legacy payment entry — delegates to A35 payment and maps to legacy DTO. */
	public KioskIposTransactionDto paymentByIpos(KioskIposMachineModel iposMachineModel) {
		// Validation and readiness are handled inside paymentA35, whose error results have
		// responseType ErrorResponse. The mapper treats these as declines, so validation failures
		// reach the caller with responseCode 99, not the VALIDATION_ERROR/400 shape that payment()
		// returns.
		A35KioskIposTransactionDto a35Response = paymentA35(iposMachineModel);
		return mapA35PaymentToLegacy(a35Response, iposMachineModel);
	}

	/**
	 * Prefers values from the A35 full response and falls back to the request model for track id,
	 * amount and terminal id. A null full response leaves every card field null, and a null A35
	 * response is turned into a VALIDATION_ERROR DTO.
	 */
	private KioskIposTransactionDto mapA35PaymentToLegacy(A35KioskIposTransactionDto a35, KioskIposMachineModel requestModel) {
		if (a35 == null) {
			return validationErrorTransaction(requestModel, "Failed to get response from A35 payment");
		}
		KioskIposTransactionDto dto = new KioskIposTransactionDto();
		A35KioskIposTransactionDto.FullResponse full = a35.getFullResponse();

		dto.setAction("PAYMENT");
		dto.setType("PAYMENT");
		dto.setTransactionId(firstNonBlank(a35.getTrackId(),
				requestModel != null ? requestModel.getTransactionId() : null));
		dto.setTransactionAmount(firstNonBlank(full != null ? full.getAmount() : null,
				requestModel != null ? requestModel.getTransactionAmount() : null));
		dto.setTerminalId(firstNonBlank(full != null ? full.getTerminalId() : null,
				requestModel != null ? requestModel.getTerminalId() : null));
		dto.setMerchantId(full != null ? full.getMerchantId() : null);
		dto.setCardNumber(full != null ? full.getCardNo() : null);
		dto.setCardHolderName(full != null ? full.getCardholderName() : null);
		dto.setCardProductName(full != null ? full.getEmvAppLabel() : null);
		dto.setAuthorizationNumber(full != null ? full.getAuthCode() : null);
		dto.setRetrievalRefNr(full != null ? full.getRefNo() : null);
		dto.setEmvApplicationIdentifier(full != null ? full.getAid() : null);
		dto.setEmvApplicationLabel(full != null ? full.getEmvAppLabel() : null);
		dto.setMessageReasonCode(full != null ? full.getTransRspMsg() : null);
		// The description falls back from the response message to the response type and then to a
		// fixed text, so it is never null. For a result built by validationErrorA35 it carries the
		// validation message.
		dto.setDescription(firstNonBlank(full != null ? full.getTransRspMsg() : null, a35.getResponseType(), "Failed to get response"));

		// transTime starts with yyyyMMddHHmmss
		String transTime = full != null ? full.getTransTime() : null;
		// Only values of at least 14 characters are split: characters 0–7 become the local date
		// and the EMV date, and characters 8–13 the local time. Shorter or blank values leave all
		// three null.
		if (!isBlank(transTime) && transTime.length() >= 14) {
			dto.setLocalDate(transTime.substring(0, 8));
			dto.setLocalTime(transTime.substring(8, 14));
			dto.setEmvTransactionDate(transTime.substring(0, 8));
		}

		boolean success = isA35PaymentSuccess(a35, full);
		// Here full and its message are non-null. Success without a six-digit authCode field is
		// only possible when hasValidAuthorizationCodeInResponseMessage matched a non-blank
		// message, so find() succeeds again and the receipt check downstream sees six digits.
		if (success && !isSixDigitAuthorizationCode(dto.getAuthorizationNumber())) {
			// approved with the auth code only in the response message
			Matcher matcher = AUTH_CODE_PATTERN.matcher(full.getTransRspMsg().toUpperCase());
			dto.setAuthorizationNumber(matcher.find() ? matcher.group(1) : null);
		}
		dto.setIposStatus(success);
		dto.setActionCode(success ? "APPROVE" : "DECLINE");
		// Every non-success result with a non-null A35 response gets responseCode 99, including
		// wrapped validation and readiness errors. The kiosk flow later parses this as error code
		// 99 and reports IPOS_NOT_WORKING.
		dto.setResponseCode(success ? "00" : "99");
		// The whole A35 response is serialized here and travels on as the receipt data.
		dto.setKnetResponse(JsonUtil.toJson(a35));
		return dto;
	}

	/**
	 * Approval needs three things: responseType PaymentResponse (any case), a message with none of
	 * the decline words, and a non-zero six-digit code in either authCode or the message. With
	 * authCode blank, "Approved AUTH CODE: 160248" succeeds. "DECLINED AUTH CODE 160248" fails,
	 * because the decline check runs first.
	 */
	private boolean isA35PaymentSuccess(A35KioskIposTransactionDto a35, A35KioskIposTransactionDto.FullResponse full) {
		String responseType = a35 != null ? a35.getResponseType() : null;
		if (!"PaymentResponse".equalsIgnoreCase(responseType)) {
			return false;
		}
		String rspMsg = full != null ? full.getTransRspMsg() : null;
		if (isDeclinedResponse(rspMsg)) {
			return false;
		}
		String authCode = full != null ? full.getAuthCode() : null;
		if (isSixDigitAuthorizationCode(authCode)) {
			return true;
		}
		return hasValidAuthorizationCodeInResponseMessage(rspMsg);
	}

	/**
	 * The message is uppercased first, so a lower-case "auth code - 160248" also matches. The
	 * pattern is not anchored after the digits, so in "AUTH CODE 1234567" the first six digits,
	 * 123456, are captured.
	 */
	private boolean hasValidAuthorizationCodeInResponseMessage(String responseMessage) {
		if (isBlank(responseMessage)) {
			return false;
		}
		Matcher matcher = AUTH_CODE_PATTERN.matcher(responseMessage.toUpperCase());
		if (!matcher.find()) {
			return false;
		}
		// The captured group is always six digits, so this call only rejects an all-zero code such
		// as 000000.
		return isSixDigitAuthorizationCode(matcher.group(1));
	}

	/**
	 * Trims before checking, so " 160248 " passes. "000000", five- or seven-digit values and any
	 * non-digit character fail.
	 */
	private boolean isSixDigitAuthorizationCode(String authCode) {
		if (isBlank(authCode)) {
			return false;
		}
		String normalized = authCode.trim();
		return normalized.matches("^\\d{6}$") && !normalized.matches("^[0]+$");
	}

	/**
	 * Plain substring checks on the trimmed, uppercased text, so "Cancelled by user" and "PIN
	 * ERROR 55" both count as declines. A blank message is never a decline by itself.
	 */
	private boolean isDeclinedResponse(String responseMessage) {
		if (isBlank(responseMessage)) {
			return false;
		}
		String normalized = responseMessage.trim().toUpperCase();
		return normalized.contains("DECLINED") || normalized.contains("DENIED") || normalized.contains("FAILED")
				|| normalized.contains("PIN ERROR") || normalized.contains("CANCEL");
	}

	/**
	 * Returns the first argument that is non-null and not whitespace-only, untrimmed, or null when
	 * none qualifies.
	 */
	private String firstNonBlank(String... values) {
		if (values == null) {
			return null;
		}
		for (String value : values) {
			if (!isBlank(value)) {
				return value;
			}
		}
		return null;
	}

	/** A35 payment transaction. */
	public A35KioskIposTransactionDto paymentA35(KioskIposMachineModel model) {
		// Same order as payment(): model validation, then readiness, then the client call. Both
		// early exits return an ErrorResponse whose trade type is PaymentResponse and whose
		// message holds the reason.
		String validation = validatePaymentModel(model);
		if (validation != null) {
			return validationErrorA35("PaymentResponse", model, validation);
		}
		String readinessError = ensureKServiceReady("PAYMENT");
		if (readinessError != null) {
			return validationErrorA35("PaymentResponse", model, readinessError);
		}
		String trackId = model.getTransactionId();
		String amount = model.getTransactionAmount();
		logger.info("KService A35 payment request: trackId=" + trackId + ", amount=" + amount);
		return knetClient.paymentA35(amount, trackId);
	}

	/** A35 cancel transaction. */
	public A35KioskIposTransactionDto cancelA35(KioskIposMachineModel model) {
		// Only transactionId is required. CANCEL is not in the default auto-init list, so a
		// disconnected client is reported without a start attempt unless configuration adds it.
		String validation = validateTrackModel(model, "CANCEL");
		if (validation != null) {
			return validationErrorA35("CancelResponse", model, validation);
		}
		String readinessError = ensureKServiceReady("CANCEL");
		if (readinessError != null) {
			return validationErrorA35("CancelResponse", model, readinessError);
		}
		String trackId = model.getTransactionId();
		logger.info("KService A35 cancel request: trackId=" + trackId);
		return knetClient.cancelA35(trackId);
	}

	/** A35 settlement transaction. */
	public A35KioskIposTransactionDto settlementA35(KioskIposMachineModel model) {
		String validation = validateTrackModel(model, "SETTLEMENT");
		if (validation != null) {
			return validationErrorA35("SettlementResponse", model, validation);
		}
		String readinessError = ensureKServiceReady("SETTLEMENT");
		if (readinessError != null) {
			return validationErrorA35("SettlementResponse", model, readinessError);
		}
		// As with cancel, the transaction id is the only value sent to the client, as the track
		// id.
		String trackId = model.getTransactionId();
		logger.info("KService A35 settlement request: trackId=" + trackId);
		return knetClient.settlementA35(trackId);
	}

	/** A35 last transaction lookup. */
	public A35KioskIposTransactionDto lastTransactionA35(KioskIposMachineModel model) {
		String validation = validateTrackModel(model, "LAST_TRANSACTION");
		if (validation != null) {
			return validationErrorA35("LastTransactionResponse", model, validation);
		}
		String readinessError = ensureKServiceReady("LAST_TRANSACTION");
		if (readinessError != null) {
			return validationErrorA35("LastTransactionResponse", model, readinessError);
		}
		String trackId = model.getTransactionId();
		logger.info("KService A35 last-transaction request: trackId=" + trackId);
		return knetClient.lastTransactionA35(trackId);
	}

	/**
	 * Clear keys through KService API.
	 */
	public KioskIposMachineStatusDto clearKey(KioskIposMachineModel model) {
		// Errors here use the status DTO shape with action CLEAR_KEY, the same type the client
		// call returns, not the A35 shape.
		String validation = validateTrackModel(model, "CLEAR_KEY");
		if (validation != null) {
			return validationErrorStatus("CLEAR_KEY", validation);
		}
		String readinessError = ensureKServiceReady("CLEAR_KEY");
		if (readinessError != null) {
			return validationErrorStatus("CLEAR_KEY", readinessError);
		}
		String trackId = model.getTransactionId();
		logger.info("KService clear-key request: trackId=" + trackId);
		return knetClient.clearKey(trackId);
	}

	/**
	 * Returns null when ready and an error message otherwise, so callers test for null. If connect
	 * fails while auto-init is on and the action is listed, the service is started only when it is
	 * not already running, then connect is tried once more.
	 */
	private String ensureKServiceReady(String action) {
		if (knetClient.connect()) {
			return null;
		}
		if (autoInitOnDemand && isAutoInitAllowed(action)) {
			if (!knetClient.isServiceRunning()) {
				logger.warn("KService not connected for " + action + " and service is not running. Attempting initialization...");
				// The return value of startService is ignored; only the following connect decides
				// readiness.
				knetClient.startService();
			} else {
				logger.warn("KService not connected for " + action + " but service is already running. Skipping re-initialization to preserve flow.");
			}
			if (knetClient.connect()) {
				logger.info("KService auto-initialization succeeded for " + action);
				return null;
			}
		}
		// A failed auto-init attempt and a skipped one end in the same message naming the action,
		// so callers cannot tell the two apart from the text.
		String message = "KService not initialized for " + action
				+ ". Please call /ibs/ipos/A35/initialize first.";
		logger.warn("KService readiness check failed: " + message);
		return message;
	}

	/**
	 * Parses the list again on every call. For autoInitActions " payment , Cancel," the set is
	 * {PAYMENT, CANCEL} with the empty entry dropped, and an action "cancel" matches. Locale.ROOT
	 * keeps upper-casing independent of the default locale.
	 */
	private boolean isAutoInitAllowed(String action) {
		if (isBlank(action) || isBlank(autoInitActions)) {
			return false;
		}
		Set<String> allowedActions = Arrays.stream(autoInitActions.split(","))
				.map(value -> value == null ? "" : value.trim())
				.filter(value -> !value.isEmpty())
				.map(value -> value.toUpperCase(Locale.ROOT))
				.collect(Collectors.toSet());
		return allowedActions.contains(action.trim().toUpperCase(Locale.ROOT));
	}

	/**
	 * Checks run in the order body, transactionId, transactionAmount, number, and the first
	 * failing message is returned. The double parse is only for this check: "0" and "-5" fail as
	 * not greater than zero, "abc" fails as not a number, "12500" passes, and the original string
	 * is what gets sent.
	 */
	private String validatePaymentModel(KioskIposMachineModel model) {
		if (model == null) {
			return "Request body is required";
		}
		if (isBlank(model.getTransactionId())) {
			return "transactionId is required";
		}
		if (isBlank(model.getTransactionAmount())) {
			return "transactionAmount is required";
		}
		try {
			double amount = Double.parseDouble(model.getTransactionAmount());
			if (amount <= 0) {
				return "transactionAmount must be greater than zero";
			}
		} catch (Exception ex) {
			return "transactionAmount must be a valid number";
		}
		return null;
	}

	/**
	 * Only the body and transactionId are required; the action name appears only in the
	 * missing-body message.
	 */
	private String validateTrackModel(KioskIposMachineModel model, String action) {
		if (model == null) {
			return action + " request body is required";
		}
		if (isBlank(model.getTransactionId())) {
			return "transactionId is required";
		}
		return null;
	}

	/**
	 * Description and message reason code carry the same text, so either field shows the reason.
	 */
	private KioskIposMachineStatusDto validationErrorStatus(String action, String message) {
		logger.warn("KService validation failed for " + action + ": " + message);
		KioskIposMachineStatusDto dto = new KioskIposMachineStatusDto();
		dto.setIposStatus(false);
		dto.setAction(action);
		dto.setActionCode("VALIDATION_ERROR");
		dto.setResponseCode("400");
		dto.setDescription(message);
		dto.setMessageReasonCode(message);
		return dto;
	}

	/**
	 * knetResponse is also set to the message, so on this path the receipt data downstream is
	 * plain text rather than serialized JSON. Id and amount are echoed from the request when a
	 * model exists.
	 */
	private KioskIposTransactionDto validationErrorTransaction(KioskIposMachineModel model, String message) {
		logger.warn("KService validation failed for PAYMENT: " + message);
		KioskIposTransactionDto dto = new KioskIposTransactionDto();
		dto.setIposStatus(false);
		dto.setAction("PAYMENT");
		dto.setActionCode("VALIDATION_ERROR");
		dto.setResponseCode("400");
		dto.setDescription(message);
		dto.setMessageReasonCode(message);
		dto.setKnetResponse(message);
		if (model != null) {
			dto.setTransactionId(model.getTransactionId());
			dto.setTransactionAmount(model.getTransactionAmount());
		}
		return dto;
	}

	/**
	 * The top-level responseType is always ErrorResponse and the requested type goes into the
	 * trade type. isA35PaymentSuccess therefore treats any such result as a failure, while the
	 * message still reaches the description.
	 */
	private A35KioskIposTransactionDto validationErrorA35(String responseType, KioskIposMachineModel model, String message) {
		logger.warn("KService A35 validation failed for " + responseType + ": " + message);
		A35KioskIposTransactionDto dto = new A35KioskIposTransactionDto();
		dto.setResponseType("ErrorResponse");
		dto.setTrackId(model != null ? model.getTransactionId() : null);
		A35KioskIposTransactionDto.FullResponse full = new A35KioskIposTransactionDto.FullResponse();
		full.setTradeType(responseType);
		full.setTransRspMsg(message);
		if (model != null) {
			full.setAmount(model.getTransactionAmount());
		}
		dto.setFullResponse(full);
		return dto;
	}

	/**
	 * Whitespace-only strings count as blank.
	 */
	private boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}

	/**
	 * Main orchestration method for IPOS Kiosk transactions.
	 */
	public IPosReceipt iPosKioskTransaction(KioskApplicationDetailsDto kioskApplicationDetailsDto) {
		int errorcode = 0;
		String totalAmount = null;
		BigDecimal transactionAmount = null;
		String amount = null;
		// This scaling runs outside the try block, so a non-numeric amount throws to the caller
		// instead of producing an error receipt. For example, "12.5" becomes 12500 and is
		// formatted as "12500" with no decimals. An amount that ArgUtil.isNotEmpty rejects leaves
		// amount null, and payment validation then rejects it as required.
		if (ArgUtil.isNotEmpty(kioskApplicationDetailsDto.getAmount())) {
			totalAmount = kioskApplicationDetailsDto.getAmount();
			transactionAmount = new BigDecimal(totalAmount).multiply(new BigDecimal(1000));
			amount = new DecimalFormat("#").format(transactionAmount.doubleValue());
		}
		String customerId = kioskApplicationDetailsDto.getCustomerId();
		// The receipt starts empty and is replaced by the converted one only on the success-status
		// branch; other branches fill this instance in place.
		IPosReceipt iposReceipt = new IPosReceipt();
		try {
			KioskIposMachineModel iposMachineModel = new KioskIposMachineModel();
			iposMachineModel.setTerminalId(kioskApplicationDetailsDto.getTerminalId());
			iposMachineModel.setTransactionAmount(amount);
			iposMachineModel.setTransactionId(kioskApplicationDetailsDto.getTransactionId());
			// Goes through the A35 path and its legacy mapping, so the status, action code and
			// response code checked below are those set by mapA35PaymentToLegacy.
			KioskIposTransactionDto kioskIposTransactionDto = paymentByIpos(iposMachineModel);
			if (ArgUtil.isNotEmpty(kioskIposTransactionDto)) {
				logger.info("Ipos iposReceipt out : " + JsonUtil.toJson(kioskIposTransactionDto));
				if (kioskIposTransactionDto.getIposStatus()) {
					logger.info("Ipos Payment response : " + kioskIposTransactionDto);
					iposReceipt = convertIPosToReceipt(kioskIposTransactionDto, kioskApplicationDetailsDto);
					logger.info("Ipos iposReceipt out : " + JsonUtil.toJson(iposReceipt));
					// A second auth-code check, on the receipt. mapA35PaymentToLegacy has already
					// copied a code out of the message when only the message held one.
					if (isSixDigitAuthorizationCode(iposReceipt.getAuthorizationCode())) {
						if (iposReceipt.getAmount() != null && totalAmount != null) {
							// compareTo ignores scale, so the receipt's "12.500" equals a
							// requested "12.5", where equals would not.
							if (new BigDecimal(iposReceipt.getAmount())
									.compareTo(new BigDecimal(totalAmount)) == 0) {
								// errorcode here is the receipt's parsed response code, 0 for
								// "00".
								errorcode = iposReceipt.getErrorCode();
								String errorDesc = iposReceipt.getErrorDescription();
								if (kioskIposTransactionDto.getActionCode() != null && kioskIposTransactionDto
										.getActionCode().equalsIgnoreCase("APPROVE")) {
									iposReceipt.setErrorDescription(null);
									iposReceipt.setTrnxStatus(ResponseCodeIPOS.IPOS_PAYMENT_PENDING.name());
									iposReceipt.setMachineStatus(ResponseCodeIPOS.IPOS_WORKING.name());
									iposReceipt.setMoneyStatus(ResponseCodeIPOS.ACCEPT_MONEY.name());
									iposReceipt.setReceiptData(kioskIposTransactionDto.getKnetResponse());
									logger.info("Ipos insert pin success : " + iposReceipt.getReceiptData());
								} else {
									iposReceipt.setErrorCode(errorcode);
									iposReceipt.setErrorDescription(errorDesc);
									iposReceipt.setTrnxStatus(ResponseCodeIPOS.PAYMENT_NOT_CAPTURED.name());
									iposReceipt.setIposError(ResponseCodeIPOS.TRANSACTION_DECLINED.name());
									iposReceipt.setMachineStatus(ResponseCodeIPOS.IPOS_WORKING.name());
									iposReceipt.setMoneyStatus(ResponseCodeIPOS.FAIL_ACCEPT_MONEY.name());
									iposReceipt.setReceiptData(kioskIposTransactionDto.getKnetResponse());
									logger.info("Ipos Payment response failed : errorcode : " + errorcode
											+ " errorDesc : " + errorDesc + " : "
											+ ResponseCodeIPOS.TRANSACTION_DECLINED.name());
								}
							} else {
								logger.info(
										"Ipos Payment response failed : mismatch of amount for Customer Id : " + customerId
												+ " , amount paid  " + iposReceipt.getAmount() + " should pay "
												+ transactionAmount);
								errorcode = iposReceipt.getErrorCode();
								String errorDesc = iposReceipt.getErrorDescription();
								if (errorcode != 0 && !ArgUtil.isEmpty(errorDesc)) {
									logger.info("Ipos Payment response failed : errorcode : " + errorcode
											+ " errorDesc : " + errorDesc + " : "
											+ ResponseCodeIPOS.AMOUNT_MISMATCH.name());
								} else {
									logger.info(
											"Ipos Payment response failed : mismatch of amount for Customer Id : " + customerId
													+ " , amount paid  " + iposReceipt.getAmount() + " should pay "
													+ transactionAmount + " : "
													+ ResponseCodeIPOS.AMOUNT_MISMATCH.name());
								}
								iposReceipt.setErrorCode(errorcode);
								iposReceipt.setErrorDescription(errorDesc);
								iposReceipt.setIposError(ResponseCodeIPOS.AMOUNT_MISMATCH.name());
								iposReceipt.setTrnxStatus(ResponseCodeIPOS.PAYMENT_NOT_CAPTURED.name());
								iposReceipt.setMachineStatus(ResponseCodeIPOS.IPOS_WORKING.name());
								iposReceipt.setMoneyStatus(ResponseCodeIPOS.FAIL_ACCEPT_MONEY.name());
								iposReceipt.setReceiptData(kioskIposTransactionDto.getKnetResponse());
							}
						} else {
							logger.info(
									"Ipos Payment response failed : no amount available for Customer Id : " + customerId);
							errorcode = iposReceipt.getErrorCode();
							String errorDesc = iposReceipt.getErrorDescription();
							if (errorcode != 0 && !ArgUtil.isEmpty(errorDesc)) {
								logger.info("Ipos Payment response failed : errorcode : " + errorcode
										+ " errorDesc : " + errorDesc + " : "
										+ ResponseCodeIPOS.TRANSACTION_DECLINED.name());
							} else {
								logger.info(
										"Ipos Payment response failed : no amount available for Customer Id : " + customerId
												+ " : " + ResponseCodeIPOS.TRANSACTION_DECLINED.name());
							}
							iposReceipt.setErrorCode(errorcode);
							iposReceipt.setErrorDescription(errorDesc);
							iposReceipt.setIposError(ResponseCodeIPOS.TRANSACTION_DECLINED.name());
							iposReceipt.setTrnxStatus(ResponseCodeIPOS.PAYMENT_NOT_CAPTURED.name());
							iposReceipt.setMachineStatus(ResponseCodeIPOS.IPOS_WORKING.name());
							iposReceipt.setMoneyStatus(ResponseCodeIPOS.FAIL_ACCEPT_MONEY.name());
							iposReceipt.setReceiptData(kioskIposTransactionDto.getKnetResponse());
						}
					} else {
						logger.info(
								"Ipos Payment response failed : no approval number available for Customer Id : " + customerId);
						errorcode = iposReceipt.getErrorCode();
						String errorDesc = iposReceipt.getErrorDescription();
						if (errorcode != 0 && !ArgUtil.isEmpty(errorDesc)) {
							logger.info("Ipos Payment response failed : errorcode : " + errorcode + " errorDesc : "
									+ errorDesc + " : " + ResponseCodeIPOS.TRANSACTION_DECLINED.name());
						} else {
							logger.info("Ipos Payment response failed : no approval number available for Customer Id : "
									+ customerId + " : " + ResponseCodeIPOS.TRANSACTION_DECLINED.name());
						}
						iposReceipt.setErrorCode(errorcode);
						iposReceipt.setErrorDescription(errorDesc);
						iposReceipt.setIposError(ResponseCodeIPOS.TRANSACTION_DECLINED.name());
						iposReceipt.setTrnxStatus(ResponseCodeIPOS.PAYMENT_NOT_CAPTURED.name());
						iposReceipt.setMachineStatus(ResponseCodeIPOS.IPOS_WORKING.name());
						iposReceipt.setMoneyStatus(ResponseCodeIPOS.FAIL_ACCEPT_MONEY.name());
						iposReceipt.setReceiptData(kioskIposTransactionDto.getKnetResponse());
					}
				} else {
					if (kioskIposTransactionDto.getResponseCode() != null) {
						// Integer.parseInt throws on a non-numeric response code, and the catch
						// below then reports ERROR_WHILE_PAYMENT.
						errorcode = Integer.parseInt(kioskIposTransactionDto.getResponseCode());
					}
					String errorDesc = kioskIposTransactionDto.getDescription();
					if (errorcode != 0 && !ArgUtil.isEmpty(errorDesc)) {
						logger.info("Ipos Payment response failed : errorcode : " + errorcode + " errorDesc : "
								+ errorDesc);
					} else {
						logger.info(
								"Ipos Payment response failed : no response received from machine for Customer Id : "
										+ customerId);
					}
					iposReceipt.setErrorCode(errorcode);
					iposReceipt.setErrorDescription(errorDesc);
					if (kioskIposTransactionDto.getAuthorizationNumber() != null) {
						iposReceipt.setAuthorizationCode(kioskIposTransactionDto.getAuthorizationNumber().trim());
					}
					iposReceipt.setReceiptDate(kioskIposTransactionDto.getLocalDate());
					iposReceipt.setReceiptTime(kioskIposTransactionDto.getLocalTime());
					iposReceipt.setMerchantId(kioskIposTransactionDto.getMerchantId());
					// Falls back to the kiosk's own transaction id when the response carries none.
					if (kioskIposTransactionDto.getTransactionId() != null) {
						iposReceipt.setTransId(kioskIposTransactionDto.getTransactionId());
					} else {
						iposReceipt.setTransId(kioskApplicationDetailsDto.getTransactionId());
					}
					iposReceipt.setReceiptData(kioskIposTransactionDto.getKnetResponse());
					// Codes 99 and 30 mark the machine as not working. mapA35PaymentToLegacy sets
					// 99 for every non-success with a non-null A35 response, so declines and
					// wrapped validation errors land here as IPOS_NOT_WORKING.
					if (errorcode == 99 || errorcode == 30) {
						iposReceipt.setMachineStatus(ResponseCodeIPOS.IPOS_NOT_WORKING.name());
					} else {
						iposReceipt.setMachineStatus(ResponseCodeIPOS.IPOS_WORKING.name());
					}
					iposReceipt.setIposError(ResponseCodeIPOS.TRANSACTION_DECLINED.name());
					iposReceipt.setTrnxStatus(ResponseCodeIPOS.PAYMENT_NOT_CAPTURED.name());
					iposReceipt.setMoneyStatus(ResponseCodeIPOS.FAIL_ACCEPT_MONEY.name());
				}
			} else {
				iposReceipt.setErrorCode(-1);
				iposReceipt.setErrorDescription(ResponseCodeIPOS.TRANSACTION_DECLINED.name());
				iposReceipt.setIposError(ResponseCodeIPOS.TRANSACTION_DECLINED.name());
				iposReceipt.setTrnxStatus(ResponseCodeIPOS.PAYMENT_NOT_CAPTURED.name());
				iposReceipt.setMachineStatus(ResponseCodeIPOS.IPOS_NOT_WORKING.name());
				iposReceipt.setMoneyStatus(ResponseCodeIPOS.FAIL_ACCEPT_MONEY.name());
				logger.info(
						"Ipos Payment response check failed : no card is inserted or pin not entered by Customer Id : "
								+ customerId + " : " + ResponseCodeIPOS.TRANSACTION_DECLINED.name());
			}
		} catch (Exception e) {
			iposReceipt.setErrorCode(-1);
			iposReceipt.setErrorDescription(ResponseCodeIPOS.ERROR_WHILE_PAYMENT.name());
			iposReceipt.setIposError(ResponseCodeIPOS.TRANSACTION_DECLINED.name());
			iposReceipt.setTrnxStatus(ResponseCodeIPOS.PAYMENT_NOT_CAPTURED.name());
			iposReceipt.setMachineStatus(ResponseCodeIPOS.IPOS_NOT_WORKING.name());
			iposReceipt.setMoneyStatus(ResponseCodeIPOS.FAIL_ACCEPT_MONEY.name());
			logger.info("iPosKioskTransaction() Method" + e.getMessage());
		}
		return iposReceipt;
	}

	/**
	 * Convert KNET transaction response to IPosReceipt format.
	 */
	public IPosReceipt convertIPosToReceipt(KioskIposTransactionDto kioskIposTransactionDto,
			KioskApplicationDetailsDto kioskApplicationDetailsDto) {
		IPosReceipt iposReceipt = new IPosReceipt();
		iposReceipt.setMsgLength(0);
		iposReceipt.setPostId(null);
		iposReceipt.setTypeOfPrint(null);
		iposReceipt.setStoreCode(null);
		iposReceipt.setReceiptlength(0);
		iposReceipt.setExtraDataLength(0);
		iposReceipt.setExtraData(null);
		iposReceipt.setCrc(null);
		iposReceipt.setPaymentCaptureOutput(null);
		iposReceipt.setMsgCode(kioskIposTransactionDto.getMessageReasonCode());
		iposReceipt.setCurrencyType(kioskIposTransactionDto.getCardProductName());
		iposReceipt.setTerminalCode(kioskIposTransactionDto.getTerminalId());
		iposReceipt.setMerchantId(kioskIposTransactionDto.getMerchantId());
		iposReceipt.setTransId(kioskIposTransactionDto.getTransactionId());
		iposReceipt.setReceiptDate(kioskIposTransactionDto.getLocalDate());
		iposReceipt.setReceiptTime(kioskIposTransactionDto.getLocalTime());
		iposReceipt.setPan(kioskIposTransactionDto.getCardNumber());
		iposReceipt.setErrorDescription(kioskIposTransactionDto.getDescription());
		iposReceipt.setPanLength(kioskIposTransactionDto.getPanEntryMode());
		// A zero amount is copied as given. Any other is divided by 1000 to three decimals with
		// HALF_UP, so "12500" becomes "12.500" and "12345" becomes "12.345". A non-numeric amount
		// throws NumberFormatException to the caller.
		if (kioskIposTransactionDto.getTransactionAmount() != null) {
			if (new BigDecimal(kioskIposTransactionDto.getTransactionAmount())
					.compareTo(new BigDecimal(0)) == 0) {
				iposReceipt.setAmount(kioskIposTransactionDto.getTransactionAmount());
			} else {
				BigDecimal amount;
				amount = new BigDecimal(kioskIposTransactionDto.getTransactionAmount())
						.divide(new BigDecimal(1000), 3, RoundingMode.HALF_UP);
				DecimalFormat df = new DecimalFormat("0.000");
				String amountFormated = df.format(amount);
				iposReceipt.setAmount(amountFormated);
			}
		}
		if (kioskIposTransactionDto.getAuthorizationNumber() != null) {
			iposReceipt.setAuthorizationCode(kioskIposTransactionDto.getAuthorizationNumber().trim());
		}
		// Response code "00" parses to 0 and "99" to 99; a non-numeric code throws.
		if (kioskIposTransactionDto.getResponseCode() != null) {
			iposReceipt.setErrorCode(Integer.parseInt(kioskIposTransactionDto.getResponseCode()));
		}
		// The remaining fields come from the kiosk request, not from the device response.
		iposReceipt.setMaxPayableAmount(kioskApplicationDetailsDto.getMaxPayableAmount());
		iposReceipt.setCurrencyCode(kioskApplicationDetailsDto.getCurrencyQuote());
		iposReceipt.setPayId(kioskApplicationDetailsDto.getPaymentId());
		iposReceipt.setDocNo(kioskApplicationDetailsDto.getDocNo());
		iposReceipt.setCustomerId(kioskApplicationDetailsDto.getCustomerId());
		iposReceipt.setCardHolderName(kioskIposTransactionDto.getCardHolderName());
		iposReceipt.setReceiptData(kioskIposTransactionDto.getKnetResponse());
		return iposReceipt;
	}
}
