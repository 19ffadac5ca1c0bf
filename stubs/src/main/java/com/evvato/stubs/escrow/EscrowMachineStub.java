/*
 * Stand-in for the escrow cash machine (note acceptor with escrow, bag and refund dispenser) that
 * com.evvato.jax.manager.CashTransactionManager drives over a plain TCP socket on port 3322 of
 * InetAddress.getLocalHost(). JDK only.
 *
 * Protocol, as the manager speaks it: each message is one XML document
 *   <?xml version="1.0" encoding="UTF-8"?><RPC><hdr><ID>n</ID><Msg>name</Msg><ver>1.0</ver></hdr><body>...</body></RPC>
 * with no terminator or length prefix (the manager prints it and flushes). The machine finds the end of a request
 * at "</RPC>". Its answers are written in one write each, because the manager waits for ready() and then takes
 * whatever one read() returns (up to 10000 chars), splitting several documents on their XML declaration.
 *
 *   request (manager -> machine)                 answer (machine -> manager)
 *   100 StatusRequest                            101 Response: BagNumber, BagStatus, DispStatus, EscrowStatus
 *   204 FeedCash (Currency, TransactionValue)    101 Response, then 301 DropUpdate: NoteCount* (Currency,
 *                                                Denomination, NumberOfNotes), TotalValue, NoteJam - the notes the
 *                                                customer fed into the escrow, in one write with the 101
 *   106 PauseBa                                  101 Response (intake stopped)
 *   400 DropEnd, Escrow 1                        300 DropResult: the escrow notes are dropped into the bag
 *   400 DropEnd, Escrow 0                        300 DropResult: the escrow notes are given back to the customer
 *   202 DispCash (TransactionValue)              101 Response, then 302 DispenseResult: Dispenser with NoteCount*,
 *                                                DispensedValue - notes paid out from the cassettes, in one write
 *   502 BagReportSmall (NewBagNumber)            503 BagReport: Information (TotalValue, Denomination1..n counts of
 *                                                the removed bag), BagNumber - the new bag number from then on
 * Every answer body also carries Request (the ID answered) and Result (0).
 *
 * Notes: KWD 0.250 0.500 1 5 10 20; OMR 0.100 0.500 1 5 10 20 50 (Denomination1..n of the bag report follow
 * this order, as the manager maps them). The customer feeds the asked amount in the fewest notes, rounded up to
 * whole notes; the dispenser pays out the fewest notes not above the asked refund.
 *
 * Knobs for tests (static, read at each request; reset() restores the defaults and empties escrow and bag):
 *   payInAmount     null = the customer feeds the asked amount; set a value to feed that instead, made of
 *                   whole notes (less -> LESSER_AMOUNT, more -> GREATER_AMOUNT / refund, 0 -> NO_CASH_ENTERED)
 *   noteDelayMillis 0 = 101 and 301 go in one write; > 0 = 101 at once and the 301 after this delay (the
 *                   manager's second read path; an amount below the asked one then costs the manager ~60 s)
 *   noteJam         NoteJam value in the 301 ("0" = none)
 *   answer          false = the machine reads requests and never answers (the manager times out after 60 s);
 *                   for "no machine" just close() it: the connection is refused at once
 *   bagStatus       "0" ok, 1 disabled, 2 jammed, 3 offline
 *   dispStatus      "1" ok, 2 jammed, 3 low, 4 empty (2 and 4 dispense nothing)
 *   escrowStatus    "1" ok, 0 disabled, 2 jammed, 9 offline
 *   bagNumber       the bag in the machine; "" makes the manager ask the offsite server for a new bag reference
 *
 * Start: EscrowMachineStub.start(3322) ... close(); standalone: java com.evvato.stubs.escrow.EscrowMachineStub [port]
 */
package com.evvato.stubs.escrow;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class EscrowMachineStub implements Closeable {

	public static final int DEFAULT_PORT = 3322;
	private static final String DEFAULT_BAG = "1000001";

	public static volatile BigDecimal payInAmount = null;
	public static volatile long noteDelayMillis = 0;
	public static volatile String noteJam = "0";
	public static volatile boolean answer = true;
	public static volatile String bagStatus = "0";
	public static volatile String dispStatus = "1";
	public static volatile String escrowStatus = "1";
	public static volatile String bagNumber = DEFAULT_BAG;

	private static final Object LOCK = new Object();
	/** notes held in the escrow: denomination -> count */
	private static final Map<BigDecimal, Integer> escrow = new TreeMap<>();
	/** notes dropped into the bag: denomination -> count */
	private static final Map<BigDecimal, Integer> bag = new TreeMap<>();
	private static String escrowCurrency = "KWD";
	private static String bagCurrency = "KWD";

	private final ServerSocket server;
	private final Thread acceptThread;
	private final List<Socket> clients = new ArrayList<>();

	private EscrowMachineStub(ServerSocket server) {
		this.server = server;
		this.acceptThread = new Thread(this::acceptLoop, "escrow-machine-stub");
		this.acceptThread.setDaemon(true);
		this.acceptThread.start();
	}

	/** Starts the machine on the given port of InetAddress.getLocalHost(). */
	public static EscrowMachineStub start(int port) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new java.net.InetSocketAddress(InetAddress.getLocalHost(), port));
		log("listening on " + InetAddress.getLocalHost().getHostAddress() + ":" + ss.getLocalPort());
		return new EscrowMachineStub(ss);
	}

	@Override
	public void close() {
		try {
			server.close();
			// the listening socket is released once the accept thread has left accept()
			acceptThread.join(2000);
		} catch (IOException e) {
			// closing
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		synchronized (clients) {
			for (Socket s : clients) {
				try {
					s.close();
				} catch (IOException e) {
					// closing
				}
			}
			clients.clear();
		}
	}

	/** Restores the knobs' defaults and empties the escrow and the bag. */
	public static void reset() {
		payInAmount = null;
		noteDelayMillis = 0;
		noteJam = "0";
		answer = true;
		bagStatus = "0";
		dispStatus = "1";
		escrowStatus = "1";
		bagNumber = DEFAULT_BAG;
		synchronized (LOCK) {
			escrow.clear();
			bag.clear();
		}
	}

	/** Value of the notes now held in the escrow. */
	public static BigDecimal escrowTotal() {
		synchronized (LOCK) {
			return total(escrow);
		}
	}

	/** Value of the notes now in the bag. */
	public static BigDecimal bagTotal() {
		synchronized (LOCK) {
			return total(bag);
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		EscrowMachineStub machine = start(port);
		machine.acceptThread.join();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				synchronized (clients) {
					clients.add(s);
				}
				Thread t = new Thread(() -> serve(s), "escrow-machine-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!server.isClosed()) {
					log("accept failed: " + e.getMessage());
				}
			}
		}
	}

	private void serve(Socket s) {
		try (Socket socket = s) {
			Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
			OutputStream out = socket.getOutputStream();
			StringBuilder pending = new StringBuilder();
			char[] buf = new char[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				pending.append(buf, 0, n);
				int end;
				while ((end = pending.indexOf("</RPC>")) >= 0) {
					String request = pending.substring(0, end + "</RPC>".length()).trim();
					pending.delete(0, end + "</RPC>".length());
					handle(request, out);
				}
			}
		} catch (Exception e) {
			if (!server.isClosed()) {
				log("connection ended: " + e.getMessage());
			}
		} finally {
			synchronized (clients) {
				clients.remove(s);
			}
		}
	}

	private void handle(String request, OutputStream out) throws Exception {
		log("<- " + request);
		Document doc = parse(request);
		String id = text(doc, "ID");
		if (!answer) {
			log("not answering " + id);
			return;
		}
		switch (id) {
		case "100":
		case "106":
			send(out, response(id));
			break;
		case "204":
			feedCash(doc, out);
			break;
		case "400":
			send(out, dropEnd(doc));
			break;
		case "202":
			send(out, response(id) + dispense(doc));
			break;
		case "502":
			send(out, bagReport(doc));
			break;
		default:
			send(out, message("101", "Response", "<Request>" + id + "</Request><Result>1</Result>"));
		}
	}

	private void feedCash(Document doc, OutputStream out) throws Exception {
		String currency = text(doc, "Currency");
		BigDecimal asked = amount(text(doc, "TransactionValue"));
		BigDecimal fed = payInAmount != null ? payInAmount : asked;
		Map<BigDecimal, Integer> notes = notesFor(fed, denominations(currency), true);
		synchronized (LOCK) {
			escrowCurrency = currency;
			add(escrow, notes);
		}
		String update = message("301", "DropUpdate", "<Request>204</Request><Result>0</Result>"
				+ "<Currency>" + currency + "</Currency>" + noteCounts(currency, notes)
				+ "<TotalValue>" + plain(total(notes)) + "</TotalValue>"
				+ "<Reference>" + text(doc, "Reference") + "</Reference>"
				+ "<NoteJam>" + noteJam + "</NoteJam>");
		long delay = noteDelayMillis;
		if (delay > 0) {
			send(out, response("204"));
			Thread.sleep(delay);
			send(out, update);
		} else {
			send(out, response("204") + update);
		}
	}

	private String dropEnd(Document doc) {
		boolean toBag = "1".equals(text(doc, "Escrow"));
		Map<BigDecimal, Integer> moved = new TreeMap<>();
		String currency;
		synchronized (LOCK) {
			moved.putAll(escrow);
			escrow.clear();
			currency = escrowCurrency;
			if (toBag) {
				bagCurrency = currency;
				add(bag, moved);
			}
		}
		return message("300", "DropResult", "<Request>400</Request><Result>0</Result>"
				+ "<Escrow>" + (toBag ? "1" : "0") + "</Escrow>"
				+ "<Currency>" + currency + "</Currency>" + noteCounts(currency, moved)
				+ "<TotalValue>" + plain(total(moved)) + "</TotalValue>"
				+ "<Reference>" + text(doc, "Reference") + "</Reference>"
				+ "<BagNumber>" + bagNumber + "</BagNumber>");
	}

	private String dispense(Document doc) {
		String currency = text(doc, "Currency");
		BigDecimal asked = amount(text(doc, "TransactionValue"));
		String disp = dispStatus;
		boolean canDispense = !"2".equals(disp) && !"4".equals(disp);
		Map<BigDecimal, Integer> notes = canDispense ? notesFor(asked, denominations(currency), false)
				: new TreeMap<>();
		return message("302", "DispenseResult", "<Request>202</Request><Result>" + (canDispense ? "0" : "1")
				+ "</Result><Currency>" + currency + "</Currency>"
				+ "<TransactionValue>" + plain(asked) + "</TransactionValue>"
				+ "<Dispenser>" + noteCounts(currency, notes) + "</Dispenser>"
				+ "<DispensedValue>" + plain(total(notes)) + "</DispensedValue>"
				+ "<Reference>" + text(doc, "Reference") + "</Reference>");
	}

	private String bagReport(Document doc) {
		String newBag = text(doc, "NewBagNumber");
		String oldBag = bagNumber;
		StringBuilder info = new StringBuilder();
		synchronized (LOCK) {
			info.append("<TotalValue>").append(plain(total(bag))).append("</TotalValue>");
			BigDecimal[] denoms = denominations(bagCurrency);
			for (int i = 0; i < denoms.length; i++) {
				Integer count = bag.get(denoms[i]);
				info.append("<Denomination").append(i + 1).append(">").append(count == null ? 0 : count)
						.append("</Denomination").append(i + 1).append(">");
			}
			bag.clear();
		}
		bagNumber = newBag;
		return message("503", "BagReport", "<Request>502</Request><Result>0</Result>"
				+ "<RemovedBagNumber>" + oldBag + "</RemovedBagNumber>"
				+ "<Information>" + info + "</Information>"
				+ "<BagNumber>" + newBag + "</BagNumber>");
	}

	private static String response(String requestId) {
		return message("101", "Response", "<Request>" + requestId + "</Request><Result>0</Result>"
				+ "<BagNumber>" + bagNumber + "</BagNumber><BagStatus>" + bagStatus + "</BagStatus>"
				+ "<DispStatus>" + dispStatus + "</DispStatus><EscrowStatus>" + escrowStatus + "</EscrowStatus>");
	}

	private static String message(String id, String msg, String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><RPC><hdr><ID>" + id + "</ID><Msg>" + msg
				+ "</Msg><ver>1.0</ver></hdr><body>" + body + "</body></RPC>";
	}

	private static void send(OutputStream out, String answer) throws IOException {
		log("-> " + answer);
		out.write(answer.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	private static BigDecimal[] denominations(String currency) {
		if ("OMR".equalsIgnoreCase(currency)) {
			return new BigDecimal[] { new BigDecimal("0.100"), new BigDecimal("0.500"), new BigDecimal("1.000"),
					new BigDecimal("5.000"), new BigDecimal("10.000"), new BigDecimal("20.000"),
					new BigDecimal("50.000") };
		}
		return new BigDecimal[] { new BigDecimal("0.250"), new BigDecimal("0.500"), new BigDecimal("1.000"),
				new BigDecimal("5.000"), new BigDecimal("10.000"), new BigDecimal("20.000") };
	}

	/**
	 * The fewest notes for the amount, largest first; roundUp adds one smallest note for a remainder no note
	 * can make (a customer can only over-pay), otherwise the remainder is not paid.
	 */
	private static Map<BigDecimal, Integer> notesFor(BigDecimal amount, BigDecimal[] denoms, boolean roundUp) {
		Map<BigDecimal, Integer> notes = new TreeMap<>();
		BigDecimal rest = amount == null || amount.signum() < 0 ? BigDecimal.ZERO : amount;
		for (int i = denoms.length - 1; i >= 0; i--) {
			int count = rest.divideToIntegralValue(denoms[i]).intValue();
			if (count > 0) {
				notes.merge(denoms[i], count, Integer::sum);
				rest = rest.subtract(denoms[i].multiply(BigDecimal.valueOf(count)));
			}
		}
		if (roundUp && rest.signum() > 0) {
			notes.merge(denoms[0], 1, Integer::sum);
		}
		return notes;
	}

	private static String noteCounts(String currency, Map<BigDecimal, Integer> notes) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<BigDecimal, Integer> e : notes.entrySet()) {
			sb.append("<NoteCount><Currency>").append(currency).append("</Currency><Denomination>")
					.append(plain(e.getKey())).append("</Denomination><NumberOfNotes>").append(e.getValue())
					.append("</NumberOfNotes></NoteCount>");
		}
		return sb.toString();
	}

	private static void add(Map<BigDecimal, Integer> to, Map<BigDecimal, Integer> notes) {
		for (Map.Entry<BigDecimal, Integer> e : notes.entrySet()) {
			to.merge(e.getKey(), e.getValue(), Integer::sum);
		}
	}

	private static BigDecimal total(Map<BigDecimal, Integer> notes) {
		BigDecimal sum = BigDecimal.ZERO.setScale(3);
		for (Map.Entry<BigDecimal, Integer> e : notes.entrySet()) {
			sum = sum.add(e.getKey().multiply(BigDecimal.valueOf(e.getValue())));
		}
		return sum;
	}

	private static String plain(BigDecimal value) {
		return value.setScale(3, java.math.RoundingMode.HALF_UP).toPlainString();
	}

	private static BigDecimal amount(String value) {
		try {
			return new BigDecimal(value.trim());
		} catch (RuntimeException e) {
			return BigDecimal.ZERO;
		}
	}

	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	private static String text(Document doc, String tag) {
		NodeList nodes = doc.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	private static void log(String line) {
		System.out.println("[escrow-machine-stub] " + line);
	}
}
