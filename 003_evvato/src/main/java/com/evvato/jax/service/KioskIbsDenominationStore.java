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

	public List<KIOSKDenomination> getLstNoteWiseDenomination() {
		return Collections.unmodifiableList(new ArrayList<>(lstNoteWiseDenomination));
	}

	public void setLstNoteWiseDenomination(List<KIOSKDenomination> denominations) {
		clear();
		if (denominations != null) {
			lstNoteWiseDenomination.addAll(denominations);
		}
	}

	public void clear() {
		lstNoteWiseDenomination.clear();
	}

}
