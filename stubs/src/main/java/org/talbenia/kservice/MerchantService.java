// Stand-in for the KService library's MerchantService (org.talbenia.kservice): reads the merchant's request line
// from a TCP socket, and runs the work with the terminal on its executor, one request at a time.
package org.talbenia.kservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public class MerchantService {

	private final ExecutorService executor;

	public MerchantService(ExecutorService executor) {
		this.executor = executor;
	}

	/** One request: the bytes up to the first newline (or the end of the stream), UTF-8; null when nothing came. */
	public String getRequest(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			line.write(b);
		}
		if (b == -1 && line.size() == 0) {
			return null;
		}
		return line.toString(StandardCharsets.UTF_8).trim();
	}

	String call(Callable<String> work) throws Exception {
		return executor.submit(work).get();
	}
}
