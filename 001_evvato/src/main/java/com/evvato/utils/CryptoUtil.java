/*
 * Builds hex digests in a chain. object sets the bytes to an object's UTF-8 JSON, md5 replaces
 * them with their digest, and hash renders the current bytes as lowercase hex.
 */
package com.evvato.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public final class CryptoUtil {

	public static Encoder getEncoder() {
		return new Encoder();
	}

	public static class Encoder {
		private byte[] bytes;

		/**
		 * Takes the object as its JSON.
		 */
		public Encoder object(Object object) {
			this.bytes = JsonUtil.toJson(object).getBytes(StandardCharsets.UTF_8);
			return this;
		}

		public Encoder md5() {
			try {
				// The digest is 16 bytes, so hash then gives 32 hex characters. object must be
				// called first, or there are no bytes to digest.
				this.bytes = MessageDigest.getInstance("MD5").digest(bytes);
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
			return this;
		}

		public String hash() {
			return HexFormat.of().formatHex(bytes);
		}
	}
}
