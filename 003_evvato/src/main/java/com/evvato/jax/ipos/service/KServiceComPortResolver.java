/*
 * Picks a serial port name for KService from a configured name, an auto-detect flag and a hint,
 * using the ports jSerialComm reports. resolve first tries an exact match of the hint against
 * system port names, then the configured port if it is present. Only with auto-detect on does it
 * then try a substring match of the hint among non-daemon ports, falling back to the first such
 * port. Inputs are trimmed first. The configured value, possibly null, is returned when no ports
 * exist or auto-detect is off.
 */
package com.evvato.jax.ipos.service;

import com.fazecast.jSerialComm.SerialPort;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import org.springframework.stereotype.Component;

@Component
public class KServiceComPortResolver {

	private static final Logger logger = Logger.getLogger(KServiceComPortResolver.class.getName());
	private static final String DAEMON_KEYWORD = "daemon";

	/**
	 * Example: ports COM3 described as USB Serial and COM4 labelled daemon, configured COM5, hint
	 * usb, auto-detect on. usb matches no system name, COM5 is absent, filtering drops COM4, and
	 * findByHint matches COM3 by its description, so COM3 is returned.
	 */
	public String resolve(String configuredPort, boolean autoDetectEnabled, String hint) {
		String configured = normalize(configuredPort);
		String normalizedHint = normalize(hint);
		SerialPort[] availablePorts = SerialPort.getCommPorts();

		if (availablePorts == null || availablePorts.length == 0) {
			logger.warning("[KService] No serial ports detected in the system");
			return configured;
		}

		logAvailablePorts(availablePorts);

		SerialPort directHintMatch = findBySystemPortName(availablePorts, normalizedHint);
		if (directHintMatch != null) {
			String resolved = directHintMatch.getSystemPortName();
			logger.info("[KService] COM port resolved by explicit hint: " + resolved
					+ " (configured=" + configured + ", hint=" + hint + ")");
			return resolved;
		}

		if (!isBlank(configured) && containsPort(availablePorts, configured)) {
			return configured;
		}

		if (!autoDetectEnabled) {
			logger.warning("[KService] Configured COM port '" + configured
					+ "' is unavailable and auto-detect is disabled");
			return configured;
		}

		SerialPort[] candidatePorts = filterPreferredPorts(availablePorts);
		SerialPort bestMatch = findByHint(candidatePorts, normalizedHint);
		if (bestMatch == null) {
			// candidatePorts is never empty here: filterPreferredPorts returns either a non-empty
			// preferred list or the full list, which was checked non-empty above.
			bestMatch = candidatePorts[0];
		}

		String resolved = bestMatch.getSystemPortName();
		logger.info("[KService] COM port resolved dynamically: " + resolved + " (configured=" + configured
				+ ", hint=" + hint + ")");
		return resolved;
	}

	private SerialPort findByHint(SerialPort[] ports, String hint) {
		if (isBlank(hint)) {
			return null;
		}

		// The hint is lowercased with Locale.ROOT because containsIgnoreCase lowercases only the
		// searched value and expects an already lowercase needle.
		String normalizedHint = hint.toLowerCase(Locale.ROOT);
		for (SerialPort port : ports) {
			if (containsIgnoreCase(port.getSystemPortName(), normalizedHint)
					|| containsIgnoreCase(port.getDescriptivePortName(), normalizedHint)
					|| containsIgnoreCase(port.getPortDescription(), normalizedHint)) {
				return port;
			}
		}
		return null;
	}

	private SerialPort findBySystemPortName(SerialPort[] ports, String value) {
		if (isBlank(value)) {
			return null;
		}

		String normalizedValue = normalize(value);
		for (SerialPort port : ports) {
			if (normalizedValue.equalsIgnoreCase(normalize(port.getSystemPortName()))) {
				return port;
			}
		}
		return null;
	}

	private SerialPort[] filterPreferredPorts(SerialPort[] ports) {
		List<SerialPort> preferred = new ArrayList<SerialPort>();
		List<String> ignored = new ArrayList<String>();

		for (SerialPort port : ports) {
			if (isDaemonPort(port)) {
				ignored.add(port.getSystemPortName() + " ["
						+ safe(port.getDescriptivePortName()) + " | "
						+ safe(port.getPortDescription()) + "]");
			} else {
				preferred.add(port);
			}
		}

		if (!ignored.isEmpty()) {
			logger.info("[KService] Ignoring daemon serial ports by default: "
					+ String.join(", ", ignored));
		}

		if (preferred.isEmpty()) {
			logger.warning("[KService] Only daemon-labelled serial ports detected; falling back to full port list");
			return ports;
		}

		return preferred.toArray(new SerialPort[0]);
	}

	/**
	 * DAEMON_KEYWORD is already lowercase, as containsIgnoreCase requires; a match in the system
	 * name, descriptive name or description marks the port.
	 */
	private boolean isDaemonPort(SerialPort port) {
		return containsIgnoreCase(port.getSystemPortName(), DAEMON_KEYWORD)
				|| containsIgnoreCase(port.getDescriptivePortName(), DAEMON_KEYWORD)
				|| containsIgnoreCase(port.getPortDescription(), DAEMON_KEYWORD);
	}

	private boolean containsPort(SerialPort[] ports, String configuredPort) {
		for (SerialPort port : ports) {
			// configuredPort arrives trimmed and non-blank from resolve, so only the port's name
			// needs trimming before the case-insensitive comparison.
			if (configuredPort.equalsIgnoreCase(normalize(port.getSystemPortName()))) {
				return true;
			}
		}
		return false;
	}

	private void logAvailablePorts(SerialPort[] ports) {
		List<String> labels = new ArrayList<String>();
		for (SerialPort port : ports) {
			labels.add(port.getSystemPortName() + " ["
					+ safe(port.getDescriptivePortName()) + " | "
					+ safe(port.getPortDescription()) + "]");
		}
		logger.info("[KService] Available serial ports: " + String.join(", ", labels));
	}

	private String normalize(String value) {
		return value == null ? null : value.trim();
	}

	private boolean containsIgnoreCase(String value, String lowercaseNeedle) {
		return value != null && value.toLowerCase(Locale.ROOT).contains(lowercaseNeedle);
	}

	private String safe(String value) {
		return isBlank(value) ? "n/a" : value;
	}

	private boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}
}
