// Stand-in for the KService library's PaymentHandler (org.talbenia.kservice) together with the A35 card terminal
// on the serial line: Result / Ok / Err as KServiceStartup matches them, and the terminal itself, which answers each
// request from its content (payment approved with a six-digit auth code unless above the test card's limit; cancel,
// settlement, last transaction, clear key and status for the trackId given), one JSON line each (Jackson).
package org.talbenia.kservice;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Answers each JSON request line from state kept in this one object per port. answer() parses the
 * line and picks a branch by its type; each branch builds the inner response with full(), which
 * raises stan by one, and then wraps it with answer(). Approved payments go into batch by trackId;
 * Cancel takes one out, and Settlement sums the amounts and empties the batch. lastTransaction
 * holds the newest Payment or Cancel. In this stub the card data are fixed constants, and the
 * terminal and merchant ids come from the hash of the port name, so no device or real card is
 * involved.
 */
public class PaymentHandler {

	/** System property: amount in fils above which the terminal declines the test card (default 5000000). */
	public static final String CARD_LIMIT_PROPERTY = "kservice.a35.card-limit";
	private static final String DEFAULT_CARD_LIMIT = "5000000";

	private static final String CARD_NO = "535522******4412";
	private static final String CARDHOLDER_NAME = "TEST CARDHOLDER";
	private static final String EMV_APP_LABEL = "DEBIT MASTERCARD";
	private static final String AID = "A0000000041010";

	public sealed interface Result permits Ok, Err {
	}

	public record Ok() implements Result {
	}

	public record Err(int errCode, String errMsg) implements Result {
	}

	private static final ObjectMapper JSON = new ObjectMapper();
	private static final TypeReference<Map<String, String>> REQUEST = new TypeReference<Map<String, String>>() {
	};

	private final String terminalId;
	private final String merchantId;
	/** Approved payments of the open batch, by trackId. */
	private final Map<String, Map<String, Object>> batch = new LinkedHashMap<String, Map<String, Object>>();
	private Map<String, Object> lastTransaction;
	private int stan;

	PaymentHandler(String port) {
		this.terminalId = String.format("%08d", Math.floorMod(port.hashCode(), 100_000_000));
		this.merchantId = "1000" + terminalId;
	}

	static String json(Object value) {
		try {
			return JSON.writeValueAsString(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** One request line in, one answer line out. */
	synchronized String answer(String requestLine) {
		Map<String, String> request;
		try {
			request = JSON.readValue(requestLine, REQUEST);
		} catch (IOException | RuntimeException e) {
			return json(error("Unknown", null, "BAD REQUEST: " + e.getMessage()));
		}
		String type = request.get("type");
		String trackId = request.get("trackId");
		if ("Payment".equals(type)) {
			return json(payment(trackId, request.get("amount")));
		} else if ("Cancel".equals(type)) {
			return json(cancel(trackId));
		} else if ("Settlement".equals(type)) {
			return json(settlement(trackId));
		} else if ("LastTransaction".equals(type)) {
			return json(lastTransaction(trackId));
		} else if ("ClearKey".equals(type)) {
			return json(answer("ClearKey", trackId, full("ClearKey", "KEYS CLEARED")));
		} else if ("Status".equals(type)) {
			return json(answer("Status", trackId, full("Status", "READY")));
		}
		return json(error(String.valueOf(type), trackId, "UNKNOWN REQUEST TYPE " + type));
	}

	private Map<String, Object> payment(String trackId, String amountText) {
		BigDecimal amount;
		try {
			amount = new BigDecimal(amountText.trim());
		} catch (RuntimeException e) {
			return error("Payment", trackId, "INVALID AMOUNT " + amountText);
		}
		if (amount.signum() <= 0) {
			return error("Payment", trackId, "INVALID AMOUNT " + amountText);
		}
		Map<String, Object> full = full("Payment", null);
		full.put("amount", amountText.trim());
		full.put("cardNo", CARD_NO);
		full.put("cardholderName", CARDHOLDER_NAME);
		full.put("emvAppLabel", EMV_APP_LABEL);
		full.put("aid", AID);
		full.put("refNo", ((String) full.get("transTime")).substring(2, 8) + String.format("%06d", stan));
		BigDecimal limit = new BigDecimal(System.getProperty(CARD_LIMIT_PROPERTY, DEFAULT_CARD_LIMIT).trim());
		if (amount.compareTo(limit) > 0) {
			full.put("transRspMsg", "DECLINED - INSUFFICIENT FUNDS");
		} else {
			String authCode = String.valueOf(
					100000 + Math.floorMod(Objects.hash(trackId, amountText, stan, full.get("transTime")), 900000));
			full.put("authCode", authCode);
			full.put("transRspMsg", "APPROVED AUTH CODE - " + authCode);
			batch.put(trackId, full);
		}
		lastTransaction = full;
		return answer("Payment", trackId, full);
	}

	private Map<String, Object> cancel(String trackId) {
		Map<String, Object> payment = batch.remove(trackId);
		if (payment == null) {
			return answer("Cancel", trackId, full("Cancel", "NO APPROVED PAYMENT FOR TRACK ID " + trackId));
		}
		Map<String, Object> full = full("Cancel", "VOID APPROVED");
		for (String key : new String[] { "amount", "cardNo", "cardholderName", "emvAppLabel", "aid", "authCode", "refNo" }) {
			full.put(key, payment.get(key));
		}
		lastTransaction = full;
		return answer("Cancel", trackId, full);
	}

	private Map<String, Object> settlement(String trackId) {
		BigDecimal total = BigDecimal.ZERO;
		for (Map<String, Object> payment : batch.values()) {
			total = total.add(new BigDecimal((String) payment.get("amount")));
		}
		Map<String, Object> full = full("Settlement", "SETTLEMENT DONE - " + batch.size() + " TRANSACTIONS");
		full.put("amount", total.toPlainString());
		batch.clear();
		return answer("Settlement", trackId, full);
	}

	private Map<String, Object> lastTransaction(String trackId) {
		if (lastTransaction == null) {
			return answer("LastTransaction", trackId, full("LastTransaction", "NO TRANSACTION"));
		}
		return answer("LastTransaction", trackId, lastTransaction);
	}

	/** The terminal's full response: who answers, when, and the message. */
	private Map<String, Object> full(String type, String message) {
		stan++;
		Map<String, Object> full = new LinkedHashMap<String, Object>();
		full.put("tradeType", type + "Response");
		full.put("transRspMsg", message);
		full.put("terminalId", terminalId);
		full.put("merchantId", merchantId);
		full.put("transTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		return full;
	}

	private Map<String, Object> answer(String type, String trackId, Map<String, Object> full) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("responseType", type + "Response");
		answer.put("trackId", trackId);
		answer.put("fullResponse", full);
		return answer;
	}

	private Map<String, Object> error(String type, String trackId, String message) {
		Map<String, Object> answer = answer(type, trackId, full(type, message));
		answer.put("responseType", "ErrorResponse");
		return answer;
	}
}
