/*
 * Holds a shared empty list that is immutable, so adding to it throws
 * UnsupportedOperationException.
 */
package com.evvato.utils;

import java.util.Collections;
import java.util.List;

public final class Constants {

	public static final List<Object> EMPTY_LIST = Collections.emptyList();
}
