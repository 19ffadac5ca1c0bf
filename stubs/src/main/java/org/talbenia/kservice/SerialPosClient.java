// Stand-in for the KService library's SerialPosClient (org.talbenia.kservice): the serial link to the A35 terminal
// on a COM port. init() opens the link (the terminal stand-in, PaymentHandler, one per port, kept across restarts);
// each request line is carried to the terminal on the MerchantService's executor.
package org.talbenia.kservice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SerialPosClient {

	/** The terminals, one per COM port: the device outlives a restart of the service. */
	private static final Map<String, PaymentHandler> TERMINALS = new ConcurrentHashMap<String, PaymentHandler>();
	/** The open links, by COM port, for Core to find. */
	private static final Map<String, SerialPosClient> OPEN = new ConcurrentHashMap<String, SerialPosClient>();

	private final String port;
	private final MerchantService merchantService;
	private PaymentHandler terminal;

	public SerialPosClient(String port, MerchantService merchantService) {
		this.port = port;
		this.merchantService = merchantService;
	}

	public PaymentHandler.Result init() {
		if (port == null || port.trim().isEmpty()) {
			return new PaymentHandler.Err(1, "No COM port given");
		}
		terminal = TERMINALS.computeIfAbsent(port, PaymentHandler::new);
		OPEN.put(port, this);
		return new PaymentHandler.Ok();
	}

	static SerialPosClient on(String port) {
		return port == null ? null : OPEN.get(port);
	}

	/** Sends one request line to the terminal and returns its answer line. */
	String exchange(String requestLine) throws Exception {
		return merchantService.call(() -> terminal.answer(requestLine));
	}
}
