package com.evvato.jax;

import com.evvato.jax.adapter.SWAdapterGUI;

import java.awt.GraphicsEnvironment;

import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Starts a kiosk program: the Spring application, then its window where the machine has a display.
 */
public class SWCommonLauncher {

	public static ConfigurableApplicationContext launch(Class<?> launcher, String[] args) {
		// Spring Boot runs headless by default; headless(false) lifts that, so isHeadless then
		// tells whether a display really exists.
		ConfigurableApplicationContext context = new SpringApplicationBuilder(launcher).headless(false).run(args);
		if (!GraphicsEnvironment.isHeadless()) {
			context.getBean(SWAdapterGUI.class).open();
		}
		return context;
	}
}
