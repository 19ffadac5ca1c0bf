/*
 * Exercises the endpoints through which the IBS cash machine posts the running note counts of a
 * cash-in as XML and the kiosk page reads them back. The injected denomination store is the shared
 * state between the machine's POST and the page's GET and POST calls. It is emptied before each
 * test, so every test starts by pushing the sample cash-in. The tests then check which notes are
 * kept. They check how notes the page already collected are merged in, and how the amount still to
 * pay is worked out.
 */
package com.evvato.jax;

import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.evvato.jax.service.KioskIbsDenominationStore;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Jobs 19 and 20: the IBS machine pushes the notes of a cash-in (XML), the kiosk page reads them back, merged with the
 * notes it already collected, and the amount still to pay.
 */
class SWibsKioskDemonControllerTest extends IbsMachineSpringTest {

	/** What the machine posts after a note is stacked: the running note counts of the cash-in. */
	static final String CASH_IN_DATA = "<?xml version=\"1.0\" encoding=\"utf-16\"?>\n"
			+ "<CashInData xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
			+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n"
			+ "  <Denomination>20</Denomination>\n"
			+ "  <Currency>KWD</Currency>\n"
			+ "  <IsStacked>true</IsStacked>\n"
			+ "  <IsLastNote>false</IsLastNote>\n"
			+ "  <IsJammed>false</IsJammed>\n"
			+ "  <TrxDateTime>2024-05-01 10:15:00&#x0;</TrxDateTime>\n"
			+ "  <Denominations>\n"
			+ "    <Denomination><Currency>KWD</Currency><Value>20</Value><Count>2</Count></Denomination>\n"
			+ "    <Denomination><Currency>KWD</Currency><Value>5</Value><Count>1</Count></Denomination>\n"
			+ "    <Denomination><Currency>KWD</Currency><Value>0.5</Value><Count>0</Count></Denomination>\n"
			+ "    <Denomination><Currency>USD</Currency><Value>10</Value><Count>3</Count></Denomination>\n"
			+ "  </Denominations>\n"
			+ "</CashInData>";

	/**
	 * Requests go through the full servlet stack, including the controllers' JSON and XML
	 * conversion.
	 */
	@Autowired
	MockMvc mockMvc;

	/**
	 * This is the same store bean the controllers write to and read from, so the test can reset it
	 * directly.
	 */
	@Autowired
	KioskIbsDenominationStore denominationStore;

	/**
	 * The store outlives a single test because the Spring context is shared, so without this clear
	 * one test's notes would leak into the next.
	 */
	@BeforeEach
	void emptyStore() {
		denominationStore.clear();
	}

	/**
	 * A refused push still answers HTTP 200, so the outcome is read from the JSON status field and
	 * not from the status code.
	 */
	void machinePushes(String xml, String answer) throws Exception {
		mockMvc.perform(post("/ibs/receive/denomination").contentType(MediaType.APPLICATION_XML).content(xml))
				.andExpect(status().isOk()).andExpect(jsonPath("$.status").value(answer));
	}

	@Test
	void machineNotesAreKeptForThePage() throws Exception {
		// From the sample, KWD 20 x 2 gives 40 and KWD 5 x 1 gives 5. KWD 0.5 has a count of 0 and
		// is dropped, and the USD line is dropped as not a kiosk currency, which leaves 2 entries.
		machinePushes(CASH_IN_DATA, "Success");

		// only the kiosk currencies' notes that were counted
		mockMvc.perform(get("/ibs/ui/denomination")).andExpect(status().isOk()).andExpect(jsonPath("$", hasSize(2)))
				.andExpect(jsonPath("$[0].currencyCode").value("KWD"))
				.andExpect(jsonPath("$[0].denomination").value(20)).andExpect(jsonPath("$[0].numberOfNotes").value(2))
				.andExpect(jsonPath("$[0].totalAmount").value(40))
				.andExpect(jsonPath("$[1].denomination").value(5)).andExpect(jsonPath("$[1].totalAmount").value(5));

		// an empty push is refused and leaves the notes as they were
		machinePushes("", "Fail");
		// The count is still 2 after the failed push, so an empty body does not clear or replace
		// what the store holds.
		mockMvc.perform(get("/ibs/ui/denomination")).andExpect(jsonPath("$", hasSize(2)));
	}

	@Test
	void collectedNotesMergeWithTheMachineNotes() throws Exception {
		machinePushes(CASH_IN_DATA, "Success");
		// The page says it already holds one KWD 20 note and three KWD 1 notes.
		String collected = "{\"kioskDenominations\":[{\"currencyCode\":\"KWD\",\"denomination\":20,\"numberOfNotes\":1,"
				+ "\"totalAmount\":20},{\"currencyCode\":\"KWD\",\"denomination\":1,\"numberOfNotes\":3,\"totalAmount\":3}]}";

		// Merging adds counts per denomination: 20 becomes 2 + 1 = 3 notes, totalling 60; 5 stays
		// at 1; 1 is new with 3. The result is listed by ascending denomination: 1, 5, 20.
		mockMvc.perform(post("/ibs/note/denomination").contentType(MediaType.APPLICATION_JSON).content(collected))
				.andExpect(status().isOk()).andExpect(jsonPath("$", hasSize(3)))
				.andExpect(jsonPath("$[0].denomination").value(1)).andExpect(jsonPath("$[0].numberOfNotes").value(3))
				.andExpect(jsonPath("$[1].denomination").value(5)).andExpect(jsonPath("$[1].numberOfNotes").value(1))
				.andExpect(jsonPath("$[2].denomination").value(20)).andExpect(jsonPath("$[2].numberOfNotes").value(3))
				.andExpect(jsonPath("$[2].totalAmount").value(60));

		// without collected notes the page gets the machine's notes as they are
		mockMvc.perform(get("/ibs/note/denomination")).andExpect(jsonPath("$", hasSize(2)))
				.andExpect(jsonPath("$[0].numberOfNotes").value(2));
	}

	/**
	 * When more has been paid in than is asked, the pending amount is floored at zero rather than
	 * going negative. For example, 30 is payable against the machine's 45, and the answer is 0,
	 * not -15.
	 */
	@Test
	void noteByNoteGivesThePendingAmount() throws Exception {
		machinePushes(CASH_IN_DATA, "Success");
		// Pending is 100 - (40 + 5 from the machine + 20 collected) = 35. The merged list holds
		// three denominations: 5, 10 and 20.
		String collected = "{\"netPayableAmount\":100,\"kioskDenominations\":[{\"currencyCode\":\"KWD\","
				+ "\"denomination\":10,\"numberOfNotes\":2,\"totalAmount\":20}]}";

		// 100 to pay, 45 from the machine and 20 collected before
		mockMvc.perform(post("/ibs/notebynote/denomination").contentType(MediaType.APPLICATION_JSON).content(collected))
				.andExpect(status().isOk()).andExpect(jsonPath("$.netPayableAmount").value(100))
				.andExpect(jsonPath("$.kioskDenominations", hasSize(3))).andExpect(jsonPath("$.pendingAmount").value(35));

		// more paid in than asked: nothing pending
		mockMvc.perform(post("/ibs/notebynote/denomination").contentType(MediaType.APPLICATION_JSON)
				.content("{\"netPayableAmount\":30}")).andExpect(jsonPath("$.pendingAmount").value(0));
	}
}
