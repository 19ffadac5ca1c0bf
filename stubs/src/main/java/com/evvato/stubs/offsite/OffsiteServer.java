// Stand-in for the company's offsite server (and its radar/logger side): the HTTP API that
// com.evvato.jax.adapter.DeviceConnectorClient calls, answering in the AmxApiResponse shape
// {"status":"200","statusKey":"SUCCESS","message":..,"results":[..],"meta":..}.
// It keeps in memory what it is sent: device pairings and sessions, civil-ID cards, health reports, machine logs,
// payments and payment failures, and answers from that: a pairing gives tokens, a session checks them, requests of a
// session are checked with the x-device-req-token (hex SHA-256 of "regId:regToken:sessionToken"), a payment is
// recorded and answered with the setting payment.resultCode (CAPTURED; another code fails the capture), a bag
// reference is the next number, IPOS details come from its settings and the civil-ID check answers from the cards
// it holds. A request that fails the check is answered 401.
// Start: java -cp target/classes com.evvato.stubs.offsite.OffsiteServer [port] [setting=value ...]  (port 8095 by default);
// in-process: OffsiteServer.start(port) / stop(). Settings (also as system properties offsite.<name>):
// ipos.terminalId, ipos.allowed, ipos.type, adaptor.version, currency, bagref.start, card.wait.seconds, payment.resultCode.
package com.evvato.stubs.offsite;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class OffsiteServer {

	public static final int DEFAULT_PORT = 8095;

	private static HttpServer server;
	private static final ObjectMapper JSON = new ObjectMapper();
	private static final Properties SETTINGS = new Properties();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Object LOCK = new Object();

	/** deviceRegId -> device: identity, deviceType, deviceRegToken, deviceSessionToken, terminalId, active. */
	private static final Map<String, Map<String, Object>> DEVICES = new LinkedHashMap<>();
	private static final Map<String, String> REG_ID_BY_IDENTITY = new HashMap<>();
	/** terminalId -> the last card saved for it. */
	private static final Map<String, Map<String, Object>> CARD_BY_TERMINAL = new HashMap<>();
	private static final Map<String, Boolean> CUSTOMER_PIN = new HashMap<>();
	private static final List<Map<String, Object>> PAIRINGS = new ArrayList<>();
	private static final List<Map<String, Object>> SESSIONS = new ArrayList<>();
	private static final List<Map<String, Object>> CARDS = new ArrayList<>();
	private static final List<Map<String, Object>> HEALTH = new ArrayList<>();
	private static final List<Map<String, Object>> LOGS = new ArrayList<>();
	private static final List<Map<String, Object>> PAYMENTS = new ArrayList<>();
	private static final List<Map<String, Object>> FAILURES = new ArrayList<>();
	private static final List<String> REQUESTS = new ArrayList<>();
	private static final AtomicLong REG_SEQ = new AtomicLong(0);
	private static final AtomicLong TERMINAL_SEQ = new AtomicLong(1000);
	private static final AtomicLong PAYMENT_SEQ = new AtomicLong(0);
	private static AtomicLong bagRefSeq = null;

	static {
		SETTINGS.setProperty("ipos.terminalId", "90001");
		SETTINGS.setProperty("ipos.allowed", "true");
		SETTINGS.setProperty("ipos.type", "IPOS_NEW");
		SETTINGS.setProperty("adaptor.version", "1.0.0");
		SETTINGS.setProperty("currency", "KWD");
		SETTINGS.setProperty("bagref.start", "100001");
		SETTINGS.setProperty("card.wait.seconds", "10");
		SETTINGS.setProperty("payment.resultCode", "CAPTURED");
		for (String name : System.getProperties().stringPropertyNames()) {
			if (name.startsWith("offsite.")) {
				SETTINGS.setProperty(name.substring("offsite.".length()), System.getProperty(name));
			}
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq > 0) {
				setting(args[i].substring(0, eq), args[i].substring(eq + 1));
			}
		}
		start(port);
		System.out.println("Offsite server stand-in on " + url());
	}

	/** Starts the server on 127.0.0.1 (port 0: any free port, see {@link #port()}). */
	public static synchronized void start(int port) throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "offsite-stub");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", OffsiteServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static int port() {
		return server == null ? -1 : server.getAddress().getPort();
	}

	public static String url() {
		return "http://127.0.0.1:" + port();
	}

	// ------------------------------------------------------------------ test knobs and accessors

	public static void setting(String name, String value) {
		synchronized (LOCK) {
			SETTINGS.setProperty(name, value);
			if ("bagref.start".equals(name)) {
				bagRefSeq = null;
			}
		}
	}

	/** A customer the civil-ID check knows, with or without a PIN. */
	public static void addCustomer(String civilId, boolean pinAvailable) {
		synchronized (LOCK) {
			CUSTOMER_PIN.put(civilId, pinAvailable);
		}
	}

	/** Forgets everything received (settings stay). */
	public static void clear() {
		synchronized (LOCK) {
			DEVICES.clear();
			REG_ID_BY_IDENTITY.clear();
			CARD_BY_TERMINAL.clear();
			CUSTOMER_PIN.clear();
			for (List<?> list : List.of(PAIRINGS, SESSIONS, CARDS, HEALTH, LOGS, PAYMENTS, FAILURES,
					REQUESTS)) {
				list.clear();
			}
			bagRefSeq = null;
		}
	}

	public static List<Map<String, Object>> pairings() {
		return copy(PAIRINGS);
	}

	public static List<Map<String, Object>> sessions() {
		return copy(SESSIONS);
	}

	/** The cards saved: terminalId, deviceRegId, reader (name, status) and data (the card's fields). */
	public static List<Map<String, Object>> cards() {
		return copy(CARDS);
	}

	public static List<Map<String, Object>> health() {
		return copy(HEALTH);
	}

	/** The machine logs synced, each with its logType. */
	public static List<Map<String, Object>> logs() {
		return copy(LOGS);
	}

	public static List<Map<String, Object>> payments() {
		return copy(PAYMENTS);
	}

	public static List<Map<String, Object>> failures() {
		return copy(FAILURES);
	}

	/** "METHOD /path?query" of every request, in order. */
	public static List<String> requests() {
		synchronized (LOCK) {
			return new ArrayList<>(REQUESTS);
		}
	}

	private static List<Map<String, Object>> copy(List<Map<String, Object>> list) {
		synchronized (LOCK) {
			return Collections.unmodifiableList(new ArrayList<>(list));
		}
	}

	// ------------------------------------------------------------------ requests

	private static class Unauthorized extends Exception {
	}

	private static void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		Map<String, String> params = queryParams(query);
		try {
			byte[] raw = readAll(ex.getRequestBody());
			Object body = raw.length == 0 ? null : JSON.readValue(raw, Object.class);
			synchronized (LOCK) {
				REQUESTS.add(method + " " + path + (query == null ? "" : "?" + query));
			}
			Object result;
			String route = method + " " + path.replaceAll("/+$", "");
			switch (route) {
			case "GET /ext/pub/config/client":
				result = mapOf("jax.logger.url", url());
				break;
			case "POST /pub/device/pair":
				result = pair(ex, asMap(body));
				break;
			case "GET /pub/device/session":
				result = session(ex);
				break;
			case "POST /pub/device/deactivate":
				result = deactivate(params);
				break;
			case "GET /pub/device/session/terminal":
				result = pairTerminal(ex);
				break;
			case "POST /pub/device/status/card":
				result = saveCard(ex, asMap(body));
				break;
			case "GET /pub/device/status/card":
				result = card(params.get("systemid"), "true".equalsIgnoreCase(params.get("wait")));
				break;
			case "POST /ext/pub/device/status/health":
				result = health(ex, asMap(body));
				break;
			case "POST /ext/pub/device/statuc/sync":
				result = sync(ex, asMap(body));
				break;
			case "GET /pub/kiosk/bagref":
				result = bagRef(ex);
				break;
			case "POST /pub/kiosk/payment":
			case "POST /pub/kiosk/ibspayment":
				result = payment(ex, path, asMap(body), true);
				break;
			case "POST /pub/kiosk/ipos/failure":
			case "POST /pub/kiosk/ipos/ibsfailure":
				result = payment(ex, path, asMap(body), false);
				break;
			case "GET /pub/adaptor/validate/civilId":
				result = civilId(params.get("civilId"));
				break;
			case "GET /pub/adaptor/ipos/details":
				result = iposDetails();
				break;
			default:
				reply(ex, 404, error("404", "NOT_FOUND", "No such API: " + method + " " + path));
				return;
			}
			Map<String, Object> resp = new LinkedHashMap<>();
			resp.put("status", "200");
			resp.put("statusKey", "SUCCESS");
			resp.put("message", null);
			resp.put("results", result == null ? List.of() : List.of(result));
			resp.put("meta", null);
			reply(ex, 200, resp);
		} catch (Unauthorized e) {
			reply(ex, 401, error("401", "UNAUTHORIZED", "Session expired or not authenticated"));
		} catch (Exception e) {
			reply(ex, 500, error("500", "SERVER_ERROR", String.valueOf(e)));
		}
	}

	private static Map<String, Object> pair(HttpExchange ex, Map<String, Object> req) {
		String identity = str(req.get("identity"));
		if (identity == null || identity.isEmpty()) {
			identity = header(ex, "x-did");
		}
		synchronized (LOCK) {
			String regId = REG_ID_BY_IDENTITY.get(identity);
			Map<String, Object> device = regId == null ? null : DEVICES.get(regId);
			if (device == null) {
				regId = String.valueOf(REG_SEQ.incrementAndGet());
				device = new LinkedHashMap<>();
				device.put("deviceRegId", regId);
				device.put("identity", identity);
				device.put("terminalId", BigDecimal.valueOf(TERMINAL_SEQ.incrementAndGet()));
				DEVICES.put(regId, device);
				REG_ID_BY_IDENTITY.put(identity, regId);
			}
			device.put("deviceType", req.get("deviceType"));
			device.put("deviceRegToken", token());
			device.remove("deviceSessionToken");
			device.put("active", true);
			device.put("mac", header(ex, "x-did"));
			device.put("localIp", header(ex, "x-ip-local"));
			PAIRINGS.add(new LinkedHashMap<>(device));
			Map<String, Object> creds = new LinkedHashMap<>();
			creds.put("deviceRegId", regId);
			creds.put("deviceRegToken", device.get("deviceRegToken"));
			creds.put("deviceType", device.get("deviceType"));
			creds.put("identity", identity);
			creds.put("terminalId", device.get("terminalId"));
			return creds;
		}
	}

	private static Map<String, Object> session(HttpExchange ex) throws Unauthorized {
		synchronized (LOCK) {
			Map<String, Object> device = registered(ex);
			device.put("deviceSessionToken", token());
			Map<String, Object> creds = new LinkedHashMap<>();
			creds.put("deviceRegId", device.get("deviceRegId"));
			creds.put("deviceSessionToken", device.get("deviceSessionToken"));
			creds.put("terminalId", device.get("terminalId"));
			SESSIONS.add(new LinkedHashMap<>(creds));
			return creds;
		}
	}

	private static Map<String, Object> deactivate(Map<String, String> params) {
		synchronized (LOCK) {
			Map<String, Object> device = DEVICES.get(params.get("deviceRegId"));
			if (device != null) {
				device.put("active", false);
				device.remove("deviceSessionToken");
			}
			return mapOf("success", device != null);
		}
	}

	private static Map<String, Object> pairTerminal(HttpExchange ex) throws Unauthorized {
		synchronized (LOCK) {
			Map<String, Object> device = inSession(ex);
			Map<String, Object> pairing = new LinkedHashMap<>();
			pairing.put("tranxId", header(ex, "x-tranx-id"));
			pairing.put("deviceRegId", device.get("deviceRegId"));
			pairing.put("terminalId", device.get("terminalId"));
			return new LinkedHashMap<>(pairing);
		}
	}

	private static Map<String, Object> saveCard(HttpExchange ex, Map<String, Object> reader) throws Unauthorized {
		synchronized (LOCK) {
			Map<String, Object> device = inSession(ex);
			Map<String, Object> data = reader.get("data") instanceof Map ? asMap(reader.get("data")) : reader;
			String terminalId = String.valueOf(device.get("terminalId"));
			Map<String, Object> card = new LinkedHashMap<>();
			card.put("terminalId", terminalId);
			card.put("deviceRegId", device.get("deviceRegId"));
			card.put("reader", mapOf("name", reader.get("name"), "status", reader.get("status")));
			card.put("data", data);
			CARDS.add(card);
			CARD_BY_TERMINAL.put(terminalId, data);
			LOCK.notifyAll();
			return mapOf("success", true);
		}
	}

	private static Map<String, Object> card(String terminalId, boolean wait) throws InterruptedException {
		synchronized (LOCK) {
			if (wait) {
				int seen = CARDS.size();
				long until = System.currentTimeMillis() + 1000L * Long.parseLong(SETTINGS.getProperty("card.wait.seconds"));
				while (!hasCardAfter(terminalId, seen) && System.currentTimeMillis() < until) {
					LOCK.wait(Math.max(1, until - System.currentTimeMillis()));
				}
			}
			Map<String, Object> data = CARD_BY_TERMINAL.get(String.valueOf(terminalId));
			if (data == null) {
				// what the reader reports with no card in it (SCARD_W_REMOVED_CARD)
				return mapOf("info", "No card in reader (2148532329)");
			}
			return new LinkedHashMap<>(data);
		}
	}

	private static boolean hasCardAfter(String terminalId, int seen) {
		for (int i = seen; i < CARDS.size(); i++) {
			if (String.valueOf(terminalId).equals(CARDS.get(i).get("terminalId"))) {
				return true;
			}
		}
		return false;
	}

	private static Map<String, Object> health(HttpExchange ex, Map<String, Object> health) {
		synchronized (LOCK) {
			Map<String, Object> report = new LinkedHashMap<>();
			report.put("did", header(ex, "x-did"));
			report.put("time", header(ex, "x-device-req-time"));
			report.put("health", health);
			HEALTH.add(report);
			return mapOf("success", true);
		}
	}

	private static Map<String, Object> sync(HttpExchange ex, Map<String, Object> sync) {
		synchronized (LOCK) {
			if (sync.get("health") instanceof Map) {
				health(ex, asMap(sync.get("health")));
			}
			int count = 0;
			if (sync.get("logs") instanceof List) {
				for (Object log : (List<?>) sync.get("logs")) {
					Map<String, Object> entry = new LinkedHashMap<>(asMap(log));
					entry.put("logType", sync.get("logType"));
					entry.put("did", header(ex, "x-did"));
					LOGS.add(entry);
					count++;
				}
			}
			return mapOf("success", true, "count", count);
		}
	}

	private static Map<String, Object> bagRef(HttpExchange ex) throws Unauthorized {
		synchronized (LOCK) {
			Map<String, Object> device = inSession(ex);
			if (bagRefSeq == null) {
				bagRefSeq = new AtomicLong(Long.parseLong(SETTINGS.getProperty("bagref.start")) - 1);
			}
			return mapOf("refrence", bagRefSeq.incrementAndGet(), "terminalId", device.get("terminalId"));
		}
	}

	private static Map<String, Object> payment(HttpExchange ex, String path, Map<String, Object> body,
			boolean capture) throws Unauthorized {
		synchronized (LOCK) {
			Map<String, Object> device = inSession(ex);
			Map<String, Object> result = new LinkedHashMap<>(body);
			result.put("resultCode", capture ? SETTINGS.getProperty("payment.resultCode") : "NOT_CAPTURED");
			result.put("paymentId", PAYMENT_SEQ.incrementAndGet());
			if (body.get("KioskReciept") instanceof Map) {
				Map<String, Object> receipt = new LinkedHashMap<>(asMap(body.get("KioskReciept")));
				if (receipt.get("iposReceipt") instanceof Map) {
					Map<String, Object> ipos = new LinkedHashMap<>(asMap(receipt.get("iposReceipt")));
					if (str(ipos.get("currencyCode")) == null || str(ipos.get("currencyCode")).isEmpty()) {
						ipos.put("currencyCode", SETTINGS.getProperty("currency"));
					}
					receipt.put("iposReceipt", ipos);
				}
				result.put("kioskReciept", receipt);
			}
			Map<String, Object> record = new LinkedHashMap<>();
			record.put("path", path);
			record.put("deviceRegId", device.get("deviceRegId"));
			record.put("terminalId", device.get("terminalId"));
			record.put("request", body);
			record.put("result", result);
			(capture ? PAYMENTS : FAILURES).add(record);
			return result;
		}
	}

	private static Map<String, Object> civilId(String civilId) {
		synchronized (LOCK) {
			boolean held = CUSTOMER_PIN.containsKey(civilId);
			for (Map<String, Object> data : CARD_BY_TERMINAL.values()) {
				held = held || (civilId != null && civilId.equals(data.get("identity")));
			}
			boolean pin = Boolean.TRUE.equals(CUSTOMER_PIN.get(civilId));
			return mapOf("civilId", civilId, "customerAvailable", held ? "Y" : "N", "pinAvailable", pin ? "Y" : "N");
		}
	}

	private static Map<String, Object> iposDetails() {
		return mapOf("iposTerminalId", SETTINGS.getProperty("ipos.terminalId"), "iposAllowed",
				SETTINGS.getProperty("ipos.allowed"), "iposType", SETTINGS.getProperty("ipos.type"),
				"kioskAdaptorVersion", SETTINGS.getProperty("adaptor.version"));
	}

	// ------------------------------------------------------------------ device checks

	/** The active device whose x-device-reg-id / x-device-reg-token match. */
	private static Map<String, Object> registered(HttpExchange ex) throws Unauthorized {
		Map<String, Object> device = DEVICES.get(header(ex, "x-device-reg-id"));
		if (device == null || !Boolean.TRUE.equals(device.get("active"))
				|| !String.valueOf(device.get("deviceRegToken")).equals(header(ex, "x-device-reg-token"))) {
			throw new Unauthorized();
		}
		return device;
	}

	/** As {@link #registered}, with the session token and the request token of its session. */
	private static Map<String, Object> inSession(HttpExchange ex) throws Unauthorized {
		Map<String, Object> device = registered(ex);
		String session = header(ex, "x-device-session-token");
		if (session == null || !session.equals(device.get("deviceSessionToken"))) {
			throw new Unauthorized();
		}
		String expected = sha256(device.get("deviceRegId") + ":" + device.get("deviceRegToken") + ":" + session);
		if (!expected.equals(header(ex, "x-device-req-token"))) {
			throw new Unauthorized();
		}
		return device;
	}

	// ------------------------------------------------------------------ helpers

	private static String token() {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	private static String sha256(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String header(HttpExchange ex, String name) {
		return ex.getRequestHeaders().getFirst(name);
	}

	private static String str(Object value) {
		return value == null ? null : value.toString();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> asMap(Object value) {
		return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
	}

	private static Map<String, Object> mapOf(Object... keyValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
		}
		return map;
	}

	private static Map<String, Object> error(String status, String statusKey, String message) {
		Map<String, Object> error = new LinkedHashMap<>();
		error.put("status", status);
		error.put("statusKey", statusKey);
		error.put("message", message);
		error.put("results", List.of());
		error.put("meta", null);
		return error;
	}

	private static Map<String, String> queryParams(String query) {
		Map<String, String> params = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				params.put(key, value);
			}
		}
		return params;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, int status, Object body) throws IOException {
		byte[] bytes = JSON.writeValueAsBytes(body);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
