/*
 * Turns a cash-denomination XML payload into KIOSKDenomination rows and merges such lists.
 * readCashDenominationData removes null character references and unmarshals into
 * KioskIbsCashDenomDTO through a SAX reader that loads no external entities or DTDs. It then hands
 * the result to filterNoteWiseDenomination, which keeps only non-zero KWD and OMR counts and
 * computes each total. resumeNoteWiseDenomination combines two such lists, summing notes and
 * totals per currency and face value. The class holds no state besides its logger.
 */
package com.evvato.jax.manager;

import com.evvato.jax.dict.payg.KIOSKDenomination;
import com.evvato.jax.ibsResponse.KioskIbsCashDenomDTO;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 *
 * Cash Denomination and Reconciliation
 *
 */
@Component
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class IbsKioskCashDenomManager {



	private static final Logger logger = LoggerFactory.getLogger(IbsKioskCashDenomManager.class);


	/**
	 * Returns an empty list both for a blank payload and when parsing fails, so callers cannot
	 * tell bad XML from a payload with no usable rows.
	 */
	public List<KIOSKDenomination> readCashDenominationData(String xmlPayload) {
		if (xmlPayload == null || xmlPayload.trim().isEmpty()) {
			logger.warn("XML payload is empty — skipping unmarshal");
			return Collections.emptyList();
		}

		try {
			String sanitizedXml = sanitizeXmlPayload(xmlPayload);
			JAXBContext jaxbContext = JAXBContext.newInstance(KioskIbsCashDenomDTO.class);
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			StringReader reader = new StringReader(sanitizedXml);
			// Parser with external entities and external DTDs disabled
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// JAXB expects namespace-aware SAX events from the reader it is given.
			parserFactory.setNamespaceAware(true);
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
			// Passing a SAXSource makes JAXB parse with the reader configured above instead of its
			// own default parser.
			KioskIbsCashDenomDTO response = (KioskIbsCashDenomDTO) unmarshaller
					.unmarshal(new SAXSource(xmlReader, new InputSource(reader)));
			return filterNoteWiseDenomination(response);
		} catch (JAXBException | ParserConfigurationException | SAXException e) {
			logger.error("Failed to unmarshal XML payload", e);
			return Collections.emptyList();
		}
	}

	/**
	 * Sanitizes XML payload by removing null character references (&#x0; and &#0;)
	 * which are invalid in XML 1.0 and cause JAXB parsing errors
	 */
	public String sanitizeXmlPayload(String xmlPayload) {
		if (xmlPayload == null || xmlPayload.trim().isEmpty()) {
			return xmlPayload;
		}
		
		// Remove null character references that are invalid in XML 1.0
		return xmlPayload.replaceAll("&#x0;|&#0;", "");
	}

	public List<KIOSKDenomination> filterNoteWiseDenomination(KioskIbsCashDenomDTO kioskIbsCashDenomDTO) {
		if (kioskIbsCashDenomDTO == null || CollectionUtils.isEmpty(kioskIbsCashDenomDTO.getDenominations())) {
			return Collections.emptyList();
		}

		// Rows with a null or zero count are dropped, as are rows whose currency is not KWD or OMR
		// (matched case-insensitively). A kept currency string is copied unchanged. The total is
		// face value times count, e.g. 20 x 2 = 40 or 0.5 x 5 = 2.5.
		return kioskIbsCashDenomDTO.getDenominations()
				.stream()
				.filter(dto -> dto.getCount() != null && dto.getCount().compareTo(BigDecimal.ZERO) != 0)
				.filter(dto -> {
					String currency = dto.getCurrency(); // e.g. "KWD", "OMR"
					return "KWD".equalsIgnoreCase(currency) || "OMR".equalsIgnoreCase(currency);
				})
				.map(dto -> {
					KIOSKDenomination kiosk = new KIOSKDenomination();
					kiosk.setCurrencyCode(dto.getCurrency());      // e.g. "KWD"
					kiosk.setDenomination(dto.getValue());         // e.g. 20, 10, 0.5
					kiosk.setNumberOfNotes(dto.getCount());        // e.g. 2, 5
					kiosk.setTotalAmount(
							kiosk.getDenomination().multiply(kiosk.getNumberOfNotes())
					);
					return kiosk;
				})
				.collect(Collectors.toList());
	}

	/**
	 * Returns one entry per currency and face value, sorted by currency and then by ascending
	 * denomination, skipping null entries and null or zero note counts. Neither input list is
	 * modified. A duplicate produces a new merged object, while a value seen once is returned as
	 * the same instance.
	 */
	public List<KIOSKDenomination> resumeNoteWiseDenomination(
			List<KIOSKDenomination> kioskDenominations,
			List<KIOSKDenomination> lstNoteWiseDenom) {

		// Step 1: Combine both lists
		Map<String, KIOSKDenomination> mergedMap = new HashMap<>();
		List<KIOSKDenomination> combined = new ArrayList<>();
		if (kioskDenominations != null) combined.addAll(kioskDenominations);
		if (lstNoteWiseDenom != null) combined.addAll(lstNoteWiseDenom);

		// Step 2: Merge duplicates (currencyCode + denomination)
		for (KIOSKDenomination kd : combined) {
			if (kd == null || kd.getNumberOfNotes() == null || kd.getNumberOfNotes().compareTo(BigDecimal.ZERO) == 0) continue;

			// stripTrailingZeros plus toPlainString gives 20 and 20.000 the same key, KWD|20, so
			// equal face values with different scales merge.
			String key = kd.getCurrencyCode() + "|" + kd.getDenomination().stripTrailingZeros().toPlainString();
			// Example: KWD 20 x 2 (total 40) followed by KWD 20.000 x 3 (total 60) gives KWD 20 x
			// 5 (total 100). The first entry seen, with the first list read before the second,
			// supplies the currency and denomination.
			mergedMap.merge(key, kd, (existing, incoming) -> {
				KIOSKDenomination merged = new KIOSKDenomination();
				merged.setCurrencyCode(existing.getCurrencyCode());
				merged.setDenomination(existing.getDenomination());
				merged.setNumberOfNotes(safeAdd(existing.getNumberOfNotes(), incoming.getNumberOfNotes()));
				merged.setTotalAmount(safeAdd(existing.getTotalAmount(), incoming.getTotalAmount()));
				return merged;
			});
		}

		// Step 3: Return as list
		List<KIOSKDenomination> result = new ArrayList<>(mergedMap.values());
		result.sort(Comparator.comparing(KIOSKDenomination::getCurrencyCode)
				.thenComparing(KIOSKDenomination::getDenomination));
		return result;
	}
	
	/**
	 * Treats a missing count or total as zero, so a merge never fails on a null value.
	 */
	private BigDecimal safeAdd(BigDecimal a, BigDecimal b) {
	    return (a == null ? BigDecimal.ZERO : a).add(b == null ? BigDecimal.ZERO : b);
	}

	

}
