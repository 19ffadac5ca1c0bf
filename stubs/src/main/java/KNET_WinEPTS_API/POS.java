/*
 * Stand-in for KNET_WinEPTS_API.POS of the KNET WinEPTS client library: the client of the WinEPTS service that
 * drives a KNET card terminal. It runs in-process (no service, no terminal): InitConnection and the ping succeed
 * when the configured address is one of this machine's (127.0.0.1 in KNET_API_Config.xml); SendAuthorization
 * answers the authorization it is given in `receipt` and shows the terminal's steps in POS.lastMsg
 * ("Insert Card...", "Insert PIN...", "Processing Card...", then "Approved" or "Declined"; "WinEPTS Ready..." after InitConnection).
 *
 * Operations: 176 purchase (amount in thousandths, echoed in receipt.amount with an approval code),
 * 178 void (of the last approved purchase), 184 pinpad init (amount "0"). Approved: errorCode 0, errorDescription "",
 * a 6-digit authorizationCode. Declined: errorCode = the response code (e.g. 5 for "05"), its description, no
 * authorizationCode - the callers take errorCode != 0 with a description, or an empty approval code, as declined.
 *
 * Knobs for tests:
 *   POS.responseCode  null or "00" approves purchases and voids; another code ("05", "51", "55", ...) declines
 *                     them with it. Default: system property knet.pos.responseCode.
 *   POS.offline       true = the terminal service does not answer: InitConnection fails, ping is false
 *                     (the wrapper then reports "WinEPTS Client Service is not started!" and the receipt stays empty).
 *   POS.stepMillis    pause at each terminal step so a poller can see POS.lastMsg move (system property
 *                     knet.pos.stepMillis, default 0).
 */
package KNET_WinEPTS_API;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.CRC32;

public class POS {

	public static volatile String lastMsg = "";

	public static volatile String responseCode = System.getProperty("knet.pos.responseCode");
	public static volatile boolean offline = false;
	public static volatile long stepMillis = Long.getLong("knet.pos.stepMillis", 0L);

	private static final int PURCHASE = 176;
	private static final int VOID = 178;
	private static final int PINPAD_INIT = 184;

	private static int sequence = 0;

	public Receipt receipt;

	private String ipAddress;
	private int port;
	private int nodeID;
	private int portID;
	private boolean connected;
	private Receipt lastPurchase;

	public void setIPAddress(String ipAddress) {
		this.ipAddress = ipAddress;
		this.connected = false;
	}

	public void setPort(int port) {
		this.port = port;
		this.connected = false;
	}

	public void setNodeID(int nodeID) {
		this.nodeID = nodeID;
	}

	public void setPortID(int portID) {
		this.portID = portID;
	}

	public void InitConnection() throws IOException {
		connected = false;
		receipt = null;
		if (offline || !isThisMachine(ipAddress)) {
			throw new ConnectException("WinEPTS service not reachable at " + ipAddress + ":" + port);
		}
		connected = true;
		lastMsg = "WinEPTS Ready...";
		Helper.debug("Connected to " + ipAddress + ":" + port + " node " + nodeID + " port id " + portID);
	}

	public boolean SendAndACKPing() throws IOException {
		boolean ack = connected && !offline && isThisMachine(ipAddress);
		Helper.debug("Ping " + (ack ? "ACK" : "no answer"));
		return ack;
	}

	public void SendAuthorization(Authorization auth) throws IOException {
		if (!connected || offline) {
			throw new SocketException("WinEPTS service not connected");
		}
		Helper.debug("Authorization msg " + auth.getMsgCode() + " op " + auth.getOperationCode() + " amount "
				+ auth.getPurchaseAmount());
		int op = auth.getOperationCode();
		String code;
		int amount;
		if (op == PINPAD_INIT) {
			step("Initializing...");
			code = "00";
			amount = 0;
		} else if (op == PURCHASE) {
			step("Insert Card...");
			step("Insert PIN...");
			step("Processing Card...");
			amount = auth.getPurchaseAmount();
			code = amount <= 0 ? "13" : answerCode();
		} else if (op == VOID) {
			step("Processing Card...");
			amount = lastPurchase == null ? 0 : Integer.parseInt(lastPurchase.amount);
			code = lastPurchase == null ? "12" : answerCode();
		} else {
			amount = 0;
			code = "12";
		}
		Receipt r = answer(op, amount, code, auth);
		if (op == PURCHASE && r.errorCode == 0) {
			lastPurchase = r;
		} else if (op == VOID && r.errorCode == 0) {
			lastPurchase = null;
		}
		receipt = r;
		lastMsg = r.errorCode == 0 ? "Approved" : "Declined";
	}

	private Receipt answer(int op, int amount, String code, Authorization auth) {
		boolean approved = "00".equals(code);
		int seq;
		synchronized (POS.class) {
			seq = ++sequence;
		}
		Date now = new Date();
		Receipt r = new Receipt();
		r.msgCode = op;
		r.posID = portID;
		r.currencyType = 87;
		r.amount = String.valueOf(amount);
		r.typeOfPrint = 48;
		r.storeCode = "000000000000000";
		r.terminalCode = String.format("%08d", nodeID);
		r.transID = String.format("%012d", now.getTime() % 1000000000L * 1000 + seq % 1000);
		r.authorizationCode = approved && op != PINPAD_INIT
				? String.format("%06d", Math.floorMod((long) amount * 7919 + seq * 104729L + now.getTime(), 1000000L))
				: "";
		r.receiptDate = new SimpleDateFormat("dd/MM/yyyy").format(now);
		r.receiptTime = new SimpleDateFormat("HH:mm:ss").format(now);
		r.pan = "400000******0002";
		r.panLength = 16;
		r.errorCode = approved ? 0 : errorCode(code);
		r.errorDescription = approved ? "" : description(code);
		r.receiptData = "KNET" + "\nTERMINAL " + r.terminalCode + "\nDATE " + r.receiptDate + " TIME " + r.receiptTime
				+ "\n" + (op == PURCHASE ? "PURCHASE" : op == VOID ? "VOID" : "PINPAD INIT")
				+ "\nCARD " + r.pan + "\nAMOUNT KWD " + String.format("%d.%03d", amount / 1000, amount % 1000)
				+ "\nCASHIER " + auth.getCashierNumber() + " RECEIPT " + auth.getReceiptNumber()
				+ "\nAUTH CODE " + r.authorizationCode + "\nRESPONSE " + code + " "
				+ (approved ? "APPROVED" : description(code).toUpperCase());
		r.receiptLength = r.receiptData.length();
		r.extraData = "STAN=" + String.format("%06d", seq) + ";RC=" + code;
		r.extraDataLength = r.extraData.length();
		r.msgLength = r.receiptLength + r.extraDataLength;
		CRC32 crc = new CRC32();
		crc.update(r.receiptData.getBytes(StandardCharsets.US_ASCII));
		r.CRC = new byte[] { (byte) (crc.getValue() >> 8), (byte) crc.getValue() };
		return r;
	}

	private static String answerCode() {
		String code = responseCode;
		return code == null || code.trim().isEmpty() ? "00" : code.trim();
	}

	private static int errorCode(String code) {
		try {
			return Integer.parseInt(code);
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private static String description(String code) {
		switch (code) {
		case "05":
			return "Do not honour";
		case "12":
			return "Invalid transaction";
		case "13":
			return "Invalid amount";
		case "14":
			return "Invalid card number";
		case "17":
			return "Customer cancellation";
		case "51":
			return "Insufficient funds";
		case "54":
			return "Expired card";
		case "55":
			return "Incorrect PIN";
		case "91":
			return "Issuer or switch inoperative";
		default:
			return "Declined";
		}
	}

	private static void step(String message) {
		lastMsg = message;
		long pause = stepMillis;
		if (pause > 0) {
			try {
				Thread.sleep(pause);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private static boolean isThisMachine(String address) {
		if (address == null || address.trim().isEmpty()) {
			return false;
		}
		try {
			InetAddress a = InetAddress.getByName(address.trim());
			return a.isLoopbackAddress() || a.isAnyLocalAddress() || NetworkInterface.getByInetAddress(a) != null;
		} catch (IOException e) {
			return false;
		}
	}
}
