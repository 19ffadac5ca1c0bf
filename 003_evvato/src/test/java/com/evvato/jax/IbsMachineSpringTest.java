package com.evvato.jax;

import java.io.IOException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;

import com.evvato.stubs.ibs.IbsHardwareService;

/**
 * Shared set-up of the IBS-MACHINE Spring tests: the application context of SWKioskLauncherTest (same settings, so one
 * cached context serves them all) and the IBS hardware stand-in in-process on its fixed port 9001, reset before each
 * test.
 */
@SpringBootTest(classes = SWKioskLauncher.class, properties = "spring.datasource.url=jdbc:sqlite:target/test.db")
@AutoConfigureMockMvc
public abstract class IbsMachineSpringTest {

	/** Port 9001 is fixed in IbsConnectIBSMachine. */
	@BeforeAll
	protected static void startIbsMachine() throws IOException {
		// Started once per test class. The port is fixed, so it must be free.
		IbsHardwareService.start(IbsHardwareService.DEFAULT_PORT);
	}

	@AfterAll
	protected static void stopIbsMachine() {
		// Stopped after each class so the next class can start it again on the same port.
		IbsHardwareService.stop();
	}

	@BeforeEach
	protected void resetIbsMachine() {
		// Cleared before each test so state left by an earlier test never carries over.
		IbsHardwareService.reset();
	}
}
