package com.evvato.jax.config;

import java.text.SimpleDateFormat;

/**
 * Constants of the cash and card flows: escrow money states, the IBS kiosk machine answer codes, the SOAP calls of the
 * IBS hardware service and the kiosk action, payment, product and IPOS types.
 */
public class CashFlowConstant {

	public static final String MONEY_REJECTED = "MONEY_REJECTED";
	public static final String EQUAL_AMOUNT = "EQUAL_AMOUNT";

	/** DateTime of the requests sent to the IBS kiosk machine. */
	public static final SimpleDateFormat dateAndTimeFormate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** ResponseCode values of the IBS kiosk machine answers (Header/ResponseCode) and of its device states. */
	public enum IBS_KIOSK_STATUS {
		/**
		 * Success has three codes, "00", "0" and "1"; compared as strings, "0" and "00" differ, so
		 * a match must try each.
		 */
		OK("00", "Success"),
		OK_NEW0("0", "Success"),
		OK_NEW1("1", "Success"),
		LESS_AMOUNT_ACCEPTED("01", "Less amount accepted"),
		CASHIN_TIME_OUT("02", "Cash in timed out"),
		NOTE_JAMMED("03", "Note jammed"),
		CASH_BOX_FULL("04", "Cash box is full"),
		NOTE_JAMMED_DISPENSER("05", "Note jammed in dispenser"),
		CASH_DISPENSER_ERROR("06", "Cash dispenser error"),
		CASH_DISPENSER_CASSETTE_ERROR("07", "Cash dispenser cassette error"),
		CASSETTE_EMPTY("08", "Cassette is empty"),
		REJECT_BIN_FULL("09", "Reject bin is full"),
		CONFIGURATION_ERROR("10", "Configuration error"),
		AUTHENTICATION_ERROR("11", "Authentication error"),
		MACHINE_DISCONNECTED("12", "Machine is disconnected"),
		/**
		 * Codes 13 to 15 repeat the messages of 03 to 05, so a message text does not identify one
		 * status; map by code.
		 */
		NOTE_JAMMED_D("13", "Note jammed"),
		CASH_BOX_FULL_D("14", "Cash box is full"),
		NOTE_JAMMED_DISPENSER_D("15", "Note jammed in dispenser"),
		REQUEST_ERROR("99", "Request error");

		private final String responseCode;
		private final String responseMessage;

		IBS_KIOSK_STATUS(String responseCode, String responseMessage) {
			this.responseCode = responseCode;
			this.responseMessage = responseMessage;
		}

		public String getResponseCode() {
			return responseCode;
		}

		public String getResponseMessage() {
			return responseMessage;
		}
	}

	/** Flag values of the IBS kiosk machine answers (IsNoteJammed, IsCashBoxFull, ...), compared ignoring case. */
	public enum IBS_KIOSK_STATUS_CODES {
		/**
		 * The name of TRUE is upper case; the ignore-case compare lets "true" or "True" match it.
		 */
		TRUE
	}

	/** DispenserID sent to the IBS kiosk machine: Dispenser1 holds the local currency, Dispenser2 the foreign one. */
	public enum KIOSK_DISPENSER_TYPE {
		/**
		 * The type, not the ordinal, is the DispenserID: LOCALCURRENCY has ordinal 0 but sends
		 * "1".
		 */
		LOCALCURRENCY("1"),
		FOREIGNCURRENCY("2");

		private final String type;

		KIOSK_DISPENSER_TYPE(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
	}

	public enum kioskActionType {
		acceptCashRemit, acceptCashFcSale, acceptIposFcSale, resumeCashRemit, resumeCashFcSale, stoptransaction,
		canceltransaction
	}

	public enum kioskPaymentType {
		CASH, IPOS
	}

	/** Kiosk products; the type is the msgType written in the machine logs. */
	public enum kioskProductType {
		/**
		 * For the IBS products the type differs from the constant name: IBS_KIOSK_REMIT writes
		 * "IBS_REMIT".
		 */
		REMIT("REMIT"),
		IBS_KIOSK_REMIT("IBS_REMIT"),
		IBS_KIOSK_FCSALE("IBS_FCSALE");

		private final String type;

		kioskProductType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
	}

	/** SOAP operations of the IBS hardware service with their Response and Result elements. */
	public enum machineAPiCall {
		/**
		 * These constants carry no string of their own, so each name must spell its SOAP element
		 * exactly.
		 */
		KioskLogOnStatus, KioskLogOnStatusResponse, KioskLogOnStatusResult,
		CassetteCount, CassetteCountResponse, CassetteCountResult,
		ProcessCashIn, ProcessCashInResponse, ProcessCashInResult,
		ProcessCashOut, ProcessCashOutResponse, ProcessCashOutResult,
		BarCodeReader, BarCodeReaderResponse, BarCodeReaderResult,
		CaptureSignature, CaptureSignatureResponse, CaptureSignatureResult,
		ClickPhoto, ClickPhotoResponse, ClickPhotoResult,
		PrintReceipt, PrintReceiptResponse, PrintReceiptResult,
		ScanAndReadIDCard, ScanAndReadIDCardResponse, ScanAndReadIDCardResult,
		ScanAndReadPassport, ScanAndReadPassportResponse, ScanAndReadPassportResult,
		POSMachineLED, POSMachineLEDResponse, POSMachineLEDResult,
		RefillLogin, RefillLoginResponse, RefillLoginResult,
		RefillEmpty, RefillEmptyResponse, RefillEmptyResult,
		CloseSession, CloseSessionResponse, CloseSessionResult,
		Refill, RefillResponse, RefillResult
	}

	/** Card terminal kinds; the type is written on the IPOS receipt. */
	public enum kioskIposType {
		IPOS_OLD("OLD"),
		IPOS_NEW("NEW"),
		IPOS_WIRELESS("WIRELESS"),
		IPOS_A35("A35");

		private final String type;

		kioskIposType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
	}

	public enum kioskIposActionType {
		payment
	}

}
