/*
 * Stand-in for the IBS kiosk hardware service: the SOAP service "IBSHardwareService1" that the IBS kiosk runs at
 * http://localhost:9001/IBSHardwareService1 to drive its note acceptor, note dispensers (local and foreign currency
 * cassettes), civil-ID card reader, passport/document scanner, receipt printer, camera, signature pad, barcode reader
 * and LEDs. com.evvato.jax.manager.IbsCashMachineManager builds the requests, IbsConnectIBSMachine posts them and
 * reads the answers. JDK only (com.sun.net.httpserver, javax.xml, org.w3c.dom, javax.imageio).
 *
 * Request: a SOAP 1.1 envelope whose body holds <tem:OPERATION><tem:xml><![CDATA[ <Request><Header>...</Header>
 * </Request> ]]></tem:xml></tem:OPERATION>, SOAPAction "http://tempuri.org/IIBSHardwareService1/OPERATION".
 * Answer: <s:Envelope><s:Body><OPERATIONResponse xmlns="http://tempuri.org/"><OPERATIONResult>the escaped text of
 * <Response><Header>ResponseCode, ResponseMessage, ...</Header><Footer>...</Footer></Response></OPERATIONResult>
 * </OPERATIONResponse></s:Body></s:Envelope>. The caller turns the envelope into JSON (org.json), takes the Result
 * string, writes it through Jackson and strips every double quote before parsing it, so the inner XML carries no
 * attributes, no quotes, no backslashes and no line breaks.
 *
 * The answer codes are the machine's own, in CODES.
 *
 * Start: java -cp <classes> com.evvato.stubs.ibs.IbsHardwareService [port]   (port 9001 by default)
 * In-process: IbsHardwareService.start(9001) ... IbsHardwareService.stop(); the static setters are the test knobs.
 */
package com.evvato.stubs.ibs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class IbsHardwareService {

	public static final int DEFAULT_PORT = 9001;
	public static final String PATH = "/IBSHardwareService1";

	/** The machine's answer codes and messages, by name. */
	static final Map<String, String[]> CODES = new HashMap<>();
	static {
		CODES.put("OK", new String[] { "00", "Success" });
		CODES.put("REQUEST_ERROR", new String[] { "99", "Request error" });
		CODES.put("CASSETTE_EMPTY", new String[] { "08", "Cassette is empty" });
		CODES.put("CASH_BOX_FULL", new String[] { "04", "Cash box is full" });
	}

	private static final DateTimeFormatter YYYYMMDD = DateTimeFormatter.ofPattern("yyyyMMdd");
	private static final DateTimeFormatter DD_MM_YY = DateTimeFormatter.ofPattern("dd-MM-yy");

	private static HttpServer server;

	// ------------------------------------------------------------------ machine state (guarded by the class lock)

	/** One note cassette of a dispenser. */
	public static class Cassette {
		final String hopperId;
		final String currency;
		final BigDecimal value;
		int total;
		int remaining;
		int dispensed;
		int rejected;

		Cassette(String hopperId, String currency, BigDecimal value, int count) {
			this.hopperId = hopperId;
			this.currency = currency;
			this.value = value;
			this.total = count;
			this.remaining = count;
		}
	}

	private static final List<Cassette> cassettes = new ArrayList<>();
	private static String localCurrency;
	private static Map<String, String> idCard;
	private static Map<String, String> passport;
	private static final Map<String, String> deviceStatus = new LinkedHashMap<>();
	private static final Map<String, String> leds = new HashMap<>();
	private static BigDecimal nextCashIn;
	private static int cashBoxCapacity;
	private static int cashBoxNotes;
	private static BigDecimal cashBoxTotal;
	private static int rejectBinNotes;
	private static int sessionCounter;
	private static String sessionId;
	private static String sessionCurrency;
	private static Map<BigDecimal, Integer> sessionNotes;
	private static boolean sessionPaused;
	private static boolean refillLoggedIn;
	private static String closedSessionUser;

	static {
		reset();
	}

	// ------------------------------------------------------------------ start / stop

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		start(port);
		System.out.println("IBS hardware service stand-in at http://localhost:" + port + PATH);
	}

	public static synchronized void start(int port) throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, IbsHardwareService::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	// ------------------------------------------------------------------ test knobs

	/** Back to the machine as delivered: default cassettes, no card, no passport, all devices fine, empty cash box. */
	public static synchronized void reset() {
		cassettes.clear();
		localCurrency = "KWD";
		addCassette("KD1", "KWD", "10", 100);
		addCassette("KD2", "KWD", "5", 100);
		addCassette("KD3", "KWD", "1", 100);
		addCassette("KD4", "KWD", "0.5", 100);
		addCassette("FX1", "USD", "100", 50);
		addCassette("FX2", "USD", "50", 50);
		addCassette("FX3", "USD", "20", 50);
		addCassette("FX4", "USD", "10", 50);
		idCard = null;
		passport = null;
		deviceStatus.clear();
		leds.clear();
		nextCashIn = null;
		cashBoxCapacity = 1000;
		cashBoxNotes = 0;
		cashBoxTotal = BigDecimal.ZERO;
		rejectBinNotes = 0;
		sessionId = null;
		sessionNotes = null;
		sessionPaused = false;
		refillLoggedIn = false;
		closedSessionUser = null;
	}

	/** Adds a cassette (at most four per dispenser are reported in the status). */
	public static synchronized void addCassette(String hopperId, String currency, String noteValue, int count) {
		cassettes.add(new Cassette(hopperId, currency, new BigDecimal(noteValue), count));
	}

	/** Sets the notes left in a cassette (and its total, if lower). */
	public static synchronized void setCassetteCount(String hopperId, int remaining) {
		Cassette c = cassette(hopperId);
		c.remaining = remaining;
		c.total = Math.max(c.total, remaining);
	}

	public static synchronized int getCassetteCount(String hopperId) {
		return cassette(hopperId).remaining;
	}

	/** The civil-ID card held in the reader; expiry decides whether the application takes it as valid. */
	public static synchronized void setIdCard(String civilId, String englishFullName, LocalDate expiryDate) {
		Map<String, String> card = new LinkedHashMap<>();
		card.put("Civil_ID", civilId);
		card.put("English_Name_Full", englishFullName);
		card.put("Arabic_Name_Full", "");
		card.put("Sex_English", "M");
		card.put("Sex_Arabic", "");
		card.put("Nationality_English", "KWT");
		card.put("Nationality_Arabic", "");
		card.put("Birthdate", birthDateOf(civilId).format(YYYYMMDD));
		card.put("Card_Issue_Date", expiryDate.minusYears(5).format(YYYYMMDD));
		card.put("Card_Expiry_Date", expiryDate.format(YYYYMMDD));
		card.put("Document_Number", "D" + digitsTail(civilId, 8));
		card.put("Card_Serial_Number", Integer.toHexString(civilId.hashCode()).toUpperCase());
		card.put("MOI_Reference", "");
		card.put("MOI_Reference_Indic", "");
		card.put("District", "");
		card.put("Block_Number", "");
		card.put("Street_Name", "");
		card.put("Building_Plot_Number", "");
		card.put("Unit_Type", "");
		card.put("Unit_Number", "");
		card.put("Floor_Number", "");
		card.put("Blood_Type", "");
		card.put("Guardian_Civil_ID", "");
		card.put("Telephone_1", "");
		card.put("E_Mail_Address", "");
		card.put("Passport", "");
		idCard = card;
	}

	/** Sets one element of the held card's answer by its element name (e.g. Arabic_Name_Full, Passport, District). */
	public static synchronized void setIdCardField(String element, String value) {
		idCard.put(element, value);
	}

	/** The document lying on the scanner (a passport, or a civil-ID card face with its ID number). */
	public static synchronized void setPassport(String documentNumber, String idNumber, String fullName,
			LocalDate expiryDate) {
		Map<String, String> doc = new LinkedHashMap<>();
		String[] names = fullName.trim().split("\\s+");
		doc.put("DocumentResult", "Passed");
		doc.put("DocumentTypeID", "P");
		doc.put("DocumentSpecification", "TD3");
		doc.put("DocumentNumbers", documentNumber);
		doc.put("IDNumber", idNumber);
		doc.put("FullName", fullName);
		doc.put("FirstName", names[0]);
		doc.put("LastName", names[names.length - 1]);
		doc.put("IssueDates", expiryDate.minusYears(10).format(DD_MM_YY));
		doc.put("ExpirationDates", expiryDate.format(DD_MM_YY));
		doc.put("DatesOfBirth", "");
		doc.put("Sexes", "M");
		doc.put("CountryCode", "KWT");
		doc.put("Country", "KUWAIT");
		doc.put("Mrzs", mrzLine(documentNumber, expiryDate));
		doc.put("IMAGE_White", pngBase64(documentNumber + idNumber, 120, 80, 'D'));
		passport = doc;
	}

	/** Status code of one device in KioskLogOnStatus (Dispenser1, Dispenser2, Acceptor, ReceiptPrinter, Camera,
	 * IDReader, PassportScanner, QRCodeReader, SignaturePad); null puts it back to OK. */
	public static synchronized void setDeviceStatus(String device, String code) {
		if (code == null) {
			deviceStatus.remove(device);
		} else {
			deviceStatus.put(device, code);
		}
	}

	/** The next cash-in takes this amount from the customer instead of the asked one (one shot). */
	public static synchronized void setNextCashIn(BigDecimal amount) {
		nextCashIn = amount;
	}

	public static synchronized void setCashBoxCapacity(int notes) {
		cashBoxCapacity = notes;
	}

	public static synchronized BigDecimal getCashBoxTotal() {
		return cashBoxTotal;
	}

	/** The LEDTag last sent to a device (4 IPOS, 5 printer, 7 smart card), or null. */
	public static synchronized String getLedState(String deviceId) {
		return leds.get(deviceId);
	}

	public static synchronized String getClosedSessionUser() {
		return closedSessionUser;
	}

	// ------------------------------------------------------------------ HTTP / SOAP

	private static void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			byte[] request = in.readAllBytes();
			if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
				status = 405;
				body = "";
			} else {
				Document envelope = parse(new InputSource(new java.io.ByteArrayInputStream(request)));
				Element operation = firstChild(firstChildNamed(envelope.getDocumentElement(), "Body"));
				String name = operation.getLocalName();
				Element xml = firstChildNamed(operation, "xml");
				String inner = xml.getTextContent().replaceAll("<\\?xml[^>]*\\?>", "").trim();
				Element header = firstChildNamed(parse(new InputSource(new StringReader(inner))).getDocumentElement(),
						"Header");
				String result;
				synchronized (IbsHardwareService.class) {
					result = operate(name, header);
				}
				if (result == null) {
					status = 500;
					body = fault("Unknown operation " + name);
				} else {
					body = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><" + name
							+ "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>" + escape(result) + "</"
							+ name + "Result></" + name + "Response></s:Body></s:Envelope>";
				}
			}
		} catch (Exception e) {
			status = 500;
			body = fault(String.valueOf(e));
		}
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private static String fault(String message) {
		return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault>"
				+ "<faultcode>s:Client</faultcode><faultstring>" + escape(message)
				+ "</faultstring></s:Fault></s:Body></s:Envelope>";
	}

	/** Runs one operation on the machine state and returns the inner Response XML, or null for an unknown one. */
	static String operate(String operation, Element h) {
		switch (operation) {
		case "KioskLogOnStatus":
			return kioskStatus();
		case "CassetteCount":
			return cassetteCount();
		case "ProcessCashIn":
			return processCashIn(h);
		case "ProcessCashOut":
			return processCashOut(h);
		case "BarCodeReader":
			return barCodeReader(h);
		case "CaptureSignature":
			return new Xml().header(code("OK")).open("Footer")
					.el("SignatureData", pngBase64("signature" + field(h, "ReferenceID"), 200, 60, 'S'))
					.close("Footer").done();
		case "ClickPhoto":
			return new Xml().header(code("OK")).open("Footer")
					.el("CameraImageData", pngBase64("photo" + field(h, "ReferenceID"), 160, 120, 'P'))
					.close("Footer").done();
		case "PrintReceipt":
			return printReceipt(h);
		case "ScanAndReadIDCard":
			return scanIdCard();
		case "ScanAndReadPassport":
			return scanPassport();
		case "POSMachineLED":
			return posMachineLed(h);
		case "RefillLogin":
			refillLoggedIn = true;
			return new Xml().header(code("OK")).done();
		case "RefillEmpty":
		case "Refill":
			return refill(h);
		case "CloseSession":
			refillLoggedIn = false;
			closedSessionUser = field(h, "CloseSessionUserName");
			return new Xml().header(code("OK")).done();
		default:
			return null;
		}
	}

	// ------------------------------------------------------------------ operations

	private static String kioskStatus() {
		String ok = code("OK")[0];
		Xml x = new Xml().header(code("OK")).open("Footer");
		for (String device : new String[] { "Dispenser1", "Dispenser2", "Acceptor", "ReceiptPrinter", "Camera",
				"IDReader", "PassportScanner", "QRCodeReader", "SignaturePad" }) {
			x.el(device, deviceStatus.getOrDefault(device, ok));
		}
		cassetteFlags(x, "KDCassettes", true);
		cassetteFlags(x, "FXCassettes", false);
		return x.close("Footer").done();
	}

	/** CassetteN is true while the cassette still holds notes; RejectBin is true while the bin is empty. */
	private static void cassetteFlags(Xml x, String group, boolean local) {
		x.open(group);
		int n = 0;
		for (Cassette c : cassettes) {
			if (c.currency.equalsIgnoreCase(localCurrency) == local && n < 4) {
				x.el("Cassette" + (++n), String.valueOf(c.remaining > 0));
			}
		}
		x.el("RejectBin", String.valueOf(rejectBinNotes == 0)).close(group);
	}

	/** All cassettes of both dispensers: the callers pick theirs by currency. */
	private static String cassetteCount() {
		Xml x = new Xml().header(code("OK")).open("Footer").open("Cassettes");
		int id = 0;
		for (Cassette c : cassettes) {
			x.open("Cassette2").el("Id", String.valueOf(++id)).el("hopperID", c.hopperId).el("Currency", c.currency)
					.el("Value", money(c.value)).el("TotalNoteCount", String.valueOf(c.total))
					.el("DispensedNoteCount", String.valueOf(c.dispensed))
					.el("RemainingNoteCount", String.valueOf(c.remaining))
					.el("RejectedNoteCount", String.valueOf(c.rejected)).close("Cassette2");
		}
		return x.close("Cassettes").close("Footer").done();
	}

	/**
	 * RequestID 103 starts a cash-in session and takes notes for Amount, 123 resumes it and takes notes for Amount,
	 * 122 pauses it, 121 stops it and reports every note of the session.
	 */
	private static String processCashIn(Element h) {
		String requestId = field(h, "RequestID");
		if ("122".equals(requestId)) {
			sessionPaused = true;
			return new Xml().header(code("OK")).done();
		}
		if ("121".equals(requestId)) {
			Map<BigDecimal, Integer> notes = sessionNotes != null ? sessionNotes : new HashMap<>();
			String currency = sessionCurrency != null ? sessionCurrency : field(h, "Currency");
			String answer = cashInAnswer(code("OK"), false, currency, notes);
			sessionId = null;
			sessionNotes = null;
			sessionPaused = false;
			return answer;
		}
		if ("103".equals(requestId) || sessionId == null) {
			sessionId = "S" + (++sessionCounter) + "-" + field(h, "ReferenceID");
			sessionNotes = new HashMap<>();
		}
		sessionCurrency = field(h, "Currency");
		sessionPaused = false;

		BigDecimal asked = decimal(field(h, "Amount"));
		boolean extra = Boolean.parseBoolean(field(h, "IsExtraCashEnable"));
		BigDecimal extraAllowed = decimal(field(h, "ExtraAmountAllowed"));
		List<BigDecimal> noteSet = acceptorNotes(sessionCurrency);

		// the customer feeds notes, largest first, up to the asked amount
		BigDecimal feed = nextCashIn != null ? nextCashIn : asked;
		Map<BigDecimal, Integer> taken = breakDown(feed, noteSet);
		BigDecimal rest = feed.subtract(sum(taken));
		// a rest that no note matches: one more note of the smallest kind, when paying over is allowed
		if (nextCashIn == null && rest.signum() > 0 && extra && !noteSet.isEmpty()) {
			BigDecimal smallest = noteSet.get(noteSet.size() - 1);
			if (extraAllowed.signum() == 0 || sum(taken).add(smallest).compareTo(extraAllowed) <= 0) {
				taken.merge(smallest, 1, Integer::sum);
			}
		}
		nextCashIn = null;

		// the cash box takes notes while it has room
		boolean full = false;
		Map<BigDecimal, Integer> accepted = new HashMap<>();
		for (BigDecimal note : noteSet) {
			int count = taken.getOrDefault(note, 0);
			int room = cashBoxCapacity - cashBoxNotes;
			if (count > room) {
				count = room;
				full = true;
			}
			if (count > 0) {
				accepted.put(note, count);
				cashBoxNotes += count;
				cashBoxTotal = cashBoxTotal.add(note.multiply(BigDecimal.valueOf(count)));
				sessionNotes.merge(note, count, Integer::sum);
			}
		}
		full = full || cashBoxNotes >= cashBoxCapacity;
		return cashInAnswer(full && sum(accepted).compareTo(asked) < 0 ? code("CASH_BOX_FULL") : code("OK"), full,
				sessionCurrency, accepted);
	}

	private static String cashInAnswer(String[] code, boolean full, String currency, Map<BigDecimal, Integer> notes) {
		int count = 0;
		for (int n : notes.values()) {
			count += n;
		}
		String session = sessionId != null ? sessionId : "";
		Xml x = new Xml().open("Header").el("ResponseCode", code[0]).el("ResponseMessage", code[1])
				.el("IsDisconnected", "false").el("IsNoteJammed", "false").el("IsFailed", "false")
				.el("IsStalled", "false").el("IsCashBoxFull", String.valueOf(full))
				.el("CashBoxTotal", money(cashBoxTotal)).el("SessionID", session).close("Header");
		x.open("Footer").el("AmountAccepted", money(sum(notes))).el("TotalNumberOfNotes", String.valueOf(count))
				.el("NumberOfNotesJammed", "0").el("SessionID", session).open("Denominations");
		List<BigDecimal> values = new ArrayList<>(notes.keySet());
		values.sort(Comparator.reverseOrder());
		for (BigDecimal value : values) {
			x.open("Denomination").el("Currency", currency).el("Value", money(value))
					.el("Count", String.valueOf(notes.get(value))).close("Denomination");
		}
		return x.close("Denominations").close("Footer").done();
	}

	/** Dispenses Amount of Currency from the cassettes (largest notes first), or exactly the listed Denominations. */
	private static String processCashOut(Element h) {
		String currency = field(h, "Currency");
		List<Cassette> own = new ArrayList<>();
		for (Cassette c : cassettes) {
			if (c.currency.equalsIgnoreCase(currency)) {
				own.add(c);
			}
		}
		own.sort(Comparator.comparing((Cassette c) -> c.value).reversed());
		int[] take = new int[own.size()];
		boolean covered;

		if (Boolean.parseBoolean(field(h, "DispenseBasedOnDenomination"))) {
			covered = true;
			for (Element d : children(firstChildNamed(h, "Denominations"), "Denomination")) {
				BigDecimal value = decimal(field(d, "Value"));
				int want = decimal(field(d, "Count")).intValue();
				for (int i = 0; i < own.size() && want > 0; i++) {
					if (own.get(i).value.compareTo(value) == 0) {
						int n = Math.min(want, own.get(i).remaining - take[i]);
						take[i] += n;
						want -= n;
					}
				}
				covered &= want == 0;
			}
		} else {
			BigDecimal rest = decimal(field(h, "Amount"));
			for (int i = 0; i < own.size(); i++) {
				Cassette c = own.get(i);
				int n = Math.min(c.remaining, rest.divideToIntegralValue(c.value).intValue());
				take[i] = n;
				rest = rest.subtract(c.value.multiply(BigDecimal.valueOf(n)));
			}
			covered = rest.signum() == 0;
		}

		String[] code = code("OK");
		BigDecimal dispensedAmount = BigDecimal.ZERO;
		if (covered) {
			for (int i = 0; i < own.size(); i++) {
				own.get(i).remaining -= take[i];
				own.get(i).dispensed += take[i];
				dispensedAmount = dispensedAmount.add(own.get(i).value.multiply(BigDecimal.valueOf(take[i])));
			}
		} else {
			int stock = 0;
			for (Cassette c : own) {
				stock += c.remaining;
			}
			code = stock == 0 ? code("CASSETTE_EMPTY") : code("REQUEST_ERROR");
			take = new int[own.size()];
		}

		Xml x = new Xml().open("Header").el("ResponseCode", code[0]).el("ResponseMessage", code[1])
				.el("TotalAmountDispensed", money(dispensedAmount)).el("IsNoteJammed", "false")
				.el("NotesWenttoRejectBin", "false").open("Denominations");
		for (int i = 0; i < own.size(); i++) {
			Cassette c = own.get(i);
			x.open("PayOutData").el("Currency", c.currency).el("NoteValue", money(c.value))
					.el("TotalCount", String.valueOf(c.remaining)).el("DispensedCount", String.valueOf(take[i]))
					.el("RejectedCount", "0").close("PayOutData");
		}
		return x.close("Denominations").close("Header").done();
	}

	private static String barCodeReader(Element h) {
		String value = "IBS" + field(h, "ReferenceID") + field(h, "RequestID");
		return new Xml().header(code("OK")).open("Footer").el("BarcodeReaderValue", value).close("Footer").done();
	}

	private static String printReceipt(Element h) {
		boolean image = Boolean.parseBoolean(field(h, "IsImage"));
		String data = image ? field(h, "Receiptimagedata") : field(h, "Receiptstringdata");
		String[] ok = code("OK");
		return new Xml().header(new String[] { ok[0], ok[1] + ": printed " + data.length() + " characters of "
				+ (image ? "image" : "text") + " for reference " + field(h, "ReferenceID") }).done();
	}

	private static String scanIdCard() {
		if (idCard == null) {
			// the reader's own code for an empty slot (SCARD_W_REMOVED_CARD), passed on in the message
			return new Xml().header(new String[] { code("REQUEST_ERROR")[0], "No card in the reader (2148532329)" }).done();
		}
		Xml x = new Xml().header(code("OK")).open("Footer");
		for (Map.Entry<String, String> e : idCard.entrySet()) {
			x.el(e.getKey(), e.getValue());
		}
		return x.close("Footer").done();
	}

	private static String scanPassport() {
		if (passport == null) {
			return new Xml().header(new String[] { code("REQUEST_ERROR")[0], "No document on the scanner" }).done();
		}
		Xml x = new Xml().header(code("OK")).open("Footer");
		for (Map.Entry<String, String> e : passport.entrySet()) {
			x.el(e.getKey(), e.getValue());
		}
		return x.close("Footer").done();
	}

	private static String posMachineLed(Element h) {
		String device = field(h, "DeviceID");
		String tag = field(h, "LEDTag");
		leds.put(device, tag);
		String[] ok = code("OK");
		return new Xml().header(new String[] { ok[0], ok[1] + ": LED " + tag + " on device " + device + " for "
				+ field(h, "TimeOut") + " s" }).done();
	}

	/** Refill and RefillEmpty: each RefillDenomination sets the cassette with its HopperID to Total / Level notes. */
	private static String refill(Element h) {
		if (!refillLoggedIn) {
			return new Xml().header(new String[] { code("REQUEST_ERROR")[0], "Refill login required" }).done();
		}
		int changed = 0;
		for (String list : new String[] { "KWDDenominatioList", "FXDenominatioList" }) {
			Element listElement = firstChildNamed(h, list);
			if (listElement == null) {
				continue;
			}
			for (Element d : children(listElement, "RefillDenomination")) {
				String hopper = field(d, "HopperID");
				if ("BIN".equalsIgnoreCase(hopper)) {
					if (!field(d, "Level").isEmpty()) {
						rejectBinNotes = decimal(field(d, "Level")).intValue();
					}
					continue;
				}
				for (Cassette c : cassettes) {
					if (c.hopperId.equals(hopper)) {
						c.total = decimal(field(d, "Total")).intValue();
						c.remaining = decimal(field(d, "Level")).intValue();
						c.dispensed = 0;
						c.rejected = 0;
						changed++;
					}
				}
			}
		}
		if (changed == 0) {
			return new Xml().header(new String[] { code("REQUEST_ERROR")[0], "No cassette matches the request" }).done();
		}
		String[] ok = code("OK");
		return new Xml().header(new String[] { ok[0], ok[1] + ": " + changed + " cassettes updated" }).done();
	}

	// ------------------------------------------------------------------ helpers

	/** Notes the acceptor takes for a currency, largest first. */
	private static List<BigDecimal> acceptorNotes(String currency) {
		String[] values = "KWD".equalsIgnoreCase(currency) ? new String[] { "20", "10", "5", "1", "0.5", "0.25" }
				: new String[] { "100", "50", "20", "10", "5", "1" };
		List<BigDecimal> notes = new ArrayList<>();
		for (String v : values) {
			notes.add(new BigDecimal(v));
		}
		return notes;
	}

	private static Map<BigDecimal, Integer> breakDown(BigDecimal amount, List<BigDecimal> notes) {
		Map<BigDecimal, Integer> taken = new HashMap<>();
		BigDecimal rest = amount;
		for (BigDecimal note : notes) {
			int n = rest.divideToIntegralValue(note).intValue();
			if (n > 0) {
				taken.put(note, n);
				rest = rest.subtract(note.multiply(BigDecimal.valueOf(n)));
			}
		}
		return taken;
	}

	private static BigDecimal sum(Map<BigDecimal, Integer> notes) {
		BigDecimal total = BigDecimal.ZERO;
		for (Map.Entry<BigDecimal, Integer> e : notes.entrySet()) {
			total = total.add(e.getKey().multiply(BigDecimal.valueOf(e.getValue())));
		}
		return total;
	}

	/** Amounts with three decimals, as the kiosk writes KWD. */
	private static String money(BigDecimal value) {
		return value.setScale(3, RoundingMode.HALF_UP).toPlainString();
	}

	private static BigDecimal decimal(String text) {
		return text == null || text.isBlank() || "null".equals(text) ? BigDecimal.ZERO : new BigDecimal(text.trim());
	}

	static String[] code(String name) {
		return CODES.get(name);
	}

	private static Cassette cassette(String hopperId) {
		for (Cassette c : cassettes) {
			if (c.hopperId.equals(hopperId)) {
				return c;
			}
		}
		throw new IllegalArgumentException("No cassette " + hopperId);
	}

	/** A Kuwaiti civil ID starts with the century (2 = 19xx, 3 = 20xx) and the birth date YYMMDD. */
	private static LocalDate birthDateOf(String civilId) {
		try {
			int century = civilId.charAt(0) == '3' ? 2000 : 1900;
			return LocalDate.of(century + Integer.parseInt(civilId.substring(1, 3)),
					Integer.parseInt(civilId.substring(3, 5)), Integer.parseInt(civilId.substring(5, 7)));
		} catch (RuntimeException e) {
			return LocalDate.of(1990, 1, 1);
		}
	}

	private static String digitsTail(String text, int length) {
		return text.length() > length ? text.substring(text.length() - length) : text;
	}

	private static String mrzLine(String documentNumber, LocalDate expiry) {
		String number = (documentNumber + "<<<<<<<<<").substring(0, 9);
		return number + "KWT" + expiry.format(DateTimeFormatter.ofPattern("yyMMdd"));
	}

	/** A small PNG whose pattern is drawn from the seed text, base64 encoded. */
	private static String pngBase64(String seed, int width, int height, char kind) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(kind == 'S' ? Color.BLUE : Color.DARK_GRAY);
		byte[] bytes = (kind + seed).getBytes(StandardCharsets.UTF_8);
		int x = 0;
		int y = height / 2;
		for (int i = 0; i < bytes.length; i++) {
			int nx = (i + 1) * width / bytes.length;
			int ny = (bytes[i] & 0xff) * height / 256;
			if (kind == 'S') {
				g.drawLine(x, y, nx, ny);
			} else {
				g.fillRect(x, 0, Math.max(1, (nx - x) / 2), ny);
			}
			x = nx;
			y = ny;
		}
		g.dispose();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return Base64.getEncoder().encodeToString(out.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Document parse(InputSource source) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		return db.parse(source);
	}

	private static Element firstChild(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Element firstChildNamed(Element parent, String localName) {
		List<Element> found = children(parent, localName);
		return found.isEmpty() ? null : found.get(0);
	}

	private static List<Element> children(Element parent, String localName) {
		if (parent == null) {
			return Collections.emptyList();
		}
		List<Element> found = new ArrayList<>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName())) {
				found.add((Element) n);
			}
		}
		return found;
	}

	/** Text of a child element of the request header, "" when absent. */
	private static String field(Element parent, String localName) {
		Element e = firstChildNamed(parent, localName);
		return e == null ? "" : e.getTextContent().trim();
	}

	/** XML text escape; quotes and backslashes as character references, since the caller strips raw quotes. */
	static String escape(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\\': sb.append("&#92;"); break;
			default:
				if (c >= ' ') {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/** Builds the inner Response document on one line, without attributes. */
	static class Xml {
		private final StringBuilder sb = new StringBuilder("<Response>");

		Xml open(String name) {
			sb.append('<').append(name).append('>');
			return this;
		}

		Xml close(String name) {
			sb.append("</").append(name).append('>');
			return this;
		}

		Xml el(String name, String value) {
			return open(name).text(value == null ? "" : value).close(name);
		}

		Xml text(String value) {
			sb.append(escape(value));
			return this;
		}

		Xml header(String[] code) {
			return open("Header").el("ResponseCode", code[0]).el("ResponseMessage", code[1]).close("Header");
		}

		String done() {
			return sb.append("</Response>").toString();
		}
	}
}
