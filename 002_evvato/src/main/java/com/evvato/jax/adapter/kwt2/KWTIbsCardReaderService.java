/*
 * Sets up the PACI card reader once Spring has built the bean. It publishes itself as both its own
 * and the base class's CONTEXT, calls the inherited connect(), then creates the PACI API and
 * registers an enabled listener for its events.
 */
package com.evvato.jax.adapter.kwt2;

import com.evvato.jax.adapter.ACardReaderService;
import com.evvato.jax.logger.LoggerService;

import jakarta.annotation.PostConstruct;

import org.slf4j.Logger;
import org.springframework.stereotype.Component;

import pacicardlibrary.PACICardAPI;

/**
 * The card reader service of Kuwait: the PACI civil-ID card reader, whose events {@link KWTIbsCardReaderListner} handles.
 */
@Component
public class KWTIbsCardReaderService extends ACardReaderService {

	private static final Logger LOGGER = LoggerService.getLogger(KWTIbsCardReaderService.class);

	public static PACICardAPI API = null;
	public static KWTIbsCardReaderService CONTEXT = null;

	private KWTIbsCardReaderListner listner;

	@PostConstruct
	public void init() {
		CONTEXT = this;
		ACardReaderService.CONTEXT = this;
		connect();
		// Only the API and listener setup is guarded here; a failure there is logged and reported
		// as NO_SERVICES.
		try {
			API = new PACICardAPI();
			listner = new KWTIbsCardReaderListner();
			listner.setEnabled(true);
			API.RegisterEventHandler(listner);
		} catch (Exception e) {
			LOGGER.error("PACI card reader not available", e);
			status(CardStatus.NO_SERVICES);
		}
	}
}
