/*
 * Logs a space-joined className, methodName and step line at INFO, but only when
 * app.jvmcrash.debug.enable is true. The property defaults to false, and BooleanUtils.isTrue
 * treats null as false.
 */
package com.evvato.jax.logger;

import org.apache.commons.lang.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class JvmCrashLogger {
	
	@Value("${app.jvmcrash.debug.enable:false}")
	private Boolean crashDebugEnable;
	
	private final Logger LOGGER = LoggerFactory.getLogger(JvmCrashLogger.class);
	
	public void logMessage(String className, String methodName, String step) {
		if (BooleanUtils.isTrue(crashDebugEnable)) {
			String message = className + " " + methodName + " " + step;
			LOGGER.info(message);
		}	
	}

}
