/*
 * Boots the whole application against a SQLite file and exercises the /ibs/ipos endpoints through
 * MockMvc, a raw socket to KService, captured console output and private manager methods called by
 * reflection. Before the context starts, the offsite server is given IPOS settings and an adapter
 * version list, and KService is pointed at a TCP port found free. The readiness test is the only
 * one with @Order, so under OrderAnnotation it runs before the others, which carry no order. State
 * passes between tests: static POS flags are reset in finally blocks, KService is stopped and then
 * initialized again in one test, and A35 payments stay in the batch until a settlement closes it.
 */
package com.evvato.jax.ipos;

import static org.hamcrest.Matchers.matchesPattern;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.evvato.jax.SWKioskLauncher;
import com.evvato.jax.ipos.service.KServiceStartup;
import com.evvato.jax.kiosk.A35KioskIposTransactionDto;
import com.evvato.jax.kiosk.KioskIposTransactionDto;
import com.evvato.jax.manager.IbsKioskIposTrnxManager;
import com.evvato.jax.manager.IbsKioskNewIposTranxManagerV1;
import com.evvato.stubs.offsite.OffsiteServer;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import KNET_WinEPTS_API.POS;

/**
 * IPOS jobs 5, 6 and 21-23 and the rules they rest on, in one running application against the offsite server,
 * WinEPTS and A35 (KService) stand-ins; KService listens on a free port.
 */
@SpringBootTest(classes = SWKioskLauncher.class, properties = "spring.datasource.url=jdbc:sqlite:target/test.db")
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class IposTest {

	/**
	 * Static because it is set in the static property method before the context exists and is read
	 * later by the property supplier and by the socket test.
	 */
	static int kservicePort;

	@DynamicPropertySource
	static void stands(DynamicPropertyRegistry registry) throws Exception {
		// These settings are in place before start so the IPOS details and version answers carry
		// them, and the first test checks the values logged from them.
		OffsiteServer.setting("adaptor.version", "2.0.0, 1.9.0");
		OffsiteServer.setting("ipos.terminalId", "90001");
		OffsiteServer.setting("ipos.type", "IPOS_NEW");
		OffsiteServer.setting("ipos.allowed", "true");
		OffsiteServer.start(0);
		registry.add("jax.offsite.url", OffsiteServer::url);
		registry.add("jax.radar.url", OffsiteServer::url);
		// Binds port 0 to learn a free port, then closes the socket so KService can bind that port
		// itself.
		try (ServerSocket free = new ServerSocket(0)) {
			kservicePort = free.getLocalPort();
		}
		registry.add("ipos.kservice.tcp-port", () -> kservicePort);
	}

	@AfterAll
	static void stop() {
		// Puts the version setting back before stopping the static server, which other test
		// classes use too.
		OffsiteServer.setting("adaptor.version", "1.0.0");
		OffsiteServer.stop();
	}

	@Autowired
	MockMvc mvc;

	@Autowired
	KServiceStartup kServiceStartup;

	@Autowired
	IbsKioskIposTrnxManager iposTrnxManager;

	@Autowired
	IbsKioskNewIposTranxManagerV1 newIposManagerV1;

	/**
	 * Posts JSON to /ibs/ipos/<path>.
	 */
	private ResultActions ipos(String path, String body) throws Exception {
		return mvc.perform(post("/ibs/ipos/" + path).contentType(MediaType.APPLICATION_JSON).content(body));
	}

	/**
	 * Checks every 100 ms, up to seconds × 10 times, and stops early once the condition holds. For
	 * 20 seconds that is at most 200 checks. The final assert fails if the condition never became
	 * true.
	 */
	static void await(BooleanSupplier condition, int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Job 5: first, as it runs 10 s after start and resets the IPOS_NEW connection. */
	@Test
	@Order(1)
	void readyAppFetchesIposDetailsShowsVersionNoticeAndResetsIposNew(CapturedOutput output) throws Exception {
		// Waits up to 20 s for the log line that marks the end of the work done after startup.
		await(() -> output.getOut().contains("------ closing Connection Success ------"), 20);
		assertTrue(OffsiteServer.requests().contains("GET /pub/adaptor/ipos/details"));
		String out = output.getOut();
		assertTrue(out.contains("POS_TERMINAL : 90001 POS_ALLOWED : true posType : IPOS_NEW"));
		assertTrue(out.contains("Version 2.0.0 is available (this adapter runs 1.0.0)"));
		assertTrue(out.contains("IPOS_NEW close"));
		// The close must be logged before the reconnect, which is what shows the connection was
		// reset.
		assertTrue(out.indexOf("IPOS_NEW close") < out.indexOf("IPOS_NEW initialize : CONNECTED"));
		assertTrue(out.contains("IPOS_NEW disconnect machine -1"));
	}

	/** Job 6: KService listens on its port; an Init request there initialises the terminal. */
	@Test
	void kserviceListensAndInitRequestInitialisesTheTerminal(CapturedOutput output) throws Exception {
		assertTrue(kServiceStartup.isRunning());
		try (Socket socket = new Socket("127.0.0.1", kservicePort)) {
			// A single newline-terminated JSON request of type Init.
			socket.getOutputStream().write("{\"requestType\":\"Init\"}\n".getBytes(StandardCharsets.UTF_8));
			// A read of -1 means KService closed the connection without writing any reply.
			assertEquals(-1, socket.getInputStream().read());
		}
		// The terminal is initialized after the socket has closed, so the result is awaited in the
		// log.
		await(() -> output.getOut().contains("[Init] initializeTerminal() result: CONNECTED"), 5);
	}

	/** Job 21: the WinEPTS terminal check, and the IPOS_NEW initialize, close and payment. */
	@Test
	void iposEndpoints() throws Exception {
		try {
			// A static flag of the WinEPTS stub that makes validate answer "false". It is cleared
			// in finally even if an assertion fails.
			POS.offline = true;
			ipos("validate", "").andExpect(content().string("false"));
			POS.offline = false;
			ipos("validate", "").andExpect(content().string("true"));
		} finally {
			POS.offline = false;
		}
		ipos("initialize", "{\"terminalId\":\"1\"}").andExpect(jsonPath("$.iposStatus").value(true))
				.andExpect(jsonPath("$.description").value("CONNECTED"));
		ipos("close", "{\"terminalId\":\"1\"}").andExpect(jsonPath("$.iposStatus").value(true));
		// An approved payment echoes the amount and carries a six-digit authorization number.
		ipos("payment", "{\"transactionId\":\"T3\",\"transactionAmount\":\"2500\"}")
				.andExpect(jsonPath("$.iposStatus").value(true)).andExpect(jsonPath("$.actionCode").value("APPROVE"))
				.andExpect(jsonPath("$.transactionAmount").value("2500"))
				.andExpect(jsonPath("$.authorizationNumber").value(matchesPattern("\\d{6}")));
		// The dummy receipt carries an amount of "0".
		assertEquals("0", iposTrnxManager.convertDummyIPosToReceipt().getAmount());
	}

	/** Job 22: A35 connection, KService connectivity, initialize and status. */
	@Test
	void a35ConnectionEndpoints() throws Exception {
		ipos("A35/connection", "").andExpect(content().string("CONNECTED"));
		ipos("A35/kservice/connectivity", "").andExpect(jsonPath("$.connected").value(true));
		ipos("A35/initialize", "").andExpect(content().string("CONNECTED"));
		ipos("A35/status", "").andExpect(jsonPath("$.iposStatus").value(true))
				.andExpect(jsonPath("$.description").value("READY"));
	}

	/** Job 23: A35 payment, last transaction, cancel, settlement and clear key. */
	@Test
	void a35TransactionEndpoints() throws Exception {
		ipos("A35/settlement", "{\"transactionId\":\"S0\"}"); // closes the batch other tests left open
		// Payment T1 of 1500 is placed first so the last-transaction call has something to report.
		ipos("A35/payment", "{\"transactionId\":\"T1\",\"transactionAmount\":\"1500\"}")
				.andExpect(jsonPath("$.responseType").value("PaymentResponse"))
				.andExpect(jsonPath("$.trackId").value("T1"))
				.andExpect(jsonPath("$.fullResponse.amount").value("1500"))
				.andExpect(jsonPath("$.fullResponse.authCode").value(matchesPattern("\\d{6}")));
		ipos("A35/last-transaction", "{\"transactionId\":\"L1\"}").andExpect(jsonPath("$.fullResponse.amount").value("1500"));
		// A second payment of 700; the settlement below reports 700 after T1 is voided, so the
		// voided 1500 is not part of the batch total.
		ipos("A35/payment", "{\"transactionId\":\"T2\",\"transactionAmount\":\"700\"}");
		ipos("A35/cancel", "{\"transactionId\":\"T1\"}").andExpect(jsonPath("$.fullResponse.transRspMsg").value("VOID APPROVED"));
		ipos("A35/settlement", "{\"transactionId\":\"S1\"}").andExpect(jsonPath("$.fullResponse.amount").value("700"));
		ipos("A35/clear-key", "{\"transactionId\":\"K1\"}").andExpect(jsonPath("$.iposStatus").value(true));
	}

	@Test
	void paymentWithoutTrackIdOrWithZeroOrNonNumericAmountIsRefused() throws Exception {
		// A missing transactionId is refused with its own description, before the amount is
		// checked.
		ipos("payment", "{\"transactionAmount\":\"100\"}").andExpect(jsonPath("$.iposStatus").value(false))
				.andExpect(jsonPath("$.description").value("transactionId is required"));
		ipos("payment", "{\"transactionId\":\"V1\",\"transactionAmount\":\"0\"}")
				.andExpect(jsonPath("$.description").value("transactionAmount must be greater than zero"));
		// The amount has a letter O in place of a zero, so the A35 path refuses it as not a
		// number.
		ipos("A35/payment", "{\"transactionId\":\"V2\",\"transactionAmount\":\"1O0\"}")
				.andExpect(jsonPath("$.responseType").value("ErrorResponse"))
				.andExpect(jsonPath("$.fullResponse.transRspMsg").value("transactionAmount must be a valid number"));
	}

	@Test
	void paymentBeforeKServiceIsInitialisedIsRefusedUntilInitialize() throws Exception {
		kServiceStartup.stop();
		try {
			ipos("A35/payment", "{\"transactionId\":\"N1\",\"transactionAmount\":\"100\"}")
					.andExpect(jsonPath("$.responseType").value("ErrorResponse"))
					.andExpect(jsonPath("$.fullResponse.transRspMsg")
							.value("KService not initialized for PAYMENT. Please call /ibs/ipos/A35/initialize first."));
		} finally {
			ipos("A35/initialize", "").andExpect(content().string("CONNECTED"));
		}
		ipos("A35/payment", "{\"transactionId\":\"N2\",\"transactionAmount\":\"100\"}")
				.andExpect(jsonPath("$.responseType").value("PaymentResponse"));
	}

	@Test
	void declinedAnswerIsNoPayment() throws Exception {
		// The test expects the WinEPTS stub to decline an amount this large, reporting
		// insufficient funds.
		ipos("payment", "{\"transactionId\":\"D1\",\"transactionAmount\":\"99000000\"}")
				.andExpect(jsonPath("$.iposStatus").value(false)).andExpect(jsonPath("$.actionCode").value("DECLINE"))
				.andExpect(jsonPath("$.description").value("DECLINED - INSUFFICIENT FUNDS"));
	}

	/** Six digits, not all zeros, blanks around allowed: the same rule in the KService and the WinEPTS managers. */
	@Test
	void authorizationCodeIsSixDigitsNotAllZeros() {
		// Unwraps the Spring proxy so reflection reaches the private method on the bean itself.
		Object v1 = AopTestUtils.getTargetObject(newIposManagerV1);
		// "000001" passes because only all zeros is refused.
		String[] valid = { "160248", " 000001 " };
		// Covers all zeros, five digits, seven digits, a letter among digits, an empty string and
		// null.
		String[] invalid = { "000000", "16024", "1602489", "16o248", "", null };
		for (String code : valid) {
			assertEquals(true, ReflectionTestUtils.invokeMethod(v1, "isSixDigitAuthorizationCode", code), code);
			assertEquals(true, ReflectionTestUtils.invokeMethod(iposTrnxManager, "isValidAuthorizationCode", code), code);
		}
		for (String code : invalid) {
			assertEquals(false, ReflectionTestUtils.invokeMethod(v1, "isSixDigitAuthorizationCode", code), code);
			assertEquals(false, ReflectionTestUtils.invokeMethod(iposTrnxManager, "isValidAuthorizationCode", code), code);
		}
		// an approval whose code the A35 gives only in its message keeps that code
		A35KioskIposTransactionDto a35 = new A35KioskIposTransactionDto();
		a35.setResponseType("PaymentResponse");
		A35KioskIposTransactionDto.FullResponse full = new A35KioskIposTransactionDto.FullResponse();
		full.setTransRspMsg("APPROVED AUTH CODE - 482913");
		a35.setFullResponse(full);
		// The second argument is null, so the authorization code can only come from the message
		// text parsed by the mapping.
		KioskIposTransactionDto mapped = ReflectionTestUtils.invokeMethod(v1, "mapA35PaymentToLegacy", a35, null);
		assertEquals("482913", mapped.getAuthorizationNumber());
	}
}
