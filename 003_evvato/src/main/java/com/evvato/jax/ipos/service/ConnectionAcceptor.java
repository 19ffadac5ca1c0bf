/*
 * Runs the TCP server's accept loop, turning each incoming connection into a ClientHandler
 * submitted to clientPool. Each handler receives the shared Core, MerchantService, executor and
 * transaction manager. Two pools are involved: clientPool reads requests, and executor runs the
 * Core work that ClientHandler hands off.
 */
package com.evvato.jax.ipos.service;

import com.evvato.jax.manager.IbsKioskNewIposTranxManagerV1;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

import org.talbenia.kservice.Core;
import org.talbenia.kservice.MerchantService;
import org.slf4j.Logger;

/* ================= CONNECTION ACCEPTOR ================= */
public class ConnectionAcceptor implements Runnable {

	private final ServerSocket serverSocket;
	private final ExecutorService clientPool;
	private final Core core;
	private final MerchantService merchantService;
	private final ExecutorService executor;
	private final Logger logger;
	private final IbsKioskNewIposTranxManagerV1 ibsKioskNewIposTranxManagerV1;

	public ConnectionAcceptor(ServerSocket serverSocket, ExecutorService clientPool, Core core,
			MerchantService merchantService, ExecutorService executor, Logger logger,
			IbsKioskNewIposTranxManagerV1 ibsKioskNewIposTranxManagerV1) {
		this.serverSocket = serverSocket;
		this.clientPool = clientPool;
		this.core = core;
		this.merchantService = merchantService;
		this.executor = executor;
		this.logger = logger;
		this.ibsKioskNewIposTranxManagerV1 = ibsKioskNewIposTranxManagerV1;
	}

	@Override
	public void run() {
		logger.info("TCP Server started...");
		// Accept failures are logged and the loop retries. Closing serverSocket from another
		// thread makes accept throw, and the condition then ends the loop.
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				clientPool.submit(new ClientHandler(socket, core, merchantService, executor, logger,
						ibsKioskNewIposTranxManagerV1));
			} catch (Exception e) {
				logger.warn("Accept error: " + e.getMessage());
			}
		}
	}
}
