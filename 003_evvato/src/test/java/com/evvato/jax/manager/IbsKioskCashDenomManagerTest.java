/*
 * Unit-tests IbsKioskCashDenomManager without Spring. One group covers how the machine's cash-in
 * XML is cleaned and read into note lists, the other how collected notes are merged with the
 * machine's. Helpers build notes whose total is value × count and print lists in a compact form to
 * compare.
 */
package com.evvato.jax.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvato.jax.dict.payg.KIOSKDenomination;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * IbsKioskCashDenomManager's rules: the machine's cash-in XML cleaned and cut down to counted kiosk-currency notes,
 * and collected notes merged with the machine's.
 */
class IbsKioskCashDenomManagerTest {

	final IbsKioskCashDenomManager manager = new IbsKioskCashDenomManager();

	/**
	 * The total is computed here: a value of "0.5" with a count of "3" gives 1.5.
	 */
	static KIOSKDenomination note(String currency, String value, String count) {
		KIOSKDenomination note = new KIOSKDenomination();
		note.setCurrencyCode(currency);
		note.setDenomination(new BigDecimal(value));
		note.setNumberOfNotes(new BigDecimal(count));
		note.setTotalAmount(new BigDecimal(value).multiply(new BigDecimal(count)));
		return note;
	}

	/**
	 * Each note prints as "currency value x count=total", with trailing zeros stripped from value
	 * and total, so 0.500 prints as 0.5.
	 */
	static String summary(List<KIOSKDenomination> notes) {
		List<String> lines = new ArrayList<>();
		for (KIOSKDenomination n : notes) {
			lines.add(n.getCurrencyCode() + " " + n.getDenomination().stripTrailingZeros().toPlainString() + "x"
					+ n.getNumberOfNotes().toPlainString() + "=" + n.getTotalAmount().stripTrailingZeros().toPlainString());
		}
		return String.join(", ", lines);
	}

	@Test
	void readsCountedKioskCurrencyNotesFromTheMachineXml() {
		// References to the NUL character are removed in both hex and decimal form, and the text
		// around them is kept.
		assertEquals("<a>x</a>", manager.sanitizeXmlPayload("<a>&#x0;x&#0;</a>"));

		// The expected list keeps OMR 0.5×4, lowercase omr 1×1 and KWD 0.25×3. It drops the OMR 5
		// with a zero count, the EUR notes and the top-level Denomination and Currency elements,
		// and the &#0; in TrxDateTime does not stop the parse.
		String xml = "<CashInData><Denomination>0.5</Denomination><Currency>OMR</Currency><TrxDateTime>&#0;</TrxDateTime>"
				+ "<Denominations>"
				+ "<Denomination><Currency>OMR</Currency><Value>0.5</Value><Count>4</Count></Denomination>"
				+ "<Denomination><Currency>omr</Currency><Value>1</Value><Count>1</Count></Denomination>"
				+ "<Denomination><Currency>OMR</Currency><Value>5</Value><Count>0</Count></Denomination>"
				+ "<Denomination><Currency>EUR</Currency><Value>5</Value><Count>2</Count></Denomination>"
				+ "<Denomination><Currency>KWD</Currency><Value>0.25</Value><Count>3</Count></Denomination>"
				+ "</Denominations></CashInData>";
		assertEquals("OMR 0.5x4=2, omr 1x1=1, KWD 0.25x3=0.75", summary(manager.readCashDenominationData(xml)));

		// XML without a Denominations list, or text that is not XML at all, yields an empty list
		// rather than an exception.
		assertTrue(manager.readCashDenominationData("<CashInData><Currency>KWD</Currency></CashInData>").isEmpty());
		assertTrue(manager.readCashDenominationData("not xml").isEmpty());
	}

	@Test
	void mergesCollectedNotesWithTheMachineNotes() {
		// KWD 20 appears in both lists (1 + 2 = 3 notes, 60), the KWD 1 note has a count of zero,
		// and the OMR note is only in the collected list.
		List<KIOSKDenomination> collected = List.of(note("KWD", "20", "1"), note("KWD", "1", "0"), note("OMR", "1", "2"));
		List<KIOSKDenomination> machine = List.of(note("KWD", "20", "2"), note("KWD", "0.5", "3"));

		// same currency and note added up, empty ones dropped, sorted by currency then note
		assertEquals("KWD 0.5x3=1.5, KWD 20x3=60, OMR 1x2=2",
				summary(manager.resumeNoteWiseDenomination(collected, machine)));
		// A null collected list is treated as empty, so only the machine notes remain, sorted.
		assertEquals("KWD 0.5x3=1.5, KWD 20x2=40", summary(manager.resumeNoteWiseDenomination(null, machine)));
	}
}
