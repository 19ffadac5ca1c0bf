/*
 * At Spring startup, resolves a serial port name, starts a serial device client, binds a TCP
 * server socket and hands that socket to a daemon acceptor thread with its worker executors; at
 * shutdown it tears these down again. The steps in start must run in order: the port is resolved,
 * then the merchant executor and MerchantService are built, and the serial client must initialise
 * before the socket is bound. Any failure logs the cause and returns without throwing, so the
 * application keeps running with running left false. The getters and getDiagnosticComPorts report
 * the state that start leaves behind.
 */
package com.evvato.jax.ipos.service;

import com.evvato.jax.manager.IbsKioskNewIposTranxManagerV1;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.talbenia.kservice.Core;
import org.talbenia.kservice.MerchantService;
import org.talbenia.kservice.PaymentHandler;
import org.talbenia.kservice.SerialPosClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Environment;
import org.springframework.core.env.PropertySource;
import org.springframework.stereotype.Component;

@Component
public class KServiceStartup {

	private static final Logger logger = LoggerFactory.getLogger(KServiceStartup.class);

	/**
	 * This placeholder has no default, so the property must be defined even when auto-detection is
	 * on; the configured value is passed to the resolver as input.
	 */
	@Value("${ipos.kservice.com-port}")
	private String comPort;

	@Value("${ipos.kservice.auto-detect:true}")
	private boolean autoDetectComPort;

	@Value("${ipos.kservice.com-port-hint:USB Virtual Serial Port}")
	private String comPortHint;

	@Value("${ipos.kservice.tcp-port:5638}")
	private int tcpPort;

	/**
	 * With the default loopback address, the server socket accepts only local connections.
	 */
	@Value("${ipos.kservice.ip:127.0.0.1}")
	private String localIp;

	private SerialPosClient serialPosClient;
	private MerchantService merchantService;
	private ServerSocket serverSocket;
	private ExecutorService merchantExecutor;
	private ExecutorService clientPool;
	private ExecutorService coreExecutor;
	private Thread acceptorThread;
	/**
	 * Becomes true only after every step of start succeeds, and is cleared first in stop;
	 * isRunning and getDiagnosticComPorts read it.
	 */
	private boolean running = false;
	/**
	 * Stays null until the resolver returns a value, so getComPort falls back to the configured
	 * port.
	 */
	private String resolvedComPort;

	@Autowired
	private IbsKioskNewIposTranxManagerV1 ibsKioskNewIposTranxManagerV1;

	@Autowired
	private Environment environment;

	@Autowired
	private KServiceComPortResolver comPortResolver;

	@PostConstruct
	public void start() {
		// A null or blank result aborts start before any executor, device client or socket exists,
		// so stop has nothing to release.
		this.resolvedComPort = comPortResolver.resolve(comPort, autoDetectComPort, comPortHint);
		if (this.resolvedComPort == null || this.resolvedComPort.trim().isEmpty()) {
			logger.error("[KService] Startup FAILED: Unable to resolve COM port. Check system serial ports availability and configuration properties.");
			return;
		}

		logger.info("=== KService Startup ===");
		// Prints the configured value with the name of the property source that supplied it, which
		// may differ from the resolved port shown next.
		logger.info("  Resolved ipos.kservice.com-port   : " + comPort + "  [source=" + resolvePropertySource("ipos.kservice.com-port") + "]");
		logger.info("  COM Port (SerialPosClient) : " + resolvedComPort + "  [NO tcp port needed for serial]");
		logger.info("  TCP Port (MerchantService) : " + localIp + ":" + tcpPort);

		try {
			// Daemon threads, here and for the other executors, do not keep the JVM alive if stop
			// is never called.
			merchantExecutor = Executors.newSingleThreadExecutor(r -> {
				Thread t = new Thread(r, "kservice-merchant");
				t.setDaemon(true);
				return t;
			});
			merchantService = new MerchantService(merchantExecutor);

			logger.info("[KService] Initializing SerialPosClient on COM port: " + resolvedComPort);

			// If the IPOS device cannot be initialized, startup stops here without binding the TCP port.
			serialPosClient = new SerialPosClient(resolvedComPort, merchantService);
			// On an Err result start returns early, but merchantExecutor already exists; stop
			// still shuts it down.
			PaymentHandler.Result initResult = serialPosClient.init();
			if (initResult instanceof PaymentHandler.Err err) {
				logger.error("[KService] SerialPosClient.init() FAILED on " + resolvedComPort + " — code=" + err.errCode() + ", msg=" + err.errMsg());
				logger.error("[KService] Ensure IPOS terminal is connected on " + resolvedComPort + " and powered on.");
				return;
			}
			logger.info("[KService] SerialPosClient.init() OK — IPOS device on " + resolvedComPort);

			// Backlog 50, bound only to localIp. If the port is already in use, this throws
			// BindException, which is handled below.
			serverSocket = new ServerSocket(tcpPort, 50, InetAddress.getByName(localIp));

			logger.info("[KService] TCP ServerSocket bound on " + localIp + ":" + tcpPort);

			Core core = new Core(resolvedComPort);

			clientPool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "kservice-client-handler");
				t.setDaemon(true);
				return t;
			});

			coreExecutor = Executors.newSingleThreadExecutor(r -> {
				Thread t = new Thread(r, "kservice-core");
				t.setDaemon(true);
				return t;
			});

			// The acceptor receives every shared object; the client pool, the core executor and
			// the acceptor thread are all released by stop.
			ConnectionAcceptor acceptor = new ConnectionAcceptor(serverSocket, clientPool, core, merchantService, coreExecutor, logger, ibsKioskNewIposTranxManagerV1);
			acceptorThread = new Thread(acceptor, "kservice-acceptor");
			acceptorThread.setDaemon(true);
			acceptorThread.start();

			// This is reached only when the device, the socket and the acceptor are all up.
			running = true;
			logger.info("[KService] Startup complete — listening on " + localIp + ":" + tcpPort + " | IPOS serial on " + resolvedComPort);

		} catch (BindException e) {
			// Start returns normally here, so a port clash does not stop the Spring context from
			// loading.
			logger.info("709: Issue with the TCP port. Service possibly already running.");
			logger.error("[KService] Startup FAILED - TCP Port Bind Error: " + e.getMessage());
			return;

		} catch (Exception e) {
			logger.error("[KService] Startup FAILED: " + e.getMessage());
			logger.error("[KService] Exception details: " + e.getClass().getName());
			if (e.getCause() != null) {
				logger.error("[KService] Cause: " + e.getCause().getMessage());
			}
		}
	}

	@PreDestroy
	public void stop() {
		logger.info("[KService] Shutting down...");
		// Cleared before any resource is released, so isRunning reports false during the shutdown.
		running = false;

		try {
			if (serverSocket != null && !serverSocket.isClosed()) {
				// Closing the socket unblocks a pending accept() in the acceptor thread with a
				// SocketException.
				serverSocket.close();
			}
		} catch (Exception e) {
			// ignore
		}

		try {
			if (clientPool != null) {
				clientPool.shutdown();
				// Running handlers get up to 5 seconds to finish; after that shutdownNow
				// interrupts them.
				if (!clientPool.awaitTermination(5, TimeUnit.SECONDS)) {
					logger.warn("[KService] Client pool did not terminate in time, forcing shutdown");
					clientPool.shutdownNow();
				}
			}
		} catch (Exception e) {
			logger.warn("[KService] Error during client pool shutdown: " + e.getMessage());
			if (clientPool != null) clientPool.shutdownNow();
		}

		try {
			if (merchantExecutor != null) {
				merchantExecutor.shutdown();
				if (!merchantExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
					logger.warn("[KService] Merchant executor did not terminate in time, forcing shutdown");
					merchantExecutor.shutdownNow();
				}
			}
		} catch (Exception e) {
			logger.warn("[KService] Error during merchant executor shutdown: " + e.getMessage());
			if (merchantExecutor != null) merchantExecutor.shutdownNow();
		}

		if (coreExecutor != null) {
			// Unlike the other two executors, this one gets no grace period; queued tasks are
			// dropped and running ones are interrupted.
			coreExecutor.shutdownNow();
		}

		if (acceptorThread != null) {
			acceptorThread.interrupt();
			try {
				// Waits at most 5 seconds; if the acceptor is still alive, shutdown carries on
				// without it.
				acceptorThread.join(5000);
			} catch (InterruptedException e) {
				logger.warn("[KService] Interrupted while waiting for acceptor thread to stop");
				// Restores the interrupt flag so the caller can still see that it was interrupted.
				Thread.currentThread().interrupt();
			}
		}

		logger.info("[KService] Shutdown complete.");
	}

	/**
	 * Get diagnostic information about configured COM ports
	 * Used for troubleshooting KService COM port detection issues
	 */
	public String getDiagnosticComPorts() {
		try {
			if (!running) {
				logger.warn("[KService] Diagnostic: KService is not running. resolvedComPort=" + resolvedComPort + ", configuredPort=" + comPort);
				// For example, if start failed at the serial step, the port is known, so the
				// result is "KService not running. Resolved: " plus that port.
				return "KService not running. Resolved: " + (resolvedComPort != null ? resolvedComPort : "NONE");
			}
			logger.info("[KService] Diagnostic: resolvedComPort=" + resolvedComPort + ", configuredPort=" + comPort + ", tcpPort=" + tcpPort + ", isRunning=" + running);
			return "COM Port: " + (resolvedComPort != null ? resolvedComPort : "NONE") + " | TCP Port: " + tcpPort + " | Status: " + (running ? "RUNNING" : "NOT RUNNING");
		} catch (Exception e) {
			logger.warn("[KService] Diagnostic error: " + e.getMessage());
			return "Diagnostic error: " + e.getMessage();
		}
	}

	/**
	 * Get the SerialPosClient instance
	 */
	public SerialPosClient getSerialPosClient() {
		// Null if start returned before this client was created.
		return serialPosClient;
	}

	/**
	 * Check if KService is running
	 */
	public boolean isRunning() {
		return running;
	}

	public String getComPort() {
		return resolvedComPort != null ? resolvedComPort : comPort;
	}

	public int getTcpPort() {
		return tcpPort;
	}

	public String getLocalIp() {
		return localIp;
	}

	private String resolvePropertySource(String key) {
		// Property sources can be listed only through ConfigurableEnvironment.
		if (!(environment instanceof ConfigurableEnvironment)) {
			return "unknown";
		}
		ConfigurableEnvironment configurableEnvironment = (ConfigurableEnvironment) environment;
		// Sources are iterated in precedence order, so the first one holding the key is the one
		// Spring resolved it from; if no source defines it, the fallback label is returned.
		for (PropertySource<?> propertySource : configurableEnvironment.getPropertySources()) {
			Object value = propertySource.getProperty(key);
			if (value != null) {
				return propertySource.getName();
			}
		}
		return "default(@Value)";
	}
}
