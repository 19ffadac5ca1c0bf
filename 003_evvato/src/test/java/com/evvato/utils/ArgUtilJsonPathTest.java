/*
 * Checks two ArgUtil helpers from the outside. JsonPath.load walks a slash-separated path through
 * nested maps and returns the value converted to the default's type, or the default itself when
 * nothing is there. ArgUtil.isEqual reports whether its first argument equals any of the others.
 */
package com.evvato.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ArgUtilJsonPathTest {

	@Test
	void jsonPathConvertsToTheTypeOfTheDefault() {
		// trackId and branchCode are Integers, so the String and BigDecimal cases below show that
		// load converts the value rather than casting it.
		Map<String, Object> params = Map.of("trackId", 1234, "kiosk", Map.of("branchCode", 78, "notes", List.of("a")));
		assertEquals("1234", new JsonPath("trackId").load(params, ""));
		assertEquals("78", new JsonPath("kiosk/branchCode").load(params, ""));
		assertEquals(new BigDecimal("1234"), new JsonPath("trackId").load(params, BigDecimal.ZERO));
		assertEquals(List.of("a"), new JsonPath("kiosk/notes").load(params, Constants.EMPTY_LIST));
		// assertSame, not assertEquals: a missing key must hand back the very default instance.
		assertSame(Constants.EMPTY_LIST, new JsonPath("kiosk/missing").load(params, Constants.EMPTY_LIST));
		// trackId holds a number, not a map, so going one level deeper finds nothing and yields
		// the default.
		assertEquals("", new JsonPath("trackId/deeper").load(params, ""));
	}

	@Test
	void isEqualMatchesAnyOfTheOthers() {
		assertTrue(ArgUtil.isEqual("S01", "00", "S01"));
		assertFalse(ArgUtil.isEqual("S02", "00", "S01"));
		// A null first argument matches a null among the others.
		assertTrue(ArgUtil.isEqual(null, "00", null));
		assertFalse(ArgUtil.isEqual(null, "00"));
	}
}
