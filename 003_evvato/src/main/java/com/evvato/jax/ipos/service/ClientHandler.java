/*
 * Serves one accepted TCP connection by reading a single request through MerchantService. The
 * request either triggers terminal initialisation or is passed, together with the socket, to
 * Core.handleIncoming on a separate executor. The socket is closed by the init handler, by the
 * executor task's finally block, or by run's own catch when reading fails. Once the task is
 * submitted, run returns and the task owns the socket.
 */
package com.evvato.jax.ipos.service;

import com.evvato.jax.manager.IbsKioskNewIposTranxManagerV1;

import java.lang.reflect.Method;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

import org.talbenia.kservice.Core;
import org.talbenia.kservice.MerchantService;
import org.slf4j.Logger;

/* ================= CLIENT HANDLER ================= */
public class ClientHandler implements Runnable {

	private final Socket socket;
	private final Core core;
	private final MerchantService merchantService;
	private final ExecutorService executor;
	private final Logger logger;
	private final IbsKioskNewIposTranxManagerV1 ibsKioskNewIposTranxManagerV1;

	public ClientHandler(Socket socket, Core core, MerchantService merchantService, ExecutorService executor,
			Logger logger, IbsKioskNewIposTranxManagerV1 ibsKioskNewIposTranxManagerV1) {
		this.socket = socket;
		this.core = core;
		this.merchantService = merchantService;
		this.executor = executor;
		this.logger = logger;
		this.ibsKioskNewIposTranxManagerV1 = ibsKioskNewIposTranxManagerV1;
	}

	@Override
	public void run() {
		try {
			// Blocking reads that wait longer than 30,000 ms throw SocketTimeoutException; if that
			// reaches the catch below, the socket is logged and closed.
			socket.setSoTimeout(30_000);

			String request = merchantService.getRequest(socket);

			if (isInitRequest(request)) {
				handleInitRequest(request);
				return;
			}

			// Delegate real work to Core
			executor.submit(() -> {
				try {
					invokeHandleIncoming(socket, request);
				} catch (RuntimeException e) {
					logger.error("Core.handleIncoming failed", e);
				} finally {
					close(socket);
				}
			});

		} catch (Exception e) {
			logger.warn("Client error: " + e.getMessage());
			close(socket);
		}
	}

	/* ================= INIT REQUEST ================= */

	private boolean isInitRequest(String request) {
		// Only the key text is checked, not its value, so {"requestType":"Init"} and any other
		// payload containing requestType both qualify; a null request goes to Core.
		return request != null && request.contains("requestType");
	}

	/**
	 * Logs the result of initializeTerminal and always closes the socket; nothing is written back
	 * to the client here.
	 */
	private void handleInitRequest(String request) {

		logger.info("[Init] requestType=Init received from " + socket.getRemoteSocketAddress() + " | payload="
				+ request);

		try {
			String result = ibsKioskNewIposTranxManagerV1.initializeTerminal();

			logger.info("[Init] initializeTerminal() result: " + result);

		} catch (Exception e) {
			logger.error("[Init] initializeTerminal() failed: " + e.getMessage());
		} finally {
			close(socket);
		}
	}

	/* ================= HELPERS ================= */

	private void close(Socket socket) {
		try {
			if (socket != null && !socket.isClosed()) {
				socket.close();
			}
		} catch (Exception ignored) {
		}
	}

	private void invokeHandleIncoming(Socket socket, String request) {
		try {
			// getDeclaredMethod finds handleIncoming even when it is not public, and setAccessible
			// lets invoke call it; lookup failures and exceptions thrown inside arrive wrapped in
			// one RuntimeException.
			Method m = Core.class.getDeclaredMethod("handleIncoming", Socket.class, String.class);
			m.setAccessible(true);
			m.invoke(core, socket, request);
		} catch (Exception e) {
			throw new RuntimeException("Failed to invoke Core.handleIncoming", e);
		}
	}
}
