/*
 * Boots the whole kiosk application against a throwaway SQLite file and checks three things. It
 * checks the tenant settings and the window parts it starts with. It checks that the HTTP method
 * filter answers OPTIONS and GET requests. It checks that the audit filter puts the actor of a
 * request into the logging context.
 */
package com.evvato.jax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.options;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.evvato.jax.adapter.SWAdapterGUI;
import com.evvato.jax.adapter.SWDocumentScanner;
import com.evvato.jax.config.AppConfiger;
import com.evvato.jax.dict.Tenant;
import com.evvato.jax.logger.AuditDetailProvider;
import com.evvato.jax.logger.AuditRequestFilter;

import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The SQLite file under target gives this context its own database, kept apart from the other test
 * classes' files.
 */
@SpringBootTest(classes = SWKioskLauncher.class, properties = "spring.datasource.url=jdbc:sqlite:target/test.db")
@AutoConfigureMockMvc
class SWKioskLauncherTest {

	@Autowired
	AppConfiger appConfiger;

	@Autowired
	MockMvc mockMvc;

	@Test
	void startsHeadlessWithItsSettingsAndWindowParts() {
		// The tenant code and the currency quote must match what the application configuration
		// resolved at start-up.
		assertEquals(Tenant.KWT.getCode(), appConfiger.getTnt());
		assertEquals("KWD", appConfiger.getCurrencyQuote());
		assertNotNull(SWAdapterGUI.CONTEXT);
		assertNotNull(SWDocumentScanner.SCANNED_IMAGE_LABEL);
	}

	@Test
	void methodFilterRefusesOptionsAndLetsGetThrough() throws Exception {
		// OPTIONS is answered 405 with or without an Origin header, so a cross-origin preflight is
		// refused the same way as a plain OPTIONS.
		mockMvc.perform(options("/db/reset")).andExpect(status().isMethodNotAllowed());
		mockMvc.perform(options("/db/reset").header("Origin", "http://kiosk.local")).andExpect(status().isMethodNotAllowed());
		// A GET gets past the method filter and reaches normal dispatch, so an unknown path ends
		// in 404 rather than 405.
		mockMvc.perform(get("/no/such/page")).andExpect(status().isNotFound());
	}

	@Test
	void auditFilterSetsTheActorOfTheRequest() throws Exception {
		AuditRequestFilter filter = new AuditRequestFilter();
		AuditDetailProvider provider = () -> "teller-7";
		// The filter is built with new, outside Spring, so its provider field is set by reflection
		// instead of injection.
		ReflectionTestUtils.setField(filter, "auditDetailProvider", provider);
		filter.doFilter(new MockHttpServletRequest(), new MockHttpServletResponse(), new MockFilterChain());
		// MDC is thread-local and the filter ran on this thread, so the actor is still readable
		// here once the chain has returned.
		assertEquals("teller-7", MDC.get("actorId"));
	}
}
