package com.evvato.utils;

import java.util.concurrent.atomic.AtomicLong;

public final class UniqueID {

	public static final String PREF = "evv";

	private static final String BASE62 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	private static final AtomicLong LAST = new AtomicLong();

	/**
	 * A number that grows with time and is never handed out twice in this process.
	 */
	public static Long generate() {
		// Milliseconds times 1000, so up to 1000 ids per millisecond fit before values run ahead
		// of the clock. max keeps each value above the last even if the clock steps back.
		long now = System.currentTimeMillis() * 1000;
		return LAST.updateAndGet(last -> Math.max(last + 1, now));
	}

	public static String generateString62() {
		long value = generate();
		StringBuilder sb = new StringBuilder();
		do {
			// Most significant digit first: 61 gives "z", 62 gives "10".
			sb.insert(0, BASE62.charAt((int) (value % 62)));
			value /= 62;
		} while (value > 0);
		return sb.toString();
	}
}
