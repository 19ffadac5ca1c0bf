/*
 * Reads an input stream to its end into a byte array; the stream is left open for the caller to
 * close.
 */
package com.evvato.utils;

import java.io.IOException;
import java.io.InputStream;

public final class IoUtils {

	public static byte[] toByteArray(InputStream in) throws IOException {
		return in.readAllBytes();
	}
}
