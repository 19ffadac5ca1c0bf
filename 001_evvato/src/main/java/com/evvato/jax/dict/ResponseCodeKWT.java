/*
 * Maps gateway response codes, both word codes such as CAPTURED and two-character codes such as 05
 * or N1, to a description, an internal error code and a PayGCodes category. Each constant gets its
 * values from the four-argument constructor. A static index, built once from all constants, lets
 * callers resolve a raw code string to its constant or straight to its category. Lookups that
 * match nothing return null rather than UNKNOWN.
 */
package com.evvato.jax.dict;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

public enum ResponseCodeKWT {
	
	/**
	 * Several constants share an internal code: CAPTURED and TRANSACTION_APPROVED both give
	 * 100045, and CANCELED and CANCELLED both give 100080, so an internal code cannot be mapped
	 * back to a single constant.
	 */
	CAPTURED("CAPTURED", "Transaction was approved", "100045",
				PayGCodes.CodeCategory.TXN_SUCCESS),
	TRANSACTION_APPROVED("TRANSACTION_APPROVED", "Transaction was approved", "100045",
				PayGCodes.CodeCategory.TXN_SUCCESS),
	/**
	 * The lookup key is the first argument exactly as written, so this constant matches only the
	 * string NOT+CAPTURED with the plus sign.
	 */
	NOT_CAPTURED("NOT+CAPTURED", "Transaction was not approved", "100035", PayGCodes.CodeCategory.TXN_AUTH),
	VOIDED("VOIDED", "Transaction was voided", "100079", PayGCodes.CodeCategory.TXN_DATA),
	GENERIC_ERROR("GENERIC ERROR", "Generic Error", "100060", PayGCodes.CodeCategory.TXN_DATA),
	CANCELED("CANCELED", "Canceled Transaction", "100080", PayGCodes.CodeCategory.TXN_CANCEL_SUCC),
	CANCELLED("CANCELLED", "Cancelled Transaction", "100080", PayGCodes.CodeCategory.TXN_CANCEL_SUCC),
	
	/**
	 * Most numeric codes map to 1000 followed by the code, e.g. 54 gives 100054, but not every
	 * one: 62 gives 100007, 65 gives 100062 and 75 gives 100065. Read the internal code from the
	 * constant rather than building it from the code.
	 */
	APPROVED("00", "Approved", "100000", PayGCodes.CodeCategory.TXN_SUCCESS_00),	
	HONOUR_O5("05", "Do not honour", "100005", PayGCodes.CodeCategory.HONOUR_O5),
	INVALID_TRNX("12", "Invalid transaction", "100012", PayGCodes.CodeCategory.TXN_AUTH), 
	INVALID_AMOUNT("13", "Invalid amount", "100013", PayGCodes.CodeCategory.INVALID_AMOUNT),
	INVALID_CARD("14", "Invalid card number", "100014", PayGCodes.CodeCategory.INVALID_CARD), 
	CUSTOMER_CARD_EXPIRED("54", "Expired card", "100054", PayGCodes.CodeCategory.TXN_CARD_VLDT), 
	INCORRECT_PIN_NUMBER("55", "Incorrect PIN", "100055", PayGCodes.CodeCategory.TXN_AUTH_PIN), 
	EXCEEDS_WITHD_AMT_LIMIT("61", "Exceeds withdrawal amount limit", "100061",PayGCodes.CodeCategory.EXCEEDS_WITHD_AMT_LIMIT),
	RESTRICTED_CARD("62", "Restricted Card", "100007", PayGCodes.CodeCategory.RESTRICTED_CARD), 
	EXCEEDS_WITHD_FRQ_LIMIT("65", "Exceeds withdrawal frequency limit", "100062",PayGCodes.CodeCategory.EXCEEDS_WITHD_FRQ_LIMIT),
	ALLOWED_PIN_EXCEEDS("75", "Allowable number PIN tries exceeded", "100065",PayGCodes.CodeCategory.ALLOWED_PIN_EXCEEDS), 
	INELI_ACCOUNT("76", "Ineligible account", "100076", PayGCodes.CodeCategory.INELI_ACCOUNT),
	NO_SHARING_ARRAG("77", "No sharing arrangement", "100077", PayGCodes.CodeCategory.NO_SHARING_ARRAG), 
	REFER_TO_ISSUER("78", "Refer to Issuer", "100078", PayGCodes.CodeCategory.REFER_TO_ISSUER),
	NO_STATM_INFO("86", "No statement information", "100086", PayGCodes.CodeCategory.NO_STATM_INFO), 
	STAT_INFO_NOT_AVAIL("87", "Statement information not available", "100087",	PayGCodes.CodeCategory.STAT_INFO_NOT_AVAIL),
	SYSTEM_ERROR("88", "System error", "100088", PayGCodes.CodeCategory.SYSTEM_ERROR),
	DB_PROBLEM("89", "Data base problem", "100089", PayGCodes.CodeCategory.DB_PROBLEM),
	CUTOVER_IN_PROCESS("90", "Cutover in process", "100090", PayGCodes.CodeCategory.CUTOVER_IN_PROCESS), 
	ROUTING_ERROR("92", "Routing error", "100092", PayGCodes.CodeCategory.ROUTING_ERROR),
	CUSTOMER_CANCELLATION("17", "Customer cancellation", "100017", PayGCodes.CodeCategory.CUSTOMER_CANCELLATION), 
	INVALID_RESPONSE("20", "Invalid response", "100020", PayGCodes.CodeCategory.INVALID_RESPONSE),
	NO_ACTION_TAKEN("21", "No action taken", "100021", PayGCodes.CodeCategory.NO_ACTION_TAKEN), 
	SUS_MALFUNCT("22", "Suspect malfunction", "100022", PayGCodes.CodeCategory.SUS_MALFUNCT),
	PART_COMPL("32", "Partial completion", "100032", PayGCodes.CodeCategory.PART_COMPL),
	RESP_CODE_TOO_LATE("68", "Response received too late", "100068", PayGCodes.CodeCategory.RESP_CODE_TOO_LATE),
	DEST_UNAVALIABLE("82", "Destination unavailable", "100082", PayGCodes.CodeCategory.DEST_UNAVALIABLE), 
	SECURITY_VIOLATION("63", "*Security violation", "100063", PayGCodes.CodeCategory.SECURITY_VIOLATION), 
	ISSUER_SWITCH_INOPE("91", "*Issuer or switch inoperative", "100091", PayGCodes.CodeCategory.ISSUER_SWITCH_INOPE),
	OPTIONS_DONT_AGREE("N1", "Options do not agree", "1000N1", PayGCodes.CodeCategory.OPTIONS_DONT_AGREE),
	SOFT_VER_INCORRECT("N2", "Password (software version number) incorrect", "1000N2", PayGCodes.CodeCategory.SOFT_VER_INCORRECT), 
	/**
	 * Reached only by looking up the literal string UNKNOWN; unmatched codes do not fall back to
	 * it.
	 */
	UNKNOWN("UNKNOWN", "Error code may not be mapped", "UNKNOWN", PayGCodes.CodeCategory.UNKNOWN);
	
	private String responseCode;
	private String responseDesc;
	
	private String almullaErrorCode;
	
	/**
	 * Mutable through the public setter, and since each constant is one shared instance, a change
	 * is seen by every caller.
	 */
	private PayGCodes.CodeCategory category;
	
	/**
	 * Built after all constants exist; Guava's uniqueIndex throws if two constants share a
	 * response code, so a new constant needs a distinct first argument or class initialisation
	 * fails.
	 */
	private static final Map<String, ResponseCodeKWT> LOOKUP = Maps.uniqueIndex(Arrays.asList(values()),
			ResponseCodeKWT::getResponseCode);
	
	ResponseCodeKWT(String responseCode, String responseDesc, String almullaErrorCode, PayGCodes.CodeCategory category) {
		this.responseCode = responseCode;
		this.responseDesc = responseDesc;
		this.almullaErrorCode = almullaErrorCode;
		setCategory(category);
	}
	
	/**
	 * No constant uses this or the one-argument constructor; a constant built with them would
	 * leave the missing fields, including the category, null.
	 */
	ResponseCodeKWT(String responseCode, String responseDesc) {
		this.responseCode = responseCode;
		this.responseDesc = responseDesc;
	}

	ResponseCodeKWT(String responseCode) {
		this.responseCode = responseCode;
	}
	
	public String getResponseCode() {
		return responseCode;
	}

	public String getResponseDesc() {
		return responseDesc;
	}
	
	public String getAlmullaErrorCode() {
		return almullaErrorCode;
	}

	public PayGCodes.CodeCategory getCategory() {
		return category;
	}

	public void setCategory(PayGCodes.CodeCategory category) {
		this.category = category;
	}

	/**
	 * Returns null when the code has no constant, e.g. "99"; a matching constant yields its
	 * category, e.g. "05" gives HONOUR_O5.
	 */
	public static PayGCodes.CodeCategory getCodeCategoryByResponseCode(String responseCode) {
		ResponseCodeKWT respCode = getResponseCodeEnumByCode(responseCode);
		if (null == respCode) {
			return null;
		}
		return respCode.getCategory();
	}
	
	/**
	 * Exact, case-sensitive match on the response code; returns null when nothing matches.
	 */
	public static ResponseCodeKWT getResponseCodeEnumByCode(String responseCode) {
		return LOOKUP.get(responseCode);
	}

}
