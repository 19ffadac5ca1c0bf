/*
 * Runs several library-backed helpers inside the full application context in a single test and
 * checks what they visibly do. It covers document scanning falling back to null, flattening a JSON
 * file into '#'-joined paths, crash logging gated by a flag, a keyring round trip, adapter
 * preferences, and the conditional geo database manager bean. Console output is captured by
 * OutputCaptureExtension so log lines can be asserted. Static and instance fields changed through
 * reflection are set back before the test ends.
 */
package com.evvato.jax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvato.jax.adapter.AdapterConfig;
import com.evvato.jax.adapter.SWDocumentScanner;
import com.evvato.jax.geo.manager.GeoMaxMindDatabaseUpdateManager;
import com.evvato.jax.logger.JvmCrashLogger;
import com.evvato.utils.JSONPathValueExtractorFromFile;
import com.evvato.utils.keyring.Keyring;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Job 9: the library calls kept in the build, as the running program holds them.
 */
@SpringBootTest(classes = SWKioskLauncher.class, properties = "spring.datasource.url=jdbc:sqlite:target/test.db")
@ExtendWith(OutputCaptureExtension.class)
class LibraryCallsTest {

	@Autowired
	ApplicationContext context;

	@Autowired
	SWDocumentScanner documentScanner;

	@Autowired
	JvmCrashLogger jvmCrashLogger;

	@Test
	void libraryCallsRunOnThisMachine(CapturedOutput output) throws Exception {
		// no scanner program here: the scan falls back to the last scan, none yet
		assertNull(documentScanner.documentScan());
		// The fallback is only visible through the log line on standard output.
		assertTrue(output.getOut().contains("All scanning attempts failed."));
		// a stored default whose NAPS2 scan fails falls through to the other ways
		ReflectionTestUtils.setField(SWDocumentScanner.class, "DEFAULT_DEVICE", "Canon DR-C225");
		ReflectionTestUtils.setField(SWDocumentScanner.class, "DEFAULT_SOURCE", "Duplex");
		try {
			assertNull(documentScanner.documentScan());
		} finally {
			ReflectionTestUtils.setField(SWDocumentScanner.class, "DEFAULT_DEVICE", null);
			ReflectionTestUtils.setField(SWDocumentScanner.class, "DEFAULT_SOURCE", null);
		}

		// The file is written at the root of the test classpath so the extractor finds it by the
		// bare name.
		Path json = Path.of(getClass().getResource("/").toURI()).resolve("library-calls.json");
		Files.writeString(json, "{\"kiosk\":{\"branch\":\"78\",\"notes\":[\"KWD\",\"USD\",{\"value\":\"5\"}]}}");
		Map<String, String> paths = JSONPathValueExtractorFromFile.extractJsonPathValue("library-calls.json");
		// Nested keys are joined with '#' and array entries by their index, so notes[2].value
		// becomes "kiosk#notes#2#value".
		assertEquals(Map.of("kiosk#branch", "78", "kiosk#notes#0", "KWD", "kiosk#notes#1", "USD", "kiosk#notes#2#value", "5"),
				paths);

		// With crashDebugEnable false nothing must be printed; only the call made after the flag
		// is switched on may appear in the output.
		jvmCrashLogger.logMessage("LibraryCallsTest", "run", "off");
		ReflectionTestUtils.setField(jvmCrashLogger, "crashDebugEnable", true);
		jvmCrashLogger.logMessage("LibraryCallsTest", "run", "on");
		ReflectionTestUtils.setField(jvmCrashLogger, "crashDebugEnable", false);
		assertTrue(!output.getOut().contains("LibraryCallsTest run off") && output.getOut().contains("LibraryCallsTest run on"));

		// A password stored under a service and account must read back unchanged.
		Keyring keyring = Keyring.create();
		keyring.setPassword("evvato", "kiosk", "s3cret");
		assertEquals("s3cret", keyring.getPassword("evvato", "kiosk"));

		AdapterConfig.CONTEXT.save(AdapterConfig.PREFS.CARD_DONGLE, "ACS-1");
		assertEquals("ACS-1", AdapterConfig.CONTEXT.get(AdapterConfig.PREFS.CARD_DONGLE));

		// The geo manager is absent from the application context as configured, while a bare
		// context with tenant.country.ip.check.enabled=true and empty credentials creates exactly
		// one.
		assertThrows(NoSuchBeanDefinitionException.class, () -> context.getBean(GeoMaxMindDatabaseUpdateManager.class));
		new ApplicationContextRunner().withUserConfiguration(GeoMaxMindDatabaseUpdateManager.class)
				.withPropertyValues("tenant.country.ip.check.enabled=true", "tenant.country.ip.dbfile.download.path=geo",
						"tenant.country.ip.id=", "tenant.country.ip.pwd=")
				.run(enabled -> assertEquals(1, enabled.getBeansOfType(GeoMaxMindDatabaseUpdateManager.class).size()));
	}
}
