/*
 * Sends kiosk card-terminal requests to a local TCP listener and turns its answers into the
 * status, connectivity and transaction DTOs the kiosk uses. Every public request call goes through
 * send, which never throws: a failed connect, write, read or parse, or a closed connection with no
 * answer, becomes an ErrorResponse built by error, so callers only look at responseType and
 * fullResponse. status and clearKey treat anything but ErrorResponse as success, while payment
 * also requires a six-digit auth code. Starting the listener and checking whether it runs are left
 * to KServiceStartup.
 */
package com.evvato.jax.ipos.client;

import com.evvato.jax.ipos.service.KServiceStartup;
import com.evvato.jax.kiosk.A35KioskIposTransactionDto;
import com.evvato.jax.kiosk.KServiceConnectivityStatus;
import com.evvato.jax.kiosk.KioskIposMachineStatusDto;
import com.evvato.jax.kiosk.KioskIposTransactionDto;
import com.evvato.utils.JsonUtil;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Client of the KService TCP listener (KServiceStartup). One request per connection: a JSON object on one line,
 * {"type":"Payment","trackId":"..","amount":".."} (type Status, Payment, Cancel, Settlement, LastTransaction,
 * ClearKey), answered by one JSON line that reads as A35KioskIposTransactionDto. A line holding "requestType" is the
 * Init request, which ClientHandler keeps for itself, so requests here never carry that name.
 */
@Component
public class IPosKnetClient {

	private static final Logger logger = LoggerFactory.getLogger(IPosKnetClient.class);

	/**
	 * In milliseconds: when nothing listens on host:port, send gives up after at most 5 seconds
	 * instead of hanging.
	 */
	private static final int CONNECT_TIMEOUT = 5_000;
	/** A payment waits for the customer's card and PIN. */
	private static final int READ_TIMEOUT = 180_000;

	/**
	 * Unknown properties are ignored so an answer carrying fields that A35KioskIposTransactionDto
	 * does not declare still parses; otherwise such an answer would throw in send and come back as
	 * an ErrorResponse.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * Falls back to the loopback address when the property is unset, and is also written into
	 * every error and connectivity message.
	 */
	@Value("${ipos.kservice.ip:127.0.0.1}")
	private String host;

	@Value("${ipos.kservice.tcp-port:5638}")
	private int port;

	@Autowired
	private KServiceStartup kServiceStartup;

	public boolean isServiceRunning() {
		return kServiceStartup.isRunning();
	}

	/**
	 * Starts only when not already running, then reads the state again, so false means the
	 * listener is still not running after the attempt.
	 */
	public boolean startService() {
		if (!kServiceStartup.isRunning()) {
			kServiceStartup.start();
		}
		return kServiceStartup.isRunning();
	}

	/** The terminal answers a Status request through the listener. */
	public boolean isConnected() {
		// Only an exact StatusResponse counts: the ErrorResponse that send makes when the listener
		// is unreachable, or any other type, gives false.
		return "StatusResponse".equals(send("Status", null, null).getResponseType());
	}

	/** Each request opens its own connection: connecting is making sure the terminal answers. */
	public boolean connect() {
		return isConnected();
	}

	public KServiceConnectivityStatus checkConnectivity() {
		A35KioskIposTransactionDto answer = send("Status", null, null);
		KServiceConnectivityStatus status = new KServiceConnectivityStatus();
		status.setConnected("StatusResponse".equals(answer.getResponseType()));
		status.setServiceRunning(isServiceRunning());
		status.setMessage(host + ":" + port + " " + message(answer));
		return status;
	}

	/**
	 * Any answer but ErrorResponse maps to SUCCESS here, so a reachable listener counts as working
	 * whatever the terminal reports.
	 */
	public KioskIposMachineStatusDto status() {
		return toStatus("STATUS", send("Status", null, null));
	}

	public KioskIposMachineStatusDto clearKey(String trackId) {
		return toStatus("CLEAR_KEY", send("ClearKey", trackId, null));
	}

	/**
	 * The A35 calls hand back the listener's answer as parsed, with no approval decision.
	 */
	public A35KioskIposTransactionDto paymentA35(String amount, String trackId) {
		return send("Payment", trackId, amount);
	}

	public A35KioskIposTransactionDto cancelA35(String trackId) {
		return send("Cancel", trackId, null);
	}

	public A35KioskIposTransactionDto settlementA35(String trackId) {
		return send("Settlement", trackId, null);
	}

	public A35KioskIposTransactionDto lastTransactionA35(String trackId) {
		return send("LastTransaction", trackId, null);
	}

	/**
	 * Approved only for a PaymentResponse whose fullResponse holds a six-digit auth code: "123456"
	 * gives APPROVE and "00", while "12345", a null code or a missing fullResponse gives DECLINE
	 * and "99".
	 */
	public KioskIposTransactionDto payment(String amount, String trackId) {
		A35KioskIposTransactionDto answer = paymentA35(amount, trackId);
		A35KioskIposTransactionDto.FullResponse full = answer.getFullResponse();
		boolean approved = "PaymentResponse".equals(answer.getResponseType()) && full != null
				&& full.getAuthCode() != null && full.getAuthCode().matches("\\d{6}");
		KioskIposTransactionDto dto = new KioskIposTransactionDto();
		dto.setIposStatus(approved);
		dto.setAction("PAYMENT");
		dto.setActionCode(approved ? "APPROVE" : "DECLINE");
		dto.setResponseCode(approved ? "00" : "99");
		dto.setDescription(message(answer));
		dto.setMessageReasonCode(message(answer));
		dto.setTransactionId(trackId);
		// The terminal's amount wins; without it the requested amount is reported, which an
		// ErrorResponse from error also carries.
		dto.setTransactionAmount(full != null && full.getAmount() != null ? full.getAmount() : amount);
		if (full != null) {
			dto.setTerminalId(full.getTerminalId());
			dto.setMerchantId(full.getMerchantId());
			dto.setAuthorizationNumber(full.getAuthCode());
			dto.setCardNumber(full.getCardNo());
			dto.setRetrievalRefNr(full.getRefNo());
		}
		// The whole answer is kept as JSON next to the mapped fields.
		dto.setKnetResponse(JsonUtil.toJson(answer));
		return dto;
	}

	/**
	 * ok is the negation of ErrorResponse, so even an unexpected type such as a PaymentResponse to
	 * a Status request gives SUCCESS.
	 */
	private KioskIposMachineStatusDto toStatus(String action, A35KioskIposTransactionDto answer) {
		boolean ok = !"ErrorResponse".equals(answer.getResponseType());
		KioskIposMachineStatusDto dto = new KioskIposMachineStatusDto();
		dto.setIposStatus(ok);
		dto.setAction(action);
		dto.setActionCode(ok ? "SUCCESS" : "FAILED");
		dto.setResponseCode(ok ? "00" : "99");
		dto.setDescription(message(answer));
		dto.setMessageReasonCode(message(answer));
		dto.setTerminalId(answer.getFullResponse() != null ? answer.getFullResponse().getTerminalId() : null);
		return dto;
	}

	/** One request line to the listener, one answer line back; an ErrorResponse when the listener can't be reached. */
	private A35KioskIposTransactionDto send(String type, String trackId, String amount) {
		// LinkedHashMap keeps the JSON keys in the order type, trackId, amount; null arguments are
		// left out instead of being written as null.
		Map<String, String> request = new LinkedHashMap<String, String>();
		request.put("type", type);
		if (trackId != null) {
			request.put("trackId", trackId);
		}
		if (amount != null) {
			request.put("amount", amount);
		}
		// The socket is closed after this single exchange, so each call opens a fresh connection.
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			// Applies to the readLine below: if no line comes within READ_TIMEOUT, the timeout
			// exception lands in the catch and becomes an ErrorResponse.
			socket.setSoTimeout(READ_TIMEOUT);
			String line = MAPPER.writeValueAsString(request);
			logger.info("[KService] -> " + line);
			OutputStream out = socket.getOutputStream();
			// The newline ends the request line for the line-reading listener; both directions use
			// UTF-8.
			out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			// Only the first line is read; anything after it is dropped with the socket.
			String answer = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))
					.readLine();
			logger.info("[KService] <- " + answer);
			// A null line means the listener closed the connection without answering.
			if (answer == null) {
				return error(type, trackId, amount, "No answer from KService at " + host + ":" + port);
			}
			return MAPPER.readValue(answer, A35KioskIposTransactionDto.class);
		} catch (Exception e) {
			logger.warn("[KService] " + type + " request failed: " + e.getMessage());
			return error(type, trackId, amount, "KService at " + host + ":" + port + " unreachable: " + e.getMessage());
		}
	}

	/**
	 * tradeType is the request type plus "Response", e.g. "PaymentResponse" for "Payment", and the
	 * message goes into transRspMsg so message() returns it.
	 */
	private A35KioskIposTransactionDto error(String type, String trackId, String amount, String message) {
		A35KioskIposTransactionDto dto = new A35KioskIposTransactionDto();
		dto.setResponseType("ErrorResponse");
		dto.setTrackId(trackId);
		A35KioskIposTransactionDto.FullResponse full = new A35KioskIposTransactionDto.FullResponse();
		full.setTradeType(type + "Response");
		full.setTransRspMsg(message);
		full.setAmount(amount);
		dto.setFullResponse(full);
		return dto;
	}

	/**
	 * With a fullResponse this returns its transRspMsg even when that is null; only without one
	 * does it fall back to the responseType.
	 */
	private String message(A35KioskIposTransactionDto answer) {
		return answer.getFullResponse() != null ? answer.getFullResponse().getTransRspMsg() : answer.getResponseType();
	}
}
