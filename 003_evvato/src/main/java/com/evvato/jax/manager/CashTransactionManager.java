/*
 * Drives a cash kiosk machine over a plain TCP socket by exchanging XML request and reply
 * messages, and records each exchange through the cash machine logger. A cash session starts with
 * checkMachineStatus, which opens the socket and checks the machine's status fields, and may
 * register a bag reference. After that, collectCash and moneyStatus take money in, pauseBage stops
 * intake, acceptMoney or rejectMoney finishes the drop, and refund dispenses change. Every send
 * and receive goes through writeRequest, readResponseStatus and readResponse on the shared socket
 * fields, so a session must be opened before any other call. Replies are parsed by
 * read101ResponseXmlStringFromKiosk. That parser rewrites the shared denomination lists on each
 * call, including when it parses an outgoing request for logging, so callers copy what they need
 * before the next parse.
 */
package com.evvato.jax.manager;

import com.evvato.jax.AppContextUtil;
import com.evvato.jax.adapter.ACardReaderService;
import com.evvato.jax.adapter.DeviceConnectorClient;
import com.evvato.jax.config.AppConfiger;
import com.evvato.jax.config.CashFlowConstant;
import com.evvato.jax.dict.ResponseCodeESCROW;
import com.evvato.jax.dict.Tenant;
import com.evvato.jax.dict.UserClient;
import com.evvato.jax.dict.payg.CashTrnxModel;
import com.evvato.jax.dict.payg.KIOSKDenomination;
import com.evvato.jax.entities.CashMachineLogs;
import com.evvato.jax.entities.RefundModel;
import com.evvato.jax.kiosk.service.CashMachineLoggger;
import com.evvato.utils.ArgUtil;
import com.evvato.utils.JsonPath;

import jakarta.servlet.http.HttpServletRequest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The instance fields carry the open socket streams, the bag reference, the dispenser flags and
 * the denominations from the last parsed message between calls. Each method therefore depends on
 * earlier calls made on the same instance.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class CashTransactionManager {

	private static final Logger LOG = Logger.getLogger(CashTransactionManager.class);
	/**
	 * Receives one CashMachineLogs row per logged message from saveKioskLogs.
	 */
	@Autowired
	CashMachineLoggger cashMachineLoggger;

	/**
	 * Supplies the currency quote placed in the Currency element of outgoing messages. It also
	 * supplies the tenant code that picks the denomination table used when parsing Information
	 * blocks.
	 */
	@Autowired
	AppConfiger config;

	@Autowired HttpServletRequest request;
	/**
	 * Supplies the device and session pairing credentials passed to genrateBagReference when a bag
	 * reference has to be generated.
	 */
	@Autowired
	ACardReaderService aCardReaderService;
	/**
	 * Asked for a fresh bag reference in the one-argument GenerateNewBagRef. The value under the
	 * "refrence" key of its result becomes bagRefrence.
	 */
	@Autowired
	DeviceConnectorClient adapterServiceClient;

	/**
	 * Holds the BagNumber from the last status reply, or the reference registered by
	 * GenerateNewBagRef. checkMachineStatus resets it to null first, and saveKioskLogs stamps it
	 * into every log row.
	 */
	String bagRefrence;
	/**
	 * Set only when the status reply has DispStatus 4. moneyStatus then keeps an over-payment in
	 * the hang stage instead of giving change.
	 */
	boolean dispStatusEmpty = false;
	/**
	 * Set only when the status reply has DispStatus 3. moneyStatus only logs it, so a low cassette
	 * still allows change.
	 */
	boolean dispStatusLow = false;

	private static final String MNY_ESCROW_TIMEOUT="Waiting Response from KIOSK MACHINE FAIL ,Trnx Fail";

	/**
	 * Returns the live list that dispatchCash rebuilds. refund hands this same reference to
	 * RefundModel, so a later dispatchCash clears and refills what an earlier RefundModel holds.
	 */
	public List<KIOSKDenomination> getLstKIOSKRefundFinalDenomination() {
		return lstKIOSKRefundFinalDenomination;
	}

	public void setLstKIOSKRefundFinalDenomination(List<KIOSKDenomination> lstKIOSKRefundFinalDenomination) {
		this.lstKIOSKRefundFinalDenomination = lstKIOSKRefundFinalDenomination;
	}

	public List<KIOSKDenomination> getLststoredRefDom() {
		return lststoredRefDom;
	}

	/**
	 * dispatchCash assigns this only when the current value is null, pointing it at the shared
	 * refund list.
	 */
	public void setLststoredRefDom(List<KIOSKDenomination> lststoredRefDom) {
		this.lststoredRefDom = lststoredRefDom;
	}

	/**
	 * Returns the list moneyStatus rebuilds on each feed. It holds fresh copies of the non-zero
	 * NoteCount rows.
	 */
	public List<KIOSKDenomination> getLstKIOSKCollectFinalDenomination() {
		return lstKIOSKCollectFinalDenomination;
	}

	public void setLstKIOSKCollectFinalDenomination(List<KIOSKDenomination> lstKIOSKCollectFinalDenomination) {
		this.lstKIOSKCollectFinalDenomination = lstKIOSKCollectFinalDenomination;
	}

	/**
	 * Holds NoteCount rows from the BODY of the last parsed message, skipping rows whose count is
	 * exactly "0". It is cleared at the start of every parse, including parses of outgoing
	 * requests that have no NoteCount, so its contents last only until the next parse.
	 */
	private List<KIOSKDenomination> lstTotalKIOSKDenomination = new ArrayList<KIOSKDenomination>();
	private List<KIOSKDenomination> lststoredRefDom = new ArrayList<KIOSKDenomination>();
	/**
	 * Holds the Dispenser NoteCount rows from the last parse, zero counts included. Like the list
	 * above, it is cleared at the start of every parse.
	 */
	private List<KIOSKDenomination> lstTotalRefundKIOSKDenomination = new ArrayList<KIOSKDenomination>();
	/**
	 * Cleared only when a parsed BODY contains an Information element, so it keeps the last bag
	 * report across other messages.
	 */
	private List<KIOSKDenomination> lstTotalBagReportRemovalReport = new ArrayList<KIOSKDenomination>();
	/**
	 * Rebuilt by moneyStatus from the counted notes. Each entry is a new object, so later parses
	 * do not change it.
	 */
	private List<KIOSKDenomination> lstKIOSKCollectFinalDenomination = new ArrayList<KIOSKDenomination>();
	/**
	 * Rebuilt by dispatchCash from the Dispenser rows of the last parse.
	 */
	private List<KIOSKDenomination> lstKIOSKRefundFinalDenomination = new ArrayList<KIOSKDenomination>();
	/**
	 * Replaced by a new map on every parse and returned to the caller. Callers that keep the
	 * returned map are unaffected by the next parse.
	 */
	HashMap<String, String> kioskXmlHeaderBodyNodeKeyValue = null;

	public List<KIOSKDenomination> getLstTotalKIOSKDenomination() {
		return lstTotalKIOSKDenomination;
	}

	public void setLstTotalKIOSKDenomination(List<KIOSKDenomination> lstTotalKIOSKDenomination) {
		this.lstTotalKIOSKDenomination = lstTotalKIOSKDenomination;
	}

	public List<KIOSKDenomination> getLstTotalRefundKIOSKDenomination() {
		return lstTotalRefundKIOSKDenomination;
	}

	public void setLstTotalRefundKIOSKDenomination(List<KIOSKDenomination> lstTotalRefundKIOSKDenomination) {
		this.lstTotalRefundKIOSKDenomination = lstTotalRefundKIOSKDenomination;
	}

	public List<KIOSKDenomination> getLstTotalBagReportRemovalReport() {
		return lstTotalBagReportRemovalReport;
	}

	public void setLstTotalBagReportRemovalReport(List<KIOSKDenomination> lstTotalBagReportRemovalReport) {
		this.lstTotalBagReportRemovalReport = lstTotalBagReportRemovalReport;
	}

	/**
	 * The socket and its two streams are created together in connectMachine and closed in
	 * connectWithMachine and disconnectMachine. writeRequest and readResponse use them without
	 * their own null checks.
	 */
	private Socket clientSocket = null;
	private PrintWriter client_socket_writer = null;
	BufferedReader client_socket_reader = null;

	/**
	 * Closes any previous socket and opens a new connection to the cash machine
	 * on the local host.
	 */

	public boolean connectWithMachine() {
		// Starts false, so any exception below leaves the caller with a failed connection.
		boolean status = false;
		InetAddress IP = null;
		String hostNames = null;
		try {

			// Tears down any earlier connection before opening a new one, so each status check
			// runs on a fresh socket. If the new connect fails, the fields still point at the
			// closed objects, because the Socket constructor throws before the assignment.
			if (clientSocket != null) {
				clientSocket.close();
				LOG.info(" closing clientSocket from connectWithMachine() method");
			}
			if (client_socket_writer != null) {
				client_socket_writer.close();
				LOG.info(" closing client_socket_writer from connectWithMachine() method");
			}
			if (client_socket_reader != null) {
				client_socket_reader.close();
				LOG.info(" closing client_socket_reader from connectWithMachine() method");
			}
			// The connection target is this host's own address from getLocalHost on port 3322. The
			// user client's IP read just below only appears in the log.
			IP = InetAddress.getLocalHost();
			LOG.info("IP of my system is := " + IP.getHostAddress());

			UserClient.UserDeviceClient client = AppContextUtil.getUserClient();
			hostNames = client.getIp();

			LOG.info("Local host name: " + hostNames + "\t Constants.PORT_NO :3322");

			// connectMachine handles unknown-host and I/O errors itself and returns false. Any
			// other exception lands in the catch below with status still false.
			boolean connectionSts = connectMachine(IP.getHostAddress(), 3322);

			LOG.info("machine connection Status :" + connectionSts);
			if (connectionSts) {
				status = true;
			} else {
				status = false;
				LOG.info("machine connection Status :" + connectionSts);

			}
		} catch (Exception e) {
			LOG.info(" connectWithMachine() method " + e.getMessage());
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * Checks fields in a fixed priority order: BagStatus 1, 2 and 3, then DispStatus 2, 3 and 4,
	 * then EscrowStatus 0, 2 and 9. The first match decides the ResponseCodeESCROW name returned.
	 * Only a reply matching none of them reaches the bag reference logic. A reply without
	 * BagStatus, DispStatus or EscrowStatus makes get return null, so equals throws and the catch
	 * reports ESCROW_TIMEOUT. No exception escapes this method.
	 */
	public CashTrnxModel checkMachineStatus(Map<String, Object> params) {
		// Reads kiosk/newBagRef from params, defaulting to an empty string. An empty value means
		// no caller-chosen reference.
		String newBagRef = NEW_BAG_REF.load(params, "");
		CashTrnxModel machineStatus = new CashTrnxModel();
		HashMap<String, String> hashMapNodeKeyValue = null;
		String xmlMachineMessage = null;
		// Resets the shared flags and the bag reference so values from an earlier check cannot
		// reach moneyStatus or the log rows of this session.
		dispStatusEmpty = false;
		dispStatusLow = false;
		bagRefrence = null;
		try {

			boolean checkConnection = connectWithMachine();
			if (checkConnection) {
				// STATUS_REQUEST builds a fixed message and ignores the other three arguments, so
				// nulls are fine here.
				xmlMachineMessage = getXMLMessage("STATUS_REQUEST", null, null, null);
				boolean xmlWriteXMLStatus = writeRequest(xmlMachineMessage);
				// Parses the outgoing request only to get its ID and Msg header for the log row.
				// As a side effect it clears the shared denomination lists.
				hashMapNodeKeyValue = read101ResponseXmlStringFromKiosk(xmlMachineMessage.trim());
				// Log sequence numbers tell the steps apart. Here 1 is the status request written
				// and 2 the reply read; other flows use 3 to 14.
				saveKioskLogs(hashMapNodeKeyValue, xmlMachineMessage, new BigDecimal(1), "W", params);
				if (xmlWriteXMLStatus) {
					// Waits up to 60 seconds for readable data. readResponse repeats the same wait
					// internally before reading.
					boolean readStatus = readResponseStatus();
					LOG.info("100 W - 101 Response START : " + readStatus);
					if (readStatus) {
						String responseMessage = readResponse();
						LOG.info("101 Response for Feed Cash : " + responseMessage);
						if (responseMessage != null && !responseMessage.equalsIgnoreCase("")) {
							LOG.info(
									"KIOSK MACHINE STATUS CHECK 101  101 RESPONSE FROM KIOSK MACHINE " + responseMessage);
							hashMapNodeKeyValue = read101ResponseXmlStringFromKiosk(responseMessage.trim());

							// A reply without BagNumber leaves an empty reference, which sends the
							// flow into the generate branch further down.
							bagRefrence = hashMapNodeKeyValue.get("BagNumber") == null ? ""
									: hashMapNodeKeyValue.get("BagNumber");
							saveKioskLogs(hashMapNodeKeyValue, responseMessage, new BigDecimal(2), "R", params);

							if (hashMapNodeKeyValue.get("BagStatus").equals("1")) {
								LOG.info("Bag is disabled .Please try after some time : "
										+ hashMapNodeKeyValue.get("BagStatus"));
								machineStatus.setStatus(false);
								machineStatus.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
								return machineStatus;
							}

							else if (hashMapNodeKeyValue.get("BagStatus").equals("2")) {
								LOG.info("Bag is jammed .Please clear and try : "
										+ hashMapNodeKeyValue.get("BagStatus"));
								machineStatus.setStatus(false);
								machineStatus.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
								return machineStatus;
							}

							else if (hashMapNodeKeyValue.get("BagStatus").equals("3")) {
								LOG.info("Bag is Offline .Please try after some time : "
										+ hashMapNodeKeyValue.get("BagStatus"));
								machineStatus.setStatus(false);
								machineStatus.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_OFFLINE.name());
								return machineStatus;
							}

							else if (hashMapNodeKeyValue.get("DispStatus").equals("2")) {
								LOG.info("Dispenser is jammed .Please clear and try : "
										+ hashMapNodeKeyValue.get("DispStatus"));
								machineStatus.setStatus(false);
								machineStatus.setMachineStatus(ResponseCodeESCROW.MCHN_DISPENSER_IS_JAMMED.name());
								return machineStatus;
							}

							else if (hashMapNodeKeyValue.get("DispStatus").equals("3")) {
								LOG.info("Cassette is low .Please fill and try : "
										+ hashMapNodeKeyValue.get("DispStatus"));
								// A low cassette still counts as working. Status stays true and
								// only the flag records it.
								dispStatusLow = true;
								machineStatus.setStatus(true);
								machineStatus.setMachineStatus(ResponseCodeESCROW.ESCROW_WORKING.name());
								return machineStatus;
							}

							else if (hashMapNodeKeyValue.get("DispStatus").equals("4")) {
								LOG.info("Cassette is empty .Please clear and try : "
										+ hashMapNodeKeyValue.get("DispStatus"));
								// An empty cassette returns status true with
								// MCHN_CASSETTE_IS_EMPTY. The flag set here makes moneyStatus hold
								// over-payments instead of dispensing change.
								dispStatusEmpty = true;
								machineStatus.setStatus(true);
								machineStatus.setMachineStatus(ResponseCodeESCROW.MCHN_CASSETTE_IS_EMPTY.name());
								return machineStatus;
							}

							else if (hashMapNodeKeyValue.get("EscrowStatus").equals("0")) {
								LOG.info("Escrow is disabled .Please try after some time : "
										+ hashMapNodeKeyValue.get("EscrowStatus"));
								machineStatus.setStatus(false);
								// Escrow status 0 reuses the bag-disabled code, and escrow status
								// 2 below reuses the bag-jammed code.
								machineStatus.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_DISABLED.name());
								return machineStatus;
							}

							else if (hashMapNodeKeyValue.get("EscrowStatus").equals("2")) {
								LOG.info("Escrow is jammed .Please clear and try : "
										+ hashMapNodeKeyValue.get("EscrowStatus"));
								machineStatus.setStatus(false);
								machineStatus.setMachineStatus(ResponseCodeESCROW.MCHN_BAG_IS_JAMMED.name());
								return machineStatus;
							}

							else if (hashMapNodeKeyValue.get("EscrowStatus").equals("9")) {
								LOG.info("Escrow is offline .Please check and try again : "
										+ hashMapNodeKeyValue.get("EscrowStatus"));
								machineStatus.setStatus(false);
								machineStatus.setMachineStatus(ResponseCodeESCROW.ESCROW_IS_OFFLINE.name());
								return machineStatus;
							} else {
								// Example: machine reports "" and params give "123" registers 123;
								// machine reports "" and params give "" asks the adapter for a new
								// reference. Machine reports "555" and params give "123" registers
								// 123. Machine reports "555" with params "" or "555" keeps 555;
								// the match ignores case.
								LOG.info("newBagRef " + newBagRef + " bagRefrence : " + bagRefrence);
								if (bagRefrence == null || bagRefrence.isEmpty()) {
									boolean generate = Boolean.FALSE;
									if (newBagRef != null && !ArgUtil.isEmpty(newBagRef)) {
										generate = GenerateNewBagRef(params, newBagRef);
									} else {
										generate = GenerateNewBagRef(params);
									}

									LOG.info("generate when bagRefrence is null or zero " + generate);
									if (!generate) {
										machineStatus.setStatus(false);
										machineStatus
												.setMachineStatus(ResponseCodeESCROW.FAIL_GENERATE_BAG_REF.name());
										return machineStatus;
									}
									machineStatus.setStatus(true);
									machineStatus.setMachineStatus(ResponseCodeESCROW.ESCROW_WORKING.name());
									// GenerateNewBagRef has already stored the new reference in
									// bagRefrence, so the returned reference is the one just
									// registered.
									machineStatus.setBagRef(bagRefrence);
									return machineStatus;
								} else if (newBagRef != null && !ArgUtil.isEmpty(newBagRef) && bagRefrence != null
										&& !ArgUtil.isEmpty(bagRefrence) && !newBagRef.equalsIgnoreCase(bagRefrence)) {
									// Reached only when both references are present and differ.
									// The caller's reference replaces the one the machine
									// reported.
									boolean generate = GenerateNewBagRef(params, newBagRef);
									LOG.info("generate when newBagRef is not null or empty " + generate);
									if (!generate) {
										machineStatus.setStatus(false);
										machineStatus
												.setMachineStatus(ResponseCodeESCROW.FAIL_GENERATE_BAG_REF.name());
										return machineStatus;
									}
									machineStatus.setStatus(true);
									machineStatus.setMachineStatus(ResponseCodeESCROW.ESCROW_WORKING.name());
									machineStatus.setBagRef(bagRefrence);
									return machineStatus;
								} else {
									machineStatus.setStatus(true);
									machineStatus.setMachineStatus(ResponseCodeESCROW.ESCROW_WORKING.name());
									machineStatus.setBagRef(bagRefrence);
									return machineStatus;
								}
							}

						} else {
							LOG.info("Connection 101 Waiting Response from KIOSK MACHINE FAIL");
							machineStatus.setStatus(false);
							machineStatus.setMachineStatus(ResponseCodeESCROW.ESCROW_TIMEOUT.name());
							return machineStatus;
						}

					} else {
						LOG.info("Connection 101 Waiting Response from KIOSK MACHINE FAIL");
						machineStatus.setStatus(false);
						machineStatus.setMachineStatus(ResponseCodeESCROW.ESCROW_TIMEOUT.name());
						return machineStatus;
					}
				} else {
					LOG.info("Request send to machine but socket xml write having issues");
					machineStatus.setStatus(false);
					machineStatus.setMachineStatus(ResponseCodeESCROW.ESCROW_TIMEOUT.name());
					return machineStatus;
				}

			} else {
				LOG.info("Initiation of socket connection failed with machine");
				machineStatus.setStatus(false);
				machineStatus.setMachineStatus(ResponseCodeESCROW.ESCROW_TIMEOUT.name());
				return machineStatus;

			}
		} catch (Exception e) {
			// Any exception in the sequence is reported the same way as a timeout, including a
			// failed connect or a missing status field.
			LOG.info("Catch block : - Connection not established from machine");
			machineStatus.setStatus(false);
			machineStatus.setMachineStatus(ResponseCodeESCROW.ESCROW_TIMEOUT.name());
			return machineStatus;
		}

	}

	/**
	 * Sends the feed-cash request for netAmount on the connection opened by checkMachineStatus; it
	 * does not connect on its own. moneyStatus then interprets the reply. A null or zero amount
	 * returns at once with NET_AMOUNT_NOT_AVAILABLE in the money status, not the machine status.
	 * documentNo goes through ArgUtil.parseAsBigDecimal into the Reference element.
	 */
	public CashTrnxModel collectCash(BigDecimal netAmount, String documentNo, String customerId, String newBagRef,
			BigDecimal refundLimit, Map<String, Object> params) {

		HashMap<String, String> hashMapNodeKeyValue = null;

		CashTrnxModel cashEntity = new CashTrnxModel();
		if (netAmount != null && netAmount.compareTo(BigDecimal.ZERO) != 0) {
			// toPlainString keeps the amount free of exponent notation. For example, a value with
			// unscaled 1 and scale -1 is sent as "10", not "1E+1".
			String feedCashMsg = getXMLMessage("FEED_CASH", netAmount.toPlainString(), ArgUtil.parseAsBigDecimal(documentNo),
					config.getCurrencyQuote().toString());

			hashMapNodeKeyValue = read101ResponseXmlStringFromKiosk(feedCashMsg.trim());
			// Unlike the status check, the request is logged (sequence 3) before it is written.
			saveKioskLogs(hashMapNodeKeyValue, feedCashMsg, new BigDecimal(3), "W", params);

			boolean xmlWriteFeedCashStatus = writeRequest(feedCashMsg);
			if (xmlWriteFeedCashStatus) {
				boolean readStatus = readResponseStatus();
				if (readStatus) {
					// One read may return the acknowledgement alone or the acknowledgement
					// followed by the note report. moneyStatus handles both shapes.
					String responseFeedCashMessage = readResponse();

					cashEntity = moneyStatus(responseFeedCashMessage, customerId, netAmount, documentNo, refundLimit,
							feedCashMsg, params);

					return cashEntity;

				} else {
					cashEntity.setStatus(false);
					cashEntity.setMachineStatus(ResponseCodeESCROW.ESCROW_TIMEOUT.name());
					LOG.info("Connection 101 Waiting Response from KIOSK MACHINE FAIL");
				}
			} else {
				// A failed write returns status false with neither status code set.
				cashEntity.setStatus(false);
			}
		} else {
			cashEntity.setStatus(false);
			LOG.info("Net Amount Not Available");
			cashEntity.setMoneyStatus(ResponseCodeESCROW.NET_AMOUNT_NOT_AVAILABLE.name());
			return cashEntity;
		}
		return cashEntity;
	}

	/**
	 * Fills a CashTrnxModel with what the machine counted and how it compares with netAmount. If
	 * the note report arrived in the same read as the acknowledgement, it is judged at once.
	 * Otherwise the method keeps reading for about 30 seconds until the total reaches netAmount.
	 * Outcomes are LESSER, EQUAL or GREATER amount, or a hang stage when the change exceeds
	 * refundLimit or the cassette is empty. A non-numeric NoteJam or a null refundLimit throws out
	 * of this method, since it has no catch.
	 */
	public CashTrnxModel moneyStatus(String xmlResponse, String customerId, BigDecimal netAmount, String documentNo,
			BigDecimal refundLimit, String feedCashMsg, Map<String, Object> params) {
		CashTrnxModel cash = new CashTrnxModel();
		cash.setPayid(documentNo);
		cash.setCustomerid(customerId);
		cash.setDocNo(documentNo);
		cash.setAmount(netAmount.toPlainString());

		HashMap<String, String> hashMapNodeKeyValue = null;
		List<KIOSKDenomination> lstKIOSKDenomination = new ArrayList<KIOSKDenomination>();
		// Example: "<?xml version="1.0" encoding="UTF-8"?><RPC>A</RPC><?xml version="1.0"
		// encoding="UTF-8"?><RPC>B</RPC>" loses its "<?" and "?>" marks. Splitting on the
		// declaration text then gives ["", "<RPC>A</RPC>", "<RPC>B</RPC>"]. Index 1 is the
		// acknowledgement and index 2 the note report, and any further document is ignored.
		String xml1 = xmlResponse.replace("<?", "");
		String xml2 = xml1.replace("?>", "");
		String[] str_array = xml2.split("xml version=\"1.0\" encoding=\"UTF-8\"");
		String string101Msg = null;
		String string301Msg = null;
		for (int i = 0; i < str_array.length; i++) {
			LOG.info(str_array[i]);
			if (i == 0) {
				continue;
			} else {
				if (i == 1) {
					string101Msg = str_array[1];
				} else {
					if (i == 2) {
						string301Msg = str_array[2];
					}
				}

			} // end of If(I==0) condition else part

		} // end of for loop of string array

		// The note report came in the same read, so the totals can be judged without waiting.
		if (string301Msg != null && !string301Msg.equalsIgnoreCase("")) {
			BigDecimal denominationAmt = BigDecimal.ZERO;
			LOG.info("Connection 204 W 101 R Response from KIOSK MACHINE  :" + xmlResponse);
			LOG.info("Connection 204 W 101 R string101Msg :" + string101Msg);
			LOG.info("Connection 204 W 301 R string301Msg :" + string301Msg);

			if (xmlResponse != null && !xmlResponse.equalsIgnoreCase("")) {
				// Both parts are logged with sequence 4. Parsing the second part last leaves its
				// NoteCount rows in lstTotalKIOSKDenomination for the sum below.
				hashMapNodeKeyValue = read101ResponseXmlStringFromKiosk(string101Msg.trim());

				saveKioskLogs(hashMapNodeKeyValue, string101Msg, new BigDecimal(4), "R", params);

				LOG.info("Connection 202 W 101 R Response from KIOSK MACHINE Success");
				LOG.info("Connection 202 W 101 R 302 R Response from KIOSK MACHINE Start");

				hashMapNodeKeyValue = read101ResponseXmlStringFromKiosk(string301Msg.trim());
				saveKioskLogs(hashMapNodeKeyValue, string301Msg, new BigDecimal(4), "R", params);

				LOG.info("\n ++++++++++++++++++\n Sending Requ" + hashMapNodeKeyValue.toString());
				// NoteJam "0" means no jam. Any other number pauses the bag and returns NOTE_JAM
				// as the machine status before anything is summed.
				if (hashMapNodeKeyValue != null && hashMapNodeKeyValue.get("NoteJam") != null) {
					String noteJam = hashMapNodeKeyValue.get("NoteJam");
					LOG.info("noteJam value : " + noteJam);
					if (noteJam != null && new BigDecimal(noteJam).compareTo(BigDecimal.ZERO) == 0) {
						LOG.info("No Notes Jam" + customerId);
					} else {
						LOG.info("Note Jam in machine, Please collect your money and try again for Customer : "
								+ customerId);
						pauseBage(documentNo, customerId, params);
						cash.setStatus(false);
						cash.setMachineStatus(ResponseCodeESCROW.NOTE_JAM.name());
						return cash;
					}
				}
				if (lstKIOSKDenomination != null && lstKIOSKDenomination.size() != 0) {
					lstKIOSKDenomination.clear();
				}

				denominationAmt = BigDecimal.ZERO;

				// Copies the row references into the local list because pauseBage parses again and
				// clears the shared list. Example: rows 5 × 2 and 10 × 1 give amounts 10 and 10,
				// so denominationAmt is 20.
				for (KIOSKDenomination kIOSKDenomination : lstTotalKIOSKDenomination) {
					BigDecimal noOfNotes = kIOSKDenomination.getNumberOfNotes();
					BigDecimal denominatioAmount = kIOSKDenomination.getDenomination();
					BigDecimal amount = denominatioAmount.multiply(noOfNotes);

					kIOSKDenomination.setTotalAmount(amount);
					cash.setCurrencyCode(kIOSKDenomination.getCurrencyCode());
					denominationAmt = denominationAmt.add(amount);
					lstKIOSKDenomination.add(kIOSKDenomination);
				}

				if (denominationAmt != null) {
					cash.setDeposited(denominationAmt.toPlainString());
				}

				if (lstKIOSKDenomination != null && lstKIOSKDenomination.size() != 0) {
					cash.setLstTotalKIOSKDenomination(lstKIOSKDenomination);
				}

				// CHECK AMOUNT PASS STATUS WITH DENOMINATION PAID AMOUNT OR NOT ??
				if (denominationAmt != null && denominationAmt.compareTo(BigDecimal.ZERO) != 0
						&& denominationAmt.compareTo(netAmount) >= 0) {

					LOG.info(" Feed Cash 100 W 101 R 204 W 101 R 301 R completed ");
					LOG.info(" Amount Pass : denominationAmt :" + denominationAmt + " getNetAmountPayWithLoyality() "
							+ netAmount);
					boolean pauseBagStatus = pauseBage(documentNo, customerId, params);
					if (pauseBagStatus) {
						LOG.info(" Pause Bag Pass ");
						// Example: net 15, counted 20, refundLimit 3 gives change 5, which is
						// above the limit. The result is the hang stage with refunded "5" and no
						// collect list. With refundLimit 10 and a working cassette, refunded is
						// "5" and the money status stays GREATER_AMOUNT.
						if (denominationAmt.compareTo(netAmount) > 0) {
							cash.setMoneyStatus(ResponseCodeESCROW.GREATER_AMOUNT.name());
							if (denominationAmt.subtract(netAmount).compareTo(refundLimit) > 0) {
								cash.setMoneyStatus(ResponseCodeESCROW.GREATER_AMOUNT_MONEY_IN_HANG_STAGE.name());
								cash.setStatus(true);
								cash.setDeposited(denominationAmt.toPlainString());
								BigDecimal refundAmt = denominationAmt.subtract(netAmount);
								cash.setRefunded(refundAmt.toPlainString());
								return cash;
							} else {
								// An empty cassette cannot pay change, so an over-payment within
								// the limit also goes to the hang stage.
								if (dispStatusEmpty) {
									cash.setMoneyStatus(ResponseCodeESCROW.GREATER_AMOUNT_MONEY_IN_HANG_STAGE.name());
									cash.setStatus(true);
									cash.setDeposited(denominationAmt.toPlainString());
									BigDecimal refundAmt = denominationAmt.subtract(netAmount);
									cash.setRefunded(refundAmt.toPlainString());
									return cash;
								} else {
									BigDecimal refundAmt = denominationAmt.subtract(netAmount);
									cash.setRefunded(refundAmt.toPlainString());
									LOG.info("Refund Amount : " + refundAmt + " : Customer :" + customerId);
								}
							}

						} else {
							cash.setMoneyStatus(CashFlowConstant.EQUAL_AMOUNT);
						}
						// Rebuilds the collect list from the non-zero rows. The description puts
						// each new row in front, so rows 5 × 2 then 10 × 1 read "10 * 1 And 5 *
						// 2".
						if (lstKIOSKCollectFinalDenomination != null && lstKIOSKCollectFinalDenomination.size() != 0) {
							lstKIOSKCollectFinalDenomination.clear();
						}
						BigDecimal paidAmount = BigDecimal.ZERO;
						LOG.info("lstKIOSKDenomination size :" + lstKIOSKDenomination);
						for (KIOSKDenomination kiosk : lstKIOSKDenomination) {
							LOG.info("amountPass Details :" + String.valueOf(kiosk.getDenomination()) + "\t No of Notes :"
									+ String.valueOf(kiosk.getNumberOfNotes()));
							if (kiosk.getNumberOfNotes() != null
									&& kiosk.getNumberOfNotes().compareTo(BigDecimal.ZERO) != 0) {
								KIOSKDenomination kioskfinal = new KIOSKDenomination();
								LOG.info("Test  :" + String.valueOf(kiosk.getNumberOfNotes()) + "\t *** :"
										+ String.valueOf(kiosk.getDenomination()));
								kioskfinal.setCurrencyCode(kiosk.getCurrencyCode());
								cash.setCurrencyCode(kiosk.getCurrencyCode());
								kioskfinal.setDenomination(kiosk.getDenomination());
								kioskfinal.setNumberOfNotes(kiosk.getNumberOfNotes());
								BigDecimal totalAmount = kioskfinal.getDenomination()
										.multiply(kioskfinal.getNumberOfNotes());
								paidAmount = paidAmount.add(totalAmount);

								kioskfinal.setTotalNumberOfNotes(kiosk.getNumberOfNotes());
								kioskfinal.setTotalAmount(totalAmount);
								String desc = null;
								if (cash.getMoneyDesc() != null) {
									desc = String.valueOf(kiosk.getDenomination()) + " * "
											+ String.valueOf(kiosk.getNumberOfNotes());
									desc = desc + " And " + cash.getMoneyDesc();
									cash.setMoneyDesc(desc);
								} else {
									desc = String.valueOf(kiosk.getDenomination()) + " * "
											+ String.valueOf(kiosk.getNumberOfNotes());
									cash.setMoneyDesc(desc);
								}
								lstKIOSKCollectFinalDenomination.add(kioskfinal);

							}
						}

						BigDecimal totalPaidAmount = paidAmount;
						// Zero-count rows add nothing, so this sum equals denominationAmt computed
						// earlier.
						cash.setDeposited(totalPaidAmount.toPlainString());
						LOG.info("Paid Amount : " + netAmount + " : Customer :" + customerId);
						LOG.info("Net Pay Amount : " + netAmount + " : Customer :" + customerId);
						cash.setStatus(true);
					} else {
						LOG.info("Pause Bag is not open");
						cash.setStatus(false);
						cash.setMachineStatus(ResponseCodeESCROW.PAUSE_BAG_NOT_WORKING.name());
					}
					return cash;
				} else {
					// Under-payment path. The pause result is not checked here.
					pauseBage(documentNo, customerId, params);
					// CREATE LIST FOR FINAL DENOMINATION
					if (lstKIOSKCollectFinalDenomination != null && lstKIOSKCollectFinalDenomination.size() != 0) {
						lstKIOSKCollectFinalDenomination.clear();
					}
					BigDecimal paidAmount = BigDecimal.ZERO;
					LOG.info("lstKIOSKDenomination size :" + lstKIOSKDenomination);
					for (KIOSKDenomination kiosk : lstKIOSKDenomination) {
						LOG.info("amountPass Details :" + String.valueOf(kiosk.getDenomination()) + "\t No of Notes :"
								+ String.valueOf(kiosk.getNumberOfNotes()));
						if (kiosk.getNumberOfNotes() != null
								&& kiosk.getNumberOfNotes().compareTo(BigDecimal.ZERO) != 0) {
							KIOSKDenomination kioskfinal = new KIOSKDenomination();
							LOG.info("Test  :" + String.valueOf(kiosk.getNumberOfNotes()) + "\t *** :"
									+ String.valueOf(kiosk.getDenomination()));
							kioskfinal.setCurrencyCode(kiosk.getCurrencyCode());
							cash.setCurrencyCode(kiosk.getCurrencyCode());
							kioskfinal.setDenomination(kiosk.getDenomination());
							kioskfinal.setNumberOfNotes(kiosk.getNumberOfNotes());
							BigDecimal totalAmount = kioskfinal.getDenomination()
									.multiply(kioskfinal.getNumberOfNotes());
							paidAmount = paidAmount.add(totalAmount);
							kioskfinal.setTotalNumberOfNotes(kiosk.getNumberOfNotes());
							kioskfinal.setTotalAmount(totalAmount);
							String desc = null;
							if (cash.getMoneyDesc() != null) {
								desc = String.valueOf(kiosk.getDenomination()) + " * "
										+ String.valueOf(kiosk.getNumberOfNotes());
								desc = desc + " And " + cash.getMoneyDesc();
								cash.setMoneyDesc(desc);
							} else {
								desc = String.valueOf(kiosk.getDenomination()) + " * "
										+ String.valueOf(kiosk.getNumberOfNotes());
								cash.setMoneyDesc(desc);
							}
							lstKIOSKCollectFinalDenomination.add(kioskfinal);

						}
					}

					// paidAmount stays the BigDecimal.ZERO instance when no row was added. The
					// scale-sensitive equals therefore matches exactly the no-notes case.
					if (paidAmount.equals(new BigDecimal(0))) {
						cash.setStatus(false);
						cash.setMoneyStatus(ResponseCodeESCROW.NO_CASH_ENTERED.name());
					} else {
						cash.setStatus(true);
						cash.setMoneyStatus(ResponseCodeESCROW.LESSER_AMOUNT.name());
					}
					cash.setDeposited(denominationAmt.toPlainString());
					LOG.info(" Amount Pass : denominationAmt :" + denominationAmt + " getNetAmountPayWithLoyality() "
							+ netAmount);
					LOG.info("Amount mismatch while reading drop update");

				}
			}
		} else {
			// Only the acknowledgement arrived, so the note report must be waited for.
			if (xmlResponse != null && !xmlResponse.equalsIgnoreCase("")) {

				LOG.info("KISOK FEED CASH REQUEST TO KIOSK MACHINE " + xmlResponse);
				hashMapNodeKeyValue = read101ResponseXmlStringFromKiosk(xmlResponse.trim());
				saveKioskLogs(hashMapNodeKeyValue, xmlResponse, new BigDecimal(4), "R", params);
				BigDecimal denominationAmt = BigDecimal.ZERO;
				// ID 101 in the header means the machine accepted the feed request. Any other
				// value or a failed parse gives FEED_CASH_FAIL.
				if (hashMapNodeKeyValue != null
						&& "101".equalsIgnoreCase(hashMapNodeKeyValue.get("ID"))) {

					LOG.info(" Feed Cash 100 W 101 R 204 W 101 R start");
					boolean readStatus = readResponseStatus();
					LOG.info("204 W - 101 Response START : " + readStatus);
					if (readStatus) {
						long startTime = System.currentTimeMillis();
						boolean amountPass = false;
						boolean maxRefund = false;
						boolean equalAmount = false;
						// The loop ends at the 30-second mark or when the amount is met. Each pass
						// calls readResponse, which itself may wait up to 60 seconds, so a pass
						// can end well past the mark.
						long end = startTime + new Long("30000");
						while (System.currentTimeMillis() < end) {

							// Each non-empty message replaces the shared rows, so every pass
							// judges the totals of the latest report only; they are not added
							// across messages. An empty read leaves the rows from the last parse.
							String response301Message = readResponse();
							if (response301Message != null && !response301Message.equalsIgnoreCase("")) {
								LOG.info(" Feed Cash 100 W 101 R 204 W 101 R 301 R start");
								hashMapNodeKeyValue = read101ResponseXmlStringFromKiosk(response301Message.trim());
								LOG.info("\n ++++++++++++++++++\n Sending Request " + hashMapNodeKeyValue.toString());
								saveKioskLogs(hashMapNodeKeyValue, response301Message, new BigDecimal(5), "R", params);

								if (hashMapNodeKeyValue != null
										&& hashMapNodeKeyValue.get("NoteJam") != null) {
									String noteJam = hashMapNodeKeyValue.get("NoteJam");
									LOG.info("noteJam value : " + noteJam);
									if (noteJam != null && new BigDecimal(noteJam).compareTo(BigDecimal.ZERO) == 0) {
										LOG.info("No Notes Jam" + customerId);
									} else {
										LOG.info(
												"Note Jam in machine, Please collect your money and try again for Customer : "
														+ customerId);
										pauseBage(documentNo, customerId, params);
										cash.setStatus(false);
										cash.setMoneyStatus(ResponseCodeESCROW.NOTE_JAM.name());
										return cash;
									}
								}
							}
							// CHECK Entire Feed Cash Response

							if (lstKIOSKDenomination != null && lstKIOSKDenomination.size() != 0) {
								lstKIOSKDenomination.clear();
							}
							denominationAmt = BigDecimal.ZERO;
							BigDecimal amount = BigDecimal.ZERO;
							for (KIOSKDenomination kIOSKDenomination : lstTotalKIOSKDenomination) {
								BigDecimal noOfNotes = kIOSKDenomination.getNumberOfNotes();
								BigDecimal denominatioAmount = kIOSKDenomination.getDenomination();
								amount = denominatioAmount.multiply(noOfNotes);

								kIOSKDenomination.setTotalAmount(amount);
								cash.setCurrencyCode(kIOSKDenomination.getCurrencyCode());
								denominationAmt = denominationAmt.add(amount);
								lstKIOSKDenomination.add(kIOSKDenomination);
							}

							if (denominationAmt != null) {
								cash.setDeposited(denominationAmt.toPlainString());
							}

							if (lstKIOSKDenomination != null && lstKIOSKDenomination.size() != 0) {
								cash.setLstTotalKIOSKDenomination(lstKIOSKDenomination);
							}

							// CHECK AMOUNT PASS STATUS WITH DENOMINATION PAID AMOUNT OR NOT ??
							if (denominationAmt != null && denominationAmt.compareTo(BigDecimal.ZERO) != 0
									&& denominationAmt.compareTo(netAmount) > 0) {
								if (denominationAmt.subtract(netAmount).compareTo(refundLimit) > 0) {
									maxRefund = true;
									LOG.info(" Greater : DenominationAmt : " + denominationAmt + " Net Pay Amount : "
											+ netAmount + " Greater Than Max Refund Amount :" + refundLimit);
									LOG.info(" Feed Cash 100 W 101 R 204 W 101 R 301 R completed ");
									amountPass = true;
									break;
								} else {
									LOG.info(" Greater : DenominationAmt : " + denominationAmt + " Net Pay Amount : "
											+ netAmount);
									LOG.info(" Feed Cash 100 W 101 R 204 W 101 R 301 R completed ");
									amountPass = true;
									break;
								}
							} else {
								// An exact match also ends the wait. A lower total keeps polling,
								// and at timeout the last total read decides the result.
								if (denominationAmt != null && denominationAmt.compareTo(BigDecimal.ZERO) != 0
										&& denominationAmt.compareTo(netAmount) == 0) {
									LOG.info(" Equal : DenominationAmt : " + denominationAmt + " Net Pay Amount : "
											+ netAmount);
									LOG.info(" Feed Cash 100 W 101 R 204 W 101 R 301 R completed ");
									amountPass = true;
									equalAmount = true;
									break;
								} else {
									amountPass = false;
								}
							}

						} // end of while loop
						LOG.info(" denominationAmt " + denominationAmt);

						long endTime = System.currentTimeMillis();
						LOG.info("Feed Cash End Time " + endTime);

						/*
						 * RESPONSE HANDLING 1. AMOUNT MATCH WITH RESPONSE 2. AMOUNT NOT MATCH WITH
						 * REQUEST
						 */

						if (amountPass) {
							LOG.info("Amount Pass");
							boolean pauseBagStatus = false;

							// An over-payment beyond the limit returns without pausing the bag.
							// Status is true and refunded holds counted minus net.
							if (maxRefund) {
								LOG.info("Greater Than Max Refund Amount : maxRefund");
								cash.setStatus(true);
								cash.setMoneyStatus(ResponseCodeESCROW.GREATER_AMOUNT_MONEY_IN_HANG_STAGE.name());
								cash.setRefunded(denominationAmt.subtract(netAmount).toPlainString());
								return cash;
							} else {
								// With an empty cassette, an over-payment returns status false in
								// the hang stage. An exact payment carries on, since no change is
								// needed.
								if (dispStatusEmpty) {
									if (!equalAmount) {
										LOG.info("Greater Than Max Refund Amount : equalAmount");
										cash.setStatus(false);
										cash.setMoneyStatus(
												ResponseCodeESCROW.GREATER_AMOUNT_MONEY_IN_HANG_STAGE.name());
										cash.setRefunded(denominationAmt.subtract(netAmount).toPlainString());
										return cash;
									}
								} else {
									if (dispStatusLow) {
										LOG.info("Greater Than Max Refund Amount : dispStatusLow");
									}
								}
							}

							// Change is paid minus net. Example: paid 20 and net 15 gives refunded
							// "5", and an exact payment gives "0".
							pauseBagStatus = pauseBage(documentNo, customerId, params);
							if (pauseBagStatus) {
								LOG.info(" Pause Bag Pass : Customer :");
								// amountPass andpause bag sucess
								if (lstKIOSKCollectFinalDenomination != null
										&& lstKIOSKCollectFinalDenomination.size() != 0) {
									lstKIOSKCollectFinalDenomination.clear();
								}
								BigDecimal paidAmount = BigDecimal.ZERO;
								LOG.info("lstKIOSKDenomination size :" + lstKIOSKDenomination);
								for (KIOSKDenomination kiosk : lstKIOSKDenomination) {
									LOG.info("amountPass Details :" + String.valueOf(kiosk.getDenomination())
											+ "\t No of Notes :" + String.valueOf(kiosk.getNumberOfNotes()));
									if (kiosk.getNumberOfNotes() != null
											&& kiosk.getNumberOfNotes().compareTo(BigDecimal.ZERO) != 0) {
										KIOSKDenomination kioskfinal = new KIOSKDenomination();
										kioskfinal.setCurrencyCode(kiosk.getCurrencyCode());
										cash.setCurrencyCode(kiosk.getCurrencyCode());
										kioskfinal.setDenomination(kiosk.getDenomination());
										kioskfinal.setNumberOfNotes(kiosk.getNumberOfNotes());
										BigDecimal totalAmount = kioskfinal.getDenomination()
												.multiply(kioskfinal.getNumberOfNotes());
										paidAmount = paidAmount.add(totalAmount);
										kioskfinal.setTotalNumberOfNotes(kiosk.getNumberOfNotes());
										kioskfinal.setTotalAmount(totalAmount);
										String desc = null;
										if (cash.getMoneyDesc() != null) {
											desc = String.valueOf(kiosk.getDenomination()) + " * "
													+ String.valueOf(kiosk.getNumberOfNotes());
											desc = desc + " And " + cash.getMoneyDesc();
											cash.setMoneyDesc(desc);
										} else {
											desc = String.valueOf(kiosk.getDenomination()) + " * "
													+ String.valueOf(kiosk.getNumberOfNotes());
											cash.setMoneyDesc(desc);
										}
										lstKIOSKCollectFinalDenomination.add(kioskfinal);
									}
								}

								cash.setDeposited(paidAmount.toPlainString());

								cash.setStatus(true);
								if (equalAmount) {
									cash.setMoneyStatus(ResponseCodeESCROW.EQUAL_AMOUNT.name());
								} else {
									cash.setMoneyStatus(ResponseCodeESCROW.GREATER_AMOUNT.name());
								}

								BigDecimal totalPaidAmount = paidAmount;
								BigDecimal refundAmt = totalPaidAmount.subtract(netAmount);
								cash.setRefunded(refundAmt.toPlainString());
								LOG.info("Paid Amount : " + netAmount + " : Customer :" + customerId);
								LOG.info("Net Pay Amount : " + netAmount + " : Customer :" + customerId);
								LOG.info("Refund Amount : " + refundAmt + " : Customer :" + customerId);

								return cash;
							} else {
								LOG.info("Pause Bag is not open");
								cash.setStatus(false);
								cash.setMachineStatus(ResponseCodeESCROW.PAUSE_BAG_NOT_WORKING.name());
								cash.setMoneyStatus(ResponseCodeESCROW.MONEY_REJECTED.name());
								// A failed pause after a passing amount reports MONEY_REJECTED
								// together with GREATER_THAN_MAX_REFUND as the refund status.
								cash.setRefundStatus(ResponseCodeESCROW.GREATER_THAN_MAX_REFUND.name());
								return cash;
							}
						} else { // end of amountpass

							// Timeout without reaching netAmount. Unlike the single-read branch,
							// this path reports LESSER_AMOUNT with status true even when the paid
							// sum is zero.
							Boolean pauseBagStatus = pauseBage(documentNo, customerId, params);
							if (pauseBagStatus) {
								if (lstKIOSKCollectFinalDenomination != null
										&& lstKIOSKCollectFinalDenomination.size() != 0) {
									lstKIOSKCollectFinalDenomination.clear();
								}
								BigDecimal paidAmount = BigDecimal.ZERO;
								LOG.info("lstKIOSKDenomination size :" + lstKIOSKDenomination);
								for (KIOSKDenomination kiosk : lstKIOSKDenomination) {
									LOG.info("amountPass Details :" + String.valueOf(kiosk.getDenomination())
											+ "\t No of Notes :" + String.valueOf(kiosk.getNumberOfNotes()));
									if (kiosk.getNumberOfNotes() != null
											&& kiosk.getNumberOfNotes().compareTo(BigDecimal.ZERO) != 0) {
										KIOSKDenomination kioskfinal = new KIOSKDenomination();
										LOG.info("Test  :" + String.valueOf(kiosk.getNumberOfNotes()) + "\t *** :"
												+ String.valueOf(kiosk.getDenomination()));
										kioskfinal.setCurrencyCode(kiosk.getCurrencyCode());
										cash.setCurrencyCode(kiosk.getCurrencyCode());
										kioskfinal.setDenomination(kiosk.getDenomination());
										kioskfinal.setNumberOfNotes(kiosk.getNumberOfNotes());
										BigDecimal totalAmount = kioskfinal.getDenomination()
												.multiply(kioskfinal.getNumberOfNotes());
										paidAmount = paidAmount.add(totalAmount);
										kioskfinal.setTotalNumberOfNotes(kiosk.getNumberOfNotes());
										kioskfinal.setTotalAmount(totalAmount);
										String desc = null;
										if (cash.getMoneyDesc() != null) {
											desc = String.valueOf(kiosk.getDenomination()) + " * "
													+ String.valueOf(kiosk.getNumberOfNotes());
											desc = desc + " And " + cash.getMoneyDesc();
											cash.setMoneyDesc(desc);
										} else {
											desc = String.valueOf(kiosk.getDenomination()) + " * "
													+ String.valueOf(kiosk.getNumberOfNotes());
											cash.setMoneyDesc(desc);
										}
										lstKIOSKCollectFinalDenomination.add(kioskfinal);

									}
								}

								cash.setDeposited(paidAmount.toPlainString());
								cash.setMoneyStatus(ResponseCodeESCROW.LESSER_AMOUNT.name());
								cash.setStatus(true);

								LOG.info(" Amount Pass : denominationAmt :" + denominationAmt
										+ " getNetAmountPayWithLoyality() " + netAmount);
								LOG.info("Amount mismatch while reading drop update");
								return cash;

							} else {
								cash.setMoneyStatus(ResponseCodeESCROW.MONEY_REJECTED.name());
								cash.setMachineStatus(ResponseCodeESCROW.PAUSE_BAG_NOT_WORKING.name());
								cash.setStatus(false);
								LOG.info("Connection 101 Waiting Response from KIOSK MACHINE FAIL");
								return cash;
							}
						} // end of amountpass else part 
					} else {
						// No data followed the acknowledgement within the 60-second wait.
						cash.setMoneyStatus(ResponseCodeESCROW.NO_CASH_ENTERED.name());
						cash.setMachineStatus(ResponseCodeESCROW.ESCROW_TIMEOUT.name());
						cash.setStatus(false);
						LOG.info("Connection 101 Waiting Response from KIOSK MACHINE FAIL");
					}
				} else {
					cash.setMachineStatus(ResponseCodeESCROW.FEED_CASH_FAIL.name());
					cash.setStatus(false);
					LOG.info("Feed Cash to KIOSK MACHINE FAIL");
				}
			} else {
				// An empty reply means nothing was read after the feed request.
				cash.setMachineStatus(ResponseCodeESCROW.CONNECTION_FAIL_MACHINE.name());
				cash.setStatus(false);
				LOG.info("Connection 204 W 101 R Response from KIOSK MACHINE FAIL");

			}// end of feedcash 204 W 1010 R response.
		} // 204 W 101 R 301 R response in one message or not
		return cash;
	}

	/**
	 * Sends the pause request (header ID 106), logged as sequence 6 W, and returns true when any
	 * non-empty reply arrives; the reply is logged as 7 R. The reply's content is not inspected,
	 * and every exception gives false.
	 */
	public boolean pauseBage(String documentNo, String customerId, Map<String, Object> params) {
		LOG.info("Enter into pauseBag method");
		boolean pauseBagStatus = false;

		HashMap<String, String> hashMapNodeKeyValue = null;
		try {
			// PAUSE_BAG ignores the currency quote passed here.
			String pauseBagMsg = getXMLMessage("PAUSE_BAG", null, null, config.getCurrencyQuote().toString());

			// pause bage
			LOG.info("KIOSK Pause Bag REQUEST TO KIOSK MACHINE");
			// Parsing the request for logging clears the shared denomination lists, which is why
			// moneyStatus copies its rows first.
			hashMapNodeKeyValue = read101ResponseXmlStringFromKiosk(pauseBagMsg.trim());
			saveKioskLogs(hashMapNodeKeyValue, pauseBagMsg, new BigDecimal(6), "W", params);

			boolean pauseBagMsgCheck = writeRequest(pauseBagMsg);
			LOG.info("KIOSK Pause Bag 106 W " + pauseBagMsgCheck);
			if (pauseBagMsgCheck) {
				LOG.info("Pause Bag 106 W Success");
				boolean readStatus = readResponseStatus();
				LOG.info("106 W - 101 Response START : " + readStatus);
				if (readStatus) {
					String responsePauseBagMsg = readResponse();

					LOG.info("KIOSK Pause Bag Response " + responsePauseBagMsg);

					if (responsePauseBagMsg != null && !responsePauseBagMsg.equalsIgnoreCase("")) {
						hashMapNodeKeyValue = read101ResponseXmlStringFromKiosk(responsePauseBagMsg.trim());
						saveKioskLogs(hashMapNodeKeyValue, responsePauseBagMsg, new BigDecimal(7), "R", params);

						LOG.info("Connection 106 W 101 R Response from KIOSK MACHINE Success");
						pauseBagStatus = true;

					} else {
						pauseBagStatus = false;
						LOG.info("Connection 106 W 101 R Response from KIOSK MACHINE FAIL");

					}
				} else {
					pauseBagStatus = false;

					LOG.info("Connection 101 Waiting Write Request to KIOSK MACHINE FAIL");
				}
			} else {
				pauseBagStatus = false;
				LOG.info("Connection 106 Write Request to KIOSK MACHINE FAIL");

			}
		} catch (Exception e) {
			pauseBagStatus = false;
			LOG.info("Pause Bag Try Catch : " + e.getMessage());
		}

		LOG.info("Enter into pauseBag method" + pauseBagStatus);
		return pauseBagStatus;
	}

	/**
	 * Returns exactly what dropMoneyEnd returns.
	 */
	public boolean acceptMoney(String customerId, String documentNo, Map<String, Object> params) {
		LOG.info("Enter into acceptMoney method customerId:" + customerId + ", documentNo:" + documentNo);
		boolean moneystatus = false;
		boolean dropMoney = dropMoneyEnd(customerId, documentNo, params);
		if (dropMoney) {
			moneystatus = true;
		} else {
			moneystatus = false;
		}
		LOG.info("out into acceptMoney method customerId:" + customerId + ", documentNo:" + documentNo);
		return moneystatus;
	}

	/**
	 * Ends the drop with Escrow 1 (header ID 400), logged as 8 W and 9 R. True requires a
	 * successful write, data within 60 seconds and a non-empty reply, whose content is not
	 * checked. A null or non-numeric documentNo throws while the message is built, and the catch
	 * returns false.
	 */
	public boolean dropMoneyEnd(String customerId, String documentNo, Map<String, Object> params) {
		LOG.info("KIOSK Drop End REQUEST TO KIOSK MACHINE : Enter dropEnd Method");
		boolean dropEndStatus = false;
		HashMap<String, String> hashMapNodeKeyValue = null;
		try {
			String dropEndMsg = getXMLMessage("DROP_END", null, new BigDecimal(documentNo),
					config.getCurrencyQuote().toString());
			LOG.info("KIOSK DROP END : getXMLMessage Method " + dropEndMsg);
			hashMapNodeKeyValue = read101ResponseXmlStringFromKiosk(dropEndMsg.trim());
			saveKioskLogs(hashMapNodeKeyValue, dropEndMsg, new BigDecimal(8), "W", params);

			boolean xmlWriteDropEndStatus = writeRequest(dropEndMsg);
			LOG.info("Connection 400 Write Request to KIOSK MACHINE");
			if (xmlWriteDropEndStatus) {
				boolean readStatus = readResponseStatus();
				LOG.info("400 W - 300 Response START : " + readStatus);
				if (readStatus) {
					String responseDropEndMessage = readResponse();
					LOG.info("Connection 400 W 300 R Response from KIOSK MACHINE");

					if (responseDropEndMessage != null && !responseDropEndMessage.equalsIgnoreCase("")) {
						LOG.info("Connection 400 W 300 R Response from KIOSK MACHINE Success");
						hashMapNodeKeyValue = read101ResponseXmlStringFromKiosk(responseDropEndMessage.trim());
						saveKioskLogs(hashMapNodeKeyValue, responseDropEndMessage, new BigDecimal(9), "R", params);

						dropEndStatus = true;

						LOG.info("Connection 400 W 300 R Response from KIOSK MACHINE");

					} else {
						dropEndStatus = false;
						LOG.info("Connection 400 W 300 R Response from KIOSK MACHINE FAIL But Money Droped ");
					}
				} else {
					dropEndStatus = false;
					LOG.info("Connection 101 Waiting Response from KIOSK MACHINE FAIL But Money Droped");

				}
			} else {
				dropEndStatus = false;
				LOG.info("Connection 400 Write Request to KIOSK MACHINE FAIL ");
			}

		} catch (Exception e) {
			dropEndStatus = false;
			LOG.info("Drop End Try Catch " + e.getMessage());

		}
		LOG.info("Exit dropEnd Method ");
		return dropEndStatus;
	}

	/**
	 * Returns exactly what dropRejectMoney returns.
	 */
	public boolean rejectMoney(String documentNo, Map<String, Object> params) {
		boolean rejected = false;
		LOG.info("Enter into rejectMoney method  documentNo:" + documentNo);
		boolean droped = dropRejectMoney(documentNo, params);

		if (droped) {
			rejected = true;

		} else {
			rejected = false;

		}

		LOG.info("out into rejectMoney method documentNo:" + documentNo);
		return rejected;
	}

	/**
	 * Ends the drop with Escrow 0. It returns true once any data became readable, even if the
	 * reply turns out empty. There is no catch here, so an exception from config, message building
	 * or the socket reaches the caller.
	 */
	public boolean dropRejectMoney(String documentNo, Map<String, Object> params) {
		boolean status = false;

		HashMap<String, String> hashMapNodeKeyValue = null;
		// reject money to user through DROP_END_REJ msg
		String paidAmount = "1";

		// The "1" passed as the amount is only logged by getXMLMessage, and the null number comes
		// out as "<Reference>null</Reference>" through string concatenation.
		String dropEndRejReqMsg = getXMLMessage("DROP_END_REJ", paidAmount, null,
				config.getCurrencyQuote().toString());

		LOG.info("dropEndRejReqMsg :" + dropEndRejReqMsg);

		hashMapNodeKeyValue = read101ResponseXmlStringFromKiosk(dropEndRejReqMsg.trim());
		saveKioskLogs(hashMapNodeKeyValue, dropEndRejReqMsg, new BigDecimal(8), "W", params);

		boolean xmlWriteDropEndRejectCashStatus = writeRequest(dropEndRejReqMsg);
		if (xmlWriteDropEndRejectCashStatus) {
			LOG.info("Connection 400 W 101 R Response from KIOSK MACHINE");
			boolean readStatus = readResponseStatus();
			LOG.info("400 W - 101 Response rejectAndResetConnection START : " + readStatus);

			if (readStatus) {
				LOG.info("Connection 400 W 101 R Response from KIOSK MACHINE");

				String responseDropEndRejectMessage = readResponse();
				LOG.info("dropEndRejReqMsg responseDropEndRejectMessage :" + responseDropEndRejectMessage);
				// readResponse returns an empty string rather than null, so trim is safe. An empty
				// reply parses to an empty map and is logged with blank ID and Msg.
				hashMapNodeKeyValue = read101ResponseXmlStringFromKiosk(responseDropEndRejectMessage.trim());
				saveKioskLogs(hashMapNodeKeyValue, responseDropEndRejectMessage, new BigDecimal(9), "R", params);
				status = true;
			} else {
				LOG.info("Connection 101 Waiting Response from KIOSK MACHINE FAIL");
			}
		} else {
			LOG.info("Connection 101 Waiting Response from KIOSK MACHINE FAIL");
		}
		return status;
	}

	/**
	 * Asks the machine to dispense refundAmount and waits for the dispense report. It returns true
	 * when that report came in the same read as the acknowledgement, or when a follow-up read
	 * after a 101 acknowledgement returned data. The Dispenser rows of the last parse then become
	 * lstKIOSKRefundFinalDenomination. A null or non-numeric documentNo or refundAmount throws,
	 * and the catch returns false.
	 */
	public boolean dispatchCash(BigDecimal refundAmount, String documentNo, String customerId,
			Map<String, Object> params) {

		HashMap<String, String> hashMapNodeKeyValue = null;

		boolean dispatchStatus = false;
		try {
			LOG.info("KIOSK Dispatch Cash Flow");

			// Waits up to 10 seconds for pending input but reads nothing; the result is only
			// logged. Data already waiting is consumed by the readResponse below as part of the
			// dispense reply.
			boolean readStatus = waitingStatus();
			LOG.info("KIOSK Dispatch Cash Flow connection will fail" + readStatus);

			String dispCashMsg = getXMLMessage("DISP_CASH", refundAmount.toPlainString(), new BigDecimal(documentNo),
					config.getCurrencyQuote().toString());

			LOG.info("KIOSK Dispatch Cash : getXMLMessage Method : " + dispCashMsg);
			// Logged as sequence 10 W. The parse clears the shared refund rows, so only rows
			// parsed after this point can feed the final list.
			hashMapNodeKeyValue = read101ResponseXmlStringFromKiosk(dispCashMsg.trim());
			saveKioskLogs(hashMapNodeKeyValue, dispCashMsg, new BigDecimal(10), "W", params);

			// Adjust Refund Denomination
			if (getLststoredRefDom() == null)
				setLststoredRefDom(lstTotalRefundKIOSKDenomination);

			boolean dispCashMsgCheck = writeRequest(dispCashMsg);
			if (dispCashMsgCheck) {
				// Set on a successful write, then possibly reset to false when the dispense report
				// is not found.
				dispatchStatus = true;
				LOG.info("Connection 202 Write Request to KIOSK MACHINE Success");

				boolean read101Status = readResponseStatus();
				LOG.info("202 W - 101 Response START : " + read101Status);

				if (read101Status) {
					dispatchStatus = true;
					String responsedispCashMsg = readResponse();
					// Same split as in moneyStatus: index 1 is the acknowledgement and index 2 the
					// dispense report.
					String xml1 = responsedispCashMsg.replace("<?", "");
					String xml2 = xml1.replace("?>", "");
					String[] str_array = xml2.split("xml version=\"1.0\" encoding=\"UTF-8\"");
					String string101Msg = null;
					String string302Msg = null;
					for (int i = 0; i < str_array.length; i++) {
						LOG.info(str_array[i]);
						if (i == 0) {
							continue;
						} else {
							if (i == 1) {
								string101Msg = str_array[1];
							} else {
								if (i == 2) {
									string302Msg = str_array[2];
								}
							}

						} // end of If(I==0) condition else part

					} // end of for loop of string array

					if (string302Msg != null && !string302Msg.equalsIgnoreCase("")) {
						LOG.info("Connection 202 W 101 R Response from KIOSK MACHINE  :" + responsedispCashMsg);
						LOG.info("Connection 202 W 101 R string101Msg :" + string101Msg);
						LOG.info("Connection 202 W 302 R string302Msg :" + string302Msg);

						if (responsedispCashMsg != null && !responsedispCashMsg.equalsIgnoreCase("")) {
							// The acknowledgement is logged as 11 and the report as 12. Parsing
							// the report last leaves its Dispenser NoteCount rows in
							// lstTotalRefundKIOSKDenomination.
							hashMapNodeKeyValue = read101ResponseXmlStringFromKiosk(string101Msg.trim());
							saveKioskLogs(hashMapNodeKeyValue, string101Msg, new BigDecimal(11), "R", params);

							LOG.info("Connection 202 W 101 R Response from KIOSK MACHINE Success");
							LOG.info("Connection 202 W 101 R 302 R Response from KIOSK MACHINE Start");

							hashMapNodeKeyValue = read101ResponseXmlStringFromKiosk(string302Msg.trim());
							saveKioskLogs(hashMapNodeKeyValue, string302Msg, new BigDecimal(12), "R", params);

							LOG.info("\n ++++++++++++++++++\n Sending Requ" + hashMapNodeKeyValue.toString());
							LOG.info("Drop Money to Refund");
						}
					} else {
						// the dispense is done only once its 302 arrives
						dispatchStatus = false;
						// Only the acknowledgement arrived. The result stays false unless a
						// separate report is read below.
						LOG.info("Connection 202 W 101 R Response from KIOSK MACHINE  :" + responsedispCashMsg);
						if (responsedispCashMsg != null && !responsedispCashMsg.equalsIgnoreCase("")) {

							LOG.info("KISOK DISPATCH CASH REQUEST TO KIOSK MACHINE " + responsedispCashMsg);
							hashMapNodeKeyValue = read101ResponseXmlStringFromKiosk(responsedispCashMsg.trim());
							saveKioskLogs(hashMapNodeKeyValue, responsedispCashMsg, new BigDecimal(11), "R", params);

							LOG.info("Connection 202 W 101 R 302 R Response from KIOSK MACHINE");
							// A header without ID makes get return null and toString throw. The
							// catch then returns false.
							if (hashMapNodeKeyValue != null
									&& hashMapNodeKeyValue.get("ID").toString().equalsIgnoreCase("101")) {
								// Waits up to 60 more seconds for the dispense report.
								boolean read302Status = readResponseStatus();
								LOG.info("202 W - 101 Response START : " + read302Status);
								if (read302Status) {

									LOG.info("Start :" + System.currentTimeMillis());
									String response302Message = readResponse();

									if (response302Message != null && !response302Message.equalsIgnoreCase("")) {

										LOG.info("Connection 202 W 101 R 302 R Response from KIOSK MACHINE ");
										hashMapNodeKeyValue = read101ResponseXmlStringFromKiosk(
												response302Message.trim());
										LOG.info("\n ++++++++++++++++++\n Sending Requ" + hashMapNodeKeyValue.toString());
										saveKioskLogs(hashMapNodeKeyValue, response302Message, new BigDecimal(12), "R",
												params);
										LOG.info("Drop Money to Refund");
										// Any non-empty follow-up counts as the report; its
										// content is not checked.
										dispatchStatus = true;

									} else {
										LOG.info("Connection 202 W 101 R 302 R Response from KIOSK MACHINE FAIL");
									}
									long endTime = System.currentTimeMillis();
									LOG.info("Feed Cash End Time " + endTime);

								} else {
									LOG.info("Connection 101 Waiting Response from KIOSK MACHINE FAIL");
								}

							}

						} else {
							LOG.info("Connection 101 Response from KIOSK MACHINE FAIL");

						}
					}

					// Runs whether or not the dispense succeeded. Rows with zero notes are
					// skipped. Example: Dispenser row 1.000 × 3 becomes a final row with total
					// 3.000.
					if (lstKIOSKRefundFinalDenomination != null && lstKIOSKRefundFinalDenomination.size() != 0) {
						lstKIOSKRefundFinalDenomination.clear();
					}

					if (lstTotalRefundKIOSKDenomination != null && lstTotalRefundKIOSKDenomination.size() != 0) {
						for (KIOSKDenomination refundForeignCurrencyAdjust : lstTotalRefundKIOSKDenomination) {
							LOG.info("Test  :" + String.valueOf(refundForeignCurrencyAdjust.getNumberOfNotes())
									+ "\t *** :" + String.valueOf(refundForeignCurrencyAdjust.getDenomination()));
							if (refundForeignCurrencyAdjust.getNumberOfNotes() != null
									&& refundForeignCurrencyAdjust.getNumberOfNotes().compareTo(BigDecimal.ZERO) != 0) {
								KIOSKDenomination kioskfinal = new KIOSKDenomination();
								kioskfinal.setCurrencyCode(refundForeignCurrencyAdjust.getCurrencyCode());
								kioskfinal.setDenomination(refundForeignCurrencyAdjust.getDenomination());
								kioskfinal.setNumberOfNotes(refundForeignCurrencyAdjust.getNumberOfNotes());
								kioskfinal.setTotalAmount(kioskfinal.getDenomination()
										.multiply(kioskfinal.getNumberOfNotes()));
								kioskfinal.setTotalNumberOfNotes(refundForeignCurrencyAdjust.getNumberOfNotes());
								lstKIOSKRefundFinalDenomination.add(kioskfinal);
							}
						}
					}
				} else {
					dispatchStatus = false;
					LOG.info("Connection 202 Write Request to KIOSK MACHINE FAIL");

				}
			} else {
				dispatchStatus = false;
				LOG.info("Connection 202 Write Request to KIOSK MACHINE FAIL");
			}
		} catch (Exception e) {
			dispatchStatus = false;
			LOG.info("Dispatch Cash Try Catch " + e.getMessage());

		}
		return dispatchStatus;
	}

	/**
	 * The refund denominations are attached only on success. The list attached is the live field
	 * that the next dispatchCash rebuilds.
	 */
	public RefundModel refund(BigDecimal refundAmount, String documentNo, String customerId,
			Map<String, Object> params) {
		RefundModel refund = new RefundModel();
		boolean boRefund = false;
		boRefund = dispatchCash(refundAmount, documentNo, customerId, params);
		refund.setBoRefund(boRefund);
		if (boRefund) {
			refund.setLstTotalRefundKIOSKDenomination(lstKIOSKRefundFinalDenomination);
		}

		return refund;
	}

	/**
	 * Takes a reference from the adapter using the pairing credentials and stores it in
	 * bagRefrence before sending the bag report (header ID 502), logged as 13 W and 14 R. The
	 * method returns true once the write succeeds, whatever the reply. A non-numeric reference
	 * throws in new BigDecimal, and the catch returns false with bagRefrence already replaced.
	 */
	public boolean GenerateNewBagRef(Map<String, Object> params) {
		try {

			bagRefrence = ArgUtil.parseAsString(
					adapterServiceClient
							.genrateBagReference(aCardReaderService.getDevicePairingCreds(),
									aCardReaderService.getSessionPairingCreds())
							.getResult().get("refrence"));

			// The reference travels as BigDecimal.toString, so leading zeros are lost. For
			// example, "00123" is sent as NewBagNumber 123.
			String bagReportMsg = getXMLMessage("BAG_REPORT", null, new BigDecimal(bagRefrence),
					config.getCurrencyQuote().toString());

			HashMap<String, String> hashMapNodeKeyValue = read101ResponseXmlStringFromKiosk(bagReportMsg.trim());
			saveKioskLogs(hashMapNodeKeyValue, bagReportMsg, new BigDecimal(13), "W", params);

			boolean xmlWriteBagReportCashStatus = writeRequest(bagReportMsg);
			if (xmlWriteBagReportCashStatus) {
				boolean readStatus = readResponseStatus();
				if (readStatus) {
					String responseBagReportXmlMessage = readResponse();
					LOG.info("responseBagReportXmlMessage :" + responseBagReportXmlMessage);
					if (responseBagReportXmlMessage != null && !responseBagReportXmlMessage.equals("")) {

						hashMapNodeKeyValue = read101ResponseXmlStringFromKiosk(responseBagReportXmlMessage.trim());
						saveKioskLogs(hashMapNodeKeyValue, responseBagReportXmlMessage, new BigDecimal(14), "R",
								params);
					}
				}
				LOG.info("Exit GenerateNewBagRef Method");
				return true;
			} else {
				LOG.info("fail to generate new bag ref.");
				return false;
			}

		} catch (Exception e) {
			LOG.info("Connection 502 Response from KIOSK MACHINE FAIL" + e.getMessage());

			return false;
		}
	}

	/**
	 * Same exchange as the overload above, but with the caller's reference. bagRefrence is
	 * replaced before the message is built, so even a failed registration changes it.
	 */
	public boolean GenerateNewBagRef(Map<String, Object> params, String newBagRef) {

		try {

			bagRefrence = newBagRef;

			String bagReportMsg = getXMLMessage("BAG_REPORT", null, new BigDecimal(newBagRef),
					config.getCurrencyQuote().toString());

			HashMap<String, String> hashMapNodeKeyValue = read101ResponseXmlStringFromKiosk(bagReportMsg.trim());
			saveKioskLogs(hashMapNodeKeyValue, bagReportMsg, new BigDecimal(13), "W", params);

			boolean xmlWriteBagReportCashStatus = writeRequest(bagReportMsg);
			if (xmlWriteBagReportCashStatus) {
				boolean readStatus = readResponseStatus();
				if (readStatus) {
					String responseBagReportXmlMessage = readResponse();
					LOG.info("responseBagReportXmlMessage :" + responseBagReportXmlMessage);
					if (responseBagReportXmlMessage != null && !responseBagReportXmlMessage.equals("")) {

						hashMapNodeKeyValue = read101ResponseXmlStringFromKiosk(responseBagReportXmlMessage.trim());
						saveKioskLogs(hashMapNodeKeyValue, responseBagReportXmlMessage, new BigDecimal(14), "R",
								params);
					}
				}
				LOG.info("Exit GenerateNewBagRef Method");
				return true;
			} else {
				LOG.info("fail to generate new bag ref.");
				return false;
			}

		} catch (Exception e) {
			LOG.info("Connection 502 Response from KIOSK MACHINE FAIL" + e.getMessage());

			return false;
		}
	}

	/**
	 * Waits up to 60 seconds for readable data, then does a single read of at most 10000
	 * characters. It returns whatever that read delivered, possibly several machine messages
	 * joined together or part of one. The result is an empty string on timeout, end of stream or
	 * error, never null.
	 */
	public String readResponse() {

		LOG.info(" Enter into readResponse Method ");
		String response = "";
		int data_byte;
		char[] cbuf = new char[10000];

		boolean readStatus = readResponseStatus();
		try {
			if (readStatus) {

				if ((data_byte = client_socket_reader.read(cbuf, 0, 10000)) != -1) {
					LOG.info("cbuf : " + cbuf);
					LOG.info("Size:" + data_byte);
					// Only the first data_byte characters were filled, so the rest of the buffer
					// is cut off. For example, a 350-character read keeps characters 0 to 349.
					response = new String(cbuf);
					response = response.substring(0, data_byte);
					LOG.info("Size:" + data_byte);
					LOG.info("------------------------------------------------------");
				} else {
					LOG.info("data_byte : " + data_byte);
				}
			}
		} catch (IOException e) {
			LOG.info("IOException : " + e.getMessage());
		} catch (Exception e) {
			LOG.info("Exception : " + e.getMessage());
		}
		LOG.info(" Exit readResponse Method " + response);
		return response;
	}

	/**
	 * Parses an XML message from the KIOSK machine into a map of header and body
	 * values, collecting note counts, dispensed notes and bag report entries on the
	 * way.
	 */

	public HashMap<String, String> read101ResponseXmlStringFromKiosk(String responseXmlString) {
		LOG.info("Enter into read101ResponseXmlStringFromKiosk method ");

		// A fresh map is returned on every call, and both denomination lists are cleared before
		// parsing even when the input is empty.
		kioskXmlHeaderBodyNodeKeyValue = new HashMap<String, String>();
		if (lstTotalKIOSKDenomination != null && lstTotalKIOSKDenomination.size() != 0) {
			lstTotalKIOSKDenomination.clear();
		}
		if (lstTotalRefundKIOSKDenomination != null && lstTotalRefundKIOSKDenomination.size() != 0) {
			lstTotalRefundKIOSKDenomination.clear();
		}
		// Null or empty input returns the empty map with the lists already cleared.
		if (responseXmlString != null && !responseXmlString.equalsIgnoreCase("")) {
			try {
				// getBytes uses the platform default charset, whatever the XML declaration says.
				ByteArrayInputStream xmlParseInputStream = new ByteArrayInputStream(responseXmlString.getBytes());
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// DOCTYPE declarations are refused. Such a message fails with SAXException, which
				// is logged, and the map filled so far is returned.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(xmlParseInputStream);
				doc.getDocumentElement().normalize();
				Node root = doc.getDocumentElement();

				NodeList childNodes = root.getChildNodes();

				for (int i = 0; i < childNodes.getLength(); i++) {
					Node currentNode = childNodes.item(i);
					if (currentNode.getNodeType() == Node.ELEMENT_NODE) {

						// HDR and BODY are matched ignoring case, so the lowercase hdr in outgoing
						// requests is found. Example:
						// <hdr><ID>100</ID><Msg>StatusRequest</Msg></hdr> maps ID to 100 and Msg
						// to StatusRequest.
						if ((currentNode.getNodeName()).equalsIgnoreCase("HDR")) {
							if (currentNode.hasChildNodes()) {
								NodeList hdrChildNodeList = currentNode.getChildNodes();
								for (int ii = 0; ii < hdrChildNodeList.getLength(); ii++) {
									Node hdrCurrentNode = hdrChildNodeList.item(ii);
									kioskXmlHeaderBodyNodeKeyValue.put(hdrCurrentNode.getNodeName(),
											hdrCurrentNode.getTextContent());

								}
							}
						} else if ((currentNode.getNodeName()).equalsIgnoreCase("BODY")) {
							if (currentNode.hasChildNodes()) {
								NodeList bodyChildNodeList = currentNode.getChildNodes();
								for (int ii = 0; ii < bodyChildNodeList.getLength(); ii++) {
									Node bodyCurrentNode = bodyChildNodeList.item(ii);

									if (bodyCurrentNode != null && bodyCurrentNode.getNodeName() != null
											&& bodyCurrentNode.getNodeName()
													.equalsIgnoreCase("NoteJam")) {
										kioskXmlHeaderBodyNodeKeyValue.put(bodyCurrentNode.getNodeName(),
												bodyCurrentNode.getTextContent());
										LOG.info("Note Jam "+kioskXmlHeaderBodyNodeKeyValue.toString());
									}
									// Each NoteCount must hold Currency, Denomination and
									// NumberOfNotes. A missing one makes item(0) null, and the
									// resulting exception is not among those caught, so it reaches
									// the caller. A count of exactly "0" is skipped.
									if (bodyCurrentNode.getNodeName().equalsIgnoreCase("NoteCount")) {

										Element eElement = (Element) bodyCurrentNode;

										String statusCurrency = eElement
												.getElementsByTagName("Currency").item(0)
												.getTextContent();
										String denominationName = eElement
												.getElementsByTagName("Denomination").item(0)
												.getTextContent();
										String denominationCount = eElement
												.getElementsByTagName("NumberOfNotes").item(0)
												.getTextContent();

										LOG.info("Collected Amount : Currency Name" + statusCurrency
												+ "\t denominationName Name : " + denominationName
												+ "\t statusNumberOfNotes :" + denominationCount);
										if (denominationCount != null && !denominationCount.equalsIgnoreCase("0")) {
											KIOSKDenomination kioskDenomination = new KIOSKDenomination();
											kioskDenomination.setCurrencyCode(statusCurrency);
											kioskDenomination.setDenomination(new BigDecimal(denominationName));
											kioskDenomination.setNumberOfNotes(new BigDecimal(denominationCount));
											kioskDenomination.setTotalNumberOfNotes(new BigDecimal(denominationCount));
											lstTotalKIOSKDenomination.add(kioskDenomination);
										}
										LOG.info("Note Count "+lstTotalKIOSKDenomination);

									} else if (bodyCurrentNode.getNodeName().equalsIgnoreCase("Dispenser")) {
										if (bodyCurrentNode.hasChildNodes()) {
											NodeList bodydpChildNodeList = bodyCurrentNode.getChildNodes();
											for (int iii = 0; iii < bodydpChildNodeList.getLength(); iii++) {
												Node hdrdspCurrentNode = bodydpChildNodeList.item(iii);
												if (hdrdspCurrentNode.getNodeName()
														.equalsIgnoreCase("NoteCount")) {

													Element eElement = (Element) hdrdspCurrentNode;

													String statusCurrency = eElement
															.getElementsByTagName("Currency").item(0)
															.getTextContent();
													String denominationName = eElement
															.getElementsByTagName("Denomination").item(0)
															.getTextContent();
													String denominationCount = eElement
															.getElementsByTagName("NumberOfNotes")
															.item(0).getTextContent();
													
													LOG.info("Refunded Amount : Currency Name" + statusCurrency
															+ "\t denominationName Name : " + denominationName
															+ "\t statusNumberOfNotes :" + denominationCount);
													
													KIOSKDenomination kioskDenomination = new KIOSKDenomination();
													kioskDenomination.setCurrencyCode(statusCurrency);
													kioskDenomination.setDenomination(new BigDecimal(denominationName));
													kioskDenomination.setNumberOfNotes(new BigDecimal(denominationCount));
													kioskDenomination.setTotalNumberOfNotes(new BigDecimal(denominationCount));
													lstTotalRefundKIOSKDenomination.add(kioskDenomination);
												}
											}
										}
									} else if (bodyCurrentNode.getNodeName().equalsIgnoreCase("Information")) {
										// A new Information block replaces the previous bag
										// report. Each recognised child becomes its own entry;
										// TotalValue carries only a total amount, and each
										// DenominationN carries a fixed denomination and its
										// count.
										lstTotalBagReportRemovalReport.clear();
										if (bodyCurrentNode.hasChildNodes()) {
											NodeList bodydpChildNodeList = bodyCurrentNode.getChildNodes();
											for (int iii = 0; iii < bodydpChildNodeList.getLength(); iii++) {
												Node hdrdspCurrentNode = bodydpChildNodeList.item(iii);

												KIOSKDenomination kioskBagRemovalReport = new KIOSKDenomination();
												LOG.info("Node :" + hdrdspCurrentNode.getNodeName() + "\t value :"
														+ hdrdspCurrentNode.getTextContent());
												// The tenant code picks the table. KWT knows
												// Denomination1 to Denomination6 and OMN knows
												// Denomination1 to Denomination7; any other code
												// adds no entries. Example for OMN: Denomination3
												// with text 4 becomes denomination 1.000 with 4
												// notes.
												if (config.getTnt().equals(Tenant.KWT.getCode())) {
													if (hdrdspCurrentNode.getNodeName() != null
															&& hdrdspCurrentNode.getNodeName().equals("TotalValue")) {
														kioskBagRemovalReport.setTotalAmount(
																new BigDecimal(hdrdspCurrentNode.getTextContent()));
													} else if (hdrdspCurrentNode.getNodeName() != null
															&& hdrdspCurrentNode.getNodeName()
																	.equals("Denomination1")) {
														kioskBagRemovalReport.setDenomination(new BigDecimal(".250"));
														kioskBagRemovalReport.setNumberOfNotes(
																new BigDecimal(hdrdspCurrentNode.getTextContent()));
													}

													else if (hdrdspCurrentNode.getNodeName() != null
															&& hdrdspCurrentNode.getNodeName()
																	.equals("Denomination2")) {
														kioskBagRemovalReport.setDenomination(new BigDecimal(".500"));
														kioskBagRemovalReport.setNumberOfNotes(
																new BigDecimal(hdrdspCurrentNode.getTextContent()));
													}

													else if (hdrdspCurrentNode.getNodeName() != null
															&& hdrdspCurrentNode.getNodeName()
																	.equals("Denomination3")) {
														kioskBagRemovalReport.setDenomination(new BigDecimal("1.000"));
														kioskBagRemovalReport.setNumberOfNotes(
																new BigDecimal(hdrdspCurrentNode.getTextContent()));
													}

													else if (hdrdspCurrentNode.getNodeName() != null
															&& hdrdspCurrentNode.getNodeName()
																	.equals("Denomination4")) {
														kioskBagRemovalReport.setDenomination(new BigDecimal("5.000"));
														kioskBagRemovalReport.setNumberOfNotes(
																new BigDecimal(hdrdspCurrentNode.getTextContent()));
													}

													else if (hdrdspCurrentNode.getNodeName() != null
															&& hdrdspCurrentNode.getNodeName()
																	.equals("Denomination5")) {
														kioskBagRemovalReport.setDenomination(new BigDecimal("10.000"));
														kioskBagRemovalReport.setNumberOfNotes(
																new BigDecimal(hdrdspCurrentNode.getTextContent()));
													}

													else if (hdrdspCurrentNode.getNodeName() != null
															&& hdrdspCurrentNode.getNodeName()
																	.equals("Denomination6")) {
														kioskBagRemovalReport.setDenomination(new BigDecimal("20.000"));
														kioskBagRemovalReport.setNumberOfNotes(
																new BigDecimal(hdrdspCurrentNode.getTextContent()));
													}

													// Only the recognised names are added. Whitespace
													// text nodes and other children are skipped.
													if (kioskBagRemovalReport != null
															&& (hdrdspCurrentNode.getNodeName()
																	.equals("Denomination1")
																	|| hdrdspCurrentNode.getNodeName()
																			.equals("Denomination2")
																	|| hdrdspCurrentNode.getNodeName()
																			.equals("Denomination3")
																	|| hdrdspCurrentNode.getNodeName()
																			.equals("Denomination4")
																	|| hdrdspCurrentNode.getNodeName()
																			.equals("Denomination5")
																	|| hdrdspCurrentNode.getNodeName()
																			.equals("Denomination6")
																	|| hdrdspCurrentNode.getNodeName()
																			.equals("TotalValue"))) {
														lstTotalBagReportRemovalReport.add(kioskBagRemovalReport);
													}

												} else if (config.getTnt().equals(Tenant.OMN.getCode())) {
													if (hdrdspCurrentNode.getNodeName() != null
															&& hdrdspCurrentNode.getNodeName().equals("TotalValue")) {
														kioskBagRemovalReport.setTotalAmount(
																new BigDecimal(hdrdspCurrentNode.getTextContent()));
													} else if (hdrdspCurrentNode.getNodeName() != null
															&& hdrdspCurrentNode.getNodeName()
																	.equals("Denomination1")) {
														kioskBagRemovalReport.setDenomination(new BigDecimal(".100"));
														kioskBagRemovalReport.setNumberOfNotes(
																new BigDecimal(hdrdspCurrentNode.getTextContent()));
													}

													else if (hdrdspCurrentNode.getNodeName() != null
															&& hdrdspCurrentNode.getNodeName()
																	.equals("Denomination2")) {
														kioskBagRemovalReport.setDenomination(new BigDecimal(".500"));
														kioskBagRemovalReport.setNumberOfNotes(
																new BigDecimal(hdrdspCurrentNode.getTextContent()));
													}

													else if (hdrdspCurrentNode.getNodeName() != null
															&& hdrdspCurrentNode.getNodeName()
																	.equals("Denomination3")) {
														kioskBagRemovalReport.setDenomination(new BigDecimal("1.000"));
														kioskBagRemovalReport.setNumberOfNotes(
																new BigDecimal(hdrdspCurrentNode.getTextContent()));
													}

													else if (hdrdspCurrentNode.getNodeName() != null
															&& hdrdspCurrentNode.getNodeName()
																	.equals("Denomination4")) {
														kioskBagRemovalReport.setDenomination(new BigDecimal("5.000"));
														kioskBagRemovalReport.setNumberOfNotes(
																new BigDecimal(hdrdspCurrentNode.getTextContent()));
													}

													else if (hdrdspCurrentNode.getNodeName() != null
															&& hdrdspCurrentNode.getNodeName()
																	.equals("Denomination5")) {
														kioskBagRemovalReport.setDenomination(new BigDecimal("10.000"));
														kioskBagRemovalReport.setNumberOfNotes(
																new BigDecimal(hdrdspCurrentNode.getTextContent()));
													}

													else if (hdrdspCurrentNode.getNodeName() != null
															&& hdrdspCurrentNode.getNodeName()
																	.equals("Denomination6")) {
														kioskBagRemovalReport.setDenomination(new BigDecimal("20.000"));
														kioskBagRemovalReport.setNumberOfNotes(
																new BigDecimal(hdrdspCurrentNode.getTextContent()));
													}

													else if (hdrdspCurrentNode.getNodeName() != null
															&& hdrdspCurrentNode.getNodeName()
																	.equals("Denomination7")) {
														kioskBagRemovalReport.setDenomination(new BigDecimal("50.000"));
														kioskBagRemovalReport.setNumberOfNotes(
																new BigDecimal(hdrdspCurrentNode.getTextContent()));
													}
													if (kioskBagRemovalReport != null
															&& (hdrdspCurrentNode.getNodeName()
																	.equals("Denomination1")
																	|| hdrdspCurrentNode.getNodeName()
																			.equals("Denomination2")
																	|| hdrdspCurrentNode.getNodeName()
																			.equals("Denomination3")
																	|| hdrdspCurrentNode.getNodeName()
																			.equals("Denomination4")
																	|| hdrdspCurrentNode.getNodeName()
																			.equals("Denomination5")
																	|| hdrdspCurrentNode.getNodeName()
																			.equals("Denomination6")
																	|| hdrdspCurrentNode.getNodeName()
																			.equals("Denomination7")
																	|| hdrdspCurrentNode.getNodeName()
																			.equals("TotalValue"))) {
														lstTotalBagReportRemovalReport.add(kioskBagRemovalReport);
													}

												}

											}
										}
									}

									// Every body child is also stored under its node name with its
									// full text. Repeated elements such as NoteCount overwrite
									// each other, so the map keeps only the last one.
									kioskXmlHeaderBodyNodeKeyValue.put(bodyCurrentNode.getNodeName(),
											bodyCurrentNode.getTextContent());
								}
							}
						}
					}
				}
				LOG.info("bodyNodeKeyValue in hash map:" + kioskXmlHeaderBodyNodeKeyValue.toString());

			} catch (ParserConfigurationException e) {
				LOG.info(e.getMessage());
			} catch (SAXException e) {
				LOG.info(e.getMessage());
			} catch (IOException e) {
				LOG.info(e.getMessage());
			}

		} else {
			LOG.info("responseXmlString IS empty");
		}
		LOG.info("Exit read101ResponseXmlStringFromKiosk method ");
		return kioskXmlHeaderBodyNodeKeyValue;
	}

	/*
	 * 1. KIOSK Status 2. Feed Cash 3. Pause Bag 4. Drop End 5. Drop End Reject 6.
	 * Dispatch Cash 7. Bag Report
	 */

	public String getXMLMessage(String methodName, String methodValue, BigDecimal trnxnumber, String currencyQuote) {
		// Builds a complete request with its XML declaration for one of seven names. Header IDs
		// are 100 for status, 204 for feed, 106 for pause, 400 for both drop ends, 202 for
		// dispense and 502 for the bag report.
		LOG.info("Enter into getXMLMessage method : methodName : " + methodName + " methodValue : " + methodValue
				+ " trnxnumber : " + trnxnumber);

		// An unrecognised methodName leaves this null, so the toString at the end throws.
		StringBuffer xmlRequest = null;
		if (methodName.equalsIgnoreCase("STATUS_REQUEST")) {
			LOG.info("STATUS_REQUEST :  " + methodValue);

			xmlRequest = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			xmlRequest.append("<RPC>").append("<hdr>").append("<ID>100</ID>")
					.append("<Msg>StatusRequest</Msg>").append("<ver>1.0</ver>")
					.append("</hdr>").append("<body>").append("<Message>Hello</Message>").append("</body>")
					.append("</RPC>");
		} else if (methodName.equalsIgnoreCase("FEED_CASH")) {
			LOG.info("FEED_CASH Method Balue TransactionValue " + methodValue);
			xmlRequest = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			// DateTime is Date.toString in the default time zone. Reference is the BigDecimal's
			// toString, or "null" when none was given.
			xmlRequest.append("<RPC>").append("<hdr>").append("<ID>204</ID>")
					.append("<Msg>FeedCash</Msg>").append("<ver>1.0</ver>")
					.append("</hdr>").append("<body>").append("<Currency>" + currencyQuote + "</Currency>")
					.append("<TransactionValue>" + methodValue + "</TransactionValue>").append("<InputNumber/>")
					.append("<InputSubNumber/>").append("<DateTime>" + new Date() + "</DateTime>")
					.append("<Reference>" + trnxnumber + "</Reference>").append("</body>").append("</RPC>");
		} else if (methodName.equalsIgnoreCase("PAUSE_BAG")) {
			LOG.info("PAUSE_BAG :  " + methodValue);

			xmlRequest = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			xmlRequest.append("<RPC>").append("<hdr>").append("<ID>106</ID>")
					.append("<Msg>PauseBa</Msg>").append("<ver>1.0</ver>")
					.append("</hdr>").append("<body>").append("<Message>PauseBa</Message>").append("</body>")
					.append("</RPC>");
		} else if (methodName.equalsIgnoreCase("DROP_END")) {
			LOG.info("DROP_END :  " + methodValue);

			xmlRequest = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			xmlRequest.append("<RPC>").append("<hdr>").append("<ID>400</ID>")
					.append("<Msg>DropEnd</Msg>").append("<ver>1.0</ver>")
					.append("</hdr>").append("<body>").append("<Currency>" + currencyQuote + "</Currency>")
					.append("<InputNumber/>").append("<InputSubNumber/>")
					.append("<DateTime>" + new Date() + "</DateTime>").append("<Reference>" + trnxnumber + "</Reference>")
					.append("<Escrow>1</Escrow>").append("</body>").append("</RPC>");
		} else if (methodName.equalsIgnoreCase("DROP_END_REJ")) {
			LOG.info("DROP_END_REJ :  " + methodValue);

			xmlRequest = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			// Identical to DROP_END except Escrow 0 instead of 1.
			xmlRequest.append("<RPC>").append("<hdr>").append("<ID>400</ID>")
					.append("<Msg>DropEnd</Msg>").append("<ver>1.0</ver>")
					.append("</hdr>").append("<body>").append("<Currency>" + currencyQuote + "</Currency>")
					.append("<InputNumber/>").append("<InputSubNumber/>")
					.append("<DateTime>" + new Date() + "</DateTime>").append("<Reference>" + trnxnumber + "</Reference>")
					.append("<Escrow>0</Escrow>").append("</body>").append("</RPC>");
		} else if (methodName.equalsIgnoreCase("DISP_CASH")) {
			LOG.info("DISP_CASH :  " + methodValue);

			xmlRequest = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			xmlRequest.append("<RPC>").append("<hdr>").append("<ID>202</ID>")
					.append("<Msg>DispCash</Msg>").append("<ver>1.0</ver>")
					.append("</hdr>").append("<body>").append("<Currency>" + currencyQuote + "</Currency>")
					.append("<TransactionValue>" + methodValue + "</TransactionValue>").append("<InputNumber/>")
					.append("<InputSubNumber/>").append("<DateTime>" + new Date() + "</DateTime>")
					.append("<Reference>" + trnxnumber + "</Reference>").append("</body>").append("</RPC>");
		} else if (methodName.equalsIgnoreCase("BAG_REPORT")) {
			LOG.info("STATUS_REQUEST :  " + methodValue);
			xmlRequest = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			// The bag report puts trnxnumber in NewBagNumber and ignores methodValue and
			// currencyQuote.
			xmlRequest.append("<RPC>").append("<hdr>").append("<ID>502</ID>")
					.append("<Msg>BagReportSmall</Msg>").append("<ver>1.0</ver>")
					.append("</hdr>").append("<body>").append("<Password>DEVICE_PASSWORD</Password>")
					.append("<NewBagNumber>" + trnxnumber + "</NewBagNumber>").append("</body>").append("</RPC>");
		}
		LOG.info("Exit getXMLMessage method");
		return xmlRequest.toString();
	}

	/**
	 * print alone is not flushed by the auto-flush writer, but checkError flushes before
	 * reporting. That one call both sends the message and detects a broken stream. A null writer
	 * throws, and the catch returns false.
	 */
	public boolean writeRequest(String request) {

		LOG.info(" Enter into writeRequest Method " + request);
		try {
			client_socket_writer.print(request);
			boolean error = client_socket_writer.checkError();
			if (error) {
				LOG.info("Socket xml writer connection error : " + error);
				return false;
			} else {
				LOG.info("Socket xml writer connection don't have error's");
			}

		} catch (Exception e) {
			LOG.info("IO Error writing to socket." + e.getMessage());
			return false;
		}

		return true;

	}

	/**
	 * The Socket constructor connects with no explicit timeout. The reader decodes with the
	 * platform default charset. Unknown-host and I/O failures return false; other exceptions reach
	 * the caller.
	 */
	public boolean connectMachine(String hostname, int port_number) throws Exception {
		LOG.info(" Enter into connect Method ");
		try {
			LOG.info("connect method :" + hostname + "\t port_number :" + port_number);
			clientSocket = new Socket(hostname, port_number);
			client_socket_writer = new PrintWriter(clientSocket.getOutputStream(), true);
			client_socket_reader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			LOG.info(" Exit connect Method ");
			return true;
		} catch (UnknownHostException e) {
			LOG.info("Unkonwn Host Exception! " + e.getMessage());
		} catch (IOException e) {
			LOG.info("Couldn't connect to server on port " + port_number + e.getMessage());
		}

		return false;
	}

	/**
	 * Closes all three objects but leaves the fields pointing at them. Calls after this fail on
	 * the closed streams instead of seeing null.
	 */
	public boolean disconnectMachine() {

		LOG.info(" Enter into disconnect Method ");

		try {

			if (clientSocket != null) {
				clientSocket.close();
				LOG.info(" closing clientSocket in disconnect()");
			}
			if (client_socket_writer != null) {
				client_socket_writer.close();
				LOG.info(" closing client_socket_writer in disconnect()");
			}
			if (client_socket_reader != null) {
				client_socket_reader.close();
				LOG.info(" closing client_socket_reader in disconnect()");
			}
			LOG.info(" Exit disconnect Method : Success");
			return true;
		} catch (Exception e) {
			LOG.info("Error closing connection! " + e.getMessage());
		}
		LOG.info(" Exit disconnect Method : Fail");
		return false;
	}

	/**
	 * Busy-polls ready() until data can be read or 60 seconds pass. It reads nothing itself, so
	 * the data stays for readResponse. An IOException from ready() is logged and polling continues
	 * until the deadline.
	 */
	public boolean readResponseStatus() {

		LOG.info(" Enter into ReadResponseStatus Method ");
		boolean readStatus = false;
		long startTime = System.currentTimeMillis();
		long end = startTime + new Long("60000");
		LOG.info("readResponseStatus Start Time " + startTime);
		while (System.currentTimeMillis() < end) {
			try {
				if (client_socket_reader == null) {
					LOG.info("readResponseStatus old End Time " + end);
					end = end + new Long("10000");
					LOG.info("readResponseStatus Increase End Time " + end);
				} else {

					if (client_socket_reader.ready()) {
						LOG.info(" Ready Time " + System.currentTimeMillis());
						readStatus = true;
						break;
					}
				}
			} catch (IOException e) {
				LOG.info("readResponseStatus Fail" + e.getMessage());
			}
		}

		LOG.info(" End Time " + System.currentTimeMillis());
		LOG.info(" Exit ReadResponseStatus Method ");

		return readStatus;

	}

	/**
	 * Same polling as readResponseStatus but with a 10-second limit, and a null reader simply
	 * counts as not ready.
	 */
	public boolean waitingStatus() {

		LOG.info(" Enter into waitingStatus Method ");
		boolean readStatus = false;
		long startTime = System.currentTimeMillis();
		long end = startTime + new Long("10000"); // wait for 10 Seconds
		LOG.info("waitingStatus Start Time " + startTime + " end : " + end);
		while (System.currentTimeMillis() < end) {
			try {
				if (client_socket_reader != null && client_socket_reader.ready()) {
					LOG.info(" Ready Time " + System.currentTimeMillis());
					readStatus = true;
					break;
				}
			} catch (IOException e) {
				LOG.info("waitingStatus Fail" + e.getMessage());
			}
		}

		LOG.info(" End Time " + System.currentTimeMillis());
		LOG.info(" Exit waitingStatus Method ");

		return readStatus;

	}

	/**
	 * Paths into the params map. saveKioskLogs reads the first eight, and checkMachineStatus reads
	 * kiosk/newBagRef.
	 */
	public static JsonPath TRACK_ID = new JsonPath("trackId");
	public static JsonPath DOC_NO = new JsonPath("docNo");
	public static JsonPath DOC_FY = new JsonPath("docFy");
	public static JsonPath DOC_ID = new JsonPath("docId");
	public static JsonPath APPL_ID = new JsonPath("kiosk/applicationCountryId");
	public static JsonPath COMPANY_ID = new JsonPath("kiosk/companyId");
	public static JsonPath BRANCH_CODE = new JsonPath("kiosk/branchCode");
	public static JsonPath USER_NAME = new JsonPath("kiosk/mUserName");
	public static JsonPath NEW_BAG_REF = new JsonPath("kiosk/newBagRef");

	/**
	 * Builds one log row from the params values, the parsed map's ID and Msg, the step number seq,
	 * the direction type W or R, the raw XML and the current bagRefrence. Every exception,
	 * including a null map, is printed and swallowed, so logging cannot stop a cash flow.
	 */
	public void saveKioskLogs(HashMap<String, String> hashMap, String xmlRequest, BigDecimal seq, String type,
			Map<String, Object> params) {
		try {
			LOG.info("Save KIOSK Arms Log : Enter into saveKioskLogs Method");

			String customerId = TRACK_ID.load(params, "");
			String documentNo = DOC_NO.load(params, "");
			String docFy = DOC_FY.load(params, "");
			String docId = DOC_ID.load(params, "");
			String applicationCountryId = APPL_ID.load(params, "");
			String companyId = COMPANY_ID.load(params, "");
			String branchCode = BRANCH_CODE.load(params, "");
			String mUserName = USER_NAME.load(params, "");

			CashMachineLogs armsLog = new CashMachineLogs();
			LOG.info("\t getKioskDocumentNumber():" + documentNo);
			if (applicationCountryId != null) {
				armsLog.setApplicationCountryId(applicationCountryId);
			}
			if (companyId != null) {
				armsLog.setCompanyId(companyId);
			}
			if (documentNo != null) {
				armsLog.setDocumentNo(documentNo);
			}
			if (branchCode != null) {
				armsLog.setBranchcode(branchCode);
			}
			armsLog.setCreatedBy(mUserName);
			// Timestamp in local time with milliseconds and no zone suffix.
			String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS";

			DateFormat df = new SimpleDateFormat(pattern);
			Date today = Calendar.getInstance().getTime();
			String todayAsString = df.format(today);

			armsLog.setCreatedDate(ArgUtil.parseAsString(todayAsString));
			LOG.info("saveKioskLogs Created Date : " + todayAsString);
			armsLog.setBagReference(bagRefrence);

			if (customerId != null) {
				armsLog.setCustomerId(customerId);
			}
			armsLog.setMessageId((hashMap.get("ID") == null ? "" : hashMap.get("ID")));
			if (seq != null) {
				// seq is a small whole number, so toEngineeringString gives plain digits, for
				// example 14 becomes "14".
				armsLog.setMsgSeq(seq.toEngineeringString());
			}
			armsLog.setMsgType(type);
			armsLog.setXmlData(xmlRequest);
			armsLog.setMsgDesc((hashMap.get("Msg") == null ? "" : hashMap.get("Msg")));
			if (docId != null) {
				armsLog.setDocumentId(docId);
			}
			if (docFy != null) {
				armsLog.setDocumentFinanceYear(docFy);
			}

			// The pay id repeats the document number taken from docNo.
			armsLog.setPayId(documentNo);
			cashMachineLoggger.save(armsLog);

			LOG.info("Save KIOSK Arms Log : Exit saveKioskLogs Method");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
