/*
 * Calls IbsKioskTransactionManager directly on the IBS hardware stub, with application and machine
 * models built by helpers, and checks the returned DTOs, the stub's cassette counts and cash box,
 * and the machine logs written. It also checks the IbsKioskValidationCalls methods layered on
 * those calls: device status, refund limits set from cassette contents, cash-in errors, and
 * refunds that succeed or fail. Within a test the steps depend on one another, since each dispense
 * or cash-in changes the stub's counts that later assertions read.
 */
package com.evvato.jax.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvato.jax.IbsMachineSpringTest;
import com.evvato.jax.dict.payg.CashTrnxModel;
import com.evvato.jax.entities.CashMachineLogs;
import com.evvato.jax.ibsResponse.KioskIbsCassetteCountDTO;
import com.evvato.jax.ibsResponse.KioskIbsCassetteCurrencyDTO;
import com.evvato.jax.ibsResponse.KioskIbsDenominationDTO;
import com.evvato.jax.ibsResponse.KioskIbsProcessCashInDTO;
import com.evvato.jax.ibsResponse.KioskIbsProcessCashOutDTO;
import com.evvato.jax.ibsResponse.KioskIbsStatusDTO;
import com.evvato.jax.kiosk.KioskApplicationDetailsDto;
import com.evvato.jax.kiosk.KioskCashMachineModel;
import com.evvato.jax.kiosk.KioskCashStatusDto;
import com.evvato.jax.kiosk.KioskDispenserResponse;
import com.evvato.jax.kiosk.service.CashMachineLoggger;
import com.evvato.stubs.ibs.IbsHardwareService;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * IbsKioskTransactionManager's calls to the IBS kiosk machine (status, cassette count, cash in, cash out) and the
 * checks of IbsKioskValidationCalls built on them, against the IBS hardware stand-in.
 */
class IbsKioskTransactionManagerTest extends IbsMachineSpringTest {

	@Autowired
	IbsKioskTransactionManager transactionManager;

	@Autowired
	IbsKioskValidationCalls validationCalls;

	@Autowired
	CashMachineLoggger cashMachineLoggger;

	/**
	 * The request fields are fixed, while currency and amount may be null for calls that need
	 * neither.
	 */
	static KioskCashMachineModel machine(String currency, String amount) {
		KioskCashMachineModel model = new KioskCashMachineModel();
		model.setReferenceId("REF7");
		model.setTimeOut("30");
		model.setCurrencyQuote(currency);
		model.setAmount(amount);
		model.setRefundAmount("0");
		model.setExtraCashEnable(Boolean.FALSE);
		model.setLocalCurrencyDispenser(Boolean.TRUE);
		model.setForeignCurrencyDispenser(Boolean.FALSE);
		return model;
	}

	/**
	 * A KWD remittance of 40 for document D100. Each test sets its own refund limit.
	 */
	static KioskApplicationDetailsDto application(String refundLimit) {
		KioskApplicationDetailsDto app = new KioskApplicationDetailsDto();
		app.setCurrencyQuote("KWD");
		app.setAmount("40");
		app.setRefundLimit(refundLimit);
		app.setDocNo("D100");
		app.setProduct("IBS_KIOSK_REMIT");
		return app;
	}

	/**
	 * Maps note value to count. A note value repeated in the list overwrites the earlier count.
	 */
	static Map<String, String> notes(Iterable<KioskIbsDenominationDTO> denominations) {
		Map<String, String> notes = new LinkedHashMap<>();
		for (KioskIbsDenominationDTO d : denominations) {
			notes.put(d.getDenomination(), d.getNoteCount());
		}
		return notes;
	}

	@Test
	void machineStatusReportsEachDeviceAndCassette() {
		// A non-default acceptor status and an empty KD2 should show up as those two faults only.
		IbsHardwareService.setDeviceStatus("Acceptor", "03");
		IbsHardwareService.setCassetteCount("KD2", 0);

		// Both the application and the model's currency and amount may be null for a status call.
		KioskIbsStatusDTO status = transactionManager.machineStatus(null, machine(null, null));
		// The call itself succeeds even though a device is faulty. The faults appear only in the
		// per-device fields.
		assertEquals("00", status.getResponseCode());
		assertEquals("00", status.getDispenser1());
		assertEquals("03", status.getAcceptor());
		assertTrue(status.getKdDispenser().getCassette1());
		assertFalse(status.getKdDispenser().getCassette2());
		assertTrue(status.getFcDispenser().getCassette4());

		// the checks on it: a faulty acceptor stops cash, the other devices stay usable
		assertFalse(validationCalls.validateCashMachineStatus());
		// Devices other than the acceptor must stay available while the acceptor is faulty.
		KioskCashStatusDto devices = validationCalls.validateCashOperationStatus();
		assertFalse(devices.getCashAcceptor());
		assertTrue(devices.getLocalCurrencyDispenser());
		assertTrue(devices.getCivilIdReader());
		assertTrue(devices.getQrCodeReader());

		// Clearing the acceptor status makes cash usable again, while KD2 stays empty.
		IbsHardwareService.setDeviceStatus("Acceptor", null);
		assertTrue(validationCalls.validateCashMachineStatus());
		KioskCashStatusDto cashBox = validationCalls.validateCashBoxStatus();
		assertTrue(cashBox.getCashAcceptor());
		assertFalse(cashBox.getKdDispenser().getCassette2());
	}

	@Test
	void cassetteCountListsTheNotesLeft() {
		IbsHardwareService.setCassetteCount("KD1", 3);

		KioskApplicationDetailsDto counted = application("0");
		// A unique document number lets the logs of this call be picked out of the shared
		// database.
		counted.setDocNo("D" + System.nanoTime());
		KioskIbsCassetteCurrencyDTO count = transactionManager.cassetteCount(counted, machine("KWD", null));
		assertEquals("00", count.getKioskIbsResponseDTO().getResponseCode());
		// The test expects eight cassettes, with KD1 first.
		assertEquals(8, count.getLstKioskCassetteCount().size());
		KioskIbsCassetteCountDTO kd1 = count.getLstKioskCassetteCount().get(0);
		assertEquals("KD1", kd1.getHopperId());
		assertEquals("KWD", kd1.getCurrency());
		assertEquals("10.000", kd1.getDenomination());
		assertEquals("3", kd1.getRemainingNoteCount());

		// request and answer are kept in the machine logs of the application
		List<CashMachineLogs> logs = cashMachineLoggger.readLogsToBeSynced().stream()
				.filter(l -> counted.getDocNo().equals(l.getPayId())).sorted(Comparator.comparing(CashMachineLogs::getMsgSeq))
				.collect(Collectors.toList());
		// Two log entries for the document, the request with msgSeq 3 and the answer with msgSeq
		// 4, compared in msgSeq order.
		assertEquals(List.of("CASSETTE_COUNT 3", "CassetteCount 4"),
				logs.stream().map(l -> l.getMsgDesc() + " " + l.getMsgSeq()).collect(Collectors.toList()));
		assertEquals("IBS_REMIT", logs.get(0).getMsgType());
		assertTrue(logs.get(0).getXmlData().contains("<RequestID>125</RequestID>"));
		assertTrue(logs.get(1).getXmlData().contains("<hopperID>KD1</hopperID>"));

		// Lists each KWD cassette as value × notes left, so the 3 set on KD1 shows as 10.000 * 3.
		assertEquals("RS IN : 10.000 * 3 And 5.000 * 100 And 1.000 * 100 And 0.500 * 100",
				validationCalls.fetchCassetteCountDetails(application("0"), machine("KWD", null)));

		// the refund limit stays while the KWD cassettes hold it (630), else no refund is offered
		KioskApplicationDetailsDto app = application("600");
		CashTrnxModel trnx = new CashTrnxModel();
		// The same check also writes the cassette description into the transaction's money
		// description.
		validationCalls.validateLocalCassetteCount(app, machine("KWD", "40"), trnx);
		assertEquals("600", app.getRefundLimit());
		assertTrue(trnx.getMoneyDesc().startsWith("RS IN : 10.000 * 3"));

		// With a limit of 700 the refund limit falls to 0, the maximum payable becomes the amount
		// of 40, and the local dispenser is switched off on the machine model.
		app = application("700");
		KioskCashMachineModel model = machine("KWD", "40");
		validationCalls.validateLocalCassetteCount(app, model, new CashTrnxModel());
		assertEquals("0", app.getRefundLimit());
		assertEquals("40", app.getMaxPayableAmount());
		assertFalse(model.getLocalCurrencyDispenser());
	}

	@Test
	void cashInTakesNotesUntilStopped() {
		// 25.5 is taken in as three notes, 20 + 5 + 0.5.
		KioskIbsProcessCashInDTO in = transactionManager.acceptCash(application("0"), machine("KWD", "25.5"));
		assertEquals("00", in.getKioskIbsProcessCashHeaderDTO().getResponseCode());
		assertEquals("25.500", in.getAmountAccepted());
		assertEquals("3", in.getTotalNumberOfNotes());
		assertEquals(Map.of("20.000", "1", "5.000", "1", "0.500", "1"), notes(in.getLstKioskDenomination()));
		// The bag session id is kept so the resumed cash-in can be checked against it.
		String session = in.getBagSessionID();
		assertFalse(session.isEmpty());
		// A successful header gives no error message, only null.
		assertNull(validationCalls.validateProcessCashIn(in.getKioskIbsProcessCashHeaderDTO()));

		// paused, then resumed: the customer pays in less than asked
		assertEquals("00", transactionManager.pauseCash(application("0"), machine("KWD", "14.5")).getResponseCode());
		// The resumed cash-in takes 10, less than the 14.5 asked, and stays in the same bag
		// session.
		IbsHardwareService.setNextCashIn(new BigDecimal("10"));
		KioskIbsProcessCashInDTO resumed = transactionManager.resumeCash(application("0"), machine("KWD", "14.5"));
		assertEquals("10.000", resumed.getAmountAccepted());
		assertEquals(session, resumed.getBagSessionID());

		// stop reports every note of the session
		KioskIbsProcessCashInDTO stop = transactionManager.stopCash(application("0"), machine("KWD", "0"));
		// Stop reports the whole session, 25.5 + 10 = 35.5, across four notes.
		assertEquals("35.500", stop.getAmountAccepted());
		assertEquals(Map.of("20.000", "1", "10.000", "1", "5.000", "1", "0.500", "1"),
				notes(stop.getLstKioskDenomination()));
		// setScale(3) is needed because BigDecimal.equals also compares scale.
		assertEquals(new BigDecimal("35.500"), IbsHardwareService.getCashBoxTotal().setScale(3));

		// a cash box with room for two more notes
		IbsHardwareService.setCashBoxCapacity(6);
		in = transactionManager.acceptCash(application("0"), machine("KWD", "16"));
		// The box already holds the four session notes, so a capacity of 6 leaves room for two.
		// Asked for 16, it takes 15 and answers "04", which validateProcessCashIn turns into the
		// cash-box-full message.
		assertEquals("04", in.getKioskIbsProcessCashHeaderDTO().getResponseCode());
		assertEquals("15.000", in.getAmountAccepted());
		assertEquals("1- Cash box is full", validationCalls.validateProcessCashIn(in.getKioskIbsProcessCashHeaderDTO()));
	}

	@Test
	@SuppressWarnings("unchecked")
	void cashOutByAmountAndByDenomination() {
		KioskCashMachineModel kwd = machine("KWD", "16.5");
		// Dispenser 1 pays in KWD. 16.5 goes out as one 10, one 5, one 1 and one 0.5, and the
		// single 10 leaves KD1 at 99.
		kwd.setDispenserId("1");
		KioskIbsProcessCashOutDTO out = transactionManager.dispenseByAmount(application("0"), kwd);
		assertEquals("00", out.getResponseCode());
		assertEquals("16.500", out.getTotalAmountDispensed());
		Map<String, String> dispensed = out.getLstKioskDenomination().stream()
				.collect(Collectors.toMap(KioskIbsDenominationDTO::getDenomination,
						KioskIbsDenominationDTO::getDispensedCount));
		assertEquals(Map.of("10.000", "1", "5.000", "1", "1.000", "1", "0.500", "1"), dispensed);
		assertEquals(99, IbsHardwareService.getCassetteCount("KD1"));

		KioskCashMachineModel usd = machine("USD", "140");
		// Dispenser 2 pays the requested notes, one 100 and two 20 making 140, leaving FX1 at 49
		// and FX3 at 48.
		usd.setDispenserId("2");
		Map<BigDecimal, BigDecimal> denominations = new LinkedHashMap<>();
		denominations.put(new BigDecimal("100"), BigDecimal.ONE);
		denominations.put(new BigDecimal("20"), new BigDecimal("2"));
		usd.setDispenceDenomination(denominations);
		out = transactionManager.dispenseByDenomination(application("0"), usd);
		assertEquals("140.000", out.getTotalAmountDispensed());
		assertEquals(49, IbsHardwareService.getCassetteCount("FX1"));
		assertEquals(48, IbsHardwareService.getCassetteCount("FX3"));

		// the refund of a cash payment: dispensed in full, or kept as not dispensed when the cassettes cannot
		CashTrnxModel trnx = new CashTrnxModel();
		// A refund of 6 goes out as one 5 and one 1.
		trnx.setRefunded("6");
		Map<String, Object> refund = validationCalls.dispenseAmountForLocalCurrency(application("0"), kwd, trnx);
		assertEquals("REFUND_DONE", trnx.getRefundStatus());
		assertEquals("0", trnx.getNonDispensedRefundAmount());
		KioskDispenserResponse dispenser = ((List<KioskDispenserResponse>) refund.get("LC_DISPENSER_RESP")).get(0);
		// compareTo ignores scale, unlike equals.
		assertEquals(0, new BigDecimal("6").compareTo(dispenser.getAmount()));
		// 98 notes of 5.000 remain, because the 16.5 dispense and this refund each took one.
		assertEquals(new BigDecimal("98"), dispenser.getMachineDenomination().get(new BigDecimal("5.000")));
		assertEquals("LC OUT : 5.000 * 1 And 1.000 * 1", trnx.getMoneyDesc());

		// With KD4 empty the 0.5 refund cannot be paid: the call answers "99", the refund fails,
		// the whole 0.5 is kept as not dispensed, and refunded is reset to 0.
		IbsHardwareService.setCassetteCount("KD4", 0);
		trnx = new CashTrnxModel();
		trnx.setRefunded("0.5");
		refund = validationCalls.dispenseAmountForLocalCurrency(application("0"), kwd, trnx);
		assertEquals("99", ((KioskIbsProcessCashOutDTO) refund.get("LC_PROCESS_OUT")).getResponseCode());
		assertEquals("REFUND_FAIL", trnx.getRefundStatus());
		assertEquals("0.5", trnx.getNonDispensedRefundAmount());
		assertEquals("0", trnx.getRefunded());
		// KD3 is still at 98, so the failed refund took no note from it.
		assertEquals(98, IbsHardwareService.getCassetteCount("KD3"));
	}
}
