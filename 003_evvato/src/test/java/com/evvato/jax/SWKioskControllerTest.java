/*
 * Drives the kiosk HTTP endpoints through MockMvc in the full application, with EscrowMachineStub,
 * the POS class and OffsiteServer running in-process. Each test checks both the JSON answer and
 * the effect left in those stubs: bag and escrow totals, and the payment or failure records the
 * offsite server received. The offsite server and escrow machine are started in the
 * @DynamicPropertySource method, before the context is built, so the server's URL can be fed in as
 * jax.offsite.url and jax.radar.url. Static settings on EscrowMachineStub and POS are reset before
 * every test, and tests that change them rely on that.
 */
package com.evvato.jax;

import static org.hamcrest.Matchers.hasItem;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.evvato.jax.adapter.ACardReaderService;
import com.evvato.jax.adapter.DeviceHealthService;
import com.evvato.jax.device.IPosStatus;
import com.evvato.jax.entities.CashTransactionEntity;
import com.evvato.jax.repository.CashTransactionRepository;
import com.evvato.jax.service.ICollectionService;
import com.evvato.stubs.escrow.EscrowMachineStub;
import com.evvato.stubs.offsite.OffsiteServer;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import KNET_WinEPTS_API.POS;

/**
 * Jobs 7 and 10-18: the escrow cash machine, WinEPTS card and log endpoints of SWKioskController, against the escrow
 * machine stand-in on port 3322, the WinEPTS library stand-in and the offsite server stand-in.
 */
@SpringBootTest(classes = SWKioskLauncher.class, properties = "spring.datasource.url=jdbc:sqlite:target/escrow-test.db")
@AutoConfigureMockMvc
class SWKioskControllerTest {

	/**
	 * Static because it is started in the static property method and closed in AfterAll;
	 * failsAtOnceWhenNoMachineAnswers replaces it after closing it.
	 */
	static EscrowMachineStub machine;

	@DynamicPropertySource
	static void standIns(DynamicPropertyRegistry registry) throws Exception {
		// Port 0 lets the system pick a free port; the URL is read through OffsiteServer::url when
		// the properties are resolved.
		OffsiteServer.start(0);
		machine = EscrowMachineStub.start(EscrowMachineStub.DEFAULT_PORT);
		registry.add("jax.offsite.url", OffsiteServer::url);
		registry.add("jax.radar.url", OffsiteServer::url);
	}

	@AfterAll
	static void stop() {
		// The machine is closed before the stub state is reset and the offsite server is stopped.
		machine.close();
		EscrowMachineStub.reset();
		OffsiteServer.stop();
	}

	@Autowired
	MockMvc mvc;

	@Autowired
	ICollectionService collectionService;

	@Autowired
	ACardReaderService cardReaderService;

	@Autowired
	DeviceHealthService deviceHealthService;

	@Autowired
	CashTransactionRepository cashTransactionRepository;

	final ObjectMapper mapper = new ObjectMapper();

	@BeforeEach
	void resetStandIns() {
		// Without this reset, payInAmount, bagNumber and noteDelayMillis set by one test would
		// carry into the next; POS goes back to no forced response code, online and no delay
		// between steps.
		EscrowMachineStub.reset();
		POS.responseCode = null;
		POS.offline = false;
		POS.stepMillis = 0;
	}

	/** What the kiosk posts: amount to pay, customer, document and the kiosk's settings (refund limit 2 KWD). */
	static Map<String, Object> request(String docNo, String amount) {
		// The kiosk settings are nested under "kiosk", and trackId is derived as "CUST-" plus the
		// document number.
		Map<String, Object> kiosk = new LinkedHashMap<>();
		kiosk.put("refundLimit", 2);
		kiosk.put("paymentType", "CASH");
		kiosk.put("applicationCountryId", "91");
		kiosk.put("companyId", "1");
		kiosk.put("branchCode", "78");
		kiosk.put("mUserName", "kiosk1");
		Map<String, Object> request = new LinkedHashMap<>();
		// BigDecimal is written as a JSON number, so "5.5" is sent as 5.5.
		request.put("amount", new BigDecimal(amount));
		request.put("trackId", "CUST-" + docNo);
		request.put("docNo", docNo);
		request.put("kiosk", kiosk);
		return request;
	}

	ResultActions postJson(String url, Object body) throws Exception {
		// Every post must answer HTTP 200, even a failed payment, whose failure is reported in the
		// body.
		return mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(mapper.writeValueAsString(body)))
				.andExpect(status().isOk());
	}

	/** Whether the offsite server got a payment or failure whose request part ("cash", "ipos") has this docNo. */
	static boolean sent(List<Map<String, Object>> records, String part, String docNo) {
		// Records whose "request" or part is not a map are skipped; a request
		// {"cash":{"docNo":"2001"}} matches part "cash" and docNo "2001".
		return records.stream().anyMatch(r -> r.get("request") instanceof Map<?, ?> req && req.get(part) instanceof Map<?, ?> p
				&& docNo.equals(p.get("docNo")));
	}

	/** Notes left in the escrow, as the kiosk flow leaves them when the machine holds a counted intake. */
	void holdNotes(Map<String, Object> request) throws Exception {
		// The machine is always disconnected, even if collecting fails; the escrow must then hold
		// notes, or the test fails before the endpoint under test is called.
		collectionService.connectWithMachine(request);
		try {
			collectionService.collectCash(request);
		} finally {
			collectionService.disconnectMachine();
		}
		assertTrue(EscrowMachineStub.escrowTotal().signum() > 0);
	}

	@Test
	void collectsTheExactAmountIntoTheBagAndCapturesThePayment() throws Exception {
		// The stub's totals persist across tests, so the bag is measured before the call and only
		// the difference is checked.
		BigDecimal bag = EscrowMachineStub.bagTotal();
		postJson("/pub/kiosk/collectOrRejectCash", request("2001", "5"))
				.andExpect(jsonPath("$.status").value(true))
				.andExpect(jsonPath("$.moneyStatus").value("ACCEPT_MONEY"))
				.andExpect(jsonPath("$.machineStatus").value("ESCROW_WORKING"))
				.andExpect(jsonPath("$.collected").value("5.000"))
				.andExpect(jsonPath("$.bagRef").value("1000001"))
				.andExpect(jsonPath("$.lstTotalKIOSKDenomination[0].totalNumberOfNotes").value(1))
				.andExpect(jsonPath("$.trnxStatus").value("PAYMENT_CAPTURED"));
		// compareTo ignores scale, so 5 and 5.000 count as equal.
		assertEquals(0, bag.add(new BigDecimal("5")).compareTo(EscrowMachineStub.bagTotal()));
		assertEquals(0, EscrowMachineStub.escrowTotal().signum());
		assertTrue(sent(OffsiteServer.payments(), "cash", "2001"));
	}

	@Test
	void asksTheOffsiteServerForABagReferenceWhenTheMachineHasNone() throws Exception {
		// With no bag number on the machine, the controller must fetch one from the offsite
		// server, and the bagRef it returns must match the one the stub holds afterwards.
		EscrowMachineStub.bagNumber = "";
		String bagRef = com.jayway.jsonpath.JsonPath.read(postJson("/pub/kiosk/collectOrRejectCash", request("2016", "5"))
				.andExpect(jsonPath("$.trnxStatus").value("PAYMENT_CAPTURED"))
				.andReturn().getResponse().getContentAsString(), "$.bagRef");
		assertTrue(OffsiteServer.requests().contains("GET /pub/kiosk/bagref"));
		assertEquals(EscrowMachineStub.bagNumber, bagRef);
	}

	@Test
	void givesBackALesserAmountAndAnOverpaymentBeyondTheRefundLimit() throws Exception {
		BigDecimal bag = EscrowMachineStub.bagTotal();
		// Paying 3 against 5 is short; paying 10 against 5 overpays by 5, beyond the refund limit
		// of 2, so both payments are given back.
		EscrowMachineStub.payInAmount = new BigDecimal("3");
		postJson("/pub/kiosk/collectOrRejectCash", request("2002", "5"))
				.andExpect(jsonPath("$.status").value(false))
				.andExpect(jsonPath("$.deposited").value("3.000"))
				.andExpect(jsonPath("$.moneyStatus").value("MONEY_REJECTED_LESSER_AMOUNT"));
		EscrowMachineStub.payInAmount = new BigDecimal("10");
		postJson("/pub/kiosk/collectOrRejectCash", request("2003", "5"))
				.andExpect(jsonPath("$.status").value(false))
				.andExpect(jsonPath("$.deposited").value("10.000"))
				.andExpect(jsonPath("$.moneyStatus").value("MONEY_REJECTED_GREATER_AMOUNT"));
		// the same overpayment counted after the machine's 101: the refund owed is kept
		EscrowMachineStub.noteDelayMillis = 300;
		// payInAmount is still 10 from the call above, so the refund owed is 10 - 5 = 5.000.
		postJson("/pub/kiosk/collectOrRejectCash", request("2017", "5"))
				.andExpect(jsonPath("$.refunded").value("5.000"))
				.andExpect(jsonPath("$.moneyStatus").value("MONEY_REJECTED_GREATER_AMOUNT"));
		// All three payments were handed back, so the bag keeps its starting total.
		assertEquals(0, bag.compareTo(EscrowMachineStub.bagTotal()));
		assertEquals(0, EscrowMachineStub.escrowTotal().signum());
		assertTrue(!sent(OffsiteServer.payments(), "cash", "2002") && !sent(OffsiteServer.payments(), "cash", "2003"));
	}

	/** The refund waits the manager's 10 s for the machine to settle before dispensing. */
	@Test
	void refundsAnOverpaymentWithinTheLimit() throws Exception {
		// Paying 6 against 5 overpays by 1, within the limit of 2, so 6 is collected and a single
		// note of denomination 1 is refunded.
		EscrowMachineStub.payInAmount = new BigDecimal("6");
		postJson("/pub/kiosk/collectOrRejectCash", request("2004", "5"))
				.andExpect(jsonPath("$.status").value(true))
				.andExpect(jsonPath("$.collected").value("6.000"))
				.andExpect(jsonPath("$.refunded").value("1.000"))
				.andExpect(jsonPath("$.refundStatus").value("REFUND_DONE"))
				.andExpect(jsonPath("$.lstTotalRefundKIOSKDenomination[0].denomination").value(1.0))
				.andExpect(jsonPath("$.trnxStatus").value("PAYMENT_CAPTURED"));
		assertTrue(sent(OffsiteServer.payments(), "cash", "2004"));
	}

	@Test
	void failsAtOnceWhenNoMachineAnswers() throws Exception {
		// With nothing listening, the failure must come as ESCROW_TIMEOUT in under 5 s; finally
		// starts the machine again on the same port for the tests that follow.
		machine.close();
		try {
			long start = System.currentTimeMillis();
			postJson("/pub/kiosk/collectOrRejectCash", request("2005", "5"))
					.andExpect(jsonPath("$.status").value(false))
					.andExpect(jsonPath("$.machineStatus").value("ESCROW_TIMEOUT"));
			assertTrue(System.currentTimeMillis() - start < 5000);
		} finally {
			machine = EscrowMachineStub.start(EscrowMachineStub.DEFAULT_PORT);
		}
	}

	@Test
	void acceptMoneyDropsTheHeldNotesIntoTheBag() throws Exception {
		BigDecimal bag = EscrowMachineStub.bagTotal();
		// holdNotes leaves 5 in the escrow, which acceptMoney must move into the bag.
		holdNotes(request("2006", "5"));
		postJson("/pub/escrow/acceptMoney", request("2006", "5"))
				.andExpect(jsonPath("$.action").value("acceptMoney"))
				.andExpect(jsonPath("$.docNo").value("2006"))
				.andExpect(jsonPath("$.moneyStatus").value("ACCEPT_MONEY"));
		assertEquals(0, EscrowMachineStub.escrowTotal().signum());
		assertEquals(0, bag.add(new BigDecimal("5")).compareTo(EscrowMachineStub.bagTotal()));
	}

	@Test
	void rejMoneyGivesTheHeldNotesBack() throws Exception {
		BigDecimal bag = EscrowMachineStub.bagTotal();
		holdNotes(request("2007", "5"));
		// RejMoney must empty the escrow without adding anything to the bag.
		postJson("/pub/escrow/RejMoney", request("2007", "5"))
				.andExpect(jsonPath("$.action").value("rejectMoney"))
				.andExpect(jsonPath("$.moneyStatus").value("MONEY_REJECTED"));
		assertEquals(0, EscrowMachineStub.escrowTotal().signum());
		assertEquals(0, bag.compareTo(EscrowMachineStub.bagTotal()));
	}

	@Test
	void paysByCardAndCapturesThePayment() throws Exception {
		// An amount of 5.5 comes back with three decimals as "5.500".
		postJson("/pub/ipos/collectOrRejectCash", request("2008", "5.5"))
				.andExpect(jsonPath("$.amount").value("5.500"))
				.andExpect(jsonPath("$.authorizationCode").isNotEmpty())
				.andExpect(jsonPath("$.currencyCode").value("KWD"))
				.andExpect(jsonPath("$.moneyStatus").value("ACCEPT_MONEY"))
				.andExpect(jsonPath("$.trnxStatus").value("PAYMENT_CAPTURED"));
		assertTrue(sent(OffsiteServer.payments(), "ipos", "2008"));
		// A JSONPath filter checks that the card payment left a log entry with its action.
		mvc.perform(get("/pub/escrow/logs")).andExpect(jsonPath("$[?(@.action == 'collectIposOrReject')]").isNotEmpty());
	}

	@Test
	void failsACardPaymentWhileTheWinEptsServiceDoesNotAnswer() throws Exception {
		// With POS offline, the payment fails as ERROR_WHILE_PAYMENT and nothing is reported to
		// the offsite server.
		POS.offline = true;
		postJson("/pub/ipos/collectOrRejectCash", request("2020", "4"))
				.andExpect(jsonPath("$.iposError").value("ERROR_WHILE_PAYMENT"))
				.andExpect(jsonPath("$.moneyStatus").value("FAIL_ACCEPT_MONEY"));
		assertTrue(!sent(OffsiteServer.payments(), "ipos", "2020"));
	}

	@Test
	void reportsADeclinedCardAsAFailedPayment() throws Exception {
		// Response code "05" comes back as the number 5 in errorCode, and the payment is reported
		// among failures, not payments.
		POS.responseCode = "05";
		postJson("/pub/ipos/collectOrRejectCash", request("2009", "5"))
				.andExpect(jsonPath("$.errorCode").value(5))
				.andExpect(jsonPath("$.iposError").value("TRANSACTION_DECLINED"))
				.andExpect(jsonPath("$.moneyStatus").value("FAIL_ACCEPT_MONEY"));
		assertTrue(sent(OffsiteServer.failures(), "ipos", "2009"));
		assertTrue(!sent(OffsiteServer.payments(), "ipos", "2009"));
	}

	@Test
	void escrowCollectOrRejectServesCashAndCard() throws Exception {
		Map<String, Object> cash = request("2010", "5");
		// serviceCode chooses the branch, and the answer nests under cashmodel for CASH and under
		// iposReceipt for IPOS.
		cash.put("serviceCode", "CASH");
		postJson("/pub/escrow/collectOrRejectCash", cash)
				.andExpect(jsonPath("$.serviceCode").value("CASH"))
				.andExpect(jsonPath("$.cashmodel.moneyStatus").value("ACCEPT_MONEY"))
				.andExpect(jsonPath("$.cashmodel.trnxStatus").value("PAYMENT_CAPTURED"));
		Map<String, Object> card = request("2011", "5");
		card.put("serviceCode", "IPOS");
		postJson("/pub/escrow/collectOrRejectCash", card)
				.andExpect(jsonPath("$.serviceCode").value("IPOS"))
				.andExpect(jsonPath("$.iposReceipt.trnxStatus").value("PAYMENT_CAPTURED"));
		assertTrue(sent(OffsiteServer.payments(), "cash", "2010"));
		assertTrue(sent(OffsiteServer.payments(), "ipos", "2011"));
	}

	@Test
	void logsShowTheSavedTransaction() throws Exception {
		postJson("/pub/kiosk/collectOrRejectCash", request("2012", "5"));
		mvc.perform(get("/pub/escrow/logs")).andExpect(status().isOk())
				.andExpect(jsonPath("$[?(@.docNo == '2012')].action", hasItem("collectCashOrReject")))
				.andExpect(jsonPath("$[?(@.docNo == '2012')].collected", hasItem("5.000")));
	}

	@Test
	void keepsMachineLogs() throws Exception {
		// The POST answers with the whole log list, from which the new entry's id is picked with a
		// JSONPath filter.
		String list = postJson("/pub/escrow/machinelogs", Map.of("customerId", "ML-1", "msgDesc", "FIRST"))
				.andExpect(jsonPath("$[?(@.customerId == 'ML-1')].msgDesc", hasItem("FIRST")))
				.andReturn().getResponse().getContentAsString();
		Object id = ((List<?>) com.jayway.jsonpath.JsonPath.read(list, "$[?(@.customerId == 'ML-1')].id")).get(0);

		// marked as synced, so the log sync leaves it in place
		mvc.perform(put("/pub/escrow/machinelogs").contentType(MediaType.APPLICATION_JSON).content(
				mapper.writeValueAsString(Map.of("id", id, "customerId", "ML-1", "msgDesc", "SECOND", "syncd", "Y"))))
				.andExpect(status().isOk()).andExpect(jsonPath("$[?(@.id == " + id + ")].msgDesc", hasItem("SECOND")));
		mvc.perform(get("/pub/escrow/machinelogs")).andExpect(jsonPath("$[*].id", hasItem(id)));

		// Reading the log back through /pub/escrow/test by id must show the msgDesc written by the
		// PUT.
		mvc.perform(post("/pub/escrow/test").param("netAmount", "5").param("customerId", "ML-2")
				.param("documentNo", "1").param("id", id.toString()))
				.andExpect(status().isOk()).andExpect(jsonPath("$.msgDesc").value("SECOND"));

		CashTransactionEntity trnx = new CashTransactionEntity();
		trnx.setDocNo("2013");
		trnx = cashTransactionRepository.save(trnx);
		// This GET carries a JSON body with the customer id, together with the transaction id as a
		// parameter.
		mvc.perform(get("/pub/escrow/mchnlog").param("id", trnx.getId().toString())
				.contentType(MediaType.APPLICATION_JSON).content("{\"customerId\":\"ML-3\"}"))
				.andExpect(status().isOk()).andExpect(jsonPath("$.docNo").value("2013"));
		// the saved log is still here or already sent to the offsite server by the log sync
		String logs = mvc.perform(get("/pub/escrow/machinelogs")).andReturn().getResponse().getContentAsString();
		assertTrue(logs.contains("\"ML-3\"") || OffsiteServer.logs().stream().anyMatch(l -> "ML-3".equals(l.get("customerId"))));
	}

	@Test
	void dbResetEmptiesTheTables() throws Exception {
		// After the reset the logs must be empty, and machine logs must still accept new rows.
		CashTransactionEntity trnx = new CashTransactionEntity();
		trnx.setDocNo("2014");
		cashTransactionRepository.save(trnx);
		mvc.perform(get("/db/reset")).andExpect(status().isOk()).andExpect(content().string("DONE"));
		mvc.perform(get("/pub/escrow/logs")).andExpect(content().json("[]"));
		postJson("/pub/escrow/machinelogs", Map.of("customerId", "ML-4"))
				.andExpect(jsonPath("$[*].customerId", hasItem("ML-4")));
	}

	@Test
	void servesTheAtmView() throws Exception {
		// /atm forwards to the static page, which must refer to the logs endpoint.
		mvc.perform(get("/atm")).andExpect(status().isOk()).andExpect(forwardedUrl("/atm.html"));
		mvc.perform(get("/atm.html")).andExpect(status().isOk())
				.andExpect(content().string(org.hamcrest.Matchers.containsString("/pub/escrow/logs")));
	}

	@Test
	void posLabelMirrorsTheWinEptsMessageWhileACardPaymentRuns() throws Exception {
		// Each POS step takes 1200 ms, so 100 ms polling sees every message; the scheduler is
		// switched on so the status follows the payment, and it is switched off in finally.
		POS.stepMillis = 1200;
		cardReaderService.iposSchedulerStatus(true);
		Set<String> seen = new HashSet<>();
		try {
			// postJson blocks, so the payment runs on its own thread while this thread polls
			// IPosStatus; an exception there ends only that thread and is caught by the final
			// check that the payment was sent.
			Thread payment = new Thread(() -> {
				try {
					postJson("/pub/ipos/collectOrRejectCash", request("2015", "5"));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			payment.start();
			IPosStatus ipos = deviceHealthService.device(IPosStatus.class);
			while (payment.isAlive()) {
				if ("TRNX_IN_PROGRESS".equals(ipos.getStatus())) {
					seen.add(ipos.getMessageKey() + "=" + ipos.getMessage());
				}
				Thread.sleep(100);
			}
			// Waits up to 20 × 100 ms = 2 s for the status to return to WINEPTS_READY after the
			// request ends.
			for (int i = 0; i < 20 && !"WINEPTS_READY".equals(ipos.getStatus()); i++) {
				Thread.sleep(100);
			}
			assertTrue(seen.containsAll(List.of("INSERT_CARD=Insert Card...", "INSERT_PIN=Insert PIN...",
					"PROCESSING_CARD=Processing Card...")), seen.toString());
			assertEquals("WINEPTS_READY", ipos.getStatus());
			assertEquals("WinEPTS Ready...", ipos.getMessage());
		} finally {
			cardReaderService.iposSchedulerStatus(false);
		}
		assertTrue(sent(OffsiteServer.payments(), "ipos", "2015"));
	}
}
