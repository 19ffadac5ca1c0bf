/*
 * Keeps the kiosk's note-wise denomination list. A set replaces the whole list, and a get returns
 * an unmodifiable copy, so callers cannot change the stored list.
 */
package com.evvato.jax.service;

import com.evvato.jax.dict.payg.KIOSKDenomination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.stereotype.Service;

@Service
public class KioskIbsDenominationStore {

	private final List<KIOSKDenomination> lstNoteWiseDenomination = new CopyOnWriteArrayList<>();

	public synchronized List<KIOSKDenomination> getLstNoteWiseDenomination() {
		return Collections.unmodifiableList(new ArrayList<>(lstNoteWiseDenomination));
	}

	/**
	 * Passing null leaves the list empty.
	 */
	public synchronized void setLstNoteWiseDenomination(List<KIOSKDenomination> denominations) {
		clear();
		if (denominations != null) {
			lstNoteWiseDenomination.addAll(denominations);
		}
	}

	public synchronized void clear() {
		lstNoteWiseDenomination.clear();
	}

}
