package com.evvato.jax.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvato.jax.SWKioskLauncher;
import com.evvato.jax.adapter.kwt2.KWTIbsCardReaderService;
import com.evvato.jax.device.CardReaderStatus;
import com.evvato.jax.device.DeviceConstants;
import com.evvato.jax.device.DeviceRestModels;
import com.evvato.jax.entities.CashMachineLogs;
import com.evvato.jax.exception.ApiHttpExceptions;
import com.evvato.jax.kiosk.service.CashMachineLoggger;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import com.evvato.stubs.offsite.OffsiteServer;
import pacicardlibrary.PACICardAPI;

/**
 * Jobs 2, 3 and 4: pairing and session at start, health and log sync, the PACI card read and pushed - against the
 * offsite server and PACI reader stand-ins.
 */
@SpringBootTest(classes = SWKioskLauncher.class, properties = "spring.datasource.url=jdbc:sqlite:target/adapter-test.db")
class DeviceAdapterTest {

	/**
	 * Registered properties are resolved when the context starts, so the server must already be
	 * running for its URL to be known.
	 */
	@DynamicPropertySource
	static void offsite(DynamicPropertyRegistry registry) throws Exception {
		// Port 0 lets the operating system pick a free port; the method reference reads the chosen
		// port's URL later.
		OffsiteServer.start(0);
		registry.add("jax.offsite.url", OffsiteServer::url);
		registry.add("jax.radar.url", OffsiteServer::url);
	}

	@AfterAll
	static void stop() {
		// The reader is reset first so no inserted card stays in it for test classes that run
		// after this one.
		PACICardAPI.reset();
		OffsiteServer.stop();
	}

	@Autowired
	ACardReaderService cardReaderService;

	@Autowired
	DeviceHealthService deviceHealthService;

	@Autowired
	CashMachineLoggger cashMachineLoggger;

	@Autowired
	DeviceConnectorClient deviceConnectorClient;

	/**
	 * Polls up to 100 times with 100 ms sleeps, about 10 seconds in all, then asserts once more so
	 * a timeout fails the test instead of passing silently.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The last card the offsite server received with that civil ID, once it is there. */
	static Map<?, ?> awaitCard(String identity) throws InterruptedException {
		// A card counts only once its data carries the given identity; cards pushed by other tests
		// are ignored.
		await(() -> OffsiteServer.cards().stream().anyMatch(c -> identity.equals(((Map<?, ?>) c.get("data")).get("identity"))));
		List<Map<String, Object>> cards = OffsiteServer.cards();
		// The scan runs backwards from the newest entry, so the latest push for an identity wins.
		// The loop has no bound because the await above has already seen a match.
		for (int i = cards.size() - 1;; i--) {
			Map<?, ?> data = (Map<?, ?>) cards.get(i).get("data");
			if (identity.equals(data.get("identity"))) {
				return data;
			}
		}
	}

	@Test
	void pairsTheDeviceAndOpensASessionAtStart() throws Exception {
		// The card reader bean chosen for the configured tenant is the KWT IBS implementation.
		assertTrue(cardReaderService instanceof KWTIbsCardReaderService);
		assertTrue(cardReaderService.isDeviceClientConnected());
		// Exactly one pairing is expected, since the shared context paired once at start.
		assertEquals(1, OffsiteServer.pairings().size());
		Map<String, Object> session = OffsiteServer.sessions().get(0);
		// The session token held by the service must be the one the offsite server issued in its
		// first session.
		assertEquals(session.get("deviceSessionToken"), cardReaderService.getSessionPairingCreds().getDeviceSessionToken());
		assertEquals(String.valueOf(session.get("terminalId")), cardReaderService.getTerminalId().toString());
		assertEquals("1.0.0", cardReaderService.getVersion());
		Map<String, Object> iposDetails = cardReaderService.fetchIposDetails();
		assertNotNull(iposDetails);
		assertEquals("IPOS_NEW", iposDetails.get("iposType"));
	}

	@Test
	void readsTheCivilIdCardAndPushesItToTheOffsiteServer() throws Exception {
		// Names come in two parts and dates as yyyyMMdd.
		PACICardAPI.insertCard(Map.of("Civil_ID", "285010112345", "EnglishName_1", "AHMED", "EnglishName_2", "ALI",
				"Birth_Date", "19850101", "Card_Expiry_Date", "20991231"));
		Map<?, ?> data = awaitCard("285010112345");
		// The two English name parts are joined with a single space.
		assertEquals("AHMED ALI", data.get("fullName"));
		// The date is reshaped from 19850101 to 1985/01/01.
		assertEquals("1985/01/01", data.get("dob"));
		CardReaderStatus status = deviceHealthService.device(CardReaderStatus.class);
		assertEquals(ACardReaderService.CardStatus.SCANNED, status.getCardStatus());
		assertEquals("285010112345", status.getDetails().getIdentity());
		// The card push carries the terminal id as the systemid query parameter.
		assertTrue(OffsiteServer.requests().contains("POST /pub/device/status/card?systemid=" + cardReaderService.getTerminalId()));

		PACICardAPI.removeCard();
		// The same status object is polled, so the reader service updates it in place when the
		// card is taken out.
		await(() -> status.getCardStatus() == ACardReaderService.CardStatus.REMOVED);
	}

	@Test
	void reportsHealthAndSyncsMachineLogs() {
		// The health task is called directly rather than waiting for any schedule to fire it.
		deviceHealthService.updateTask();
		List<Map<String, Object>> health = OffsiteServer.health();
		assertFalse(health.isEmpty());

		CashMachineLogs log = new CashMachineLogs();
		log.setMsgDesc("BAG_REPORT");
		cashMachineLoggger.save(log);
		// After the sync, the saved log has reached the server tagged as a cash machine log, and
		// nothing is left waiting to be synced locally.
		deviceHealthService.syncLogs();
		assertTrue(OffsiteServer.logs().stream().anyMatch(l -> "BAG_REPORT".equals(l.get("msgDesc"))
				&& "CASH_MACHINE_LOGS".equals(l.get("logType"))));
		assertTrue(cashMachineLoggger.readLogsToBeSynced().isEmpty());
	}

	@Test
	void marksAnExpiredCardAndStillPushesIt() throws Exception {
		// The card expired on 2020-01-01, yet awaitCard still sees it pushed.
		PACICardAPI.insertCard(Map.of("Civil_ID", "279020254321", "EnglishName_1", "OLD", "Birth_Date", "19790202",
				"Card_Expiry_Date", "20200101"));
		awaitCard("279020254321");
		CardReaderStatus status = deviceHealthService.device(CardReaderStatus.class);
		assertEquals(ACardReaderService.CardStatus.CARD_EXPIRED, status.getCardStatus());
		assertTrue(status.getDetails().isExpired());
		PACICardAPI.removeCard();
	}

	@Test
	void reportsAnUnauthorizedPaymentCaptureAsAnError() {
		DeviceRestModels.DeviceRestModel stale = new DeviceRestModels.DeviceRestModel();
		stale.setDeviceRegId("0");
		stale.setDeviceSessionToken("expired");
		assertThrows(ApiHttpExceptions.ApiHttpClientException.class,
				() -> deviceConnectorClient.captureIBSKioskPayment(stale, stale, Map.of()));
		assertThrows(ApiHttpExceptions.ApiHttpClientException.class,
				() -> deviceConnectorClient.captureIBSKioskFailedPayment(stale, stale, Map.of()));
	}

	@Test
	void requestTokenFollowsTheSessionOfThePairedDevice() {
		DeviceRestModels.DeviceRestModel device = new DeviceRestModels.DeviceRestModel();
		device.setDeviceRegId("R1");
		device.setDeviceRegToken("T1");
		DeviceRestModels.DeviceRestModel session = new DeviceRestModels.DeviceRestModel();
		session.setDeviceSessionToken("S1");
		// The token is the same for the same session and device inputs, and it changes when only
		// the session token changes.
		String token = DeviceConstants.generateDeviceReqToken(session, device);
		assertEquals(token, DeviceConstants.generateDeviceReqToken(session, device));
		session.setDeviceSessionToken("S2");
		assertNotEquals(token, DeviceConstants.generateDeviceReqToken(session, device));
		// Building tokens by hand does not touch the service's own session, which still matches
		// the first one issued.
		assertEquals(cardReaderService.getSessionPairingCreds().getDeviceSessionToken(),
				OffsiteServer.sessions().get(0).get("deviceSessionToken"));
	}
}
