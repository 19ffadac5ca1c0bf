/*
 * Drives the kiosk payment endpoints under /pub/escrow/ibs through MockMvc and checks each JSON
 * answer against what it leaves behind: the payments and failures the offsite server records, the
 * machine logs, the saved cash transactions and the cassette counts of the IBS hardware stub. The
 * offsite server is started before the Spring context is built, so its URL can be handed to the
 * application, and it is stopped once all tests have run. Request bodies are built as JSON
 * strings. Lookups search the repositories and the offsite server's records by document number,
 * and each test uses its own document numbers, so records that build up across tests do not mix.
 * Tests that change the POS response code or the offsite payment result put them back in finally
 * blocks, so the tests that follow see the default answers.
 */
package com.evvato.jax.ibs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.evvato.jax.IbsMachineSpringTest;
import com.evvato.jax.entities.CashTransactionEntity;
import com.evvato.jax.repository.CashLogRepository;
import com.evvato.jax.repository.CashTransactionRepository;
import com.evvato.stubs.ibs.IbsHardwareService;
import com.evvato.stubs.offsite.OffsiteServer;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import com.jayway.jsonpath.JsonPath;

import KNET_WinEPTS_API.POS;

/**
 * The payment flows of SWibsKioskController (jobs 24-26): the status checks, acceptCash by cash (remittance, FC sale)
 * and by card on each terminal, and pause, resume, cancel and stop of a cash transaction - against the IBS machine,
 * offsite server, WinEPTS and KService stand-ins. KService listens on a port of its own, and the A35 sits on a COM
 * port of its own, so that its batch stays apart from KServiceA35Test's.
 */
@TestPropertySource(properties = { "ipos.kservice.tcp-port=5640", "ipos.kservice.com-port=COM40",
		"ipos.kservice.auto-detect=false" })
class IbsKioskFlowTest extends IbsMachineSpringTest {

	// A JSON member, not a whole object, so it is appended after a comma inside the kiosk object.
	// It asks for one foreign note of 100 for application 801, which is why the FC sale tests
	// expect FX1 to drop to 49.
	private static final String FC_SALE = "\"fcSaleApplicationId\":[{\"applicationId\":801,\"foreignAmount\":100,"
			+ "\"foreignCurrencyQuote\":\"USD\",\"dispenceDenomination\":{\"100\":1}}]";

	// Runs before the context starts. clear() drops records left by other classes that use the
	// same static server, and the method references make the URL resolve only when the property is
	// read, after start() has run.
	@DynamicPropertySource
	static void offsite(DynamicPropertyRegistry registry) throws Exception {
		OffsiteServer.clear();
		OffsiteServer.start(0);
		registry.add("jax.offsite.url", OffsiteServer::url);
		registry.add("jax.radar.url", OffsiteServer::url);
	}

	// Clears and stops the static server so the next test class starts it afresh.
	@AfterAll
	static void stopOffsite() {
		OffsiteServer.clear();
		OffsiteServer.stop();
	}

	@Autowired
	MockMvc mvc;

	@Autowired
	CashTransactionRepository cashTransactionRepository;

	@Autowired
	CashLogRepository cashLogRepository;

	// Posts JSON to /pub/escrow/ibs/<path>. The status checks pass an empty body.
	private ResultActions ibs(String path, String body) throws Exception {
		return mvc.perform(post("/pub/escrow/ibs/" + path).contentType(MediaType.APPLICATION_JSON).content(body));
	}

	// Returns the response as text so a receipt can be posted back as the body of the next call,
	// as pause, resume and cancel do.
	private static String body(ResultActions result) throws Exception {
		return result.andReturn().getResponse().getContentAsString();
	}

	/** An acceptCash request; kiosk holds the extra "kiosk" members (iposType, transactionId, fcSaleApplicationId). */
	private static String payment(String serviceCode, String product, String docNo, String amount, String kiosk) {
		// Plain concatenation with no escaping. kiosk must be empty or begin with a comma. docId
		// is "9" followed by docNo, so docNo "5101" gives docId "95101", and amount is written as
		// an unquoted JSON number.
		return "{\"serviceCode\":\"" + serviceCode + "\",\"product\":\"" + product + "\",\"trackId\":\"7001\",\"docNo\":\""
				+ docNo + "\",\"docFy\":\"2024\",\"docId\":\"9" + docNo + "\",\"amount\":" + amount
				+ ",\"currencyQuote\":\"KWD\",\"channel\":\"KIOSK\",\"kiosk\":{\"companyId\":\"1\",\"applicationCountryId\":\"91\","
				+ "\"branchCode\":\"78\",\"mUserName\":\"K1\",\"refundLimit\":5" + kiosk + "}}";
	}

	// Card requests use serviceCode IPOS, terminal 1 and transaction id "T" followed by docNo, and
	// they carry the FC_SALE member even for remittances.
	private static String card(String iposType, String product, String docNo, String amount) {
		return payment("IPOS", product, docNo, amount, ",\"iposType\":\"" + iposType + "\",\"terminalId\":\"1\","
				+ "\"transactionId\":\"T" + docNo + "\"," + FC_SALE);
	}

	/** Whether the offsite server's payments or failures hold one of this payId. */
	private static boolean sentTo(List<Map<String, Object>> received, String payId) {
		// Reads request.params.payId from each recorded call. The tests look it up by docNo
		// because the card test shows the receipt's payId equal to docNo.
		return received.stream()
				.anyMatch(p -> payId.equals(((Map<?, ?>) ((Map<?, ?>) p.get("request")).get("params")).get("payId")));
	}

	/** msgSeq of the machine logs of a document: still here, or already synced to the offsite server (and deleted). */
	private Set<String> logSeqs(String docNo) {
		// A set, so a msgSeq found both locally and on the offsite server counts once.
		Set<String> seqs = new HashSet<>();
		cashLogRepository.findAll().forEach(l -> {
			if (docNo.equals(l.getDocumentNo())) {
				seqs.add(l.getMsgSeq());
			}
		});
		OffsiteServer.logs().forEach(l -> {
			if (docNo.equals(l.get("documentNo"))) {
				// String.valueOf makes a numeric msgSeq from the offsite JSON compare equal to the
				// repository's string values.
				seqs.add(String.valueOf(l.get("msgSeq")));
			}
		});
		return seqs;
	}

	private boolean saved(Predicate<CashTransactionEntity> transaction) {
		// findAll gives an Iterable, so it is turned into a sequential stream for anyMatch.
		return StreamSupport.stream(cashTransactionRepository.findAll().spliterator(), false).anyMatch(transaction);
	}

	private boolean transactionSaved(String docNo, String action) {
		return saved(t -> docNo.equals(t.getDocNo()) && action.equals(t.getAction()));
	}

	@Test
	void statusOfPaymentsAndCashBox() throws Exception {
		// The status endpoints take no fields; with the stub at its defaults every device reports
		// true.
		ibs("validatePaymentStatus", "").andExpect(jsonPath("$.cashStatus").value(true))
				.andExpect(jsonPath("$.iposStatus").value(true));
		ibs("validateCashStatus", "").andExpect(jsonPath("$.cashAcceptor").value(true))
				.andExpect(jsonPath("$.localCurrencyDispenser").value(true))
				.andExpect(jsonPath("$.kdDispenser.cassette1").value(true));
		// A non-default acceptor status and an empty KD1 must turn only those two flags false,
		// while cassette2 stays true, which shows that each cassette is reported on its own.
		IbsHardwareService.setDeviceStatus("Acceptor", "03");
		IbsHardwareService.setCassetteCount("KD1", 0);
		ibs("validateCashStatus", "").andExpect(jsonPath("$.cashAcceptor").value(false))
				.andExpect(jsonPath("$.kdDispenser.cassette1").value(false))
				.andExpect(jsonPath("$.kdDispenser.cassette2").value(true));
	}

	@Test
	void cashRemittanceAndFcSaleAreCapturedAndSaved() throws Exception {
		// Collected amounts come back with three decimals: an amount of 15 gives "15.000".
		ibs("acceptCash", payment("CASH", "IBS_KIOSK_REMIT", "5101", "15", ""))
				.andExpect(jsonPath("$.cashmodel.collected").value("15.000"))
				.andExpect(jsonPath("$.cashmodel.moneyStatus").value("ACCEPT_MONEY"))
				.andExpect(jsonPath("$.cashmodel.trnxStatus").value("PAYMENT_CAPTURED"));
		assertTrue(sentTo(OffsiteServer.payments(), "5101"));
		// containsAll, not equals, because the machine may write further logs for the same
		// document.
		assertTrue(logSeqs("5101").containsAll(Set.of("9", "10", "29")));
		assertTrue(transactionSaved("5101", "acceptCashRemit"));

		// The FC sale passes FC_SALE in the kiosk object, and the answer must list the 100 note
		// handed out.
		ibs("acceptCash", payment("CASH", "IBS_KIOSK_FCSALE", "5102", "31", "," + FC_SALE))
				.andExpect(jsonPath("$.cashmodel.collected").value("31.000"))
				.andExpect(jsonPath("$.cashmodel.lstTotalFcSaleKIOSKDenomination[0].denomination").value(100))
				.andExpect(jsonPath("$.cashmodel.trnxStatus").value("PAYMENT_CAPTURED"));
		assertEquals(49, IbsHardwareService.getCassetteCount("FX1"));
		assertTrue(sentTo(OffsiteServer.payments(), "5102"));
		assertTrue(transactionSaved("5102", "acceptCashFcSale"));
	}

	@Test
	void cardPaymentOnEachTerminalIsCaptured() throws Exception {
		// Each pair is the iposType sent and the iposType expected back on the receipt.
		String[][] terminals = { { "IPOS_OLD", "OLD" }, { "IPOS_NEW", "NEW" }, { "IPOS_WIRELESS", "WIRELESS" },
				{ "IPOS_A35", "A35" } };
		for (int i = 0; i < terminals.length; i++) {
			// Gives document numbers 5200 to 5203, one per terminal.
			String docNo = "520" + i;
			String receipt = body(ibs("acceptCash", card(terminals[i][0], "IBS_KIOSK_REMIT", docNo, "12"))
					.andExpect(jsonPath("$.iposReceipt.iposType").value(terminals[i][1]))
					.andExpect(jsonPath("$.iposReceipt.amount").value("12.000"))
					.andExpect(jsonPath("$.iposReceipt.payId").value(docNo))
					.andExpect(jsonPath("$.iposReceipt.trnxStatus").value("PAYMENT_CAPTURED")));
			assertTrue(sentTo(OffsiteServer.payments(), docNo), terminals[i][0]);
			// The authorization code is read from the receipt so the saved transaction can be
			// matched by it.
			String authCode = JsonPath.read(receipt, "$.iposReceipt.authorizationCode");
			assertTrue(saved(t -> authCode.equals(t.getAuthorizationCode())), terminals[i][0]);
		}
		// an FC sale paid by card hands out the foreign notes
		ibs("acceptCash", card("IPOS_A35", "IBS_KIOSK_FCSALE", "5210", "31"))
				.andExpect(jsonPath("$.iposReceipt.trnxStatus").value("PAYMENT_CAPTURED"));
		// One 100 note taken from FX1 leaves 49, the same as the cash FC sale.
		assertEquals(49, IbsHardwareService.getCassetteCount("FX1"));
		assertTrue(sentTo(OffsiteServer.payments(), "5210"));
	}

	@Test
	void declinedCardPaymentIsReportedAsAFailure() throws Exception {
		// A static field of the WinEPTS stub: while it holds this value the IPOS_OLD payment is
		// declined, and it is set back to null in finally so later card payments are approved.
		POS.responseCode = "51";
		try {
			ibs("acceptCash", card("IPOS_OLD", "IBS_KIOSK_REMIT", "5301", "12"))
					.andExpect(jsonPath("$.iposReceipt.moneyStatus").value("FAIL_ACCEPT_MONEY"))
					.andExpect(jsonPath("$.iposReceipt.trnxStatus").value("TRANSACTION_DECLINED"));
		} finally {
			POS.responseCode = null;
		}
		// above the card's limit on the A35
		ibs("acceptCash", card("IPOS_A35", "IBS_KIOSK_REMIT", "5302", "6000"))
				.andExpect(jsonPath("$.iposReceipt.errorDescription").value("DECLINED - INSUFFICIENT FUNDS"))
				.andExpect(jsonPath("$.iposReceipt.trnxStatus").value("TRANSACTION_DECLINED"));
		assertTrue(sentTo(OffsiteServer.failures(), "5301"));
		assertTrue(sentTo(OffsiteServer.failures(), "5302"));
		assertFalse(sentTo(OffsiteServer.payments(), "5301") || sentTo(OffsiteServer.payments(), "5302"));
	}

	@Test
	void lesserAmountIsAcceptedThenPausedAndResumed() throws Exception {
		// The next cash-in brings only 10 of the 15 asked, leaving 5.000 pending.
		IbsHardwareService.setNextCashIn(new BigDecimal("10"));
		String receipt = body(ibs("acceptCash", payment("CASH", "IBS_KIOSK_REMIT", "5401", "15", ""))
				.andExpect(jsonPath("$.cashmodel.moneyStatus").value("MONEY_COLLECTED_LESSER_AMOUNT"))
				.andExpect(jsonPath("$.cashmodel.pendingAmount").value("5.000")));
		// A lesser amount is already reported to the offsite server as a failure before any pause.
		assertTrue(sentTo(OffsiteServer.failures(), "5401"));

		// The acceptCash receipt is posted back unchanged as the pause request, and the pause
		// receipt then becomes the resume request, so the calls must run in this order.
		receipt = body(ibs("pauseTrnx", receipt).andExpect(jsonPath("$.cashmodel.machineStatus").value("LESSER_NOTES"))
				.andExpect(jsonPath("$.cashmodel.trnxStatus").value("CASH_PAYMENT_PROCESS")));
		// Resuming collects the missing 5, bringing the total to 15.000 and turning the action
		// into resumeCashRemit.
		ibs("resumeTrnx", receipt).andExpect(jsonPath("$.cashmodel.action").value("resumeCashRemit"))
				.andExpect(jsonPath("$.cashmodel.collected").value("15.000"))
				.andExpect(jsonPath("$.cashmodel.trnxStatus").value("PAYMENT_CAPTURED"));
		assertTrue(sentTo(OffsiteServer.payments(), "5401"));
		assertTrue(transactionSaved("5401", "resumeCashRemit"));
	}

	@Test
	void cancelRefundsTheNotesAndStopReportsThem() throws Exception {
		IbsHardwareService.setNextCashIn(new BigDecimal("10"));
		// Only 10 of 15 is taken in; that receipt becomes the cancel request.
		String receipt = body(ibs("acceptCash", payment("CASH", "IBS_KIOSK_REMIT", "5501", "15", "")));
		ibs("cancelTrnx", receipt).andExpect(jsonPath("$.cashmodel.refunded").value("10.000"))
				.andExpect(jsonPath("$.cashmodel.refundStatus").value("REFUND_DONE"));
		// The 10 refunded comes out of KD1, which the transaction manager test shows holds 10.000
		// notes, leaving 99.
		assertEquals(99, IbsHardwareService.getCassetteCount("KD1"));
		assertTrue(transactionSaved("5501", "canceltransaction"));

		IbsHardwareService.setNextCashIn(new BigDecimal("10"));
		ibs("acceptCash", payment("CASH", "IBS_KIOSK_REMIT", "5502", "15", ""));
		// stopTrnx takes its own body, keyed by paymentId and referenceId, rather than a receipt,
		// and reports the 10 collected for 5502.
		ibs("stopTrnx", "{\"amount\":\"15\",\"currencyQuote\":\"KWD\",\"refundLimit\":\"5\",\"paymentId\":\"5502\","
				+ "\"customerId\":\"7001\",\"referenceId\":\"5502\"}")
				.andExpect(jsonPath("$.cashmodel.action").value("stoptransaction"))
				.andExpect(jsonPath("$.cashmodel.collected").value("10.000"));
	}

	@Test
	void emptyForeignCassettesFailTheFcSale() throws Exception {
		// Empties all four foreign cassettes so no foreign note can be handed out.
		for (String cassette : new String[] { "FX1", "FX2", "FX3", "FX4" }) {
			IbsHardwareService.setCassetteCount(cassette, 0);
		}
		// With the notes asked for but no cassette able to give them, the sale is declined and
		// reported as a failure, never as a payment.
		ibs("acceptCash", payment("CASH", "IBS_KIOSK_FCSALE", "5601", "31", "," + FC_SALE))
				.andExpect(jsonPath("$.cashmodel.machineStatus").value("MCHN_CASSETTE_IS_EMPTY"))
				.andExpect(jsonPath("$.cashmodel.foreignRefundStatus").value("REFUND_FAIL"))
				.andExpect(jsonPath("$.cashmodel.trnxStatus").value("TRANSACTION_DECLINED"));
		assertTrue(sentTo(OffsiteServer.failures(), "5601"));
		assertFalse(sentTo(OffsiteServer.payments(), "5601"));
		// no foreign notes asked for: nothing is dispensed, so no sale either
		ibs("acceptCash", payment("CASH", "IBS_KIOSK_FCSALE", "5602", "31", ""))
				.andExpect(jsonPath("$.cashmodel.foreignRefundStatus").value("REFUND_FAIL"));
		// Even with no notes asked for, nothing reaches the offsite payments.
		assertFalse(sentTo(OffsiteServer.payments(), "5602"));
	}

	@Test
	void paymentTheOffsiteServerDoesNotCaptureIsReportedAsAFailure() throws Exception {
		// Makes the offsite server refuse the payment. The money is still accepted locally, but
		// the transaction is declined. The setting goes back to CAPTURED in finally.
		OffsiteServer.setting("payment.resultCode", "DECLINED");
		try {
			ibs("acceptCash", payment("CASH", "IBS_KIOSK_REMIT", "5701", "15", ""))
					.andExpect(jsonPath("$.cashmodel.moneyStatus").value("ACCEPT_MONEY"))
					.andExpect(jsonPath("$.cashmodel.trnxStatus").value("TRANSACTION_DECLINED"));
		} finally {
			OffsiteServer.setting("payment.resultCode", "CAPTURED");
		}
		assertTrue(sentTo(OffsiteServer.failures(), "5701"));
	}
}
