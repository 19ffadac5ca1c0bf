package com.evvato.jax.ibs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.evvato.jax.SWKioskLauncher;
import com.evvato.jax.adapter.ACardReaderService;
import com.evvato.jax.config.AppConfiger;
import com.evvato.jax.device.CardData;
import com.evvato.jax.dict.Tenant;

import java.time.LocalDate;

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
import org.springframework.test.util.ReflectionTestUtils;

import com.evvato.stubs.ibs.IbsHardwareService;
import com.evvato.stubs.offsite.OffsiteServer;

/**
 * The device flows of SWibsKioskController (jobs 27-30): the smart card read through the IBS machine, the blinkers,
 * the refill and empty of the cassettes and the document scan - against the IBS machine and offsite server stand-ins.
 */
@SpringBootTest(classes = SWKioskLauncher.class, properties = {
		"spring.datasource.url=jdbc:sqlite:target/ibs-devices-test.db", "ipos.kservice.tcp-port=5647" })
@AutoConfigureMockMvc
class IbsKioskDeviceFlowTest {

	private static final String CIVIL_ID = "285010112345";

	@DynamicPropertySource
	static void standIns(DynamicPropertyRegistry registry) throws Exception {
		IbsHardwareService.start(9001);
		OffsiteServer.start(0);
		registry.add("jax.offsite.url", OffsiteServer::url);
		registry.add("jax.radar.url", OffsiteServer::url);
	}

	@AfterAll
	static void stop() {
		// The machine is reset before it stops, and recorded offsite data is cleared, so no state
		// carries into later test classes.
		IbsHardwareService.reset();
		IbsHardwareService.stop();
		OffsiteServer.clear();
		OffsiteServer.stop();
	}

	@Autowired
	MockMvc mvc;

	@Autowired
	AppConfiger appConfiger;

	@Autowired
	ACardReaderService cardReaderService;

	// After a reset the counts are KD1 100, KD4 100 and FX1 50, which the cassette tests build on.
	@BeforeEach
	void machineAsDelivered() {
		IbsHardwareService.reset();
	}

	// Every device call answers HTTP 200; success or failure is in the body's status or
	// responseCode.
	private ResultActions ibs(String path, String body) throws Exception {
		return mvc.perform(post("/pub/escrow/ibs/" + path).contentType(MediaType.APPLICATION_JSON).content(body))
				.andExpect(status().isOk());
	}

	// The blinker type goes as a query parameter on a GET, not in a JSON body.
	private ResultActions blinker(String type) throws Exception {
		return mvc.perform(get("/pub/escrow/ibs/startMachineBlinker").param("blinkerType", type))
				.andExpect(status().isOk());
	}

	// The body names the scanned face and the identity the document must match.
	private static String scan(String side, String identity) {
		return "{\"kioskScannerInputType\":\"" + side + "\",\"identityInt\":\"" + identity + "\"}";
	}

	@Test
	void readsTheHeldCardWithPinAndCustomerFromTheOffsiteCheck() throws Exception {
		// The card is valid for two years, and the customer registered offsite has a PIN, so both
		// flags come back true.
		IbsHardwareService.setIdCard(CIVIL_ID, "AHMED ALI", LocalDate.now().plusYears(2));
		OffsiteServer.addCustomer(CIVIL_ID, true);
		ibs("readSmartCard", "").andExpect(jsonPath("$.status").value("SCANNED"))
				.andExpect(jsonPath("$.data.identity").value(CIVIL_ID))
				.andExpect(jsonPath("$.data.fullName").value("AHMED ALI"))
				.andExpect(jsonPath("$.data.dob").value("1985/01/01"))
				.andExpect(jsonPath("$.data.valid").value(true)).andExpect(jsonPath("$.data.expired").value(false))
				.andExpect(jsonPath("$.pinAvailable").value(true)).andExpect(jsonPath("$.customerAvailable").value(true));
	}

	@Test
	void answersNoCardForAnEmptyReaderAndReadErrorForAnUnreadableCard() throws Exception {
		// With an empty reader the answer is NOCARD and the data is empty.
		ibs("readSmartCard", "").andExpect(jsonPath("$.status").value("NOCARD")).andExpect(jsonPath("$.data").isEmpty());

		IbsHardwareService.setIdCard(CIVIL_ID, "AHMED ALI", LocalDate.now().plusYears(2));
		// A card whose civil ID field is blank is reported as a read error, not as scanned.
		IbsHardwareService.setIdCardField("Civil_ID", "");
		ibs("readSmartCard", "").andExpect(jsonPath("$.status").value("READ_ERROR"));
	}

	@Test
	void expiredCardIsReadAsExpiredAndUnknownCustomerHasNoPin() throws Exception {
		// The card expired yesterday and no customer is added offsite, so it is scanned but not
		// valid, with no PIN and no customer.
		IbsHardwareService.setIdCard("290020254321", "SARA SALEM", LocalDate.now().minusDays(1));
		ibs("readSmartCard", "").andExpect(jsonPath("$.status").value("SCANNED"))
				.andExpect(jsonPath("$.data.valid").value(false)).andExpect(jsonPath("$.data.expired").value(true))
				.andExpect(jsonPath("$.pinAvailable").value(false)).andExpect(jsonPath("$.customerAvailable").value(false));
	}

	@Test
	void omanReadsTheCardTheOffsiteServerHoldsForTheTerminal() throws Exception {
		// The tenant is switched by reflection on the shared configuration bean, and the card wait
		// is set to 0 seconds. Both are put back in finally for the other tests.
		ReflectionTestUtils.setField(appConfiger, "tnt", Tenant.OMN.getCode());
		OffsiteServer.setting("card.wait.seconds", "0");
		try {
			CardData card = new CardData();
			card.setIdentity("71234567");
			card.setFullName("SALIM SAID");
			// Pushing the card first makes the offsite server hold it, and the read then returns
			// it instead of reading the machine.
			cardReaderService.push(card);
			ibs("readSmartCard", "").andExpect(jsonPath("$.status").value("SCANNED"))
					.andExpect(jsonPath("$.data.identity").value("71234567"))
					.andExpect(jsonPath("$.data.fullName").value("SALIM SAID"))
					.andExpect(jsonPath("$.customerAvailable").value(true));
			// LED 7 is the smart card LED, the same one SMARTCARD_BLINKER lights below.
			assertEquals("1", IbsHardwareService.getLedState("7"));
		} finally {
			OffsiteServer.setting("card.wait.seconds", "10");
			ReflectionTestUtils.setField(appConfiger, "tnt", Tenant.KWT.getCode());
		}
	}

	@Test
	void blinkersLightTheirDevicesLed() throws Exception {
		// Print lights LED 5, the smart card blinker LED 7 and the IPOS blinker LED 4. An unknown
		// type answers 98 and still gets HTTP 200.
		ibs("startPrintBlinker", "").andExpect(jsonPath("$.responseCode").value("00"));
		assertEquals("1", IbsHardwareService.getLedState("5"));

		blinker("SMARTCARD_BLINKER").andExpect(jsonPath("$.responseCode").value("00"));
		assertEquals("1", IbsHardwareService.getLedState("7"));
		blinker("IPOS_BLINKER").andExpect(jsonPath("$.responseCode").value("00"));
		assertEquals("1", IbsHardwareService.getLedState("4"));
		blinker("NO_SUCH_BLINKER").andExpect(jsonPath("$.responseCode").value("98"));
	}

	@Test
	void refillsAddTheTransferredNotesToTheCassettes() throws Exception {
		// Five KWD 10 notes go into KD1: 100 + 5 = 105.
		ibs("updateRefillNote", "{\"inquireInfo\":{\"cashHeaderDetails\":{\"localCurrencyQuote\":\"KWD\"},"
				+ "\"currencyDenominationDetails\":{\"1\":{\"quoteName\":\"KWD\",\"denominationStock\":"
				+ "[{\"denominationAmount\":10,\"transferStock\":5}]}}}}")
				.andExpect(jsonPath("$.responseCode").value("00"));
		assertEquals(105, IbsHardwareService.getCassetteCount("KD1"));

		// Twenty KWD 0.5 notes go into KD4: 100 + 20 = 120. The answer reports the level as the
		// string "120", and KD1 and FX1 keep their counts.
		ibs("updateRefillStock", "{\"denominationData\":{\"cashHeaderDetails\":{\"receiverUserName\":\"teller\","
				+ "\"currencyQuote\":\"KWD\"},\"currencyDenominationDetails\":{\"1\":{\"quoteName\":\"KWD\","
				+ "\"denominationStock\":[{\"denominationAmount\":0.5,\"transferStock\":20}]}}}}")
				.andExpect(jsonPath("$.cassetteNoteDetails.KWD[?(@.hopperId=='KD4')].level").value("120"));
		assertEquals(120, IbsHardwareService.getCassetteCount("KD4"));
		assertEquals(105, IbsHardwareService.getCassetteCount("KD1"));
		assertEquals(50, IbsHardwareService.getCassetteCount("FX1"));
	}

	@Test
	void emptyingTakesTheNotesOutAndClosesTheSession() throws Exception {
		// Closing the refill session for KWD empties the KD cassettes only; FX1 keeps 50, and the
		// teller is recorded as the closing user.
		ibs("refillCloseSession", "{\"fromUser\":\"teller\",\"cashDepositCurrenyDto\":[{\"currencyQuote\":\"KWD\"}]}")
				.andExpect(jsonPath("$.responseCode").value("00"));
		assertEquals(0, IbsHardwareService.getCassetteCount("KD1"));
		assertEquals(0, IbsHardwareService.getCassetteCount("KD4"));
		assertEquals(50, IbsHardwareService.getCassetteCount("FX1"));
		assertEquals("teller", IbsHardwareService.getClosedSessionUser());

		// A reset gives a fresh start, and KD2 is set to 40 so its level can be seen in the
		// answer.
		IbsHardwareService.reset();
		IbsHardwareService.setCassetteCount("KD2", 40);
		// The answer reports the levels before emptying (KD2 40, FX1 50), yet afterwards both are
		// 0, USD included, even though only KWD was named.
		ibs("emptyRefillStock", "{\"userName\":\"supervisor\",\"currencyQuote\":\"KWD\"}")
				.andExpect(jsonPath("$.cassetteNoteDetails.KWD[?(@.hopperId=='KD2')].level").value("40"))
				.andExpect(jsonPath("$.cassetteNoteDetails.USD[?(@.hopperId=='FX1')].level").value("50"));
		assertEquals(0, IbsHardwareService.getCassetteCount("KD2"));
		assertEquals(0, IbsHardwareService.getCassetteCount("FX1"));
		assertEquals("supervisor", IbsHardwareService.getClosedSessionUser());
	}

	@Test
	void scansTheDocumentAndMatchesItsIdentity() throws Exception {
		// The passport is valid for three years and carries the same civil ID as the card.
		IbsHardwareService.setPassport("P1234567", CIVIL_ID, "AHMED ALI", LocalDate.now().plusYears(3));
		ibs("scanImage", scan("BACK", CIVIL_ID)).andExpect(jsonPath("$.valid").value(true))
				.andExpect(jsonPath("$.expired").value(false)).andExpect(jsonPath("$.idNumber").value(CIVIL_ID))
				.andExpect(jsonPath("$.documentNumbers").value("P1234567"))
				.andExpect(jsonPath("$.scannedImage").isNotEmpty());
		// On the BACK face, an identity that does not match answers not valid with an empty
		// idNumber, though the image is still returned.
		ibs("scanImage", scan("BACK", "290020254321")).andExpect(jsonPath("$.valid").value(false))
				.andExpect(jsonPath("$.scannedImage").isNotEmpty()).andExpect(jsonPath("$.idNumber").isEmpty());
		// as the code has it: on the FRONT face a matching ID number answers not valid
		ibs("scanImage", scan("FRONT", "290020254321")).andExpect(jsonPath("$.valid").value(true))
				.andExpect(jsonPath("$.scannedImage").isNotEmpty());
		ibs("scanImage", scan("FRONT", CIVIL_ID)).andExpect(jsonPath("$.valid").value(false));
	}

	@Test
	void expiredPassportIsFlaggedExpired() throws Exception {
		// Expiry is reported apart from validity: the identity matches, so it is valid, and it
		// expired a month ago, so it is expired.
		IbsHardwareService.setPassport("P7654321", CIVIL_ID, "AHMED ALI", LocalDate.now().minusMonths(1));
		ibs("scanImage", scan("BACK", CIVIL_ID)).andExpect(jsonPath("$.valid").value(true))
				.andExpect(jsonPath("$.expired").value(true));
	}
}
