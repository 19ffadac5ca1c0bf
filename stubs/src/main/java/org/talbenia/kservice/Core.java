// Stand-in for the KService library's Core (org.talbenia.kservice): handles one merchant request that came in on a
// TCP socket (ClientHandler calls the private handleIncoming(Socket, String) by reflection): passes the request line
// to the A35 terminal on its COM port and writes the terminal's answer line back on the socket.
package org.talbenia.kservice;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Core {

	private final String comPort;

	public Core(String comPort) {
		this.comPort = comPort;
	}

	@SuppressWarnings("unused")
	private void handleIncoming(Socket socket, String request) throws Exception {
		if (request == null || request.isEmpty()) {
			return;
		}
		SerialPosClient link = SerialPosClient.on(comPort);
		String answer;
		if (link == null) {
			Map<String, Object> full = new LinkedHashMap<String, Object>();
			full.put("transRspMsg", "NO TERMINAL OPEN ON " + comPort);
			Map<String, Object> error = new LinkedHashMap<String, Object>();
			error.put("responseType", "ErrorResponse");
			error.put("fullResponse", full);
			answer = PaymentHandler.json(error);
		} else {
			answer = link.exchange(request);
		}
		write(socket, answer);
	}

	private void write(Socket socket, String answer) throws IOException {
		OutputStream out = socket.getOutputStream();
		out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}
}
