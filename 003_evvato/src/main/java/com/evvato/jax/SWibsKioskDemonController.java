/*
 * Receives note denomination data pushed by the cash device as a raw payload, parses it through
 * IbsKioskCashDenomManager, and keeps the latest parsed list in the shared
 * KioskIbsDenominationStore. Three read endpoints serve that stored list to the UI. One returns it
 * as is, one merges it with notes the caller has already collected, and one also works out how
 * much of a payable amount is still pending. Only receiveDenomination writes to the store, and
 * only when parsing yields a non-empty list, so after a failed or empty push readers still see the
 * previous list.
 */
package com.evvato.jax;

import com.evvato.jax.dict.payg.KIOSKDenomination;
import com.evvato.jax.ibsResponse.KioskIbsCashInDataDTO;
import com.evvato.jax.kiosk.IBSkioskNoteCollectedDto;
import com.evvato.jax.manager.IbsKioskCashDenomManager;
import com.evvato.jax.service.KioskIbsDenominationStore;
import com.evvato.utils.JsonUtil;

import jakarta.servlet.http.HttpServletRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin
public class SWibsKioskDemonController {

	private static final Logger logger = Logger.getLogger(SWibsKioskDemonController.class);

	@Autowired
	private IbsKioskCashDenomManager ibsKioskCashDenomManager;

	@Autowired
	KioskIbsDenominationStore denominationStore;

	/**
	 * Accepts any content type and also answers GET, because the body is read raw from the request
	 * and not bound; a request with no body trims to empty and gets a Fail reply.
	 */
	@RequestMapping(value = "/ibs/receive/denomination", method = { RequestMethod.POST,
			RequestMethod.GET }, consumes = "*/*")
	public KioskIbsCashInDataDTO receiveDenomination(HttpServletRequest request) throws IOException {

		// Status stays Fail unless a non-empty list is parsed, so empty input, a null or empty
		// parse result and any parse exception all produce the same Fail reply.
		String status = "Fail";
		StringBuilder requestBody = new StringBuilder();
		try (BufferedReader reader = request.getReader()) {
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips each line terminator, so the lines are rejoined with a newline;
				// trim below removes the trailing one.
				requestBody.append(line).append("\n");
			}
		}
		String xmlPayload = requestBody.toString().trim();
		logger.info("Received XML:\n" + xmlPayload);

		if (xmlPayload.isEmpty()) {
			logger.warn("Empty payload received — cannot unmarshal");
			return new KioskIbsCashInDataDTO(status);
		}
		try {
			List<KIOSKDenomination> lstDenominationDetails = ibsKioskCashDenomManager
					.readCashDenominationData(xmlPayload);

			if (lstDenominationDetails != null && !lstDenominationDetails.isEmpty()) {
				status = "Success";
				// The store is replaced only after a non-empty parse, so a bad push never clears
				// data the UI is already showing.
				denominationStore.setLstNoteWiseDenomination(lstDenominationDetails);
				logger.info("Parsed denominationDetails:\n" + JsonUtil.toJson(lstDenominationDetails));
			}
		} catch (Exception e) {
			// The exception is logged and swallowed, so the device still gets a well-formed Fail
			// response and not an error status.
			logger.error("Failed to parse XML", e);
		}
		return new KioskIbsCashInDataDTO(status);
	}

	@GetMapping("/ibs/ui/denomination")
	public List<KIOSKDenomination> getDenominationForUI() {
		// Returns the stored list object itself, not a copy, so the result is null if nothing has
		// been stored yet.
		return denominationStore.getLstNoteWiseDenomination();
	}

	@ResponseBody
	@RequestMapping(value = { "/ibs/note/denomination" }, method = { RequestMethod.GET,
			RequestMethod.POST })
	public final List<KIOSKDenomination> getDenominationForUI(
			@RequestBody(required = false) IBSkioskNoteCollectedDto kioskDenominations) {

		// A shallow copy lets the manager add or remove entries without touching the stored list,
		// though the element objects are still shared; if nothing is stored, an empty immutable
		// list is used.
		List<KIOSKDenomination> lstNoteWiseDenom = denominationStore.getLstNoteWiseDenomination() != null
						? new ArrayList<>(denominationStore.getLstNoteWiseDenomination())
						: Collections.emptyList();

		if (kioskDenominations != null && (kioskDenominations.getKioskDenominations() != null
				&& !kioskDenominations.getKioskDenominations().isEmpty())) {

			// The stored list is merged with the caller's list only when the caller sends a
			// non-empty collected list; otherwise the copy is returned unchanged.
			return ibsKioskCashDenomManager.resumeNoteWiseDenomination(kioskDenominations.getKioskDenominations(),
					lstNoteWiseDenom);
		}

		return lstNoteWiseDenom;
	}
	
	@ResponseBody
	@RequestMapping(value = { "/ibs/notebynote/denomination" }, method = { RequestMethod.GET,
			RequestMethod.POST })
	public final IBSkioskNoteCollectedDto getDenominationForUIpage(
			@RequestBody(required = false) IBSkioskNoteCollectedDto kioskDenominations) {
		IBSkioskNoteCollectedDto kioskDenomination = new IBSkioskNoteCollectedDto();
		
		BigDecimal tranxAmount = BigDecimal.ZERO;

		// A null or zero net payable amount leaves tranxAmount at zero and netPayableAmount unset
		// on the response, so pendingAmount comes out as zero.
		if (kioskDenominations != null && (kioskDenominations.getNetPayableAmount() != null
				&& kioskDenominations.getNetPayableAmount().compareTo(BigDecimal.ZERO) != 0)) {
			tranxAmount = kioskDenominations.getNetPayableAmount();
			kioskDenomination.setNetPayableAmount(tranxAmount);
		}
		List<KIOSKDenomination> lstNoteWiseDenom = denominationStore.getLstNoteWiseDenomination() != null
						? new ArrayList<>(denominationStore.getLstNoteWiseDenomination())
						: new ArrayList<KIOSKDenomination>();


		if (kioskDenominations != null && (kioskDenominations.getKioskDenominations() != null
				&& !kioskDenominations.getKioskDenominations().isEmpty())) {

			List<KIOSKDenomination> finalLstKioskDenomination = ibsKioskCashDenomManager
					.resumeNoteWiseDenomination(kioskDenominations.getKioskDenominations(), lstNoteWiseDenom);
			kioskDenomination.setKioskDenominations(finalLstKioskDenomination);

		} else {
			kioskDenomination.setKioskDenominations(lstNoteWiseDenom);

		}
		
		if (kioskDenomination.getKioskDenominations() != null && !kioskDenomination.getKioskDenominations().isEmpty()) {

			BigDecimal totalSum = kioskDenomination.getKioskDenominations().stream()
	                .map(k -> {
	                    BigDecimal denomination = k.getDenomination() != null ? k.getDenomination() : BigDecimal.ZERO;
	                    BigDecimal numberOfNotes = k.getNumberOfNotes() != null ? k.getNumberOfNotes() : BigDecimal.ZERO;
	                    return denomination.multiply(numberOfNotes);
	                })
	                .reduce(BigDecimal.ZERO, BigDecimal::add);

	        // Pending is the payable amount minus the value of all notes, floored at zero. For
	        // example, payable 500 with 2 notes of 100 and 3 of 50 gives 500 - 350 = 150, while
	        // notes worth 600 give 0; a null denomination or note count counts as zero.
	        kioskDenomination.setPendingAmount(tranxAmount.subtract(totalSum).max(BigDecimal.ZERO));

		} else {
	        kioskDenomination.setPendingAmount(tranxAmount.max(BigDecimal.ZERO));

		}
		
		return kioskDenomination;
	}

}
